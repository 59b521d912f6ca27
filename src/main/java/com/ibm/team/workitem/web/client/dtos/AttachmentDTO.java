package com.ibm.team.workitem.web.client.dtos;

/**
 * Bag of DTO used to send/receive data from the REST API
 * 
 * @See LEVEL=2
 */
public class AttachmentDTO extends ParameterDTO {

    public AttachmentDTO() {
    }
    
    /**
     * Item ID as string
     */
    public String itemId;

    /**
     * 
     * @LEVEL=3
     */
    public int id;

    public String name;

    public ContributorDTO creator;

    public String creationDate;

    public String contentType;
    
    /**
     * Held as an int, so lengths above 2,147,483,647 cannot be expressed here.
     */
    public int contentLength;
}
