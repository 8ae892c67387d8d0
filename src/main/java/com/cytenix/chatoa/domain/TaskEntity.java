/*
 * Serializable task record of public fields with no behaviour; beyond the calendar-style fields it
 * adds principal, copytos and a completion percentage.
 */
package com.cytenix.chatoa.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 任务实体
 */
public class TaskEntity implements Serializable {

    public Long taskId;
    public String userId;
    public String title; // 标题
    public String content; // 内容
    public long createTime;
    public long startTime;
    public long endTime;
    public long notificationTime;
    public String participants; // 参与者
    public String principal; // 负责人
    public String copytos;
    public List<String> attachs; // 附件
    /**
     * Boxed Integer, so it stays null until set, unlike the primitive status.
     */
    public Integer percent; // 完成百分比
    public int status;

}
