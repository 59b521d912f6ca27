/*
 * Holds the user-visible English strings for exporting a plan and for the Microsoft Project XML
 * import wizard, as public static final constants in a class marked as a localization bundle. The
 * constants are grouped by the action, dialog or wizard step that shows them: upload file, map
 * tasks, map resources, update attributes, import progress and summary. Several strings carry ${n}
 * placeholders that a caller fills in; the comments above those groups say which value goes in
 * each slot. Some texts appear twice under different names, such as the OK label and the
 * file-validation text.
 */
package com.ibm.team.tpt.web.ui.impex.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Declared as a DojoObject with the localization bundle annotation, so each constant here is a key
 * of the bundle and its value the default text.
 */
@LocalizationBundle
public class ImpexMessages extends DojoObject {

	// Actions
	public static final String EXPORT_ACTION_NAME = "Export Plan to XML file";
	/**
	 * Label of the action that starts the import wizard; its wording matches
	 * IMPORT_WIZARD_PRIMARY_TITLE apart from capitalization.
	 */
	public static final String IMPORT_ACTION_NAME = "Import Microsoft Project XML file";

	// Dialogs
	public static final String EXPORT_PLAN_CONFIRMATION_DIALOG_TITLE = "Export Plan";

	// Import Wizard
	// Title

	public static final String IMPORT_WIZARD_PRIMARY_TITLE = "Import Microsoft Project XML File";

	// Steps
	public static final String IMPORT_STEP_TITLE = "Import";
	/**
	 * The five step titles name the wizard pages; each page also has a matching *_HEADER_LABEL and
	 * *_HEADER_DESCRIPTION_LABEL pair further down.
	 */
	public static final String UPDATE_ATTRIBUTES_STEP_TITLE = "Update work items";
	public static final String MAP_RESOURCES_STEP_TITLE = "Assign users";
	public static final String UPLOAD_FILE_STEP_TITLE = "Select import file";
	public static final String MAP_TASKS_STEP_TITLE = "Choose work item types";

	// Content
	public static final String COLUMN_HEADER_EXTERNAL_RESOURCE = "External Resource";
	/**
	 * Column headers of the mapping tables: one column holds what the XML file names, the other
	 * the repository item it is mapped to.
	 */
	public static final String COLUMN_HEADER_MAPPED_RESOURCE = "Mapped Resource";
	public static final String COLUMN_HEADER_EXTERNAL_TASK_TYEP = "External task type";
	public static final String COLUMN_HEADER_MAPPED_TASK_TYPE = "Mapped work item type";
	/**
	 * Header of the column that picks the closed state used when completed tasks are resolved.
	 */
	public static final String COLUMN_HEADER_MAPPED_RESOLVED_STATE = "Mapped closed state";

	public static final String OK_BUTTON_LABEL = "OK";
	public static final String CANCEL_BUTTON_LABEL = "Cancel";

	public static final String SUMMARY_STEP_HEADER_LABEL = "Summary";
	public static final String DETAIL_BUTTON_LABEL = "Details >>";
	/**
	 * The summary step shows no description text, since this value is empty.
	 */
	public static final String SUMMARY_STEP_HEADER_DESCRIPTION_LABEL = "";
	/**
	 * Explains that the chosen users replace the resources named on the tasks in the file.
	 */
	public static final String MAP_RESOURCE_STEP_HEADER_DESCRIPTION_LABEL = "Map each resource in the import file with a user in your repository. The users you select will replace the resources assigned to the tasks in the import file.";
	public static final String MAP_RESOURCE_STEP_HEADER_LABEL = "Assign user";

	public static final String MAP_TASK_STEP_HEADER_LABEL = "Choose work item types";
	public static final String MAP_TASK_STEP_HEADER_DESCRIPTION_LABEL = "Map summary tasks and tasks in the import file to the available work item types in your project area.";

	public static final String UPDATE_ATTRIBUTES_STEP_HEADER_LABEL = "Update work items";

	/**
	 * Label and description of the option that resolves completed tasks to a chosen state.
	 */
	public static final String DONE_STATES_MAPPING = "Resolve completed tasks";
	public static final String DONE_STATES_MAPPING_DESCRIPTION_LABEL = "Resolve the completed tasks in the import file and select the resolution state.";

	/**
	 * Description and label of the option that creates work items only for new tasks and ignores
	 * updates to existing ones.
	 */
	public static final String CREATE_NEW_TASKS_ONLY_DESCRIPTION_LABEL = "Create only work items for new tasks, ignore updates to existing work items.";
	public static final String CREATE_NEW_TASKS_ONLY = "Create only new tasks";

	public static final String ResourceMappingStep_FETCHING_RESOURCE_DATA = "Fetching data from the import file...";

	/**
	 * Warning shown when the import file's plan identifier differs from the current plan;
	 * continuing recreates the tasks in this plan.
	 */
	public static final String IMPORT_FILE_CONTAINS_DIFF_PLAN_ID = "The selected import file is exported from a different RTC plan. To continue and recreate the tasks in the context of this plan, click Next. Otherwise, click Cancel.";

