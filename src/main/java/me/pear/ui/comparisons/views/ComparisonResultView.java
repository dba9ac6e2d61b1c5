/*
 * Shows the outcome of a card comparison as an icon above a coloured title, laid out vertically
 * and centred. Construction inflates the layout and binds the child views and three drawables
 * through ButterKnife, so showResult can be called any time afterwards. showResult picks the icon,
 * title string and colour from the CardResult. For positive and negative results it then bounces
 * the icon in over 400 ms and fades the title in over 250 ms. The listener is told when the icon
 * animation ends.
 */
package me.pear.ui.comparisons.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import me.pear.R;
import me.pear.ui.comparisons.models.CardResult;

public class ComparisonResultView extends LinearLayout {

    @BindView(R.id.view_comparison_result_image)
    ImageView imageView;

    @BindView(R.id.view_comparison_result_title)
    TextView textView;

    @BindDrawable(R.drawable.rank_up)
    Drawable positiveDrawable;

    @BindDrawable(R.drawable.rank_down)
    Drawable negativeDrawable;

    @BindDrawable(R.drawable.ban)
    Drawable eliminateDrawable;


    /**
     * Called from the end of the bounce-in animation that setPositiveResult and setNegativeResult
     * start on the icon.
     */
    public interface ResultListener {
        void onFinished();
    }

    public ComparisonResultView(Context context) {
        super(context);
        initView(context);
    }

    public ComparisonResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Sets the ban icon and a coral title directly, with no animation played.
     */
    private void showEliminated() {
        imageView.setImageDrawable(eliminateDrawable);
        textView.setText(R.string.comparison_eliminate_title);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.coral));
    }

    /**
     * Inflating with this as the root adds the layout's children to this view, so ButterKnife.bind
     * must come after it or the required-view lookups for the image and title fail.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_comparison_result, this);
        ButterKnife.bind(this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Lets the icon draw past its own bounds while the bounce animation scales it.
        setClipChildren(false);
    }

    /**
     * A null listener is allowed; the animation then simply plays with nothing notified.
     */
    private void playBounceIn(final ResultListener listener) {
        YoYo.with(Techniques.BounceIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(new AccelerateDecelerateInterpolator())
                .duration(400)
                .onEnd(animator -> {
                    if(listener != null) {
                        listener.onFinished();
                    }
                })
                .playOn(imageView);
    }

    private void fadeInTitle() {
        YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(new AccelerateDecelerateInterpolator())
                .duration(250)
                .playOn(textView);
    }

    /**
     * Drawable, text and colour are set before the animations start, so the animations reveal the
     * new content rather than the old.
     */
    private void setNegativeResult(ResultListener listener) {
        imageView.setImageDrawable(negativeDrawable);
        textView.setText(R.string.comparison_negative_title);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.tomato));

        playBounceIn(listener);
        fadeInTitle();
    }

    /**
     * Same steps as setNegativeResult, differing only in the rank-up icon, positive title and
     * tealish colour.
     */
    private void setPositiveResult(ResultListener listener) {
        imageView.setImageDrawable(positiveDrawable);
        textView.setText(R.string.comparison_positive_title);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.tealish));

        playBounceIn(listener);
        fadeInTitle();
    }

    /**
     * Switching on a null result throws NullPointerException, so callers must pass one of the
     * CardResult constants.
     */
    public void showResult(CardResult result, ResultListener listener) {

        switch(result) {
            case POSITIVE:
                setPositiveResult(listener);
                break;
            case NEGATIVE:
                setNegativeResult(listener);
                break;
            case ELIMINATE:
                showEliminated();
                break;
        }
    }
}
