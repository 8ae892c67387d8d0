/*
 * Holds one comment on a work report. Its ids and text are public fields, while the creation time
 * and the list of attachment strings sit behind getters and setters.
 */
package com.cytenix.chatoa.domain;

import java.util.List;

/**
 * One comment on a work report.
 */
public class ReportCommentListItem {

    public String id;
    public String workreportId;
    public String userId;
    public String comment;
    private long createTime;
    private List<String> attachments;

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
