/*
 * Collects help context id strings as public constants, grouped by blank lines. Every value starts
 * with com.ibm.team.apt.ide.ui. followed by a kind token such as dialog_, page_, section_, aspect_
 * or tab_. All 42 values are distinct. The trailing NON-NLS markers tell Eclipse
 * string-externalization tooling not to flag these literals for translation.
 */
package com.ibm.team.apt.internal.ide.ui;

/**
 * Defines ids used for binding help contexts.
 */
public class APTHelpContextIds {
	/**
	 * These static final String literals are inlined into callers when compiled, so changing a
	 * value means rebuilding the callers too.
	 */
	public static final String NEW_ITERATION_PLAN_WIZARD="com.ibm.team.apt.ide.ui.dialog_newIterationPlan"; //$NON-NLS-1$
	public static final String CONFIGURE_ITERATION_PLAN_WIZARD="com.ibm.team.apt.ide.ui.dialog_configIterationPlan"; //$NON-NLS-1$
	public static final String DUPLICATE_ITERATION_PLAN_WIZARD="com.ibm.team.apt.ide.ui.dialog_duplicateIterationPlan"; //$NON-NLS-1$
	
	/**
	 * The ids above use dialog_ while these use page_, and the part after the kind token mixes
	 * camel case and underscores, so copy ids exactly rather than build them from a pattern.
	 */
	public static final String ITERATION_PLAN_EDITOR_OVERVIEW_PAGE="com.ibm.team.apt.ide.ui.page_overview"; //$NON-NLS-1$
	public static final String ITERATION_PLAN_EDITOR_PLANNED_ITEMS_PAGE="com.ibm.team.apt.ide.ui.page_plannedItems"; //$NON-NLS-1$
	/**
	 * The value ends in page_iterationPlan, not in a word echoing the constant's name; go by this
	 * string.
	 */
	public static final String ITERATION_PLAN_EDITOR_ATTACHED_PAGE="com.ibm.team.apt.ide.ui.page_iterationPlan"; //$NON-NLS-1$
	public static final String ITERATION_PLAN_EDITOR_FILTERS_DIALOG="com.ibm.team.apt.ide.ui.dialog_workItemFilters"; //$NON-NLS-1$
	public static final String ITERATION_PLAN_EDITOR_TAGS_DIALOG="com.ibm.team.apt.ide.ui.dialog_tagFilters"; //$NON-NLS-1$
	/**
	 * Its value differs from FOLDER_DIALOG's only by the trailing s, so the two must not be
	 * swapped.
	 */
	public static final String ITERATION_PLAN_EDITOR_FOLDERS_DIALOG="com.ibm.team.apt.ide.ui.dialog_folders"; //$NON-NLS-1$
	public static final String ITERATION_PLAN_EDITOR_SAVE_CONFLICT_DIALOG="com.ibm.team.apt.ide.ui.dialog_save_conflict"; //$NON-NLS-1$
	public static final String ABSENCES_DIALOG="com.ibm.team.apt.ide.ui.dialog_absence"; //$NON-NLS-1$
	public static final String WORK_RESOURCES_DIALOG="com.ibm.team.apt.ide.ui.dialog_resource_details"; //$NON-NLS-1$
	public static final String WORK_DAY_DIALOG="com.ibm.team.apt.ide.ui.dialog_work_day_definition"; //$NON-NLS-1$
	public static final String PAGES_DIALOG="com.ibm.team.apt.ide.ui.dialog_pages"; //$NON-NLS-1$
	public static final String FOLDER_DIALOG="com.ibm.team.apt.ide.ui.dialog_folder"; //$NON-NLS-1$
	/**
	 * Distinct from the tagFilters id held by ITERATION_PLAN_EDITOR_TAGS_DIALOG.
	 */
	public static final String TAGS_DIALOG="com.ibm.team.apt.ide.ui.dialog_tags"; //$NON-NLS-1$
	public static final String ESTIMATION_DIALOG="com.ibm.team.apt.ide.ui.dialog_estimation"; //$NON-NLS-1$
	public static final String TASKBOARD_CONFIG_DIALOG="com.ibm.team.apt.ide.ui.dialog_taskboard_config"; //$NON-NLS-1$
	public static final String ATTRIBUTE_SELECTION_DIALOG="com.ibm.team.apt.ide.ui.dialog_attribute_selection"; //$NON-NLS-1$
	public static final String WORKITEM_TYPE_SELECTION_DIALOG="com.ibm.team.apt.ide.ui.dialog_workitem_type_selection"; //$NON-NLS-1$
	
