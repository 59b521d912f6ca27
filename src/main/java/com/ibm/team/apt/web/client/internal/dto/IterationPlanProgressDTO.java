/*
 * Adds a plan id, a complexity switch, two implementation strings and the complexity attribute to
 * the int progress counters of ProgressInformationDTO.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class IterationPlanProgressDTO extends ProgressInformationDTO {

	/**
	 * the id of the plan
	 */
	public String planId;

	public boolean useComplexity;

	public String labelProviderImplementation;

	public String computerImplementation;

	public ComplexityAttributeDTO complexityAttribute;
}
