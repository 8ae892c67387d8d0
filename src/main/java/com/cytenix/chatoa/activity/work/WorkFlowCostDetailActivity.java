package com.cytenix.chatoa.activity.work;

import com.cytenix.chatoa.domain.WorkFlowListItem;

/** The detail screen of a 报销流程 item: the common detail with its own fields. */
public class WorkFlowCostDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("报销类型", item.getSubTypeName());
        addField("报销金额", item.getCost());
        addField("报销事由", item.reason);
    }
}
