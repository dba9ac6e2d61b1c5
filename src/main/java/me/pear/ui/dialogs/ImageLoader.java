package me.pear.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.a.a.c.b.i_2;
import com.a.a.c.b.p;
import com.a.a.g.a.h_2;
import com.a.a.g.d_2;
import com.a.a.g.e_2;

import me.pear.R;
import me.pear.ui.imageload.ImageLoadListener;

public class ImageLoader {
    /**
     * Listener may be null; both outcomes are reported to it only when it is set.
     */
    public static void loadImageWithCallback(Context context, ImageView imageView, String url, final ImageLoadListener listener) {
        com.a.a.c_2.b(context).a(url)
                .a(new e_2().b(i_2.d).e())
                .a(com.a.a.c.d.c.c_2.c())
                .a(new d_2<Drawable>() {
                    @Override
                    public boolean a(p e, Object model, h_2<Drawable> target, boolean isFirstResource) {
                        // The exception argument may be null on failure, so it is only passed on
                        // when present.
                        if (e != null) {
                            com.google.a.a.a.a.a.a_2.a(e);
                        }
                        if (listener != null) {
                            listener.onImageLoadFailed();
                        }
                        // Returning false lets the loader continue its normal failure handling for
                        // the target view.
                        return false;
                    }

                    @Override
                    public boolean a(Drawable resource, Object model, h_2<Drawable> target, com.a.a.c.a_2 dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onImageLoaded();
                        }
                        // Returning false leaves setting the drawable on the view to the loader.
                        return false;
                    }
                }).a(imageView);
    }

    /**
     * Same default drawable is used as both placeholder and error image, chosen by isFemale.
     */
    public static void loadProfileImage(Context context, ImageView imageView, String url, boolean isFemale) {
        com.a.a.c_2.b(context).a(url)
                .a(new e_2().b(i_2.d)
                        .a(isFemale ? R.drawable.icon_default_profile_female : R.drawable.icon_default_profile_male)
                        .b(isFemale ? R.drawable.icon_default_profile_female : R.drawable.icon_default_profile_male)
                        .e().h())
                .a(imageView);
    }
}
