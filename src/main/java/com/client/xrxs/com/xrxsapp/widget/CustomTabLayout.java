package com.client.xrxs.com.xrxsapp.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * TabLayout whose indicator can be narrowed: setIndicatorParam gives every tab view left and right
 * margins (dp), and the indicator spans the tab view. Tabs added later get the same margins.
 */
public class CustomTabLayout extends TabLayout {
    /**
     * -1 means no margins are set; applyIndicatorParam does nothing until setIndicatorParam runs.
     */
    private int indicatorLeftDp = -1, indicatorRightDp = -1;

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorParam(int leftDp, int rightDp) {
        indicatorLeftDp = leftDp;
        indicatorRightDp = rightDp;
        applyIndicatorParam();
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // Runs over every tab view, not only the new one, after each tab added through this
        // method.
        applyIndicatorParam();
    }

    private void applyIndicatorParam() {
        // Only the left value is checked for unset, and the first child is taken to be the strip
        // holding the tab views.
        if (indicatorLeftDp < 0 || getChildCount() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            tabView.setPadding(0, 0, 0, 0);
            // New params with width 0 and weight 1 give every tab an equal share; for example, 10
            // dp at density 3 becomes a 30 px margin on that side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = (int) (indicatorLeftDp * density);
            params.rightMargin = (int) (indicatorRightDp * density);
            tabView.setLayoutParams(params);
        }
        tabStrip.invalidate();
    }
}
