/*
 * Shows one notice. The header holds the title, the subtitle and optional pinned and attachment
 * markers, an HTML body is rendered in a web view, and an attachment block has a count line and a
 * list. initViews looks up every widget and configures the web view and the list. The owner then
 * fills the header, loads the body through showNotice and toggles the attachment block. Because
 * the view bar registers itself as the web view's listener, page events come back here, and the
 * owner forwards resume and pause to the web view.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.AttachmentAdapter;
import com.client.xrxs.com.xrxsapp.widget.FullyLinearLayoutManager;

import im.delight.android.webview.AdvancedWebView;

/**
 * 通知公告详情的布局
 */

public class NoticeDetailViewBar extends BaseView implements AdvancedWebView.Listener{
    private TextView topText, titleText, subtitleText, attachmentCountText;
    private AdvancedWebView contentView;
    private ImageView enclosureIcon;
    private RecyclerView attachmentList;
    private View dividerView;

    /**
     * isFlexHeight goes to BaseView; the loading indicator is hidden in onPageFinished and
     * onPageError.
     */
    public NoticeDetailViewBar(Activity activity, boolean isFlexHeight) {
        super(activity, isFlexHeight);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice_detail;
    }

    //设置通知的附件列表
    public void setNoticeAdapter(AttachmentAdapter adapter){
        attachmentList.setAdapter(adapter);
    }

    //显示通知的内容
    public void showNotice(String title,String subtitle,String content){
        titleText.setText(title);
        subtitleText.setText(subtitle);
        // The body arrives as an HTML string rather than a URL, so it is rendered directly with no
        // base URL and no history URL.
        contentView.loadDataWithBaseURL(null,content,
                "text/html","utf-8",null);
    }

    //显示附件信息
    public void showAttachments(boolean needDisplay,String num){
        if(needDisplay){
            dividerView.setVisibility(View.VISIBLE);
            attachmentCountText.setVisibility(View.VISIBLE);
            attachmentList.setVisibility(View.VISIBLE);
            attachmentCountText.setText("附件共"+num+"个");
        }else{
            // GONE rather than INVISIBLE, so the hidden block takes no room below the body.
            dividerView.setVisibility(View.GONE);
            attachmentCountText.setVisibility(View.GONE);
            attachmentList.setVisibility(View.GONE);
        }
    }

    //显示置顶标签和附件标签
    public void setTopAndEnclosureVisible(boolean isTop, boolean hasEnclosure) {
        // The two flags are independent: either marker can show without the other, and a GONE
        // marker frees its space in the header.
        if(isTop){
            topText.setVisibility(View.VISIBLE);
        }else{
            topText.setVisibility(View.GONE);
        }
        if(hasEnclosure){
            enclosureIcon.setVisibility(View.VISIBLE);
        }else{
            enclosureIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews() {
        dividerView = rootView.findViewById(R.id.view_line2);
        attachmentList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        topText = (TextView) rootView.findViewById(R.id.tv_top);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        subtitleText = (TextView) rootView.findViewById(R.id.tv_subtitle);
        attachmentCountText = (TextView) rootView.findViewById(R.id.tv_num);
        enclosureIcon = (ImageView) rootView.findViewById(R.id.iv_enclosure);
        contentView = (AdvancedWebView) rootView.findViewById(R.id.wb_content);
        contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Registering this object as the listener is what routes onPageFinished and onPageError
        // back to this class.
        contentView.setListener(activity,this);

        //设置WebView属性，能够执行Javascript脚本
        WebSettings settings = contentView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setNeedInitialFocus(true);
        // The custom chrome client answers location requests from the page with a dialog and
        // passes progress on.
        contentView.setWebChromeClient(new MyWebChromeClient());

        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(activity);
        attachmentList.setLayoutManager(layoutManager);
        attachmentList.setItemAnimator(new DefaultItemAnimator());
        // The size is not fixed, because the height of the attachment list follows the number of
        // items it shows.
        attachmentList.setHasFixedSize(false);
    }

    /**
     * Chrome client for the notice body. It asks the user in a non-cancelable dialog whether the
     * requesting origin may read the location, and passes each progress value on; the icon and
     * title hooks only defer to the default behaviour.
     */
    private class MyWebChromeClient extends WebChromeClient{
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // setCancelable(false) removes the back-button dismissal, so the user must pick one of
            // the two buttons and the callback is answered.
            new AlertDialog.Builder(activity)
                    .setMessage("是否允许 " + origin + " 获取您的位置信息？")
                    .setCancelable(false)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The third argument, false, means the answer is not retained, so the
                            // page is asked about again on a later request.
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            com.a.a.d("newProgress:"+newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initData() {

    }

    //恢复WebView进程
    public void resumeWebView(){
        // Must be called from the host's lifecycle so that the web view resumes together with the
        // screen.
        contentView.onResume();
    }

    //暂停WebView进程
    public void pauseWebView(){
        // The counterpart of resumeWebView; it should be called when the host pauses.
        contentView.onPause();
    }

    //用来删除cookies
    public void clearWebCookies() {
        // CookieManager is a process-wide singleton, so this clears cookies for every web view in
        // the app, not only for this notice.
        CookieManager cookieManager = CookieManager.getInstance();
        // Leaves the manager accepting cookies afterwards; the next two calls drop the session
        // cookies and then all the remaining ones.
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        contentView.b();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {
        dismissLoading();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        dismissLoading();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }
}
