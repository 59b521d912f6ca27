/*
 * Holds an evaluated template and its exceptions, both as plain strings.
 */
package com.ibm.team.workitem.web.client.dtos;

public class EmailTemplateEvaluationResultRestDTO {
    public EmailTemplateEvaluationResultRestDTO() {}
    public String template;
    public String exceptions;
}
