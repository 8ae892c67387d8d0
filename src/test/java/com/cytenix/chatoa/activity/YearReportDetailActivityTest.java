/*
 * Tests the year-report flow under Robolectric. Each endpoint's JSON is registered with doc() and
 * each request is read back through server.last(path).form. A fixture report, id 88 with three
 * users known to the SDK, is opened through the "appItem" extra. Tests check its header, its
 * attachment rows, redelivery through onNewIntent, the comment list fetched for its id, and the
 * agree form, whose OK result closes the detail. A doc() must be registered before the activity
 * start or click that sends that request.
 */
package com.cytenix.chatoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dramero.ChatSDK;
import com.dramero.User;
import com.dramero.bean.Permission;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.AppEntity;
import com.cytenix.chatoa.domain.ReportCommentListItem;
import com.cytenix.chatoa.domain.ReportListItem;
import com.cytenix.chatoa.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import testing.OaTestBase;

/** The year reports: the 工作 grid's list of them, a report's detail (header, attachments, comments) and its agree form. */
public class YearReportDetailActivityTest extends OaTestBase {

    /**
     * The detail screen sends this request while it starts, so tests that care about its reply
     * register it before calling open().
     */
    private static final String COMMENTS = "/dramero_admin/restapi/report/listByWorkReportId";
    private ReportListItem item;

    @Before
    public void setUpReport() {
        // Only u1, u2 and u3 get nicknames; u9 is left out on purpose, so the assertions show that
        // an unknown id is displayed as the raw id (for example "抄送:王五、u9").
        Map<String, User> users = new HashMap<>();
        for (String[] u : new String[][] {{"u1", "张三"}, {"u2", "李四"}, {"u3", "王五"}}) {
            User user = new User();
            user.setUsername(u[0]);
            user.setNick(u[1]);
            users.put(u[0], user);
        }
        ChatSDK.Instance().setAllUsers(users);
        item = new ReportListItem();
        item.id = "88";
        item.finishedtask = "上线新系统";
        item.summary = "全年顺利";
        item.planedtask = "扩展市场";
        item.helptask = "增加人手";
        item.approver = "u2";
        // Comma-separated ids: u3 resolves to its nick and u9 stays as typed, joined by 、 after
        // the 抄送: prefix.
        item.copytos = "u3,u9";
        item.setUserId("u1");
        item.setCreateTime(1700000000000L);
        // Each entry is "path|name|size". The first has a relative path that the download intent
        // must prefix with the OA server address. The second is already absolute and must pass
        // through unchanged.
        item.setAttachments(Arrays.asList("upload/r.doc|年报.doc|1024", "http://files.example/p.pdf|p.pdf|9"));
    }

