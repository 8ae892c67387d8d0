package com.cytenix.chatoa.activity.workflowdetail;

import com.cytenix.chatoa.activity.work.BaseWorkFlowDetailActivity;
import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.StringUtils;

/** The detail screen of a 转正申请流程 item: the common detail with its own fields. */
public class WorkFlowRegularJobDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("转正日期", StringUtils.dateString(item.regularTime));
        addField("工作认识", item.understanding);
        addField("工作总结", item.workSummary);
        addField("公司建议", item.companyRecommendation);
    }
}
