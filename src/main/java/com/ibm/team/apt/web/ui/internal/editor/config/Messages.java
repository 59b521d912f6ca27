/*
 * Holds the default English texts for the plan view configuration editor and related widgets as
 * public static final String constants, one per message, each named by the class that shows it
 * followed by a message key. Texts with ${0} or ${1} are templates whose placeholders are filled
 * at runtime with the numbered substitution argument. Each literal carries the NON-NLS marker so
 * the Eclipse externalization check does not flag it.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	/**
	 * Labels for the three eras an accumulated time column can show; the constant named LIVE reads
	 * "Current".
	 */
	public final static String AccumulatedTimeColumnGadget_ERA_PROPOSED= "Proposed"; //$NON-NLS-1$
	public final static String AccumulatedTimeColumnGadget_ERA_PLANNED= "Planned"; //$NON-NLS-1$
	public final static String AccumulatedTimeColumnGadget_ERA_LIVE= "Current"; //$NON-NLS-1$
	/**
	 * Explain why bars are absent: the first when no grouping is configured, the second when load
	 * bars are shown only for grouping by Owner.
	 */
	public final static String BarsCell_MSG_NO_BARS= "Bars are not shown because Groups are not configured."; //$NON-NLS-1$
	public final static String BarsCell_MSG_NO_BARS_LOAD_OWNER_ONLY= "Load Bars are not shown because Group is not Owner."; //$NON-NLS-1$
	/**
	 * ${0} is filled with the item being added and shown in quotes.
	 */
	public final static String ColumnGadget_ADD_COLUMN_ACTION= "Add '${0}'"; //$NON-NLS-1$
	public final static String ColumnGadget_FILTER_REFERENCE_ATTRIBUTES= "Reference Attributes"; //$NON-NLS-1$
	public final static String ColumnGadget_SELECT_COLUMNS_DIALOG_TITLE= "Select Columns"; //$NON-NLS-1$
	public final static String ColumnGadget_SHOW_COLUMNS_ACTION_NAME= "Add Column"; //$NON-NLS-1$
	/**
	 * DEFAULT prints "--" in place of a value after the ${0} label, VALUE joins ${0} and ${1} with
	 * a colon, and VAULE_SEP goes between several values.
	 */
	public final static String KanbanViewCell_LABEL_DEFAULT= "${0}: --"; //$NON-NLS-1$
	public final static String KanbanViewCell_LABEL_VALUE= "${0}: ${1}"; //$NON-NLS-1$
	public final static String KanbanViewCell_VAULE_SEP= ", "; //$NON-NLS-1$
	/**
	 * Same text as the Bars label literal in Master, which does not read this constant.
	 */
	public final static String Master_BARS= "Bars"; //$NON-NLS-1$
	/**
	 * GROUP_BY and SORT_BY are separate keys with the same text; changing one does not change the
	 * other.
	 */
	public final static String MasterSlaveGadget_FILTER_ALL= "all"; //$NON-NLS-1$
	public final static String MasterSlaveGadget_GROUP_BY= "by"; //$NON-NLS-1$
	public final static String MasterSlaveGadget_SORT_BY= "by"; //$NON-NLS-1$
	public final static String MasterSlaveGadget_ADD_MORE_ACTION_NAME= "More"; //$NON-NLS-1$
	/**
	 * These texts equal the labels written into Master's constants (Colors, Plan Check, Sorting,
	 * Exclude, Display, Group); Master passes its own literals, so editing them here does not
	 * relabel the combo box entries.
	 */
	public final static String MasterSlaveGadget_COLORS= "Colors"; //$NON-NLS-1$
	public final static String MasterSlaveGadget_PLAN_CHECK= "Plan Check"; //$NON-NLS-1$
	public final static String MasterSlaveGadget_SORTING= "Sorting"; //$NON-NLS-1$
	public final static String MasterSlaveGadget_FILTER= "Exclude"; //$NON-NLS-1$
	public final static String MasterSlaveGadget_DISPLAY= "Display"; //$NON-NLS-1$
	public final static String MasterSlaveGadget_GROUP= "Group"; //$NON-NLS-1$
	/**
	 * Names of MoveConfigurationElementAction, chosen by its up flag.
	 */
	public final static String MoveConfigurationElementAction_NAME_UP= "Move Up"; //$NON-NLS-1$
	public final static String MoveConfigurationElementAction_NAME_DOWN= "Move Down"; //$NON-NLS-1$
	/**
	 * Dialog buttons and tab titles; the tab shown as "Card Display" uses the key
	 * NOTE_ATTRIBUTES_TAB.
	 */
	public final static String PlanModeConfigWidget_CANCEL_ACTION_NAME= "Cancel"; //$NON-NLS-1$
	public final static String PlanModeConfigWidget_OK_ACTION_NAME= "OK"; //$NON-NLS-1$
	public final static String PlanModeConfigWidget_OPTIONS_TAB= "Options"; //$NON-NLS-1$
	public final static String PlanModeConfigWidget_COLUMNS_TAB= "Column Display"; //$NON-NLS-1$
	public final static String PlanModeConfigWidget_NOTE_ATTRIBUTES_TAB= "Card Display"; //$NON-NLS-1$
	public final static String PlanModeConfigWidget_SET_DEFAULT_PLAN_MODE= "Set this view as default"; //$NON-NLS-1$
	public final static String PlanModeConfigWidget_SHARED_WITH= "Shared with:"; //$NON-NLS-1$
	public final static String PlanModeConfigWidget_INPUT_NAME_LABEL= "Name:"; //$NON-NLS-1$
	public final static String PlanModeDisplayGadgetFactory_DISPLAY= "Display:"; //$NON-NLS-1$
	/**
	 * Contains HTML tags and an anchor whose href is "#", so it must be inserted as markup, not
	 * plain text, for the bold figure and the Normalize link to appear.
	 */
	public final static String PlanModeGadgetFactory_WIDTHS_WARNING= "Column widths do not add up to <b>100%</b>.<br/><a href=\"#\">Normalize</a> the current values to fix this."; //$NON-NLS-1$
	public final static String PlanModesWidget_COLUMN_WIDTHS_MESSAGE= "The column width adjustments are now set as default"; //$NON-NLS-1$
	public final static String PlanModesWidget_VIEW_AS_LABEL= "View As:"; //$NON-NLS-1$
	/**
	 * ${0} is the plan view name in quotes; delete and revert share the same question form.
	 */
	public final static String PlanModesWidget_DELETE_CONIFRMATION= "Proceed with deleting the plan view '${0}'?"; //$NON-NLS-1$
	public final static String PlanModesWidget_REVERT_CONIFRMATION= "Proceed with reverting the plan view '${0}'?"; //$NON-NLS-1$
	/**
	 * The SPECIFIC variants take the view name as ${0}; the plain DELETE, EDIT, COPY and COPY_FROM
	 * names below carry no placeholder.
	 */
	public final static String PlanModesWidget_DELETE_SPECIFIC_ACTION_NAME= "Delete \"${0}\" View"; //$NON-NLS-1$
	public final static String PlanModesWidget_REVERT_SPECIFIC_ACTION_NAME= "Revert \"${0}\" View"; //$NON-NLS-1$
	public final static String PlanModesWidget_DELETE_ACTION_NAME= "Delete"; //$NON-NLS-1$
	public final static String PlanModesWidget_EDIT_SEPECIFIC_ACTION_NAME= "Edit \"${0}\" View"; //$NON-NLS-1$
	public final static String PlanModesWidget_COPY_SPECIFIC_ACTION_NAME= "Duplicate \"${0}\" View"; //$NON-NLS-1$
	public final static String PlanModesWidget_COPY_FROM_SPECIFIC_ACTION_NAME= "Copy From Another Plan..."; //$NON-NLS-1$
	public final static String PlanModesWidget_NEW_ACTION_NAME= "Create View"; //$NON-NLS-1$
	public final static String PlanModesWidget_NEW_PLAN_MODEL_LABEL= "New View"; //$NON-NLS-1$
	public final static String PlanModesWidget_COPY_PLAN_MODEL_LABEL= "Copy of ${0}"; //$NON-NLS-1$
	public final static String PlanModesWidget_EDIT_ACTION_NAME= "Edit"; //$NON-NLS-1$
	public final static String PlanModesWidget_COPY_ACTION_NAME= "Duplicate"; //$NON-NLS-1$
	public final static String PlanModesWidget_COPY_FROM_ACTION_NAME= "Copy Plan View"; //$NON-NLS-1$
	public final static String PlanModesWidget_FILTER_PLACEHOLDER= "Type to Filter"; //$NON-NLS-1$
	public final static String PlanModesWidget_FILTER_TITLE= "Filter Items"; //$NON-NLS-1$
	public final static String PlanModesWidget_EDIT_PLAN_VIEW= "Edit Plan View"; //$NON-NLS-1$
	/**
	 * Only ${1} appears, so the template draws on the second substitution argument and the first
	 * is not printed.
	 */
	public final static String PlanModesWidget_QUICK_FILTER_EXPRESSION_LABEL= "Expression - '${1}'"; //$NON-NLS-1$
	public final static String PlanModesWidget_QUICK_FILTER_ACTION_NAME= "Exclude"; //$NON-NLS-1$
	/**
	 * Pieces of the item count summary: INFO wraps its ${0} in parentheses, INFO_ITEMS takes a
	 * count, and "1 item" has no placeholder, so a count of one needs its own key.
	 */
	public final static String PlanModesWidget_INFO= "(${0})"; //$NON-NLS-1$
	public final static String PlanModesWidget_INFO_ITEMS= "${0} items"; //$NON-NLS-1$
	public final static String PlanModesWidget_INFO_ITEM= "1 item"; //$NON-NLS-1$
	public final static String PlanModesWidget_INFO_ALL= "all items"; //$NON-NLS-1$
	public final static String PlanModesWidget_INFO_EXCLUDED= "excluded"; //$NON-NLS-1$
	public final static String PlanModesWidget_INFO_SELECTED= "selected"; //$NON-NLS-1$
	public final static String PlanModesWidget_SAVE_COLUMNS_LAYOUT_NAME= "Persist Current Column Widths"; //$NON-NLS-1$
	public final static String PlanModesWidget_TASK_LOADING_EDIT_DATA= "Loading Edit Data"; //$NON-NLS-1$
	public final static String PlanModeTransformer_ACTIONS= "Actions"; //$NON-NLS-1$
	public final static String PlanModeTransformer_WIDTH= "Width"; //$NON-NLS-1$
	public final static String PlanModeTransformer_COLUMN= "Column";//$NON-NLS-1$
	public final static String BoardDisplayViewModelTransformer_SHOW_ATTRIBUTE_ACTION_NAME= "Add Attribute";//$NON-NLS-1$
	public final static String BoardDisplayViewModelTransformer_SELECT_ATTRIBUTES_DIALOG_TITLE= "Select Attributes";//$NON-NLS-1$
	public final static String BoardDisplayViewModelTransformer_ATTRIBUTE= "Attribute";//$NON-NLS-1$
	public final static String BoardDisplayViewModelTransformer_ACTIONS= "Actions";//$NON-NLS-1$
	public final static String BoardCardDisplaySizeDropDown_LABEL= "Default Card Size:";//$NON-NLS-1$
	public final static String RemoveConfigurationElementAction_NAME= "Remove"; //$NON-NLS-1$
	/**
	 * Labels for configuration elements the plan mode cannot resolve, each prefixed with its kind
	 * (Column, Filter, Sort by, Group by, Display) before ${0}.
	 */
	public final static String ResolvedPlanMode_MISSING_COLUMN= "Column: ${0}"; //$NON-NLS-1$
	public final static String ResolvedPlanMode_MISSING_FILTERTYPE= "Filter: ${0}"; //$NON-NLS-1$
	public final static String ResolvedPlanMode_MISSING_SORTTYPE= "Sort by: ${0}"; //$NON-NLS-1$
	public final static String ResolvedPlanMode_MISSING_GROUPTYPE= "Group by: ${0}"; //$NON-NLS-1$
	public final static String ResolvedPlanMode_MISSING_DISPLAYTYPE= "Display: ${0}"; //$NON-NLS-1$
	/**
	 * Rank cell labels for choosing how unranked items are sorted.
	 */
	public final static String NewRankCell_SECONDARY_SORTING_LABEL= "Sort unranked items by:"; //$NON-NLS-1$
	public final static String NewRankCell_SECONDARY_USER_DEFINED_ITEM_LABEL= "User Defined"; //$NON-NLS-1$
	/**
	 * Tree depth choices: "Any depth" has no number, while the singular and plural forms take the
	 * level count as ${0}, giving for example "1 Level" and "3 Levels".
	 */
	public final static String TreeViewCell_TREE_DEPTH_ALL_LABEL= "Any depth"; //$NON-NLS-1$
	public final static String TreeViewCell_TREE_DEPTH_LABEL= "Include children from other plans: "; //$NON-NLS-1$
	public final static String TreeViewCell_TREE_DEPTH_VALUE_SINGULAR_LABEL= "${0} Level"; //$NON-NLS-1$
	public final static String TreeViewCell_TREE_DEPTH_VALUE_PLURAL_LABEL= "${0} Levels"; //$NON-NLS-1$
	public final static String ScrumBoardViewCell_CONFIGURE_BOARD= "Configure Board"; //$NON-NLS-1$
	/**
	 * These labels keep a trailing space, like BoardConfigWidget_WIP_LIMIT_STRATEGY, so a value
	 * can follow directly.
	 */
	public final static String KanbanViewCell_WIP_LIMITS_BY= "Limits: "; //$NON-NLS-1$
	public final static String KanbanViewCell_WIP_LIMIT_STRATEGY= "Strictness: "; //$NON-NLS-1$
	/**
	 * Singular and plural forms; only the plural takes the number of invalid views as ${0}.
	 */
	public final static String PlanModeClient_INVALID_MODE= "A plan view is invalid and cannot be displayed. Delete the plan view from the project area editor in the Eclipse client."; //$NON-NLS-1$
	public final static String PlanModeClient_INVALID_MODES= "${0} plan views are invalid and cannot be displayed. Delete the plan views from the project area editor in the Eclipse client."; //$NON-NLS-1$
		
	/**
	 * Labels for the board configuration widget: column and subcolumn pickers, bulk select
	 * actions, preview, and work-in-progress limit settings.
	 */
	public final static String BoardConfigWidget_COLUMNS_STATEGROUPS= "Columns (State Groups):"; //$NON-NLS-1$
	public final static String BoardConfigWidget_COLUMNS_STATES= "Subcolumns (States):"; //$NON-NLS-1$
	public final static String BoardConfigWidget_SELECT_ALL_STATES= "Select all states"; //$NON-NLS-1$
	public final static String BoardConfigWidget_DESELECT_ALL_STATES= "Deselect all states"; //$NON-NLS-1$
	public final static String BoardConfigWidget_PREVIEW= "Preview changes"; //$NON-NLS-1$
	public final static String BoardConfigWidget_SELECT_ALL= "Select all"; //$NON-NLS-1$
	public final static String BoardConfigWidget_DESELECT_ALL= "Deselect all"; //$NON-NLS-1$
	public final static String BoardConfigWidget_COLUMNS_WIP_LIMITS= "Work in Progress Limits:"; //$NON-NLS-1$
	public final static String BoardConfigWidget_WIP_LIMIT_STRATEGY= "Strictness: "; //$NON-NLS-1$
	public final static String BoardConfigWidget_WIP_LIMIT_BY= "Limit Work in Progress By: "; //$NON-NLS-1$
	public final static String BoardConfigWorkItemsGadget_APPLIES_TO= "Applies to:"; //$NON-NLS-1$
}
