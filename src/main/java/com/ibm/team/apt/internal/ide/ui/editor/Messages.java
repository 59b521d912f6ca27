/*
 * Holds the localized UI strings of this editor package as public static fields that Eclipse's NLS
 * fills in when the class is first initialized. The static block passes BUNDLE_NAME and this class
 * to NLS.initializeMessages, which loads the matching properties bundle and its locale variants.
 * It assigns each value to the field whose name equals its key. Callers just read the fields:
 * LoadingPage, for example, uses LoadingPage_LOADING_MESSAGE as its initial part name and
 * LoadingPage_STATUS once it shows a status.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Base name of the properties bundle in this package; NLS looks up messages.properties plus
   * locale-suffixed variants of it. If this name matched no bundle, the fields would get NLS's
   * missing-message placeholder text instead of real strings.
   */
  private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.editor.messages"; //$NON-NLS-1$
	
  /**
   * Every field here must stay public, static and non-final, because NLS assigns it reflectively
   * and skips fields that don't fit that pattern. The field name doubles as the properties key, so
   * renaming a field without renaming its key breaks the lookup for that string.
   */
  public static String AttachedPageNameDialog_MESSAGE_DUPLICATE_PAGENAME;
  public static String AttachedPageNameDialog_MESSAGE_MISSING_PAGENAME;
  public static String AttachedPageNameDialog_NAME_LABEL;
  public static String AttachedPageNameDialog_TITLE;
	
	/**
	 * Indentation and blank lines vary between groups, but NLS ignores field order and layout;
	 * only the exact field names matter.
	 */
	public static String AttachmentsViewer_COLUMN_CONTENTTYPE;
	public static String AttachmentsViewer_COLUMN_CREATOR;
	public static String AttachmentsViewer_COLUMN_DESCRIPTION;
	public static String AttachmentsViewer_COLUMN_NAME;
	public static String AttachmentsViewer_COLUMN_SIZE;
	public static String AttachmentsViewer_FILESIZE;
	public static String AttachmentsViewer_PREDEFINED_CREATOR;
	public static String AttachmentsViewer_UNKNOWN_CONTENTTYPE;
	public static String AttachmentsViewer_UNKNOWN_CREATOR;
	public static String AttachmentsViewer_UNKNOWN_DESCRIPTION;
	public static String AttachmentsViewer_UNKNOWN_FILESIZE;
	public static String AttachmentsViewer_UNKNOWN_NAME;

  /**
   * Values are plain fields rather than getters, so any first access to one of them runs the
   * static initializer before the value is read; a caller never sees an unfilled field.
   */
  public static String CancelEditSessionAction_LABEL;

  public static String DecreaseIndentAction_LABEL;
  public static String DeferredVariableResolver_RESOLVING_LABEL;
  
  public static String FilterSelectionDialog_BUTTON_DESELECT_ALL;
  public static String FilterSelectionDialog_BUTTON_SELECT_ALL;
  public static String FilterSelectionDialog_NUMBER_SELECTED;
  public static String FilterSelectionDialog_TITLE;

  public static String IncreaseIndentAction_LABEL;
  public static String IterationPlanEditor_ACTION_ADD_PAGE_LABEL;
  public static String IterationPlanEditor_ACTION_COLLAPSE_ALL_TOOLTIP;
  public static String IterationPlanEditor_ACTION_DELETE_PAGE_LABEL;
  public static String IterationPlanEditor_ACTION_EDIT_PAGE_TOOLTIP;
  public static String IterationPlanEditor_ACTION_EXPAND_ALL_TOOLTIP;
  public static String IterationPlanEditor_ACTION_READ_MODE_TOOLTIP;
  public static String IterationPlanEditor_ACTION_REFRESH_TOOLTIP;
  public static String IterationPlanEditor_ACTION_RENAME_PAGE_DIALOG_LABEL;
  public static String IterationPlanEditor_ACTION_RENAME_PAGE_LABEL;
  public static String IterationPlanEditor_ACTION_SAVE_LABEL;
  public static String IterationPlanEditor_ACTION_SHOW_LOAD_BAR_TOOLTIP;
  public static String IterationPlanEditor_ACTION_SHOW_SIDEBAR_TOOLTIP;
  public static String IterationPlanEditor_ACTION_SUBSCRIBE_TO_PLAN_TOOLTIP;
  /**
   * Title and message strings are separate keys so a dialog can read each one on its own; adding a
   * new dialog means adding both fields here and both keys to the properties file.
   */
  public static String IterationPlanEditor_COMPARE_PAGES_FAILED_MESSAGE;
  public static String IterationPlanEditor_COMPARE_PAGES_FAILED_TITLE;
  public static String IterationPlanEditor_CONFIRM_DELETE_PAGE_MESSAGE;
  public static String IterationPlanEditor_CONFIRM_DELETE_PAGE_TITLE;
  public static String IterationPlanEditor_CONFIRM_EDIT_OLDPAGE_MESSAGE;
  public static String IterationPlanEditor_CONFIRM_EDIT_OLDPAGE_TITLE;
  public static String IterationPlanEditor_CREATE_ATTACHED_PAGE_EDITOR_FAILED_MESSAGE;
  public static String IterationPlanEditor_CREATE_ATTACHED_PAGE_EDITOR_FAILED_TITLE;
  public static String IterationPlanEditor_CREATE_CONTRIBUTED_PAGE_FAILED_MESSAGE;
  public static String IterationPlanEditor_CREATE_CONTRIBUTED_PAGE_FAILED_TITLE;
  public static String IterationPlanEditor_CREATE_OVERVIEW_PAGE_FAILED_MESSAGE;
  public static String IterationPlanEditor_CREATE_OVERVIEW_PAGE_FAILED_TITLE;
  public static String IterationPlanEditor_CREATE_PAGE_FAILED_MESSAGE;
  public static String IterationPlanEditor_CREATE_PAGE_FAILED_TITLE;
  public static String IterationPlanEditor_DELETE_ATTACHED_PAGE_FAILED_MESSAGE;
  public static String IterationPlanEditor_DELETE_ATTACHED_PAGE_FAILED_TITLE;
  public static String IterationPlanEditor_HEADER_SUMMARY;
	public static String IterationPlanEditor_HEADER_SUMMARY_ITERATION_DURATION;
  public static String IterationPlanEditor_JOB_MIGRATE_WIKI_PAGE;
  public static String IterationPlanEditor_JOB_UPDATE_DIRTY_STATE;
  public static String IterationPlanEditor_JOB_UPDATE_EDITOR_ICON;
  public static String IterationPlanEditor_LOADING_PLAN_FAILED;
  public static String IterationPlanEditor_LOADING_PLAN_FAILED_DELETED;
  public static String IterationPlanEditor_LOADING_PLAN_FAILED_HEADERTEXT;
  public static String IterationPlanEditor_LOADING_PLAN_FAILED_INVALID_CONFIG;
  public static String IterationPlanEditor_LOADING_PLAN_FAILED_INVALID_CONFIG_HINT;
	public static String IterationPlanEditor_LOADING_PLAN_FAILED_NOT_LOGGED_IN;
  public static String IterationPlanEditor_LOADING_PLAN_MESSAGE;
  public static String IterationPlanEditor_NO_PERMISSION_SAVE_PAGE;
  public static String IterationPlanEditor_NO_PERMISSION_SAVE_PLAN;
  public static String IterationPlanEditor_NO_PERMISSION_SAVE_PLAN_PAGE;
  public static String IterationPlanEditor_NO_READ_ACCESS_LICENSE;
  public static String IterationPlanEditor_OVERVIEW_PAGE;
  public static String IterationPlanEditor_PLAN_TITLE;
  public static String IterationPlanEditor_PROBLEMS_ERRORS;
  public static String IterationPlanEditor_PROBLEMS_INFO;
  public static String IterationPlanEditor_PROBLEMS_WARNINGS;
  public static String IterationPlanEditor_REFRESH_PLAN_CONFIRMATION_MESSAGE;
  public static String IterationPlanEditor_REFRESH_PLAN_CONFIRMATION_TITLE;
  public static String IterationPlanEditor_REFRESH_PLAN_FAILED_MESSAGE;
  public static String IterationPlanEditor_REFRESH_PLAN_FAILED_TITLE;
  public static String IterationPlanEditor_RENAME_ATTACHED_PAGE_FAILED_MESSAGE;
  public static String IterationPlanEditor_RENAME_ATTACHED_PAGE_FAILED_TITLE;
  public static String IterationPlanEditor_RENAME_PAGE_DIALOG_TITLE;
  public static String IterationPlanEditor_RUN_QUERY_FAILED_MESSAGE;
  public static String IterationPlanEditor_RUN_QUERY_FAILED_TITLE;
  public static String IterationPlanEditor_SAVE_CONFIRMATION_CONNECTION_GONE_MESSAGE;
  public static String IterationPlanEditor_SAVE_CONFIRMATION_DIALOG_TITLE;
  public static String IterationPlanEditor_SAVE_CONFIRMATION_ERRORS_MESSAGE;
  public static String IterationPlanEditor_SAVE_PAGE_CONFLICT_DIALOG_CANCEL;
  public static String IterationPlanEditor_SAVE_PAGE_CONFLICT_DIALOG_MERGE;
  public static String IterationPlanEditor_SAVE_PAGE_CONFLICT_DIALOG_MESSAGE;
  public static String IterationPlanEditor_SAVE_PAGE_CONFLICT_DIALOG_REFRESH;
  public static String IterationPlanEditor_SAVE_PAGE_CONFLICT_DIALOG_TITLE;
  public static String IterationPlanEditor_SAVE_PLAN_CONFLICT_DIALOG_CANCEL;
  public static String IterationPlanEditor_SAVE_PLAN_CONFLICT_DIALOG_MESSAGE;
  public static String IterationPlanEditor_SAVE_PLAN_CONFLICT_DIALOG_OVERWRITE;
  public static String IterationPlanEditor_SAVE_PLAN_CONFLICT_DIALOG_REFRESH;
  public static String IterationPlanEditor_SAVE_PLAN_CONFLICT_DIALOG_TITLE;
  public static String IterationPlanEditor_SAVE_PLAN_FAILED_BLOCKED_BY_PROCESS_MESSAGE;
  public static String IterationPlanEditor_SAVE_PLAN_FAILED_PROBLEM_MESSAGE;
  public static String IterationPlanEditor_SAVE_PLAN_FAILED_TITLE;
  public static String IterationPlanEditor_SAVE_PLAN_FAILED_UNKNOWN_MESSAGE;
	public static String IterationPlanEditor_MONITOR_ADDING_NEW_PAGE;
	public static String IterationPlanEditor_MONITOR_LOADING_ADDITIONAL_PLAN_DATA;
	public static String IterationPlanEditor_MONITOR_SAVE_AWAIT_REFRESHES;
	public static String IterationPlanEditor_MSG_ARCHIVED_ITERATION;
	public static String IterationPlanEditor_MSG_ARCHIVED_PROJECT_AREA;
	public static String IterationPlanEditor_MSG_ARCHIVED_TEAM_AREA;
	public static String IterationPlanEditor_MSG_MORE_THAN_2048_ITEMS;
	public static String IterationPlanEditor_MSG_USE_WEB_CLIENT;
 
  /**
   * A field with no matching key still exists and compiles, so a missing translation shows up only
   * at runtime as placeholder text, not as a build error.
   */
  public static String IterationPlanEditorActionBarContributor_ADD_TASK_BELOW;
  public static String IterationPlanEditorActionBarContributor_CONTENT_ASSIST;
  public static String IterationPlanEditorActionBarContributor_COPY;
  public static String IterationPlanEditorActionBarContributor_COPY_LINE_DOWN;
  public static String IterationPlanEditorActionBarContributor_COPY_LINE_UP;
  public static String IterationPlanEditorActionBarContributor_CREATE_WORK_ITEM_LINK;
  public static String IterationPlanEditorActionBarContributor_CUT;
  public static String IterationPlanEditorActionBarContributor_DELETE_LINE;
  public static String IterationPlanEditorActionBarContributor_DEMOTE;
  public static String IterationPlanEditorActionBarContributor_EXTRACT_WORK_ITEM;
  public static String IterationPlanEditorActionBarContributor_FIND;
  public static String IterationPlanEditorActionBarContributor_FIND_NEXT;
  public static String IterationPlanEditorActionBarContributor_FIND_PREVIOUS;
  public static String IterationPlanEditorActionBarContributor_FIND_SIMILAR_WORK_ITEMS;
  public static String IterationPlanEditorActionBarContributor_MOVE_ITEM_DOWN;
  public static String IterationPlanEditorActionBarContributor_MOVE_ITEM_UP;
  public static String IterationPlanEditorActionBarContributor_MOVE_LINE_DOWN;
  public static String IterationPlanEditorActionBarContributor_MOVE_LINE_UP;
  public static String IterationPlanEditorActionBarContributor_PASTE;
  public static String IterationPlanEditorActionBarContributor_PRINT;
  public static String IterationPlanEditorActionBarContributor_PROMOTE;
  public static String IterationPlanEditorActionBarContributor_QUICK_ASSIST;
  public static String IterationPlanEditorActionBarContributor_REDO;
  public static String IterationPlanEditorActionBarContributor_SELECT_ALL;
  public static String IterationPlanEditorActionBarContributor_UNDO;
  
  public static String IterationPlanEditorInput_NAME;
	public static String IterationPlanEditorInput_TOOLTIP;
  /**
   * Read by the one-argument LoadingPage constructor as the page's initial part name.
   */
  public static String LoadingPage_LOADING_MESSAGE;
  /**
   * Set as the LoadingPage part name by both setStatus overloads, replacing the loading text once
   * a status arrives.
   */
  public static String LoadingPage_STATUS;
  public static String MarkerDomainAdapter_FAILED_TO_DISPLAY_MARKER;
  public static String MarkerDomainAdapter_JOB_NAME;
  public static String MarkerDomainAdapter_PROBLEMS_TITLE;
  
  /**
   * The bundle is loaded once per class initialization and never reloaded, so a locale change at
   * runtime does not change strings already assigned here.
   */
  public static String OutlinePage_100_CLOSED;
  public static String OutlinePage_ACTIONS_LABEL;
  public static String OutlinePage_DELETE_PLAN_MODE_CONFIRM_1;
  public static String OutlinePage_DELETE_PLAN_MODE_CONFORM_2;
  public static String OutlinePage_DELETE_PLAN_MODE_FAILURE;
  public static String OutlinePage_DELETE_PLAN_MODE_TITLE;
  public static String OutlinePage_DELETE_PLAN_MODE_DESC;
  public static String OutlinePage_ERROR_LOADING_FAILED;
  public static String OutlinePage_ERROR_NO_CATEGORIES_TEAM_AREA;
  public static String OutlinePage_ERROR_NO_CATEGORIES_PROJECT_AREA;
  public static String OutlinePage_ERROR_NOT_LOGGED_IN;
  public static String OutlinePage_GROUP_FILTERS;
  public static String OutlinePage_MARKER_HOVER_MULTIPLE_MARKERS;
  public static String OutlinePage_MAX_DURATION;
  public static String OutlinePage_MAX_IDENTIFIER;
  public static String OutlinePage_MAX_PRIORITY;
  public static String OutlinePage_PLAN_MODE_SAVE_FAILURE;
  public static String OutlinePage_PLAN_MODE_SAVE_TITLE;
  public static String OutlinePage_SIDEBAR_NEXTPLANS_TOOLTIP;
  public static String OutlinePage_NO_CATEGORIES_HELP_MESSAGE;
  public static String OutlinePage_NULL_PRIORITY;
  public static String OutlinePage_OUTLINE_PAGE_NAME;
  public static String OutlinePage_QUICK_COLORIZE;
  public static String OutlinePage_RUN_QUERY_FAILED_MESSAGE;
  public static String OutlinePage_RUN_QUERY_FAILED_TITLE;
  public static String OutlinePage_SIDEBAR_NEXTPLANS_SECTION;
  public static String OutlinePage_SIDEBAR_NEXTPLANS_TOOLTIP_DURATION;
	public static String OutlinePage_SIDEBAR_NEXTPLANS_TOOLTIP_DURATION_UNKNOWN;
  public static String OutlinePage_SIDEBAR_PLANS_RELATED;
  public static String OutlinePage_SIDEBAR_WORKITEMS_BACKLOG;
  public static String OutlinePage_SIDEBAR_WORKITEMS_RELATED;
  public static String OutlinePage_SIDEBAR_WORKITEMS_UNPLANNED_CLOSED;
  public static String OutlinePage_VIEW_MODES_SHOW_CONFIGURATION;
  public static String OutlinePage_VIEW_MODES_LABEL;
  public static String OutlinePage_VIEW_MODES_LABEL_NEW;
  public static String OutlinePage_VIEW_MODES_NEW;
  
  public static String PageDescriptor_CREATE_FAILED;
  
  public static String PersonalPlanMode_DESCRIPTION_BACKLOG;
  public static String PersonalPlanMode_DESCRIPTION_CLOSED_ITEMS;
  public static String PersonalPlanMode_DESCRIPTION_ITERATION_QUERY;
  public static String PersonalPlanMode_DESCRIPTION_OPEN_ITEMS;
  public static String PersonalPlanMode_DESCRIPTION_UNPLANNED_CLOSED;
  public static String PersonalPlanMode_QUERY_CREATION_FAILED;
  
  public static String PlanItemActionGroup_MENU_MOVE_TO_FOLDER;
  public static String PlanItemActionGroup_MENU_MY_FOLDERS;
  public static String PlanItemActionGroup_MENUITEM_FOLDER_INDENTATION;
  
  public static String PlanModeColorizeTab_ERROR_NO_EXPRESSION;
  public static String PlanModeColorizeTab_NEWCONFIG_LABEL;
  public static String PlanModeColorizeTab_TAB_NAME;
  
  public static String PlanModeColumnsTab_LBL_ADD;
  public static String PlanModeColumnsTab_LBL_ADD_ALL;
  public static String PlanModeColumnsTab_LBL_DOWN;
  public static String PlanModeColumnsTab_LBL_REMOVE;
  public static String PlanModeColumnsTab_LBL_REMOVE_ALL;
  public static String PlanModeColumnsTab_LBL_UP;
  public static String PlanModeColumnsTab_SET_DFL_LABEL;
  
  /**
   * Keys from nearby prefixes sit together in this block; NLS cares only that each name matches a
   * key, not which block a field sits in.
   */
  public static String PlanModeConfigurationPart_LABEL_CANCEL;
  public static String PlanModeConfigurationPart_LABEL_RESORT;
  public static String PlanModeConfigurationPart_LABEL_SAVE;
  public static String PlanModeConfigurationPart_MSG_ILLEGAL_NAME_NUMBER;
  public static String PlanModeConfigurationPart_MSG_ILLEGAL_NAME;
  public static String PlanModeConfigurationPart_MSG_ILLEGAL_NAME_PUNCT;
  public static String PlanModeConfigurationPart_MSG_NO_NAME;
  public static String PlanModeConfigurationPart_MSG_PREDEFINED_MODE;
  public static String PlanModeConfigurationPart_NAME_LABEL;
  public static String PlanModeConfigurationTab_MSG_SELECT_GOURP;
  public static String PlanModeConfigurationTab_MSG_SELECT_SORT;
  public static String PlanModeConfigurationPart_TITLE_BARS;
  public static String PlanModeConfigurationPart_TITLE_FILTER;
  public static String PlanModeConfigurationPart_TITLE_GROUPING;
  public static String PlanModeConfigurationPart_TITLE_SORTING;
  public static String PlanModeConfigurationPart_TITLE_VIEW_MODE;
  
  public static String PlanModeConfigurationTab_MSG_SELECT_VIEW_MODE;
  public static String PlanModeConfigurationTab_NAME;
  
  public static String PlanModeFieldsTab_ADD_LABEL;
  public static String PlanModeFieldsTab_COL_IDENTIFIER;
  public static String PlanModeFieldsTab_COL_SUMMARY;
  public static String PlanModeFieldsTab_COL_TYPE;
  public static String PlanModeFieldsTab_LABEL;
  
  public static String PlanReferences_BACK_LINKS_PROBLEM_DIALOG_NAME;
  
  public static String PreviewPane_CREATE_PREVIEWPANE_FAILED;
  public static String PreviewPane_INITIALIZE_PREVIEWPANE_FAILED;
  public static String PreviewPane_JOB_LOAD_PLAN_ITEM;
  public static String PreviewPane_JOB_LOADING_PRESENTATION;
  public static String PreviewPane_MISSING_EDITOR_BINDING_HINT;
  public static String PreviewPane_MISSING_EDITOR_BINDING_MSG;
  public static String PreviewPane_NO_CLASS_FOUND;
  public static String PreviewPane_NO_ITEM_SELECTED;
  public static String PreviewPane_SECTION_DESCRIPTION;
  public static String PreviewPane_SECTION_DETAILS;
  public static String PreviewPane_SECTION_DISCUSSION;
	public static String PreviewPane_MONITOR_FETCHING_CONFIGURATION;
  public static String PreviewPane_PREVIEW_TITLE;
  public static String PreviewPane_UPDATING_TITLE;
  
  public static String ProblemDialog_BUTTON_CLOSE;
  public static String ProblemDialog_BUTTON_OPEN;
  
  public static String ProblemDialog_COLUMN_DESCRIPTION;
  public static String ProblemDialog_COLUMN_WORKITEM;
  public static String ProblemDialog_NOT_SELECTED_MESSAGE;
  public static String ProblemDialog_NOT_SELECTED_TITLE;
  
  public static String ProblemDialog_TITLE;
  
  public static String StartEditSessionAction_LABEL;


  /**
   * Unlike the surrounding upper-case names, these use mixed case, and NLS matches keys
   * case-sensitively, so the properties file must spell them with the same mixed case.
   */
  public static String TaskboardConfigurationUI_ColumnsGroup_AllStatesOption;
  
	public static String TaskboardConfigurationUI_ColumnsGroup_StateGroupOption;
	
	public static String TaskboardConfigurationUI_ColumnsGroup_WorkflowDropDownLabel;

	public static String TaskboardConfigurationUI_ColumsGroup_Title;
	
	public static String TaskboardConfigurationUI_DialogTitle;

	public static String TaskboardConfigurationUI_WorkflowResolvingProgressMessage;

  public static String TeamPlanMode_DESCRIPTION_BACKLOG;
  public static String TeamPlanMode_DESCRIPTION_CLOSED_ITEMS;
  public static String TeamPlanMode_DESCRIPTION_ITERATION_QUERY;
  public static String TeamPlanMode_DESCRIPTION_OPEN_ITEMS;
  public static String TeamPlanMode_DESCRIPTION_UNPLANNED_CLOSED;
  public static String TeamPlanMode_QUERY_CREATION_FAILED;
  /**
   * The spelling of each name here is also its key, so a key in the properties file must match the
   * field name exactly.
   */
  public static String WikiFormPage2_ATTACHMENT_SECTION_DESCRIPTION;


	public static String WikiFormPage2_ATTACHMENT_SECTION_LABEL;
	public static String WikiFormPage2_AUTI_EDIT_TOGGLE_MSG;
	public static String WikiFormPage2_AUTO_EDIT_MSG;
	public static String WikiFormPage2_AUTO_EDIT_TITLE;
	public static String WikiFormPage2_DEFAULT_PAGE_CONTENT;
	public static String WikiFormPage2_HINT_EDIT_PAGES;
	public static String WikiFormPage2_HINT_EDIT_PAGES_NO_SHORT_CUT;
  public static String WikiFormPage2_JOB_RUN_SCRIPTS;
  public static String WikiFormPage2_AUTO_EDIT_INSERTED_CHAR;
  public static String WikiFormPage2_START_EDIT_TEXT;
  /**
   * Last of the NLS-bound fields; any new string goes in as another public static String field
   * above the static initializer, with a matching key added to the bundle.
   */
  public static String WikiPageAttachmentStore_JOB_PAGE_ATTACHEMENT_RESOLVER;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private so the class is never instantiated; all of its state lives in static fields, filled
   * once when the static initializer runs on first access to the class.
   */
  private Messages() {
  }
}
