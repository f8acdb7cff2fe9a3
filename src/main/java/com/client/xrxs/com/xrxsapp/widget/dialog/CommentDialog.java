/*
 * Bottom-anchored, full-screen comment input that slides its content panel up when shown and down
 * before it closes. Text and tap events go to the CommentOnClickListener given at construction,
 * which decides what happens next; the dialog doesn't dismiss itself on send or on an outside tap.
 * Callers must use showDialog, not show, to get the slide-in. The overridden dismiss delays the
 * real close until the slide-out ends.
 */
package com.client.xrxs.com.xrxsapp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.client.xrxs.com.xrxsapp.R;

public class CommentDialog extends Dialog implements View.OnClickListener {

    private CommentOnClickListener commentOnClickListener;
    private TranslateAnimation translateAnimation_bottomToTop;
    private TranslateAnimation translateAnimation_TopToBottom;
    private LinearLayout ll_main;
    private RelativeLayout rl_outside;
    private EditText et_content;
    private ImageView iv_send;

    public CommentDialog(Context context, CommentOnClickListener commentOnClickListener) {
        super(context, R.style.dialog);
        setContentView(R.layout.popwindow_comment);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.commentOnClickListener = commentOnClickListener;
        initView();
        initAnimation();
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private void initAnimation() {
        // Moves ll_main from one parent height below its place up to its place in 300 ms, and
        // fillAfter keeps it at the end position.
        translateAnimation_bottomToTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
        translateAnimation_bottomToTop.setDuration(300);
        translateAnimation_bottomToTop.setFillAfter(true);
        // The reverse: slides ll_main down by one parent height and keeps it there until the
        // window closes.
        translateAnimation_TopToBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);
        translateAnimation_TopToBottom.setDuration(300);
        translateAnimation_TopToBottom.setFillAfter(true);
    }

    private void initView() {
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        rl_outside = (RelativeLayout) findViewById(R.id.rl_outside);
        et_content = (EditText) findViewById(R.id.et_content);
        iv_send = (ImageView) findViewById(R.id.iv_send);
        rl_outside.setOnClickListener(this);
        iv_send.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // Every dismiss path, including the back key and an outside touch (both go through
        // cancel), ends here. The window only closes when onAnimationEnd calls the superclass
        // dismiss 300 ms later.
        ll_main.startAnimation(translateAnimation_TopToBottom);
        translateAnimation_TopToBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CommentDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_send:
                // Sends the current text, which may be empty, and the dialog stays open.
                commentOnClickListener.onSend(et_content.getText().toString());
                break;
            case R.id.rl_outside:
                // A tap on rl_outside is reported to the listener as a cancel and is not treated
                // as a dismiss here.
                commentOnClickListener.onCancel();
                break;
        }
    }

    public interface CommentOnClickListener {
        void onSend(String content);

        void onCancel();
    }

    public void showDialog() {
        show();
        ll_main.startAnimation(translateAnimation_bottomToTop);
    }
}
