// Stand-in for the image cropper library's view (see CropImage): it shows the picked image with the
// crop window, which keeps its size and is moved by dragging, and the options' enums.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    /**
     * The library's enum also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }

    public enum RequestSizeOptions {
        RESIZE_FIT
    }

    private final Paint paint = new Paint();
    private final Matrix toView = new Matrix();
    private final RectF window = new RectF();
    private Bitmap bitmap;
    private boolean guidelines;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The window starts as the largest one of the aspect ratio in the middle of the image. */
    void setImage(Bitmap bitmap, float aspectX, float aspectY, boolean guidelines) {
        this.bitmap = bitmap;
        this.guidelines = guidelines;
        float scale = Math.min(bitmap.getWidth() / aspectX, bitmap.getHeight() / aspectY);
        float left = (bitmap.getWidth() - aspectX * scale) / 2;
        float top = (bitmap.getHeight() - aspectY * scale) / 2;
        window.set(left, top, left + aspectX * scale, top + aspectY * scale);
        invalidate();
    }

    /** The window in the image's pixels. */
    Rect getCropRect() {
        Rect rect = new Rect();
        window.round(rect);
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, toView, null);
        RectF shown = new RectF();
        toView.mapRect(shown, window);
        // Unlike the library, which also darkens the image outside the window, only the border and
        // grid lines are drawn here.
        canvas.drawRect(shown, paint);
        if (guidelines) {
            for (int i = 1; i < 3; i++) {
                float x = shown.left + shown.width() * i / 3;
                float y = shown.top + shown.height() * i / 3;
                canvas.drawLine(x, shown.top, x, shown.bottom, paint);
                canvas.drawLine(shown.left, y, shown.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In the library the window also resizes by its edges and moves only from a touch inside
        // it; here any drag anywhere moves it.
        if (event.getAction() == MotionEvent.ACTION_MOVE && bitmap != null) {
            float scale = toView.mapRadius(1);
            float dx = (event.getX() - lastX) / scale;
            float dy = (event.getY() - lastY) / scale;
            window.offset(Math.max(-window.left, Math.min(dx, bitmap.getWidth() - window.right)),
                    Math.max(-window.top, Math.min(dy, bitmap.getHeight() - window.bottom)));
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
