/*
 * Shows one user as a card and reports what happens on it. setUser fills the photo pager, the name
 * line and the distance, hides any old result overlay and emits on contentReady. onSizeChanged
 * emits on layoutReady. Every touch passes through a gesture detector that reports double taps and
 * long presses with the card's CardPosition. The listeners and subjects come from setters, can be
 * set in any order and may stay null; each use checks for null first.
 */
package me.pear.ui.comparisons.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import me.pear.R;
import me.pear.data.models.UserLocation;
import me.pear.network.models.user.ProfileImage;
import me.pear.network.models.user.User;
import me.pear.ui.comparisons.listeners.CardDraggingListener;
import me.pear.ui.comparisons.listeners.CardSelectionListener;
import me.pear.ui.comparisons.models.CardPosition;
import me.pear.ui.comparisons.models.CardResult;
import me.pear.ui.dialogs.ImageLoader;
import me.pear.ui.policy.UserUtils;

/**
 * One user of the pair: photos in a pager, name, age and distance. A double tap chooses the user,
 * a long press hands a picture of the card on for dragging.
 */
public class ComparisonCardView extends FrameLayout {

    /**
     * Told which photo page the viewer moved to.
     */
    public interface OnPageChangeListener {
        /**
         * page is the zero-based pager index that ViewPager passes to onPageSelected.
         */
        void onPageChanged(int page);
    }

    private ViewPager viewPager;
    private TextView nameTextView;
    private TextView distanceTextView;
    private ComparisonResultView resultView;

    /**
     * Passed unchanged to the selection and dragging listeners; null until setCardPosition is
     * called.
     */
    private CardPosition cardPosition;
    private OnPageChangeListener pageChangeListener;
    private CardSelectionListener selectionListener;
    private CardDraggingListener draggingListener;
    private BehaviorSubject<Boolean> layoutReady;
    private BehaviorSubject<Boolean> contentReady;

    /**
     * Field initializers run after the FrameLayout constructor returns, so getContext() already
     * has a value here.
     */
    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Without a selection listener a double tap shows no overlay, but it is still
            // consumed.
            if (selectionListener != null) {
                showResultOverlay(CardResult.POSITIVE);
                selectionListener.onCardSelected(cardPosition);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (draggingListener != null) {
                // Needs a laid-out card: Bitmap.createBitmap throws when the width or height is
                // still 0.
                Bitmap image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                // Renders the card as it looks now, including the current photo and any visible
                // overlay, into the bitmap.
                draw(new Canvas(image));
                draggingListener.onCardCaptured(cardPosition, image);
            }
        }
    });

    public ComparisonCardView(Context context) {
        super(context);
        initView(context);
    }

    public ComparisonCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // inflate attaches the layout as children of this FrameLayout, so the findViewById lookups
        // below succeed only after it.
        inflate(context, R.layout.view_comparison_card, this);
        viewPager = findViewById(R.id.comparison_card_view_pager);
        nameTextView = findViewById(R.id.comparison_card_name_text);
        distanceTextView = findViewById(R.id.comparison_card_distance_text);
        resultView = findViewById(R.id.comparison_card_result_view);
        // Registered once per view. It reads pageChangeListener at each page change, so the
        // listener can be set or replaced at any time.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChanged(position);
                }
            }
        });
    }

    /**
     * Kilometres from the viewer's location to the user, or null when either position is unknown.
     */
    private static Long distanceKm(User user, UserLocation location) {
        if (location == null || user.getLat() == null || user.getLng() == null) {
            return null;
        }
        // Location.distanceBetween writes the distance in metres into the first slot of the array.
        float[] meters = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                Double.parseDouble(user.getLat()), Double.parseDouble(user.getLng()), meters);
        // This is float division rounded to the nearest kilometre. For example, 2499 m gives 2.499
        // and rounds to 2, while 2500 m gives 2.5 and rounds to 3.
        return (long) Math.round(meters[0] / 1000);
    }

    public void setUser(User user, UserLocation location) {
        // Photo URLs are kept in the order the user's images come in.
        List<String> urls = new ArrayList<>();
        if (user.getImages() != null) {
            for (ProfileImage image : user.getImages()) {
                urls.add(image.getUrl());
            }
        }
        // A user with no images still gets one page, loaded with a null URL and the gender flag.
        if (urls.isEmpty()) {
            urls.add(null);
        }
        viewPager.setAdapter(new PhotoAdapter(urls, UserUtils.isFemale(user.getGender())));
        // The age is formatted in only when it is known. Otherwise the name is shown alone.
        nameTextView.setText(user.getAge() != null
                ? getContext().getString(R.string.comparison_card_name_age, user.getName(), user.getAge()) : user.getName());
        Long distance = distanceKm(user, location);
        // Setting null text clears the distance line when no distance can be computed.
        distanceTextView.setText(distance != null ? getContext().getString(R.string.comparison_card_distance, distance) : null);
        // Hides the overlay left over from the previous user shown on this card.
        resultView.setVisibility(GONE);
        // Emits true on every call, so each new user counts as fresh content.
        if (contentReady != null) {
            contentReady.onNext(true);
        }
    }

    public void setCardPosition(CardPosition cardPosition) {
        this.cardPosition = cardPosition;
    }

    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setUserSelectedListener(CardSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setCardDraggingListener(CardDraggingListener draggingListener) {
        this.draggingListener = draggingListener;
    }

    /**
     * The first subject hears once the card has a size, the second each time a user is shown.
     */
    public void setCallbacks(BehaviorSubject<Boolean> layoutReady, BehaviorSubject<Boolean> contentReady) {
        this.layoutReady = layoutReady;
        this.contentReady = contentReady;
    }

    public void animateCard() {
        // Plays a 300 ms fade-in on the whole card.
        YoYo.with(Techniques.FadeIn).duration(300).playOn(this);
    }

    public void resetCard() {
        // A null adapter removes all photo pages from the pager.
        viewPager.setAdapter(null);
        nameTextView.setText(null);
        distanceTextView.setText(null);
        resultView.setVisibility(GONE);
    }

    public void showResultOverlay(CardResult result) {
        resultView.setVisibility(VISIBLE);
        resultView.showResult(result, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Emits on each size change that leaves both sides positive, not just the first one.
        if (layoutReady != null && w > 0 && h > 0) {
            layoutReady.onNext(true);
        }
    }

    /**
     * Every touch goes through the gesture detector before the photo pager; the card keeps the
     * gesture even where the pager doesn't take it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the children do. The result of the child dispatch is
        // ignored, and returning true keeps the following events of the gesture coming to this
        // card.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Builds one ImageView per URL as the pager asks for each page. The list is only read, never
     * changed.
     */
    private static class PhotoAdapter extends PagerAdapter {

        private final List<String> urls;
        private final boolean female;

        PhotoAdapter(List<String> urls, boolean female) {
            this.urls = urls;
            this.female = female;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new ImageView is built for each page, and none is reused.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadProfileImage(container.getContext(), imageView, urls.get(position), female);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view that instantiateItem returned for this page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page key is the view itself, so a page matches only its own ImageView.
            return view == object;
        }
    }
}
