/*
 * A feedback ticket combining a requester, a comment and custom fields. The constructor always
 * sets the subject to "App feedback", and no member lets callers change it.
 */
package me.pear.network.models.feedback;

import java.util.List;

public class FeedbackTicket {

    private FeedbackRequester requester;

    private String subject;

    private FeedbackComment comment;

    private List<FeedbackField> fields = null;

    public FeedbackTicket(FeedbackRequester requester, FeedbackComment comment, List<FeedbackField> fields) {
        this.requester = requester;
        this.subject = "App feedback";
        this.comment = comment;
        this.fields = fields;
    }

}
