// Stand-in for the image cropper library (com.theartofdev.edmodo:android-image-cropper, not served):
// a chooser of the gallery and the camera, and the crop screen (CropImageActivity) that crops the
// picked image to the requested aspect ratio and size and answers the cropped file's Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** Picks from the gallery, or takes a photo that the camera writes to the capture file. */
    public static Intent getPickImageChooserIntent(Context context) {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile(context)));
        return Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
    }

    /** The gallery answers the picked image's Uri; the camera answers none, its photo is in the capture file. */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data != null && data.getData() != null ? data.getData() : Uri.fromFile(captureFile(context));
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    private static File captureFile(Context context) {
        File dir = context.getExternalCacheDir();
        return new File(dir != null ? dir : context.getCacheDir(), "pickImageResult.jpeg");
    }

    public static class ActivityBuilder {

        private final Uri uri;
        private final Bundle options = new Bundle();

        ActivityBuilder(Uri uri) {
            this.uri = uri;
            options.putInt(CropImageActivity.ASPECT_X, 1);
            options.putInt(CropImageActivity.ASPECT_Y, 1);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putBoolean(CropImageActivity.GUIDELINES, guidelines == CropImageView.Guidelines.ON);
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            options.putInt(CropImageActivity.ASPECT_X, x);
            options.putInt(CropImageActivity.ASPECT_Y, y);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putBoolean(CropImageActivity.FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height, CropImageView.RequestSizeOptions sizeOptions) {
            options.putInt(CropImageActivity.REQUESTED_WIDTH, width);
            options.putInt(CropImageActivity.REQUESTED_HEIGHT, height);
            options.putSerializable(CropImageActivity.REQUESTED_SIZE_OPTIONS, sizeOptions);
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int width, int height) {
            options.putInt(CropImageActivity.MIN_WIDTH, width);
            options.putInt(CropImageActivity.MIN_HEIGHT, height);
            return this;
        }

        /** The crop screen has no rotation control, so rotating is never offered. */
        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class).setData(uri).putExtras(options);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped image's file, or null when cropping failed. */
        public Uri getUri() {
            return uri;
        }
    }
}
