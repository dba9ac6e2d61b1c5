package me.pear.ui.comparisons.listeners;

import me.pear.ui.comparisons.models.CardPosition;

/**
 * Told when the user picks a card (a double tap on it).
 */
public interface CardSelectionListener {
    /**
     * Called with which of the two cards was picked.
     */
    void onCardSelected(CardPosition position);
}
