/*
 * Tests MainActivity's 日程 tab and its 工作 grid with Robolectric, against canned server replies that
 * each test registers with doc before opening a screen. Each test logs in as u1, builds
 * MainActivity and switches tabs by matching tab titles. It then waits on list adapters until rows
 * arrive, because the loads finish asynchronously. The task page JSON, the row reader and the
 * category picker come from TaskListActivityTest, so both classes rely on the same task endpoints
 * and payload shape.
 */
package com.cytenix.chatoa.activity;

import static com.cytenix.chatoa.activity.TaskListActivityTest.ALL;
import static com.cytenix.chatoa.activity.TaskListActivityTest.TASK;
import static com.cytenix.chatoa.activity.TaskListActivityTest.pickCategory;
import static com.cytenix.chatoa.activity.TaskListActivityTest.rows;
import static com.cytenix.chatoa.activity.TaskListActivityTest.tasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.calendarmanage.CalendarManageActivity;
import com.cytenix.chatoa.domain.AppEntity;
import com.cytenix.chatoa.domain.CalendarEntity;
import com.cytenix.chatoa.domain.TaskEntity;
import com.dramero.ChatSDK;
import com.wr.ui.CustomListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import testing.OaTestBase;

/** MainActivity's 日程 tab (RoutineFragment: tasks and important things) and the routine modules of its 工作 grid. */
public class RoutineTabTest extends OaTestBase {

    /**
     * Runs before each test so every screen opens as user u1, the USERID the important-things
     * reply also names.
     */
    @Before
    public void login() {
        loginServer("u1");
    }

    /**
     * Matches tabs by their visible title rather than by index, so the tests do not depend on tab
     * order; fails with an AssertionError when no child of ll_tabs carries that title.
     */
    private static View tab(MainActivity m, String title) {
        LinearLayout tabs = (LinearLayout) m.findViewById(R.id.ll_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (((TextView) tab.findViewById(R.id.tv_tab_title)).getText().toString().equals(title)) {
                return tab;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /**
     * Builds and fully sets up MainActivity, clicks the 日程 tab, then idles so the tab switch
     * settles before the caller inspects views.
     */
    private MainActivity openRoutineTab() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(m, "日程").performClick();
        idle();
        return m;
    }

    /**
     * Both routine pages contain a child with the same fragment_common_list id, so the lookup
     * starts from the page id to reach the right list.
     */
    private static CustomListView list(MainActivity m, int page) {
        return (CustomListView) m.findViewById(page).findViewById(R.id.fragment_common_list);
    }

    /** A quick sideways swipe over the view. */
    private static void fling(View v, boolean left) {
        // All three events share the down time t and are 10 ms apart, crossing 280 pixels at a
        // fixed y of 100; a left swipe runs 300 → 160 → 20 and a right swipe runs 20 → 160 → 300.
        long t = SystemClock.uptimeMillis();
        float from = left ? 300 : 20;
        float to = left ? 20 : 300;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 100, 0));
    }

