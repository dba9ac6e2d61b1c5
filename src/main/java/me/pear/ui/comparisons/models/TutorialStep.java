package me.pear.ui.comparisons.models;

/**
 * One tutorial step: the raw video it plays and the string that describes it.
 */
public class TutorialStep {

    /**
     * These are resource ids, not values. The pager uses only the description id, which it passes
     * straight to setText.
     */
    private final int videoResId;
    private final int descriptionResId;

    public TutorialStep(int videoResId, int descriptionResId) {
        this.videoResId = videoResId;
        this.descriptionResId = descriptionResId;
    }

    public int getVideoResId() {
        return videoResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }
}
