/*
 * Hosts the user's tasks as two swipeable tabs, pending and sent, each holding a MyTaskFragment.
 * The title bar's right image opens PublishTaskActivity with request code 9989. When that page
 * returns an intent, a local broadcast with the update-my-task action is sent so that listening
 * task lists can reload.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;
import com.client.xrxs.com.xrxsapp.fragments.MyTaskFragment;
import com.client.xrxs.com.xrxsapp.viewbar.NoticeViewBar;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我的任务列表
 */

public class TaskListActivity extends BaseActivity implements TitleBarManager.RightClickCallback {
    /**
     * Created in onCreate before initPages(), which needs it to attach the adapter.
     */
    private NoticeViewBar tabView;//可滑动的水平tab

    /**
     * 初始化分页
     */
    private void initPages() {
        List fragments = new ArrayList<>();//用于填充ViewPager的分页
        List<String> titles = new ArrayList<>();//用于ViewPager标题字符串
        //添加到标题
        titles.add("待办任务");
        titles.add("已发出任务");
        //添加到Fragment数组
        for (int i = 0; i < titles.size(); i++) {
            // Each fragment gets its tab index as a string, "0" for the first title and "1" for
            // the second, in the order of titles above.
            fragments.add(new MyTaskFragment("" + i));
        }
        //设置分页适配器
        PagerFragmentAdapter adapter = new PagerFragmentAdapter(
                getSupportFragmentManager(), fragments, titles);
        // Fragments and titles are paired by position, so both lists must keep the same order and
        // length.
        tabView.setPagerAdapter(adapter);
        //设置TabLayout样式
        tabView.applyTabStyle(48);
    }

    @Override
    public void onRightClick() {
        //启动”发布任务“页面
        startPageForResult(PublishTaskActivity.class,
                9989);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not read; any returned intent triggers the refresh broadcast.
        if (requestCode == 9989 && data != null) {
            //任务发布成功，给我发出的任务列表发广播，刷新数据
            Intent intent = new Intent();
            intent.setAction("ACTION_BROADCAST_UPDATE_MY_TASK");
            // Sent through LocalBroadcastManager, so it reaches only receivers registered with
            // that manager in this app.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        //顶部栏布局
        TitleBarManager title_bar = new TitleBarManager(this, statusBarTinted);
        title_bar.setTitleWithRightImage("我的任务",
                R.mipmap.task_sendtask, this);
        //tab视图布局，用于填充页面内容
        tabView = new NoticeViewBar(this, true);
        LinearLayout mainView = (LinearLayout) findViewById(R.id.ll_main);
        mainView.addView(title_bar.getView());//添加顶部栏
        mainView.addView(tabView.getRootView());//内容布局添加至主页面
        //初始化分页
        initPages();
    }
}
