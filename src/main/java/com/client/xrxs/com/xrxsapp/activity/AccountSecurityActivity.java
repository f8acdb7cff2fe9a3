/*
 * Shows the account-security page: the user's name, mobile number and customer-service number, all
 * read from userPrefs in onCreate. Tapping the phone row opens UpdatePhoneActivity for a result,
 * and onActivityResult re-reads the mobile number from the "SHARE_PREFER_USER_CENTER_INFO"
 * preferences when that request returns. The hotline row opens a dial dialog. The logout row opens
 * a confirm dialog whose confirm button sends a logout request with the push registration id,
 * clears the search history, shows a toast, opens LoginActivity and closes every activity through
 * AppManager. The user and push preferences are cleared later, when the request's reply or error
 * arrives.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.api.AccountApi;
import com.client.xrxs.com.xrxsapp.api.ApiCallback;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.app.AppManager;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.helper.ApiResponseHandler;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.sdk.pingback.StatsSDK;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;
import com.umeng.analytics.MobclickAgent;

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate; read by the hotline dialog and its dial intent.
     */
    private String customerServiceNumber;
    /**
     * Kept as a field so onActivityResult can refresh the number after it has been changed.
     */
    private TextView phoneText;

    /**
     * 客服热线呼叫对话框
     */
    private void showHotlineDialog() {
        // The span 0 to 4 covers the whole four-character title at 18 density-independent pixels.
        SpannableString ss = new SpannableString("客服热线");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
        ss.setSpan(ass, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ss);
        builder.setMessage(customerServiceNumber);
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_DIAL only fills the number into the dialer; the user still places the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerServiceNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        // Back presses and outside touches do not close the dialog; only its buttons do.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 退出登录
     */
    private void confirmLogout() {
        // The span 0 to 2 covers both characters of the two-character title.
        SpannableString ss = new SpannableString("提醒");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
        ss.setSpan(ass, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ss);
        builder.setMessage("是否退出登录？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The push registration id of this install is sent with the logout request.
                String registrationID = JPushInterface.getRegistrationID(AccountSecurityActivity.this);
                ApiResponseHandler.subscribeWithLogin(
                        RetrofitFactory.createService(AccountApi.class).logout(registrationID),
                        AccountSecurityActivity.this, new ApiCallback() {
                            // Reads nothing from its argument, so the null passed from onError is
                            // handled the same way as a real reply.
                            public void acceptResult(ApiResult result) {
                                // The user and push preferences are cleared when the logout reply
                                // or its failure arrives, after the request has taken the token.
                                SharedPreferences userPrefs = getSharedPreferences(
                                        "SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
                                userPrefs.edit().clear().apply();
                                SharedPreferences pushPrefs =
                                        getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                                pushPrefs.edit().clear().apply();
                                StatsSDK.clearUserInfo(AccountSecurityActivity.this);
                            }

                            @Override
                            public void onNext(Object o) {
                                acceptResult((ApiResult) o);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // An error goes through the same cleanup as a reply, so the user
                                // and push preferences are cleared either way.
                                acceptResult(null);
                            }
                        });
                //清空搜索历史缓存
                SharedPreferences searchPrefs = getSharedPreferences("SHARE_PREFER_SEARCH_HISTORY_INFO", Context.MODE_PRIVATE);
                // This and the steps below run as soon as the request is subscribed, without
                // waiting for its reply.
                searchPrefs.edit().clear().apply();
                Toasts.makeCenteredToast("退出登录成功", getApplication()).show();
                // The login page is started before this activity and every other tracked activity
                // are finished, so the app keeps a screen to show.
                startPage(LoginActivity.class);
                finish();
                AppManager.getInstance().finishAll();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9996 is the request code used for UpdatePhoneActivity in onClick; resultCode is not
        // checked, so the number is re-read however that page ended.
        if (requestCode == 9996) {
            // An empty string is shown if no mobile number is stored.
            String mobile = getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO",
                    Context.MODE_PRIVATE).getString("mobile", "");
            //重新刷新电话
            phoneText.setText(mobile);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_phone:
                // Its result comes back through onActivityResult under the same code.
                startPageForResult(UpdatePhoneActivity.class, 9996);
                break;
            case R.id.tv_help_phone:
                showHotlineDialog();
                break;
            case R.id.tv_logout:
                confirmLogout();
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
        TitleBarManager titleBar = new TitleBarManager(this, statusBarTinted);
        titleBar.setTitleWithBack("帐号安全");
        View content = LayoutInflater.from(this).inflate(R.layout.activity_accounts_security, null);
        root.addView(titleBar.getView());
        root.addView(content);
        TextView nameText = (TextView) content.findViewById(R.id.tv_name);
        RelativeLayout phoneLayout = (RelativeLayout) content.findViewById(R.id.rl_phone);
        phoneText = (TextView) content.findViewById(R.id.tv_phone);
        TextView helpText = (TextView) content.findViewById(R.id.tv_help_phone);
        TextView logoutText = (TextView) content.findViewById(R.id.tv_logout);
        phoneLayout.setOnClickListener(this);
        helpText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        String name = userPrefs.getString("name", "");
        String phone = userPrefs.getString("mobile", "");
        // Stored in the field so the hotline dialog can use it after onCreate returns.
        customerServiceNumber = userPrefs.getString("customerServiceNumber", "");
        nameText.setText(name);
        helpText.setText("客服热线" + " " + customerServiceNumber);
        phoneText.setText(phone);
    }

    @Override
    protected void onResume() {
        // Analytics timing for "AccountSecurity" spans from onResume to onPause.
        MobclickAgent.onPageStart("AccountSecurity");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("AccountSecurity");
        super.onPause();
    }
}
