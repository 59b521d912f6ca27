package com.ibm.team.workitem.web.client.dtos;

/**
 * Bag of DTO used to send/receive data from the REST API
 * 
 * @See LEVEL=2
 */
public class AccessContextDTO extends ParameterDTO {

    /**
     * Fields are public and set directly; contextId carries the item ID as a plain string, not a
     * typed handle.
     */
    public AccessContextDTO() {
    }
    
    /**
     * Name of the access context
     */
    public String name;

    /**
     * Item ID as string for this context
     */
    public String contextId;

    /**
     * Is this context archived
     */
    public boolean isArchived;
    

    /**
     * Url to the icon representing the context
     */
    public String iconUrl;

    /**
     * Is this context the default
     */
    public boolean isDefault;
    
    /**
     * A free string; this class fixes no set of allowed values.
     */
    public String type;

}
