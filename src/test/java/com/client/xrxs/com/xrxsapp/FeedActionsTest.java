/*
 * Robolectric tests for the feed list and the feed detail page: liking, commenting, replying,
 * deleting comments, collecting and deleting shares, and the rollbacks when the backend refuses.
 * Helpers imported from MainFeedTest, TeamTest and WorkTabTest log in, find feed rows and read
 * backend records. The local helpers confirm dialogs, drive the comment popup, find comment rows
 * and tap a single character in a TextView. Each test edits backend records, often under the
 * server's lock, then waits until both the stored record and a freshly looked-up row agree; rows
 * are looked up again after each change instead of reusing the old view. detailFromMessages
 * reaches a feed detail page by seeding an unread message and opening it from the main screen's
 * new-message panel.
 */
package com.client.xrxs.com.xrxsapp;

import static com.client.xrxs.com.xrxsapp.MainFeedTest.feed;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.idle;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.login;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.newShare;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.nextStarted;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.rebind;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.record;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.row;
import static com.client.xrxs.com.xrxsapp.MainFeedTest.strs;
import static com.client.xrxs.com.xrxsapp.TeamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.activity.EmployeeDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.FeedDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.MainActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Like, comment, collect and delete in the feed and on the feed detail page; rollbacks and reply targets. */
@RunWith(RobolectricTestRunner.class)
public class FeedActionsTest {
    @BeforeClass
    public static void backend() {
        // Obtains the backend before any test in the class runs.
        Robo.server();
    }


