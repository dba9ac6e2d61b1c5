package me.pear.ui.comparisons.listeners;

import android.graphics.Bitmap;

import me.pear.ui.comparisons.models.CardPosition;

/**
 * Told when a card starts being dragged (a long press on it), with a picture of the card.
 */
public interface CardDraggingListener {
    /**
     * The position says which card was captured; the bitmap stands in for that card while it is
     * dragged.
     */
    void onCardCaptured(CardPosition position, Bitmap image);
}
