/*
 * Publishes a shared link. The URL comes from the constructor or from the clipboard and is loaded
 * by the view bar's web view. When the page finishes, injected JavaScript passes the page's HTML
 * to window.local_obj.showSource. share() sends the title, image, URL, mind text, share type,
 * department id and image mode from the view bar as request 10054. On success the screen closes.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.logger.Logger;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.StudyApi;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.ShareViewBar;

import im.delight.android.webview.AdvancedWebView;

import java.util.List;

/**
 * 发送内容
 */
public class SharePresenter extends BasePresenter implements ApiCallback, AdvancedWebView.Listener {
    private ShareViewBar shareViewBar;
    private String url;
    /**
     * Empty until setDepartmentId is called; an empty value makes share() send share type 1.
     */
    private String departmentId = "";

    public SharePresenter(Activity activity, String url) {
        super(activity);
        this.url = url;
    }

    @Override
    public void onInit() {
        shareViewBar = new ShareViewBar(activity);
        shareViewBar.setClickListener(this);
        setCallback(this);
        // The mind field becomes visible only when a URL was supplied at construction.
        if (DeviceInfo.hasText(url)) {
            shareViewBar.setMindVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(int requestCode, ArrayMap<String, Object> result) {
        switch (requestCode) {
            case 10054:
                shareViewBar.dismissLoading();
                Toasts.makeCenteredToast("发送成功", activity).show();
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_x_move, R.anim.slide_right_out);
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Integer resultCode, String message) {
        shareViewBar.dismissLoading();
    }

    @Override
    public void onError(int requestCode, Throwable error) {
        shareViewBar.dismissLoading();
    }

    @Override
    public void onListLoaded(int requestCode, List list) {

    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void share() {
        // Share type is 1 when departmentId is null or empty, otherwise 0.
        int shareType = 0;
        if (DeviceInfo.isEmptyOrNull(departmentId)) {
            shareType = 1;
        }
        // Sends only when the URL and title have text and no load is running; in every other case
        // the "content cannot be empty" toast is shown.
        if (DeviceInfo.hasText(url) && DeviceInfo.hasText(shareViewBar.getTitle()) && !shareViewBar.isLoading()) {
            shareViewBar.showLoading("加载中...");
            Logger.d("departmentId:" + departmentId);
            sendRequest(RetrofitFactory.createService(StudyApi.class).publishStudy(shareViewBar
                    .getTitle(), shareViewBar.getImageUrl(), url, shareViewBar.getMindText(), shareType, departmentId, shareViewBar.getImageMode()), 10054);
        } else {
            Toasts.makeCenteredToast("发送内容不能为空", activity).show();
        }
    }

    public void pasteFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData primaryClip = clipboard.getPrimaryClip();
        if (primaryClip != null && primaryClip.getItemCount() > 0) {
            // The timeout starts before the page loads and is stopped in onPageFinished, or below
            // when the clip isn't a link.
            shareViewBar.startTimeout();
            shareViewBar.setLoading(true);
            CharSequence text = primaryClip.getItemAt(0).getText();
            // A clip with no text becomes an empty URL, which then fails the "http" prefix check;
            // the prefix also accepts https links.
            url = text == null ? "" : text.toString();
            if (url.startsWith("http")) {
                shareViewBar.loadUrl(url);
                SharedPreferences shareConfig = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shareConfig.edit();
                editor.putString("lastShareUrl", url);
                // apply writes the preference asynchronously, so the URL is saved as lastShareUrl
                // without blocking.
                editor.apply();
            } else {
                shareViewBar.stopTimeout();
                shareViewBar.showAlert("提醒", "未识别出该链接哟！\n请重新复制文章链接！");
                shareViewBar.setLoading(false);
            }
        } else {
            shareViewBar.showAlert("提醒", "粘贴板里什么都没有。");
        }
    }

    public ShareViewBar getShareViewBar() {
        return shareViewBar;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {
        Logger.d("onPageFinished====url:" + url);
        shareViewBar.stopTimeout();
        // Wraps the html element's inner HTML in head tags and passes it to the page's
        // local_obj.showSource.
        shareViewBar.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long
            contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }
}
