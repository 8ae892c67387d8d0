/*
 * Hosts each workflow list against the OaServer test host and checks both the rows the list parses
 * and the pageNum each request sends. The to-do and done lists are fragments placed by
 * hostFragment and grown by loadMore. The copied-to-me and my-apply lists are activities whose
 * list view asks for more by itself once its end is on screen. row builds a JSON row to which each
 * test appends type-specific fields, and page wraps rows into a reply. pages reads back every
 * pageNum sent to a path, so a test can tell when a rejected page is asked for again.
 */
package com.cytenix.chatoa.activity.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Fragment;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.adapter.WorkFlowListAdapter;
import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.DateUtils;
import com.wr.ui.CustomListView;

import host.OaServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** The four workflow lists: first page, load-more, and how each treats a bad row or page. */
public class WorkFlowListsTest extends WorkTestBase {

    /**
     * One paged endpoint per list: to do, done, copied to me, started by me.
     */
    static final String TODO = OA + "restapi/workflow/getTodoByPage";
    static final String DONE = OA + "restapi/workflow/getComplateByPage";
    static final String COPY = OA + "restapi/workflow/getCopyToMeByPage";
    static final String MINE = OA + "restapi/workflow/getMystartByPage";

    /**
     * Times are to the minute and two attachments are comma-separated; these parse into getCost,
     * reason, start and end times, and a two-entry attachment list.
     */
    static String leave(String id) {
        return row(id, "请假流程", ",\"startTime\":\"2024-01-02 09:00\",\"endTime\":\"2024-01-03 18:00\","
                + "\"day\":\"1.5\",\"reason\":\"看病\",\"attach\":\"a.png,b.png\"");
    }

    /**
     * fileNumber, title, remark and file become fileno, filetitle, reason and getFiles, as the
     * tests check.
     */
    static String paper(String id) {
        return row(id, "发文流程", ",\"fileNumber\":\"F-9\",\"title\":\"通知\",\"security\":\"1\","
                + "\"urgency\":\"2\",\"remark\":\"备注\",\"file\":\"f.docx\"");
    }

    /** Rows from..to of 通用流程; six rows fill the screen, so its end (where the list loads more) is hidden. */
    static String filler(int from, int to) {
        // The rows are joined with commas, so the returned string fills several rows of a page as
        // one argument.
        return IntStream.rangeClosed(from, to).mapToObj(i -> row("" + i, "通用流程", "")).collect(Collectors.joining(","));
    }