	public static final String USER_EDITOR_WORK_ENVIRONMENT_PAGE="com.ibm.team.apt.ide.ui.page_ueWorkEnvironment"; //$NON-NLS-1$
	public static final String USER_EDITOR_ABSENCES_PAGE="com.ibm.team.apt.ide.ui.page_ueSchedAbsences"; //$NON-NLS-1$
	/**
	 * Its value ends in myWorkNew, not in a word matching the constant name.
	 */
	public static final String MY_WORK_VIEW_ASSIGNED_WORK_SECTION="com.ibm.team.apt.ide.ui.section_myWorkNew"; //$NON-NLS-1$
	public static final String MY_WORK_VIEW_CURRENT_WORK_SECTION="com.ibm.team.apt.ide.ui.section_myWorkCurrent"; //$NON-NLS-1$
	public static final String MY_WORK_VIEW_FUTURE_WORK_SECTION="com.ibm.team.apt.ide.ui.section_myWorkFuture"; //$NON-NLS-1$
	public static final String MY_WORK_VIEW_PREVIEW_SECTION="com.ibm.team.apt.ide.ui.section_preview"; //$NON-NLS-1$
	/**
	 * Sits with the my-work section ids but uses the dialog_ kind token rather than section_.
	 */
	public static final String MY_WORK_VIEW_COLORIZE="com.ibm.team.apt.ide.ui.dialog_colorize";  //$NON-NLS-1$
	
	/**
	 * The section and the config dialog share the teamLoad stem but differ in kind token.
	 */
	public static final String TEAM_CENTRAL_TEAM_LOAD_SECTION="com.ibm.team.apt.ide.ui.section_teamLoad"; //$NON-NLS-1$
	public static final String TEAM_LOAD_CONFIG_DIALOG="com.ibm.team.apt.ide.ui.dialog_teamLoad_config"; //$NON-NLS-1$
	
	public static final String ITERATION_SELECTION_DIALOG="com.ibm.team.apt.ide.ui.dialog_select_iteration"; //$NON-NLS-1$
	public static final String PLAN_SELECT_DIALOG="com.ibm.team.apt.ide.ui.dialog_select_plan"; //$NON-NLS-1$
	
	public static final String PLAN_MODE_ELEMENT_DIALOG="com.ibm.team.apt.ide.ui.dialog_planmode_element"; //$NON-NLS-1$
	public static final String PLAN_MODE_SELECT_DIALOG="com.ibm.team.apt.ide.ui.dialog_planmode_select"; //$NON-NLS-1$
	
	public static final String MESSAGE_ASPECT_EDITOR="com.ibm.team.apt.ide.ui.aspect_message"; //$NON-NLS-1$
	
	/**
	 * The aspect ids use the aspect_ token with underscore-separated words throughout.
	 */
	public static final String PLAN_ATTRIBUTE_ASPECT_EDITOR="com.ibm.team.apt.ide.ui.aspect_plan_attributes"; //$NON-NLS-1$
	public static final String PLAN_MODE_ELEMENTS_ASPECT_EDITOR="com.ibm.team.apt.ide.ui.aspect_plan_mode_elements"; //$NON-NLS-1$
	public static final String PLAN_MODES_ASPECT_EDITOR="com.ibm.team.apt.ide.ui.aspect_plan_modes"; //$NON-NLS-1$
	public static final String PLAN_TYPES_ASPECT_EDITOR="com.ibm.team.apt.ide.ui.aspect_plan_types"; //$NON-NLS-1$
	public static final String TOP_LEVEL_TYPE_ASPECT_EDITOR="com.ibm.team.apt.ide.ui.aspect_top_level_types"; //$NON-NLS-1$
	
	public static final String WORK_ENV_ASPECT_EDITOR="com.ibm.team.apt.ide.ui.aspect_work_env"; //$NON-NLS-1$
	public static final String PROGRESS_ASPECT_EDITOR="com.ibm.team.apt.ide.ui.aspect_progress"; //$NON-NLS-1$
	
	/**
	 * The only id using the tab_ token.
	 */
	public static final String PLAN_LINKS_TAB="com.ibm.team.apt.ide.ui.tab_plan_links"; //$NON-NLS-1$
}
