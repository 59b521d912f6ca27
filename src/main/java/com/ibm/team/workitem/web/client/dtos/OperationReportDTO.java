package com.ibm.team.workitem.web.client.dtos;

/**
 * Strongly typed wrapper of operation report DTO used for server - client exchanges
 * 
 */
public class OperationReportDTO extends ParameterDTO {

    public OperationReportDTO() {
    }

    public int severity;

    public String operationName;
    
    public String message;
    
    public ReportInfoDTO[] infos;

    /**
     * Holds one work item; MultiOperationReportDTO carries an array instead.
     */
    public WorkItemDTO workItem;
}
