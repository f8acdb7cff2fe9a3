/*
 * Drives the notice screens against the shared backend. openNotices logs in and taps the main
 * screen's notice icon, and tabList polls the ViewPager until one tab's fragment has a
 * RecyclerView with rows, so every test reaches a list through those two helpers. Tests that
 * change the backend's "notices" records do so inside blocks synchronized on the server object.
 * The paging test removes its added notices in a finally block, so later tests see only the seeded
 * ones. Downloads, the WebView body and toasts are read back through Robolectric shadows.
 */
package com.client.xrxs.com.xrxsapp;

import static com.client.xrxs.com.xrxsapp.MainFeedTest.idle;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.login;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.record;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.row;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.strs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.client.xrxs.com.xrxsapp.activity.MyNoticeActivity;
import com.client.xrxs.com.xrxsapp.activity.NoticeDetailActivity;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The notice tabs and their paged lists, a notice's detail with its attachment download. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    @BeforeClass
    public static void backend() {
        // Called once before any test, so the backend server exists before the first login.
        Robo.server();
    }


    /** The main screen's notice icon opens the notice tabs. */
    static Activity openNotices() {
        Activity main = login();
        Robo.click(main, R.id.iv_notice);
        Activity notices = Robo.next(main);
        assertTrue(notices instanceof MyNoticeActivity);
        return notices;
    }

    /** The list of the tab's page, once it shows at least one row. */
    static RecyclerView tabList(Activity notices, int tab) {
        ViewPager pager = Robo.view(notices, R.id.viewpager);
        // The pager's adapter can be null until the tabs load, so this wait keeps the cast and
        // getItem below from failing on null.
        Robo.waitUntil("the tabs", () -> pager.getAdapter() != null);
        // A one-element array lets the lambda hand the found list out, because a lambda may only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        Robo.waitUntil("tab " + tab + "'s notices", () -> {
            // getItem is asked again on every poll, because the fragment's view stays null until
            // the pager has created that page.
            View page = ((PagerFragmentAdapter) pager.getAdapter()).getItem(tab).getView();
            list[0] = page == null ? null : page.findViewById(R.id.recyclerView);
            // At least one row is required, so a tab with no notices never satisfies this
            // condition rather than returning an empty list.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    @Test
    public void noticeTabsListTheirNotices() {
        Activity notices = openNotices();
        // Waiting on tab 0 first also means the TabLayout is filled before its tabs are counted
        // below.
        RecyclerView all = tabList(notices, 0);
        TabLayout tabs = Robo.view(notices, R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("全部", tabs.getTabAt(0).getText());
        assertEquals("公司公告", tabs.getTabAt(1).getText());
        assertEquals("规章制度", tabs.getTabAt(2).getText());
        assertEquals(4, all.getAdapter().getItemCount());
        // Lets pending layout run, so getChildAt(0) returns a bound row instead of null.
        idle();
        View pinned = all.getChildAt(0);
        assertTrue(Robo.texts(pinned).contains("端午节放假通知"));
        // The first row of the all tab must carry a visible tv_top marker.
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.tv_top).getVisibility());

        // Selecting the third tab makes the pager create that page, which tabList then waits on.
        tabs.getTabAt(2).select();
        RecyclerView rules = tabList(notices, 2);
        idle();
        // Only two of the four notices from tab 0 belong to tab 2.
        assertEquals(2, rules.getAdapter().getItemCount());
        assertTrue(Robo.texts(rules).contains("员工考勤管理制度"));
        assertTrue(Robo.texts(rules).contains("报销流程说明"));
    }

    @Test
    public void noticeDetailShowsTheNoticeAndDownloadsItsAttachment() {
        // e1 is taken out of n1's readBy under the server lock, so the read mark checked later can
        // only come from opening the detail page.
        synchronized (Robo.server()) {
            strs(record("notices", "noticeId", "n1"), "readBy").remove("e1");
        }
        Activity notices = openNotices();
        row(tabList(notices, 0), "端午节放假通知").performClick();
        Activity detail = Robo.next(notices);
        assertTrue(detail instanceof NoticeDetailActivity);
        // The row click must pass the notice's id as the "noticeId" extra.
        assertEquals("n1", detail.getIntent().getStringExtra("noticeId"));
        // The attachment count appears only once the detail data is bound, so it marks when the
        // page is filled.
        Robo.waitUntil("the notice", () -> Robo.texts(detail.getWindow().getDecorView()).contains("附件共1个"));
        List<String> texts = Robo.texts(detail.getWindow().getDecorView());
        assertTrue(texts.contains("端午节放假通知"));
        assertTrue(texts.contains("放假安排.pdf"));
        assertTrue(texts.contains("12KB"));
        WebView body = Robo.view(detail, R.id.wb_content);
        // The body goes into the WebView through loadDataWithBaseURL, so the shadow's last call
        // holds the notice HTML.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>端午节放假三天"));
        // Polled, since the backend records that e1 has read the notice only after the detail
        // request reaches it.
        Robo.waitUntil("the read mark", () -> strs(record("notices", "noticeId", "n1"), "readBy").contains("e1"));

        row(Robo.view(detail, R.id.recyclerView), "放假安排.pdf").performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id is the only key in the "downloadcomplete" preferences; if no key were
        // stored, next() would throw NoSuchElementException.
        String id = detail.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE).getAll().keySet().iterator().next();
        // The id is stored as a string and parsed back to the long that DownloadManager uses.
        DownloadManager.Request request = shadowOf(downloads).getRequest(Long.parseLong(id));
        // The request URI is the server's base URL plus the attachment's relative path.
        assertEquals(Robo.server().url() + "files/holiday.pdf", shadowOf(request).getUri().toString());
        assertEquals("放假安排.pdf", shadowOf(request).getTitle().toString());
    }

    @Test
    public void noticeListsLoadTheNextPageAtTheEnd() {
        // Nine extra read notices on tab 1 are added to the seeded four. That makes 13, more than
        // one page of ten.
        List<Map<String, Object>> added = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("noticeId", "nB" + i);
            n.put("companyId", "c1");
            n.put("tabId", "1");
            n.put("title", "旧公告" + i);
            n.put("topStatus", "0");
            n.put("at", (long) i);
            n.put("readBy", new ArrayList<>(List.of("e1")));
            n.put("content", "");
            added.add(n);
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> all = (List<Map<String, Object>>) Robo.server().state().get("notices");
        synchronized (Robo.server()) {
            all.addAll(added);
        }
        // The finally block removes the nine notices even when an assertion fails, so other tests
        // see only the seed.
        try {
            Activity main = login();
            Robo.click(main, R.id.iv_notice);
            // Built through an ActivityController rather than Robo.next, so the test can pause and
            // resume it later.
            ActivityController<MyNoticeActivity> notices = Robolectric.buildActivity(MyNoticeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            RecyclerView list = tabList(notices.get(), 0);
            assertEquals(11, list.getAdapter().getItemCount()); // the first ten and the footer
            // The first load-more attempt runs while the server is down, so it fails. The steps
            // after it check that a later attempt still loads the page.
            Robo.serverDown(() -> {
                list.scrollToPosition(10);
                Robo.settle(300);
            });
            notices.pause().resume(); // back from a notice: the list is shown again and may load more
            // Scrolling back to the top and then to the end again reaches the end afresh, which is
            // what asks for the next page.
            list.scrollToPosition(0);
            idle();
            list.scrollToPosition(10);
            Robo.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 13); // 13 notices, no footer
            // Looking up the row of the oldest added notice ties the count of 13 to the added
            // notices themselves.
            row(list, "旧公告0");
        } finally {
            synchronized (Robo.server()) {
                all.removeAll(added);
            }
        }
    }

    /** Notice tabs the system recreates keep each tab's own notices. */
    @Test
    public void recreatedNoticeTabsKeepTheirNotices() {
        Activity main = login();
        Robo.click(main, R.id.iv_notice);
        ActivityController<MyNoticeActivity> notices = Robolectric.buildActivity(MyNoticeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Waits for tab 0's list, so the pager and tabs exist before the third tab is selected.
        tabList(notices.get(), 0);
        ((TabLayout) Robo.view(notices.get(), R.id.tabs)).getTabAt(2).select();
        idle();
        // The controller destroys and rebuilds the activity as the system would. The new instance
        // has to show the selected rules tab's own notices again.
        notices.recreate();
        ViewPager pager = Robo.view(notices.get(), R.id.viewpager);
        // The texts come from every page the pager has created, so both rule titles only need to
        // appear somewhere in it.
        Robo.waitUntil("the rules tab's notices", () -> Robo.texts(pager).containsAll(List.of("员工考勤管理制度", "报销流程说明")));
    }
}
