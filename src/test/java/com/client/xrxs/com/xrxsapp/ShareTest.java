/*
 * Robolectric tests that read a shared article, preview and post links taken from the clipboard,
 * and manage my shares and collections, all against the backend from Robo. Tests edit the
 * backend's state maps directly while holding its lock, and mark or restore records afterwards so
 * other test classes see the feed they expect. Robolectric has no web engine, so pageLoaded and
 * showSource fetch a page over HTTP and call the WebView's client, chrome client and script bridge
 * by hand. Login, feed lookup and row lookup come from MainFeedTest, and dialog confirmation comes
 * from FeedActionsTest.
 */
package com.client.xrxs.com.xrxsapp;

import static com.client.xrxs.com.xrxsapp.FeedActionsTest.confirm;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.feed;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.idle;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.login;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.newShare;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.record;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.row;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.strs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.activity.MyShareActivity;
import com.client.xrxs.com.xrxsapp.activity.ReadShareActivity;
import com.client.xrxs.com.xrxsapp.activity.SelectDepartmentActivity;
import com.client.xrxs.com.xrxsapp.activity.ShareActivity;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;
import com.client.xrxs.com.xrxsapp.widget.dialog.GotoShareDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Reading a shared article, sharing a link from the clipboard, my shares and collections. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Starts the backend before this class creates any activity.
     */
    @BeforeClass
    public static void backend() {
        Robo.server();
    }


    @Test
    public void readASharedArticleWithItsViewers() {
        // Leaves only e2 among f7's viewers, so opening the article as e1 should append e1: two
        // viewers and the list [e2, e1].
        synchronized (Robo.server()) {
            List<Object> viewers = strs(record("feeds", "feedId", "f7"), "viewers");
            viewers.clear();
            viewers.add("e2");
        }
        MainActivity main = login();
        row(feed(main), "团队协作的五个原则").findViewById(R.id.ll_h5).performClick();
        Activity article = Robo.next(main);
        assertTrue(article instanceof ReadShareActivity);
        RecyclerView viewers = Robo.view(article, R.id.recyclerView);
        Robo.waitUntil("the viewers", () -> viewers.getAdapter() != null);
        assertEquals(2, viewers.getAdapter().getItemCount()); // 李娜 and now 张伟
        assertEquals(View.GONE, Robo.view(article, R.id.iv_more).getVisibility());
        assertEquals(List.of("e2", "e1"), strs(record("feeds", "feedId", "f7"), "viewers"));
        WebView page = Robo.view(article, R.id.webview);
        // The WebView is expected to load the backend's h5/article2 page, built from the backend
        // URL.
        assertEquals(Robo.server().url() + "h5/article2", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aDeletedArticleSaysSo() {
        // The record is kept so it can be marked deleted after its row is on screen but before the
        // click, so the app only learns of the deletion when the article loads.
        Map<String, Object> share = newShare("fRS", "读之前被删除的文章");
        MainActivity main = login();
        View row = row(feed(main), "读之前被删除的文章");
        share.put("deleted", true);
        row.findViewById(R.id.ll_h5).performClick();
        Activity article = Robo.next(main);
        Robo.waitUntil("the error", () -> Robo.view(article, R.id.ll_error).getVisibility() == View.VISIBLE);
        assertEquals("该文章已被删除", ((TextView) Robo.view(article, R.id.tv_error)).getText().toString());
        assertEquals(View.GONE, Robo.view(article, R.id.rl_top).getVisibility());
    }

    /** Robolectric has no web engine: the page's title and source reach the app through the view's own client and bridge. */
    static void pageLoaded(WebView view, String url) throws Exception {
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page must contain a title element; the +7 skips the seven characters of "<title>".
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        // The calls follow a loaded page's order: finished, then title, then the source the page
        // script would send, wrapped in a head element.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        showSource(view, "<head>" + html + "</head>");
    }

    /** The page's script handing its source to the view's "local_obj" bridge. */
    static void showSource(WebView view, String html) throws Exception {
        // The method must be declared on the bridge's own class, not inherited, because
        // getDeclaredMethod is used; setAccessible lets it be invoked whatever its access.
        Object bridge = shadowOf(view).getJavascriptInterface("local_obj");
        Method showSource = bridge.getClass().getDeclaredMethod("showSource", String.class);
        showSource.setAccessible(true);
        showSource.invoke(bridge, html);
    }

    @Test
    public void aSharePreviewWhoseImageHangsOrFailsStillShows() throws Exception {
        // A plain Activity hosts the dialog, and the dialog's callback does nothing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GotoShareDialog dialog = new GotoShareDialog(activity, Robo.server().url() + "h5/launch", () -> { });
        WebView page = dialog.findViewById(R.id.webview);
        // Port 0 picks a free port; the socket never accepts, so connections to the image address
        // wait in the backlog with no reply until the socket is closed at the end of the try.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String image = "http://127.0.0.1:" + silent.getLocalPort() + "/cover.png"; // a host that never answers
            // The source is sent off the test thread, so if the bridge call waits on the image,
            // the test thread can still drive the looper and observe getImageUrl.
            new Thread(() -> {
                try {
                    showSource(page, "<head><title>x</title><img src=\"" + image + "\"></head>");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }).start();
            Robo.waitUntil("the image address", () -> image.equals(dialog.getImageUrl()));
            long start = System.nanoTime();
            shadowOf(page).getWebChromeClient().onReceivedTitle(page, "产品发布会直播");
            // The bound is 2,000,000,000 ns, which is 2 s.
            assertTrue("the title callback does not wait for the image", System.nanoTime() - start < 2_000_000_000L);
        } // closed: the image fails to load
        // Closing the socket makes the pending image load fail, and the dialog must still show
        // with the page title.
        Robo.waitUntil("the share dialog", dialog::isShowing);
        assertTrue(Robo.texts(dialog.getWindow().getDecorView()).contains("产品发布会直播"));
        Robo.settle(300); // the other failed load shows it again
    }

    @Test
    public void aLinkPastedAgainHasTenSecondsToLoad() {
        // ShareActivity is opened directly, with the link already on the clipboard for both tv_add
        // clicks.
        Activity share = Robo.open(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class));
        String url = Robo.server().url() + "h5/annual";
        ((ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", url));
        // The returned array counts matching broadcasts as they arrive.
        int[] timeouts = WorkTabTest.countBroadcasts(share, "ACTION_BROADCAST_WEBVIEW_TIMEOUT");
        WebView page = Robo.view(share, R.id.webview);
        Robo.click(share, R.id.tv_add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        Robo.click(share, R.id.tv_add);
        // The timer must run from the second paste: a 10 s timer from the first paste would have
        // fired at 5500 + 4500 ms, inside this 9000 ms idle, so a count of zero shows it did not
        // survive; one more second brings the second timer to 10000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertEquals(0, timeouts[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, timeouts[0]);
    }

    @Test
    public void shareALinkFromTheClipboardToADepartment() throws Exception {
        String url = Robo.server().url() + "h5/launch";
        MainActivity main = login();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is on the clipboard before the next screen opens, because that screen checks
        // the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", url));
        // the next screen that comes up checks the clipboard
        Robo.click(main, R.id.iv_notice);
        Activity notices = Robo.next(main);
        // The dialog is read from the activity's shareDialog field, because the test has no other
        // handle on it.
        Dialog dialog = ReflectionHelpers.getField(notices, "shareDialog");
        pageLoaded((WebView) dialog.findViewById(R.id.webview), url);
        Robo.waitUntil("the share dialog", dialog::isShowing);
        assertTrue(Robo.texts(dialog.getWindow().getDecorView()).contains("产品发布会直播"));
        dialog.findViewById(R.id.btn_share).performClick();
        Activity share = Robo.next(notices);
        assertTrue(share instanceof ShareActivity);
        assertEquals(url, share.getIntent().getStringExtra("url"));
        assertEquals(Robo.server().url() + "img/launch.png", share.getIntent().getStringExtra("imageUrl"));
        Robo.waitUntil("the article", () -> "产品发布会直播".equals(((TextView) Robo.view(share, R.id.tv_article_title)).getText().toString()));

        // the company's view switch is on: the visible departments are picked
        Robo.click(share, R.id.tv_selected);
        // The request is peeked before next() takes it, so the same intent and code 9988 can be
        // handed back in receiveResult.
        Intent request = shadowOf(share).peekNextStartedActivityForResult().intent;
        assertEquals(9988, shadowOf(share).peekNextStartedActivityForResult().requestCode);
        SelectDepartmentActivity select = (SelectDepartmentActivity) Robo.next(share);
        RecyclerView depts = Robo.view(select, R.id.rv_organization);
        Robo.waitUntil("the departments", () -> Robo.texts(depts).contains("市场部"));
        Robo.click(select, R.id.iv_check);
        row(depts, "市场部").findViewById(R.id.iv_check).performClick();
        ((ViewGroup) Robo.view(select, R.id.title_bar)).getChildAt(2).performClick();
        // Robolectric does not deliver activity results by itself, so the picker's result intent
        // is passed to the share screen by hand.
        shadowOf(share).receiveResult(request, 9988, shadowOf(select).getResultIntent());
        assertEquals("市场部", ((TextView) Robo.view(share, R.id.tv_selected)).getText().toString());

        Robo.type(share, R.id.et_my_mind, "今晚一起看");
        ((ViewGroup) Robo.view(share, R.id.title_bar)).getChildAt(2).performClick();
        Robo.waitUntil("the share", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(share.isFinishing());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> feeds = (List<Map<String, Object>>) Robo.server().state().get("feeds");
        // The last entry in the backend's feeds is taken as the post just made.
        Map<String, Object> sent = feeds.get(feeds.size() - 1);
        sent.put("deleted", true); // out of the other tests' feed
        assertEquals("4", sent.get("type"));
        assertEquals("产品发布会直播", sent.get("title"));
        assertEquals(url, sent.get("url"));
        assertEquals("今晚一起看", sent.get("content"));
        // Only the picked department, d4, is sent.
        assertEquals(List.of("d4"), sent.get("departmentIds"));
    }

    @Test
    public void shareAPastedLinkWithTheWholeCompany() throws Exception {
        String url = Robo.server().url() + "h5/annual";
        MainActivity main = login();
        Robo.click(main, R.id.rl_job);
        // The adapter's second item is the work tab opened by rl_job; its share tile starts
        // ShareActivity.
        View work = ((PagerFragmentAdapter) ((ViewPager) Robo.view(main, R.id.vp_main)).getAdapter()).getItem(1).getView();
        work.findViewById(R.id.ll_share).performClick();
        Activity share = Robo.next(main);
        assertTrue(share instanceof ShareActivity);
        ((ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", url));
        Robo.click(share, R.id.tv_add);
        WebView page = Robo.view(share, R.id.webview);
        // tv_add loads the clipboard link into the preview WebView, which pageLoaded then
        // completes by hand.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        pageLoaded(page, url);
        Robo.waitUntil("the article", () -> Robo.view(share, R.id.cp_loading).getVisibility() == View.GONE);
        assertEquals("公司年会精彩回顾", ((TextView) Robo.view(share, R.id.tv_article_title)).getText().toString());
        // With no department picked, the target shows the company name, and the post goes out with
        // an empty department list.
        assertEquals("示例科技有限公司", ((TextView) Robo.view(share, R.id.tv_selected)).getText().toString());

        ((ViewGroup) Robo.view(share, R.id.title_bar)).getChildAt(2).performClick();
        Robo.waitUntil("the share", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> feeds = (List<Map<String, Object>>) Robo.server().state().get("feeds");
        Map<String, Object> sent = feeds.get(feeds.size() - 1);
        sent.put("deleted", true); // out of the other tests' feed
        assertEquals("公司年会精彩回顾", sent.get("title"));
        assertEquals(url, sent.get("url"));
        // The thumbnail is expected to be the backend's img/annual.png, built from the backend
        // URL.
        assertEquals(Robo.server().url() + "img/annual.png", sent.get("thumbnail"));
        assertEquals(List.of(), sent.get("departmentIds"));
    }

    /** The work tab's 进修分享 tile opens my shares and collections. */
    static Activity openMyShares(MainActivity main) {
        Robo.click(main, R.id.rl_job);
        ViewPager tabs = Robo.view(main, R.id.vp_main);
        RecyclerView tiles = ((PagerFragmentAdapter) tabs.getAdapter()).getItem(1).getView().findViewById(R.id.recyclerView);
        // The tiles load after the tab is shown, so their texts are awaited before the row is
        // clicked.
        Robo.waitUntil("the work tiles", () -> Robo.texts(tiles).contains("进修分享"));
        row(tiles, "进修分享").performClick();
        Activity shares = Robo.next(main);
        assertTrue(shares instanceof MyShareActivity);
        return shares;
    }

    @Test
    public void myShareAndCollectionListsDeleteAndUncollect() {
        // The e1 entry is added only if it is missing, so a second run does not put a duplicate
        // into f7's favorites.
        Map<String, Object> mine = newShare("fB16", "我的第二篇分享");
        synchronized (Robo.server()) {
            List<Object> favorites = strs(record("feeds", "feedId", "f7"), "favorites");
            if (!favorites.contains("e1")) {
                favorites.add("e1");
            }
        }
        MainActivity main = login();
        Activity shares = openMyShares(main);

        RecyclerView myShares = NoticeTest.tabList(shares, 0);
        idle();
        assertTrue(Robo.texts(myShares).contains("如何写出好的代码"));
        row(myShares, "我的第二篇分享").findViewById(R.id.ll_main).performLongClick();
        confirm("确定要删除这个分享吗？");
        Robo.waitUntil("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The deletion reaches the backend as the record's deleted flag, on the same map that
        // newShare returned.
        assertEquals(Boolean.TRUE, mine.get("deleted"));
        idle();
        assertFalse(Robo.texts(myShares).contains("我的第二篇分享"));
        assertFalse("the main feed drops it too", Robo.texts(feed(main)).contains("我的第二篇分享"));

        ((TabLayout) Robo.view(shares, R.id.tabs)).getTabAt(1).select();
        RecyclerView collections = NoticeTest.tabList(shares, 1);
        idle();
        row(collections, "团队协作的五个原则").findViewById(R.id.ll_main).performLongClick();
        confirm("确定要取消这个收藏吗？");
        Robo.waitUntil("the uncollect", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Uncollecting takes e1 out of f7's favorites on the backend.
        assertFalse(strs(record("feeds", "feedId", "f7"), "favorites").contains("e1"));
        idle();
        assertFalse(Robo.texts(collections).contains("团队协作的五个原则"));
    }

    /** My shares: a next page that failed is asked for again, a first page that came back empty empties the list, a pull without network stops. */
    @Test
    @SuppressWarnings("unchecked")
    public void mySharesRecoverFromFailedAndEmptyPages() {
        // Twelve shares are added so my shares need more than one page: the first holds ten rows
        // plus the footer.
        List<Map<String, Object>> added = new ArrayList<>();
        List<Map<String, Object>> hidden = new ArrayList<>();
        List<Map<String, Object>> feeds = (List<Map<String, Object>>) Robo.server().state().get("feeds");
        for (int i = 0; i < 12; i++) {
            added.add(newShare("fP" + i, "分页分享" + i));
        }
        try {
            Activity shares = openMyShares(login());
            RecyclerView list = NoticeTest.tabList(shares, 0);
            idle();
            assertEquals(11, list.getAdapter().getItemCount()); // ten and the footer
            // Scrolling to the footer at position 10 while the host is down makes the next-page
            // request fail; the list must ask again after the scroll below.
            Robo.serverDown(() -> {
                list.scrollToPosition(10);
                Robo.settle(300);
            });
            list.scrollToPosition(0);
            idle();
            // Deleting a row from the first page makes the later page request start from a changed
            // list.
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_main).performLongClick();
            confirm("确定要删除这个分享吗？");
            Robo.waitUntil("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
            idle();
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Robo.waitUntil("the second page", () -> list.getAdapter().getItemCount() > 10);
            row(list, "如何写出好的代码");

            synchronized (Robo.server()) {
                for (Map<String, Object> f : feeds) {
                    // Only e1's shares that are still shown are hidden and remembered, so the
                    // restore later does not bring back records that were already deleted.
                    if ("4".equals(f.get("type")) && "e1".equals(((Map<String, Object>) f.get("meta")).get("employeeId")) && !Boolean.TRUE.equals(f.get("deleted"))) {
                        f.put("deleted", true);
                        hidden.add(f);
                    }
                }
            }
            View page = ((PagerFragmentAdapter) ((ViewPager) Robo.view(shares, R.id.viewpager)).getAdapter()).getItem(0).getView();
            SwipeRefreshLayout swipe = page.findViewById(R.id.swipeRefreshLayout);
            MainFeedTest.pull(swipe);
            // An empty first page leaves zero items, with no footer either, and shows the no-data
            // notice.
            Robo.waitUntil("the emptied list", () -> list.getAdapter().getItemCount() == 0);
            assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_data_remind).getVisibility());

            // With no active network, a pull is expected to show the no-network toast and stop
            // refreshing.
            shadowOf((ConnectivityManager) shares.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            MainFeedTest.pull(swipe);
            assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
            assertFalse(swipe.isRefreshing());
        } finally {
            synchronized (Robo.server()) {
                // Hidden records are shown again and the twelve added ones removed, even when an
                // assertion failed, so other tests see the feed unchanged.
                hidden.forEach(f -> f.put("deleted", false));
                feeds.removeAll(added);
            }
        }
    }
}
