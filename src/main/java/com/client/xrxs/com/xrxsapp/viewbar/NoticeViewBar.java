/*
 * Sets up a gradient tab strip bound to a ViewPager for a paged list screen. initViews looks up
 * the tab bar, the custom tab layout and the pager. The caller then styles the tabs with
 * applyTabStyle and supplies the pages with setPagerAdapter. The empty initData and bindListeners
 * mean this view reacts to nothing by itself.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.widget.CustomTabLayout;

/**
 * Tab bar above a ViewPager. The flex height flag is passed straight to BaseView.
 */
public class NoticeViewBar extends BaseView{
    private CustomTabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout tabBar;

    public NoticeViewBar(Activity activity, boolean isFlexHeight) {
        super(activity, isFlexHeight);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tab_list;
    }

    @Override
    public void initViews() {
        tabBar = (LinearLayout)rootView.findViewById(R.id.ll_tab);
        tabLayout = (CustomTabLayout)rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {

    }

    public void applyTabStyle(int indicatorWidth){
        tabBar.setBackground(activity.getResources().getDrawable(R.drawable.gradient_green_header));
        // A 4dp bottom padding is converted to pixels for the device density, so it reads the same
        // on every screen.
        tabBar.setPadding(0, 0, 0, DensityUtil.dpToPx(activity, 4));

        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setIndicatorParam(indicatorWidth, indicatorWidth);
        // Unselected tabs use white at about 70% alpha (0xB3 of 0xFF), and the selected tab is
        // solid white.
        tabLayout.setTabTextColors(Color.parseColor("#B3FFFFFF"), Color.WHITE);
    }

    public void setPagerAdapter(PagerFragmentAdapter adapter){
        // Keeps up to four pages on each side of the current one alive, so switching between
        // nearby tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(4);
        // The adapter is set before the tab layout is bound to the pager, so the tabs can be built
        // from pages that already exist.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager,true);
        tabLayout.setTabsFromPagerAdapter(adapter);
    }
}
