package com.ibm.team.workitem.web.client.dtos;

/**
 * 
 * Strongly typed wrapper of change DTO used for server - client exchanges
 */
public class ChangeDTO extends ContentDTO {

    /**
     * Content plus who changed it; modifiedDate is a string, not a date object.
     */
    public ChangeDTO() {
    }

    public ContributorDTO modifiedBy;
    
    public String modifiedDate;
}
