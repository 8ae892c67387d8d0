package com.cytenix.chatoa.activity.work;

import com.cytenix.chatoa.domain.WorkFlowListItem;

/** The detail screen of a 通用流程 item: the common detail with its own fields. */
public class WorkFlowCommonDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("事由", item.reason);
    }
}
