/*
 * Reports a template error by line and column, exception type and extra detail.
 */
package com.ibm.team.workitem.web.client.dtos;

public class EmailTemplateErrorInfoRestDTO {
    public EmailTemplateErrorInfoRestDTO() {}
    public int column;
    public int line;
    public String exceptionType;
    public String additionalInfo;
    
}
