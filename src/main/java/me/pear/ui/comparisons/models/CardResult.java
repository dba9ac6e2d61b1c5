package me.pear.ui.comparisons.models;

/**
 * What happened to a card's user: chosen, not chosen, or dragged away.
 */
public enum CardResult {
    POSITIVE,
    NEGATIVE,
    /**
     * ELIMINATE is the drag-away outcome, which is distinct from a plain NEGATIVE.
     */
    ELIMINATE
}
