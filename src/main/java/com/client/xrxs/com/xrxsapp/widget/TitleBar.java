/*
 * Builds three single-line white text views in code (left, centred title, right), each the full
 * height with 15dp side padding, and offers setters for their text, colours, icons and clicks. The
 * height is not measured from content: onMeasure forces the bar to barHeight plus the top padding.
 * setImmersive sets that top padding to the status bar height, so an immersive bar grows by the
 * status bar while its texts sit below it. barHeight starts at 0, so setHeight must be called
 * before the bar shows anything.
 */
package com.client.xrxs.com.xrxsapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.util.DensityUtil;

/**
 * Title bar with a back action on the left, a centred title and an action on the right. When
 * immersive, the bar also covers the status bar and its content sits below it.
 */
public class TitleBar extends RelativeLayout {

    private TextView leftText;
    private TextView titleText;
    private TextView rightText;
    /**
     * Height of the bar's content in pixels, not counting the status bar padding; 0 until
     * setHeight.
     */
    private int barHeight;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftText = addText(ALIGN_PARENT_LEFT, 15);
        titleText = addText(CENTER_IN_PARENT, 18);
        rightText = addText(ALIGN_PARENT_RIGHT, 15);
        // The left action stays hidden until setLeftVisible(true).
        leftText.setVisibility(GONE);
    }

    private TextView addText(int rule, int textSize) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are in scaled pixels, the default unit of TextView.setTextSize.
        text.setTextSize(textSize);
        text.setTextColor(Color.WHITE);
        text.setSingleLine(true);
        int padding = DensityUtil.dpToPx(getContext(), 15);
        text.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(text, params);
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's height spec: with barHeight 48 and a 24-pixel status bar padding,
        // the bar is always exactly 72 pixels tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(barHeight + getPaddingTop(), MeasureSpec.EXACTLY));
    }

    public void setImmersive(boolean immersive) {
        // Replaces all padding, so any left, right or bottom padding set elsewhere becomes 0; the
        // layout pass after the change picks up the new top padding in onMeasure.
        setPadding(0, immersive ? getStatusBarHeight() : 0, 0, 0);
    }

    public void setHeight(int height) {
        this.barHeight = height;
        requestLayout();
    }

    public int getStatusBarHeight() {
        return DensityUtil.getStatusBarHeight(getContext());
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleSize(float size) {
        titleText.setTextSize(size);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setLeftVisible(boolean visible) {
        leftText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftImageResource(int resId) {
        leftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftText(CharSequence text) {
        leftText.setText(text);
    }

    public void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }

    public void setRightImageResource(int resId) {
        // The icon goes to the left of the right text, the same side as for the left text.
        rightText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setRightColor(int color) {
        rightText.setTextColor(color);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }
}
