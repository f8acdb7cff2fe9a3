/*
 * Main feed tab. onCreateView registers three local broadcast receivers, builds a FeedPresenter,
 * mounts its FeedListViewBar, and sets this fragment as the click and calendar listener. The
 * broadcasts show the remind icon, reload the unread message count or reload the feed, and
 * onDestroy unregisters all three receivers. Becoming visible focuses the list, reloads unread
 * counts and passes company data to MobclickAgent. onResume refreshes the counts and sign view,
 * and it reloads the feed when the stored next sign time has passed.
 */
package com.client.xrxs.com.xrxsapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.MyNoticeActivity;
import com.client.xrxs.com.xrxsapp.activity.NewMessageActivity;
import com.client.xrxs.com.xrxsapp.activity.PublishTaskActivity;
import com.client.xrxs.com.xrxsapp.callback.ViewClickListener;
import com.client.xrxs.com.xrxsapp.presenter.FeedPresenter;
import com.client.xrxs.com.xrxsapp.util.DateUtils;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.FeedListViewBar;
import com.client.xrxs.com.xrxsapp.widget.calendarview.OnCalendarClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class FeedFragment extends BaseViewPagerFragment implements
        ViewClickListener, OnCalendarClickListener {

    /**
     * Obtained from feedPresenter in onCreateView; it is null before that, which onPause and
     * setUserVisibleHint check for.
     */
    private FeedListViewBar feedListView;

    private FeedPresenter feedPresenter;
    private ShowHasNewMsgReceiver showNewMsgReceiver;
    private UpdateNewMsgReceiver updateMsgReceiver;
    private RefreshFeedReceiver refreshReceiver;

    /**
     * Read only by onResume; a fresh fragment instance starts with it set to true.
     */
    private boolean firstResume = true;

    /**
     * Uses feedListView, which is assigned later in onCreateView than this receiver's registration.
     */
    public class ShowHasNewMsgReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            feedListView.setRemindIconVisible(true);
        }
    }

    /**
     * Registered for ACTION_BROADCAST_UPDATE_MESSAGE; it reloads the unread message count through
     * the presenter.
     */
    public class UpdateNewMsgReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (feedPresenter != null)
                feedPresenter.loadUnreadMessageCount();
        }
    }

    /**
     * Registered for ACTION_BROADCAST_REFRESH_FEED; it reloads all feeds through the presenter.
     */
    public class RefreshFeedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (feedPresenter != null)
                feedPresenter.reloadFeeds();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout's root layout attributes are not resolved
        // against the pager container.
        rootView = inflater.inflate(R.layout.activity_base, null);

        // 注册显示红点广播接收类
        showNewMsgReceiver = new ShowHasNewMsgReceiver();
        IntentFilter showFilter = new IntentFilter();
        showFilter.addAction("ACTION_BROADCAST_HAVE_NEW_MESSAGE");
        // All three receivers registered here are unregistered in onDestroy. The fields must hold the
        // registered instances until then.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(showNewMsgReceiver, showFilter);

        // 注册更新红点广播接收类
        updateMsgReceiver = new UpdateNewMsgReceiver();
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("ACTION_BROADCAST_UPDATE_MESSAGE");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(updateMsgReceiver, updateFilter);

        // 注册刷新时间线广播接收类
        refreshReceiver = new RefreshFeedReceiver();
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("ACTION_BROADCAST_REFRESH_FEED");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(refreshReceiver, refreshFilter);

        LinearLayout mainView = (LinearLayout) rootView
                .findViewById(R.id.ll_main);

        // The presenter owns the list view bar, so feedListView is fetched from it rather than
        // inflated here.
        feedPresenter = new FeedPresenter(getActivity());

        feedListView = feedPresenter.getFeedListView();

        // Clicks from the list come back to onViewClick, and calendar events come back to
        // onClickDate and onPageChange.
        feedListView.setClickListener(this);

        mainView.addView(feedListView.getRootView());

        feedListView.setCalendarClickListener(this);

        return rootView;
    }

    protected void openActivity(Class<?> pClass) {
        // Uses the same slide_right_in and slide_x_move transition that the iv_task case applies
        // inline.
        final Intent intent = new Intent(getActivity(), pClass);

        startActivity(intent);

        getActivity().overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_x_move);
    }

    /**
     * A blank id is ignored; otherwise, the presenter updates the favorite flag for that feed.
     */
    public void updateFeed(String feedId, boolean isCollect) {
        if (feedPresenter != null && DeviceInfo.hasText(feedId))
            feedPresenter.updateFavoriteState(feedId, isCollect);
    }

    @Override
    protected void reportStats(boolean visiable) {
        super.reportStats(visiable);

        // Cleared by the first report, visible or not, so onResume skips its refresh until then.
        if (firstResume) firstResume = false;
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.iv_notice:
                openActivity(MyNoticeActivity.class);
                break;
            case R.id.iv_task:
                Intent intent = new Intent(getActivity(), PublishTaskActivity.class);
                getActivity().startActivity(intent);
                // 为页面跳转之间添加动画效果
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_x_move);
                break;
            case R.id.iv_send:
                feedPresenter.submitComment();
                break;
            case R.id.tv_title:
                feedListView.refreshCalendarDate();
                break;
            case R.id.rl_remind:
                // NewMessageActivity opens only when the presenter reports unread messages;
                // otherwise, the tap does nothing.
                if (feedPresenter.hasUnreadMessages())
                    openActivity(NewMessageActivity.class);
                break;

        }
    }

    /**
     * Runs the sign-in card's location once the permission request has been answered.
     */
    public void startSignLocation() {
        if (feedPresenter != null)
            feedPresenter.startLocation();
    }

    /**
     * A blank id is ignored. Otherwise the id is passed to the presenter's removeFeed.
     */
    public void removeFeed(String feedId) {
        if (feedPresenter != null && DeviceInfo.hasText(feedId)) {
            feedPresenter.removeFeed(feedId);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super runs first, so the stats report happens before the presenter reloads.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (feedListView != null) {
                feedListView.focusRoot();
            }
            if (feedPresenter != null) {
                feedPresenter.loadUnreadMessageCount();

                feedPresenter.loadUnreadNoticeCount();

                // Reads the same preference file that the base class loads into userPrefs.
                SharedPreferences userPrefs = getActivity()
                        .getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO",
                                Context.MODE_PRIVATE);

                String companyName = userPrefs
                        .getString("company", "");
                String companyId = userPrefs.getString("companyId",
                        "");
                String employeeId = userPrefs.getString("employeeId",
                        "");

                // The map is passed to MobclickAgent.a only when company name, company id and
                // employee id all have text; any blank value skips the call.
                if (DeviceInfo.hasText(companyName)
                        && DeviceInfo.hasText(companyId)
                        && DeviceInfo.hasText(employeeId)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("company", companyName);
                    map.put("companyId", companyId);
                    map.put("employeeId", employeeId);
                    MobclickAgent.a(getActivity(), "feed", map);
                }
            }
        }
    }

    @Override
    public void onClickDate(int year, int month, int day) {
        // The calendar's month is shifted by one for the title, so month 0 shows as 1月.
        feedListView.setTitle(year + "年" + (month + 1) + "月");
    }

    @Override
    public void onPageChange(int year, int month, int day) {
        // The same title update runs when the calendar moves to another page.
        feedListView.setTitle(year + "年" + (month + 1) + "月");
    }

    @Override
    public void onResume() {
        // Skipped while the page is hidden, before the presenter exists, and until the first stats
        // report has cleared firstResume.
        if (visible && feedPresenter != null && !firstResume) {
            // 刷新红点和打卡状态
            feedPresenter.loadUnreadMessageCount();
            feedPresenter.loadUnreadNoticeCount();
            feedPresenter.refreshSignView();

            // The time check runs only when feeds are already loaded. Both values are in seconds,
            // and the feed reloads only once the time has passed, for example nowTime 1300 after a
            // nextSignTime of 1200.
            if (feedPresenter.hasFeeds()) {
                com.a.a.d("FeedFragment onResume");
                long nextSignTime = Long.parseLong(userPrefs.getString("nextSignTime", "0"));
                long nowTime = System.currentTimeMillis() / 1000;
                com.a.a.a("nowTime:" + nowTime);
                com.a.a.a("nextSignTime:" + nextSignTime);
                com.a.a.a("nextSignTime:" + DateUtils.formatTime(nextSignTime + ""));

                if (nowTime > nextSignTime) {
                    feedPresenter.reloadFeeds();
                }
            }
        }
        // Called before super.onResume, paired with the MobclickAgent.b call in onPause.
        MobclickAgent.a("Feed");

        super.onResume();
    }

    @Override
    public void onPause() {
        // The comment popup is dismissed before super.onPause() runs.
        if (feedListView != null)
            feedListView.dismissCommentPopup();

        MobclickAgent.b("Feed");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered in onDestroy rather than onDestroyView, so they stay
        // registered while the fragment lives without a view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                showNewMsgReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                updateMsgReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);

        super.onDestroy();
    }

}
