/*
 * Team screen with a CustomTabLayout over a ViewPager, sharing the activity_my_team layout with
 * MyTeamView. setTabAdapter first gives the pager its adapter, then links the tab layout to the
 * pager and builds its tabs from the same adapter. initViews has to have run beforehand.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;
import com.client.xrxs.com.xrxsapp.widget.CustomTabLayout;

public class MyTeamTabView extends BaseView {

    private CustomTabLayout tabLayout;
    private ViewPager viewPager;

    public MyTeamTabView(Activity activity) {
        super(activity,true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_team;
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public void initData() {
    }

    /**
     * 初始化视图
     */
    @Override
    public void initViews() {
        tabLayout= (CustomTabLayout) rootView.findViewById(R.id.tabs);
        viewPager= (ViewPager) rootView.findViewById(R.id.viewPager);
    }

    /**
     * 为视图设置指定的适配器
     * @param pagerAdapter 适配器
     */
    public void setTabAdapter(PagerFragmentAdapter pagerAdapter){
        // Keeps up to three pages on each side of the current one alive; MyTeamView uses the same
        // layout with 2 and different indicator parameters.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setIndicatorParam(32,32);
    }
}
