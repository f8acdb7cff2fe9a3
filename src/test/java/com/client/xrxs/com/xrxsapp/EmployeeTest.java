/*
 * Robolectric tests that drive the employee detail screen against an in-process backend.
 * openEmployee logs in, searches from the work tab and opens the detail page. The tests then tap
 * tag chips, the phone field, the title bar's right action and the add-tag screen. Assertions read
 * both the rendered views (tags, texts) and employee e2's stored record (labels, supporters). Each
 * test changes shared server records and undoes the change in a finally block while holding the
 * server's monitor, so later tests see the seeded data.
 */
package com.client.xrxs.com.xrxsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.activity.AddTagActivity;
import com.client.xrxs.com.xrxsapp.activity.EmployeeDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.activity.PublishTaskActivity;
import com.client.xrxs.com.xrxsapp.widget.TitleBar;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Employee jobs: an employee's detail and adding tags; then the like rollback. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeTest {
    @BeforeClass
    public static void backend() {
        // Obtains the backend before any test in the class runs; the tests later lock on what
        // Robo.server() returns whenever they edit its records.
        Robo.server();
    }


    /** Logs in, searches the name from the work tab and opens the employee's detail; waits for its tags. */
    static EmployeeDetailActivity openEmployee(String name) {
        MainActivity main = WorkTabTest.login();
        Robo.click(main, R.id.rl_search);
        Activity search = Robo.next(main);
        Robo.type(search, R.id.et_search, name);
        RecyclerView results = Robo.view(search, R.id.rv_result);
        // Search results arrive asynchronously, so the row lookup on the next line would fail
        // without this wait.
        Robo.waitUntil("the search result", () -> Robo.texts(results).contains(name));
        // The click goes to the ll_employee view inside the row, not to the row itself.
        WorkTabTest.row(results, name).findViewById(R.id.ll_employee).performClick();
        EmployeeDetailActivity detail = (EmployeeDetailActivity) Robo.next(search);
        // Chip 0 is always the add chip, so more than one chip means the employee's labels have
        // loaded.
        Robo.waitUntil("the tags", () -> tags(detail).size() > 1);
        return detail;
    }

    /** Each tag chip's texts, "+ 添加印象" first. */
    static List<List<String>> tags(Activity activity) {
        TagFlowLayout layout = Robo.view(activity, R.id.tagFlowLayout);
        List<List<String>> tags = new ArrayList<>();
        // Index i matches tapTag positions: entry 0 is the add chip and label n of the server list
        // is at entry n + 1.
        for (int i = 0; i < layout.getChildCount(); i++) {
            tags.add(Robo.texts(layout.getChildAt(i)));
        }
        return tags;
    }

    /**
     * Position 0 opens the add-tag screen; a position of 1 or more toggles the like on that
     * label's chip.
     */
    static void tapTag(Activity activity, int position) {
        TagFlowLayout layout = Robo.view(activity, R.id.tagFlowLayout);
        layout.getChildAt(position).performClick();
    }

    /**
     * The cast relies on the record storing labels as a list of maps; tests edit the returned list
     * to set up and undo server state.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> labels(String employeeId) {
        return (List<Map<String, Object>>) MainFeedTest.record("employees", "employeeId", employeeId).get("labels");
    }

    /**
     * Scans e2's labels linearly and returns null when no label has the id; callers dereference
     * the result directly, so the label must exist.
     */
    @SuppressWarnings("unchecked")
    static List<String> supporters(String employeeId, String labelId) {
        for (Map<String, Object> l : labels(employeeId)) {
            if (labelId.equals(l.get("labelId"))) {
                return (List<String>) l.get("supporters");
            }
        }
        return null;
    }

    /** The title bar's right action. */
    static View rightAction(Activity activity) {
        List<View> found = new ArrayList<>();
        // Walks the whole decor view tree depth first; get(0) takes the first TitleBar found and
        // throws if there is none.
        find(activity.getWindow().getDecorView(), found);
        ViewGroup bar = (ViewGroup) found.get(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            // The right action is the first child with ALIGN_PARENT_RIGHT set; the cast assumes
            // the bar's children carry RelativeLayout params.
            if (((RelativeLayout.LayoutParams) child.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0) {
                return child;
            }
        }
        throw new AssertionError("no right action");
    }

    private static void find(View view, List<View> found) {
        // Does not descend into a TitleBar, so nested bars are never collected.
        if (view instanceof TitleBar) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Config(qualifiers = "w360dp-h640dp") // a common phone window: a ScrollView parent lays out only the rows that fit
    @Test
    public void employeeDetailLikesTagsCallsAndPublishesATask() {
        BackendServer server = Robo.server();
        EmployeeDetailActivity detail = openEmployee("李娜");
        List<String> texts = Robo.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("李娜", "研发中心", "13800000001", "lina@example.com")));
        // A tag the viewer supports shows an extra 赞 text before its count, so the liked tag has
        // three texts and the unliked tag has two.
        assertEquals(Arrays.asList(Arrays.asList("+ 添加印象"), Arrays.asList("领导力强", "赞", "3"), Arrays.asList("耐心", "0")), tags(detail));
        RecyclerView achievements = Robo.view(detail, R.id.rv_achievement);
        assertEquals(4, achievements.getAdapter().getItemCount());
        // Child count equals item count only if all four rows are laid out, which the window size
        // above allows.
        assertEquals(4, achievements.getChildCount());
        try {
            // Tapping chip 2 likes it (0 to 1) and tapping chip 1 unlikes it (3 to 2); the count
            // change shows before the server answers.
            tapTag(detail, 2);
            tapTag(detail, 1);
            assertEquals(Arrays.asList("领导力强", "赞", "2"), tags(detail).get(1));
            // Waits on the server record, where e1 must now be in l4's supporters and gone from
            // l3's.
            Robo.waitUntil("the like and the unlike", () -> supporters("e2", "l4").contains("e1") && !supporters("e2", "l3").contains("e1"));
            assertEquals(Arrays.asList("耐心", "赞", "1"), tags(detail).get(2));
        } finally {
            // Undoes both toggles, putting e1 back at index 0 of l3 so the seeded supporter order
            // is kept.
            synchronized (server) {
                supporters("e2", "l4").remove("e1");
                supporters("e2", "l3").add(0, "e1");
            }
        }

        // Draining the started-activity queue means the read after the dialog returns the dial
        // intent and nothing older.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // drops what the screen started on its own (the permission request)
        }
        Robo.click(detail, R.id.tv_phone);
        AlertDialog call = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());
        assertEquals("13800000001", ((TextView) call.findViewById(android.R.id.message)).getText().toString());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handler run before the started activity is read.
        Robo.settle(100);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // The publish intent must name PublishTaskActivity and carry e2's name and employeeId.
        rightAction(detail).performClick();
        Intent publish = shadowOf(detail).getNextStartedActivity();
        assertEquals(PublishTaskActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("李娜", publish.getStringExtra("name"));
        assertEquals("e2", publish.getStringExtra("employeeId"));
    }

    @Test
    public void addTagsRecommendedAndTypedButNotEmptyThenTheDetailReloads() {
        BackendServer server = Robo.server();
        EmployeeDetailActivity detail = openEmployee("李娜");
        // The label count before the test; the finally block truncates back to it.
        int before = labels("e2").size();
        tapTag(detail, 0);
        AddTagActivity add = (AddTagActivity) Robo.next(detail);
        TagFlowLayout recommended = Robo.view(add, R.id.tagFlowLayout);
        Robo.waitUntil("the recommended tags", () -> recommended.getChildCount() == 6);
        assertEquals("细心", Robo.texts(recommended.getChildAt(2)).get(0));
        try {
            // A blank entry (ASCII spaces around an ideographic space) must be rejected with a
            // toast while the screen stays open.
            Robo.type(add, R.id.et_tag_edit, " \u3000 ");
            Robo.click(add, R.id.tv_right);
            assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());

            // Picks one recommended chip and types one new tag, so two tags are sent and two
            // labels are appended.
            recommended.getChildAt(2).performClick();
            Robo.type(add, R.id.et_tag_edit, "好搭档");
            Robo.click(add, R.id.tv_right);
            Robo.waitUntil("the tags added", () -> add.isFinishing());
            assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
            // The test expects result code 9998 and a bundle holding both added tags, and passes
            // both on to the detail page below.
            assertEquals(9998, shadowOf(add).getResultCode());
            Intent result = shadowOf(add).getResultIntent();
            assertEquals(2, result.getBundleExtra("addedTagList").getParcelableArrayList("addedTagList").size());
            assertEquals(before + 2, labels("e2").size());

            // The result is delivered to the detail page by hand; the page then reloads: 3 chips +
            // 2 new tags = 5.
            shadowOf(detail).receiveResult(add.getIntent(), 9998, result);
            Robo.waitUntil("the reloaded tags", () -> tags(detail).size() == 5);
            assertEquals(Arrays.asList("好搭档", "赞", "1"), tags(detail).get(3));
            assertEquals(Arrays.asList("细心", "赞", "1"), tags(detail).get(4));
        } finally {
            synchronized (server) {
                // Removing at index before repeatedly drops everything appended after the original
                // labels.
                while (labels("e2").size() > before) {
                    labels("e2").remove(before);
                }
            }
        }
    }

    // ---- rules: a like is shown at once and rolled back when the server refuses it ----

    @Test
    public void likeIsRolledBackWhenTheServerRefusesIt() {
        BackendServer server = Robo.server();
        EmployeeDetailActivity detail = openEmployee("李娜");
        // Takes e2's second label (shown as chip 2) and removes it from the server, so the like
        // refers to a label that no longer exists.
        Map<String, Object> patience = labels("e2").get(1);
        synchronized (server) {
            labels("e2").remove(patience);
        }
        try {
            tapTag(detail, 2);
            // The like shows at once (0 to 1 with 赞) before the server refuses it.
            assertEquals(Arrays.asList("耐心", "赞", "1"), tags(detail).get(2));
            Robo.waitUntil("the rollback", () -> tags(detail).get(2).equals(Arrays.asList("耐心", "0")));
        } finally {
            synchronized (server) {
                // Puts the label back at its original index 1.
                labels("e2").add(1, patience);
            }
        }
    }
}
