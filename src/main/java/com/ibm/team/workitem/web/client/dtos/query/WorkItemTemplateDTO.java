/*
 * UIItemDTO extended with a project area, a description and AttributeDTO variables.
 */
package com.ibm.team.workitem.web.client.dtos.query;

public class WorkItemTemplateDTO extends UIItemDTO {
	public String projectAreaItemId;
	public String description;
	public AttributeDTO[] attributeVariables;
}