    /** Confirms the shown dialog, which must say the message. */
    static void confirm(String message) {
        // Takes the most recent dialog and checks that it is showing and that one of its texts
        // equals the message exactly, before pressing the positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Robo.texts(dialog.getWindow().getDecorView()).contains(message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static PopupWindow popup() {
        // The most recently shown popup window, which the feed's comment button and comment taps
        // open.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types into the feed's comment popup and taps send. */
    static void sendComment(String text) {
        View popup = popup().getContentView();
        ((EditText) popup.findViewById(R.id.et_content)).setText(text);
        popup.findViewById(R.id.iv_send).performClick();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> comments(String feedId) {
        // The double cast turns strs' element type into maps; each comment is stored as a map with
        // content and replyPersonId keys.
        return (List<Map<String, Object>>) (List<?>) strs(record("feeds", "feedId", feedId), "comments");
    }

    /** The comment row of the feed row (or detail page) that shows the text. */
    static View commentRow(View parent, String text) {
        RecyclerView list = parent.findViewById(R.id.recyclerView);
        // Searches only the laid-out children and returns the first row with any text containing
        // the substring.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (String t : Robo.texts(list.getChildAt(i))) {
                if (t.contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no comment " + text);
    }

    /** A finger's tap (down, then up) on the character at the offset. */
    static void tap(TextView view, int offset) {
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // x is the midpoint between the left edges of characters offset and offset + 1, plus
        // padding; y is the middle of that character's line.
        float x = view.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down then an up 50 ms later, at the same point, is what delivers a click to a link
        // span under the character.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click's effects, such as a started activity, be processed before the caller
        // checks them.
        idle();
    }

    @Test
    public void aReplyOnTheDetailPageLinksTheRepliedPerson() {
        // 张伟's reply to 王强 links 王强, and its row reused for a plain comment drops the link
        Activity detail = detailFromMessages(record("feeds", "feedId", "f6"));
        RecyclerView comments = Robo.view(detail, R.id.rv_comment);
        // The adapter is set asynchronously, so it is null-checked before its rows are counted.
        Robo.waitUntil("the comments", () -> comments.getAdapter() != null && comments.getChildCount() == 2);
        View reply = WorkTabTest.row(comments, "谢谢");
        assertEquals("回复王强：", text(reply, R.id.tv_reply));
        // Offset 2 of "回复王强：" is the first character of the replied person's name, which must link
        // to e3's detail page.
        tap(reply.findViewById(R.id.tv_reply), 2);
        Intent next = nextStarted(detail);
        assertEquals(EmployeeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("e3", next.getStringExtra("employeeId"));
        // Rebinds the reply's view holder to the plain comment's position; the binder must clear
        // the reply text that the earlier bind set.
        rebind(comments, reply, comments.getChildAdapterPosition(WorkTabTest.row(comments, "写得很好")));
        assertEquals("王强：", text(reply, R.id.tv_name));
        assertEquals("", text(reply, R.id.tv_reply));
    }

    @Test
    public void likeAndUnlikeInTheFeed() {
        synchronized (Robo.server()) {
            // Starts from an unliked state so the tap below is a like even if an earlier test left
            // e1 among the supporters.
            strs(record("feeds", "feedId", "f4"), "supports").remove("e1");
        }
        int before = strs(record("feeds", "feedId", "f4"), "supports").size();
        MainActivity main = login();
        View row = row(feed(main), "王强获得了成就「全勤达人」");
        row.findViewById(R.id.iv_support).performClick();
        Robo.waitUntil("the like", () -> strs(record("feeds", "feedId", "f4"), "supports").contains("e1"));
        idle();
        View liked = row(feed(main), "王强获得了成就「全勤达人」");
        assertEquals(String.valueOf(before + 1), text(liked, R.id.tv_support_count));
        assertTrue(text(liked, R.id.tv_support_list).contains("张伟"));

        liked.findViewById(R.id.iv_support).performClick();
        Robo.waitUntil("the unlike", () -> !strs(record("feeds", "feedId", "f4"), "supports").contains("e1"));
        idle();
        View unliked = row(feed(main), "王强获得了成就「全勤达人」");
        // A count of zero is shown as an empty string, not "0".
        assertEquals(before == 0 ? "" : String.valueOf(before), text(unliked, R.id.tv_support_count));
        assertFalse(text(unliked, R.id.tv_support_list).contains("张伟"));
    }

    @Test
    public void commentReplyAndDeleteMyCommentInTheFeed() {
        int before = comments("f4").size();
        MainActivity main = login();
        row(feed(main), "王强获得了成就「全勤达人」").findViewById(R.id.iv_comment).performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        // An empty comment must not be sent: after 300 ms the popup is still open and no comment
        // has been added.
        sendComment("");
        Robo.settle(300);
        assertTrue("an empty comment is not sent", popup.isShowing());
        assertEquals(before, comments("f4").size());

        sendComment("恭喜王强");
        Robo.waitUntil("the comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new comment is appended at index before, and a plain comment stores an empty
        // replyPersonId.
        Map<String, Object> mine = comments("f4").get(before);
        assertEquals("恭喜王强", mine.get("content"));
        assertEquals("", mine.get("replyPersonId"));

        // a tap on a colleague's comment replies to it
        View row = row(feed(main), "王强获得了成就「全勤达人」");
        // Tapping a colleague's comment turns the popup into a reply to e2 and changes its hint.
        commentRow(row, "恭喜！").findViewById(R.id.tv_comment).performClick();
        View input = popup().getContentView();
        assertEquals("回复李娜", ((EditText) input.findViewById(R.id.et_content)).getHint().toString());
        sendComment("谢谢李娜");
        Robo.waitUntil("the reply", () -> comments("f4").size() == before + 2);
        assertEquals("e2", comments("f4").get(before + 1).get("replyPersonId"));
        idle();
        // A reply row is rendered as the sender, 回复, the replied name, a full-width colon, then
        // the content.
        assertTrue(Robo.texts(commentRow(row(feed(main), "王强获得了成就「全勤达人」"), "谢谢李娜")).contains("张伟回复李娜：谢谢李娜"));

        // a tap on my own comment offers to delete it
        commentRow(row(feed(main), "王强获得了成就「全勤达人」"), "恭喜王强").findViewById(R.id.tv_comment).performClick();
        confirm("确认删除这条评论吗？");
        Robo.waitUntil("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // contains compares maps with equals, so this checks that no stored comment still has the
        // same contents.
        assertFalse(comments("f4").contains(mine));
        idle();
        for (String t : Robo.texts(row(feed(main), "王强获得了成就「全勤达人」"))) {
            assertFalse(t.contains("恭喜王强"));
        }
    }

    static int icon(View parent, int id) {
        // The resource id the ImageView's drawable was created from tells which icon is shown.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void uncollectAndCollectASharedArticle() {
        // Makes sure e1 has collected f7, so the first tap uncollects and the second collects
        // again.
        synchronized (Robo.server()) {
            List<Object> favorites = strs(record("feeds", "feedId", "f7"), "favorites");
            if (!favorites.contains("e1")) {
                favorites.add("e1");
            }
        }
        MainActivity main = login();
        assertEquals(R.mipmap.feed_collect, icon(row(feed(main), "团队协作的五个原则"), R.id.iv_collect));
        row(feed(main), "团队协作的五个原则").findViewById(R.id.iv_collect).performClick();
        Robo.waitUntil("the uncollect", () -> !strs(record("feeds", "feedId", "f7"), "favorites").contains("e1"));
        idle();
        assertEquals(R.mipmap.feed_uncollect, icon(row(feed(main), "团队协作的五个原则"), R.id.iv_collect));
        row(feed(main), "团队协作的五个原则").findViewById(R.id.iv_collect).performClick();
        Robo.waitUntil("the collect", () -> strs(record("feeds", "feedId", "f7"), "favorites").contains("e1"));
        idle();
        assertEquals(R.mipmap.feed_collect, icon(row(feed(main), "团队协作的五个原则"), R.id.iv_collect));
    }

    @Test
    public void deleteMyShareInTheFeed() {
        Map<String, Object> share = newShare("fB8", "我要删除的分享");
        MainActivity main = login();
        View row = row(feed(main), "我要删除的分享");
        // The delete link is visible only on e1's own share and gone on other shares.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.GONE, row(feed(main), "团队协作的五个原则").findViewById(R.id.tv_delete).getVisibility());
        row(feed(main), "我要删除的分享").findViewById(R.id.tv_delete).performClick();
        confirm("确定要删除这个分享吗？");
        // Deleting marks the share with deleted = true; the row must then leave the feed.
        Robo.waitUntil("the deletion", () -> Boolean.TRUE.equals(share.get("deleted")));
        Robo.waitUntil("the row to go", () -> !Robo.texts(feed(main)).contains("我要删除的分享"));
    }

    @Test
    public void feedDetailLikeCommentReplyDeleteCollectAndDeleteTheShare() {
        Map<String, Object> share = newShare("fB13", "详情页的分享");
        // A colleague's comment by e3, added before the page opens so there is a comment to reply
        // to.
        Map<String, Object> colleague = new LinkedHashMap<>();
        colleague.put("commentId", "cmB13");
        colleague.put("employeeId", "e3");
        colleague.put("content", "写得真好");
        colleague.put("at", System.currentTimeMillis());
        synchronized (Robo.server()) {
            // Seeding e2 as a supporter means e1's like makes the shown count 2.
            strs(share, "supports").add("e2");
            strs(share, "comments").add(colleague);
        }
        Activity detail = detailFromMessages(share);
        Robo.waitUntil("the feed", () -> "详情页的分享".equals(text(detail.getWindow().getDecorView(), R.id.tv_h5_title)));
        assertEquals(View.VISIBLE, Robo.view(detail, R.id.tv_delete).getVisibility());

        Robo.click(detail, R.id.iv_support);
        Robo.waitUntil("the like", () -> strs(share, "supports").contains("e1"));
        Robo.waitUntil("the count", () -> "2".equals(text(detail.getWindow().getDecorView(), R.id.tv_support_count)));

        Robo.click(detail, R.id.iv_comment);
        Robo.type(detail, R.id.et_content, "好文章");
        Robo.click(detail, R.id.iv_send);
        Robo.waitUntil("the comment", () -> strs(share, "comments").size() == 2);
        RecyclerView comments = Robo.view(detail, R.id.rv_comment);
        // The comment list reloads after sending; the rows are searched only once it shows both
        // comments.
        Robo.waitUntil("the reloaded comments", () -> comments.getAdapter().getItemCount() == 2);
        idle();
        // Tapping the colleague's comment sets up a reply to e3, shown in the input hint.
        WorkTabTest.row(comments, "写得真好").findViewById(R.id.rl_comment).performClick();
        assertEquals("回复王强", ((EditText) Robo.view(detail, R.id.et_content)).getHint().toString());
        Robo.type(detail, R.id.et_content, "同意");
        Robo.click(detail, R.id.iv_send);
        Robo.waitUntil("the reply", () -> strs(share, "comments").size() == 3);
        assertEquals("e3", comments("fB13").get(2).get("replyPersonId"));

        Robo.waitUntil("the reloaded comments", () -> comments.getAdapter().getItemCount() == 3);
        idle();
        // Tapping e1's own comment asks to delete it, which brings the stored comments back to
        // two.
        WorkTabTest.row(comments, "好文章").findViewById(R.id.rl_comment).performClick();
        confirm("确认删除这条评论吗？");
        Robo.waitUntil("the deleted comment", () -> strs(share, "comments").size() == 2);

        Robo.click(detail, R.id.iv_collect);
        Robo.waitUntil("the collect", () -> strs(share, "favorites").contains("e1"));

        Robo.click(detail, R.id.tv_delete);
        confirm("确定要删除这个分享吗");
        Robo.waitUntil("the deleted share", () -> detail.isFinishing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.TRUE, share.get("deleted"));
    }

    /** A new message about the share, read from the main screen's new-message panel: its feed detail page. */
    static Activity detailFromMessages(Map<String, Object> share) {
        Map<String, Object> message = new LinkedHashMap<>();
        // The message id is derived from the feed id, for example "mfB13", addressed to e1, unread
        // and stamped a minute ahead of the clock.
        message.put("id", "m" + share.get("feedId"));
        message.put("to", "e1");
        message.put("type", "1");
        message.put("title", "王强");
        message.put("content", "评论了你的分享");
        message.put("feedId", share.get("feedId"));
        message.put("feedTitle", share.get("title"));
        message.put("imageUrl", "");
        message.put("at", System.currentTimeMillis() + 60_000);
        message.put("read", false);
        synchronized (Robo.server()) {
            strs(Robo.server().state(), "messages").add(message);
        }
        MainActivity main = login();
        // The panel appears only after the main screen has fetched the new message.
        Robo.waitUntil("the new-message panel", () -> Robo.view(main, R.id.rl_remind).getVisibility() == View.VISIBLE);
        Robo.click(main, R.id.rl_remind);
        Activity messages = Robo.next(main);
        RecyclerView list = Robo.view(messages, R.id.recyclerView);
        Robo.waitUntil("the messages", () -> list.getAdapter() != null);
        // The message row is found by the share's title, and tapping it must open a
        // FeedDetailActivity.
        row(list, (String) share.get("title")).performClick();
        Activity detail = Robo.next(messages);
        assertTrue(detail instanceof FeedDetailActivity);
        return detail;
    }

    @Test
    public void aDeletedFeedShowsTheErrorView() {
        Map<String, Object> share = newShare("fGone", "已被作者删除的分享");
        // The flag is set before the page opens, so the detail fetch finds the feed deleted: the
        // error view shows and the scroll view is gone.
        share.put("deleted", true);
        Activity detail = detailFromMessages(share);
        Robo.waitUntil("the error view", () -> Robo.view(detail, R.id.ll_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Robo.view(detail, R.id.scrollView).getVisibility());
    }

    @Test
    public void failedLikeAndCollectAreRolledBack() {
        Map<String, Object> share = newShare("fRB", "很快被删除的分享");
        MainActivity main = login();
        // Finding the row first makes the feed load the share while it is still live; it is marked
        // deleted only afterwards, so the like is refused.
        row(feed(main), "很快被删除的分享");
        share.put("deleted", true);
        row(feed(main), "很快被删除的分享").findViewById(R.id.iv_support).performClick();
        Robo.waitUntil("the refused like", () -> "该内容已被删除".equals(ShadowToast.getTextOfLatestToast()));
        View row = row(feed(main), "很快被删除的分享");
        // After the refusal the like is rolled back: an empty count and the unliked icon.
        assertEquals("", text(row, R.id.tv_support_count));
        assertEquals(R.mipmap.feed_support, icon(row, R.id.iv_support));

        // Clears the earlier toast, so the next wait can be satisfied only by the collect's own
        // refusal.
        ShadowToast.reset();
        row.findViewById(R.id.iv_collect).performClick();
        Robo.waitUntil("the refused collect", () -> "该内容已被删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.feed_uncollect, icon(row(feed(main), "很快被删除的分享"), R.id.iv_collect));
    }

    @Test
    public void aCommentAfterAReplyHasNoReplyTarget() {
        int before = comments("f4").size();
        MainActivity main = login();
        View row = row(feed(main), "王强获得了成就「全勤达人」");
        commentRow(row, "恭喜！").findViewById(R.id.tv_comment).performClick();
        sendComment("李娜说得对");
        Robo.waitUntil("the reply", () -> comments("f4").size() == before + 1);
        row(feed(main), "王强获得了成就「全勤达人」").findViewById(R.id.iv_comment).performClick();
        // After the reply is sent, the comment button opens a popup with the default hint and no
        // reply target.
        assertEquals("请输入评论", ((EditText) popup().getContentView().findViewById(R.id.et_content)).getHint().toString());
        sendComment("大家辛苦了");
        Robo.waitUntil("the comment", () -> comments("f4").size() == before + 2);
        // The reply keeps e2 as its target, and the plain comment sent afterwards has an empty
        // target.
        assertEquals("e2", comments("f4").get(before).get("replyPersonId"));
        assertEquals("", comments("f4").get(before + 1).get("replyPersonId"));
        idle();
        // A plain comment row shows only the sender, a colon and the content.
        assertTrue(Robo.texts(commentRow(row(feed(main), "王强获得了成就「全勤达人」"), "大家辛苦了")).contains("张伟：大家辛苦了"));
    }
}
