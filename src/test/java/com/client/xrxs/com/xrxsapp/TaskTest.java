/*
 * These tests cover the task screens: the received and sent task lists, the task detail, and
 * publishing a task, all backed by the shared backend replacement's tasks list. addTask puts a
 * task into that server state under the server's lock, and each test removes or recalls the tasks
 * it added in a finally block so later tests see the seeded data. The list helpers reach each
 * tab's RecyclerView through the pager adapter's fragments, and rows are found by their
 * description text. The paging tests rely on a page of ten rows, shown here as eleven adapter
 * items because a footer is counted too.
 */
package com.client.xrxs.com.xrxsapp;

import static com.client.xrxs.com.xrxsapp.WorkTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.activity.PublishTaskActivity;
import com.client.xrxs.com.xrxsapp.activity.SearchActivity;
import com.client.xrxs.com.xrxsapp.activity.TaskDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.TaskListActivity;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;

import backend.BackendServer;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tasks: my tasks, task detail, publishing; then the list paging rules. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    @BeforeClass
    public static void backend() {
        Robo.server();
    }


    /** Logs in, taps the work tab's 任务 tile and waits for both lists. */
    static TaskListActivity openTasks() {
        MainActivity main = WorkTabTest.login();
        TaskListActivity tasks = (TaskListActivity) Robo.open(WorkTabTest.tapTile(main, "任务"));
        // The task list loads its two tabs' fragments on its own, so the test waits until both
        // RecyclerViews have adapters before anything reads them.
        Robo.waitUntil("both task lists", () -> list(tasks, 0).getAdapter() != null && list(tasks, 1).getAdapter() != null);
        return tasks;
    }

    static View page(Activity tasks, int tab) {
        ViewPager pager = Robo.view(tasks, R.id.viewpager);
        // The fragment comes from the pager adapter's getItem, and its view is that fragment's
        // content, where the tab's list and refresh layout live.
        return ((PagerFragmentAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    static RecyclerView list(Activity tasks, int tab) {
        return page(tasks, tab).findViewById(R.id.recyclerView);
    }

    /** Rows (footer included) the list's adapter holds. */
    static int count(Activity tasks, int tab) {
        // Ten tasks show as 11 here, because the footer row is counted as well.
        return list(tasks, tab).getAdapter().getItemCount();
    }

    /**
     * A counter added to each new task's time, so tasks made within the same millisecond still get
     * distinct, increasing times and the last one added sorts newest.
     */
    private static int added;

    /** Adds a task to the backend, newest of all. */
    static Map<String, Object> addTask(String publisher, String receiver, String description, int percent) {
        BackendServer server = Robo.server();
        Map<String, Object> receiverEntry = new LinkedHashMap<>(Map.of("employeeId", receiver, "percent", percent, "remark", ""));
        // The taskId uses nanoTime so it is unique per call. The due value is in seconds, one day
        // from now, while the time is kept in milliseconds.
        Map<String, Object> task = new LinkedHashMap<>(Map.of("taskId", "tc" + System.nanoTime(), "companyId", "c1",
                "publisherId", publisher, "description", description, "at", System.currentTimeMillis() + (++added),
                "due", (int) (System.currentTimeMillis() / 1000) + 86400, "receivers", new ArrayList<>(List.of(receiverEntry))));
        synchronized (server) {
            tasks().add(task);
        }
        return task;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> tasks() {
        return (List<Map<String, Object>>) Robo.server().state().get("tasks");
    }

    static void remove(List<Map<String, Object>> added) {
        synchronized (Robo.server()) {
            // removeAll matches by equality of the maps, and these are the same maps addTask put
            // in, so exactly those tasks are removed.
            tasks().removeAll(added);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> receiver(Map<String, Object> task) {
        // Only the first receiver is read; every task addTask makes has exactly one.
        return ((List<Map<String, Object>>) task.get("receivers")).get(0);
    }

    /** Taps the positive button of the latest dialog. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The app's dialogs may be either the support AlertDialog or the platform one, and each
        // class has to be cast separately to reach its button.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Opens the task's row of the tab and returns the detail screen, loaded. */
    static TaskDetailActivity openDetail(TaskListActivity tasks, int tab, String description) {
        row(list(tasks, tab), description).findViewById(R.id.ll_main).performClick();
        TaskDetailActivity detail = (TaskDetailActivity) Robo.next(tasks);
        // The detail loads over the network, so the test waits for its description text to match
        // the row that was tapped.
        Robo.waitUntil("the task detail", () -> description.equals(((TextView) Robo.view(detail, R.id.tv_description)).getText().toString()));
        return detail;
    }

    @Test
    public void myTasksReceivedAndSentRefreshLoadMoreAndRecall() {
        List<Map<String, Object>> added = new ArrayList<>();
        try {
            for (int i = 1; i <= 10; i++) {
                added.add(addTask("e2", "e1", "批量任务" + i, 10));
            }
            Map<String, Object> sent = addTask("e1", "e5", "待撤回的任务", 0);
            added.add(sent);
            // Counts the non-recalled tasks that e1 receives, including the seeded ones, which is
            // the full length of the received list once every page has loaded.
            long received = tasks().stream().filter(t -> !Boolean.TRUE.equals(t.get("recalled"))
                    && ((List<?>) t.get("receivers")).stream().anyMatch(r -> "e1".equals(((Map<?, ?>) r).get("employeeId")))).count();
            TaskListActivity tasks = openTasks();
            assertEquals(List.of("待办任务", "已发出任务"), List.of(((ViewPager) Robo.view(tasks, R.id.viewpager)).getAdapter().getPageTitle(0).toString(),
                    ((ViewPager) Robo.view(tasks, R.id.viewpager)).getAdapter().getPageTitle(1).toString()));
            assertTrue(Robo.texts(row(list(tasks, 0), "批量任务10")).contains("李娜 (汇报对象) 发起"));
            // The first page holds ten rows plus the footer.
            assertEquals(11, count(tasks, 0));
            assertTrue(Robo.texts(row(list(tasks, 1), "修复登录页适配问题")).contains("王强、刘洋  接收"));

            // Scrolling to the footer at position 10 asks for the next page; afterwards the count
            // equals every received task, because the footer is gone once the last page is in.
            list(tasks, 0).scrollToPosition(10);
            Robo.waitUntil("the second page", () -> count(tasks, 0) == received);

            added.add(addTask("e3", "e1", "刷新后的新任务", 0));
            MainFeedTest.pull(page(tasks, 0).findViewById(R.id.swipeRefreshLayout));
            // A pull-to-refresh reloads from the first page only, so the count drops back to 11
            // and the newest task leads the list.
            Robo.waitUntil("the first page again", () -> count(tasks, 0) == 11);
            list(tasks, 0).scrollToPosition(0);
            Robo.settle(100);
            row(list(tasks, 0), "刷新后的新任务");

            row(list(tasks, 1), "待撤回的任务").findViewById(R.id.ll_main).performLongClick();
            // A long press on a sent task opens the recall dialog instead of the detail page.
            assertEquals(null, shadowOf(tasks).getNextStartedActivity());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            confirm();
            Robo.waitUntil("the recall", () -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(Robo.texts(list(tasks, 1)).toString().contains("待撤回的任务"));
            // The recall reaches the server state and marks the task recalled there.
            assertEquals(true, sent.get("recalled"));
        } finally {
            remove(added);
        }
    }

    @Test
    public void taskDetailUpdatesProgressWithARemark() {
        Map<String, Object> task = addTask("e2", "e1", "更新进度的任务", 20);
        List<Map<String, Object>> added = new ArrayList<>(List.of(task));
        try {
            TaskListActivity tasks = openTasks();
            TaskDetailActivity detail = openDetail(tasks, 0, "更新进度的任务");
            assertEquals("李娜", ((TextView) Robo.view(detail, R.id.tv_name)).getText().toString());
            SeekBar seek = Robo.view(detail, R.id.seekbar);
            assertEquals(20, seek.getProgress());
            assertFalse(Robo.view(detail, R.id.btn_send).isEnabled());
            seek.setProgress(10);
            // Moving the bar below the task's current 20 is refused, so progress can only go up.
            assertEquals(20, seek.getProgress());
            seek.setProgress(60);
            Robo.type(detail, R.id.et_remarks, "接口已联调");
            Robo.click(detail, R.id.btn_send);
            Robo.waitUntil("the page to close", detail::isFinishing);
            assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
            assertEquals(60, receiver(task).get("percent"));
            assertEquals("接口已联调", receiver(task).get("remark"));
            Intent data = shadowOf(detail).getResultIntent();
            assertTrue(data.getBooleanExtra("isUpdate", false));

            added.add(addTask("e3", "e1", "刚收到的任务", 0));
            added.add(addTask("e1", "e6", "刚发出的任务", 0));
            // The list's onActivityResult is fed the detail's result under request code 9989,
            // which makes both tabs reload and pick up the two tasks added after the update.
            shadowOf(tasks).receiveResult(new Intent(tasks, TaskDetailActivity.class), 9989, data);
            Robo.waitUntil("both lists reloaded", () -> Robo.texts(list(tasks, 0)).contains("刚收到的任务")
                    && Robo.texts(list(tasks, 1)).contains("刚发出的任务"));
        } finally {
            remove(added);
        }
    }

    @Test
    public void sentTaskDetailIsReadOnlyAndRecallsTheLastTask() {
        Map<String, Object> task = addTask("e1", "e6", "详情里撤回的任务", 40);
        Map<String, Object> other = MainFeedTest.record("tasks", "taskId", "t3");
        try {
            synchronized (Robo.server()) {
                // The seeded t3 is marked recalled so that the new task is the only sent task
                // left, and recalling it leaves the sent tab empty.
                other.put("recalled", true);
            }
            TaskListActivity tasks = openTasks();
            TaskDetailActivity detail = openDetail(tasks, 1, "详情里撤回的任务");
            assertEquals(View.GONE, Robo.view(detail, R.id.btn_send).getVisibility());
            assertEquals(View.GONE, Robo.view(detail, R.id.ll_my_complete).getVisibility());
            // The recall action is the title bar's third child, and its text is set only once the
            // detail has loaded.
            TextView recall = (TextView) ((ViewGroup) Robo.view(detail, R.id.title_bar)).getChildAt(2);
            Robo.waitUntil("the recall action", () -> "撤销".equals(recall.getText().toString()));
            recall.performClick();
            confirm();
            Robo.waitUntil("the page to close", detail::isFinishing);
            assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
            assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isDel", false));
            assertEquals(true, task.get("recalled"));
            shadowOf(tasks).receiveResult(new Intent(tasks, TaskDetailActivity.class), 9989, shadowOf(detail).getResultIntent());
            Robo.waitUntil("the emptied list", () -> !Robo.texts(list(tasks, 1)).toString().contains("详情里撤回的任务"));
            assertTrue(Robo.texts(page(tasks, 1)).contains("您近期没有发布任务哦~"));
        } finally {
            // t3's flag is taken off again even on failure, so later tests see the seeded sent
            // tasks.
            other.remove("recalled");
            remove(List.of(task));
        }
    }

    @Test
    public void aTaskThatNoLongerExistsShowsNoTask() {
        Map<String, Object> task = addTask("e4", "e1", "已被撤回的任务", 0);
        try {
            TaskListActivity tasks = openTasks();
            synchronized (Robo.server()) {
                // The task is recalled after the list has loaded, so its row still shows while the
                // server no longer returns it.
                task.put("recalled", true);
            }
            row(list(tasks, 0), "已被撤回的任务").findViewById(R.id.ll_main).performClick();
            TaskDetailActivity detail = (TaskDetailActivity) Robo.next(tasks);
            Robo.waitUntil("the no-task view", () -> Robo.view(detail, R.id.tv_no_task).getVisibility() == View.VISIBLE);
            // A missing task hides the detail's scroll view and shows only the no-task view.
            assertEquals(View.GONE, Robo.view(detail, R.id.scrollView).getVisibility());
        } finally {
            remove(List.of(task));
        }
    }

    @Test
    public void publishATaskToPickedEmployeesWithDateAndTime() {
        TaskListActivity tasks = openTasks();
        ((ViewGroup) Robo.view(tasks, R.id.title_bar)).getChildAt(2).performClick();
        // The publish page is started for a result under 9989, the same code the list's result
        // handling uses above.
        assertEquals(9989, shadowOf(tasks).peekNextStartedActivityForResult().requestCode);
        PublishTaskActivity publish = (PublishTaskActivity) Robo.next(tasks);
        View send = Robo.view(publish, R.id.btn_send);
        // Send stays disabled until a description, a time and a receiver are all set.
        assertFalse(send.isEnabled());

        Robo.type(publish, R.id.et_description, "准备季度汇报材料");
        Robo.click(publish, R.id.rl_time);
        Robo.settle(100);
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 is May, which the time text below shows as 5月.
        date.updateDate(2031, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.settle(100);
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(17, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.settle(100);
        assertEquals("5月20日  17:30", ((TextView) Robo.view(publish, R.id.tv_time)).getText().toString());
        assertFalse(send.isEnabled());
        // Another date whose time picker is cancelled changes nothing.
        Robo.click(publish, R.id.rl_time);
        Robo.settle(100);
        date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2031, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.settle(100);
        // Cancelling the time picker after a new date keeps the earlier date and time, so the text
        // stays at 5月20日 17:30.
        ShadowDialog.getLatestDialog().cancel();
        Robo.settle(100);
        assertEquals("5月20日  17:30", ((TextView) Robo.view(publish, R.id.tv_time)).getText().toString());

        Robo.click(publish, R.id.rl_add);
        Intent pick = shadowOf(publish).peekNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra("isChecking", false));
        SearchActivity search = (SearchActivity) Robo.next(publish);
        Intent result = PickerTest.pick(search, "王", "王强");
        // The picker's result comes back under 9990, and picking 王强 fills the receiver field and
        // enables send.
        shadowOf(publish).receiveResult(pick, 9990, result);
        assertEquals("王强", ((TextView) Robo.view(publish, R.id.tv_add_employee)).getText().toString());
        assertTrue(send.isEnabled());
        Robo.type(publish, R.id.et_description, "");
        // Clearing the description disables send again, so every field is checked on each change.
        assertFalse(send.isEnabled());
        Robo.type(publish, R.id.et_description, "准备季度汇报材料");

        Robo.click(publish, R.id.btn_send);
        confirm();
        Robo.waitUntil("the page to close", publish::isFinishing);
        assertTrue(shadowOf(publish).getResultIntent().getBooleanExtra("isAdd", false));
        Map<String, Object> task = tasks().stream().filter(t -> "准备季度汇报材料".equals(t.get("description"))).findFirst().get();
        try {
            assertEquals("e1", task.get("publisherId"));
            assertEquals("e3", receiver(task).get("employeeId"));
            // The due value sent to the server is in epoch seconds for the chosen local date and
            // time.
            assertEquals(java.time.LocalDateTime.of(2031, 5, 20, 17, 30).atZone(java.time.ZoneId.systemDefault()).toEpochSecond(),
                    ((Number) task.get("due")).longValue());
        } finally {
            synchronized (Robo.server()) {
                // The published task is only marked recalled rather than removed, which keeps it
                // out of every list in later tests.
                task.put("recalled", true);
            }
        }
    }

    @Test
    public void anExactlyFullLastPageEndsLoadingOnAnEmptyPage() {
        List<Map<String, Object>> added = new ArrayList<>();
        try {
            long received = tasks().stream().filter(t -> !Boolean.TRUE.equals(t.get("recalled"))
                    && ((List<?>) t.get("receivers")).stream().anyMatch(r -> "e1".equals(((Map<?, ?>) r).get("employeeId")))).count();
            // Adds tasks until e1 receives exactly twenty. If twenty or more already exist, none
            // are added, and the exact-fit case only holds when exactly twenty exist.
            for (long i = received; i < 20; i++) {
                added.add(addTask("e2", "e1", "凑满两页" + i, 0));
            }
            TaskListActivity tasks = openTasks();
            assertEquals(11, count(tasks, 0));
            list(tasks, 0).scrollToPosition(10);
            Robo.waitUntil("the second page", () -> count(tasks, 0) == 21);
            list(tasks, 0).scrollToPosition(20);
            // Exactly two full pages make the list ask for a third. That page comes back empty, so
            // the footer goes and 20 rows remain, without the empty-list text.
            Robo.waitUntil("the empty third page", () -> count(tasks, 0) == 20);
            assertEquals(View.GONE, page(tasks, 0).findViewById(R.id.tv_no_data_remind).getVisibility());
        } finally {
            remove(added);
        }
    }

    /** A next page of sent tasks that failed is asked for again once the list can load more. */
    @Test
    public void aFailedNextPageIsAskedForAgain() {
        List<Map<String, Object>> added = new ArrayList<>();
        try {
            for (int i = 0; i < 12; i++) {
                added.add(addTask("e1", "e5", "分页任务" + i, 0));
            }
            TaskListActivity tasks = openTasks();
            assertEquals(11, count(tasks, 1));
            // With the server down, the request for the second sent page fails, and the list keeps
            // the first page.
            Robo.serverDown(() -> {
                list(tasks, 1).scrollToPosition(10);
                Robo.settle(300);
            });
            MainFeedTest.row(list(tasks, 1), "分页任务11").findViewById(R.id.ll_main).performLongClick();
            // Recalling a task is a successful request, after which the list can load more again.
            confirm();
            Robo.waitUntil("the recall", () -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
            list(tasks, 1).scrollToPosition(count(tasks, 1) - 1);
            // Scrolling to the end asks for the failed page again, and the oldest task, 分页任务0, now
            // shows.
            Robo.waitUntil("the second page", () -> count(tasks, 1) > 10);
            MainFeedTest.row(list(tasks, 1), "分页任务0");
        } finally {
            remove(added);
        }
    }

    /** A task list the system recreates keeps each tab's own tasks. */
    @Test
    public void recreatedTaskListKeepsEachTabsTasks() {
        MainActivity main = WorkTabTest.login();
        ActivityController<TaskListActivity> controller = Robolectric.buildActivity(TaskListActivity.class, WorkTabTest.tapTile(main, "任务")).setup();
        // recreate() rebuilds the activity and its fragments, and each tab must still show its own
        // tasks, the received one and the sent one.
        controller.recreate();
        ViewPager pager = Robo.view(controller.get(), R.id.viewpager);
        Robo.waitUntil("both lists", () -> Robo.texts(pager).containsAll(List.of("完成首页改版设计评审", "修复登录页适配问题")));
    }
}
