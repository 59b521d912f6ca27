package com.ibm.team.apt.web.client.internal.dto;

/**
 * DTO representing a work item with its scheduled start and end date.
 */
public class WorkItemScheduleDTO {

    public String workItemId;
    /**
     * Both dates stay strings; nothing in this class parses them.
     */
    public String scheduledStart;
    public String scheduledEnd;

}
