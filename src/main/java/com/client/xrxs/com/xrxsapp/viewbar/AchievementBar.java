/*
 * Wraps the achievements screen: a back icon, a counter text and a grid whose adapter the caller
 * supplies. The back tap reaches this object as its click listener.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.AchievementAdapter;

/**
 * 我的成就: a back icon, the obtained count and the achievement grid.
 */
public class AchievementBar extends BaseView {

    private ImageView backView;
    private TextView countView;
    private RecyclerView achievementList;

    public AchievementBar(Activity activity) {
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_achievement;
    }

    @Override
    public void initViews() {
        backView = (ImageView) rootView.findViewById(R.id.iv_back);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        achievementList = (RecyclerView) rootView.findViewById(R.id.rv_achievement);
        // Three items per row, so 7 achievements fill rows of 3, 3 and 1.
        achievementList.setLayoutManager(new GridLayoutManager(activity, 3));
        achievementList.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void bindListeners() {
        backView.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    public void setAdapter(AchievementAdapter adapter) {
        achievementList.setAdapter(adapter);
    }

    public void setCount(int obtained, int total) {
        // Builds the label from the two counts, so 4 and 12 give 已获得 4/12; nothing keeps obtained
        // at or below total.
        countView.setText("已获得 " + obtained + "/" + total);
    }
}