    /** Shows CopyMeWork or MyApply for real; their lists load more by themselves (auto load-more). */
    static CustomListView show(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen).setup().get().findViewById(R.id.list);
    }

    List<String> pages(String path) {
        // Every pageNum sent to path, in request order, taken from the server's request log.
        return server.requests().stream().filter(r -> r.path.equals(path)).map(r -> r.form.get("pageNum"))
                .collect(Collectors.toList());
    }

    static WorkFlowListItem item(CustomListView list, int i) {
        return ((WorkFlowListAdapter) adapter(list)).getItem(i);
    }

    /**
     * Millisecond time of text read with pattern through the app's own DateUtils, so it matches
     * the app's parsing.
     */
    static long at(String text, String pattern) {
        return DateUtils.StringToDate(text, pattern).getTime();
    }

    @Test
    public void todoListParsesEachTypeDropsOnlyTheBadRowAndLoadsMore() {
        // A total of abc cannot be a number; the test expects payTotal 0.0 and the row kept.
        String pay = row("3", "付款流程", ",\"payReason\":\"货款\",\"payTotal\":\"abc\",\"payMethod\":\"转账\","
                + "\"payObject\":\"某公司\",\"bank\":\"某银行\",\"bankAccount\":\"6222\",\"startTime\":\"2024-01-02\","
                + "\"endTime\":\"2024-01-05\"");
        // Swapping the quoted T0 for x leaves this row with an unreadable create time, and only
        // this row is dropped: five rows give four items.
        String badCreateTime = row("4", "通用流程", "").replace("\"" + T0 + "\"", "\"x\"");
        String paperWithoutItsFields = row("5", "发文流程", "");
        String template = row("6", "通用模板流程", ",\"varList\":[{\"VAR_KEY\":\"k\",\"VAR_NAME\":\"职称\","
                + "\"VAR_TYPE\":\"t\",\"VAR_DESCRIPTION\":\"\",\"VAR_VALUE\":\"高级\",\"VAR_ISDESCRIPTION\":\"0\","
                + "\"VAR_ISNOTEMPTY\":\"1\"}]");
        doc(TODO, page(6, leave("1"), pay, badCreateTime, paperWithoutItsFields, template));

        CustomListView list = hostFragment(new WorkFlowWaitProcessFragment());
        // The first request asks for page 1 with pageSize 5 and totalRecord 0.
        waitFor(() -> adapter(list).getCount() == 4);
        OaServer.Request first = server.last(TODO);
        assertEquals("1", first.form.get("pageNum"));
        assertEquals("5", first.form.get("pageSize"));
        assertEquals("0", first.form.get("totalRecord"));

        WorkFlowListItem leave = item(list, 0);
        assertEquals("1", leave.getId());
        assertEquals("perm1", leave.permissionId);
        assertEquals("主题1", leave.getTitle());
        assertEquals("1.5", leave.getCost());
        assertEquals("看病", leave.reason);
        assertEquals("1", leave.getSubTypeId());
        assertEquals(at("2024-01-02 09:00", "yyyy-MM-dd HH:mm"), leave.getStartTime());
        assertEquals(at("2024-01-03 18:00", "yyyy-MM-dd HH:mm"), leave.getEndTime());
        assertEquals(2, leave.getAttachments().size());
        assertEquals(T0, leave.getCreateTime());
        assertEquals("bk1", leave.businesskey);

        WorkFlowListItem payment = item(list, 1);
        assertEquals(0.0, payment.payTotal, 0);
        assertEquals("6222", payment.bankAccount);
        assertEquals(at("2024-01-05", "yyyy-MM-dd"), payment.getEndTime());

        WorkFlowListItem paper = item(list, 2);
        assertEquals("5", paper.getId());
        // A paper row without its fields is kept with a null fileno rather than dropped.
        assertNull(paper.fileno);

        WorkFlowListItem tpl = item(list, 3);
        // For the template type getTitle gives 名称6, while the leave row gave 主题1.
        assertEquals("名称6", tpl.getTitle());
        assertEquals("高级", tpl.varList.get(0).VAR_VALUE);

        doc(TODO, page(7, row("7", "通用流程", ",\"reason\":\"采购\"")));
        loadMore(list);
        waitFor(() -> adapter(list).getCount() == 5);
        // Load-more asks for page 2 and echoes back the 6 the first reply gave as totalRecord.
        assertEquals("2", server.last(TODO).form.get("pageNum"));
        assertEquals("6", server.last(TODO).form.get("totalRecord"));
        assertEquals("采购", item(list, 4).reason);
    }

    @Test
    public void doneListDropsTheWholeBadPageAndAsksForItAgain() {
        // The second row lacks its approver field. Unlike the to-do list, the done list then
        // rejects the whole page.
        doc(DONE, page(2, leave("1"), row("2", "通用流程", "").replace("\"approver\":\"bob\",", "")));
        CustomListView list = hostFragment(new WorkFlowProcessedFragment());
        waitFor(() -> server.last(DONE) != null);
        // The request alone could be seen before its reply is handled; settle lets that handling
        // end so the zero count is final.
        settle();
        assertEquals(0, adapter(list).getCount());

        doc(DONE, page(2, leave("1"), paper("2")));
        // The rejected page is asked for again as page 1, this time yielding both rows.
        loadMore(list);
        waitFor(() -> adapter(list).getCount() == 2);
        assertEquals("1", server.last(DONE).form.get("pageNum"));
        assertEquals("F-9", item(list, 1).fileno);
        assertEquals(at("2024-01-02 09:00", "yyyy-MM-dd HH:mm"), item(list, 0).getStartTime());
    }

    @Test
    public void copiedToMeFirstPageFillsEachTypeAndTheEndOfItsRowsLoadsMore() {
        // Six rows keep the list's end off screen, so the first page fires no load-more. The
        // loading dialog has closed by the time the rows show.
        doc(COPY, page(9, leave("1"), paper("2"), filler(3, 6)));
        CustomListView list = show(CopyMeWorkActivity.class);
        waitFor(() -> adapter(list).getCount() == 6);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("看病", item(list, 0).reason);
        assertEquals("bk2", item(list, 1).businesskey);
        assertEquals("F-9", item(list, 1).fileno);
        assertEquals("f.docx", item(list, 1).getFiles().get(0));

        doc(COPY, page(9, paper("7")));
        list.setSelection(list.getCount() - 2); // the user scrolls to the last row
        // Bringing the end into view fetches page 2 with no loadMore call.
        waitFor(() -> adapter(list).getCount() == 7);
        assertEquals(Arrays.asList("1", "2"), pages(COPY).subList(0, 2));
        WorkFlowListItem paper = item(list, 6);
        assertEquals("F-9", paper.fileno);
        assertEquals("通知", paper.filetitle);
        assertEquals("备注", paper.reason);
        assertEquals("f.docx", paper.getFiles().get(0));
    }

    @Test
    public void myApplyFirstPageKeepsOrderTypeAndABadLoadMorePageIsAskedAgain() {
        doc(MINE, page(9, row("1", "订单审核流程", ",\"orderType\":\"4\""), paper("2"), filler(3, 6)));
        CustomListView list = show(MyApplyActivity.class);
        waitFor(() -> adapter(list).getCount() == 6);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An order-review row keeps its orderType.
        assertEquals("4", item(list, 0).orderType);
        assertEquals("bk1", item(list, 0).businesskey);
        assertEquals("F-9", item(list, 1).fileno);

        // Unreadable times on a page-2 row reject the whole page: the count stays 6, and the next
        // loadMore asks for page 2 again, giving 1, 2, 2.
        doc(MINE, page(9, row("7", "请假流程", ",\"startTime\":\"bad\",\"endTime\":\"bad\"")));
        loadMore(list);
        waitFor(() -> pages(MINE).size() == 2);
        settle();
        assertEquals(6, adapter(list).getCount());
        doc(MINE, page(9, leave("7")));
        loadMore(list);
        waitFor(() -> adapter(list).getCount() == 7);
        assertEquals(Arrays.asList("1", "2", "2"), pages(MINE));
    }

    @Test
    public void toDoAndDoneListsStartAgainAtTheFirstPageWhenTheirViewIsMadeAgain() {
        for (String path : Arrays.asList(TODO, DONE)) {
            Fragment f = path.equals(TODO) ? new WorkFlowWaitProcessFragment() : new WorkFlowProcessedFragment();
            doc(path, page(2, row("1", "通用流程", "")));
            CustomListView list = hostFragment(f);
            waitFor(() -> adapter(list).getCount() == 1);
            doc(path, page(2, row("2", "通用流程", "")));
            loadMore(list);
            waitFor(() -> adapter(list).getCount() == 2);

            doc(path, page(2, row("1", "通用流程", "")));
            // Detaching and attaching rebuilds the fragment's view. The new list asks for page 1
            // again and shows only its row, not the two loaded before.
            f.getFragmentManager().beginTransaction().detach(f).commitNow();
            f.getFragmentManager().beginTransaction().attach(f).commitNow();
            CustomListView again = f.getView().findViewById(R.id.fragment_common_list);
            waitFor(() -> adapter(again).getCount() == 1);
            assertEquals(Arrays.asList("1", "2", "1"), pages(path));
            assertEquals("1", item(again, 0).getId());
        }
    }

    @Test
    public void whileTheirOwnFirstPageLoadsCopyMeAndMyApplyListsAskForNoPage() {
        // Both replies are empty, so each list's end is on screen while its first page loads. The
        // single pageNum 1 per path shows neither list asked for another page meanwhile.
        doc(COPY, page(0));
        doc(MINE, page(0));
        for (Class<? extends Activity> screen : Arrays.asList(CopyMeWorkActivity.class, MyApplyActivity.class)) {
            show(screen);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            settle();
        }
        assertEquals(Arrays.asList("1"), pages(COPY));
        assertEquals(Arrays.asList("1"), pages(MINE));
    }
}
