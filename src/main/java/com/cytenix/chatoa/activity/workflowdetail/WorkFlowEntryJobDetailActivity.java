package com.cytenix.chatoa.activity.workflowdetail;

import com.cytenix.chatoa.activity.work.BaseWorkFlowDetailActivity;
import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.StringUtils;

/** The detail screen of a 入职流程 item: the common detail with its own fields. */
public class WorkFlowEntryJobDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("入职日期", StringUtils.dateString(item.entrydate));
        addField("入职人员", item.entryname);
        addField("人员编号", item.entryuserid);
        addField("岗位", item.entryroleid);
        addField("部门", item.entryorgid);
        addField("状态", item.entrystate);
    }
}
