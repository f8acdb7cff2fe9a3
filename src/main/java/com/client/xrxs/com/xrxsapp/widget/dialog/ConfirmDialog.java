/*
 * Centered confirm dialog with a title, a message, an optional text input and two alternative
 * button rows, ll_select_1 and ll_select_2; showSelectMode decides which row is visible. Callers
 * set texts and visibilities through the setters after construction, then show it. Clicks on
 * cancel or either confirm view only call the ConfirmSelectListener, which must dismiss the dialog
 * if it should close.
 */
package com.client.xrxs.com.xrxsapp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private ConfirmSelectListener confirmSelectListener;
    private TextView tv_title;
    private TextView tv_message;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private EditText et_message;
    private TextView tv_confirm_1;
    private LinearLayout ll_select_1;
    private LinearLayout ll_select_2;
    private Context mContext;

    public ConfirmDialog(Context context, ConfirmSelectListener confirmSelectListener) {
        super(context, R.style.dialog);
        this.confirmSelectListener = confirmSelectListener;
        setContentView(R.layout.dialog_confirm);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContext = context;
        this.confirmSelectListener = confirmSelectListener;
        initView();
        // Outside touches and the back key both close it without calling the listener.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        et_message = (EditText) findViewById(R.id.et_message);
        tv_confirm_1 = (TextView) findViewById(R.id.tv_confirm_1);
        ll_select_1 = (LinearLayout) findViewById(R.id.ll_select_1);
        ll_select_2 = (LinearLayout) findViewById(R.id.ll_select_2);

        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_confirm_1.setOnClickListener(this);
    }

    /**
     * Returns the current input text, which is an empty string if nothing was typed.
     */
    public String getInputText() {
        return et_message.getText().toString();
    }

    /**
     * Showing the input also hides the title and message, but hiding it doesn't bring them back.
     * Call isShowTitle or isShowMessage afterwards to restore them.
     */
    public void isShowInputText(boolean isShow) {
        if (isShow) {
            et_message.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.GONE);
            tv_message.setVisibility(View.GONE);
        } else {
            et_message.setVisibility(View.GONE);
        }
    }

    public void isShowMessage(boolean isShow) {
        if (isShow) {
            tv_message.setVisibility(View.VISIBLE);
        } else {
            tv_message.setVisibility(View.GONE);
        }
    }

    public void isShowTitle(boolean isShow) {
        if (isShow) {
            tv_title.setVisibility(View.VISIBLE);
        } else {
            tv_title.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                confirmSelectListener.onCancel();
                break;
            case R.id.tv_confirm:
                confirmSelectListener.onConfirm();
                break;
            // tv_confirm and tv_confirm_1 both report onConfirm, so the listener can't tell which
            // row was used.
            case R.id.tv_confirm_1:
                confirmSelectListener.onConfirm();
                break;
        }
    }

    /**
     * Sets the text of tv_confirm_1; setPositiveText covers tv_confirm instead.
     */
    public void setConfirmText(String text) {
        tv_confirm_1.setText(text);
    }

    public void setInputHint(String text) {
        et_message.setHint(text);
    }

    public void setMessageText(String text) {
        tv_message.setText(text);
    }

    public void setNagetiveText(String text) {
        tv_cancel.setText(text);
    }

    public void setPositiveText(String text) {
        tv_confirm.setText(text);
    }

    /**
     * This overload keeps any styled spans in the title.
     */
    public void setTitleText(SpannableStringBuilder text) {
        tv_title.setText(text);
    }

    public void setTitleText(String text) {
        tv_title.setText(text);
    }

    /**
     * true shows ll_select_1 and hides ll_select_2, and false does the opposite. Without a call,
     * both rows keep the visibility set in the layout.
     */
    public void showSelectMode(boolean isToCallback) {
        if (isToCallback) {
            ll_select_1.setVisibility(View.VISIBLE);
            ll_select_2.setVisibility(View.GONE);
        } else {
            ll_select_1.setVisibility(View.GONE);
            ll_select_2.setVisibility(View.VISIBLE);
        }
    }

    public interface ConfirmSelectListener {
        void onCancel();

        void onConfirm();
    }
}
