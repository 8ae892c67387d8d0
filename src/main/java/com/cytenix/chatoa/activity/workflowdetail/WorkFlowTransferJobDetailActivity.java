package com.cytenix.chatoa.activity.workflowdetail;

import com.cytenix.chatoa.activity.work.BaseWorkFlowDetailActivity;
import com.cytenix.chatoa.domain.WorkFlowListItem;

/** The detail screen of a 调岗流程 item: the common detail with its own fields. */
public class WorkFlowTransferJobDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("调岗人员", item.userId);
        addField("调入岗位", item.roleId);
        addField("调岗原因", item.reason);
    }
}
