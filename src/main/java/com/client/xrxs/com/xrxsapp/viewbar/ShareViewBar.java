/*
 * Builds a form for sharing an article: a card with the article's image and title, a field for the
 * user's comment, and a web view that loads the article page. The page title arrives through the
 * chrome client. A script bridge named local_obj receives page HTML, pulls out the first image URL
 * and feeds it to setArticle. setArticle loads that image on a worker thread and passes it to
 * imageHandler, which picks a crop mode from the aspect ratio and fills the card. A separate chain
 * of one-second ticks broadcasts a timeout after ten ticks unless stopTimeout cancels it.
 */
package com.client.xrxs.com.xrxsapp.viewbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;
import com.client.xrxs.com.xrxsapp.widget.CircleProgress;

import im.delight.android.webview.AdvancedWebView;

/**
 * 分享文章
 */

public class ShareViewBar extends BaseView{

    private EditText mindEdit;
    private TextView selectedText, articleTitle, addText;
    private AdvancedWebView webView;
    private RelativeLayout articleLayout;
    private ImageView articleIcon;
    private CircleProgress loadingProgress;
    /**
     * imageMode is "0" for fit-inside and "1" for crop, as chosen in imageHandler; it stays "0" if
     * no image is ever measured.
     */
    private String imageMode = "0", imageUrl,title;
    /**
     * Records whether setLoading was last called with true; the owner reads it through isLoading.
     */
    private boolean loading = false;
    /**
     * Written by the worker thread in setArticle and read by imageHandler once its message
     * arrives.
     */
    private Bitmap image;
    private int timeoutCount=0;
    /**
     * Built at field initialisation, so it delivers messages to the looper of the thread that
     * constructs the view bar; setArticle's worker posts here so that it touches views only on
     * that thread.
     */
    private Handler imageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // When the bitmap is null the previous mode and scale type are kept, and the URL is
            // still displayed with the default article icon as its stub.
            if(image!=null) {
                //大于4：1或小于4:1的图片建议用铺满
                if ((image.getWidth() / image.getHeight()) < 4 && (image.getHeight() / image.getWidth()) < 4) {
                    imageMode = "0";
                    articleIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    imageMode = "1";
                    articleIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
            ImageUtils.displayImageWithStub(articleIcon,imageUrl, R.mipmap.share_article_icon);
            articleTitle.setText(title);
            addText.setVisibility(View.GONE);
            // Ends the loading state, hiding the spinner and enabling the comment field again.
            setLoading(false);
        }
    };

    //获取网页加载超时次数（每秒获取一次，连续10此为网页加载超时）
    private int incrementTimeoutCount(){
        timeoutCount++;
        com.a.a.d("count:"+timeoutCount);
        return timeoutCount;
    }

