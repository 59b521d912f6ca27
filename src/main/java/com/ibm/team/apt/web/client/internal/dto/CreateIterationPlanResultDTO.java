/*
 * Extends the plan load result with the project area, associated process area strings and the
 * available plan types.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class CreateIterationPlanResultDTO extends LoadIterationPlanResultDTO {

	public ProjectAreaItemDTO projectArea;

	public String[] associatedProcessAreas;

	public ConfigurationDTO[] planTypes;
}
