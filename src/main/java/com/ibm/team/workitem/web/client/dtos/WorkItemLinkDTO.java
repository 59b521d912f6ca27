package com.ibm.team.workitem.web.client.dtos;

public class WorkItemLinkDTO extends LinkDTO {

    /**
     * Adds an int id to LinkDTO; it reads 0 unless set.
     */
    public WorkItemLinkDTO() {
    }

    /**
     * Link id for a work item
     */
    public int id;
}