    //超时提示
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message with what 0 is one tick. Ticks one to nine schedule the next tick one
            // second later. The tenth tick resets the count and broadcasts
            // ACTION_BROADCAST_WEBVIEW_TIMEOUT locally instead of scheduling, which ends the chain
            // about ten seconds after startTimeout.
            switch (msg.what) {
                case 0:
                    if(incrementTimeoutCount()>=10){
                        timeoutCount=0;
                        Intent intent = new Intent();
                        intent.setAction("ACTION_BROADCAST_WEBVIEW_TIMEOUT");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }else{
                        timeoutHandler.sendEmptyMessageDelayed(0,1000);
                    }
                    break;
            }
        }
    };

    public ShareViewBar(Activity activity) {
        super(activity, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    public void setMindVisibility(int visibility){
        mindEdit.setVisibility(visibility);
    }

    /** 设置网页加载监听 **/
    public void setClickListener(AdvancedWebView.Listener listener){
        webView.setListener(activity,listener);
    }

    public void loadUrl(String url) {
        com.a.a.d("url:" + url);
        webView.loadUrl(url);
    }

    /** 设置页面是否正在加载 **/
    public void setLoading(boolean isLoading){
        if(isLoading){
            loading = true;
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.start();
            mindEdit.setEnabled(false);
        }else{
            loading = false;
            loadingProgress.setVisibility(View.GONE);
            mindEdit.setEnabled(true);
        }
    }

    @Override
    public void initViews() {
        articleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_article);
        articleIcon = (ImageView) rootView.findViewById(R.id.iv_article_icon);
        articleTitle = (TextView) rootView.findViewById(R.id.tv_article_title);
        addText = (TextView) rootView.findViewById(R.id.tv_add);
        selectedText = (TextView) rootView.findViewById(R.id.tv_selected);
        mindEdit = (EditText) rootView.findViewById(R.id.et_my_mind);
        webView = (AdvancedWebView) rootView.findViewById(R.id.webview);
        loadingProgress = (CircleProgress) rootView.findViewById(R.id.cp_loading);
        loadingProgress.setLoadingColor(R.color.text_gray_hint);

        //设置WebView属性，能够执行Javascript脚本
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);//开启数据库支持
        webView.setWebChromeClient(new MyWebChromeClient());

        // Exposes HtmlSourceBridge to page scripts under the name local_obj; of its methods, only
        // those marked @JavascriptInterface, here showSource, can be called from JavaScript.
        webView.addJavascriptInterface(new HtmlSourceBridge(), "local_obj");
        // The comment field stays hidden until setArticle makes it visible.
        mindEdit.setVisibility(View.INVISIBLE);
    }

    //设置文章内容
    public void setArticle(final String imageUrl,String title){
        this.imageUrl = imageUrl;
        this.title = title;
        mindEdit.setVisibility(View.VISIBLE);
        // With no image URL the card is filled at once with the default icon; otherwise filling
        // waits for imageHandler after the background load.
        if(DeviceInfo.isEmptyOrNull(imageUrl)){
            articleIcon.setImageResource(R.mipmap.share_article_icon);
            articleTitle.setText(title);
            addText.setVisibility(View.GONE);
            setLoading(false);
        }else{
            //在子线程中加载图片
            new Thread(){
                @Override
                public void run() {
                    //获取图片，以确定是用铺满模式还是完全模式
                    image = ImageUtils.loadBitmapSync(imageUrl);
                    Message msg=imageHandler.obtainMessage();
                    imageHandler.sendMessage(msg);
                }
            }.start();
        }
        // Once an article is set the card stops reacting to taps, undoing the listener set in
        // bindListeners.
        articleLayout.setOnClickListener(null);
    }

    @Override
    public void bindListeners() {
        articleLayout.setOnClickListener(this);
        selectedText.setOnClickListener(this);
        addText.setOnClickListener(this);
    }

    //在h5获取到图片时调用
    public void setImageUrl(final String imgUrl){
        if (imgUrl.startsWith("http")){
            imageUrl = imgUrl;
        }else{
            imageUrl = "";
        }
        com.a.a.d("imageUrl:"+imageUrl);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the stored title, which onReceivedTitle may already have set.
                setArticle(imageUrl,title);
            }
        });
    }

    @Override
    public void initData() {

    }

    //设置已选择的文本
    public void setSelectedText(String text){
        selectedText.setText(text);
        selectedText.setTextColor(Color.parseColor("#999999"));
    }

    //检测网页加载超时
    public void startTimeout(){
        com.a.a.d("sendWebviewTimeoutHandler");
        // Only the first tick is scheduled here; each later tick is scheduled by timeoutHandler
        // itself, and stopTimeout is the way to end the chain early.
        timeoutHandler.sendEmptyMessageDelayed(0,1000);
    }

    public void stopTimeout() {
        com.a.a.d("removeWebviewTimeoputHandler");
        if(timeoutHandler!=null){
            // Removing pending ticks ends the chain, and the count starts again from zero for the
            // next startTimeout.
            timeoutHandler.removeMessages(0);
        }
        timeoutCount = 0;
    }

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
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon){
            super.onReceivedIcon(view, icon);
        }

        /**
         * Stores the page title for getTitle and the card, and hides the add prompt; this
         * overwrites any title passed into setArticle earlier.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            ShareViewBar.this.title = title;
            com.a.a.d("mTitle:"+ShareViewBar.this.title);
            articleTitle.setText(title);
            addText.setVisibility(View.GONE);
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageMode() {
        return imageMode;
    }

    public String getTitle() {
        return title;
    }

    public String getMindText() {
        return mindEdit.getText().toString();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Object reached from page JavaScript; WebView calls its method on a background thread, not on
     * the UI thread.
     */
    private final class HtmlSourceBridge {
        @JavascriptInterface
        public void showSource(String html) {
            com.a.a.d("html:"+html);
            // HTML of 40 characters or fewer is ignored, so no image URL is extracted or set from
            // it.
            if (html.length()>40){
                String imgUrl = DeviceInfo.extractFirstImageUrl(html);
                setImageUrl(imgUrl);
            }
        }
    }
}
