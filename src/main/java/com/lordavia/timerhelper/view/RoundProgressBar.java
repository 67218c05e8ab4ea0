/*
 * Draws its own circular progress in place of the horizontal bar it extends. onDraw paints a full
 * grey ring and then a green arc over it, sized from the view's width and the current progress and
 * max.
 */
package com.lordavia.timerhelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A ring with an arc for the progress, 0 to 100, clockwise from the top.
 */
public class RoundProgressBar extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style makes the bar determinate, so getProgress and getMax have meaning.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width; a 240 px view gets a 20 px stroke.
        float stroke = getWidth() / 12f;
        paint.setStrokeWidth(stroke);
        // The stroke is centered on the oval's edge, so insetting by a whole stroke leaves half a
        // stroke of margin: 10 px in the 240 px case.
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0xffdddddd);
        canvas.drawOval(ring, paint);
        paint.setColor(0xff2ea043);
        // -90 starts at the top; with progress 25 of max 100 the sweep is 360 × 25 / 100 = 90
        // degrees, a quarter turn clockwise.
        canvas.drawArc(ring, -90, 360f * getProgress() / getMax(), false, paint);
    }
}
