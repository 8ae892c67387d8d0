/*
 * Tests TaskListActivity's task list against canned replies on the task endpoints and also
 * provides static helpers that RoutineTabTest reuses for the same list inside MainActivity. Each
 * test registers a first page on findMyAllByPage before building the activity. It then drives the
 * list by picking categories, scrolling to the end, pulling to refresh or clicking rows. Along the
 * way it checks the shown task names and the pageNum and pageSize fields of the recorded requests.
 */
package com.cytenix.chatoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.adapter.TaskListAdapter;
import com.cytenix.chatoa.domain.TaskEntity;
import com.wr.ui.CustomListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.OaTestBase;

/** 我的任务 against the stand-in OA server: the five categories, paging, pull-to-refresh, a task's detail. */
public class TaskListActivityTest extends OaTestBase {

    /**
     * Package-private so RoutineTabTest can reuse the same endpoints.
     */
    static final String TASK = "/dramero_admin/restapi/task/";
    static final String ALL = TASK + "findMyAllByPage";

    /** A page of n tasks named name1..namen. */
    static String tasks(String name, int n) {
        // Every task shares its content, times, PERCENT 50 and PRINCIPAL u2, while TASKID runs
        // from 1 to n; with n of 0 the list is empty.
        StringBuilder b = new StringBuilder("{\"success\":true,\"msg\":\"\",\"obj\":{\"list\":[");
        for (int i = 1; i <= n; i++) {
            b.append(i > 1 ? "," : "").append("{\"TASKNAME\":\"").append(name).append(i)
                    .append("\",\"TASKCONTENT\":\"整理报表\",\"USERID\":\"u1\",\"TASKID\":").append(i)
                    .append(",\"STARTTIME\":1700000000000,\"ENDTIME\":1700003600000,\"PERCENT\":50,\"PRINCIPAL\":\"u2\"}");
        }
        return b.append("]}}").toString();
    }

    /** The task names a task list shows. */
    static List<String> rows(ListView list) {
        // Assumes a HeaderViewListAdapter wrapping a TaskListAdapter; any other adapter makes the
        // casts throw ClassCastException.
        TaskListAdapter adapter = (TaskListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).title);
        }
        return names;
    }

    /** Taps the categories' bar and picks the category at index. */
    static void pickCategory(android.app.Activity a, int index) {
        // Clicking the bar opens a popup whose content view is the category list; positions in it
        // carry no header, so index equals position.
        a.findViewById(R.id.urm_top_ll).performClick();
        ListView items = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, index, index);
    }

    private TaskListActivity a;
    private CustomListView list;

    @Before
    public void login() {
        loginServer("u1");
    }

    private void open(String firstPage) {
        // Registered before the build because the activity asks for the first page during setup.
        doc(ALL, firstPage);
        a = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        list = (CustomListView) a.findViewById(R.id.list);
    }

    @Test
    public void eachCategoryAsksItsOwnList() {
        // Both arrays follow the popup's order, so index i selects paths[i] and expects the title
        // names[i].
        String[] paths = {"findMyAllByPage", "findMyDoByPage", "findMyPartByPage", "findMyNotifyByPage", "findMyCreateByPage"};
        String[] names = {"我的任务", "我负责的任务", "我参加的任务", "抄送我的任务", "我创建的任务"};
        // All five replies are registered up front so that every category switch finds one.
        for (String path : paths) {
            doc(TASK + path, tasks(path, 1));
        }
        open(tasks("findMyAllByPage", 1));
        waitFor(() -> rows(list).equals(Arrays.asList("findMyAllByPage1")));
        for (int i = 1; i < paths.length; i++) {
            pickCategory(a, i);
            String expected = paths[i] + "1";
            waitFor(() -> rows(list).equals(Arrays.asList(expected)));
            assertEquals(names[i], ((TextView) a.findViewById(R.id.urm_top_tv)).getText().toString());
            // Every category starts from page 1 with a page size of 10.
            assertEquals("1", server.last(TASK + paths[i]).form.get("pageNum"));
            assertEquals("10", server.last(TASK + paths[i]).form.get("pageSize"));
        }
        // back to the first category, whose only page was short: its own rows show again
        pickCategory(a, 0);
        waitFor(() -> rows(list).equals(Arrays.asList("findMyAllByPage1")));
        assertEquals(names[0], ((TextView) a.findViewById(R.id.urm_top_tv)).getText().toString());
    }

    /** Shows the list's end: its last row (the footer cannot be selected). */
    private void scrollToEnd() {
        // The count includes the header and footer: with 10 tasks it is 12, and position 12 - 2 =
        // 10 is the tenth task row; 50 ms of looper time lets the scroll callbacks run.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void pagesFollowUntilAShortOne() throws InterruptedException {
        open(tasks("甲", 10));
        waitFor(() -> rows(list).size() == 10);
        // Three rows are fewer than the page size of 10, which makes this the last page.
        doc(ALL, tasks("乙", 3));
        scrollToEnd();
        waitFor(() -> rows(list).size() == 13);
        assertEquals("乙3", rows(list).get(12));
        assertEquals("2", server.last(ALL).form.get("pageNum"));

        // a short page was the last: the list's end asks no more
        scrollToEnd();
        // A real 300 ms pause followed by idling gives any background request time to reach the
        // server before the calls are counted: the first page and page two make 2.
        Thread.sleep(300);
        idle();
        assertEquals(2, server.requests().stream().filter(r -> r.path.equals(ALL)).count());
    }

    @Test
    public void pullToRefreshReloadsTheFirstPage() {
        open(tasks("甲", 2));
        waitFor(() -> rows(list).size() == 2);
        doc(ALL, tasks("新", 1));
        // The refresh replaces both rows with the single new row and asks for pageNum 1.
        list.startRefreshUp();
        waitFor(() -> rows(list).equals(Arrays.asList("新1")));
        assertEquals("1", server.last(ALL).form.get("pageNum"));
    }

    @Test
    public void aTaskOpensItsDetail() {
        open(tasks("甲", 2));
        waitFor(() -> rows(list).size() == 2);
        list.performItemClick(null, 0, 0); // the header row
        assertNull(shadowOf(a).getNextStartedActivity());
        // Position 2 is the second task, 甲2, because the header takes position 0.
        list.performItemClick(null, 2, 2);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkTaskDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("甲2", ((TaskEntity) started.getSerializableExtra("appItem")).title);

        // The detail screen is built from the same intent; its principal and percent come from the
        // PRINCIPAL and PERCENT fields in the tasks() reply.
        WorkTaskDetailActivity detail = Robolectric.buildActivity(WorkTaskDetailActivity.class, started).setup().get();
        assertEquals("甲2", ((TextView) detail.findViewById(R.id.tv_task_detail_title)).getText().toString());
        assertEquals("负责人：u2", ((TextView) detail.findViewById(R.id.tv_task_detail_principal)).getText().toString());
        assertEquals("进度：50%", ((TextView) detail.findViewById(R.id.tv_task_detail_percent)).getText().toString());
    }
}
