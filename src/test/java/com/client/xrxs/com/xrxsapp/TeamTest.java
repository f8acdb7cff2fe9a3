/*
 * Drives the team screens through Robolectric against the backend that Robo.server() returns.
 * openTeam logs in through the work tab and returns the team activity once its pager has an
 * adapter. The page, titles, choose, names and text helpers then read pager pages, tab titles,
 * picker rows and row texts. Tests that change the backend's state (departmentData, haveMemberTab,
 * the employees list) do so inside synchronized(server) blocks. They undo the change in a finally
 * block or through the Runnable that addColleagues returns, so later tests see the seeded data.
 * Expected counts and orders come from that seed, and ranked recomputes a dimension's order from
 * it.
 */
package com.client.xrxs.com.xrxsapp;

import static com.client.xrxs.com.xrxsapp.MainFeedTest.rebind;
import static com.client.xrxs.com.xrxsapp.WorkTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.client.xrxs.com.xrxsapp.activity.AbilityRankActivity;
import com.client.xrxs.com.xrxsapp.activity.EmployeeAvilityDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.H5Activity;
import com.client.xrxs.com.xrxsapp.activity.MyTeamAbilityDataActivity;
import com.client.xrxs.com.xrxsapp.activity.MyTeamActivity;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Team jobs: my team, department stats, member search, team ability, ranking,
 *  an employee's ability, dimension scores; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    /**
     * Runs once before any test, so the backend exists before openTeam or departmentData read its
     * state.
     */
    @BeforeClass
    public static void backend() {
        Robo.server();
    }


    /** Logs in, opens the work tab and taps its 我的团队 tile; waits for the tabs. */
    static MyTeamActivity openTeam() {
        // The cast holds only while the tile's intent starts MyTeamActivity; a ClassCastException
        // here means the tile opened some other screen.
        MyTeamActivity team = (MyTeamActivity) Robo.open(WorkTabTest.tapTile(WorkTabTest.login(), "我的团队"));
        ViewPager pager = Robo.view(team, R.id.viewPager);
        // page and titles dereference the adapter, so it must be non-null first; the extra settle
        // then gives the page fragments time to create the views that page reads through
        // getView().
        Robo.waitUntil("the team tabs", () -> pager.getAdapter() != null);
        Robo.settle(100);
        return team;
    }

    /** The view of the pager's page i (pager id R.id.viewPager). */
    static View page(Activity activity, int i) {
        ViewPager pager = Robo.view(activity, R.id.viewPager);
        // getView() is null until the fragment's view exists, so callers first wait for the pager
        // as openTeam does, or they get a NullPointerException on findViewById.
        return ((PagerFragmentAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /**
     * Keeps the adapter's page order, so a list comparison checks both which pages exist and where
     * they sit, e.g. [部门, 能力] when the member tab is switched off.
     */
    static List<String> titles(Activity activity) {
        ViewPager pager = Robo.view(activity, R.id.viewPager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /** Taps the item in the shown MaterialDialog list, then its positive button when it has one. */
    static void choose(String item) {
        // Takes the most recently shown dialog, so the click that opens the picker must come just
        // before this call; otherwise an older dialog would be searched.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The pause lets the dialog's RecyclerView lay out its rows, so row can find the item
        // among them.
        Robo.settle(100);
        row(dialog.getRecyclerView(), item).performClick();
        // Some pickers close on the row tap and others wait for confirmation; the positive button
        // is clicked only when the dialog is still up and that button is visible, so one helper
        // serves both kinds.
        if (dialog.isShowing() && dialog.getActionButton(DialogAction.POSITIVE).getVisibility() == View.VISIBLE) {
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
        }
    }

    /** The texts of the view with the id in each laid-out row of the list. */
    static List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, not every adapter item, so a long list yields just the
        // rows that fit; a row without the id, such as a header, is skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(id);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The backend's department card data, whose fields a test may change under the server's lock. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> departmentData() {
        // Tests change this map in place, so each change is made under synchronized(server) and
        // put back in a finally block.
        return (Map<String, Object>) Robo.server().state().get("departmentData");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Adds n colleagues (同事01.., low scores, 市场部) to the backend; the returned runnable removes them. */
    @SuppressWarnings("unchecked")
    static Runnable addColleagues(int n) {
        BackendServer server = Robo.server();
        List<Map<String, Object>> employees = (List<Map<String, Object>>) server.state().get("employees");
        List<Map<String, Object>> added = new ArrayList<>();
        synchronized (server) {
            for (int i = 1; i <= n; i++) {
                // Each clone copies employees.get(5), so the seed needs at least six employees,
                // and the clone keeps that entry's other fields (department, company). Only id,
                // name, mobile, avatar, scores and labels are replaced; the fresh labels list
                // stops clones from sharing the template's list.
                Map<String, Object> e = new LinkedHashMap<>(employees.get(5));
                // %02d gives two digits, e.g. i = 12 yields e912, 同事12 and 13900000012; an n above
                // 99 would give three digits.
                e.put("employeeId", String.format("e9%02d", i));
                e.put("name", String.format("同事%02d", i));
                e.put("mobile", String.format("139000000%02d", i));
                e.put("avatar", "");
                // Four scores of 1 and a last score of i/100, e.g. 0.12 for 同事12, so among clones
                // a higher number ranks higher on that dimension. The scores are strings like the
                // seed's, because ranked parses them with Double.parseDouble.
                e.put("scores", Arrays.asList("1", "1", "1", "1", String.valueOf(i / 100.0)));
                e.put("labels", new ArrayList<>());
                added.add(e);
            }
            // The clones are appended in one addAll under the server's lock, so the list is never
            // seen half-filled.
            employees.addAll(added);
        }
        return () -> {
            synchronized (server) {
                // removeAll matches by Map equality; each clone differs from every seeded entry by
                // its employeeId, so only the clones are removed.
                employees.removeAll(added);
            }
        };
    }

    @Test
    public void myTeamHasDepartmentMemberAndAbilityTabs() {
        MyTeamActivity team = openTeam();
        assertEquals(Arrays.asList("部门", "成员", "能力"), titles(team));
        // Both the adapter titles and the visible tab strip are checked, so the page order and the
        // labels the user sees must agree.
        assertTrue(Robo.texts(Robo.view(team, R.id.tabs)).containsAll(Arrays.asList("部门", "成员", "能力")));
    }

    @Test
    public void departmentStatsFollowTheDepartmentMonthAndTypePickers() {
        View tab = page(openTeam(), 0);
        RecyclerView cards = tab.findViewById(R.id.recyclerView);
        // The cards fill in only after the department data arrives, so the checks below wait for
        // the 团队概况 card first.
        Robo.waitUntil("the department data", () -> Robo.texts(cards).contains("团队概况"));
        assertEquals("示例科技有限公司", text(tab, R.id.tv_department));
        // The month picker starts on the current month in YearMonth's yyyy-MM form.
        assertEquals(YearMonth.now().toString(), text(tab, R.id.tv_date));
        assertEquals("成长", text(tab, R.id.tv_type));
        // The seeded company has six members; the same count plus 12 clones gives the 18 that the
        // paging test expects.
        assertTrue(Robo.texts(cards).contains("示例科技有限公司共有 6 名成员"));

        tab.findViewById(R.id.rl_department).performClick();
        choose("研发中心");
        Robo.waitUntil("研发中心's data", () -> Robo.texts(cards).contains("研发中心共有 4 名成员"));
        assertEquals("研发中心", text(tab, R.id.tv_department));

        String lastMonth = YearMonth.now().minusMonths(1).toString();
        // The wait needs a new adapter as well as the new date text, so it ends only after the
        // chosen month's cards have been bound.
        RecyclerView.Adapter before = cards.getAdapter();
        tab.findViewById(R.id.rl_date).performClick();
        choose(lastMonth);
        Robo.waitUntil("the month's data", () -> text(tab, R.id.tv_date).equals(lastMonth) && cards.getAdapter() != before);

        // A card opens its details on a tap.
        assertFalse(Robo.texts(cards).contains("司龄满一年"));
        // Tapping the card's ll_main expands it; 司龄满一年 is absent before the tap and present after
        // it.
        row(cards, "团队概况").findViewById(R.id.ll_main).performClick();
        Robo.waitUntil("the card's details", () -> Robo.texts(cards).contains("司龄满一年"));

        tab.findViewById(R.id.rl_type).performClick();
        choose("考勤");
        Robo.waitUntil("the attendance cards", () -> Robo.texts(cards).contains("出勤概况"));
        // After switching to 考勤, the date field is relabelled and keeps the month picked earlier,
        // so a type change does not reset the month.
        assertEquals("考勤月份", text(tab, R.id.tv_date_title));
        assertEquals(lastMonth, text(tab, R.id.tv_date));
        assertFalse(Robo.texts(cards).contains("团队概况"));
        // The month's records give the figures (every seeded member follows e1's pattern); a month without any has no cards.
        List<Map<String, Object>> days = AttendancePayrollTest.records(YearMonth.now().minusMonths(1));
        // The expected average is the number of last month's records counted for value 1 plus
        // those counted for value 2, e.g. 18 and 2 give 本月平均出勤 20 天.
        long present = AttendancePayrollTest.count(days, 1) + AttendancePayrollTest.count(days, 2);
        assertTrue(Robo.texts(cards).contains("本月平均出勤 " + present + " 天"));
        // Two months back has no seeded records, so the list shows the empty text 还没有数据哦 and no
        // attendance cards.
        String earlier = YearMonth.now().minusMonths(2).toString();
        tab.findViewById(R.id.rl_date).performClick();
        choose(earlier);
        Robo.waitUntil("the earlier month's data", () -> text(tab, R.id.tv_date).equals(earlier) && Robo.texts(cards).contains("还没有数据哦"));
        assertFalse(Robo.texts(cards).contains("出勤概况"));
    }

    @Test
    public void theTypePickerCopesWithNoTypesAndAShorterDateRange() {
        Object types;
        synchronized (Robo.server()) {
            // remove returns the old list so that finally can restore it even if an assertion
            // fails; with no types, tapping the type picker shows an error toast instead of a
            // dialog.
            types = departmentData().remove("typeList");
        }
        try {
            View tab = page(openTeam(), 0);
            RecyclerView cards = tab.findViewById(R.id.recyclerView);
            Robo.waitUntil("the department data", () -> Robo.texts(cards).contains("团队概况"));
            tab.findViewById(R.id.rl_type).performClick();
            assertEquals("数据异常，请退出重试", ShadowToast.getTextOfLatestToast());

            // The types come with the next month's data, whose attendance type offers only this month.
            synchronized (Robo.server()) {
                departmentData().put("typeList", types);
                departmentData().put("attendanceTimeRange", List.of(YearMonth.now().toString()));
            }
            RecyclerView.Adapter before = cards.getAdapter();
            tab.findViewById(R.id.rl_date).performClick();
            // Picking a month forces a reload, which is how the restored typeList and the new
            // range reach the screen.
            choose(YearMonth.now().minusMonths(2).toString());
            Robo.waitUntil("the month's data", () -> cards.getAdapter() != before);
            tab.findViewById(R.id.rl_type).performClick();
            choose("考勤");
            assertEquals(YearMonth.now().toString(), text(tab, R.id.tv_date));
        } finally {
            // Both edits are undone whatever the outcome, leaving departmentData as the other
            // tests expect it.
            synchronized (Robo.server()) {
                departmentData().put("typeList", types);
                departmentData().remove("attendanceTimeRange");
            }
        }
    }

    @Test
    public void searchedMemberOpensItsPage() {
        MyTeamActivity team = openTeam();
        View tab = page(team, 1);
        RecyclerView list = tab.findViewById(R.id.rv_search);
        // The member list loads on its own; searching before it fills would race the first load.
        Robo.waitUntil("the members", () -> Robo.texts(list).contains("李娜"));
        tab.findViewById(R.id.tv_search).performClick();
        Robo.waitUntil("the search box", () -> tab.findViewById(R.id.et_search).getVisibility() == View.VISIBLE);
        ((TextView) tab.findViewById(R.id.et_search)).setText("王");
        Robo.waitUntil("王强 alone", () -> !Robo.texts(list).contains("李娜") && Robo.texts(list).contains("后端组"));
        row(list, "后端组").findViewById(R.id.ll_employee).performClick();
        Intent started = shadowOf(team).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("王强", started.getStringExtra("title"));
        String url = started.getStringExtra("url");
        // Only the start (server url plus h5/employee?) and the end (&id=e3 and the Uri-encoded
        // name) are fixed; any query parameters between them are not checked.
        assertTrue(url, url.startsWith(Robo.server().url() + "h5/employee?") && url.endsWith("&id=e3&name=" + Uri.encode("王强")));
    }

    @Test
    public void teamAbilityShowsTotalDimensionsTopEmployeesAndPicksADepartment() {
        MyTeamActivity team = openTeam();
        View tab = page(team, 2);
        RecyclerView employees = tab.findViewById(R.id.rv_employee);
        Robo.waitUntil("the team ability", () -> Robo.texts(employees).contains("李娜"));
        // 88 is the seed's team total shown in tv_total.
        assertEquals("88", text(tab, R.id.tv_total));
        assertEquals("示例科技有限公司", text(tab, R.id.tv_department));
        RecyclerView dimensions = tab.findViewById(R.id.rv_dimension);
        assertEquals(5, dimensions.getAdapter().getItemCount());
        // The adapter count and the laid-out child count are both 5, so all five dimension rows
        // must fit on screen.
        assertEquals(5, dimensions.getChildCount());
        assertTrue(Robo.texts(dimensions).contains("专业能力"));
        // Only the first three rows are compared: the top three by score, in order.
        assertEquals(Arrays.asList("李娜", "陈静", "张伟"), names(employees, R.id.tv_name).subList(0, 3));
        // 李娜's first-place row, with her photo, reused for the fourth employee, who has none
        View first = employees.getChildAt(0);
        // Waiting for the photo makes the rebind start from a row that really has one.
        Robo.waitUntil("李娜's photo", () -> ((ImageView) first.findViewById(R.id.riv_head)).getDrawable() != null);
        rebind(employees, first, 3);
        assertNull(((ImageView) first.findViewById(R.id.iv_ranking)).getDrawable());
        assertEquals(R.color.green_main, (int) ReflectionHelpers.<Integer>getField(first.findViewById(R.id.riv_head), "mResource"));

        tab.findViewById(R.id.tv_change_department).performClick();
        choose("市场部");
        Robo.waitUntil("市场部's ability", () -> text(tab, R.id.tv_department).equals("市场部") && !Robo.texts(employees).contains("李娜"));
        assertTrue(Robo.texts(employees).containsAll(Arrays.asList("陈静", "赵磊")));

        tab.findViewById(R.id.tv_more).performClick();
        Intent more = shadowOf(team).getNextStartedActivity();
        assertEquals(AbilityRankActivity.class.getName(), more.getComponent().getClassName());
        // departmentPosition carries the picked department's position in the picker, 4 here, so
        // the ranking opens on the same department.
        assertEquals(4, more.getIntExtra("departmentPosition", -1));
    }

    @Test
    public void abilityRankingByDimensionOpensAnEmployee() {
        MyTeamActivity team = openTeam();
        View tab = page(team, 2);
        Robo.waitUntil("the team ability", () -> text(tab, R.id.tv_department).length() > 0);
        tab.findViewById(R.id.tv_more).performClick();
        AbilityRankActivity rank = (AbilityRankActivity) Robo.next(team);
        ViewPager pager = Robo.view(rank, R.id.viewPager);
        Robo.waitUntil("the dimension tabs", () -> pager.getAdapter() != null);
        assertEquals("示例科技有限公司", ((TextView) Robo.view(rank, R.id.tv_department)).getText().toString());
        // A combined 综合 tab comes first, then one tab per dimension, so tab 1 (专业能力) is checked
        // below against ranked("1"), which sorts by the first score.
        assertEquals(Arrays.asList("综合", "专业能力", "执行力", "协作能力", "学习能力", "影响力"), titles(rank));
        View total = page(rank, 0);
        Robo.waitUntil("the ranking", () -> text(total, R.id.tv_name_top1).length() > 0);
        assertEquals("李娜", text(total, R.id.tv_name_top1));
        assertEquals("陈静", text(total, R.id.tv_name_top2));
        assertEquals("张伟", text(total, R.id.tv_name_top3));
        View skill = page(rank, 1);
        Robo.waitUntil("the 专业能力 ranking", () -> text(skill, R.id.tv_name_top1).length() > 0);
        // The top name of the 专业能力 tab must equal the seed sorted by the first score.
        assertEquals(ranked("1").get(0), text(skill, R.id.tv_name_top1));

        total.findViewById(R.id.ll_top1).performClick();
        Intent detail = shadowOf(rank).getNextStartedActivity();
        assertEquals(EmployeeAvilityDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first-place entry carries its employeeId, e2, to the detail screen.
        assertEquals("e2", detail.getStringExtra("employeeId"));
    }

    /** The names of 张伟's company ranked by the dimension's score, from the backend's seed. */
    @SuppressWarnings("unchecked")
    static List<String> ranked(String type) {
        // Sorts a copy, so filtering and sorting never reorder the server's own list.
        List<Map<String, Object>> employees = new ArrayList<>((List<Map<String, Object>>) Robo.server().state().get("employees"));
        // Keeps only employees of company c1, the company the other rankings in this class are
        // checked against.
        employees.removeIf(e -> !"c1".equals(e.get("companyId")));
        // type is 1-based: "1" reads scores[0].
        int i = Integer.parseInt(type) - 1;
        // The comparator takes b before a, so scores sort high to low; List.sort is stable, so
        // equal scores keep their seed order.
        employees.sort((a, b) -> Double.compare(Double.parseDouble(((List<String>) b.get("scores")).get(i)),
                Double.parseDouble(((List<String>) a.get("scores")).get(i))));
        List<String> names = new ArrayList<>();
        employees.forEach(e -> names.add((String) e.get("name")));
        return names;
    }

    @Config(qualifiers = "w360dp-h640dp") // a common phone window: a ScrollView parent lays out only the rows that fit
    @Test
    public void employeeAbilityShowsRadarDimensionsAndRanks() {
        MyTeamActivity team = openTeam();
        View tab = page(team, 2);
        RecyclerView employees = tab.findViewById(R.id.rv_employee);
        Robo.waitUntil("the team ability", () -> Robo.texts(employees).contains("王强"));
        row(employees, "王强").findViewById(R.id.ll_main).performClick();
        Activity detail = Robo.next(team);
        assertEquals(EmployeeAvilityDetailActivity.class, detail.getClass());
        Robo.waitUntil("the dimension ranks", () -> Robo.texts(Robo.view(detail, R.id.rv_rank)).contains("专业能力"));
        assertEquals("王强", ((TextView) Robo.view(detail, R.id.tv_name)).getText().toString());
        assertEquals("专业能力", ((TextView) Robo.view(detail, R.id.tv_position0)).getText().toString());
        assertEquals("影响力", ((TextView) Robo.view(detail, R.id.tv_position4)).getText().toString());
        // tv_ranking shows the employee's overall place, 4 in the seed.
        assertEquals("4", ((TextView) Robo.view(detail, R.id.tv_ranking)).getText().toString());
        RecyclerView ranks = Robo.view(detail, R.id.rv_rank);
        Robo.settle(100);
        // Five dimension rows, all laid out in the phone-size window set above.
        assertEquals(5, ranks.getAdapter().getItemCount());
        assertEquals(5, ranks.getChildCount());
        // The expected rank is the employee's 1-based position in the 专业能力 order, e.g. index 3
        // gives 第4名; the message prints all texts when it fails.
        assertTrue(Robo.texts(ranks).toString(), Robo.texts(ranks).contains("第" + (ranked("1").indexOf("王强") + 1) + "名"));
        Robo.click(detail, R.id.tv_detail);
        Intent data = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyTeamAbilityDataActivity.class.getName(), data.getComponent().getClassName());
        // The dimensions travel in a Bundle under "data" as a parcelable list of five entries.
        assertEquals(5, data.getBundleExtra("data").getParcelableArrayList("dimensionList").size());
    }

    @Test
    public void dimensionScoreListOfTheTeam() {
        MyTeamActivity team = openTeam();
        View tab = page(team, 2);
        Robo.waitUntil("the team ability", () -> text(tab, R.id.tv_total).length() > 0);
        tab.findViewById(R.id.btn_data).performClick();
        Activity data = Robo.next(team);
        assertEquals(MyTeamAbilityDataActivity.class, data.getClass());
        RecyclerView rows = Robo.view(data, R.id.rv_dimension);
        assertEquals(5, rows.getAdapter().getItemCount());
        // Reads the whole window so the header and the rows are searched together; 18 is one of
        // the seeded dimension scores.
        List<String> texts = Robo.texts(data.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("能力数据", "专业能力", "18", "执行力")));
        assertEquals("88", ((TextView) Robo.view(data, R.id.tv_score)).getText().toString());
    }

    // ---- rules: the member tab's switch, paging, the ranking's top three ----

    @Test
    public void memberTabIsLeftOutWhenTheServerSaysZero() {
        BackendServer server = Robo.server();
        synchronized (server) {
            // The flag is a string: "0" drops the 成员 page, leaving 部门 and 能力, and finally sets it
            // back to "1".
            server.state().put("haveMemberTab", "0");
        }
        try {
            assertEquals(Arrays.asList("部门", "能力"), titles(openTeam()));
        } finally {
            synchronized (server) {
                server.state().put("haveMemberTab", "1");
            }
        }
    }

    @Test
    public void memberSearchPagesByTenAndRestartsOnNewText() {
        // 12 clones plus six seeded members make 18 in the unfiltered list.
        Runnable remove = addColleagues(12);
        try {
            View tab = page(openTeam(), 1);
            RecyclerView list = tab.findViewById(R.id.rv_search);
            // The first page holds ten members; scrolling to the last row asks for the next page,
            // which brings the count to 18.
            Robo.waitUntil("the first page", () -> list.getAdapter().getItemCount() >= 10);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Robo.waitUntil("all 18 members", () -> list.getAdapter().getItemCount() == 18);
            ((TextView) tab.findViewById(R.id.et_search)).setText("同事");
            // New text restarts paging instead of appending. With twelve 同事 matches the adapter
            // first holds 11 items, and no seeded member is left in the list.
            Robo.waitUntil("the first page of 同事", () -> list.getAdapter().getItemCount() == 11 && !Robo.texts(list).contains("李娜"));
            list.scrollToPosition(10);
            // Scrolling to position 10 loads the rest, reaching all 12 matches.
            Robo.waitUntil("all 12 同事", () -> list.getAdapter().getItemCount() == 12);
            list.scrollToPosition(11);
            // The pause lets the last row lay out, so its text can be read.
            Robo.settle(300);
            assertTrue(Robo.texts(list).contains("同事12"));
        } finally {
            remove.run();
        }
    }

    @Test
    public void rankingFollowsTheTeamsDepartmentPagesAndKeepsTheTopThreeApart() {
        // Ten clones join the seed's department with last scores 0.01 to 0.10, so 同事10 ranks third
        // behind the two seeded members with higher totals.
        Runnable remove = addColleagues(10);
        try {
            MyTeamActivity team = openTeam();
            View tab = page(team, 2);
            Robo.waitUntil("the team ability", () -> text(tab, R.id.tv_department).length() > 0);
            tab.findViewById(R.id.tv_change_department).performClick();
            choose("市场部");
            Robo.waitUntil("市场部's ability", () -> text(tab, R.id.tv_department).equals("市场部"));
            tab.findViewById(R.id.tv_more).performClick();
            AbilityRankActivity rank = (AbilityRankActivity) Robo.next(team);
            Robo.waitUntil("the dimension tabs", () -> ((ViewPager) Robo.view(rank, R.id.viewPager)).getAdapter() != null);
            assertEquals("市场部", ((TextView) Robo.view(rank, R.id.tv_department)).getText().toString());
            View total = page(rank, 0);
            RecyclerView list = total.findViewById(R.id.rv_rank);
            Robo.waitUntil("the first page", () -> text(total, R.id.tv_name_top1).length() > 0);
            assertEquals(Arrays.asList("陈静", "赵磊", "同事10"), Arrays.asList(text(total, R.id.tv_name_top1),
                    text(total, R.id.tv_name_top2), text(total, R.id.tv_name_top3)));
            // The list starts at rank 4 because the top three sit in the header row, and the
            // first-place name does not appear again among the list rows.
            assertEquals("4", names(list, R.id.tv_ranking).get(0));
            assertFalse(names(list, R.id.tv_name).contains("陈静"));
            // Scrolling to the end asks for the next page. The wait ends at 10 items: the header
            // plus ranks 4 to 12.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // 12 employees: the top three in one header row, then ranks 4..12.
            Robo.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 10);
            list.scrollToPosition(9);
            Robo.settle(200);
            assertTrue(names(list, R.id.tv_ranking).contains("12"));

            // Two employees: no header, ranks 1 and 2 from the first page again.
            Robo.click(rank, R.id.tv_department);
            choose("后端组");
            // Both the item count and the laid-out names must reach two, so the wait ends only
            // after the rows are bound.
            Robo.waitUntil("后端组's ranking", () -> list.getAdapter().getItemCount() == 2 && names(list, R.id.tv_name).size() == 2);
            assertEquals(Arrays.asList("1", "2"), names(list, R.id.tv_ranking));
            assertTrue(names(list, R.id.tv_name).containsAll(Arrays.asList("王强", "刘洋")));
            // findViewById returns null because no top-three header exists for a two-person
            // department.
            assertEquals(null, total.findViewById(R.id.ll_top1));
        } finally {
            remove.run();
        }
    }

    @Test
    public void departmentHeaderOnceClosedStaysAwayAfterReloads() {
        View tab = page(openTeam(), 0);
        RecyclerView cards = tab.findViewById(R.id.recyclerView);
        String header = "示例科技有限公司本月整体表现良好，继续保持！";
        Robo.waitUntil("the header", () -> Robo.texts(cards).contains(header));
        // iv_cancel closes the header card; the wait also needs 团队概况, so the list has been redrawn
        // without it.
        row(cards, header).findViewById(R.id.iv_cancel).performClick();
        Robo.waitUntil("the header gone", () -> !Robo.texts(cards).contains(header) && Robo.texts(cards).contains("团队概况"));
        RecyclerView.Adapter before = cards.getAdapter();
        tab.findViewById(R.id.rl_department).performClick();
        choose("研发中心");
        // Picking another department replaces the adapter; the checks then show that no header
        // returns and that 团队概况 is the first card.
        Robo.waitUntil("研发中心's data", () -> cards.getAdapter() != before && Robo.texts(cards).contains("研发中心共有 4 名成员"));
        assertFalse(Robo.texts(cards).contains("研发中心本月整体表现良好，继续保持！"));
        assertEquals("团队概况", Robo.texts(cards).get(0));
    }
}
