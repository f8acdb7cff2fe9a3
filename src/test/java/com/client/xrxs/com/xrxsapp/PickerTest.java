/*
 * Covers the employee picker, SearchActivity, and the department picker, SelectDepartmentActivity.
 * The helpers chain together. openPublish reaches the publish-task screen from the task list, and
 * openPicker opens the picker from its add row and waits for the organisation tree. tapResult
 * searches a keyword and taps one result, and pick confirms and returns the result intent. names()
 * turns that intent's "list" extra into "id name" strings. People come back with result code 9990
 * and departments with 9988. Tests feed them to the caller through receiveResult to check the
 * caller's label.
 */
package com.client.xrxs.com.xrxsapp;

import static com.client.xrxs.com.xrxsapp.AttendancePayrollTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.client.xrxs.com.xrxsapp.activity.EmployeeDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.activity.PublishTaskActivity;
import com.client.xrxs.com.xrxsapp.activity.SearchActivity;
import com.client.xrxs.com.xrxsapp.activity.SelectDepartmentActivity;
import com.client.xrxs.com.xrxsapp.activity.ShareActivity;
import com.client.xrxs.com.xrxsapp.activity.TaskListActivity;
import com.client.xrxs.com.xrxsapp.bean.DepartmentItemModel;
import com.client.xrxs.com.xrxsapp.bean.OrganizationItemModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pickers: search and pick employees, pick departments for a share; then the picker's rules. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    @BeforeClass
    public static void backend() {
        // Called once before any test, so the backend exists before the first login.
        Robo.server();
    }


    /** Logs in and opens the publish-task screen from the task list's title icon. */
    static PublishTaskActivity openPublish() {
        MainActivity main = WorkTabTest.login();
        TaskListActivity tasks = (TaskListActivity) Robo.open(WorkTabTest.tapTile(main, "任务"));
        ((ViewGroup) Robo.view(tasks, R.id.title_bar)).getChildAt(2).performClick();
        return (PublishTaskActivity) Robo.next(tasks);
    }

    /** Taps the publish screen's add row and returns the picker it opens, with the organisation loaded. */
    static SearchActivity openPicker(PublishTaskActivity publish) {
        Robo.click(publish, R.id.rl_add);
        SearchActivity search = (SearchActivity) Robo.next(publish);
        // A top-level department showing in rv_organization marks the tree as loaded.
        Robo.waitUntil("the organisation", () -> Robo.texts(Robo.view(search, R.id.rv_organization)).contains("市场部"));
        return search;
    }

    /** Types the keyword, taps the named result, confirms and returns the result intent. */
    static Intent pick(SearchActivity search, String keyword, String name) {
        tapResult(search, keyword, name);
        Robo.click(search, R.id.tv_right);
        // Confirming with at least one person selected finishes the picker.
        assertTrue(search.isFinishing());
        return shadowOf(search).getResultIntent();
    }

    static void tapResult(SearchActivity search, String keyword, String name) {
        Robo.type(search, R.id.et_search, keyword);
        RecyclerView results = Robo.view(search, R.id.rv_result);
        // Both conditions are needed: the result list must be visible and already hold the name
        // for this keyword.
        Robo.waitUntil("the results for " + keyword, () -> results.getVisibility() == View.VISIBLE && Robo.texts(results).contains(name));
        // A short settle lets the result rows lay out before one is looked up.
        Robo.settle(50);
        // The click goes to the row's ll_employee child, not to the row itself.
        WorkTabTest.row(results, name).findViewById(R.id.ll_employee).performClick();
    }

    static List<String> names(Intent result) {
        List<String> names = new ArrayList<>();
        // Each picked model becomes "employeeId name", for example "e2 李娜", kept in the intent's
        // order.
        for (OrganizationItemModel item : result.<OrganizationItemModel>getParcelableArrayListExtra("list")) {
            names.add(item.getEmployeeId() + " " + item.getName());
        }
        return names;
    }

    @Test
    public void searchAndPickEmployeesFromResultsAndTheOrganisation() {
        MainActivity main = WorkTabTest.login();
        Robo.click(main, R.id.rl_search);
        SearchActivity plain = (SearchActivity) Robo.next(main);
        // Opened from the main screen's search, the right button reads "取消" instead of a confirm
        // count.
        assertEquals("取消", text(plain, R.id.tv_right));
        tapResult(plain, "李", "李娜");
        // In this plain mode a tapped result opens the employee's detail with its id, instead of
        // selecting it.
        Intent detail = shadowOf(plain).getNextStartedActivity();
        assertEquals(EmployeeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("e2", detail.getStringExtra("employeeId"));
        Robo.click(main, R.id.rl_search);
        SearchActivity again = (SearchActivity) Robo.next(main);
        // The next search shows a history section that holds the person just opened.
        assertEquals(View.VISIBLE, Robo.view(again, R.id.ll_history).getVisibility());
        assertTrue(Robo.texts(Robo.view(again, R.id.rv_history)).contains("李娜"));

        // Here the publish screen is opened directly by intent, not through the task list.
        PublishTaskActivity publish = (PublishTaskActivity) Robo.open(new Intent(main, PublishTaskActivity.class));
        SearchActivity search = openPicker(publish);
        assertEquals(View.VISIBLE, Robo.view(search, R.id.rl_organization).getVisibility());
        RecyclerView org = Robo.view(search, R.id.rv_organization);
        // Tapping a department drills into it, and its groups and people then replace the tree
        // rows.
        WorkTabTest.row(org, "研发中心").performClick();
        Robo.waitUntil("研发中心's people", () -> Robo.texts(org).contains("李娜"));
        List<String> header = Robo.texts(Robo.view(search, R.id.ll_organization_detail_title));
        // The first three header texts are the company followed by the department name twice.
        assertEquals(List.of("示例科技有限公司", "研发中心", "研发中心"), header.subList(0, 3));
        assertTrue(Robo.texts(org).containsAll(List.of("前端组", "后端组")));
        WorkTabTest.row(org, "李娜").performClick();
        // Tapping a person in the tree selects them: the selected strip appears and the confirm
        // count becomes 1.
        assertEquals(View.VISIBLE, Robo.view(search, R.id.rv_selected).getVisibility());
        assertEquals("确定(1)", text(search, R.id.tv_right));

        Intent result = pick(search, "王", "王强");
        // The picker returns 9990, with e2 picked from the tree and e3 from the search, in that
        // order.
        assertEquals(9990, shadowOf(search).getResultCode());
        assertEquals(List.of("e2 李娜", "e3 王强"), names(result));
    }

    @Test
    public void pickDepartmentsForAShare() {
        MainActivity main = WorkTabTest.login();
        ShareActivity share = (ShareActivity) Robo.open(new Intent(main, ShareActivity.class)
                .putExtra("title", "如何写出好的代码").putExtra("url", Robo.server().url() + "h5/article1").putExtra("imageUrl", ""));
        Robo.click(share, R.id.tv_selected);
        // peek leaves the request queued, so Robo.next can still open the picker it started.
        Intent request = shadowOf(share).peekNextStartedActivityForResult().intent;
        assertEquals(9988, shadowOf(share).peekNextStartedActivityForResult().requestCode);
        SelectDepartmentActivity select = (SelectDepartmentActivity) Robo.next(share);
        RecyclerView depts = Robo.view(select, R.id.rv_organization);
        Robo.waitUntil("the departments", () -> Robo.texts(depts).contains("市场部"));
        Robo.click(select, R.id.iv_check);
        WorkTabTest.row(depts, "市场部").findViewById(R.id.iv_check).performClick();
        // Clicking ll_department drills into 研发中心 rather than checking it.
        WorkTabTest.row(depts, "研发中心").findViewById(R.id.ll_department).performClick();
        Robo.waitUntil("研发中心's groups", () -> Robo.texts(depts).contains("前端组"));
        WorkTabTest.row(depts, "前端组").findViewById(R.id.iv_check).performClick();
        Robo.settle(50);
        // The selected strip lists departments in the order they were checked.
        assertEquals(List.of("市场部", "前端组"), Robo.texts(Robo.view(select, R.id.rv_selected)));

        ((ViewGroup) Robo.view(select, R.id.title_bar)).getChildAt(2).performClick();
        assertTrue(select.isFinishing());
        assertEquals(9988, shadowOf(select).getResultCode());
        // The whole tree comes back serialised as "companyTree". Its root stays unchecked, and the
        // checked ids are joined with a ";" after each one, which gives "d2;d4;" for two
        // departments.
        DepartmentItemModel tree = (DepartmentItemModel) shadowOf(select).getResultIntent().getSerializableExtra("companyTree");
        assertFalse(tree.isChecked());
        assertEquals("d2;d4;", tree.getCheckedIdStr());
        // The picker's result is handed back to the share page under request code 9988, so the
        // page updates its label.
        shadowOf(share).receiveResult(request, 9988, shadowOf(select).getResultIntent());
        // The label joins the names with "、", and its order differs from the strip's order.
        assertEquals("前端组、市场部", text(share, R.id.tv_selected));
    }

    @Test
    public void selectedListRoundTripsThroughThePicker() {
        PublishTaskActivity publish = openPublish();
        SearchActivity first = openPicker(publish);
        tapResult(first, "李", "李娜");
        Intent result = pick(first, "王", "王强");
        // The request the publish screen started is needed so receiveResult can match it.
        Intent request = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(request, 9990, result);
        // The publish screen joins the picked names with "、".
        assertEquals("李娜、王强", text(publish, R.id.tv_add_employee));

        SearchActivity second = openPicker(publish);
        // The earlier picks are passed in as "selectedList", so the picker opens with both already
        // selected.
        assertEquals(2, second.getIntent().getParcelableArrayListExtra("selectedList").size());
        RecyclerView strip = Robo.view(second, R.id.rv_selected);
        assertEquals("确定(2)", text(second, R.id.tv_right));
        Robo.settle(50);
        // Tapping a name in the selected strip unselects it.
        WorkTabTest.row(strip, "李娜").performClick();
        assertEquals("确定(1)", text(second, R.id.tv_right));
        // Tapping 王强's result again toggles him off, so no one is left selected and the button
        // loses its count.
        tapResult(second, "王", "王强");
        assertEquals("确定", text(second, R.id.tv_right));
        Robo.click(second, R.id.tv_right);
        // Confirming with no one selected shows a toast and keeps the picker open.
        assertEquals("您还未选择任何人", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        tapResult(second, "陈", "陈静");
        Robo.click(second, R.id.tv_right);
        // Only the last pick remains in the result.
        assertEquals(List.of("e5 陈静"), names(shadowOf(second).getResultIntent()));
    }

    @Test
    public void pickedPeopleLeadTheHistoryAndClearEmptiesIt() {
        PublishTaskActivity publish = openPublish();
        SearchActivity first = openPicker(publish);
        tapResult(first, "李", "李娜");
        pick(first, "赵", "赵磊");
        SearchActivity second = openPicker(publish);
        Robo.settle(50);
        // History lists the most recent pick first: 赵磊 was picked after 李娜.
        assertEquals(List.of("赵磊", "李娜"), TeamTest.names(Robo.view(second, R.id.rv_history), R.id.tv_name).subList(0, 2));
        Robo.click(second, R.id.tv_clear);
        // Clearing hides the whole history section.
        assertEquals(View.GONE, Robo.view(second, R.id.ll_history).getVisibility());
    }

    @Test
    public void aDepartmentWithoutGroupsKeepsNoBackRowWhenSelectedOnlyIsToggled() {
        SearchActivity search = openPicker(openPublish());
        RecyclerView org = Robo.view(search, R.id.rv_organization);
        WorkTabTest.row(org, "研发中心").performClick();
        Robo.waitUntil("研发中心's groups", () -> Robo.texts(org).contains("前端组"));
        WorkTabTest.row(org, "前端组").performClick();
        // Waits until the group's people show and its sibling group is gone, which means the
        // group's own page is bound.
        Robo.waitUntil("前端组's people", () -> Robo.texts(org).contains("张伟") && !Robo.texts(org).contains("后端组"));
        // rl_switch is toggled twice, so the view ends where it started.
        Robo.click(search, R.id.rl_switch);
        Robo.click(search, R.id.rl_switch);
        // After the two toggles the list must hold exactly one row; an added back row would make
        // it two.
        assertEquals(1, org.getAdapter().getItemCount());
    }

    @Test
    public void aFailedDepartmentLoadEndsTheLoadingState() {
        MainActivity main = WorkTabTest.login();
        Robo.serverDown(() -> {
            // Opened while the server is down, so the department request fails.
            SelectDepartmentActivity select = (SelectDepartmentActivity) Robo.open(new Intent(main, SelectDepartmentActivity.class));
            // The loading view must hide even when the request fails.
            Robo.waitUntil("the loading state to end", () -> Robo.view(select, R.id.tv_loading).getVisibility() == View.GONE);
        });
    }

    @Test
    public void withTheViewSwitchOffThePickerOnlySearchesAndAMissShowsNoData() {
        PublishTaskActivity publish = openPublish();
        // The viewSwitch preference is turned off before the picker opens, since the picker reads
        // it when it starts.
        publish.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context.MODE_PRIVATE).edit().putBoolean("viewSwitch", false).commit();
        Robo.click(publish, R.id.rl_add);
        SearchActivity search = (SearchActivity) Robo.next(publish);
        // There is no visible change to wait for, so a fixed settle lets the picker apply the
        // switch.
        Robo.settle(300);
        assertEquals(View.GONE, Robo.view(search, R.id.rl_organization).getVisibility());
        assertEquals(View.GONE, Robo.view(search, R.id.rv_selected).getVisibility());
        Robo.type(search, R.id.et_search, "查无此人");
        // A keyword that matches nobody shows the no-data notice and hides the result list.
        Robo.waitUntil("the no-data notice", () -> Robo.view(search, R.id.ll_no_data_remind).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Robo.view(search, R.id.rv_result).getVisibility());
        // Even with the switch off, searching and picking still return a person.
        Intent result = pick(search, "刘", "刘洋");
        assertEquals(List.of("e4 刘洋"), names(result));
    }
}
