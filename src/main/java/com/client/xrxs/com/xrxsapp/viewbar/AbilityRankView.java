/*
 * Holds the views of the ability ranking screen and links its tab strip to a pager of fragments.
 * The caller sets the title and the pager adapter after initViews has run. Taps on the title and
 * on the close icon reach this object as their click listener.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;
import com.client.xrxs.com.xrxsapp.widget.CustomTabLayout;

/**
 * Ability ranking: the department title (tap to pick another), a close icon and one tab per
 * dimension. Same tab setup as MyTeamTabView.
 */
public class AbilityRankView extends BaseView {

    private TextView departmentView;
    private ImageView closeView;
    private CustomTabLayout tabLayout;
    private ViewPager viewPager;

    public AbilityRankView(Activity activity) {
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_ability_rank;
    }

    @Override
    public void initViews() {
        departmentView = (TextView) rootView.findViewById(R.id.tv_department);
        closeView = (ImageView) rootView.findViewById(R.id.iv_close);
        tabLayout = (CustomTabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
    }

    @Override
    public void bindListeners() {
        departmentView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    public void setTitle(String title) {
        departmentView.setText(title);
    }

    /**
     * Must run after initViews, because viewPager and tabLayout are null until then. With 5 pages
     * the off-screen limit is 5, so swiping never destroys a page.
     */
    public void setAdapter(PagerFragmentAdapter pagerAdapter) {
        // Every page is kept alive: a department change reloads all of them at once.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setIndicatorParam(32, 32);
    }
}
