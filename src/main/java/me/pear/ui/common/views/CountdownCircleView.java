/*
 * Draws a red, anti-aliased circular arc outline that starts at twelve o'clock and whose length is
 * set through setValues. The stroke width comes from a dimension resource, and the angle starts at
 * 0, so nothing shows until a positive sweep is set.
 */
package me.pear.ui.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import me.pear.R;

public class CountdownCircleView extends View {

    private float strokeWidth;
    private Paint paint;
    private int sweepAngle;

    public CountdownCircleView(Context context) {
        super(context);
        initPaint(context);
    }

    public CountdownCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {

        strokeWidth = context.getResources().getDimension(R.dimen.matches_countdown_line_width);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();

        // Draw the arc
        float radius;
        if(w > h)
            radius = h / 2;
        else
            radius = w / 2;

        // Pulling the radius in by half the stroke keeps the line inside the view: a 100x80 view
        // with an 8px stroke gets radius 36 and oval (14, 4, 86, 76).
        radius -= strokeWidth / 2;

        float cx = w / 2;
        float cy = h / 2;
        RectF oval = new RectF();
        oval.set(cx - radius,
                cy - radius,
                cx + radius,
                cy + radius);
        // An angle of -90 puts the start at the top; positive sweeps run clockwise, and useCenter
        // false draws only the arc, not a wedge.
        canvas.drawArc(oval, -90, sweepAngle, false, paint);
    }

    public void setValues(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

}
