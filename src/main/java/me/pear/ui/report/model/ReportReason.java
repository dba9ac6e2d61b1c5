package me.pear.ui.report.model;

/**
 * Why a user is reported or unmatched; the id is what the server receives as the reason.
 */
public enum ReportReason {
    /**
     * The ids are what the server receives. Constants can be renamed, but changing an id changes
     * what is sent.
     */
    NO_REASON("no_reason"),
    INAPPROPRIATE("inappropriate"),
    SPAM("spam");

    private String id;

    ReportReason(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
