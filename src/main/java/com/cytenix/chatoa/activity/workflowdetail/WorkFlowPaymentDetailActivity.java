/*
 * Adds the rows of a payment item: reason, amount, method, payee, bank and account, start and end
 * dates, and remark. Each value is shown as it is, except the two times, which
 * StringUtils.dateString formats as dates.
 */
package com.cytenix.chatoa.activity.workflowdetail;

import com.cytenix.chatoa.activity.work.BaseWorkFlowDetailActivity;
import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.StringUtils;

/** The detail screen of a 付款流程 item: the common detail with its own fields. */
public class WorkFlowPaymentDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("付款事由", item.payReason);
        addField("付款金额", item.payTotal);
        addField("付款方式", item.payMethod);
        addField("收款单位", item.payObject);
        addField("开户银行", item.bank);
        addField("银行账号", item.bankAccount);
        addField("开始日期", StringUtils.dateString(item.getStartTime()));
        addField("结束日期", StringUtils.dateString(item.getEndTime()));
        addField("备注", item.reason);
    }
}
