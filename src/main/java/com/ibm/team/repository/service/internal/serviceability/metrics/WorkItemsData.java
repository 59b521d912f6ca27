/*
 * Holds the work item counts of one project area for the metrics: a total, a list of counts by
 * type and the attachment data. Each value is read and written through a plain getter and setter
 * with no checks.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import java.util.List;

/**
 * The work items of one project area: how many in all and by type, and its attachments.
 */
public class WorkItemsData {

    private String projectUUID;
    private String projectName;
    /**
     * The same list object is stored and returned, with no copy, so changes a caller makes to it
     * show here. It is null until setTypes is called.
     */
    private List<WorkItemTypeData> types;
    private int count;
    private AttachmentsData attachments;

    public WorkItemsData() {
        super();
    }

    public String getProjectUUID() {
        return projectUUID;
    }

    public void setProjectUUID(String projectUUID) {
        this.projectUUID = projectUUID;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public List<WorkItemTypeData> getTypes() {
        return types;
    }

    public void setTypes(List<WorkItemTypeData> types) {
        this.types = types;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public AttachmentsData getAttachments() {
        return attachments;
    }

    public void setAttachments(AttachmentsData attachments) {
        this.attachments = attachments;
    }
}
