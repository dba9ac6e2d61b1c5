package me.pear.network.models.feedback;

/**
 * The user who sends a feedback ticket.
 */
public class FeedbackRequester {

    private String name;

    private String email;

    private int id;

    /**
     * Set once here; the class has no getters or setters to read or change them later.
     */
    public FeedbackRequester(String name, String email, int id) {
        this.name = name;
        this.email = email;
        this.id = id;
    }

}
