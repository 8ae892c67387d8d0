package com.cytenix.chatoa.activity.workflowdetail;

import com.cytenix.chatoa.activity.work.BaseWorkFlowDetailActivity;
import com.cytenix.chatoa.domain.WorkFlowListItem;

/** The detail screen of a 开具流程 item: the common detail with its own fields. */
public class WorkFlowMakeProofDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("开具类型", item.getSubTypeId());
        addField("开具事由", item.reason);
    }
}
