/*
 * Serializable calendar record of public fields with no behaviour; the long times default to zero,
 * while calendarId and attachs stay null until set.
 */
package com.cytenix.chatoa.domain;

import java.io.Serializable;
import java.util.List;

public class CalendarEntity implements Serializable {

    public Long calendarId;
    public String userId;
    public String title;
    public String content;
    public long createTime;
    public long startTime;
    public long endTime;
    public long notificationTime;
    public String participants; // 参与者
    public List<String> attachs; // 附件
    public int status;
}
