package me.pear.ui.comparisons.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import me.pear.R;
import me.pear.ui.comparisons.models.CardPosition;

/**
 * Layer over the screen that draws a captured card where the finger drags it. On release a card
 * dragged further than a third of its height flies off the screen, a shorter drag snaps it back;
 * the listener hears once the animation ends.
 */
public class CardDraggingOverlayView extends View {

    /**
     * Told whether the dragged card was sent away (completed) or put back.
     */
    public interface FinishedListener {
        void onCardFinished(CardPosition position, boolean completed);
    }

    private FinishedListener finishedListener;
    private CardPosition position;
    private Bitmap card;
    private float cardLeft;
    private float cardTop;
    private float downX;
    private float downY;
    private float offsetX;
    private float offsetY;
    private ValueAnimator animator;

    public CardDraggingOverlayView(Context context) {
        super(context);
    }

    public CardDraggingOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFinishedListener(FinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    /**
     * Draws the image at the place of the card it was taken from (a sibling of this view).
     */
    public void showCard(CardPosition position, Bitmap image) {
        // The parent must contain both card ids. Otherwise cardView is null and getLeft throws.
        View cardView = ((View) getParent()).findViewById(position == CardPosition.TOP
                ? R.id.comparison_top_card : R.id.comparison_bottom_card);
        this.position = position;
        card = image;
        // getLeft and getTop are in the parent's coordinates. Drawing at them lines up with the
        // card only while this overlay sits at the parent's origin.
        cardLeft = cardView.getLeft();
        cardTop = cardView.getTop();
        // A newly shown card starts undragged.
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    private void animateTo(final float targetX, final float targetY, final boolean completed) {
        final float startX = offsetX;
        final float startY = offsetY;
        // The fly-off runs for 300 ms and the snap-back for 200 ms.
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(completed ? 300 : 200);
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            offsetX = startX + (targetX - startX) * fraction;
            offsetY = startY + (targetY - startY) * fraction;
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the listener runs, so touches are accepted again by the time it
                // is told.
                animator = null;
                if (finishedListener != null) {
                    finishedListener.onCardFinished(position, completed);
                }
            }
        });
        animator.start();
    }

    /**
     * Moves are measured from the last ACTION_DOWN. Touches while the card flies away or back are
     * ignored, so a card is finished once.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even while ignoring the touch, so the gesture stays with the overlay and
        // does not reach the views below.
        if (card == null || animator != null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Subtracting the current offset lets a new touch carry on from where the card is
                // instead of jumping. For example, with an offset of 30 and a finger down at 100,
                // downX is 70, so a move to 110 gives an offset of 40.
                downX = event.getX() - offsetX;
                downY = event.getY() - offsetY;
                break;
            case MotionEvent.ACTION_MOVE:
                offsetX = event.getX() - downX;
                offsetY = event.getY() - downY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            // A cancel ends the drag exactly as a release does.
            case MotionEvent.ACTION_CANCEL:
                float distance = (float) Math.hypot(offsetX, offsetY);
                // For example, a card 300 px high flies off once it is dragged more than 100 px in
                // any direction.
                if (distance > card.getHeight() / 3f) {
                    // on along the drag's direction until the card is off the screen
                    float scale = (getWidth() + getHeight()) / distance;
                    animateTo(offsetX * scale, offsetY * scale, true);
                } else {
                    animateTo(0, 0, false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (card != null) {
            // A null paint draws the bitmap unchanged.
            canvas.drawBitmap(card, cardLeft + offsetX, cardTop + offsetY, null);
        }
    }
}
