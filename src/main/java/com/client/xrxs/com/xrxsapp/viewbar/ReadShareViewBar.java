/*
 * Hosts an article page loaded by URL into a web view, with a top bar, a horizontal image strip
 * and an error panel. initViews configures the web view for scripts, wide viewports, zoom, DOM
 * storage and geolocation with caching off, and pads the top bar according to screen type. The
 * owner supplies the web view listener and the strip's adapter, calls loadUrl, and picks among
 * showWebView, showErrorLayout and showDeletedArticle. Titles reported by the page go out as a
 * local broadcast. The owner must forward activity results and pause/resume calls to the web view.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.SupportImageAdapter;
import com.client.xrxs.com.xrxsapp.util.DensityUtil;
import com.client.xrxs.com.xrxsapp.widget.FullyLinearLayoutManager;

import im.delight.android.webview.AdvancedWebView;

/**
 * 文章具体内容的布局
 */

public class ReadShareViewBar extends BaseView{
    private AdvancedWebView webView;
    private ImageView moreIcon, errorIcon;
    private TextView errorText;
    private RecyclerView recyclerView;
    private LinearLayout errorLayout;
    private RelativeLayout topLayout;

    public ReadShareViewBar(Activity activity) {
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read_share;
    }

    /**
     * Must be called from the host activity's onActivityResult; the codes and intent are handed to
     * the web view unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        webView.onActivityResult(requestCode,resultCode,intent);
    }

    public void setArticleAdapter(SupportImageAdapter adapter){
        recyclerView.setAdapter(adapter);
    }

    //设置网页加载监听
    public void setClickListener(AdvancedWebView.Listener listener) {
        webView.setListener(activity,listener);
    }

    public void loadUrl(String url){
        com.a.a.d("url:"+url);
        webView.loadUrl(url);
    }

    @Override
    public void initViews() {
        moreIcon = (ImageView) rootView.findViewById(R.id.iv_more);
        errorIcon = (ImageView) rootView.findViewById(R.id.iv_error_icon);
        errorText = (TextView) rootView.findViewById(R.id.tv_error);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.rl_top);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.ll_error);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(activity);
        // Horizontal orientation lays the image strip out as a single sideways row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        webView = (AdvancedWebView) rootView.findViewById(R.id.webview);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //设置WebView属性，能够执行Javascript脚本
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode lays the page out at its declared width and
        // then zooms it out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setNeedInitialFocus(true);
        settings.setLoadsImagesAutomatically(true);
        // LOAD_NO_CACHE sends each load to the network instead of using cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置可以访问地理位置
        settings.setGeolocationEnabled(true);
        // 激活WebStorage
        settings.setDomStorageEnabled(true);
        // 开启数据库支持
        settings.setDatabaseEnabled(true);
        // 设置地理位置数据库路径
        settings.setGeolocationDatabasePath(activity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webView.setWebChromeClient(new MyWebChromeClient());

        // Screen type 3 gets 16dp of left and right padding on the top bar; any other value gets
        // 12dp.
        switch (DensityUtil.getScreenType(activity)) {
            case 3:
                topLayout.setPadding(DensityUtil.dpToPx(activity,16),0,DensityUtil.dpToPx(activity,16),0);
                break;
            default:
                topLayout.setPadding(DensityUtil.dpToPx(activity,12),0,DensityUtil.dpToPx(activity,12),0);
        }
    }

    /**
     * The location prompt works as in the other view bars; in addition, each page title received
     * is sent out as a broadcast.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            new AlertDialog.Builder(activity)
                    .setMessage("是否允许 " + origin + " 获取您的位置信息？")
                    .setCancelable(false)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
            com.a.a.d("newProgress:" + newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon){
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Sent through LocalBroadcastManager with the action
            // ACTION_BROADCAST_UPDATE_ARTICLE_TITLE and the extra "title", so any receiver
            // registered in this app for that action gets the title without a reference to this
            // view bar.
            Intent intent = new Intent();
            intent.setAction("ACTION_BROADCAST_UPDATE_ARTICLE_TITLE");
            intent.putExtra("title",title);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public void initData() {

    }

    public void showErrorLayout(){
        errorLayout.setVisibility(View.VISIBLE);
    }

    public void showWebView(){
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the error panel and swaps in the deleted-article icon and text; showErrorLayout alone
     * only makes the panel visible and keeps whatever icon and text it already had.
     */
    public void showDeletedArticle(){
        showErrorLayout();
        errorIcon.setImageResource(R.mipmap.article_no_data_icon);
        errorText.setText("该文章已被删除");
    }

    public void hideTopLayout() {
        topLayout.setVisibility(View.GONE);
    }

    public void hideMoreIcon() {
        moreIcon.setVisibility(View.GONE);
    }

    //恢复WebView进程
    public void resumeWebView(){
        webView.onResume();
    }

    //暂停WebView进程
    public void pauseWebView(){
        webView.onPause();
    }

    //用来删除history,删除历史页面,清除cookies
    public void clearWebData() {
        // History, form data and the cache, including files on disk, are cleared before the
        // cookies. Cookie removal goes through the process-wide CookieManager, so it reaches every
        // web view in the app.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        webView.b();
    }
}
