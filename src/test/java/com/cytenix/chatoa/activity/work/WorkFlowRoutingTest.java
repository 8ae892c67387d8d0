package com.cytenix.chatoa.activity.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.workflowdetail.WorkFlowRecruitDetailActivity;
import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.webview.WebViewXActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A row tap opens the native detail screen of its type, its web form, or its order page. */
public class WorkFlowRoutingTest extends WorkTestBase {

    static Intent tap(Activity a, ListView list, int index) {
        list.performItemClick(null, index + 1, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    static void assertWeb(Intent i, String title, String url) {
        assertEquals(WebViewXActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getStringExtra("title"));
        assertEquals(BASE + url, i.getStringExtra("url"));
    }

    static void assertDetail(Intent i, Class<?> screen, String title, String id) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getStringExtra("title"));
        assertEquals(id, ((WorkFlowListItem) i.getSerializableExtra("appItem")).getId());
    }

    @Test
    public void myApplyRowsOpenTheirDetailFormOrOrderPage() {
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
        MyApplyActivity a = Robolectric.buildActivity(MyApplyActivity.class).create().get();
        ListView list = a.findViewById(R.id.list);
        waitFor(() -> adapter(list).getCount() == 8);

        assertWeb(tap(a, list, 0), "通用流程", "h5/erp/workflowFormSelf/perm1;bk1");
        assertDetail(tap(a, list, 1), WorkFlowLeaveDetailActivity.class, "请假流程", "2");
        assertDetail(tap(a, list, 2), WorkFlowRecruitDetailActivity.class, "招聘申请流程", "3");
        assertDetail(tap(a, list, 3), WorkFlowUserDefineDetailActivity.class, "职称评定流程", "4");
        assertWeb(tap(a, list, 4), "销售订单流程", "h5/erp/saleOrderDetail/bk5");
        assertWeb(tap(a, list, 5), "发票审核流程", "h5/erp/InvoiceDetail/6");
        assertWeb(tap(a, list, 6), "用车流程", "h5/erp/workflowFormSelf/perm7;bk7");
        assertNull(tap(a, list, 7));
    }

    ListView hostFragment(Fragment f) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f.getView().findViewById(R.id.fragment_common_list);
    }

    @Test
    public void toDoOpensPaymentPagesByBusinessKeyAndDoneByInstanceId() {
        String payment = page(1, row("9", "款项审核流程", ""));
        doc(WorkFlowListsTest.TODO, payment);
        doc(WorkFlowListsTest.DONE, payment);
        Fragment todo = new WorkFlowWaitProcessFragment();
        ListView todoList = hostFragment(todo);
        Fragment done = new WorkFlowProcessedFragment();
        ListView doneList = hostFragment(done);
        waitFor(() -> adapter(todoList).getCount() == 1 && adapter(doneList).getCount() == 1);

        assertWeb(tap(todo.getActivity(), todoList, 0), "款项审核流程", "h5/erp/PaymentDetail/bk9");
        assertWeb(tap(done.getActivity(), doneList, 0), "款项审核流程", "h5/erp/paymentDetailEdit/9");
    }
}
