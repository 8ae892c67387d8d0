package com.cytenix.chatoa.activity.work;

import com.cytenix.chatoa.domain.VarEntity;
import com.cytenix.chatoa.domain.WorkFlowListItem;

/**
 * The detail screen of a 通用模板流程 item (职称评定流程 when its sub type is "1"): the common detail
 * with its own fields, then each template variable as its name and value.
 */
public class WorkFlowUserDefineDetailActivity extends BaseWorkFlowDetailActivity {

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("标题", item.getTitle());
        addField("描述", item.getDescription());
        addField("事由", item.reason);
        if (item.varList != null) {
            for (VarEntity var : item.varList) {
                addField(var.VAR_NAME, var.VAR_VALUE);
            }
        }
    }
}
