package com.ibm.team.workitem.web.client.dtos;

/**
 * Used as bag of properties to be sent from and to the REST API
 * 
 */
public class WorkItemTeamAreaDTO extends ParameterDTO {

    /**
     * itemId and parentItemId are item ID strings; isArchived is a primitive boolean, false unless
     * set.
     */
    public WorkItemTeamAreaDTO() {    
    }
    
    /**
     * Item ID that uniquely identifies this team area.
     */
    public String itemId;

    /**
     * Display name for this team area.
     */
    public String name;

    /**
     * Parent item ID for this team area.
     */
    public String parentItemId;

    /**
     * Or null
     * @LEVEL=3
     */
    public String timelineId;

    /**
     * Is this team area archived
     */
    public boolean isArchived;

}
