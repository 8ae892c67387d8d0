/*
 * Carries one workflow step in private fields with paired accessors. Being Serializable lets the
 * whole object go into an Intent extra, which only succeeds if every value it holds is
 * serializable too, including the List implementation behind attachments. A step records who
 * handled it (userId, userName), its state and description, whether it is finished, and a review
 * flag kept as text. createTime is a long; the code does not fix its unit.
 */
package com.cytenix.chatoa.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One step of a workflow instance (from getTaskDetailX), shown in the detail screen's step list and
 * handed to the agree, reject and forward forms as the "processingItem" extra.
 */
public class WorkFlowDetailItem implements Serializable {

    private String id;
    private String taskId;
    private String title;
    private String userId;
    private String userName;
    /**
     * Set through setAttachments; whatever List is passed in is stored as is.
     */
    private List<String> attachments;
    private String state;
    private String description;
    private long createTime;
    /**
     * A primitive, so a step built without a value reads as not finished.
     */
    private boolean finish;
    private String isNeedReview;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setAttachments(List<String> attachments) { this.attachments = attachments; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public boolean isFinish() { return finish; }
    public void setFinish(boolean finish) { this.finish = finish; }
    public String getIsNeedReview() { return isNeedReview; }
    public void setIsNeedReview(String isNeedReview) { this.isNeedReview = isNeedReview; }
}
