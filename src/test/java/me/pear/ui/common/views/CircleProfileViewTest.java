/*
 * Gives the circular profile view an expiring match for a female user with no picture and checks
 * the highlight and the remaining-time label. It also checks that setting the same match again
 * after lowering its remaining time redraws the label.
 */
package me.pear.ui.common.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.pear.R;
import me.pear.network.models.matches.Match;
import me.pear.network.models.user.User;

@RunWith(RobolectricTestRunner.class)
public class CircleProfileViewTest {

    @Test
    public void aNewExpiringMatchIsHighlightedWithItsHoursLeftAndADefaultPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleProfileView view = new CircleProfileView(activity);
        User user = new User();
        user.setGender("female");
        Match match = new Match();
        match.setUser(user);
        // The view rounds this remaining time to the label "2h". A lower value such as "1200"
        // falls under one hour and shows as "<1h".
        match.setRemainingTime("5400");
        match.setExpirationDuration("86400");

        view.setData(match);
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), view.imageView.getBorderColor());
        assertEquals(View.VISIBLE, view.overlayView.getVisibility());
        assertEquals("2h", view.remainingTextView.getText().toString());
        // With no picture set, the default drawable follows the user's gender, and Robolectric's
        // shadow reports which resource it was loaded from.
        assertEquals(R.drawable.icon_default_profile_female, shadowOf(view.imageView.getDrawable()).getCreatedFromResId());

        match.setRemainingTime("1200");
        view.setData(match);
        assertEquals("<1h", view.remainingTextView.getText().toString());
    }
}
