/*
 * The top-level feedback payload, nesting a FeedbackTicket under a ticket field.
 */
package me.pear.network.models.feedback;

public class FeedbackRequest {

    private FeedbackTicket ticket;

    public FeedbackRequest(FeedbackTicket ticket) {
        this.ticket = ticket;
    }

}
