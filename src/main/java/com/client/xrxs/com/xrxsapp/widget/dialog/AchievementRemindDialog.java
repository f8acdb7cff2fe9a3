/*
 * Shows a full-screen achievement notice with a title, a subtitle and an icon image, over two
 * background images that pulse in opacity. The constructor stores the three strings before
 * initView puts them into the views and builds the animations. The overridden show starts both
 * animations once the window is up, so the pulsing only begins through show.
 */
package com.client.xrxs.com.xrxsapp.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;

public class AchievementRemindDialog extends Dialog {

    private AlphaAnimation alphaAnimation1;
    private AlphaAnimation alphaAnimation2;
    private String achievementIcon;
    private String achievementDescription;
    private String achievementColleague;

    public AchievementRemindDialog(Activity activity, String achievementIcon, String achievementDescription, String achievementColleague) {
        super(activity, R.style.dialog);
        this.achievementIcon = achievementIcon;
        this.achievementDescription = achievementDescription;
        this.achievementColleague = achievementColleague;
        setContentView(R.layout.dialog_achievement_remind);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    private void initView() {
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        ImageView iv_bac1 = (ImageView) findViewById(R.id.iv_bac1);
        ImageView iv_bac2 = (ImageView) findViewById(R.id.iv_bac2);
        ImageView iv_title = (ImageView) findViewById(R.id.iv_title);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_title.setText(achievementDescription);
        tv_subtitle.setText(achievementColleague);
        // The icon is fetched by URL through ImageUtils, with achievement_icon passed as the stub
        // resource.
        ImageUtils.displayImageWithStub(iv_title, achievementIcon, R.mipmap.achievement_icon);
        // Fades from 10% to full opacity over 600 ms, then back, forever. Because the second image
        // uses 800 ms, the two drift out of step.
        alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation1.setDuration(600);
        alphaAnimation1.setRepeatCount(Animation.INFINITE);
        alphaAnimation1.setRepeatMode(Animation.REVERSE);
        // setAnimation only attaches the animation; it starts in show.
        iv_bac1.setAnimation(alphaAnimation1);
        alphaAnimation2 = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation2.setDuration(800);
        alphaAnimation2.setRepeatCount(Animation.INFINITE);
        alphaAnimation2.setRepeatMode(Animation.REVERSE);
        iv_bac2.setAnimation(alphaAnimation2);
    }

    @Override
    public void show() {
        super.show();
        // Started after super.show, so the fades begin once the window has been shown.
        alphaAnimation1.start();
        alphaAnimation2.start();
    }
}
