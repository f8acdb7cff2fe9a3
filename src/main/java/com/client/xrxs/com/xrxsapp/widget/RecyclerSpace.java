/*
 * Reserves a gap of space pixels under every item, and with type 1 also on its right, through
 * getItemOffsets, then paints those gaps in onDraw with the given colour behind the items.
 */
package com.client.xrxs.com.xrxsapp.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of space pixels below each item, and with type 1 (grid) also to its right, and
 * fills the gaps with color, so the items are parted by thin lines.
 */
public class RecyclerSpace extends RecyclerView.ItemDecoration {

    private final int space;
    private final int type;
    private final Paint paint = new Paint();

    public RecyclerSpace(int space, int color, int type) {
        this.space = space;
        this.type = type;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Types other than 1 reserve only the bottom gap.
        outRect.set(0, 0, type == 1 ? space : 0, space);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Widened by space for type 1 so the corner where the right and bottom gaps meet is
            // filled too; a 100-pixel-wide child with space 2 gets a 102-pixel strip.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + (type == 1 ? space : 0),
                    child.getBottom() + space, paint);
            if (type == 1) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + space, child.getBottom(), paint);
            }
        }
    }
}
