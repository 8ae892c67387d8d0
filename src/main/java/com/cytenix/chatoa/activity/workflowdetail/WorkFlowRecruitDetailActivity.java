package com.cytenix.chatoa.activity.workflowdetail;

import com.cytenix.chatoa.activity.work.BaseWorkFlowDetailActivity;
import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.StringUtils;

/** The detail screen of a 招聘申请流程 item: the common detail with its own fields. */
public class WorkFlowRecruitDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("招聘岗位", item.job);
        addField("岗位要求", item.jobRequirement);
        addField("开始日期", StringUtils.dateString(item.getStartTime()));
        addField("结束日期", StringUtils.dateString(item.getEndTime()));
    }
}
