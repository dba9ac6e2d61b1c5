package me.pear.ui.policy;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Under a translucent status bar the window no longer resizes for the keyboard, so the content
 * view is given the height of the visible frame while the keyboard is open.
 */
public class KeyboardResizer {

    public static void attach(Activity activity) {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Runs on every layout pass of the tree.
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            int screenHeight = content.getRootView().getHeight();
            // The content starts at the top of the screen; more than a quarter of it covered is
            // taken for the keyboard.
            int height = screenHeight - visible.bottom > screenHeight / 4
                    ? visible.bottom : ViewGroup.LayoutParams.MATCH_PARENT;
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // Layout is requested only when the height changes; otherwise each pass would start
            // another.
            if (params.height != height) {
                params.height = height;
                content.requestLayout();
            }
        });
    }
}
