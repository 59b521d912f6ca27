package com.ibm.team.apt.ide.ui;

/**
 * Context ids form a dotted hierarchy. The attached-pages, summary and description ids extend the
 * editing id, and the planned-items and bars ids extend the outline id.
 */
public interface IIterationPlanContextIds {
	
	/**
	 * Context Id in Iteration Plan Attached Pages
	 */
	
	public static final String ATTACHED_PAGES="com.ibm.team.apt.actions.iterationPlanEditor.editing.pages";
	
	public static final String OUTLINE="com.ibm.team.apt.actions.iterationPlanEditor.outline";
	
	/**
	 * Context Id in Iteration Plan Tree: Work Items
	 */
	
	public static final String OUTLINE_PLANNED_ITEMS="com.ibm.team.apt.actions.iterationPlanEditor.outline.plannedItems";

	
	public static final String OUTLINE_BARS="com.ibm.team.apt.actions.iterationPlanEditor.outline.bars";

	/**
	 * Context Id in Iteration Plan Tree: Editing
	 */
	
	public static final String OUTLINE_EDITING="com.ibm.team.apt.actions.iterationPlanEditor.editing";
	
	/**
	 * Context Id in Iteration Plan Tree: Summary
	 */
	
	public static final String OUTLINE_EDITING_SUMMARY="com.ibm.team.apt.actions.iterationPlanEditor.editing.summary";

	/**
	 * Context Id in Iteration Plan Tree: Description
	 */
	
	public static final String OUTLINE_EDITING_DESC="com.ibm.team.apt.actions.iterationPlanEditor.editing.description";

}
