// Stand-in for the image cropper library's crop screen (see CropImage): "Crop" cuts the window out of
// the picked image, shrinks it to fit the requested size and writes it as a JPEG file whose Uri is
// the result; an image that can't be read or a crop under the minimum size answers the error code.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    static final String ASPECT_X = "cropper.aspectX";
    static final String ASPECT_Y = "cropper.aspectY";
    static final String FIX_ASPECT_RATIO = "cropper.fixAspectRatio";
    static final String GUIDELINES = "cropper.guidelines";
    static final String MIN_WIDTH = "cropper.minWidth";
    static final String MIN_HEIGHT = "cropper.minHeight";
    static final String REQUESTED_WIDTH = "cropper.requestedWidth";
    static final String REQUESTED_HEIGHT = "cropper.requestedHeight";
    static final String REQUESTED_SIZE_OPTIONS = "cropper.requestedSizeOptions";

    private Bitmap bitmap;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            finishWith(null);
            return;
        }
        Bundle options = getIntent().getExtras();
        // Without a fixed aspect ratio the window starts as the whole image.
        boolean fixed = options.getBoolean(FIX_ASPECT_RATIO);
        cropImageView = new CropImageView(this);
        cropImageView.setImage(bitmap, fixed ? options.getInt(ASPECT_X) : bitmap.getWidth(),
                fixed ? options.getInt(ASPECT_Y) : bitmap.getHeight(), options.getBoolean(GUIDELINES));

        // The library's crop screen works from an action-bar menu that also rotates and flips the
        // image; this one has only a Crop button.
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(view -> crop());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(crop);
        setContentView(layout);
    }

    private void crop() {
        Bundle options = getIntent().getExtras();
        Rect rect = cropImageView.getCropRect();
        // The library keeps the window from shrinking below the minimum result size; here a window
        // under it ends the screen with the error code.
        if (rect.width() < options.getInt(MIN_WIDTH) || rect.height() < options.getInt(MIN_HEIGHT)) {
            finishWith(null);
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        int width = options.getInt(REQUESTED_WIDTH);
        int height = options.getInt(REQUESTED_HEIGHT);
        if (options.getSerializable(REQUESTED_SIZE_OPTIONS) == CropImageView.RequestSizeOptions.RESIZE_FIT
                && (rect.width() > width || rect.height() > height)) {
            float scale = Math.min((float) width / rect.width(), (float) height / rect.height());
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(rect.width() * scale),
                    Math.round(rect.height() * scale), true);
        }
        try {
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            finishWith(Uri.fromFile(file));
        } catch (IOException e) {
            finishWith(null);
        }
    }

    private void finishWith(Uri uri) {
        // The library puts a parcelable result (original Uri, crop rectangle, error) in an extra;
        // here the intent's data is the only result.
        setResult(uri != null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().setData(uri));
        finish();
    }
}
