package com.cytenix.chatoa.activity.work;

import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.StringUtils;

/** The detail screen of a 请假流程 item: the common detail with its own fields. */
public class WorkFlowLeaveDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("请假类型", item.getSubTypeId());
        addField("开始时间", StringUtils.timeString(item.getStartTime()));
        addField("结束时间", StringUtils.timeString(item.getEndTime()));
        addField("请假天数", item.getCost());
        addField("请假事由", item.reason);
    }
}
