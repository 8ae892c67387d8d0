package com.cytenix.chatoa.activity.workflowdetail;

import com.cytenix.chatoa.activity.work.BaseWorkFlowDetailActivity;
import com.cytenix.chatoa.domain.WorkFlowListItem;

/** The detail screen of a 离职流程 item: the common detail with its own fields. */
public class WorkFlowLeaveJobDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("离职原因", item.reason);
    }
}
