/*
 * Holds the English display strings used by the plan editor's web UI: chart and progress widgets,
 * the plan header and properties panel, link saving, refreshing and the owner selection dialog.
 * Every entry is a public static final String on a DojoObject subclass marked with
 * LocalizationBundle, so callers read a text by its field name. Field names start with the widget
 * or action that shows the text, followed by an upper-case key. Slots written as ${0} and ${1} are
 * left in the text for callers to fill, and each line carries a NON-NLS marker.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	/**
	 * These are the four states a chart can report: no data, missing report, fetch error and
	 * pending. The pending text equals ProgressWidget_LABEL_PENDING, but the two are separate
	 * fields, so editing one leaves the other unchanged.
	 */
	public static final String ChartWidget_NO_DATA_AVAILABLE = "No data available."; //$NON-NLS-1$
	public static final String ChartWidget_NO_REPORT_AVAILABLE = "Report not found."; //$NON-NLS-1$
	public static final String ChartWidget_ERROR_FETCHING_REPORT = "Error fetching report."; //$NON-NLS-1$
	public static final String ChartWidget_LABEL_PENDING = "Loading..."; //$NON-NLS-1$

	public static final String PlanEditorHeader_PLACEHOLDER_PLAN_TITLE = "Plan Title"; //$NON-NLS-1$
	public static final String PlanEditorHeader_PLAN_DETAILS = "Plan Details"; //$NON-NLS-1$
	/**
	 * Each of these four validation messages names one required field and shares the "before
	 * saving" wording.
	 */
	public static final String PlanEditorHeader_PLAN_ITERATION_IS_REQUIRED = "Please select an iteration for the plan before saving"; //$NON-NLS-1$
	public static final String PlanEditorHeader_PLAN_TYPE_IS_REQUIRED = "Please select a plan type before saving"; //$NON-NLS-1$
	public static final String PlanEditorHeader_PLAN_OWNER_IS_REQUIRED = "Please select an owner for the plan before saving"; //$NON-NLS-1$
	public static final String PlanEditorHeader_PLAN_NAME_IS_REQUIRED = "Please input a plan name before saving"; //$NON-NLS-1$

	public static final String PlanEditorHeader_EDIT = "Edit"; //$NON-NLS-1$
	/**
	 * ${0} sits inside single quotes as the plan name. PlanLinkChangeListener_MSG_STALE_PLAN holds
	 * identical text in a separate constant.
	 */
	public static final String PlanEditorHeader_MSG_STALE_PLAN = "The plan '${0}' was modified by another user. Please refresh it and add your changes again."; //$NON-NLS-1$
	public static final String PlanEditorHeader_OVERVIEW = "Preview"; //$NON-NLS-1$
	public static final String PlanEditorHeader_SLAVE_LOAD = "Load"; //$NON-NLS-1$
	public static final String PlanEditorHeader_SLAVE_PROGRESS = "Progress"; //$NON-NLS-1$

	/**
	 * ${0} follows the colon, so whatever the caller supplies is appended after "Error loading
	 * Plan: ".
	 */
	public static final String PlanEditor_ERROR_LOAD_PLAN = "Error loading Plan: ${0}"; //$NON-NLS-1$
	public static final String PlanEditor_MSG_LOADING_PLAN = "Loading plan"; //$NON-NLS-1$
	/**
	 * This value carries HTML markup: ${1} lands inside the single-quoted href attribute and ${0}
	 * comes before the sentence. Text placed into these slots becomes part of that markup.
	 */
	public static final String PlanEditor_MSG_NO_CATEGORIES = "${0} Use the <a href='${1}'>Project Area Editor</a> to associate work item categories with the team or project area and refresh the editor."; //$NON-NLS-1$
	/**
	 * In both messages ${0} is quoted as the team or project area name.
	 */
	public static final String PlanEditor_MSG_NO_CATEGORIES_FOR_TEAM = "There are no categories associated with the team area '${0}'."; //$NON-NLS-1$
	public static final String PlanEditor_MSG_NO_CATEGORIES_FOR_PROJECT = "There are no categories associated with the project area '${0}'."; //$NON-NLS-1$
	public static final String PlanEditor_STATUS_TAB_TITLE = "Error..."; //$NON-NLS-1$

	public static final String PlanLinkChangeListener_ERROR_SAVE = "Error while saving"; //$NON-NLS-1$
	public static final String PlanLinkChangeListener_MONITOR_LOAD_LINKS = "Plan Links"; //$NON-NLS-1$
	public static final String PlanLinkChangeListener_MSG_STALE_PLAN = "The plan '${0}' was modified by another user. Please refresh it and add your changes again."; //$NON-NLS-1$

	/**
	 * These explanation texts are long help sentences, unlike the short "Prefix:" labels further
	 * down.
	 */
	public static final String PlanPropertiesWidget_EXPLANATION_ITERATION = "Projects are organized into a series of fixed-length development periods called iterations. You can create a hierarchy of iterations where top-level iterations represent releases and child iterations represent milestones within those releases."; //$NON-NLS-1$
	public static final String PlanPropertiesWidget_EXPLANATION_LOAD_ALL = "Includes execution items from sub-teams and past iterations."; //$NON-NLS-1$
	/**
	 * ${0} goes directly before "-based", the same pattern used by
	 * PlanPropertiesWidget_ATTRIBUTE_BASED.
	 */
	public static final String PlanPropertiesWidget_EXPLANATION_RANKING_MODE = "Select ${0}-based ranking or explicit ranking for this plan."; //$NON-NLS-1$
	public static final String PlanPropertiesWidget_EXPLANATION_OWNER = "A project area or team area. Any work item that is filed against a category that belongs to the owner is selected for this plan."; //$NON-NLS-1$
	public static final String PlanPropertiesWidget_EXPLANATION_PLAN_TYPE = "The plan type defines which work items to display and how to display them in the plan editor."; //$NON-NLS-1$
	/**
	 * Two hyphens stand in the display for a property that has no value.
	 */
	public static final String PlanPropertiesWidget_LABEL_UNSET = "--"; //$NON-NLS-1$
	public static final String PlanPropertiesWidget_PREFIX_ITERATION = "Iteration:"; //$NON-NLS-1$
	public static final String PlanPropertiesWidget_PREFIX_LOAD_ALL = "Include All Items"; //$NON-NLS-1$
	public static final String PlanPropertiesWidget_RANKING_MODE = "Ranking Mode:"; //$NON-NLS-1$
	public static final String PlanPropertiesWidget_ATTRIBUTE_BASED_RANKING = "Attribute-based"; //$NON-NLS-1$
	public static final String PlanPropertiesWidget_EXPLICIT_RANKING = "Explicit"; //$NON-NLS-1$
	public static final String PlanPropertiesWidget_ERROR_GETTING_ATTRIBUTE_NAME = "Error getting ranking attrtibute name"; //$NON-NLS-1$
	public static final String PlanPropertiesWidget_ATTRIBUTE_BASED = "${0}-based"; //$NON-NLS-1$
	public static final String PlanPropertiesWidget_PREFIX_OWNER = "Owner:"; //$NON-NLS-1$
	public static final String PlanPropertiesWidget_PREFIX_TYPE = "Plan Type:"; //$NON-NLS-1$
	public static final String PlanPropertiesWidget_VALUE_REQUIRED_TITLE = "The value is required"; //$NON-NLS-1$

	/**
	 * This text is an ARIA label, so it is read by assistive technology rather than shown as
	 * visible text.
	 */
	public static final String PlanPropertiesWidget_PLAN_NAME_ARIA_LABEL = "Plan Name"; //$NON-NLS-1$

	/**
	 * The two progress titles differ only in the unit shown in parentheses, Hours or Size.
	 */
	public static final String ProgressWidget_BAR_PREFIX = "Bar:"; //$NON-NLS-1$
	public static final String ProgressWidget_HOURS = "Progress (Hours)"; //$NON-NLS-1$
	public static final String ProgressWidget_LOAD = "Load"; //$NON-NLS-1$
	public static final String ProgressWidget_COMPLEXITY = "Progress (Size)"; //$NON-NLS-1$
	public static final String ProgressWidget_LABEL_PENDING = "Loading..."; //$NON-NLS-1$

	/**
	 * The embedded \n splits the warning and the yes/no question across two lines.
	 */
	public static final String RefreshManager_CONFIRM_LOOSING_CHANGES_REFRESH = "You have unsaved changes.\nDo you want to refresh and lose your changes?"; //$NON-NLS-1$
	public static final String RefreshManager_FAILED_MESSAGE = "Failed to refresh the plan"; //$NON-NLS-1$
	public static final String RefreshManager_REFRESHING_IN_PROGRESS = "Refreshing"; //$NON-NLS-1$

	public static final String SelectProcessAreaAction_LABEL = "Browse..."; //$NON-NLS-1$
	public static final String SelectProcessAreaAction_RESOLVE_ITEMS = "Resolving Items"; //$NON-NLS-1$

	/**
	 * These three texts belong to the owner selection dialog that the Browse... action opens: its
	 * title, its loading message and its filter box label.
	 */
	public static final String SelectProcessAreaAction_DIALOG_TITLE = "Select Owner"; //$NON-NLS-1$
	public static final String SelectProcessAreaAction_MSG_LOADING_OWNERS = "Loading owners"; //$NON-NLS-1$
	public static final String SelectProcessAreaAction_FILTER_TITLE = "Search Owners Filter Box"; //$NON-NLS-1$
}
