/*
 * Shows an employee's profile and tags: onCreate reads employeeId, builds an EmployeeTagPresenter,
 * places its view under a title bar with a right-hand icon, and loads the tags. Avatar and phone
 * clicks come in through onViewClick. The right icon opens PublishTaskActivity for this employee
 * once the presenter has a name, and a result under request code 9998 reloads the tags.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.presenter.EmployeeTagPresenter;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.EmployeeDetailView;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 员工详情页面
 */
public class EmployeeDetailActivity extends BaseActivity implements ViewClickListener, TitleBarManager.RightClickCallback {

    private EmployeeTagPresenter employeePresenter;
    private EmployeeDetailView employeeView;
    private String employeeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        employeeId = getIntent().getStringExtra("employeeId");
        setContentView(R.layout.activity_base);
        LinearLayout rootContainer = (LinearLayout) findViewById(R.id.ll_main);
        // super.onCreate has already set statusBarTinted, so the title bar gets the value chosen
        // for this Android version.
        TitleBarManager titleBarManager = new TitleBarManager(this, statusBarTinted);
        titleBarManager.setTitleWithRightImage("员工信息", R.mipmap.task_sendtask, this);

        employeePresenter = new EmployeeTagPresenter(this);
        employeeView = employeePresenter.getTagView();
        employeeView.setClickListener(this);
        rootContainer.addView(titleBarManager.getView());
        rootContainer.addView(employeeView.getRootView());
        // Tags load only after both views are attached, so the presenter has its view in place
        // when data arrives.
        employeePresenter.loadTags(employeeId);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9998 triggers a reload; other results are ignored.
        if (requestCode == 9998) {
            employeePresenter.loadTags(employeeId);
        }
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.riv_user:
                //点击大图查看
                employeePresenter.showAvatar();
                break;
            case R.id.tv_phone:
                SpannableString spannableString = new SpannableString("电话");
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
                // The span covers both characters of the two-character title.
                spannableString.setSpan(ass, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle(spannableString);
                builder.setMessage(employeePresenter.getMobile());
                builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only opens the dialer with the number filled in, and the
                        // number is read from the presenter again at tap time.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + employeePresenter.getMobile()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.setCancelable(false);
                builder.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRightClick() {
        // A null or empty name stops the task page from opening and shows a centered toast
        // instead.
        if (DeviceInfo.isEmptyOrNull(employeePresenter.getName())) {
            Toasts.makeCenteredToast("员工信息异常", this).show();
        } else {
            Intent intent = new Intent(this, PublishTaskActivity.class);
            intent.putExtra("name", employeePresenter.getName());
            intent.putExtra("employeeId", employeeId);
            startActivity(intent);
            applySlideInTransition();
        }

    }

    @Override
    protected void onResume() {
        MobclickAgent.a("EmployeeDetail");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.b("EmployeeDetail");
        super.onPause();
    }
}
