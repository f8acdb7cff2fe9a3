/*
 * Drives the main screen end to end through Robolectric, with login walking the welcome and login
 * screens to MainActivity and waiting until the feed has rows. Each test then works on the screen
 * login returns. The helpers read and change the backend's state map through record, strs, unread,
 * newShare and signCard, making their changes under the server's lock. Some tests restore or flag
 * those changes in finally blocks, since later tests share the same state. push hands custom
 * messages straight to MyPushReceiver, and tappedNotification, nextStarted and started turn the
 * notification or started intents into something a test can check, while row and rebind lay out
 * and rebind RecyclerView rows so assertions see bound views.
 */
package com.client.xrxs.com.xrxsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.client.xrxs.com.xrxsapp.activity.EmployeeDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.FeedDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.H5Activity;
import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.activity.NewMessageActivity;
import com.client.xrxs.com.xrxsapp.activity.NoticeDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.ReadShareActivity;
import com.client.xrxs.com.xrxsapp.activity.TaskDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.WelcomeActivity;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;
import com.client.xrxs.com.xrxsapp.app.AppManager;
import com.client.xrxs.com.xrxsapp.bean.FeedListModel;
import com.client.xrxs.com.xrxsapp.broadcastreceiver.MyPushReceiver;
import com.client.xrxs.com.xrxsapp.fragments.FeedFragment;
import com.client.xrxs.com.xrxsapp.fragments.UserinfoFragment;
import com.client.xrxs.com.xrxsapp.fragments.WorkFragment;
import com.client.xrxs.com.xrxsapp.state.GlobalState;
import com.client.xrxs.com.xrxsapp.widget.dialog.AchievementRemindDialog;
import com.client.xrxs.com.xrxsapp.widget.calendarview.schedule.ScheduleLayout;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen, push routes (WebPushTest has a notice's), reading the feed, the sign card, opening items, new messages. */
@RunWith(RobolectricTestRunner.class)
public class MainFeedTest {
    @BeforeClass
    public static void backend() {
        Robo.server();
    }


    /** From the launcher through LoginActivity (phone, SMS code) to MainActivity with its feed loaded. */
    static MainActivity login() {
        // Resets static state that an earlier test may have left behind: GlobalState's
        // started-activity count and AppManager's activity list.
        Robo.server();
        GlobalState.startedActivityCount = 0;
        AppManager.getInstance().getActivities().clear();
        // The welcome screen leads on to the login screen whose fields are filled in below.
        Activity login = Robo.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        Robo.type(login, R.id.et_phone, "13800000000");
        Robo.click(login, R.id.tv_get_code);
        // The code is read from the server only after the toast confirms that it was sent.
        Robo.waitUntil("the code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        Robo.type(login, R.id.et_code, Robo.server().lastCode("13800000000"));
        Robo.click(login, R.id.btn_login);
        MainActivity main = (MainActivity) Robo.next(login);
        // More than one item is required because the footer alone counts as one; a first page of
        // ten feeds gives 11.
        Robo.waitUntil("the feed", () -> feed(main).getAdapter() != null && feed(main).getAdapter().getItemCount() > 1);
        return main;
    }

    static RecyclerView feed(Activity main) {
        // The feed is the RecyclerView inside the ScheduleLayout, not a view of its own.
        return ((ScheduleLayout) Robo.view(main, R.id.slSchedule)).getSchedulerRecyclerView();
    }

    /** Scrolls the list to the first row showing the text and returns that row. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A holder exists only for a laid-out position, so each position is scrolled to and
            // the looper is idled before the lookup; a null holder is simply passed over.
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Robo.texts returns a list of strings, so the row must show the text as one whole
            // string, not as part of a longer one.
            if (holder != null && Robo.texts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static void idle() {
        // Runs whatever the main looper has due within the next 50 ms, such as the layout that a
        // scroll posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Binds the row's holder again, to the item at the position, as a reused row is bound. */
    @SuppressWarnings("unchecked")
    static void rebind(RecyclerView list, View row, int position) {
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(list.getChildViewHolder(row), position);
    }

    /** The live server record of the list whose key field has the id. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> record(String list, String key, String id) {
        // Scans the named list in the server state; the first record whose key field equals id is
        // returned, and no match fails with the list name and id.
        for (Map<String, Object> m : (List<Map<String, Object>>) Robo.server().state().get(list)) {
            if (id.equals(m.get(key))) {
                return m;
            }
        }
        throw new AssertionError(list + " " + id);
    }

    @SuppressWarnings("unchecked")
    static List<Object> strs(Map<String, Object> m, String key) {
        // computeIfAbsent stores the new empty list in the record, so a caller's edits land in the
        // server state.
        return (List<Object>) m.computeIfAbsent(key, k -> new ArrayList<>());
    }

    static void unread(String... messageIds) {
        // Changes to the server state are made under the server's lock, like the other changes in
        // these tests.
        synchronized (Robo.server()) {
            for (String id : messageIds) {
                // Marking messages unread before login makes the feed show its new-message panel
                // and dot.
                record("messages", "id", id).put("read", false);
            }
        }
    }

    /** A share by e1 added to the server's feeds, newest of all. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> newShare(String id, String title) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("employeeId", "e1");
        meta.put("name", "张伟");
        meta.put("imageType", "0");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("feedId", id);
        f.put("companyId", "c1");
        f.put("type", "4");
        f.put("title", title);
        f.put("content", "");
        f.put("url", Robo.server().url() + "h5/article2");
        f.put("thumbnail", "");
        f.put("meta", meta);
        // A time one minute ahead of now sorts the share first; signCard uses two minutes so that
        // its card stays above it.
        f.put("at", System.currentTimeMillis() + 60_000);
        synchronized (Robo.server()) {
            ((List<Map<String, Object>>) Robo.server().state().get("feeds")).add(f);
        }
        return f;
    }

    /** Hands a JPush custom message to the app's MyPushReceiver. */
    static void push(String extra) {
        // The message text is fixed, and only the extra JSON, which chooses the route, varies
        // between calls.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, "提醒");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        // onReceive is called directly with the application context, so it has run before the test
        // continues.
        new MyPushReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    /** The intent of the notification MyPushReceiver posted, as a tap on it delivers it. */
    static Intent tappedNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the notification posted with id 1 and unwraps its PendingIntent to the intent a
        // tap would start.
        return shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
    }

    /** The next activity the screen started (permission requests skipped), or null. */
    static Intent nextStarted(Activity from) {
        Intent next;
        do {
            // Intents with no component are dropped, and the loop drains them until a component
            // intent is found or none is left.
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    static Intent started(Activity from) {
        Intent next = nextStarted(from);
        // Unlike nextStarted, which returns null, this fails the test when nothing was started.
        assertTrue("an activity was started", next != null);
        return next;
    }

    @Test
    public void mainScreenHasThreeTabsAndTheTodayDot() {
        // m1 is made unread so that the today dot checked below is visible.
        unread("m1");
        MainActivity main = login();
        ViewPager pager = Robo.view(main, R.id.vp_main);
        PagerFragmentAdapter tabs = (PagerFragmentAdapter) pager.getAdapter();
        // The tab order is feed, work, then user info.
        assertEquals(3, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof FeedFragment);
        assertTrue(tabs.getItem(1) instanceof WorkFragment);
        assertTrue(tabs.getItem(2) instanceof UserinfoFragment);
        Robo.click(main, R.id.rl_job);
        idle();
        // A click on the tab's container checks its radio button.
        assertTrue(((RadioButton) Robo.view(main, R.id.rb_job)).isChecked());
        Robo.click(main, R.id.rl_mine);
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((RadioButton) Robo.view(main, R.id.rb_mine)).isChecked());
        // Only one tab is checked at a time.
        assertFalse(((RadioButton) Robo.view(main, R.id.rb_today)).isChecked());
        Robo.click(main, R.id.rl_today);
        idle();
        assertEquals(0, pager.getCurrentItem());

        // the feed's unread messages asked for the dot; the broadcast switches it
        View dot = Robo.view(main, R.id.rl_today).findViewById(R.id.iv_remind);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // sendBroadcastSync delivers to the registered receivers before it returns, so the
        // visibility can be checked on the next line.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("ACTION_BROADCAST_UPDATE_TODAY_TAB").putExtra("isNeedShow", false));
        assertEquals(View.GONE, dot.getVisibility());
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("ACTION_BROADCAST_UPDATE_TODAY_TAB").putExtra("isNeedShow", true));
        assertEquals(View.VISIBLE, dot.getVisibility());

        // the first back only warns (a second within two seconds would exit the process)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Idles past the two-second window, so the pending back press has lapsed by the time the
        // test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    @Test
    public void pushRoutesByType() {
        login();
        // Type 10 with status 2: tapping the notification only toasts and starts nothing.
        push("{\"type\":\"10\",\"taskId\":\"t1\",\"status\":\"2\",\"feedId\":\"f3\"}");
        Activity main = Robo.open(tappedNotification());
        assertEquals("该任务已被撤回", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(main));

        // The same task with status 1 opens the task detail with its id.
        push("{\"type\":\"10\",\"taskId\":\"t1\",\"status\":\"1\",\"feedId\":\"f3\"}");
        Intent next = started(Robo.open(tappedNotification()));
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", next.getStringExtra("taskId"));

        // Type 2 opens the url in H5Activity with a fixed title and zoom on; the url gains a query
        // after "?".
        push("{\"type\":\"2\",\"url\":\"" + Robo.server().url() + "h5/approval\",\"feedId\":\"f5\"}");
        next = started(Robo.open(tappedNotification()));
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").startsWith(Robo.server().url() + "h5/approval?"));
        assertEquals("申请列表", next.getStringExtra("title"));
        assertTrue(next.getBooleanExtra("isNeedZoom", false));
    }

    @Test
    public void feedShowsFirstPageRefreshesAndLoadsMore() {
        unread("m1");
        synchronized (Robo.server()) {
            // Removing e1 from readBy makes notice n3 unread, which lights the notice dot checked
            // below.
            strs(record("notices", "noticeId", "n3"), "readBy").remove("e1");
        }
        MainActivity main = login();
        RecyclerView list = feed(main);
        assertEquals(11, list.getAdapter().getItemCount()); // ten feeds and the footer
        java.time.LocalDate today = java.time.LocalDate.now();
        // The title is the year, 年, the month and 月, with no zero padding, so month 6 shows as
        // "6月".
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", ((android.widget.TextView) Robo.view(main, R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, Robo.view(main, R.id.rl_remind).getVisibility());
        assertTrue(Robo.texts(Robo.view(main, R.id.rl_remind)).contains("您有新消息"));
        // unread notices light the dot on the notice icon
        View header = (View) Robo.view(main, R.id.swipeRefreshLayout).getParent();
        assertEquals(View.VISIBLE, header.findViewById(R.id.iv_remind).getVisibility());

        // a pull to refresh shows what is new
        Map<String, Object> fresh = newShare("fB3", "刷新后的新分享");
        try {
            // pull calls the refresh listener directly.
            pull(Robo.view(main, R.id.swipeRefreshLayout));
            Robo.waitUntil("the refreshed first page", () -> Robo.texts(list).contains("刷新后的新分享"));
            // the end of the list asks for the next page from the last item's pageTime
            list.scrollToPosition(10);
            Robo.waitUntil("the second page", () -> list.getAdapter().getItemCount() > 11);
            int last = list.getAdapter().getItemCount() - 1;
            list.scrollToPosition(last);
            idle();
            // the oldest feed ends the list: a short page leaves no footer
            assertTrue(Robo.texts(list.findViewHolderForAdapterPosition(last).itemView).contains("公告：端午节放假通知"));
        } finally {
            // Whatever the outcome, the share is flagged deleted, because the feeds list stays
            // shared with later tests.
            fresh.put("deleted", true);
        }
    }

    /** Today's sign card, not signed yet, on top of the feed. */
    static Map<String, Object> signCard() {
        // Feed f1 is reused as the sign card and rewritten under the lock.
        Map<String, Object> card = record("feeds", "feedId", "f1");
        synchronized (Robo.server()) {
            // "0" is the unsigned state; a successful sign turns it into "1", as both sign tests
            // assert.
            card.put("detailType", "0");
            card.put("title", "上班打卡");
            card.put("content", "");
            // Two minutes ahead of now keeps the card above a share from newShare, which is only
            // one minute ahead.
            card.put("at", System.currentTimeMillis() + 120_000);
        }
        return card;
    }

    @Test
    public void signCardSignsByItselfAndRetriesOnTapAfterAFailure() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted permissions and a fresh GPS fix at 39.9, 116.4 give the automatic sign a
        // location.
        shadowOf(app).grantPermissions(StartLoginTest.PERMISSIONS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Map<String, Object> card = signCard();
        @SuppressWarnings("unchecked")
        Map<String, Object> attendance = (Map<String, Object>) record("employees", "employeeId", "e1").get("attendance");
        // The month key is six digits: the year, then the zero-padded month.
        String month = java.time.YearMonth.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMM"));
        Object records;
        synchronized (Robo.server()) {
            // Swapping the month's attendance records for a string makes the server fail the sign;
            // put returns the previous records, which are kept for restoring.
            records = attendance.put(month, "the server fails to sign");
        }
        try {
            MainActivity main = login();
            RecyclerView list = feed(main);
            // After login the card signs by itself, and the failure shows as the retry text.
            Robo.waitUntil("the failed sign-in", () -> Robo.texts(list).contains("打卡失败,点击再次打卡!"));
            synchronized (Robo.server()) {
                // The records are restored before the tap, so the retry can succeed.
                attendance.put(month, records);
            }
            row(list, "打卡失败,点击再次打卡!").findViewById(R.id.ll_autosign).performClick();
            Robo.waitUntil("the sign-in", () -> Robo.texts(list).contains("打卡成功"));
            // The server's card record now holds the signed state.
            assertEquals("1", card.get("detailType"));
        } finally {
            synchronized (Robo.server()) {
                // Restores the records again in case the test failed before the earlier restore.
                attendance.put(month, records);
            }
        }
    }

    @Test
    public void signCardSignsOnceTheLocationPermissionIsGranted() {
        Map<String, Object> card = signCard();
        MainActivity main = login();
        Robo.settle(300);
        assertEquals("0", card.get("detailType")); // the card waits for the permission
        // Request code 9992 identifies the permission request, and the result below is reported
        // with the same code.
        assertEquals(9992, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartLoginTest.PERMISSIONS);
        // The permissions are granted first and then reported as four results of 0, which is
        // PERMISSION_GRANTED, as the system would deliver them.
        main.onRequestPermissionsResult(9992, StartLoginTest.PERMISSIONS, new int[] {0, 0, 0, 0});
        Robo.waitUntil("the sign-in", () -> Robo.texts(feed(main)).contains("打卡成功"));
        assertEquals("1", card.get("detailType"));
    }

    @Test
    public void reusedRowsShowTheirNewItemOnly() {
        MainActivity main = login();
        RecyclerView list = feed(main);
        // Reads the item list behind the adapter's inner adapter, so edits change what
        // onBindViewHolder binds.
        List<FeedListModel> items = ReflectionHelpers.getField(ReflectionHelpers.getField(list.getAdapter(), "inner"), "feedList");
        View notice = row(list, "请全体员工知悉");
        int at = list.getChildAdapterPosition(notice);
        // Emptied content must clear the text the row showed before.
        items.get(at).setContent("");
        rebind(list, notice, at);
        assertFalse(Robo.texts(notice).contains("请全体员工知悉"));
        // a sign card that comes without content
        for (int i = 0; i < items.size(); i++) {
            // Each type "3" item with null content must bind an empty subtitle, not leftover text.
            if ("3".equals(items.get(i).getType())) {
                list.scrollToPosition(i);
                idle();
                items.get(i).setContent(null);
                rebind(list, list.findViewHolderForAdapterPosition(i).itemView, i);
                assertEquals("", TeamTest.text(list.findViewHolderForAdapterPosition(i).itemView, R.id.tv_subtitle));
            }
        }
    }

    @Test
    public void feedItemsOpenTheirScreens() {
        MainActivity main = login();
        RecyclerView list = feed(main);
        // Each click is followed by started, which drains that click's intent so the next check
        // sees only its own.
        row(list, "公告：员工考勤管理制度").performClick();
        Intent next = started(main);
        assertEquals(NoticeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n3", next.getStringExtra("noticeId"));
        row(list, "李娜给你发布了一个任务").performClick();
        next = started(main);
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", next.getStringExtra("taskId"));
        row(list, "周报提醒").performClick();
        next = started(main);
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").startsWith(Robo.server().url() + "h5/weekly?"));
        assertEquals("周报提醒", next.getStringExtra("title"));
        // A share opens from its ll_h5 area, not from the row itself, and passes the feed id and
        // article url on.
        row(list, "团队协作的五个原则").findViewById(R.id.ll_h5).performClick();
        next = started(main);
        assertEquals(ReadShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("f7", next.getStringExtra("feedId"));
        assertEquals(Robo.server().url() + "h5/article2", next.getStringExtra("url"));
        // A tap on the head image opens the employee detail of the achiever, e3.
        row(list, "王强获得了成就「全勤达人」").findViewById(R.id.riv_head).performClick();
        next = started(main);
        assertEquals(EmployeeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("e3", next.getStringExtra("employeeId"));
    }

    @Test
    public void newMessagesAreListedAndMarkedRead() {
        // Three unread messages make the panel appear after login.
        unread("m1", "m2", "m3");
        MainActivity main = login();
        Robo.waitUntil("the new-message panel", () -> Robo.view(main, R.id.rl_remind).getVisibility() == View.VISIBLE);
        Robo.click(main, R.id.rl_remind);
        Activity messages = Robo.next(main);
        assertTrue(messages instanceof NewMessageActivity);
        RecyclerView list = Robo.view(messages, R.id.recyclerView);
        // Waits for the adapter to be set and to hold at least four items.
        Robo.waitUntil("the messages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);
        // Opening the list marks the messages read on the server, with m1 and m3 checked.
        Robo.waitUntil("the read marks", () -> Boolean.TRUE.equals(record("messages", "id", "m1").get("read"))
                && Boolean.TRUE.equals(record("messages", "id", "m3").get("read")));
        row(list, "评论了你的分享：写得很好").performClick();
        Intent next = started(messages);
        assertEquals(FeedDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("f6", next.getStringExtra("feedId"));
        row(list, "员工考勤管理制度").performClick();
        next = started(messages);
        assertEquals(NoticeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n3", next.getStringExtra("noticeId"));

        // 李娜's row, with her photo, reused for 王强's message, which has none
        View liNa = row(list, "赞了你的分享");
        ImageView head = liNa.findViewById(R.id.riv_head);
        Robo.waitUntil("李娜's photo", () -> head.getDrawable() != null);
        rebind(list, liNa, list.getChildAdapterPosition(row(list, "评论了你的分享：写得很好")));
        // The ImageView's mResource field holds the id last set as a resource, which shows that
        // the green_light placeholder replaced the stale photo.
        assertEquals(R.color.green_light, (int) ReflectionHelpers.<Integer>getField(head, "mResource"));
    }

    @Test
    public void achievementPushShowsThePopup() {
        MainActivity main = login();
        // Makes the running-tasks list report MainActivity on top before the push arrives.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(main, MainActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // onReceive runs synchronously, so for a type 11 push the popup already exists on the next
        // line.
        push("{\"type\":\"11\",\"icon\":\"" + Robo.server().url() + "img/a1.png\",\"description\":\"获得成就「全勤达人」\",\"colleague\":\"王强\"}");
        AchievementRemindDialog popup = (AchievementRemindDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        List<String> texts = Robo.texts(popup.getWindow().getDecorView());
        assertTrue(texts.contains("获得成就「全勤达人」"));
        assertTrue(texts.contains("王强"));
        // The close icon dismisses the popup.
        popup.findViewById(R.id.iv_close).performClick();
        assertFalse(popup.isShowing());
    }

    /** A pull on the layout ends in its refresh listener (Robolectric runs no spinner animation to get there). */
    static void pull(View layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }
}
