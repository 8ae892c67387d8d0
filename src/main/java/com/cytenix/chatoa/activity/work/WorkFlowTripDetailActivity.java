package com.cytenix.chatoa.activity.work;

import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.StringUtils;

/** The detail screen of a 出差流程 item: the common detail with its own fields. */
public class WorkFlowTripDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("出发地", item.getStartAddress());
        addField("目的地", item.getDestAddress());
        addField("开始时间", StringUtils.timeString(item.getStartTime()));
        addField("结束时间", StringUtils.timeString(item.getEndTime()));
        addField("出差费用", item.getCost());
        addField("出差事由", item.reason);
    }
}
