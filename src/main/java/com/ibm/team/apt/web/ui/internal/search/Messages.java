/*
 * Holds display strings for the plan search page, its plan actions, result columns, gadgets and
 * progress loading, grouped under comments naming each class and marked as a localization bundle.
 * Values with ${0} and ${1} placeholders are templates that get substituted in order.
 */
package com.ibm.team.apt.web.ui.internal.search;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
	// DeletePlanAction
	// $$BUNDLE_BEGIN$$
	public static final String DeletePlanAction_CONFIRMATION = "Do you really want to delete the plan '${0}'?"; //$NON-NLS-1$
	/**
	 * Has no placeholders, and holds the same text as the action name below under a separate key.
	 */
	public static final String DeletePlanAction_MONITOR_DELETE = "Delete Plan"; //$NON-NLS-1$
	public static final String DeletePlanAction_ERROR = "Failed to delete plan"; //$NON-NLS-1$
	public static final String DeletePlanAction_Name = "Delete Plan"; //$NON-NLS-1$

	// EditPlanAction
	// $$BUNDLE_BEGIN$$
	public static final String EditPlanAction_NAME = "Edit Plan"; //$NON-NLS-1$

	// SearchPage
	// $$BUNDLE_BEGIN$$
	public static final String SearchPage_PAGE_TITLE = "Plans"; //$NON-NLS-1$
	public static final String SearchPage_MONITOR_LOAD_MORE = "Loading more results"; //$NON-NLS-1$
	public static final String SearchPage_MONITOR_SEARCH = "Searching Plans"; //$NON-NLS-1$
	public static final String SearchPage_FAILED_MESSAGE = "Failed to search plans"; //$NON-NLS-1$
	public static final String SearchPage_NO_PLANS_FOUND = "No plans found."; //$NON-NLS-1$
	public static final String SearchPage_SHOW_PROGRESS_HOVER = "Show Progress"; //$NON-NLS-1$
	public static final String SearchPage_SHOW_ARCHIVED_HOVER = "Include archived team areas and iterations"; //$NON-NLS-1$
	public static final String SearchPage_HIDE_ARCHIVED_HOVER = "Exclude archived team areas and iterations"; //$NON-NLS-1$
	public static final String SearchPage_TEAM_AREA_ARIA_LABEL = "Team Area:"; //$NON-NLS-1$

	// SearchResultColumns
	// $$BUNDLE_BEGIN$$
	public static final String SearchResultColumns_PROGRESS = "Progress"; //$NON-NLS-1$
	/**
	 * Together with Progress above, these are the five header labels that the SearchResultColumns
	 * constants take.
	 */
	public static final String SearchResultColumns_ACTIONS = "Actions"; //$NON-NLS-1$
	public static final String SearchResultColumns_OWNER = "Owner"; //$NON-NLS-1$
	public static final String SearchResultColumns_NAME = "Name"; //$NON-NLS-1$
	public static final String SearchResultColumns_ITERATION = "Iteration"; //$NON-NLS-1$

	// SearchResultGadgetFactory
	// $$BUNDLE_BEGIN$$
	public static final String SearchResultGadgetFactory_ITERATION_NO_ENDDATE = "no end date"; //$NON-NLS-1$
	public static final String SearchResultGadgetFactory_ITERATION_NO_STARTDATE = "no start date"; //$NON-NLS-1$
	/**
	 * Two ordered placeholders; the leading space stays in the substituted result.
	 */
	public static final String SearchResultGadgetFactory_ITERATION_START_END = " ${0} - ${1}"; //$NON-NLS-1$
	public static final String SearchResultGadgetFactory_LOADING_LABEL = "Loading..."; //$NON-NLS-1$
	public static final String SearchResultGadgetFactory_FILTER_BY_OWNER_LABEL = "Filter by Owner"; //$NON-NLS-1$


	// SearchResultTransformer
	// $$BUNDLE_BEGIN$$
	public static final String SearchResultTransformer_FAILED_LOADPROGRESS = "Failed to resolve progress"; //$NON-NLS-1$
	public static final String SearchResultTransformer_MONITOR_LOADPROGRESS = "Loading plan progress"; //$NON-NLS-1$
}
