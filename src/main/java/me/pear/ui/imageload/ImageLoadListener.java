/*
 * Receives the outcome of an image load: one call on success, one on failure.
 */
package me.pear.ui.imageload;

public interface ImageLoadListener {
    public void onImageLoaded ();
    public void onImageLoadFailed ();
}
