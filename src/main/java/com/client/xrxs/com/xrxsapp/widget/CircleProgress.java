/*
 * Draws a round status mark that moves from an idle blank, to a spinning arc, to a closing circle
 * with a tick or cross. start and finish only change the state field and invalidate. onDraw reads
 * the state on every frame and keeps requesting frames itself while loading. finish may run a
 * ValueAnimator that feeds resultFraction; both calls and onDetachedFromWindow cancel any running
 * one first, so at most one animator writes that field at a time.
 */
package com.client.xrxs.com.xrxsapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress mark: a turning arc while loading (start), then a full circle with a tick or a
 * cross (finish), drawn at once or animated.
 */
public class CircleProgress extends View {
    private static final int STATE_IDLE = 0, STATE_LOADING = 1, STATE_SUCCESS = 2, STATE_FAIL = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path path = new Path();
    private int loadingColor = Color.parseColor("#26a69a");
    private int state = STATE_IDLE;
    private float startAngle = 0;
    /** 0..1, how much of the result mark is drawn. */
    private float resultFraction = 1f;
    private ValueAnimator resultAnimator;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 2 dp stroke; on a screen of density 3 that is 6 px.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Color of the loading arc, as a color resource id. */
    public void setLoadingColor(int colorRes) {
        // Takes a resource id, not a color value, and resolves it through the view's context.
        loadingColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    /** Shows the turning arc. */
    public void start() {
        // Any result animation still running is stopped so it no longer writes resultFraction.
        cancelResultAnimation();
        state = STATE_LOADING;
        invalidate();
    }

    /** Ends loading with a tick (success) or a cross, animated or drawn at once. */
    public void finish(boolean success, boolean animate) {
        cancelResultAnimation();
        state = success ? STATE_SUCCESS : STATE_FAIL;
        if (animate) {
            // Reset to 0 before the animator starts, so the first frame draws no arc rather than a
            // full circle left from an earlier result.
            resultFraction = 0f;
            resultAnimator = ValueAnimator.ofFloat(0f, 1f);
            resultAnimator.setDuration(400);
            resultAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    resultFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            resultAnimator.start();
        } else {
            resultFraction = 1f;
            invalidate();
        }
    }

    private void cancelResultAnimation() {
        if (resultAnimator != null) {
            resultAnimator.cancel();
            resultAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelResultAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by the full stroke width so the stroke, centered on the outline, stays
        // inside the view; a 100 px view with a 6 px stroke gets an oval from 6 to 94.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        switch (state) {
            case STATE_LOADING:
                paint.setColor(loadingColor);
                canvas.drawArc(oval, startAngle, 270, false, paint);
                // Advances 10 degrees per frame and wraps, so 350 becomes 0.
                startAngle = (startAngle + 10) % 360;
                // Asks for another frame, so the arc keeps turning for as long as the state stays
                // loading; once the state changes, no frame is posted from here.
                postInvalidateOnAnimation();
                break;
            case STATE_SUCCESS:
            case STATE_FAIL:
                int color = state == STATE_SUCCESS ? Color.parseColor("#26a69a") : Color.parseColor("#FF9033");
                paint.setColor(color);
                // The circle closes clockwise from the top; at fraction 0.5 the sweep is 180
                // degrees.
                canvas.drawArc(oval, -90, 360 * resultFraction, false, paint);
                float w = oval.width(), h = oval.height(), l = oval.left, t = oval.top;
                path.reset();
                if (state == STATE_SUCCESS) {
                    // Points are fractions of the oval, so the mark scales with the view's size.
                    path.moveTo(l + w * 0.28f, t + h * 0.52f);
                    path.lineTo(l + w * 0.45f, t + h * 0.68f);
                    path.lineTo(l + w * 0.72f, t + h * 0.36f);
                } else {
                    path.moveTo(l + w * 0.34f, t + h * 0.34f);
                    path.lineTo(l + w * 0.66f, t + h * 0.66f);
                    path.moveTo(l + w * 0.66f, t + h * 0.34f);
                    path.lineTo(l + w * 0.34f, t + h * 0.66f);
                }
                // The tick or cross appears only once the circle is complete: at the animator's
                // final value, or at once without animation.
                if (resultFraction >= 1f) {
                    canvas.drawPath(path, paint);
                }
                break;
            default:
                break;
        }
    }
}
