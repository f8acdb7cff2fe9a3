/*
 * Hosts the main tabbed pager built by MainPresenter under a gradient title bar and keeps the tab
 * bar in step with swipes. Three local broadcasts are registered in onCreate and removed in
 * onDestroy: one toggles the tab reminder dot, and two pass a feed id to the presenter for a
 * deleted or a collected feed. Notification taps that reach the running activity arrive through
 * onNewIntent and are routed by their integer type. Activity and permission results are passed on
 * to the presenter's fragments, and back has to be pressed twice within two seconds to exit.
 */
package com.client.xrxs.com.xrxsapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.logging.Logger;
import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.app.AppManager;
import com.client.xrxs.com.xrxsapp.fragments.FeedFragment;
import com.client.xrxs.com.xrxsapp.fragments.WorkFragment;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.presenter.MainPresenter;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.MainTabsView;
import com.client.xrxs.com.xrxsapp.viewbar.TitleBarManager;

import java.util.List;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so it is shared by every instance and survives a recreated activity; the first back
     * press sets it, and exitResetHandler clears it 2000 ms later.
     */
    private static boolean exitPending = false;
    private MainTabsView tabBar;
    private MyUpdateTabRemindReceiver tabRemindReceiver;
    private DeleteFeedReceiver deleteFeedReceiver;
    private UpdateCollectReceiver updateCollectReceiver;
    private MainPresenter mainPresenter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // type, feedId and data default to 0 and null when the launching intent lacks them, and
        // are passed straight to the presenter.
        int type = getIntent().getIntExtra("type", 0);
        String feedId = getIntent().getStringExtra("feedId");
        Bundle data = getIntent().getBundleExtra("data");

        this.tabRemindReceiver = new MyUpdateTabRemindReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BROADCAST_UPDATE_TODAY_TAB");
        // Local broadcasts reach only receivers in this process, and each of these three receivers
        // stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.tabRemindReceiver, filter);

        this.deleteFeedReceiver = new DeleteFeedReceiver();
        filter = new IntentFilter();
        filter.addAction("ACTION_BROADCAST_DELETE_FEED");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.deleteFeedReceiver, filter);

        this.updateCollectReceiver = new UpdateCollectReceiver();
        filter = new IntentFilter();
        filter.addAction("ACTION_BROADCAST_UPDATE_COLLECT_FEED");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.updateCollectReceiver, filter);


        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        this.mainPresenter = new MainPresenter(this, this,type,feedId,data);
        this.tabBar = this.mainPresenter.getTabBar();
        TitleBarManager titleBar = new TitleBarManager(this, false);
        titleBar.setGradientBlankTitle();
        mainLayout.addView(titleBar.getView());
        mainLayout.addView(this.tabBar.getRootView());
        // Runs after the presenter exists, because the update dialog is shown through it.
        handleUpdateInfo(getIntent().getBundleExtra("updateInfo"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.tabRemindReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.deleteFeedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.updateCollectReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // super.onKeyDown is skipped for back, so the default back handling never runs and only
        // confirmExit decides.
        confirmExit();
        return false;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Logger.log("onNewIntent");
        int type = intent.getIntExtra("type", 0);
        String feedId = intent.getStringExtra("feedId");
        // Type 9 only shows the new-message reminder; types 2 to 8 and 10 go to
        // handleNotification; any other type, including the default 0, is ignored.
        if (type == 9) {
            showNewMessageRemind();
        } else if (type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7 || type == 8 || type == 10) {
            this.handleNotification(intent, type, feedId);
        }
        // After a successful login the pager is rebuilt and the first tab selected, whatever the
        // type.
        if (intent.getBooleanExtra("isLoginSuccess", false)) {
            this.mainPresenter.setupPager();
            this.tabBar.selectTab(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Moves the tab bar highlight to the page the user swiped to.
        this.tabBar.selectTab(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every fragment receives every result, so each fragment has to check the request code
        // itself.
        List<Fragment> fragments = this.mainPresenter.getFragments();
        if (fragments != null && fragments.size() != 0) {
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On this page 9992 is asked by the feed's sign-in card and by the work tab's clock-in, so
        // the result goes on to the one showing (each signs with 0,0 when location fails) and not
        // to BaseActivity.
        if (requestCode == 9992 && ((ViewPager) findViewById(R.id.vp_main)).getCurrentItem() == 1) {
            ((WorkFragment) mainPresenter.getFragments().get(1)).startClockLocation();
            return;
        }
        if (requestCode == 9992) {
            ((FeedFragment) mainPresenter.getFragments().get(0)).startSignLocation();
            return;
        }
        // The 9992 branches return early, so only other request codes reach BaseActivity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Does nothing unless the intent carries a "data" bundle; then it shows the reminder and lets
     * the presenter route by type and feedId.
     */
    private void handleNotification(final Intent data, final int type, final String feedId) {
        if (data.getBundleExtra("data") != null) {
            showNewMessageRemind();
            this.mainPresenter.handleRoute(type, feedId, data.getBundleExtra("data"));
        }
    }

    private void handleUpdateInfo(final Bundle updateInfo) {
        // The presenter shows the update dialog only when there is a bundle and its isNeedUpdate
        // flag is true.
        if (updateInfo != null && updateInfo.getBoolean("isNeedUpdate", false)) {
            mainPresenter.showUpdateDialog(updateInfo);
        }
    }

    // First back press shows a hint, a second one within two seconds exits the app.
    private void confirmExit() {
        // Example: a press at 0 s shows the toast and a press at 1.5 s exits; a press at 2.5 s
        // finds the flag cleared and shows the toast again.
        if (!exitPending) {
            exitPending = true;
            Toasts.makeCenteredToast("再按一次退出程序", this).show();
            exitResetHandler.sendEmptyMessageDelayed(0, 2000L);
        } else {
            AppManager.getInstance().exitApp();
            System.exit(0);
        }
    }

    /**
     * Any message clears exitPending; confirmExit sends one 2000 ms after the first press.
     */
    Handler exitResetHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            exitPending = false;
        }
    };

    /**
     * Tells other local listeners that there is a new message and shows the tab bar dot at the
     * same time.
     */
    private void showNewMessageRemind() {
        Intent intent = new Intent();
        intent.setAction("ACTION_BROADCAST_HAVE_NEW_MESSAGE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        tabBar.setRemindVisible(true);
    }

    public class MyUpdateTabRemindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing extra counts as false, so the dot is hidden.
            boolean isNeedShow = intent.getBooleanExtra("isNeedShow", false);
            tabBar.setRemindVisible(isNeedShow);
        }

    }


    public class DeleteFeedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.debug("DeleteFeedReceiver");
            if (mainPresenter != null) {

                String id = intent.getStringExtra("feedId");
                // Only ids that DeviceInfo.hasText accepts reach the presenter.
                if (DeviceInfo.hasText(id)) {
                    mainPresenter.showMessage(id);
                }
            }
        }

    }

    public class UpdateCollectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.debug("UpdateCollectReceiver");
            if (mainPresenter != null) {
                String id = intent.getStringExtra("feedId");
                // isCollect defaults to false when the extra is absent.
                boolean isCollect = intent.getBooleanExtra("isCollect", false);
                if (DeviceInfo.hasText(id)) {
                    mainPresenter.showMessage(id, isCollect);
                }
            }
        }

    }
}
