/*
 * Stub record for an iteration plan, with string references, progress data and included item
 * lists.
 */
package com.ibm.team.apt.web.rest.dto;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class IterationPlanDTO {	
	public String itemId;
	public String itemType;
	public String iconURL;
	public String label;
	public String teamArea;
	public String iteration;
	public String planTypeId;
	public boolean showChartPage;
	public IterationPlanProgressDTO teamLoad;
	public String[] includedIterations;
	public String[] includedTeamMemberAreas;
	public String[] attachedPages;

	/**
	 * Native accessors that give the team area and the iteration as objects, beside their string
	 * fields.
	 */
	public native Object getTeamArea();
	public native Iteration getIteration();
}
