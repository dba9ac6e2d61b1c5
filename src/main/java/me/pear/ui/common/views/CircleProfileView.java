/*
 * Circular profile picture for a match, with a highlight border for new matches and an overlay
 * showing the time left as hour text plus a red countdown arc. setData derives everything from one
 * Match. The border depends on whether a conversation exists, the percentage and hours come from
 * the remaining-time and expiration strings, and the picture comes from the first usable URL.
 * updateCountdown turns the percentage into an arc angle on CountdownCircleView, and
 * setRemainingHours formats the hours.
 */
package me.pear.ui.common.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

import me.pear.R;
import me.pear.network.models.matches.Match;
import me.pear.ui.dialogs.ImageLoader;
import me.pear.ui.policy.UserUtils;
import me.pear.util.CommonUtils;

public class CircleProfileView extends FrameLayout {

    @BindView(R.id.view_circle_profile_image_view)
    CircleImageView imageView;
    @BindView(R.id.view_circle_profile_image_overlay_view)
    CircleImageView overlayView;
    @BindView(R.id.view_circle_profile_image_remaining_circle)
    CountdownCircleView countdownView;
    @BindView(R.id.view_circle_profile_image_remaining_hours)
    TextView remainingTextView;

    public CircleProfileView(Context context) {
        super(context);
        inflateViews(context);
    }

    public CircleProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews(context);
    }

    /**
     * Maps the remaining percentage to a sweep angle in ten-point bands, each with an inclusive
     * upper bound: 85 gives 30 degrees, 45 gives 180, 5 gives 350. Anything above 100, at or below
     * 0, or NaN matches no band and leaves the arc's current angle.
     */
    private void updateCountdown(double remainingPercent) {

        if((remainingPercent <= 100) && (remainingPercent > 80)) {
            countdownView.setValues(30);
        } else if((remainingPercent <= 80) && (remainingPercent > 70)) {
            countdownView.setValues(50);
        } else if((remainingPercent <= 70) && (remainingPercent > 60)) {
            countdownView.setValues(110);
        } else if((remainingPercent <= 60) && (remainingPercent > 50)) {
            countdownView.setValues(140);
        } else if((remainingPercent <= 50) && (remainingPercent > 40)) {
            countdownView.setValues(180);
        } else if((remainingPercent <= 40) && (remainingPercent > 30)) {
            countdownView.setValues(240);
        } else if((remainingPercent <= 30) && (remainingPercent > 20)) {
            countdownView.setValues(280);
        } else if((remainingPercent <= 20) && (remainingPercent > 10)) {
            countdownView.setValues(320);
        } else if((remainingPercent <= 10) && (remainingPercent > 0)) {
            countdownView.setValues(350);
        } else {
            return;
        }
    }

    private void setRemainingHours(long remaining) {
        // Zero comes from rounding, so anything under half an hour shows as <1h.
        if (remaining == 0) {
            remainingTextView.setText("<1h");
        } else {
            remainingTextView.setText(remaining + "h");
        }
        remainingTextView.setVisibility(VISIBLE);
    }

    private void inflateViews(Context context) {
        inflate(context, R.layout.view_circle_profile, this);
        ButterKnife.bind(this);
    }

    public void enlargeRemainingText() {
        remainingTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }

    public void setBorderHighlighted(boolean highlighted) {
        if (highlighted) {
            imageView.setBorderColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            // The border width comes from a dimension resource; removing the highlight only zeroes
            // the width and leaves the accent colour set.
            imageView.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.circle_profile_border_width));
        } else {
            imageView.setBorderWidth(0);
        }
    }

    public void setData(Match match){

        boolean isNewMatch = match.getConversation() == null;
        setBorderHighlighted(isNewMatch);

        if (!CommonUtils.isBlank(match.getRemainingTime()) && !CommonUtils.isBlank(match.getExpirationDuration())) {
            overlayView.setVisibility(VISIBLE);
            Double remaining = CommonUtils.parseDouble(match.getRemainingTime());
            Double expirationDuration = CommonUtils.parseDouble(match.getExpirationDuration());
            if(remaining != null && expirationDuration != null) {
                // The remaining time is divided by 3600 for hours, so both values are in seconds:
                // 36000 of 86400 gives 41.67 percent, a 180 degree arc and 10h.
                double remainingPercent = (100 * remaining)/expirationDuration;
                long remainingHours = Math.round((remaining/60)/60);
                setRemainingHours(remainingHours);
                updateCountdown(remainingPercent);
            }
        } else {
            // Without both time strings, the overlay, the hours text and the arc are all cleared,
            // the arc by a zero sweep.
            overlayView.setVisibility(GONE);
            remainingTextView.setVisibility(GONE);
            countdownView.setValues(0);
        }

        // match.getUser() must be non-null from here on.
        final boolean isFemale = UserUtils.isFemale(match.getUser().getGender());

        // Sources are tried in order: the first gallery image URL, then the full profile picture,
        // then the small one; the gender flag is passed to the loader.
        if(!CommonUtils.isNullOrEmpty(match.getUser().getImages()) && !CommonUtils.isBlank(match.getUser().getImages().get(0).getUrl())) {
            ImageLoader.loadProfileImage(getContext(), imageView, match.getUser().getImages().get(0).getUrl(), isFemale);
        } else if(!CommonUtils.isBlank(match.getUser().getProfilePictureUrl())){
            ImageLoader.loadProfileImage(getContext(), imageView, match.getUser().getProfilePictureUrl(), isFemale);
        } else if(!CommonUtils.isBlank(match.getUser().getSmallProfilePictureUrl())) {
            ImageLoader.loadProfileImage(getContext(), imageView, match.getUser().getSmallProfilePictureUrl(), isFemale);
        } else {
            if (isFemale)
                imageView.setImageResource(R.drawable.icon_default_profile_female);
        }

    }
}
