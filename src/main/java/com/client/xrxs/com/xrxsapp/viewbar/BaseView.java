/*
 * Base for screen sections that build their own view tree from a layout id and pass clicks up by
 * id. The constructor inflates getLayoutId(), optionally gives the root a weighted height, then
 * calls initViews, bindListeners and initData in that order, so a subclass finds its views before
 * it attaches listeners. Subclasses register this object as the click listener, and onClick
 * forwards the clicked view's id to the ViewClickListener if one is set. Alert, confirm and a
 * reused loading dialog are offered to subclasses.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;

public abstract class BaseView implements View.OnClickListener {

    public Activity activity;
    public View rootView;
    public ViewClickListener clickListener;
    public MaterialDialog dialog;

    public BaseView(Activity activity, boolean isFlexHeight) {
        this.activity = activity;
        // getLayoutId is called while the subclass is still being constructed, so it must return a
        // constant rather than read a subclass field. Inflating with a null parent drops the XML
        // root's layout_ attributes.
        rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);

        if (isFlexHeight) {
            // Width matches the parent, and height 0 with weight 1 takes the remaining space. This
            // only has effect when the parent is a LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
            rootView.setLayoutParams(params);
        }

        initViews();
        bindListeners();
        initData();
    }

    public void setClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The dialog cannot be cancelled by back or outside touch. Its single button has a null
     * listener, so it only closes the dialog.
     */
    public void showAlert(String title, String desc) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(title);
        dialog.setMessage(desc);
        dialog.setPositiveButton("确定", null);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showConfirm(String title, String desc, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(title);
        dialog.setMessage(desc);
        dialog.setPositiveButton("确定", onClickListener);
        dialog.setNegativeButton("取消",null);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * One progress dialog is created lazily and reused. Later calls replace its message and show
     * it again.
     */
    public void showLoading(String message) {
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(activity)
                    .content(message)
                    .progress(true, 0)
                    .widgetColor(Color.parseColor("#26a69a"))
                    .canceledOnTouchOutside(false).cancelable(true).show();
        } else {
            dialog.setContent(message);
            dialog.show();
        }
    }

    public void dismissLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when no listener has been set.
        if (clickListener != null) {
            clickListener.onViewClick(v.getId());
        }
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void bindListeners();

    public abstract void initData();

    public View getRootView() {
        return rootView;
    }

}
