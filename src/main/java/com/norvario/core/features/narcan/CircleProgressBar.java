/*
 * Draws a circular progress ring: a full white circle underneath and a colored arc from the top
 * whose sweep grows with the progress amount. Thickness, color, progress, min and max come from
 * XML attributes, and setProgressAmount redraws the ring at runtime.
 */
package com.norvario.core.features.narcan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.norvario.core.R;

public class CircleProgressBar extends View {
    private RectF rectF;

    private float strokeWidth = 4f;
    private float progressAmount = 0f;

    private int min = 0;
    private int max = 100;

    /**
     * -90 degrees puts the start of the arc at 12 o'clock.
     */
    private int startAngle = -90;

    private int color_2 = Color.RED;

    private Paint backgroundPaint, foregroundPaint;



    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }


    private void init(Context context, AttributeSet attrs) {
        rectF = new RectF();

        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircleProgressBar, 0, 0);

        try {
            // Each attribute falls back to the field's current default when the XML does not set
            // it.
            strokeWidth = a.getDimension(R.styleable.CircleProgressBar_progressBarThickness, strokeWidth);
            progressAmount = a.getFloat(R.styleable.CircleProgressBar_progressAmount, progressAmount);
            color_2 = a.getInt(R.styleable.CircleProgressBar_progressbarColor, color_2);
            min = a.getInt(R.styleable.CircleProgressBar_min, min);
            max = a.getInt(R.styleable.CircleProgressBar_max, max);
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getResources().getColor(R.color.white));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(color_2);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);
    }

    public void setProgressAmount(float amount) {
        progressAmount = amount;
        // invalidate schedules onDraw, so the new sweep is drawn.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec );
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec );
        int min = Math.min(width, height);
        // Forces a square from the smaller side, so the ring is never an ellipse.
        setMeasuredDimension(min, min);

        // Insets by half the stroke so the stroke stays inside the view: with a side of 100 and a
        // stroke of 4, the oval spans 2 to 98.
        rectF.set(0 + strokeWidth / 2,
                0 + strokeWidth / 2,
                min - strokeWidth / 2,
                min - strokeWidth / 2);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(rectF, backgroundPaint);

        // Progress is taken as a fraction of max: 25 with a max of 100 gives a 90 degree sweep,
        // clockwise from the top.
        float foregroundSweep = 360 * progressAmount/max;
        canvas.drawArc(rectF, startAngle, foregroundSweep, false, foregroundPaint);
    }

}
