/*
 * Drives the main activity's work tab under Robolectric against the shared local backend: tiles
 * and search bar, the apply and leave pages, and clock-in with a fix, without one and after the
 * permission prompt. login builds on MainFeedTest.login and drains queued starts, so each test
 * sees only the activities its own taps start; row, tapTile and tile find rows and backend entries
 * by their text. Backend state is read and edited only inside synchronized blocks on the server,
 * and sign times are compared in epoch seconds against a stamp taken before the tap.
 */
package com.client.xrxs.com.xrxsapp;

import static com.client.xrxs.com.xrxsapp.StartLoginTest.PERMISSIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.client.xrxs.com.xrxsapp.activity.H5Activity;
import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.activity.MyShareActivity;
import com.client.xrxs.com.xrxsapp.activity.MyTeamActivity;
import com.client.xrxs.com.xrxsapp.activity.PayrollWarnActivity;
import com.client.xrxs.com.xrxsapp.activity.SearchActivity;
import com.client.xrxs.com.xrxsapp.activity.TaskListActivity;

import backend.BackendServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The work tab: tiles and search bar, clock in, apply and leave; then clock-in's branches. */
@RunWith(RobolectricTestRunner.class)
public class WorkTabTest {
    @BeforeClass
    public static void backend() {
        // Obtains the shared backend once for the class, before the first test logs in.
        Robo.server();
    }

