/*
 * Grid password screen used both to set a payroll password and to enter it before a salary query.
 * Clicks on the reset link and the confirm button go to the click listener from BaseView. The
 * caller reads the digits with getPassword and adjusts the title and reset link through
 * setTitleState.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.jungly.gridpasswordview.GridPasswordView;

public class PayrollPasswordView extends BaseView {
    private GridPasswordView passwordView;                                      //密码输入框
    private TextView titleText;                                                 //标题文本
    private TextView resetText;                                                 //重置文本
    private Button confirmButton;                                               //确定按钮
    public PayrollPasswordView(Activity activity, boolean isFlexHeight) {
        super(activity, isFlexHeight);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_payroll_password;
    }

    @Override
    public void initViews() {
        passwordView=(GridPasswordView) rootView.findViewById(R.id.id_payroll_set_pswView);
        titleText=(TextView) rootView.findViewById(R.id.tv_password_title);
        resetText=(TextView) rootView.findViewById(R.id.tv_password_reset);
        confirmButton=(Button)rootView.findViewById(R.id.btn_confirm);
    }

    @Override
    public void bindListeners() {
        resetText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    public String getPassword(){return passwordView.getPassWord();}

    /**
     * 设置标题文本和底部重置文本在设置密码界面和查询工资界面的显示
     * @param isSetting 是否为设置密码
     * @param state  当前是首次设置还是重复设置
     */
    public void setTitleState(boolean isSetting,int state){
        // When setting, the reset link is made INVISIBLE, which keeps its space. State 0 asks for
        // the password, 1 asks for it again, and any other state leaves the title unchanged. When
        // querying, the title asks for the salary query password and the reset link is shown.
        if (isSetting){
            resetText.setVisibility(View.INVISIBLE);
            if (state==0)titleText.setText("请输入密码");
            else if (state==1)titleText.setText("请再次输入");
        }else{
            titleText.setText("请输入查询工资密码");
            resetText.setVisibility(View.VISIBLE);
        }
    }

    public void clearPassword(){passwordView.a();}

}