    /**
     * setup() runs the activity through resume, so any request the detail sends on start has
     * already been issued when this returns.
     */
    private YearReportDetailActivity open() {
        return Robolectric.buildActivity(YearReportDetailActivity.class, new Intent().putExtra("appItem", item))
                .setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theWorkGridOpensTheListWhoseRowOpensTheReport() {
        // Registering this permission id is what puts the year-report tile in the work grid; the
        // test then expects it at position 0.
        ChatSDK.getPermissionId2permissionMap().put("1240", new Permission()); // 年报
        String path = "/dramero_admin/restapi/report/listYearReportByPage";
        // Two reports: 87 is by u9, who has no nickname, and 88 mirrors the fixture, including its
        // comma-joined attachment string.
        doc(path, "{\"success\":true,\"msg\":\"\",\"obj\":{\"list\":[{\"id\":\"87\",\"userId\":\"u9\","
                + "\"createTime\":1690000000000,\"finishedtask\":\"\",\"summary\":\"半年\",\"planedtask\":\"\",\"helptask\":\"\","
                + "\"approver\":\"u2\",\"copytos\":\"\",\"attachments\":null},{\"id\":\"88\",\"userId\":\"u1\","
                + "\"createTime\":1700000000000,\"finishedtask\":\"上线新系统\",\"summary\":\"全年顺利\",\"planedtask\":\"扩展市场\","
                + "\"helptask\":\"增加人手\",\"approver\":\"u2\",\"copytos\":\"u3,u9\","
                + "\"attachments\":\"upload/r.doc|年报.doc|1024,http://files.example/p.pdf|p.pdf|9\"}]}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.ll_tabs);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick(); // 工作, the last tab
        GridView grid = (GridView) main.findViewById(R.id.gv_work);
        assertEquals("年报", ((AppEntity) grid.getAdapter().getItem(0)).name);
        grid.performItemClick(null, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(YearReportListActivity.class.getName(), opened.getComponent().getClassName());

        YearReportListActivity reports = Robolectric.buildActivity(YearReportListActivity.class, opened).setup().get();
        ListView list = (ListView) reports.findViewById(R.id.list);
        // The ListView has a header, so its adapter is a HeaderViewListAdapter. The wrapped
        // adapter indexes reports from 0, but clicks on the ListView itself count the header,
        // which is why the second report is clicked at position 2.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The page loads asynchronously; the test polls until both rows are present before reading
        // the request or the rows.
        waitFor(() -> rows.getCount() == 2);
        // The first load asks for page 1 with 10 rows per page.
        assertEquals("1", server.last(path).form.get("pageNum"));
        assertEquals("10", server.last(path).form.get("pageSize"));
        View row = rows.getView(0, null, list);
        assertEquals("u9", ((TextView) row.findViewById(R.id.tv_comment_username)).getText().toString());
        row = rows.getView(1, null, list);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_comment_username)).getText().toString());
        // Comparing against the same StringUtils.timeString output keeps the assertion independent
        // of the date format and time zone.
        assertEquals(StringUtils.timeString(1700000000000L), ((TextView) row.findViewById(R.id.tv_comment_time)).getText().toString());
        assertEquals("全年顺利", ((TextView) row.findViewById(R.id.tv_comment_content)).getText().toString());

        list.performItemClick(null, 2, 2); // the second report, below the header row
        Intent detail = shadowOf(reports).getNextStartedActivity();
        assertEquals(YearReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Building the detail from the intent the row started proves the row passes the whole
        // report along, not just its id.
        YearReportDetailActivity a = Robolectric.buildActivity(YearReportDetailActivity.class, detail).setup().get();
        assertEquals("张三", text(a, R.id.tv_app_item_detail_username));
        assertEquals("上线新系统", text(a, R.id.tv_app_item_finishedtask));
        assertEquals("增加人手", text(a, R.id.tv_app_item_helptask));
        assertEquals("抄送:王五、u9", text(a, R.id.tv_app_item_detail_copyto));
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_app_item_detail_attach)).getChildCount());
    }

    @Test
    public void headerShowsTheReport() {
        YearReportDetailActivity a = open();
        assertEquals("年报详情", text(a, R.id.tv_app_item_detail_head));
        assertEquals("张三", text(a, R.id.tv_app_item_detail_username));
        assertEquals(StringUtils.timeString(1700000000000L), text(a, R.id.tv_app_item_detail_create_time));
        assertEquals("上线新系统", text(a, R.id.tv_app_item_finishedtask));
        assertEquals("全年顺利", text(a, R.id.tv_app_item_summarytask));
        assertEquals("扩展市场", text(a, R.id.tv_app_item_planedtask));
        assertEquals("增加人手", text(a, R.id.tv_app_item_helptask));
        // The approver id u2 is shown through its nickname after the approver prefix.
        assertEquals("审批人:李四", text(a, R.id.tv_app_item_detail_approval));
        assertEquals("抄送:王五、u9", text(a, R.id.tv_app_item_detail_copyto));
    }

    @Test
    public void attachmentsOpenTheirDownload() {
        YearReportDetailActivity a = open();
        LinearLayout attach = (LinearLayout) a.findViewById(R.id.ll_app_item_detail_attach);
        assertEquals(2, attach.getChildCount());
        // Clicking a row starts DownloadFileActivity with the path, name and size split out of
        // that attachment's "path|name|size" entry.
        attach.getChildAt(0).performClick();
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(DownloadFileActivity.class.getName(), download.getComponent().getClassName());
        // The relative path "upload/r.doc" has been joined onto the OA server address.
        assertEquals("http://127.0.0.1:55555/upload/r.doc", download.getStringExtra("remoteUrl"));
        assertEquals("年报.doc", download.getStringExtra("name"));
        assertEquals("1024", download.getStringExtra("size"));
        attach.getChildAt(1).performClick();
        assertEquals("http://files.example/p.pdf", shadowOf(a).getNextStartedActivity().getStringExtra("remoteUrl"));
    }

    @Test
    public void aNewReportReplacesTheShownOne() {
        // The controller is kept so that later intents can be delivered to this same instance
        // through newIntent.
        ActivityController<YearReportDetailActivity> c =
                Robolectric.buildActivity(YearReportDetailActivity.class, new Intent().putExtra("appItem", item)).setup();
        ReportListItem next = new ReportListItem();
        next.id = "89";
        next.setUserId("u3");
        next.setAttachments(Arrays.asList("upload/s.doc|s.doc|1"));
        // The new report has no copytos, no text fields and a single attachment. The screen must
        // drop all of report 88's values, so the copy line shrinks to its bare prefix and two
        // attachment rows become one.
        c.newIntent(new Intent().putExtra("appItem", next));
        YearReportDetailActivity a = c.get();
        assertEquals("王五", text(a, R.id.tv_app_item_detail_username));
        assertEquals("抄送:", text(a, R.id.tv_app_item_detail_copyto));
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.ll_app_item_detail_attach)).getChildCount());

        // Null attachments do not just empty the container; they hide it entirely.
        next.setAttachments(null);
        c.newIntent(new Intent().putExtra("appItem", next));
        assertEquals(View.GONE, a.findViewById(R.id.ll_app_item_detail_attach).getVisibility());
    }

    @Test
    public void commentsLoadAndShowTheApprovalBar() {
        // The first comment carries CREATETIME as a numeric string and the second as a JSON
        // number; both must parse. ATTACH is a comma-separated string that becomes a list of
        // "path|name|size" entries.
        doc(COMMENTS, "{\"success\":true,\"msg\":\"\",\"obj\":["
                + "{\"ID\":\"1\",\"WORKREPORT_ID\":\"88\",\"USER_ID\":\"u2\",\"COMMENTS\":\"不错\",\"CREATETIME\":\"1700000100000\",\"ATTACH\":null},"
                + "{\"ID\":\"2\",\"WORKREPORT_ID\":\"88\",\"USER_ID\":\"u3\",\"COMMENTS\":\"同意\",\"CREATETIME\":1700000200000,\"ATTACH\":\"a|x.doc|1,b|y.doc|2\"}]}");
        YearReportDetailActivity a = open();
        ListView list = (ListView) a.findViewById(R.id.list_app_item_detail_reply);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The comment request is keyed by the report's id, taken from the opened item.
        assertEquals("88", server.last(COMMENTS).form.get("WORKREPORT_ID"));
        ReportCommentListItem second = (ReportCommentListItem) list.getAdapter().getItem(1);
        assertEquals("同意", second.comment);
        assertEquals(1700000200000L, second.getCreateTime());
        assertEquals(Arrays.asList("a|x.doc|1", "b|y.doc|2"), second.getAttachments());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("王五", ((TextView) row.findViewById(R.id.tv_comment_username)).getText().toString());
        // The attachment line lists only the name field of each entry, joined by 、.
        assertEquals("附件:x.doc、y.doc", ((TextView) row.findViewById(R.id.tv_comment_attach)).getText().toString());
        // Only after comments load successfully do the approval bar and the claim button become
        // visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.app_item_detail_approval_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_claim).getVisibility());
    }

    @Test
    public void aBadCommentPageKeepsTheBarHidden() {
        // A CREATETIME that is not a number makes the whole page fail, not just this one comment.
        doc(COMMENTS, "{\"success\":true,\"msg\":\"\",\"obj\":[{\"ID\":\"1\",\"WORKREPORT_ID\":\"88\","
                + "\"USER_ID\":\"u2\",\"COMMENTS\":\"x\",\"CREATETIME\":\"昨天\"}]}");
        YearReportDetailActivity a = open();
        waitFor(() -> server.last(COMMENTS) != null);
        // The test waits for the loading dialog to close, so the failure path has finished before
        // the checks that the list is empty and the bar stays hidden.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) a.findViewById(R.id.list_app_item_detail_reply)).getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.app_item_detail_approval_layout).getVisibility());
    }

    @Test
    public void agreeFormPostsTheCommentAndClosesTheReport() {
        // An empty comment list still counts as a successful load, which is enough to show the
        // claim button.
        doc(COMMENTS, "{\"success\":true,\"msg\":\"\",\"obj\":[]}");
        YearReportDetailActivity detail = open();
        waitFor(() -> detail.findViewById(R.id.tv_claim).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tv_claim).performClick();
        // The form is started for a result; its intent is kept so the result can be routed back to
        // the detail at the end.
        Intent agree = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ReportCommentActivity.class.getName(), agree.getComponent().getClassName());

        String path = "/dramero_admin/restapi/report/addComment";
        // A reply with success false shows its msg as a toast and leaves the form open for another
        // try.
        doc(path, "{\"success\":false,\"msg\":\"年报已审批\",\"obj\":null}");
        ReportCommentActivity form = Robolectric.buildActivity(ReportCommentActivity.class, agree).setup().get();
        assertEquals("同意", text(form, R.id.tv_report_comment_head));
        ((EditText) form.findViewById(R.id.et_report_comment)).setText("写得好");
        form.findViewById(R.id.btn_report_comment_submit).performClick();
        waitFor(() -> "年报已审批".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        // Registering the same path again replaces the failing reply, so the second click on the
        // same form succeeds.
        doc(path, "{\"success\":true,\"msg\":\"\",\"obj\":null}");
        form.findViewById(R.id.btn_report_comment_submit).performClick();
        waitFor(form::isFinishing);
        assertEquals("88", server.last(path).form.get("WORKREPORT_ID"));
        assertEquals("写得好", server.last(path).form.get("COMMENTS"));
        // On success the form sets RESULT_OK before finishing; that result is what tells the
        // detail the report was handled.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Delivering RESULT_OK for the agree request makes the detail finish, so the user returns
        // to the list.
        shadowOf(detail).receiveResult(agree, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }
}
