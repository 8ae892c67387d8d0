/*
 * Serializable record pointing at a thing by id and type; both nested entities are created
 * eagerly, so neither is null after construction.
 */
package com.cytenix.chatoa.domain;

import java.io.Serializable;

/**
 * 重要事项实体
 */
public class ImportantThingEntity implements Serializable {

    public Long importantId;
    public Long thingId;
    public String userId;
    public String type; // calendar task
    public long createTime;

    public CalendarEntity calendarEntity = new CalendarEntity();
    public TaskEntity taskEntity = new TaskEntity();

}
