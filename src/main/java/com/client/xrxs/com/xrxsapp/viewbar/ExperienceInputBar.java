/*
 * Runs a three-field form for company, name and email. initViews looks up the fields, their
 * underline views, the back icon, the scroll view and the confirm button, and bindListeners wires
 * them up. One text watcher, shared by all three fields, re-checks the whole form on every edit.
 * It enables the confirm button only when company and name have text and the email passes
 * isEmailValid. When a field gains focus, its underline changes colour and the handler schedules a
 * delayed scroll of the scroll view toward the company field.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.widget.RecordLocationScrollView;

/**
 * 咨询填写界面
 */
public class ExperienceInputBar extends BaseView implements View.OnFocusChangeListener
{
    /**
     * 返回按钮
     */
    private ImageView backIcon;

    /**
     * 公司名称输入
     */
    private EditText companyInput;

    /**
     * 姓名输入
     */
    private EditText nameInput;

    /**
     * 邮箱输入
     */
    private EditText emailInput;

    /**
     * 滚动
     */
    private RecordLocationScrollView scrollView;

    /**
     * 邮箱验证正则
     */
    private String emailPattern = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

    /**
     * 提交按钮
     */
    private Button confirmButton;

    /**
     * 公司Line
     */
    private View companyLine;

    /**
     * 姓名Line
     */
    private View nameLine;

    /**
     * 邮箱Line
     */
    private View emailLine;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_experience_input;
    }

    public ExperienceInputBar(Activity activity)
    {
        super(activity,true);
    }

    @Override
    public void initViews()
    {
        companyInput = (EditText)rootView.findViewById(R.id.et_company);
        nameInput = (EditText)rootView.findViewById(R.id.et_name);
        emailInput = (EditText)rootView.findViewById(R.id.et_email);
        companyLine = rootView.findViewById(R.id.view_company);
        nameLine = rootView.findViewById(R.id.view_name);
        emailLine = rootView.findViewById(R.id.view_email);
        backIcon = (ImageView)rootView.findViewById(R.id.iv_back);
        scrollView = (RecordLocationScrollView)rootView.findViewById(R.id.scrollView);
        confirmButton = (Button)rootView.findViewById(R.id.btn_confirm);
    }

    /**
     * 绑定监听器
     */
    @Override
    public void bindListeners()
    {
        // All three fields report focus changes to onFocusChange below, which switches on the view
        // id to choose the underline to recolour.
        companyInput.setOnFocusChangeListener(this);
        nameInput.setOnFocusChangeListener(this);
        emailInput.setOnFocusChangeListener(this);
        // Clicks on the back icon, the three fields and the confirm button all go to this object's
        // own click handler.
        backIcon.setOnClickListener(this);
        companyInput.setOnClickListener(this);
        nameInput.setOnClickListener(this);
        emailInput.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // One watcher instance serves all three fields, so an edit in any field re-validates the
        // whole form, not just the edited field.
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count)
            {
                // The button's enabled state changes only here, on a text edit, so until the first
                // edit it keeps whatever state the layout gave it. Example: company "abc", name
                // "Li" and email "a@b" leave it disabled, because the email has no dot after the
                // @.
                if(DeviceInfo.hasText(getNameText()) && DeviceInfo.hasText(getCompanyText()) && isEmailValid())
                {
                    confirmButton.setEnabled(true);
                }
                else
                {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        };
        companyInput.addTextChangedListener(textWatcher);
        nameInput.addTextChangedListener(textWatcher);
        emailInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData()
    {

    }

    /**
     * 延迟滚动到输入框区域
     */
    public void scrollToFocusedInput()
    {
        // Each focus gain posts another delayed message and none are removed, so quick focus
        // changes can run the scroll more than once.
        handler.sendEmptyMessageDelayed(666,200L);
    }

    /**
     * The handler is created during construction, so its messages run on the thread that built
     * this view.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 666)
            {
                // This always measures companyInput, whichever field took focus, and aims at its
                // window y minus 48 dp. Example: a field at y=600 with 48 dp = 144 px gives a
                // target of 456. It scrolls only if 456 is positive and greater than
                // scrollView.getPositionY(), so it only moves forward, never back.
                int[] location = new int[2];
                companyInput.getLocationInWindow(location);
                if(location[1] - DensityUtil.dpToPx(activity,48) > 0 &&
                        (location[1] - DensityUtil.dpToPx(activity,48)) > scrollView.getPositionY())
                {
                    scrollView.smoothScrollTo(0,location[1] - DensityUtil.dpToPx(activity,48));
                }
            }
        }
    };

    /**
     * 获取公司内容
     * @return 输入的内容
     */
    public String getCompanyText()
    {
        return companyInput.getText().toString();
    }

    /**
     * 获取姓名内容
     * @return 输入的内容
     */
    public String getNameText()
    {
        return nameInput.getText().toString();
    }

    /**
     * 获取邮箱内容
     * @return 输入的内容
     */
    public String getEmailText()
    {
        return emailInput.getText().toString();
    }

    /**
     * 校验邮箱的合法性
     * @return 是否合法
     */
    public boolean isEmailValid()
    {
        return DeviceInfo.hasText(getEmailText())
                && getEmailText().contains("@") && getEmailText().indexOf("@") != 0
                && getEmailText().indexOf("@") < (getEmailText().length() - 1)
                && getEmailText().lastIndexOf(".") > getEmailText().indexOf("@") && getEmailText().indexOf(".") != 0
                && getEmailText().indexOf(".") < (getEmailText().length() - 2);
    }

    @Override
    public void onFocusChange(View view,boolean hasFocus)
    {
        // Each case follows one rule: a field that gains focus gives its own underline the focus
        // colour and resets the other two, while a field that loses focus resets only its own
        // underline.
        switch (view.getId())
        {
            case R.id.et_company:
                if(hasFocus)
                {
                    companyLine.setBackgroundColor(Color.parseColor("#26a69a"));
                    nameLine.setBackgroundColor(Color.parseColor("#efefef"));
                    emailLine.setBackgroundColor(Color.parseColor("#efefef"));
                    // A scroll is scheduled on every focus gain, including a move from one field
                    // to another.
                    scrollToFocusedInput();
                }
                else
                {
                    companyLine.setBackgroundColor(Color.parseColor("#efefef"));
                }
                break;
            case R.id.et_name:
                if(hasFocus)
                {
                    nameLine.setBackgroundColor(Color.parseColor("#26a69a"));
                    companyLine.setBackgroundColor(Color.parseColor("#efefef"));
                    emailLine.setBackgroundColor(Color.parseColor("#efefef"));
                    scrollToFocusedInput();
                }
                else
                {
                    nameLine.setBackgroundColor(Color.parseColor("#efefef"));
                }
                break;
            case R.id.et_email:
                if(hasFocus)
                {
                    emailLine.setBackgroundColor(Color.parseColor("#26a69a"));
                    companyLine.setBackgroundColor(Color.parseColor("#efefef"));
                    nameLine.setBackgroundColor(Color.parseColor("#efefef"));
                    scrollToFocusedInput();
                }
                else
                {
                    emailLine.setBackgroundColor(Color.parseColor("#efefef"));
                }
                break;
        }
    }
}
