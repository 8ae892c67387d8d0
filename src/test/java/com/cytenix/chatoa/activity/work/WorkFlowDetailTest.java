/*
 * Runs the workflow detail activities against the OaServer test host set up by WorkTestBase. doc
 * registers a JSON reply for a path. open starts a screen from a list item and a title, and waits
 * until the task-detail request is sent and its steps fill the reply list. The tests then read the
 * screen's labels, the step list and which approval controls show. An approval follows one round
 * trip: a tap on the detail starts a form activity, and the form posts its comment (plus the next
 * user when forwarding) and finishes with RESULT_OK. Handing that result back then closes the
 * detail.
 */
package com.cytenix.chatoa.activity.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.VarEntity;
import com.cytenix.chatoa.domain.WorkFlowDetailItem;
import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.webview.WebViewXActivity;

import host.OaServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Detail screens: their fields and steps, the approval bar, the three approval forms, attachment taps. */
public class WorkFlowDetailTest extends WorkTestBase {

    static final String TASK = OA + "restapi/workflow/getTaskDetailX";
    /**
     * A reply with no attachment and two steps; the tests show the second step, task t2, is the
     * one the approval bar acts on. step's arguments are passed as they stand.
     */
    static final String BOB_OPEN = detail("{\"attach\":null}", step("t1", "alice", 0, "0"), step("t2", "bob", 1, "2"));

    @Before
    public void knownUsers() {
        // Runs before each test, so user ids in items and steps can resolve to the display names
        // the assertions expect.
        users();
    }

    /**
     * A list item like those the list screens pass: id p1 is sent as processinstanceid, the notify
     * ids are comma-separated, and businesskey bk1 is sent as id to the web pages.
     */
    static WorkFlowListItem item(String type) {
        WorkFlowListItem item = new WorkFlowListItem();
        item.setId("p1");
        item.setTypeId(type);
        item.setCreateUserId("alice");
        item.setApprovalUserId("bob");
        item.setNotifyUserId("carol,zed");
        item.setCreateTime(T0);
        item.businesskey = "bk1";
        return item;
    }

    <T extends Activity> T open(Class<T> screen, WorkFlowListItem item, String title) {
        // Waiting for both the request and a non-empty step list means the reply has been parsed
        // before any assertion runs.
        Intent intent = new Intent().putExtra("appItem", item).putExtra("title", title);
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> server.last(TASK) != null && adapter(a.findViewById(R.id.list_app_item_detail_reply)).getCount() > 0);
        return a;
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void leaveDetailShowsItsFieldsTheStepsAndTheBarForTheHeldStep() {
        WorkFlowListItem item = item("请假流程");
        item.setCost("1.5");
        item.reason = "看病";
        doc(TASK, BOB_OPEN);
        WorkFlowLeaveDetailActivity a = open(WorkFlowLeaveDetailActivity.class, item, "请假流程");

        // The task-detail request names the item's id as processinstanceid.
        assertEquals("p1", server.last(TASK).form.get("processinstanceid"));
        String text = texts(a.getWindow().getDecorView());
        assertTrue(text, text.contains("请假流程详情\n"));
        assertTrue(text, text.contains("爱丽丝\n"));
        assertTrue(text, text.contains("请假天数:1.5\n"));
        assertTrue(text, text.contains("请假事由:看病\n"));
        assertTrue(text, text.contains("审批人:鲍勃\n"));
        // A notify id that resolves to no known user is shown as it stands, joined with 、 after
        // the resolved name.
        assertTrue(text, text.contains("抄送:卡罗尔、zed\n"));
        ListView steps = a.findViewById(R.id.list_app_item_detail_reply);
        // Both steps are listed, the second keeping task id t2. That step belongs to the item's
        // approval user, so the approval bar and its forward action are visible.
        assertEquals(2, steps.getAdapter().getCount());
        assertEquals("t2", ((WorkFlowDetailItem) steps.getAdapter().getItem(1)).getTaskId());
        assertEquals(View.VISIBLE, shown(a, R.id.app_item_detail_approval_layout));
        assertEquals(View.VISIBLE, shown(a, R.id.tv_forward));
    }

