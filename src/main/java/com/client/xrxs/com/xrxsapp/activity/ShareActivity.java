/*
 * Lets the user send an article, given by the url, title and imageUrl extras, to the whole company
 * or to chosen departments. onCreate builds a title bar whose "发送" button calls presenter.share().
 * It also adds a ShareViewBar supplied by SharePresenter, whose clicks come back through
 * onViewClick. Picking departments opens SelectDepartmentActivity with request code 9988, and
 * onActivityResult hands the chosen ids to the presenter and the names to the bar. A local
 * broadcast receiver for the webview timeout action is registered in onCreate, removed in
 * onDestroy, and gives the bar an empty image URL when it fires.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.bean.DepartmentItemModel;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.presenter.SharePresenter;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.ShareViewBar;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

/**
 * Description:分享信息页面（用于分享文章）
 */
public class ShareActivity extends BaseActivity implements ViewClickListener,
        TitleBarManager.RightClickCallback {
    /**
     * Created in onCreate from the url extra; it supplies the share view bar and does the pasting
     * and sending.
     */
    private SharePresenter presenter;
    private ShareViewBar shareBar;
    /**
     * Last selection returned by SelectDepartmentActivity, null until the first result; it is sent
     * back to the picker under "companyTree" the next time the picker opens.
     */
    private DepartmentItemModel department;
    private WebviewTimeoutReceiver timeoutReceiver;//接收webview加载超时的广播接收器

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.tv_selected:
                //从SharedPreferences获取当前企业是否开启了组织架构的标志
                SharedPreferences preferences = getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE);
                boolean isShowStructure = preferences.getBoolean("viewSwitch", false);
                if (isShowStructure) {//开启了，可以选择部门
                    // Request code 9988 must match the check in onActivityResult, or the selection
                    // is never applied.
                    startPageForResultWithExtra(SelectDepartmentActivity.class, 9988, "companyTree", department);
                } else {//没开启，不能选择部门
                    Toasts.makeCenteredToast("组织架构开关未开启，不可选择部门", this).show();
                }
                break;
            case R.id.tv_add:
            // Tapping the add label and tapping the article area both paste from the clipboard.
            case R.id.rl_article:
                //从剪切板粘贴内容至编辑框
                presenter.pasteFromClipboard();
                break;
        }
    }

    @Override
    public void onRightClick() {
        //发送文章
        presenter.share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 9988 that carries an intent is applied; resultCode is not read.
        if (requestCode == 9988 && data != null) {
            department = (DepartmentItemModel) data.getSerializableExtra("companyTree");
            if (department.isChecked()) {//点击了最顶层的"部门选择"，相当于选择了全部公司
                presenter.setDepartmentId("");
                SharedPreferences sp = getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", MODE_PRIVATE);
                String companyName = sp.getString("company", "");
                shareBar.setSelectedText(companyName);
            } else {
                String checkedId = department.getCheckedIdStr();
                // When the id string holds a ';', its last character is dropped, e.g. "12;34;"
                // becomes "12;34"; a string with no ';' is kept whole.
                if (checkedId.contains(";")) {
                    int lastComma = checkedId.length() - 1;
                    checkedId = checkedId.substring(0, lastComma);
                }
                String checkedName = department.getCheckedNameStr();
                com.a.a.d("checkedNameStr:" + checkedName);
                // The same trim applies to names joined by '、', e.g. "A、B、" becomes "A、B".
                if (checkedName.contains("、")) {
                    int lastComma = checkedName.length() - 1;
                    checkedName = checkedName.substring(0, lastComma);
                }
                com.a.a.d("checkedNameStr:" + checkedName);
                // The presenter gets the trimmed ids and the bar shows the trimmed names, so the
                // two stay in step.
                presenter.setDepartmentId(checkedId);
                shareBar.setSelectedText(checkedName);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册webview加载超时的广播
        timeoutReceiver = new WebviewTimeoutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_BROADCAST_WEBVIEW_TIMEOUT");
        // Registered before shareBar exists, which is why the receiver checks shareBar for null.
        LocalBroadcastManager.getInstance(this).registerReceiver(timeoutReceiver, intentFilter);
        //设置布局
        String imageUrl = getIntent().getStringExtra("imageUrl");
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_base);
        LinearLayout mainView = (LinearLayout) findViewById(R.id.ll_main);
        //顶部栏
        TitleBarManager title_bar = new TitleBarManager(this, statusBarTinted);
        // The right button reaches onRightClick because this activity is passed as the callback.
        title_bar.setTitleWithLeftRight("分享", "取消", "发送", this);
        mainView.addView(title_bar.getView());
        //设置布局
        presenter = new SharePresenter(this, url);
        shareBar = presenter.getShareViewBar();
        shareBar.setClickListener(this);
        mainView.addView(shareBar.getRootView());
        //设置文章
        if (DeviceInfo.hasText(title)) {
            //设置文章封面以及标题
            shareBar.setArticle(imageUrl, title);
        }
        //默认公司
        SharedPreferences sp = getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", MODE_PRIVATE);
        String companyName = sp.getString("company", "");
        shareBar.setSelectedText(companyName);
    }

    @Override
    protected void onDestroy() {
        // shareBar is still null if onCreate did not get far enough to build it.
        if (shareBar != null) {
            shareBar.stopTimeout();//停止计时器
        }
        super.onDestroy();
        // Unregistered after super.onDestroy(), using the same receiver instance that onCreate
        // registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timeoutReceiver);//将注册的广播取消
    }

    @Override
    protected void onPause() {
        //停止加载
        if (shareBar != null) {
            // Loading is switched off while the page is hidden.
            shareBar.setLoading(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shareBar != null) {
            // Passes the bar's own isLoading() value back to setLoading when the page returns.
            shareBar.setLoading(shareBar.isLoading());
        }
    }

    /**
     * webview加载超时的广播接收器
     */
    public class WebviewTimeoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            com.a.a.d("WebviewTimeoutReceiver");
            if (shareBar != null) {
                shareBar.setImageUrl("");
            }
        }
    }
}