	public static final String IMPORT_STEP_HEADER_DESCRIPTION_LABEL = "View the progress of the import.";
	public static final String IMPORT_STEP_HEADER_LABEL = "Import";

	// -------------------------------------------------
	// Upload File Step

	public static final String UploadFileStep_JOB_VALIDATE_FILE = "Validating file...";
	public static final String UploadFileStep_TITLE = "Select import file";
	/**
	 * Built from two literals joined with +, so it is still one compile-time constant.
	 */
	public static final String UPLOAD_FILE_STEP_HEADER_DESCRIPTION_LABEL = "To import a Microsoft Project file, save it as an .xml file. " +
		"Browse to and select the .xml file for the import.";
	public static final String UPLOAD_FILE_STEP_HEADER_LABEL = "Select import file";
	public static final String UPLOAD_FILE_LABEL = "File:";
	public static final String OK_BUTTON = "OK";

	// -------------------------------------------------
	// Progress messages

	public static final String IMPORTING_CREATE_PENDING_MESSAGE = "Creating ${0} work items ";

	// ${0} = processed work items
	// ${1} = total task count
	// ${2} = time remaining;

	public static final String IMPORTING_CREATE_PROGRESS_MESSAGE = "${0} of ${1} work items created (estimated ${2} left).";
	/**
	 * Both duplicate texts start with a space so they can follow the progress sentence directly;
	 * the DUP1 form is the singular wording for one item.
	 */
	public static final String IMPORTING_CREATE_PROGRESS_DUP_MESSAGE = " Ignoring ${0} duplicate work items.";
	public static final String IMPORTING_CREATE_PROGRESS_DUP1_MESSAGE = " Ignoring ${0} duplicate work item.";

	/**
	 * ${0} is the count of created work items and ${1} the total task count, as in the progress
	 * message.
	 */
	public static final String IMPORTING_CREATE_COMPLETE_MESSAGE = "${0} of ${1} work items created.";
	/**
	 * Past-tense counterparts of the duplicate notes, used after creation finishes; DUP1 again
	 * holds the singular form.
	 */
	public static final String IMPORTING_CREATE_COMPLETE_DUP_MESSAGE = " Ignored ${0} duplicate work items.";
	public static final String IMPORTING_CREATE_COMPLETE_DUP1_MESSAGE = " Ignored ${0} duplicate work item.";

	/**
	 * ${0} is the number of work items about to be updated.
	 */
	public static final String IMPORTING_UPDATE_PENDING_MESSAGE = "Updating ${0} work items ";

	// ${0} = processed work items
	// ${1} = total task count
	// ${2} = time remaining;

	public static final String IMPORTING_UPDATE_PROGRESS_MESSAGE = "${0} of ${1} work items updated (estimated ${2} left) ";
	/**
	 * Text for the time-remaining slot when the estimate is under a minute.
	 */
	public static final String IMPORTING_ESTIMATED_TIME_LESS_THAN_MIN = "less than a minute";
	public static final String IMPORTING_UPDATE_COMPLETE_MESSAGE = "${0} of ${1} work items updated.";

	// ${0} = file name
	public static final String IMPORTING_DONE_SUCCESS_MESSAGE = "Successfully imported '${0}'.";
	/**
	 * Uses the same ${0} file-name slot as the success message above.
	 */
	public static final String IMPORTING_DONE_FAILURE_MESSAGE = "Import of '${0}' was not successful.";

	public static final String IMPORTING_IN_PROGRESS_MESSAGE = "Importing '${0}' ... ";
	/**
	 * ${0} is a percentage number, and the text supplies the percent sign.
	 */
	public static final String IMPORTING_PERCENT_COMPLETE_MESSAGE = "(${0}% complete)";

	public static final String EXPORTING_MESSAGE = "Exporting...";
	public static final String VALIDATING_FILE_MESSAGE = "Validating file...";

	public static final String SELECT_OPTION_MORE = "More..";
	/**
	 * The three radio labels offer the choices for the plan date range: keep the iteration dates,
	 * use the file's dates, or extend the range to cover both.
	 */
	public static final String KEEP_DATE_RANGE_RADIO_BUTTON = "Keep the date range as specified in iterations in the project area.";

	public static final String USE_IMPORTED_PROJECT_DATE_RANGE_RADIO_BUTTON = "Use the date range as specified in the XML file.";
	public static final String EXTEND_DATE_RANGE_TO_INCLUDE_IMPORTED_PROJECT_RADIO_BUTTON = "Extend the date range to include the dates specified in the XML file.";
	public static final String DATE_RANGE_LABEL = "Plan start and end date:";
	
	/**
	 * Labels naming the kinds of rows and fields in the task mapping step.
	 */
	public static final String SUMMARY_TASK_LABEL = "Summary Task";
	public static final String TASK_LABEL = "Task";
	public static final String WORKITEM_TYPE_LABEL = "Work Item Type";
	public static final String STATE_LABEL = "State";
	
	/**
	 * Question asked in the export confirmation dialog titled by
	 * EXPORT_PLAN_CONFIRMATION_DIALOG_TITLE.
	 */
	public static final String EXPORT_DIALOG_LABEL = "Do you want to export the plan?";
		

}
