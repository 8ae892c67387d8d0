package com.cytenix.chatoa.activity.work;

import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.StringUtils;

/** The detail screen of a 补卡流程 item: the common detail with its own fields. */
public class WorkFlowPatchCardDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("补卡开始时间", StringUtils.timeString(item.getStartTime()));
        addField("补卡结束时间", StringUtils.timeString(item.getEndTime()));
        addField("补卡事由", item.reason);
    }
}
