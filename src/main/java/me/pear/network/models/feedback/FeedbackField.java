/*
 * An id and value pair for one custom field attached to a feedback ticket.
 */
package me.pear.network.models.feedback;

public class FeedbackField {

    private String id;

    private String value;

    public FeedbackField(String id, String value) {
        this.id = id;
        this.value = value;
    }

}
