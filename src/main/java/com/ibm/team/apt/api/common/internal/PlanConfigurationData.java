/*
 * Maps constant names to fixed dotted id strings; getId returns the string for a constant. Judging
 * by their prefixes, the ids are grouped in order: plan types first, then view modes, then
 * attributes, then plan checks.
 */
package com.ibm.team.apt.api.common.internal;

public enum PlanConfigurationData {

	/**
	 * Plan type ids. The constant iterationType maps to the id that ends in plantype.default.
	 */
	iterationType ("com.ibm.team.apt.plantype.default"),
	teamReleaseType ("com.ibm.team.apt.plantype.release"),
	projectReleaseType ("com.ibm.team.apt.plantype.release.project"),
	productBacklogType ("com.ibm.team.apt.plantype.product.backlog"),
	crossProjectType ("com.ibm.team.apt.plantype.crossProject"),

	/**
	 * View mode ids for the constants whose names begin with sprin or sprint.
	 */
	sprinPlannedTimeMode ("com.ibm.team.apt.viewmodes.internal.plannedTime"),
	sprintTaskBoardMode ("com.ibm.team.apt.viewmodes.internal.developersTaskboard"),
	sprintWorkBreakdownMode ("com.ibm.team.apt.viewmodes.internal.workBreakdown"),
	sprintRoadMapMode ("com.ibm.team.apt.viewmodes.internal.milestone.roadmap"),
	sprintTraceabilityMode ("com.ibm.team.apt.viewmodes.internal.milestone.traceability"),
	sprintTeamFoldersMode ("com.ibm.team.apt.viewmodes.internal.teamFolders"),
	sprintBacklogMode ("com.ibm.team.apt.viewmodes.internal.backlog2"),

	
	/**
	 * View mode ids for the constants whose names begin with release.
	 */
	releaseIterationMode ("com.ibm.team.apt.viewmodes.internal.iteration"),
	releaseTeamMode ("com.ibm.team.apt.viewmodes.internal.team"),
	releaseBacklogMode ("com.ibm.team.apt.viewmodes.internal.backlog.product"),

	releaseWorkBreakdownMode ("com.ibm.team.apt.viewmodes.internal.projectWorkBreakdown"),
	releaseRoadmapMode ("com.ibm.team.apt.viewmodes.internal.release.roadmap"),
	releaseTraceabilityMode ("com.ibm.team.apt.viewmodes.internal.release.traceability"),

	/**
	 * View mode ids for the product backlog constants, including the ranking and work breakdown
	 * modes.
	 */
	productBacklogMode ("com.ibm.team.apt.viewmodes.internal.productBacklog.ranking"),
	productWorkBreakdownMode ("com.ibm.team.apt.viewmodes.internal.productBacklog.workBreakdown"),
	
	/**
	 * The one cross-project view mode id.
	 */
	crossProjectScheduleMode ("com.ibm.team.apt.viewmodes.internal.crossPlan.schedule"),

	/**
	 * Attribute ids, including the summary, plan item id, project area and dirty attributes.
	 */
	summary ("com.ibm.team.apt.attribute.summary"),
	id ("com.ibm.team.apt.attribute.planitem.id"),
	projectArea("com.ibm.team.apt.attribute.projectArea"),
	dirty ("com.ibm.team.apt.attribute.dirty"),
	
	/**
	 * Plan check attribute ids; each one ends in .attribute.
	 */
	schedulingCheck ("com.ibm.team.apt.plancheck.schedulingCheck.attribute"),
	invalidEstimateCheck ("com.ibm.team.apt.plancheck.invalidEstimateCheck.attribute"),
	priorityMisMatch ("com.ibm.team.apt.plancheck.priorityMismatch.attribute"),
	traditionalSchedulingCheck("com.ibm.team.apt.plancheck.traditionalSchedulingCheck.attribute"),
	universalPlanCheck("com.ibm.team.apt.plancheck.universalPlanCheck.attribute"),
	crossProjectPlanCheck("com.ibm.team.apt.plancheck.crossProjectPlanCheck.attribute"),

	
	
	/**
	 * The lone semicolon ends the constant list so the field and the constructor can follow it;
	 * Java allows the trailing comma before it.
	 */
	;
	
	
	/**
	 * Set once for each constant from its declaration argument; every id in the list is distinct.
	 */
	private final String fId;

	PlanConfigurationData(String id) {
		this.fId = id;
	}

	public String getId() {
		return fId;
	}
}
