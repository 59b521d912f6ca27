package com.ibm.team.tpt.web.ui.impex.internal.plan.dto;

/**
 * An object to handle work item parameters
 * 
 */
public class ExportPlanWorkItemDTO {

	/**
	 * The ID of the work item.
	 */
	public String id;
	
	/**
	 * The accumulated start work value.
	 */
	public long accumulatedStart;
	
	/**
	 * The accumulated end work value.
	 */
	public long accumulatedEnd;
}
