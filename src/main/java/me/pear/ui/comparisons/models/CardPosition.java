package me.pear.ui.comparisons.models;

/**
 * The two places a comparison card can hold on the screen.
 */
public enum CardPosition {
    /**
     * In the overlay, any value other than TOP maps to the bottom card view.
     */
    TOP,
    BOTTOM
}
