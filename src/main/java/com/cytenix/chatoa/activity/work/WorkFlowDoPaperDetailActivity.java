/*
 * Adds the rows of a document-handling item: number, title, secrecy level, urgency, start and end
 * time, and remark. The secrecy and urgency codes become labels through two fixed maps. A code
 * that is not a key gives null, which addField shows as "null".
 */
package com.cytenix.chatoa.activity.work;

import com.cytenix.chatoa.domain.WorkFlowListItem;
import com.cytenix.chatoa.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/** The detail screen of a 文件办理流程 item: the common detail with its own fields. */
public class WorkFlowDoPaperDetailActivity extends BaseWorkFlowDetailActivity {
    /**
     * Code-to-label lookups, filled once in the static block and only read afterwards.
     */
    private static final Map<String, String> secretTypeMap = new HashMap<String, String>();
    private static final Map<String, String> responseTypeMap = new HashMap<String, String>();
    static {
        secretTypeMap.put("0", "一般");
        secretTypeMap.put("1", "内部");
        responseTypeMap.put("0", "一般");
        responseTypeMap.put("1", "较急");
        responseTypeMap.put("2", "特急");
    }

    @Override
    protected void bindFields(WorkFlowListItem item) {
        addField("文件编码", item.fileno);
        addField("文件标题", item.filetitle);
        addField("文件密级", secretTypeMap.get(item.secrettype));
        addField("文件缓急", responseTypeMap.get(item.responsetype));
        addField("开始时间", StringUtils.timeString(item.getStartTime()));
        addField("结束时间", StringUtils.timeString(item.getEndTime()));
        addField("备注", item.reason);
    }
}
