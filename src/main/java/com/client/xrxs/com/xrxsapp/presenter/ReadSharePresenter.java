/*
 * Shows a shared article page with a strip built from its support list. onInit creates the view
 * bar, loadDetail requests the list under tag 10055, and the list response fills the strip and
 * then loads shareUrl into the web view. Every other method uses the view bar, so onInit must run
 * first. Web view events switch between the loading, page and error layouts.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.client.xrxs.com.xrxsapp.adapter.SupportImageAdapter;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.StudyApi;
import com.client.xrxs.com.xrxsapp.bean.SupportListModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.ReadShareViewBar;

import im.delight.android.webview.AdvancedWebView;

import java.util.List;

public class ReadSharePresenter extends BasePresenter implements ApiCallback, AdvancedWebView.Listener{

    private ReadShareViewBar viewBar;
    private String shareUrl;
    public ReadSharePresenter(Activity activity, String shareUrl) {
        super(activity);
        this.shareUrl = shareUrl;
    }

    @Override
    public void onInit() {
        viewBar = new ReadShareViewBar(activity);
        viewBar.setClickListener(this);
        viewBar.showLoading("加载中...");
        setCallback(this);
    }

    /**
     * Fewer than five entries hide the more icon, so three entries hide it and five keep it; an
     * empty list hides the top layout; the page loads in both cases.
     */
    private void showSupportList(List list) {
        if (list.size() > 0) {
            List<SupportListModel> likeInfos = JsonUtils.convertList(list, SupportListModel.class);
            SupportImageAdapter supportAdapter = new SupportImageAdapter(activity, likeInfos);
            viewBar.setArticleAdapter(supportAdapter);
            if (list.size() < 5) {
                viewBar.hideMoreIcon();
            }
        }else {
            viewBar.hideTopLayout();
        }
        viewBar.loadUrl(shareUrl);
    }

    @Override
    public void onSuccess(int tag, ArrayMap<String, Object> responseData) {

    }

    @Override
    public void onFailure(int tag, Integer retCode, String message) {
        // On failure or error the page is never loaded; retCode 2009 also shows the
        // deleted-article layout.
        viewBar.hideTopLayout();
        viewBar.dismissLoading();
        if (retCode == 2009) {
            viewBar.showDeletedArticle();
        }
    }

    @Override
    public void onError(int tag, Throwable error) {
        viewBar.hideTopLayout();
        viewBar.dismissLoading();
    }

    @Override
    public void onListLoaded(int tag, List datas) {
        // Every list response goes to showSupportList, whatever its tag.
        showSupportList(datas);
    }

    public void loadDetail(String id) {
        StudyApi service = RetrofitFactory.createService(StudyApi.class);
        sendListRequest(service.getViewList(id), 10055);
    }

    public ReadShareViewBar getViewBar() {
        return viewBar;
    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, long contentLength, String mimeType, String suggestedFilename) {
        // The download URL is handed to another app through ACTION_VIEW; the other arguments are
        // unused.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(it);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {
        // The web view appears only once the page has finished, replacing the loading text.
        viewBar.showWebView();
        viewBar.dismissLoading();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        viewBar.showErrorLayout();
        viewBar.dismissLoading();
    }

    @Override
    public void onExternalPageRequest(String url) {

    }
}