    @Test
    public void templateDetailListsItsVariablesAndHidesTheBarFromOthers() {
        WorkFlowListItem item = item("通用模板流程");
        VarEntity var = new VarEntity();
        var.VAR_NAME = "职称";
        var.VAR_VALUE = "高级";
        item.varList = Arrays.asList(var);
        doc(TASK, detail("{\"attach\":null}", step("t1", "carol", 1, "0")));
        WorkFlowUserDefineDetailActivity a = open(WorkFlowUserDefineDetailActivity.class, item, "职称评定流程");

        // Each template variable is shown as a name:value label. The only step belongs to another
        // user, so the approval bar is GONE.
        assertTrue(texts(a.getWindow().getDecorView()).contains("职称:高级\n"));
        assertEquals(View.GONE, shown(a, R.id.app_item_detail_approval_layout));
    }

    @Test
    public void agreeRejectAndForwardPostTheirFormAndCloseTheDetail() {
        // Each row holds the detail's button, the form activity it must start, the form's title,
        // and the path suffix the form posts to, which also tags the typed comment.
        Object[][] actions = {
                {R.id.tv_claim, AgreeWorkFlowActivity.class, "同意", "agree"},
                {R.id.tv_reject, RejectWorkFlowActivity.class, "拒绝", "reject"},
                {R.id.tv_forward, ForwardWorkFlowActivity.class, "转发", "forward"}};
        doc(TASK, BOB_OPEN);
        for (Object[] action : actions) {
            String path = OA + "restapi/workflow/" + action[3];
            // Each endpoint answers success with a null object, which lets the form finish.
            doc(path, "{\"success\":true,\"msg\":\"\",\"obj\":null}");
            // A new detail per action is needed because a successful form result closes it.
            WorkFlowCostDetailActivity detail = open(WorkFlowCostDetailActivity.class, item("报销流程"), "报销流程");
            detail.findViewById((Integer) action[0]).performClick();
            Intent form = shadowOf(detail).getNextStartedActivity();
            assertEquals(((Class<?>) action[1]).getName(), form.getComponent().getClassName());

            Activity f = Robolectric.buildActivity((Class<? extends Activity>) action[1], form).setup().get();
            assertEquals(action[2], ((TextView) f.findViewById(R.id.tv_workflow_action_title)).getText().toString());
            ((EditText) f.findViewById(R.id.et_workflow_comment)).setText("意见" + action[3]);
            // Only the forward form has a next-user spinner. It lists two entries, and choosing
            // index 1 sends that user as assignee; agree and reject send no assignee.
            if (action[3].equals("forward")) {
                Spinner next = f.findViewById(R.id.sp_workflow_next_user);
                assertEquals(2, next.getCount());
                next.setSelection(1);
            }
            f.findViewById(R.id.btn_workflow_submit).performClick();
            waitFor(f::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
            // The posted form carries the item id, the held step's task id t2 and the typed
            // comment.
            OaServer.Request sent = server.last(path);
            assertEquals("p1", sent.form.get("processinstanceid"));
            assertEquals("t2", sent.form.get("taskid"));
            assertEquals("意见" + action[3], sent.form.get("comment"));
            assertEquals(action[3].equals("forward") ? "carol" : null, sent.form.get("assignee"));

            // Returning RESULT_OK to the detail closes it.
            shadowOf(detail).receiveResult(form, Activity.RESULT_OK, null);
            assertTrue(detail.isFinishing());
        }
    }

    @Test
    public void aRefusedApprovalShowsTheServerMessageAndStays() {
        // The form gets its step straight from the processingItem extra, with no detail screen. A
        // reply with success false shows the server's msg as a toast and leaves the form open.
        WorkFlowDetailItem step = new WorkFlowDetailItem();
        step.setId("p1");
        step.setTaskId("t2");
        doc(OA + "restapi/workflow/agree", "{\"success\":false,\"msg\":\"任务已处理\",\"obj\":null}");
        Intent intent = new Intent().putExtra("title", "同意").putExtra("processingItem", step);
        AgreeWorkFlowActivity f = Robolectric.buildActivity(AgreeWorkFlowActivity.class, intent).setup().get();
        f.findViewById(R.id.btn_workflow_submit).performClick();
        waitFor(() -> "任务已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.isFinishing());
    }

    /**
     * Asserts the attachment row is visible, taps its icon at index, and returns the activity
     * intent the tap started.
     */
    static Intent tapIcon(Activity a, int index) {
        LinearLayout row = a.findViewById(R.id.ll_app_item_detail_attach);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.getChildAt(index).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, String> params(Intent i) {
        assertEquals(WebViewXActivity.class.getName(), i.getComponent().getClassName());
        return (HashMap<String, String>) i.getSerializableExtra("params");
    }

    @Test
    public void senderPaperOpensTheSealPageOrTheWordEditor() {
        WorkFlowListItem item = item("发文流程");
        // With two PDFs in attach, icon 1 opens the seal page for that file alone (pdfPath b.pdf)
        // with i 0 and id from businesskey; the url continues with a query after the seal path.
        doc(TASK, detail("{\"attach\":\"a.pdf,b.pdf\"}", step("t1", "alice", 0, "0")));
        Intent seal = tapIcon(open(WorkFlowSenderPaperDetailActivity.class, item, "发文流程"), 1);
        assertEquals("查看发文", seal.getStringExtra("title"));
        assertTrue(seal.getStringExtra("url").startsWith(BASE + "pdf/seal/signer?"));
        assertEquals("b.pdf", params(seal).get("pdfPath"));
        assertEquals("0", params(seal).get("i"));
        assertEquals("bk1", params(seal).get("id"));

        // The new reply has no attach but a file value containing |. Icon 0 then opens the word
        // editor, with only the part before | as fileUrl.
        server.put(TASK, detail("{\"attach\":null,\"file\":\"doc.docx|v2\"}", step("t1", "alice", 0, "0")));
        Intent word = tapIcon(open(WorkFlowSenderPaperDetailActivity.class, item("发文流程"), "发文流程"), 0);
        assertEquals("编辑发文", word.getStringExtra("title"));
        assertTrue(word.getStringExtra("url").startsWith(BASE + "onlineoffice/docx/wordView?"));
        assertEquals("doc.docx", params(word).get("fileUrl"));
        assertEquals("bk1", params(word).get("id"));
    }

    @Test
    public void receivedPaperOpensTheSealPageWithTheTappedIcon() {
        // Here the item itself carries the attachments. Icon 1 opens the seal page at the bare
        // url, with every attachment comma-joined as pdfPath and i set to the tapped index.
        WorkFlowListItem item = item("文件审批流程");
        item.attach = "a.pdf,b.pdf";
        List<String> attachments = new ArrayList<>(Arrays.asList("a.pdf", "b.pdf"));
        item.setAttachments(attachments);
        doc(TASK, detail("{\"attach\":\"a.pdf,b.pdf\"}", step("t1", "alice", 0, "0")));
        Intent seal = tapIcon(open(WorkFlowReceivedPaperDetailActivity.class, item, "文件审批流程"), 1);
        assertEquals("收文详情", seal.getStringExtra("title"));
        assertEquals(BASE + "pdf/seal/signer", seal.getStringExtra("url"));
        assertEquals("a.pdf,b.pdf", params(seal).get("pdfPath"));
        assertEquals("1", params(seal).get("i"));
        assertEquals("bk1", params(seal).get("id"));

        // a list row without attachments: the loaded ones show and open
        seal = tapIcon(open(WorkFlowReceivedPaperDetailActivity.class, item("文件审批流程"), "文件审批流程"), 1);
        assertEquals("a.pdf,b.pdf", params(seal).get("pdfPath"));
    }

    @Test
    public void aNewItemReplacesTheShownAttachmentsThoughTheReloadFails() {
        // Each paper screen starts with a two-attachment item, then receives a new intent with a
        // bare item and then the first item again. No task-detail reply is registered, so each
        // reload fails, yet the row keeps the two attachments of the latest item.
        for (Class<? extends Activity> screen : Arrays.asList(WorkFlowSenderPaperDetailActivity.class,
                WorkFlowReceivedPaperDetailActivity.class)) {
            WorkFlowListItem item = item("发文流程");
            item.setAttachments(Arrays.asList("a.pdf", "b.pdf"));
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen,
                    new Intent().putExtra("appItem", item).putExtra("title", "发文流程")).setup();
            c.newIntent(new Intent().putExtra("appItem", item("发文流程")));
            c.newIntent(new Intent().putExtra("appItem", item));
            LinearLayout row = c.get().findViewById(R.id.ll_app_item_detail_attach);
            assertEquals(View.VISIBLE, row.getVisibility());
            assertEquals(2, row.getChildCount());
        }
        settle(); // the failed reloads end
    }
}
