package com.ibm.team.tpt.web.ui.impex.internal.plan.dto;

/**
 * The object used to format and pass the data needed to export a plan.
 * 
 */
public class ExportPlanDTO {

	/**
	 * The ID of the plan.
	 */
	public String planId;
	
	/**
	 * The Jazz project area name.
	 */
	public String projectAreaName;
	
	/**
	 * An array of the work items being exported.
	 */
	public ExportPlanWorkItemDTO[] workItems;
}
