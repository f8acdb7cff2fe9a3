/*
 * Shows one feed item with support, favorite, comment and delete actions: onCreate reads feedId,
 * builds a FeedDetailPresenter, adds a title bar and the detail bar, shows a loading message and
 * loads the feed. onViewClick sends each click to the presenter, with feedId where the call needs
 * it. The H5 area marks the item read and opens ReadShareActivity with feedId and the target URL.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.FeedDetailPresenter;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.FeedDetailBar;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 文章详情页面
 */
public class FeedDetailActivity extends BaseActivity implements ViewClickListener {

    private FeedDetailBar feedView;
    private FeedDetailPresenter feedPresenter;
    private String feedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedId = getIntent().getStringExtra("feedId");
        // The keyboard stays hidden when the page opens, even though the page has a comment input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_base);
        LinearLayout rootContainer = (LinearLayout) findViewById(R.id.ll_main);
        TitleBarManager titleBarManager = new TitleBarManager(this, statusBarTinted);
        titleBarManager.setTitleWithBack("详情");

        feedPresenter = new FeedDetailPresenter(this);
        feedView = feedPresenter.getDetailBar();
        feedView.setClickListener(this);
        rootContainer.addView(titleBarManager.getView());
        rootContainer.addView(feedView.getRootView());
        // The loading message is shown before the load call starts.
        feedView.showLoading("加载中...");
        feedPresenter.loadFeed(feedId);
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.iv_support:
                feedPresenter.toggleSupport(feedId);
                break;
            case R.id.iv_collect:
                feedPresenter.toggleFavorite();
                break;
            case R.id.iv_send:
                // The comment text is read from the view at the moment send is tapped.
                feedPresenter.submitComment(feedId, feedView.getCommentText());
                break;
            case R.id.iv_comment:
                // The reply target is reset to empty before the input opens with its hint text.
                feedPresenter.setReplyCommentId("");
                feedView.showCommentInput(true, false, "请输入评论");
                break;
            case R.id.tv_delete:
                feedPresenter.showDeleteFeedDialog();
                break;
            case R.id.tv_back:
                if (feedView != null) {
                    // The keyboard is hidden before finishing, while the view still exists.
                    feedView.hideKeyboard();
                }
                finishWithTransition();
                break;
            case R.id.ll_h5:
                feedPresenter.markFeedAsRead();
                Intent intent = new Intent();
                if (DeviceInfo.equalsNullSafe(feedPresenter.getFeedType(), "4")) {
                    intent.setClass(this, ReadShareActivity.class);
                    intent.putExtra("feedId", feedId);
                    intent.putExtra("url", feedPresenter.getTargetUrl());
                } else {
                    intent.setClass(this, ReadShareActivity.class);
                    intent.putExtra("feedId", feedId);
                    intent.putExtra("url", feedPresenter.getTargetUrl());
                }
                startActivity(intent);
                // Uses the same animation pair as applySlideInTransition.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.a("FeedDetail");
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard on each pause, before the superclass pause runs.
        if (feedView != null) {
            feedView.hideKeyboard();
        }
        MobclickAgent.b("FeedDetail");
        super.onPause();
    }
}
