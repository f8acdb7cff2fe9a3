/*
 * Holds the change-phone screen's widgets and exposes small setters and getters, so the page's
 * logic drives the two steps from outside. That logic reads the typed phone and code, changes the
 * tip and the submit text, reveals the new-number field and updates the code button. Clicks on the
 * back text, both inputs, the code button and the submit button all reach the shared BaseView
 * click handler.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;

/**
 * 修改手机号界面：先验证当前手机号的验证码，再输入新手机号和它的验证码
 */
public class MobileViewBar extends BaseView {
    private TextView backText;                                                  //返回
    private TextView tipText;                                                   //提示文本
    private EditText phoneInput;                                                //新手机号输入框
    private EditText codeInput;                                                 //验证码输入框
    private TextView getCodeText;                                               //获取验证码文本
    private Button confirmButton;                                               //提交按钮

    public MobileViewBar(Activity activity, boolean isFlexHeight) {
        super(activity, isFlexHeight);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_mobile;
    }

    @Override
    public void initViews() {
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        tipText = (TextView) rootView.findViewById(R.id.tv_tip);
        phoneInput = (EditText) rootView.findViewById(R.id.et_phone);
        codeInput = (EditText) rootView.findViewById(R.id.et_code);
        getCodeText = (TextView) rootView.findViewById(R.id.tv_get_code);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
    }

    @Override
    public void bindListeners() {
        backText.setOnClickListener(this);
        phoneInput.setOnClickListener(this);
        codeInput.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    public void showTip(String tip) {
        tipText.setText(tip);
    }

    /**
     * @param index 0 新手机号输入框，1 验证码输入框
     */
    public void focusInput(int index) {
        // Only 0 selects the phone field; any other value, such as 1 or -1, focuses the code
        // field.
        if (index == 0) {
            phoneInput.requestFocus();
        } else {
            codeInput.requestFocus();
        }
    }

    public String getPhone() {
        // Returns the text exactly as typed, with no trimming or validation.
        return phoneInput.getText().toString();
    }

    public String getCode() {
        return codeInput.getText().toString();
    }

    /**
     * 第二步：显示新手机号输入框
     */
    public void showNewMobileStep() {
        tipText.setText("请输入新手机号");
        // Only the tip and the visibility change here; the earlier code and the submit label are
        // left for the caller to reset with clearInput and setSubmitText.
        phoneInput.setVisibility(View.VISIBLE);
    }

    public void setSubmitText(String text) {
        confirmButton.setText(text);
    }

    public void clearInput() {
        phoneInput.setText("");
        codeInput.setText("");
    }

    public void setCodeButtonText(String text) {
        getCodeText.setText(text);
    }

    public void setCodeButtonColor(int color) {
        getCodeText.setTextColor(color);
    }

    public void setCodeButtonEnabled(boolean enabled) {
        // While disabled, the code text delivers no clicks to the shared handler.
        getCodeText.setEnabled(enabled);
    }

    public void startCodeAnimation(Animation anim) {
        getCodeText.startAnimation(anim);
    }
}
