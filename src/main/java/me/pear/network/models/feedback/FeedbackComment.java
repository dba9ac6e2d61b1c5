/*
 * The comment part of a feedback ticket, holding only the body text.
 */
package me.pear.network.models.feedback;

public class FeedbackComment {

    private String body;

    public FeedbackComment(String body) {
        this.body = body;
    }

}
