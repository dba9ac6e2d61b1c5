package me.pear.ui.comparisons.listeners;

/**
 * A single action with no arguments, such as the end of the tutorial.
 */
public interface CardActionListener {
    /**
     * Takes no arguments, so any state the action needs must be held by the implementer.
     */
    void onAction();
}
