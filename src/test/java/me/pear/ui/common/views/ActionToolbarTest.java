/*
 * Builds the custom toolbar twice from attribute sets, once with a title, a left image and bottom
 * padding and once with no attributes. Then it checks which buttons are visible and how each
 * toolbar is padded.
 */
package me.pear.ui.common.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import me.pear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionToolbarTest {

    @Test
    public void appliesTheAttributesOfTheLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionToolbar toolbar = new ActionToolbar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "Settings")
                .addAttribute(R.attr.leftButtonImage, "@drawable/icon_default_profile_male")
                .addAttribute(R.attr.hasBottomPadding, "true")
                .build());
        // With no attributes the left button stays hidden and there is no bottom padding.
        ActionToolbar plain = new ActionToolbar(activity, Robolectric.buildAttributeSet().build());

        assertEquals("Settings", toolbar.titleTextView.getText().toString());
        assertEquals(View.VISIBLE, toolbar.leftButtonImage.getVisibility());
        assertEquals(View.GONE, toolbar.rightButtonImage.getVisibility());
        // With hasBottomPadding set, the bottom padding copies the top padding instead of being a
        // fixed value.
        assertEquals(toolbar.getPaddingTop(), toolbar.getPaddingBottom());
        assertEquals(0, plain.getPaddingBottom());
        assertEquals(View.GONE, plain.leftButtonImage.getVisibility());
    }
}
