/*
 * Drives the payroll password screen. It either checks an existing password or takes a new one
 * twice and saves it when both entries match. step records whether the next submit is the first
 * (0) or the confirming (1) entry, and firstPassword holds the first entry in between. A success
 * for validation (10005) or save (10006) opens the payroll list and closes this screen.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.Intent;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.PayrollListActivity;
import com.client.xrxs.com.xrxsapp.api.PayrollAttendanceApi;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.viewbar.PayrollPasswordView;

import java.util.List;

public class PasswordPresenter extends BasePresenter
        implements ApiCallback {
    /** step. */
    private int step = 0;
    /** first password when modifying. */
    private String firstPassword = "";
    /** view bar. */
    private PayrollPasswordView viewBar;

    /**
     * Passed through to the view's title state; the caller sets it before passwords are submitted.
     */
    private boolean showPassword;

    public PasswordPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onInit() {
        viewBar = new PayrollPasswordView(activity, true);
        setCallback(this);
    }

    /**
     * Both handled codes lead to the payroll list, and the save case also shows a "set
     * successfully" toast. This screen finishes after starting the next one, so going back does
     * not return here.
     */
    @Override
    public void onSuccess(int requestCode, android.support.v4.util.ArrayMap<String, Object> result) {
        viewBar.dismissLoading();
        Intent intent = new Intent();
        switch (requestCode) {
            case 10005: //validate
                intent.setClass(activity, PayrollListActivity.class);
                break;
            case 10006: //set
                Toasts.makeCenteredToast("设置成功", activity).show();
                intent.setClass(activity, PayrollListActivity.class);
                break;
            default:
                break;
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_x_move,
                R.anim.slide_right_out);
        activity.finish();
    }

    @Override
    public void onFailure(final int requestCode, final Integer code, final String msg){
        viewBar.dismissLoading();
    }

    @Override
    public void onError(final int requestCode, final Throwable error){
        viewBar.dismissLoading();
    }

    @Override
    public void onListLoaded(int requestCode, List lst) {
    }

    public void setShowPassword(boolean show) {
        showPassword = show;
    }

    /**
     * submit password.
     */
    public void submitPassword() {
        // The field is cleared right after it is read, so each entry starts empty.
        String newPassword = viewBar.getPassword();
        viewBar.clearPassword();
        // On the first entry the value is stored and the title moves to the confirm step. On the
        // second it is compared with the first: a match sends the save request with that value
        // twice, and a mismatch shows a toast and restarts at step 0 with firstPassword cleared.
        if (step == 0) {
            step++;
            firstPassword = newPassword;
            viewBar.setTitleState(showPassword, step);
        } else if (step == 1) {
            step = 0;
            if (firstPassword.equals(newPassword)) {
                viewBar.showLoading("正在设置...");
                sendRequest(RetrofitFactory.createService(
                            PayrollAttendanceApi.class).saveSalaryBillPassword(
                                firstPassword, newPassword), 10006);
                step = 0;
            } else {
                Toasts.makeCenteredToast("两次密码不一致，请重新输入", activity).show();
                step = 0;
                firstPassword = "";
                viewBar.setTitleState(showPassword, step);
            }
        }
    }

    /**
     * verify old password.
     */
    public void verifyOldPassword() {
        // The entered password is sent for validation under 10005 and the field is cleared;
        // onSuccess then moves on to the payroll list.
        viewBar.showLoading("验证中...");
        String oldPassword = viewBar.getPassword();
        sendRequest(RetrofitFactory.createService(PayrollAttendanceApi.class)
                .validatePassword(oldPassword), 10005);
        viewBar.clearPassword();
    }

    public PayrollPasswordView getViewBar() {
        return viewBar;
    }
}
