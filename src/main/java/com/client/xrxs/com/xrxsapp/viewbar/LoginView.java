/*
 * Builds the phone-and-code login screen on top of BaseView: initViews looks up the widgets inside
 * rootView, then bindListeners routes clicks on the code link, login button, hotline text and both
 * inputs to the click listener this class gets from BaseView, and routes focus changes to
 * onFocusChange. When the phone field gains or loses focus, its underline is recolored and a
 * delayed message is posted that scrolls the form so the phone field sits near the top. The caller
 * reads input through getPhone and getCode and drives the code link's text, color, clickability
 * and animation. It also opens the hotline or reminder dialogs, whose confirm buttons open the
 * dialer or start the next activity.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.ExperienceInputInfoActivity;
import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.widget.RecordLocationScrollView;

public class LoginView extends BaseView implements View.OnFocusChangeListener{
    private EditText phoneInput;                                                //手机号码输入框
    private EditText codeInput;                                                 //验证码输入框
    private TextView getCodeText;                                               //获取验证码文本
    private Button loginButton;                                                 //登录按钮
    private TextView photoHelpText;                                             //客服热线文本
    private RecordLocationScrollView scrollView;                                //滚动视图
    private View phoneLine;                                                     //手机号输入框底部线条
    private View codeLine;                                                      //验证码输入框底部线条
    public LoginView(Activity activity, boolean isFlexHeight) {
        super(activity, isFlexHeight);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }


    @Override
    public void initViews() {
        scrollView = (RecordLocationScrollView) rootView.findViewById(R.id.scrollView);
        phoneInput = (EditText) rootView.findViewById(R.id.et_phone);
        codeInput = (EditText) rootView.findViewById(R.id.et_code);
        getCodeText = (TextView) rootView.findViewById(R.id.tv_get_code);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        phoneLine = rootView.findViewById(R.id.view_line_phone);
        codeLine = rootView.findViewById(R.id.view_line_code);
        photoHelpText = (TextView) rootView.findViewById(R.id.tv_photo_help);
    }

    @Override
    public void bindListeners() {
        // Passing this works because BaseView supplies the View.OnClickListener; LoginView itself
        // only adds the focus listener.
        getCodeText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        photoHelpText.setOnClickListener(this);
        phoneInput.setOnFocusChangeListener(this);
        codeInput.setOnFocusChangeListener(this);
        // The inputs get click listeners as well as focus listeners, so a tap on a field that
        // already has focus still reaches the shared click handler.
        phoneInput.setOnClickListener(this);
        codeInput.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * 显示客服热线对话框
     * @param phone 客服号码
     */
    public void showServiceDialog(final String phone){
        SpannableString message=new SpannableString("客服热线");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18,true);
        // The size span runs from index 0 to 4, exactly the four characters of the title, and the
        // true flag makes 18 a dip size rather than pixels.
        message.setSpan(ass,0,4,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(message);
        builder.setMessage(phone);
        builder.setPositiveButton("呼叫",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent=new Intent( Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
        // A null listener means cancel just dismisses the dialog.
        builder.setNegativeButton("取消",null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Returns the raw field text without trimming, so an empty field gives an empty string.
     */
    public String getPhone(){return phoneInput.getText().toString();}

    public String getCode(){return codeInput.getText().toString();}

    /**
     * 设置客服热线在照片求助文本中
     * @param phone 客服热线
     */
    public void setPhotoHelpText(String phone){
        photoHelpText.setText("客服热线："+phone);
    }

    /**
     * 延迟滚动
     */
    public void scheduleScroll(){
        // 666 is the only message code scrollHandler reacts to; each call posts a new message 200
        // ms later without removing earlier pending ones, so rapid focus changes can trigger more
        // than one scroll.
        scrollHandler.sendEmptyMessageDelayed(666,200);
    }

    /**
     * 获取验证码按钮动画设置
     * @param anim 动画
     */
    public void startCodeAnimation(Animation anim){
        getCodeText.startAnimation(anim);
    }

    /**
     * 设置获取验证码文本内容
     * @param content 内容
     */
    public void setCodeText(String content){getCodeText.setText(content);}

    /**
     * 设置获取验证码文本颜色
     * @param color 颜色
     */
    public void setCodeTextColor(int color){getCodeText.setTextColor(color);}

    /**
     * 设置获取验证码文本是否可点击
     * @param canClick 是否可点击
     */
    public void setCodeClickable(boolean canClick){getCodeText.setClickable(canClick);}

    /**
     * 将输入焦点定位在验证码输入框
     */
    public void onVerifyCodeSent(){
         // Moving focus here fires onFocusChange twice: the code underline is highlighted, and the
         // phone field, losing focus, is reset and schedules a scroll.
         codeInput.requestFocus();
    }

    /**
     * 提醒对话框,确认后进入经历信息填写页面或主页面
     */
    public void showTipDialog(String content, final boolean isFly){
        SpannableString message=new SpannableString("提醒");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18,true);
        message.setSpan(ass,0,2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(message);
        builder.setMessage(content);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The phone number is read when confirm is tapped, not when the dialog was built.
                Intent intent=new Intent();
                // With isFly true the user goes to the experience-input screen carrying the
                // entered number as mobile; otherwise MainActivity is opened with isLoginSuccess
                // set to true.
                if (isFly){
                    intent.setClass(activity,ExperienceInputInfoActivity.class);
                    intent.putExtra("mobile",phoneInput.getText().toString());
                }else{
                    intent.setClass(activity,MainActivity.class);
                    intent.putExtra("isLoginSuccess",true);
                }
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消",null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Created during field initialization with the constructing thread's looper, so the scroll
     * runs on that thread.
     */
    private Handler scrollHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==666){
                int[] location = new int[2];
                phoneInput.getLocationInWindow(location);
                // The target is the phone field's window y minus 48 dp: with the field at 600 px
                // and 48 dp converting to 144 px, the target is 456. Nothing happens unless the
                // target is positive and greater than the scroll view's recorded position, so this
                // only ever scrolls further down.
                if (location[1]-DensityUtil.dpToPx(activity, 48) >0){
                    if (location[1]-DensityUtil.dpToPx(activity, 48)>scrollView.getPositionY())
                    scrollView.smoothScrollTo(0,location[1]-DensityUtil.dpToPx(activity, 48));
                }
            }
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focused field's underline takes the highlight color and goes back to the line color
        // when focus leaves; only the phone field also schedules a scroll, on both gain and loss.
        switch (v.getId()){
            case R.id.et_phone:
                if (hasFocus){
                    phoneLine.setBackgroundColor(Color.parseColor("#26a69a"));
                    scheduleScroll();
                }else{
                    phoneLine.setBackgroundColor(Color.parseColor("#efefef"));
                    scheduleScroll();
                }
                break;
            case R.id.et_code:
                if (hasFocus){
                    codeLine.setBackgroundColor(Color.parseColor("#26a69a"));
                }else{
                    codeLine.setBackgroundColor(Color.parseColor("#efefef"));
                }
                break;
        }
    }
}
