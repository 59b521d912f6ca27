package com.ibm.team.workitem.web.client.dtos;

/**
 * Used as bag of properties to be sent from and to the REST API
 * 
 */
public class ProjectAreaDTO extends ProcessAreaDTO {

    /**
     * Inherits itemId, stateId and name from ProcessAreaDTO, and adds the archive state and text
     * fields.
     */
    public ProjectAreaDTO() {    
    }

    /**
     * Is this project area archived
     */
    public boolean isArchived;
    
    /**
     * String description of the project area
     * 
     * @LEVEL=3
     */
    public String description;

    /**
     * String summary (slightly shorter than description)
     * 
     * @LEVEL=3
     */
    public String summary;

}
