/*
 * Checks where a tap on a workflow row leads: which screen starts, and with what title, URL or
 * item, depending on the row's type, its extra keys and the list it is in. Each test serves canned
 * list replies and then builds the screen or fragment. It waits for the asynchronous load to fill
 * the adapter, then clicks rows and reads the intent each click started. The last test also checks
 * that the main screen hosts both lists and that its grid opens the two list screens.
 */
package com.cytenix.chatoa.activity.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.MainActivity;
import com.cytenix.chatoa.activity.workflowdetail.WorkFlowRecruitDetailActivity;
import com.cytenix.chatoa.domain.AppEntity;
import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.dramero.ChatSDK;
import com.cytenix.webview.WebViewXActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A row tap opens the native detail screen of its type, its web form, or its order page. */
public class WorkFlowRoutingTest extends WorkTestBase {

    /**
     * The list's first position is taken by a row outside the data, so data index i is clicked at
     * position i + 1. The started intent is consumed, and the result is null when the tap starts
     * nothing.
     */
    static Intent tap(Activity a, ListView list, int index) {
        list.performItemClick(null, index + 1, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The URL is checked in full against the local server's OA base; for example,
     * "h5/erp/InvoiceDetail/6" must arrive as BASE + "h5/erp/InvoiceDetail/6".
     */
    static void assertWeb(Intent i, String title, String url) {
        assertEquals(WebViewXActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getStringExtra("title"));
        assertEquals(BASE + url, i.getStringExtra("url"));
    }

    static void assertDetail(Intent i, Class<?> screen, String title, String id) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getStringExtra("title"));
        // The tapped row itself travels in the intent as a serializable extra under "appItem", and
        // its id must match the row's processinstanceid.
        assertEquals(id, ((WorkFlowListItem) i.getSerializableExtra("appItem")).getId());
    }

    @Test
    public void myApplyRowsOpenTheirDetailFormOrOrderPage() {
        // Each row's attr1 picks the route, and its extra keys feed the target. Web forms are
        // addressed as workflow_type;businesskey (perm1;bk1), sales orders by businesskey (bk5)
        // and invoices by processinstanceid (6).
        doc(WorkFlowListsTest.MINE, page(8,
                row("1", "通用流程", ",\"formId\":\"f1\""),
                row("2", "请假流程", ",\"startTime\":\"2024-01-02 09:00\",\"endTime\":\"2024-01-02 18:00\""),
                row("3", "招聘申请流程", ",\"job\":\"会计\",\"jobRequirement\":\"持证\",\"startTime\":\"2024-01-02\","
                        + "\"endTime\":\"2024-02-02\""),
                row("4", "通用模板流程", ""),
                row("5", "订单审核流程", ",\"orderType\":\"4\""),
                row("6", "发票审核流程", ""),
                row("7", "用车流程", ""),
                row("8", "订单审核流程", ",\"orderType\":\"\"")));
        MyApplyActivity a = Robolectric.buildActivity(MyApplyActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list);
        // Rows arrive from a worker thread, so the test polls until all eight are in the adapter
        // before tapping.
        waitFor(() -> adapter(list).getCount() == 8);

        assertWeb(tap(a, list, 0), "通用流程", "h5/erp/workflowFormSelf/perm1;bk1");
        assertDetail(tap(a, list, 1), WorkFlowLeaveDetailActivity.class, "请假流程", "2");
        assertDetail(tap(a, list, 2), WorkFlowRecruitDetailActivity.class, "招聘申请流程", "3");
        // The detail title expected here differs from the row's attr1 value.
        assertDetail(tap(a, list, 3), WorkFlowUserDefineDetailActivity.class, "职称评定流程", "4");
        assertWeb(tap(a, list, 4), "销售订单流程", "h5/erp/saleOrderDetail/bk5");
        assertWeb(tap(a, list, 5), "发票审核流程", "h5/erp/InvoiceDetail/6");
        assertWeb(tap(a, list, 6), "用车流程", "h5/erp/workflowFormSelf/perm7;bk7");
        // An order row whose orderType is empty starts no screen at all.
        assertNull(tap(a, list, 7));
    }

    @Test
    public void toDoOpensPaymentPagesByBusinessKeyAndDoneByInstanceId() {
        String payment = page(1, row("9", "款项审核流程", ""));
        // The same payment row is served to both lists, so only the list decides the target. To-do
        // uses the businesskey (bk9) and done uses the instance id (9).
        doc(WorkFlowListsTest.TODO, payment);
        doc(WorkFlowListsTest.DONE, payment);
        Fragment todo = new WorkFlowWaitProcessFragment();
        // Each fragment gets its own host activity, so each tap reads intents from that fragment's
        // activity.
        ListView todoList = hostFragment(todo);
        Fragment done = new WorkFlowProcessedFragment();
        ListView doneList = hostFragment(done);
        waitFor(() -> adapter(todoList).getCount() == 1 && adapter(doneList).getCount() == 1);

        assertWeb(tap(todo.getActivity(), todoList, 0), "款项审核流程", "h5/erp/PaymentDetail/bk9");
        assertWeb(tap(done.getActivity(), doneList, 0), "款项审核流程", "h5/erp/paymentDetailEdit/9");
    }

    @Test
    public void mainScreenHoldsToDoAndDoneAndItsGridOpensCopiedAndMine() {
        doc(OA + "restapi/permission/getMyPermission", "{\"success\":true,\"msg\":\"\",\"obj\":[{\"id\":\"200\","
                + "\"name\":\"工作流程\",\"parentId\":\"0\",\"layer\":\"1\",\"type\":\"1\",\"flag\":\"\",\"resUrl\":\"\","
                + "\"btnId\":\"\",\"btnFun\":\"\",\"icon\":\"\",\"sort\":\"1\",\"isValid\":\"1\",\"description\":\"\",\"cid\":\"1\"}]}");
        // The permission list is fetched before the main screen is built, so the screen starts
        // with this one permission already loaded.
        ChatSDK.Instance().getPermissionListFromServer();
        doc(WorkFlowListsTest.TODO, page(1, row("1", "通用流程", "")));
        doc(WorkFlowListsTest.DONE, page(1, row("2", "通用流程", "")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView todo = main.getFragmentManager().findFragmentByTag("待办").getView().findViewById(R.id.fragment_common_list);
        ListView done = main.getFragmentManager().findFragmentByTag("已办").getView().findViewById(R.id.fragment_common_list);
        waitFor(() -> adapter(todo).getCount() == 1 && adapter(done).getCount() == 1);
        assertEquals("1", ((WorkFlowListItem) adapter(todo).getItem(0)).getId());
        assertEquals("2", ((WorkFlowListItem) adapter(done).getItem(0)).getId());

        GridView grid = main.findViewById(R.id.gv_work);
        assertEquals(2, grid.getAdapter().getCount());
        String[] names = {"抄送我的", "我的申请"};
        Class<?>[] screens = {CopyMeWorkActivity.class, MyApplyActivity.class};
        for (int i = 0; i < 2; i++) {
            assertEquals(names[i], ((AppEntity) grid.getAdapter().getItem(i)).name);
            // The grid has no extra leading row, so item i is clicked at position i directly.
            grid.performItemClick(null, i, 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
