package com.ibm.team.workitem.web.client.dtos;

/**
 * Used as bag of properties to be sent from and to the REST API
 * 
 */
public class ProcessAreaDTO extends ParameterDTO {

    /**
     * Base of ProjectAreaDTO; itemId and stateId are strings, not typed handles.
     */
    public ProcessAreaDTO() {    
    }
    
    /**
     * Item id of the process area
     */
    public String itemId;

    /**
     * State id of the process area
     */
    public String stateId;

    /**
     * Name of the process area
     */
    public String name;

}