    /** MainFeedTest.login, then the work tab with its tiles. */
    static MainActivity login() {
        MainActivity main = MainFeedTest.login();
        // Switches to the work tab; the tiles arrive from the backend later, so the next line
        // polls until the 任务 tile's text appears.
        Robo.click(main, R.id.rl_job);
        Robo.waitUntil("the work tiles", () -> Robo.texts(Robo.view(main, R.id.recyclerView)).contains("任务"));
        // Empties the queue of started activities so that later getNextStartedActivity calls see
        // only what the work tab starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the feed sign card's permission request
        }
        return main;
    }

    /** The laid-out row of the list whose texts hold the text. */
    static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, so a row scrolled out of view is not found, and the
        // error then lists the texts that were visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Robo.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + Robo.texts(list));
    }

    /** Taps a tile and returns the activity it starts (not built). */
    static Intent tapTile(MainActivity main, String title) {
        row(Robo.view(main, R.id.recyclerView), title).performClick();
        // A one-element array carries the intent out of the lambda, since captured locals must be
        // effectively final; the assignment inside the condition both polls and keeps the first
        // started intent.
        Intent[] started = new Intent[1];
        Robo.waitUntil(title + "'s page", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The newest sign time (epoch seconds) of e1's record for today in the backend. */
    @SuppressWarnings("unchecked")
    static long lastSign() {
        BackendServer server = Robo.server();
        synchronized (server) {
            // e1 is the first employee; its attendance holds lists of day records keyed by year
            // and month as six digits.
            Map<String, Object> e1 = ((List<Map<String, Object>>) server.state().get("employees")).get(0);
            List<Map<String, Object>> month = (List<Map<String, Object>>) ((Map<String, Object>) e1.get("attendance"))
                    .get(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM")));
            long last = 0;
            // A month with no records gives an empty loop, so the result is 0 and any start-stamp
            // check fails.
            for (Map<String, Object> r : month == null ? List.<Map<String, Object>>of() : month) {
                if (((Number) r.get("date")).intValue() == LocalDate.now().getDayOfMonth()) {
                    // Takes the later of the record's two stamps, e.g. in 100 and out 0 give 100;
                    // with several records for today, the last one in the list decides.
                    last = Math.max(((Number) r.get("signInTimeStamp")).longValue(), ((Number) r.get("signOutTimeStamp")).longValue());
                }
            }
            return last;
        }
    }

    /** Counts the local broadcasts of the action. */
    static int[] countBroadcasts(Context context, String action) {
        // Kept in an array so the anonymous receiver can bump it while the caller reads count[0].
        int[] count = new int[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                count[0]++;
            }
        }, new IntentFilter(action));
        return count;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tilesOpenTheirScreensAndSearchBarOpensSearch() {
        // Edited under the server's lock and before login, so the tab's first load already sees an
        // empty payroll password.
        synchronized (Robo.server()) {
            ((List<Map<String, Object>>) Robo.server().state().get("employees")).get(0).put("payrollPassword", "");
        }
        MainActivity main = login();
        assertEquals(List.of("审批", "我的团队", "任务", "进修分享", "工资条", "内部推荐", "积分商城"),
                TeamTest.names(Robo.view(main, R.id.recyclerView), R.id.tv_name));
        // The approval tile shows its title and the badge 2, the highlight value the leave test
        // puts back in its finally block.
        assertEquals(List.of("审批", "2"), Robo.texts(row(Robo.view(main, R.id.recyclerView), "审批")));
        RecyclerView tiles = Robo.view(main, R.id.recyclerView);
        View tile = row(tiles, "审批");
        int width = tile.findViewById(R.id.iv_logo).getLayoutParams().width;
        // Rebinds the same view at its own position, as a recycled row would be, and checks the
        // logo's width survives it.
        MainFeedTest.rebind(tiles, tile, tiles.getChildAdapterPosition(tile));
        assertEquals("a reused tile keeps its logo's width", width, tile.findViewById(R.id.iv_logo).getLayoutParams().width);

        Intent web = tapTile(main, "审批");
        assertEquals(H5Activity.class.getName(), web.getComponent().getClassName());
        // The approval page is an H5Activity whose url is the server's h5/approval path followed
        // by a query.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(Robo.server().url() + "h5/approval?"));
        assertEquals("审批", web.getStringExtra("title"));
        assertEquals(MyTeamActivity.class.getName(), tapTile(main, "我的团队").getComponent().getClassName());
        assertEquals(TaskListActivity.class.getName(), tapTile(main, "任务").getComponent().getClassName());
        assertEquals(MyShareActivity.class.getName(), tapTile(main, "进修分享").getComponent().getClassName());
        assertEquals(PayrollWarnActivity.class.getName(), tapTile(main, "工资条").getComponent().getClassName());

        row(Robo.view(main, R.id.recyclerView), "积分商城").performClick();
        assertEquals("此功能需升至最新版本体验使用", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        Robo.click(main, R.id.rl_search);
        // Read at once with no wait, so the search bar starts its activity inside the click.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertFalse(search.getBooleanExtra("isChecking", false));
    }

    @Test
    public void clockInSignsAtTheFixShowsTheTimeAndRefreshesTheFeed() {
        MainActivity main = login();
        // Granted before the tap so clock-in goes straight to locating instead of prompting,
        // unlike the prompt test below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Registered before the tap so the feed refresh sent after signing is counted; exactly one
        // is expected.
        int[] refreshes = countBroadcasts(main, "ACTION_BROADCAST_REFRESH_FEED");
        // In seconds like the backend's sign stamps; lastSign must be at or after it.
        long start = System.currentTimeMillis() / 1000;

        Robo.click(main, R.id.ll_clock);
        Robo.waitUntil("the sign toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("打卡成功，打卡时间 "));
        assertTrue(lastSign() >= start);
        assertEquals(1, refreshes[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void applyAndLeaveOpenTheirPagesAndTheTabReloadsWhenTheyClose() {
        MainActivity main = login();
        Robo.click(main, R.id.ll_apply);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Lets the dialog lay out its list, since row searches only laid-out children.
        Robo.settle(100);
        row(dialog.getRecyclerView(), "加班").performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Apply and leave start for a result, which is what lets the tab reload when they close.
        Intent apply = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(H5Activity.class.getName(), apply.getComponent().getClassName());
        assertEquals("加班申请", apply.getStringExtra("title"));
        assertTrue(apply.getStringExtra("url").startsWith(Robo.server().url() + "h5/overtime?"));

        Robo.click(main, R.id.ll_leave);
        org.robolectric.shadows.ShadowActivity.IntentForResult leave = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9991, leave.requestCode);
        assertEquals("请假申请", leave.intent.getStringExtra("title"));
        assertTrue(leave.intent.getStringExtra("url").startsWith(Robo.server().url() + "h5/leave?"));

        // The tile entry is edited under the server's lock so the reload fetches the new badge 5.
        Map<String, Object> approval = tile("审批");
        synchronized (Robo.server()) {
            approval.put("highlight", "5");
        }
        try {
            // Replays RESULT_OK for the leave page; the tab must reload and show 5, and the
            // finally block restores 2 so the tiles test still sees it in any test order.
            shadowOf(main).receiveResult(leave.intent, Activity.RESULT_OK, null);
            Robo.waitUntil("the reloaded badge", () -> Robo.texts(row(Robo.view(main, R.id.recyclerView), "审批")).contains("5"));
        } finally {
            synchronized (Robo.server()) {
                approval.put("highlight", "2");
            }
        }
    }

    /**
     * Finds a tile's entry in the backend's workHome tabList by title; an unknown title fails with
     * the title as message.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> tile(String title) {
        Map<String, Object> workHome = (Map<String, Object>) Robo.server().state().get("workHome");
        for (Map<String, Object> t : (List<Map<String, Object>>) workHome.get("tabList")) {
            if (title.equals(t.get("title"))) {
                return t;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void clockInWithoutAFixStillSigns() {
        // Sets no fix, so the location answer can come back without one; signing must still reach
        // the backend.
        MainActivity main = login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        long start = System.currentTimeMillis() / 1000;
        Robo.click(main, R.id.ll_clock);
        Robo.waitUntil("the sign toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("打卡成功，打卡时间 "));
        assertTrue(lastSign() >= start);
    }

    @Test
    public void clockInAskedAtThePromptSignsOnceGranted() {
        MainActivity main = login();
        Robo.click(main, R.id.ll_clock);
        // Without granted permissions the tap asks for them with request code 9992 and leaves no
        // dialog showing.
        assertEquals(9992, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        long start = System.currentTimeMillis() / 1000;

        // Granted first so the permission checks agree with the result handed to the activity
        // next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Robolectric shows no prompt, so the activity's result callback is called directly, with
        // one grant per entry of PERMISSIONS.
        main.onRequestPermissionsResult(9992, PERMISSIONS, granted);
        Robo.waitUntil("the sign toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("打卡成功，打卡时间 "));
        assertTrue(lastSign() >= start);
    }
}
