/*
 * Glide helpers that load a URL into an ImageView. loadImageWithCallback crops to center,
 * cross-fades the image in and reports success or failure to an optional ImageLoadListener.
 * loadProfileImage shows a gender-specific default picture while loading and on error, with no
 * animation.
 */
package me.pear.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import me.pear.R;
import me.pear.ui.imageload.ImageLoadListener;

public class ImageLoader {
    public static void loadImageWithCallback(Context context, ImageView imageView, String url, final ImageLoadListener listener) {
        // DiskCacheStrategy.RESOURCE keeps the decoded, transformed image on disk rather than the
        // original download.
        Glide.with(context).load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure, prints the exception when Glide supplies one, then notifies
                        // the listener, which may be null.
                        if (e != null) {
                            e.printStackTrace();
                        }
                        if (listener != null) {
                            listener.onImageLoadFailed();
                        }
                        // Returning false lets Glide carry on with its normal handling of the
                        // target, so the listener only observes the result.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onImageLoaded();
                        }
                        return false;
                    }
                }).into(imageView);
    }

    /**
     * isFemale picks one drawable for both placeholder and error, so a failing load leaves the
     * default picture in place; dontAnimate shows the image without a transition.
     */
    public static void loadProfileImage(Context context, ImageView imageView, String url, boolean isFemale) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(isFemale ? R.drawable.icon_default_profile_female : R.drawable.icon_default_profile_male)
                        .error(isFemale ? R.drawable.icon_default_profile_female : R.drawable.icon_default_profile_male)
                        .centerCrop().dontAnimate())
                .into(imageView);
    }
}
