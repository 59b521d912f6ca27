/*
 * Carries one email template, with its subject and both a plain-text and an HTML body.
 */
package com.ibm.team.workitem.web.client.dtos;

public class EmailTemplateDTO {
    public EmailTemplateDTO() {}
    public String id;
    public String name;
    public String description;
    public String subject;
    public String plainTextBody;
    public String htmlBody;
}
