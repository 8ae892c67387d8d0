package com.cytenix.chatoa.activity.work;

import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.StringUtils;

/** The detail screen of a 加班流程 item: the common detail with its own fields. */
public class WorkFlowOverTimeDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("开始时间", StringUtils.timeString(item.getStartTime()));
        addField("结束时间", StringUtils.timeString(item.getEndTime()));
        addField("加班天数", item.getCost());
        addField("加班事由", item.reason);
    }
}
