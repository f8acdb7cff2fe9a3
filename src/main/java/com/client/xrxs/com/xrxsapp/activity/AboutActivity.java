/*
 * Shows the About page: the installed version name and a customer-service number read from the
 * "SHARE_PREFER_USER_CENTER_INFO" preferences. Tapping the number opens a dialog that cannot be
 * dismissed by back or outside touches; its positive button hands the number to the phone dialer.
 * Analytics page timing for "About" starts in onResume and ends in onPause.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate from preferences, an empty string if none was stored; both the dialog
     * message and the dial URI read it later.
     */
    private String customerServiceNumber;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finishWithTransition();
                break;
            case R.id.tv_phone:
                // The span runs from 0 to 4, covering all four characters of the title, at 18
                // density-independent pixels because the second argument is true.
                SpannableString ss = new SpannableString("客服热线");
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
                ss.setSpan(ass, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(ss);
                builder.setMessage(customerServiceNumber);
                builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user; with an empty number the URI is just
                        // "tel:".
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerServiceNumber));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", null);
                // Not cancelable, so the dialog closes only through its two buttons.
                builder.setCancelable(false);
                builder.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        LinearLayout root = (LinearLayout) findViewById(R.id.ll_main);
        root.setBackgroundColor(Color.WHITE);
        TitleBarManager titleBar = new TitleBarManager(this, statusBarTinted);
        titleBar.setTitleWithBack("关于小薪");
        View content = LayoutInflater.from(this).inflate(R.layout.activity_about, null);
        root.addView(titleBar.getView());
        root.addView(content);
        TextView version = (TextView) content.findViewById(R.id.tv_version);
        String versionName = DeviceInfo.getVersionName(this);
        // DeviceInfo supplies the version name shown after the "Version " prefix.
        version.setText("Version " + versionName);
        SharedPreferences userPrefs = getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO",
                Context.MODE_PRIVATE);
        // The same preference file and key are read by AccountSecurityActivity, so both pages show
        // the same number.
        customerServiceNumber = userPrefs.getString("customerServiceNumber", "");
        TextView servicePhone = (TextView) content.findViewById(R.id.tv_phone);
        servicePhone.setText("客服热线" + "  " + customerServiceNumber);
        Drawable customerIcon = getResources().getDrawable(R.mipmap.arrow_back_black);
        customerIcon.setBounds(0, 0, customerIcon.getMinimumWidth(), customerIcon
                .getMinimumHeight());
        // Only this row is clickable; onClick also handles tv_back, which is not wired up here.
        servicePhone.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The page timing starts before super.onResume and ends before super.onPause, so the same
        // "About" name brackets each visible period.
        MobclickAgent.onPageStart("About");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("About");
        super.onPause();
    }
}
