/*
 * Holds one workflow row as a single flat type for every kind of workflow. Public fields carry the
 * form-specific parts, and private fields with accessors carry the parts shared across rows.
 * Fields that a row's kind does not use keep their defaults: null, 0, 0.0 or false. Because the
 * class is Serializable, the whole object, including the nested approval steps, can be put into an
 * Intent; that only works while every referenced value is serializable too.
 */
package com.cytenix.chatoa.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a workflow list (to do, done, mine, copied to me), handed to its detail screen as the
 * "appItem" extra. The common fields come from every row; each type fills its own public fields.
 */
public class WorkFlowListItem implements Serializable {

    public String attach;
    public String permissionId;
    public String formId;
    public String businesskey;
    public String orderType;
    public String reason;
    /**
     * VarEntity must itself be serializable, or writing this item into an Intent fails.
     */
    public List<VarEntity> varList;

    public String fileno;
    public String filetitle;
    public String secrettype;
    public String responsetype;
    public String file;

    public String job;
    public String jobRequirement;

    /**
     * Dates here and in regularTime, startTime, endTime and createTime are longs, read as 0 when
     * the row does not carry them.
     */
    public long entrydate;
    public String entryname;
    public String entryuserid;
    public String entryroleid;
    public String entryorgid;
    public String entrystate;

    public long regularTime;
    public String understanding;
    public String workSummary;
    public String companyRecommendation;

    public String userId;
    public String roleId;

    public String payReason;
    /**
     * Kept as a double, unlike cost, which is text; a row without it reads 0.0.
     */
    public double payTotal;
    public String payMethod;
    public String payObject;
    public String bank;
    public String bankAccount;

    private String title;
    private String id;
    private String taskId;
    private String typeId;
    private String approvalUserId;
    private String description;
    private List<String> attachments;
    private String createUserId;
    private String notifyUserId;
    /**
     * Stored as text exactly as received, with no numeric parsing.
     */
    private String cost;
    private String subTypeId;
    private String subTypeName;
    private long startTime;
    private long endTime;
    private String startAddress;
    private String destAddress;
    /**
     * A list separate from attachments; both are plain string lists whose format the class does
     * not check.
     */
    private List<String> files;
    private long createTime;
    /**
     * finish has only a setter here, while allFinish can be both set and read.
     */
    private boolean finish;
    private boolean allFinish;
    /**
     * WorkFlowDetailItem is Serializable, so the step list travels with the item when it is put
     * into an Intent.
     */
    private List<WorkFlowDetailItem> approvals;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getTypeId() { return typeId; }
    public void setTypeId(String typeId) { this.typeId = typeId; }
    public String getApprovalUserId() { return approvalUserId; }
    public void setApprovalUserId(String approvalUserId) { this.approvalUserId = approvalUserId; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public List<String> getAttachments() { return attachments; }
    public void setAttachments(List<String> attachments) { this.attachments = attachments; }
    public String getCreateUserId() { return createUserId; }
    public void setCreateUserId(String createUserId) { this.createUserId = createUserId; }
    public String getNotifyUserId() { return notifyUserId; }
    public void setNotifyUserId(String notifyUserId) { this.notifyUserId = notifyUserId; }
    public String getCost() { return cost; }
    public void setCost(String cost) { this.cost = cost; }
    public String getSubTypeId() { return subTypeId; }
    public void setSubTypeId(String subTypeId) { this.subTypeId = subTypeId; }
    public String getSubTypeName() { return subTypeName; }
    public void setSubTypeName(String subTypeName) { this.subTypeName = subTypeName; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public String getStartAddress() { return startAddress; }
    public void setStartAddress(String startAddress) { this.startAddress = startAddress; }
    public String getDestAddress() { return destAddress; }
    public void setDestAddress(String destAddress) { this.destAddress = destAddress; }
    public List<String> getFiles() { return files; }
    public void setFiles(List<String> files) { this.files = files; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public void setFinish(boolean finish) { this.finish = finish; }
    public boolean isAllFinish() { return allFinish; }
    public void setAllFinish(boolean allFinish) { this.allFinish = allFinish; }
    public void setApprovals(List<WorkFlowDetailItem> approvals) { this.approvals = approvals; }
}
