/*
 * Shows one task, whose id comes from the taskId extra, through a TaskView built by
 * TaskDetailPresenter, with a back-title bar on top. The view's send button calls saveUpdate()
 * through onViewClick. A local receiver for the has-revoked action is registered in onCreate and
 * removed in onDestroy. When it fires, it swaps the title bar for one with a "撤销" button that asks
 * the presenter to confirm revoking.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.TaskDetailPresenter;
import com.client.xrxs.com.xrxsapp.viewbar.TaskView;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

/**
 * Description:我的任务/我发出的任务，任务详情页面
 */

public class TaskDetailActivity extends BaseActivity implements ViewClickListener {
    private TaskDetailPresenter taskPresenter;
    private TitleBarManager titleBar;
    /**
     * Registered in onCreate before the title bar is built, and unregistered in onDestroy.
     */
    private HasRevokedReceiver hasRevokedReceiver;//接收是否允许撤销的广播接收器

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_send:
                taskPresenter.saveUpdate();//保存或者更新任务
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册是否允许撤销的广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BROADCAST_HAS_REVOKED");
        hasRevokedReceiver = new HasRevokedReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(hasRevokedReceiver, filter);
        setContentView(R.layout.activity_base);
        String taskId = getIntent().getStringExtra("taskId");
        LinearLayout mainView = (LinearLayout) findViewById(R.id.ll_main);
        titleBar = new TitleBarManager(this, statusBarTinted);
        // Starts as a plain back title; the revoke button appears only after the broadcast
        // arrives.
        titleBar.setTitleWithBack("任务详情");
        taskPresenter = new TaskDetailPresenter(this);
        TaskView taskView = taskPresenter.getTaskViewBar();
        taskView.setClickListener(this);
        mainView.addView(titleBar.getView());
        mainView.addView(taskView.getRootView());
        //加载任务详情信息
        taskPresenter.loadTask(taskId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册的广播接收器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hasRevokedReceiver);
    }

    /**
     * Description:接收是否允许撤销的广播接收器
     */
    public class HasRevokedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any non-null intent with this action switches the bar; no extras are read, so the
            // broadcast itself is the signal.
            if (intent != null) {
                //允许撤销，titleBar改变为撤销
                titleBar.setTitleWithRightText("任务详情", "撤销",
                        new TitleBarManager.RightClickCallback() {
                            @Override
                            public void onRightClick() {
                                // The callback reads the activity's presenter field when clicked,
                                // so it is checked for null first.
                                if (taskPresenter != null) {
                                    taskPresenter.confirmRevoke();
                                }
                            }
                        });
            }
        }
    }
}
