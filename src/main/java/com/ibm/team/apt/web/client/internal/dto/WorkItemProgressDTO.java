package com.ibm.team.apt.web.client.internal.dto;

/**
 * Progress information plus the item id and an array of descendant strings.
 */
public class WorkItemProgressDTO extends ProgressInformationDTO {
	public String itemId;
	public String[] descendants;
}