    @Test
    public void theRoutineTabPagesTasksByCategory() {
        // A full page of 10 on the all-tasks endpoint leaves room for a further page; the 参加 reply
        // is registered now for the category switch near the end.
        doc(ALL, tasks("全部", 10));
        doc(TASK + "findMyPartByPage", tasks("参加", 1));
        MainActivity m = openRoutineTab();
        // The category bar is expected to show only while the 日程 tab is active; the end of the
        // test checks that it hides on 工作.
        assertTrue(m.findViewById(R.id.urm_top_ll).isShown());
        CustomListView tasks = list(m, R.id.routine_task_page);
        waitFor(() -> rows(tasks).size() == 10);

        doc(ALL, tasks("续", 1));
        // The adapter's last position is the footer, and its first child is the 加载更多 control,
        // clicked directly instead of scrolling to the end.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) tasks.getAdapter();
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, tasks)).getChildAt(0).performClick(); // 加载更多
        // The reply was swapped to a single row before the click, so page two adds one row: 10 + 1
        // = 11.
        waitFor(() -> rows(tasks).size() == 11);
        assertEquals("2", server.last(ALL).form.get("pageNum"));

        // Index 2 in the category popup is 我参加的任务; picking it replaces the 11 rows with the single
        // 参加1 row and retitles the bar.
        pickCategory(m, 2);
        waitFor(() -> rows(tasks).equals(java.util.Arrays.asList("参加1")));
        assertEquals("我参加的任务", ((TextView) m.findViewById(R.id.urm_top_tv)).getText().toString());

        tab(m, "工作").performClick();
        idle();
        assertFalse(m.findViewById(R.id.urm_top_ll).isShown());
    }

    @Test
    public void importantThingsOpenTheirTaskOrCalendarEntry() {
        // The two things differ by TYPE: "1" carries a task's fields and "2" carries a calendar
        // entry's fields, and the test checks that each opens its own detail screen with that
        // data.
        doc("/dramero_admin/restapi/importantThing/listPageByUserId", "{\"success\":true,\"msg\":\"\",\"obj\":["
                + "{\"ID\":\"1\",\"THINGID\":\"7\",\"TYPE\":\"1\",\"CREATETIME\":\"1700000000000\",\"USERID\":\"u1\",\"data\":"
                + "{\"TASKNAME\":\"季度总结\",\"TASKID\":7,\"STARTTIME\":1700000000000,\"ENDTIME\":1700003600000}},"
                + "{\"ID\":\"2\",\"THINGID\":\"9\",\"TYPE\":\"2\",\"CREATETIME\":\"1700000000000\",\"USERID\":\"u1\",\"data\":"
                + "{\"TITLE\":\"周会\",\"CONTENT\":\"三楼会议室\",\"CALENDARID\":9,\"STARTTIME\":1700000000000,"
                + "\"ENDTIME\":1700003600000,\"STATUS\":2}}]}");
        MainActivity m = openRoutineTab();
        CustomListView tasks = list(m, R.id.routine_task_page);
        CustomListView things = list(m, R.id.routine_important_page);
        // A left swipe over the task list brings the important-things page forward; the right
        // swipe at the end of the test brings the tasks back.
        fling(tasks, true);
        assertTrue(things.isShown());
        assertFalse(tasks.isShown());
        waitFor(() -> things.getAdapter().getCount() == 4); // header, two things, footer

        // Position 1 is the first thing, just after the header at 0; the started intent carries
        // the task as the serializable appItem extra.
        things.performItemClick(null, 1, 1);
        Intent task = shadowOf(m).getNextStartedActivity();
        assertEquals(WorkTaskDetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("季度总结", ((TaskEntity) task.getSerializableExtra("appItem")).title);
        things.performItemClick(null, 2, 2);
        Intent entry = shadowOf(m).getNextStartedActivity();
        assertEquals(CalendarDetailActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("周会", ((CalendarEntity) entry.getSerializableExtra("appItem")).title);
        // Builds the calendar detail from the same intent to check that the fields carried over;
        // STATUS 2 in the reply is expected to read 已处理.
        CalendarDetailActivity detail = Robolectric.buildActivity(CalendarDetailActivity.class, entry).setup().get();
        assertEquals("三楼会议室", ((TextView) detail.findViewById(R.id.tv_calendar_detail_content)).getText().toString());
        assertEquals("已处理", ((TextView) detail.findViewById(R.id.tv_calendar_detail_status)).getText().toString());

        fling(things, false);
        assertTrue(tasks.isShown());
    }

    @Test
    public void theWorkGridOpensPunchCalendarAndTasks() {
        // Builds a permission reply with three top-level entries that differ only in id and name;
        // the leading comma is skipped for the first entry by comparing identity with
        // permissions[0].
        StringBuilder granted = new StringBuilder("{\"success\":true,\"msg\":\"\",\"obj\":[");
        String[][] permissions = {{"101", "内勤打卡"}, {"1100", "日程管理"}, {"1420", "任务管理"}};
        for (String[] p : permissions) {
            granted.append(p == permissions[0] ? "" : ",").append("{\"id\":\"").append(p[0]).append("\",\"name\":\"")
                    .append(p[1]).append("\",\"parentId\":\"0\",\"layer\":\"1\",\"type\":\"1\",\"flag\":\"\",\"resUrl\":\"\","
                    + "\"btnId\":\"\",\"btnFun\":\"\",\"icon\":\"\",\"sort\":\"1\",\"isValid\":\"1\",\"description\":\"\",\"cid\":\"1\"}");
        }
        doc("/dramero_admin/restapi/permission/getMyPermission", granted.append("]}").toString());
        // The permission list is fetched and checked for success before MainActivity is built, and
        // the grid shown next is expected to offer the three granted modules.
        assertTrue(ChatSDK.Instance().getPermissionListFromServer().getState());
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(m, "工作").performClick();
        GridView grid = (GridView) m.findViewById(R.id.gv_work);
        // Grid captions differ from the permission names: 内勤打卡 shows as 考勤打卡 and 任务管理 shows as
        // 我的任务.
        String[][] screens = {{"考勤打卡", SignInActivity.class.getName()},
                {"日程管理", CalendarManageActivity.class.getName()}, {"我的任务", TaskListActivity.class.getName()}};
        for (String[] screen : screens) {
            // The scan has no upper bound, so it relies on every expected caption being present in
            // the grid.
            int position = 0;
            while (!((AppEntity) grid.getAdapter().getItem(position)).name.equals(screen[0])) {
                position++;
            }
            grid.performItemClick(null, position, position);
            assertEquals(screen[1], shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
