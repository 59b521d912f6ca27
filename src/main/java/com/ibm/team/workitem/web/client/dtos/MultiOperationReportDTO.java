package com.ibm.team.workitem.web.client.dtos;

/**
 * Strongly typed wrapper of operation report DTO used for server - client exchanges
 * 
 */
public class MultiOperationReportDTO {

    /**
     * Like OperationReportDTO but with arrays of work items, and not a ParameterDTO.
     */
    public int severity;

    public String operationName;
    
    public String message;
    
    public ReportInfoDTO[] infos;

    public String problemCode;
    
    public String[] problemWorkItems;
    
    public WorkItemDTO[] workItems;
}
