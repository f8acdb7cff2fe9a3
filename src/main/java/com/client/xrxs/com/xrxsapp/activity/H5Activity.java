/*
 * Shows one web page in an AdvancedWebView under a title bar, keeps it behind a loading dialog
 * until the expected number of page loads has finished, and swaps in an error layout if a load
 * fails. The page can call android.initLocation() through the JavaScript bridge; that starts a
 * one-shot AMap request, and onLocationChanged hands the result to the page's putLocation
 * function. Back presses and the title bar's left button both go through goBackOrFinish, which
 * walks the web history until the start URL is showing. onDestroy wipes history, cache, form data
 * and cookies before destroying the view.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.logging.Logger;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;
import com.umeng.analytics.MobclickAgent;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;

/**
 * Acts as its own location, title-bar and web-view listener, so every callback lands on the fields
 * below. The intent must carry a non-null "url", since onCreate, goBackOrFinish and the
 * geolocation prompt all read pageUrl without a null check.
 */
public class H5Activity extends BaseActivity implements AMapLocationListener, TitleBarManager.LeftClickCallback, AdvancedWebView.Listener {

    private AdvancedWebView webView;
    private MaterialDialog loadingDialog;
    private LinearLayout errorLayout;
    private String pageUrl;
    private TitleBarManager titleBar;
    private ArrayList<String> pendingUrls;
    /**
     * How many onPageFinished calls to wait for before the loading dialog goes: 2 when the intent
     * sets isNeedZoom, else 1; loadedPageCount counts up to it.
     */
    private int expectedPageCount = 1;
    private int loadedPageCount = 0;
    private AMapLocationClient locationClient = null;
    /**
     * Set by onPageError; once true, going back closes the screen instead of moving through the
     * web history.
     */
    private boolean hasLoadError = false;
    /**
     * Bound to the main thread that creates the activity; in the shown code message 666 is sent
     * only from onPageFinished, after a delay, to reveal the page and close the loading dialog.
     */
    private Handler dismissHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 666:
                    webView.setVisibility(View.VISIBLE);
                    loadingDialog.dismiss();
                    pendingUrls.clear();
                    break;
            }
        }
    };

    /**
     * Closes the page when it failed or shows the start URL, otherwise goes back in the web history.
     */
    private void goBackOrFinish() {
        if (hasLoadError) {
            // Calls the superclass version directly, because this class overrides
            // finishWithTransition to come back here and an unqualified call would loop.
            super.finishWithTransition();
        } else {
            String currentUrl = this.pageUrl;
            if (this.pageUrl.contains("?")) {
                int index = this.pageUrl.indexOf("?");
                currentUrl = this.pageUrl.substring(0,index);
            }

            Logger.debug("mWebView.getUrl():" + this.webView.getUrl());

            if (DeviceInfo.equalsNullSafe(this.webView.getUrl(), currentUrl) || DeviceInfo.equalsNullSafe(this.webView.getUrl(), this.pageUrl)) {
                super.finishWithTransition();
            } else {
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                } else {
                    // With no history left to go back to, the screen closes.
                    super.finishWithTransition();
                }

            }
        }


    }

    /**
     * Starts a single high-accuracy AMap location request.
     */
    private void initAmapLocation() {
        Logger.debug("调起initAmapLocation()");
        // Any earlier client is destroyed first, so repeated calls from the page never leave two
        // clients reporting to this listener.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Asks for one fix, using the latest result rather than a cached one, refusing mock
        // locations and allowing 10000 ms for the network; the answer arrives once in
        // onLocationChanged.
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        option.setMockEnable(false);
        option.setHttpTimeOut(10000);
        option.setLocationCacheEnable(false);
        locationClient.setLocationOption(option);

        locationClient.startLocation();
    }

    @Override
    public void finishWithTransition() {
        // Sends the base class's transition-finish through goBackOrFinish, so any caller asking to
        // close first steps back through the web history.
        goBackOrFinish();
    }

    @Override
    public void onLeftClick() {
        goBackOrFinish();
    }

    @Override
    public void finish() {
        // Exceptions thrown by the superclass finish are printed and not rethrown.
        try {
            super.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded so AdvancedWebView gets the results of activities it starts, such as a file
        // chooser for an upload field.
        this.webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pendingUrls = new ArrayList<String>();
        setContentView(R.layout.activity_base);

        String title = getIntent().getStringExtra("title");
        this.pageUrl = getIntent().getStringExtra("url");
        if (getIntent().getBooleanExtra("isNeedZoom", false)) {
            this.expectedPageCount = 2;
        } else {
            this.expectedPageCount = 1;
        }
        this.loadedPageCount = 0;
        Logger.debug("url:" + this.pageUrl);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        this.titleBar = new TitleBarManager(this, this.statusBarTinted);
        this.titleBar.setTitleWithCallback(title, this);
        View contentView = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_h5, null);
        mainLayout.setBackgroundColor(Color.parseColor("#f5f5f6"));
        mainLayout.addView(this.titleBar.getView());
        mainLayout.addView(contentView);

        // Shown at once and kept up until message 666 or onPageError; back can cancel it, but a
        // tap outside cannot.
        this.loadingDialog = new MaterialDialog.Builder(this).content("加载中...").progress(true, 0).widgetColor(Color.parseColor("#26a69a")).cancelable(true).canceledOnTouchOutside(false).show();

        this.errorLayout = (LinearLayout) contentView.findViewById(R.id.ll_error);
        this.webView = (AdvancedWebView) contentView.findViewById(R.id.webview);
        this.errorLayout.setVisibility(View.GONE);
        // Passes this activity both as the view's host and as its listener, which delivers the
        // onPage*, onDownloadRequested and onExternalPageRequest callbacks below.
        this.webView.setListener(this, this);


        LocationJsBridge bridge = new LocationJsBridge();
        // Exposes the bridge to page scripts as window.android; initLocation is its only annotated
        // method, so it is the one call a page can make.
        this.webView.addJavascriptInterface(bridge, "android");

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // The user agent is the WebView default followed by an app tag that carries the version
        // name from DeviceInfo.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " ExampleApp(Example/" + DeviceInfo.getVersionName(this) + ")");
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setNeedInitialFocus(true);
        webSetting.setLoadsImagesAutomatically(true);
        // No HTTP cache is used, so every load fetches the page again.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setGeolocationEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);


        // Geolocation permission data is kept in the app-private "database" directory, which goes
        // with the geolocation setting enabled above.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setGeolocationDatabasePath(dir);

        webView.setWebChromeClient(new MyWebChromeClient());

        // The page starts loading before the permission check below, so the page and the
        // permission dialog proceed at the same time.
        webView.loadUrl(this.pageUrl);

        // On API 23 and above, when coarse location has not been granted, both coarse and fine
        // location are requested with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //判断权限是否已授予
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }


    }

    @Override
    public void onDestroy() {
        // History, form data and the disk cache are cleared before webView.onDestroy, while the
        // view still exists.
        this.webView.clearHistory();
        this.webView.clearFormData();
        this.webView.clearCache(true);

        // CookieManager is process-wide, so this removes the cookies of every WebView in the app,
        // not only this page's.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        this.webView.onDestroy();
        // The client is still null if the page never called initLocation.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDownloadRequested(final String url, final String suggestedFilename, final String mimeType, final long contentLength, final String contentDisposition, final String userAgent) {
        // The view does not download anything itself: the URL goes to whatever app handles
        // ACTION_VIEW, and startActivity throws ActivityNotFoundException if no app does.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onExternalPageRequest(final String url) {
        // External page requests are only logged; nothing is opened.
        Logger.info("onExternalPageRequest");
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Logger.debug("onLocationChanged()");
        // A null result sends nothing, so in that case the page's putLocation is never called.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                final double latitude = aMapLocation.getLatitude(); // 获取纬度
                final double longitude = aMapLocation.getLongitude(); // 获取经度
                Logger.debug("lat:" + latitude);

                // loadUrl is posted so that it runs on the view's thread, as WebView requires,
                // whatever thread delivered the result. Example: 30.5 and 120.2 become
                // javascript:putLocation(30.5,120.2).
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:putLocation(" + latitude + "," + longitude + ")");
                    }
                });
            } else {
                Logger.error("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                // Every AMap error code is reported as 0,0, so the page has to treat that pair as
                // a failed fix.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:putLocation(0,0)");
                    }
                });
            }
        }
    }

    @Override
    public void onPageError(final int errorCode, final String description, final String failingUrl) {
        Logger.debug("onPageError");
        this.hasLoadError = true;
        // The dialog is dismissed here as well as by message 666, and the error layout replaces
        // the web view.
        this.loadingDialog.dismiss();
        this.webView.setVisibility(View.GONE);
        this.errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        Logger.debug("onPageFinished：" + url);
        // Every finished load is counted, but only the one that makes the count equal
        // expectedPageCount schedules the dismiss. Later loads push the count past it, so this
        // runs once per screen.
        this.loadedPageCount++;
        if (this.loadedPageCount == this.expectedPageCount) {
            int delay = 1000;
            // The negated test is true exactly when two loads are expected and pageUrl contains
            // "flow". Example: isNeedZoom with a "flow" URL waits 1200 ms after the second finish,
            // and every other case waits 1000 ms.
            if (!(this.expectedPageCount == 1 || !this.pageUrl.contains("flow"))) {
                delay = 1200;
            }
            this.dismissHandler.sendEmptyMessageDelayed(666, delay);
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    @SuppressLint({"NewApi"})
    public void onPause() {
        // Analytics page timing ends before the web view pauses; onResume does the reverse and
        // resumes the view after super.onResume.
        MobclickAgent.onPageEnd("H5");
        this.webView.onPause();
        super.onPause();
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onResume() {
        MobclickAgent.onPageStart("H5");
        super.onResume();
        this.webView.onResume();
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Only the origin of the page this screen was opened with gets the location.
            Uri page = Uri.parse(pageUrl);
            Uri asking = Uri.parse(origin);
            callback.invoke(origin, (page.getScheme() + "://" + page.getAuthority()).equals(asking.getScheme() + "://" + asking.getAuthority()), false);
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
            // Titles containing "http", "blank" or "www" are skipped, so the title from the intent
            // stays in place.
            if (!title.contains("http") && !title.contains("blank") && !title.contains("www")) {
                titleBar.setTitle(title);
            }
        }


    }

    /**
     * A JavascriptInterface method runs on a WebView background thread, not the main thread, so
     * initAmapLocation is entered from that thread.
     */
    private class LocationJsBridge {
        @JavascriptInterface
        public void initLocation() {
            initAmapLocation();
        }
    }
}
