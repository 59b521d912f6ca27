package com.ibm.team.workitem.web.client.dtos;

/**
 * Strongly typed wrapper of report info DTO used for server - client exchanges
 * 
 */
public class ReportInfoDTO  extends ParameterDTO{

    public ReportInfoDTO() {
    }

    /**
     * severity and causeStatusCode are ints and read 0 unless set.
     */
    public int severity;
    
    public String summary;

    public String description;
    
    /**
     * @LEVEL=3
     */
    public int causeStatusCode;
}
