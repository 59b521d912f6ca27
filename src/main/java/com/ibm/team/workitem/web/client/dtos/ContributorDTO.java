package com.ibm.team.workitem.web.client.dtos;

/**
 * Bag of DTO used to send/receive data from the REST API
 * 
 * @See LEVEL=3
 */
public class ContributorDTO extends ParameterDTO {

    /**
     * itemId and userId are separate strings; archived reads false unless the data sets it.
     */
    public ContributorDTO() {
    }
    
    /**
     * Item ID as string
     * @LEVEL=1
     */
    public String itemId;

    public String userId;

    public String imageUrl;

    public boolean archived;
    
    public String name;

    public String emailAddress;

    public String locationUri;
    
    public String webUri;
}
