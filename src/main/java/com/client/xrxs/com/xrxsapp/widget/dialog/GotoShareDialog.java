/*
 * Loads an article URL in the dialog's web view before the dialog is shown, fills in a preview
 * once a page title is known, and then shows itself with a share button. Two callbacks drive it:
 * onReceivedTitle stores the title, and onPageFinished injects script that hands the page HTML to
 * InJavaScriptLocalObj, which extracts the first image URL. Both callbacks feed showTheArticle,
 * which loads the image on a worker thread, then on the UI thread sets the icon and title, shows
 * the dialog and saves the URL to shared preferences. needShow gates both the title path and the
 * final show.
 */
package com.client.xrxs.com.xrxsapp.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.logger.Logger;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.ImageUtils;

import im.delight.android.webview.AdvancedWebView;

public class GotoShareDialog extends Dialog implements AdvancedWebView.Listener {

    private OnShareClickListener onShareClickListener;
    private String url;
    private String imageUrl;
    private AdvancedWebView mWebView;
    private String mTitle;
    private ImageView iv_icon;
    private TextView tv_title;
    /**
     * When false, page titles are ignored and showTheArticle never shows the dialog; setNeedShow
     * changes it.
     */
    private boolean needShow = true;
    private Activity mActivity;

    /**
     * Loading starts inside the constructor, so callers need not call show; the dialog shows
     * itself once a title is known and needShow holds.
     */
    public GotoShareDialog(Activity activity, String url, OnShareClickListener onShareClickListener) {
        super(activity, R.style.dialog);
        mActivity = activity;
        this.url = url;
        this.onShareClickListener = onShareClickListener;
        setContentView(R.layout.dialog_goto_share);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    private void initView() {
        mWebView = (AdvancedWebView) findViewById(R.id.webview);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        Button btn_share = (Button) findViewById(R.id.btn_share);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mWebView.setListener(mActivity, this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // Every load bypasses the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");//将本类对象注册给网页
        mWebView.loadUrl(url);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClickListener.onShareClick();
            }
        });
    }

    /**
     * Called from both the title callback and the bridge, possibly more than once, and each call
     * may show the dialog and write the preference again.
     */
    private void showTheArticle(String extractFirstImageUrl) {
        // Only values starting with "http" are kept, which also admits https. A relative path or a
        // data: value becomes "", and the default icon is used.
        if (DeviceInfo.hasText(extractFirstImageUrl) && extractFirstImageUrl.startsWith("http")) {
            imageUrl = extractFirstImageUrl;
        } else {
            imageUrl = "";
        }
        Logger.debug("imageUrl:" + imageUrl);
        // Blocking load, on a thread of its own: the title callback runs on the UI thread, and
        // the bridge's calls arrive off it. The view updates are posted back below.
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtils.loadBitmapSync(imageUrl);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing happens until a non-empty title is known. An image found before
                        // the title stays in imageUrl and is used when the title callback calls
                        // back in.
                        if (DeviceInfo.hasText(mTitle) && needShow) {
                            if (DeviceInfo.isEmptyOrNull(imageUrl)) {
                                iv_icon.setImageResource(R.mipmap.share_article_icon);
                            } else {
                                // Uses integer division. For example, 400×100 gives 4 and is
                                // cropped, while 399×100 gives 3 and is shown whole inside the
                                // view. An image that did not load leaves the mode as it was.
                                if (bitmap != null && bitmap.getWidth() / bitmap.getHeight() < 4 && bitmap.getHeight() / bitmap.getWidth() < 4)
                                    iv_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                else if (bitmap != null)
                                    iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                ImageUtils.displayImageWithStub(iv_icon, imageUrl, R.mipmap.share_article_icon);
                            }
                            tv_title.setText(mTitle);
                            // The overridden show also resumes the web view.
                            show();
                            // Records the shown URL under lastShareUrl in the
                            // SHARE_PREFER_USER_CENTER_INFO preferences; apply writes it to disk
                            // in the background.
                            SharedPreferences.Editor editor = mActivity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Activity.MODE_PRIVATE).edit();
                            editor.putString("lastShareUrl", url);
                            editor.apply();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void dismiss() {
        mWebView.b();
        super.dismiss();
    }

    /**
     * Null until showTheArticle first runs, then either a URL starting with "http" or "".
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Null until a page reports a non-empty title.
     */
    public String getmTitle() {
        return mTitle;
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onPageFinished(String url) {
        Logger.debug("onPageFinished");
        // Wraps the html element's inner HTML in head tags and passes it to showSource through the
        // local_obj bridge registered in initView.
        mWebView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }

    @Override
    public void show() {
        super.show();
        // Resumes the web view through WebView.onResume after the window appears.
        mWebView.onResume();
    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Pages loaded here never get location access, because the prompt is answered before the
         * superclass sees it.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, false, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // An empty title keeps the earlier mTitle, but showTheArticle still runs with the
            // current imageUrl.
            if (needShow) {
                if (DeviceInfo.hasText(title)) {
                    mTitle = title;
                }
                Logger.debug("mTitle:" + mTitle);
                showTheArticle(imageUrl);
            }
        }
    }

    public interface OnShareClickListener {
        void onShareClick();
    }

    private final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // Source of 40 characters or fewer is ignored, which leaves the title callback as the
            // only trigger.
            if (html.length() > 40) {
                String image = DeviceInfo.extractFirstImageUrl(html);
                showTheArticle(image);
            }

        }
    }
}
