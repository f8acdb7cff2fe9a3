/*
 * Collects styled text in one SpannableStringBuilder: append records where the new piece begins,
 * and every style call spans from that mark to the current end. create returns the same builder,
 * not a copy, so later appends still change the returned text.
 */
package com.client.xrxs.com.xrxsapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Builds styled text piece by piece: each style call applies to the piece appended last.
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Start index of the last appended piece; append sets it to the builder's length before the
     * new text.
     */
    private int start;

    public SpanUtils(Context context) {
    }

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        builder.append(text);
        return this;
    }

    private SpanUtils setSpan(Object span) {
        // EXCLUSIVE_EXCLUSIVE keeps later appended text from picking up this span. For example,
        // after "ab" then "cd", start is 2 and the span covers 2 to 4.
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    public SpanUtils setBold() {
        return setSpan(new StyleSpan(Typeface.BOLD));
    }

    /**
     * size in dp when dip is true, else in px.
     */
    public SpanUtils setFontSize(int size, boolean dip) {
        return setSpan(new AbsoluteSizeSpan(size, dip));
    }

    public SpanUtils setAlign(Layout.Alignment align) {
        return setSpan(new AlignmentSpan.Standard(align));
    }

    /**
     * Drops bold and italic from the last piece.
     */
    public SpanUtils clearStyle() {
        for (StyleSpan span : builder.getSpans(start, builder.length(), StyleSpan.class)) {
            // getSpans can also return spans of earlier pieces that touch this range; the start
            // check leaves those in place.
            if (builder.getSpanStart(span) >= start) {
                builder.removeSpan(span);
            }
        }
        return this;
    }

    public SpannableStringBuilder create() {
        return builder;
    }
}
