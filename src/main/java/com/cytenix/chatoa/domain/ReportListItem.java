package com.cytenix.chatoa.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 年报: one work report, handed to its detail screen as the "appItem" extra.
 */
public class ReportListItem implements Serializable {

    public String id;
    public String finishedtask; // 完成的工作
    public String summary; // 工作总结
    public String planedtask; // 工作计划
    public String helptask; // 需要的协助
    public String approver; // 审批人 user id
    public String copytos; // 抄送 user ids, comma-separated
    private String userId;
    private long createTime;
    private List<String> attachments; // each "path|name|size"

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }
}
