/*
 * Builds a two-tab pager screen: a title bar, then a NoticeViewBar whose pager holds one
 * MyShareFragment per title. Each fragment gets its title's index as the "type" argument, so the
 * order of the titles decides which list each fragment shows.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;
import com.client.xrxs.com.xrxsapp.fragments.MyShareFragment;
import com.client.xrxs.com.xrxsapp.viewbar.NoticeViewBar;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的分享 / 我的收藏, one MyShareFragment each (argument "type" 0 / 1)
 */
public class MyShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        TitleBarManager titleBar = new TitleBarManager(this, statusBarTinted);
        titleBar.setTitleWithBack("我的分享");
        NoticeViewBar tabView = new NoticeViewBar(this, true);
        LinearLayout mainView = (LinearLayout) findViewById(R.id.ll_main);
        mainView.addView(titleBar.getView());
        mainView.addView(tabView.getRootView());

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        titles.add("我的分享");
        titles.add("我的收藏");
        // Example: index 0 ("我的分享") gives type 0 and index 1 gives type 1; adding a title would
        // add a fragment with the next type.
        for (int i = 0; i < titles.size(); i++) {
            MyShareFragment fragment = new MyShareFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("type", i);
            fragment.setArguments(arguments);
            fragments.add(fragment);
        }
        // Fragments and titles are passed in the same order, so each tab's title pairs with the
        // fragment at the same index.
        tabView.setPagerAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), fragments, titles));
        tabView.applyTabStyle(48);
    }
}
