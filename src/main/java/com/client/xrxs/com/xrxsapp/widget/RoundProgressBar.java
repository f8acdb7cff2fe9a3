/*
 * On each draw, paints a grey full ring, then a green arc sized to progress that starts at the
 * top, then the percent text centred; all sizes scale with the smaller side of the view, so the
 * ring stays round and centred in any shape of view.
 */
package com.client.xrxs.com.xrxsapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100) and shows the percent in
 * its middle.
 */
public class RoundProgressBar extends View {

    private int progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamped, so 150 shows 100% and -5 shows 0%.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the side, and the oval is inset by half a stroke so that the
        // stroke stays inside the square; size 200 gives stroke 20 and an oval from 10 to 190.
        float stroke = size / 10;
        ringPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);

        ringPaint.setColor(Color.parseColor("#E8E9EB"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#16BF95"));
        // Starting at -90 degrees puts the start at the top; progress 25 gives a 90-degree sweep,
        // a quarter ring clockwise.
        canvas.drawArc(oval, -90, progress * 360 / 100f, false, ringPaint);

        textPaint.setTextSize(size / 4);
        // Moves the baseline by half of ascent plus descent, so the middle of the text sits at the
        // middle of the view.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
