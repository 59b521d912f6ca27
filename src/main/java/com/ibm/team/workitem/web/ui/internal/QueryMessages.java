/*
 * Holds the fixed text for the work item query screens: busy indicators, buttons, confirmations,
 * dialog titles, errors, help, labels, paging text, relative date options, section and tab titles,
 * and tooltips. Every member is a public static final String, so the class has no state and needs
 * no call order, and other code reads the constants directly. Strings that contain ${0}, ${1} and
 * so on are templates whose numbered slots must be filled by index before display. Several strings
 * also contain HTML tags, which only render if the text is inserted as markup.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class QueryMessages extends DojoObject {
	
	/**
	 * This has the same text as busyLoading in the other message classes here, but it is a
	 * separate constant, so editing one leaves the others unchanged.
	 */
	public static final String busyLoading = "Loading...";
	public static final String busyRunningSearch = "Running search...";
	/**
	 * ${0} is the query name, shown inside single quotes. A query named Open Bugs gives Saving
	 * Query 'Open Bugs'.
	 */
	public static final String busySavingQuery = "Saving Query '${0}'";
	
	public static final String buttonAdd = "Add";
	public static final String buttonAddTeamArea= "Add Team or Project Area...";
	public static final String buttonAddUser = "Add User...";
	public static final String buttonAscending = "Ascending";
	public static final String buttonCancel = "Cancel";
	public static final String buttonClose = "Close";
	public static final String buttonAddColumn = "Add Column...";
	public static final String buttonDelete = "Delete";
	public static final String buttonDescending = "Descending";
	public static final String buttonDown = "Down";
	public static final String buttonEdit = "Edit";
	public static final String buttonEditToggle = "Toggle Edit Work Item in Row";
	public static final String buttonEditTable = "Bulk Edit Items";
	public static final String buttonEditDescription = "Edit Description";
	public static final String buttonCreateTemplate = "Create Work Item Templates";
	public static final String buttonFalse = "False";
	public static final String buttonOK = "OK";
	public static final String buttonRemove = "Remove";
	public static final String buttonRun = "Run";
	public static final String buttonSave = "Save";
	public static final String buttonStop = "Stop";
	public static final String buttonSaveCopy = "Save Copy";
	public static final String buttonAddSortColumn = "Add Sort Column...";
	public static final String buttonTrue = "True";
	public static final String buttonUp = "Up";

	public static final String confirmDeleteQuery = "The query will be permanently deleted. Proceed?";
	/**
	 * The constant is joined from two literals. The space at the end of the first part keeps the
	 * two sentences apart. ${0} is a single work item here, while confirmDeleteWorkItems puts a
	 * count in the same slot.
	 */
	public static final String confirmDeleteWorkItem = "Are you sure you want to delete work item ${0}? "
		+ "This operation cannot be undone. Any open query will be refreshed. Proceed?";
	public static final String confirmDeleteWorkItems = "Are you sure you want to delete ${0} work items? "
		+ "This operation cannot be undone. Any open query will be refreshed. Proceed?";
	/**
	 * Use this form when the query being abandoned has a name, which fills ${0} inside escaped
	 * double quotes. confirmAbandonUnnamedQuery covers a new query with no name and takes no
	 * value.
	 */
	public static final String confirmAbandonNamedQuery = "Only one query may be edited or viewed at a time. "
		+ "To edit or view a second query, the changes to the first query must be abandoned. Are you sure you want to abandon changes to the query named \"${0}\"?";
	public static final String confirmAbandonUnnamedQuery = "Only one query may be edited or viewed at a time. "
		+ "To edit or view a second query, the changes to the first query must be abandoned. Are you sure you want to abandon changes to the new (unnamed) query?";
	/**
	 * Template for the name of a copied query: Open Defects gives Copy of Open Defects. Applying
	 * it to an existing copy nests the prefix as Copy of Copy of Open Defects, since nothing here
	 * strips an earlier one.
	 */
	public static final String copyOfNamePattern = "Copy of ${0}";
	
	public static final String dialogTitleAddUsers = "Add Users";
	public static final String dialogTitleAddWorkItems = "Add Work Items";
	public static final String dialogTitleSelectAttribute = "Select Attribute";
	public static final String dialogTitleSelectAttributes = "Select Attributes";
	public static final String dialogTitleSelectTeamArea = "Select Team Area";
	public static final String dialogTitleSelectProjectArea = "Select Project Area";
	public static final String dialogTitleSelectProcessArea = "Select Team or Project Area";
	/**
	 * ${0} is the number of items about to change. With 12 it reads Are you sure you want to
	 * modify 12 work items? The text has no singular form.
	 */
	public static final String confirmRunOperation = "Are you sure you want to modify ${0} work items?";
	
	public static final String errorAttributeAlreadyAdded = "The attribute is already editable.";
	public static final String errorFetchingAttributes = "Loading attributes failed";
	public static final String errorDeletingQuery = "Error deleteing query";
	public static final String errorFetchingPresentation = "Loading presentation failed";
	public static final String errorFetchingWidget = "Loading widget failed";
	public static final String errorFetchingSharedQueries = "Error fetching shared queries";
	public static final String errorFetchingQueries = "Error fetching queries";
	/**
	 * ${0} receives the rejected value. The text names shared and myQueries as the only accepted
	 * values, so it goes stale if that set changes.
	 */
	public static final String errorInvalidParmValue = "Invalid value for 'this.queryType'; valid values are 'shared' or 'myQueries' (saw '${0}')";
	public static final String errorLoadingUsersFailed = "Loading users failed";
	/**
	 * This and the next message quote the property path literally, so renaming those properties
	 * leaves both strings out of step.
	 */
	public static final String errorMissingRequiredParmParentController = "Missing required parameter 'this.parentController'";
	public static final String errorMissingRequiredParmQueryType = "Missing required parameter 'this.queryType'";
	public static final String errorNoDetailsAvailable = "No details available";
	/**
	 * ${0} is the error and ${1} its details, separated by a vertical bar. Timeout and Server busy
	 * give Error: Timeout | Details: Server busy. The WithoutDetails form below drops the second
	 * slot.
	 */
	public static final String errorTerminatingStep = "Error: ${0} | Details: ${1}";
	public static final String errorTerminatingStepWithoutDetails = "Error: ${0}";
	
	public static final String gridColumnActions = "Actions";
	public static final String gridColumnDescription = "Description";
	public static final String gridColumnExpandCollapse = "Expand/Collapse";
	public static final String gridColumnName = "Name";
	
	/**
	 * ${0} is the control the user must click to open the template creation dialog.
	 */
	public static final String helpForWorkItemTemplateCreation = "To create a work item template of selected work work items, select work items from the table below and click ${0} to open the template creation dialog.";
	/**
	 * Takes three values by index: the control that opens the attribute list, the icon named in
	 * the column headers, and the control that deletes the selected items. The variant without
	 * delete below drops the third slot and takes only ${0} and ${1}.
	 */
	public static final String helpForBulkOperations = "To change the attributes of selected work work items, click ${0} to choose from a list of available attributes, or " +
			"click on the ${1} icon in the column headers below to change the corresponding attribute. Select work items and click ${2} to delete the selected work items.";
	public static final String helpForBulkOperationsWithoutDelete = "To change the attributes of selected work work items, click the ${0} button to choose from a list of available attributes, or " +
	"click on the ${1} icon in the column headers below to change the corresponding attribute.";
	public static final String helpForQueries = "To add terms to the query, click the ${0} button.";
	
	public static final String labelActions = "Actions";
	/**
	 * The leading space lets the text be appended straight after a column name, so Priority gives
	 * Priority (ascending). labelDescending follows the same rule.
	 */
	public static final String labelAscending = " (ascending)";
	public static final String labelAddCondition = "Add Condition";
	public static final String labelAddAttributeChange = "Add Attribute Change";
	public static final String labelAddAttributeCondition = "Add attribute condition";
	public static final String labelAddOperatorConditionAND = "Add AND condition";
	public static final String labelAddOperatorConditionOR = "Add OR condition";
	public static final String labelAddUser = "Add User";
	public static final String labelAddWorkItem = "Add WorkItem";
	public static final String labelAND = "AND";
	public static final String labelAllMustMatch = "All must match";
	public static final String labelAllOpenWorkItems = "All Unresolved Work Items";
	public static final String labelAllWorkItems = "All Work Items";
	public static final String labelOR = "OR";
	public static final String labelAnyCanMatch = "Any can match";
	public static final String labelClear = "Clear";
	public static final String labelClose = "Close";
	/**
	 * Enable and disable are worded as a matching pair for one toggle on a condition.
	 */
	public static final String labelEnableParam = "Enable Input of Condition Values when Query is Run";
	public static final String labelDisableParam = "Disable Input of Condition Values when Query is Run";
	public static final String labelParamWidget = "Values provided when query is run";
	public static final String labelConditionTypeMenu = "Condition type: ";
	public static final String labelCreator = "Creator:";
	public static final String labelCurrentDate = "now";
	public static final String labelDescending = " (descending)";
	public static final String labelCreateTemplate = "Create Work Item Template";
	public static final String labelDeleteWorkItems = "Delete Work Items";
	public static final String labelEmptyDescription = "No description";
	public static final String labelEmptyOrderColumns = "Default sort order";
	public static final String labelEmptyResultColumns = "Default columns";
	/**
	 * The two Not shared labels hold the same text, as do labelNone and labelNoneSelected. They
	 * stay separate constants so each use can be reworded on its own.
	 */
	public static final String labelEmptyTeamAreaSharing = "Not shared";
	public static final String labelEmptyUserSharing = "Not shared";
	public static final String labelFilterText = "Filter text";
	public static final String labelIndividuallyShared = "Individually Shared";
	public static final String labelItemsPerPage = "Items Per Page";
	public static final String labelMore = "More...";
	public static final String labelName = "Name:";
	public static final String labelNext = "Next";
	public static final String labelNone = "None";
	public static final String labelNoQueries = "No Queries.";
	public static final String labelNoneSelected = "None";
	public static final String labelNotSet = "Not Set";
	public static final String labelNoWorkItemsFound = "No work items found.";
	public static final String labelNoWorkItemsMatchFilter = "No work items match the current filter criteria.";
	public static final String labelNoResults = "No results. Select items and run an operation from the operations tab to show results.";
	/**
	 * Only the total varies; the leading 1 is fixed text. The <b> tags make both numbers bold only
	 * when the string is inserted as HTML.
	 */
	public static final String labelPage1OfX = "<b>1</b> of <b>${0}</b>";
	/**
	 * The WithActual forms add one more slot in parentheses at the end: ${1} here and ${3} in
	 * labelPageXToYOfZWithActual.
	 */
	public static final String labelPage1OfXWithActual = "<b>1</b> of <b>${0}</b> (${1})";
	/**
	 * ${0} to ${1} is the shown range and ${2} the total. 26, 50 and 120 give 26 - 50 of 120, with
	 * each number in bold.
	 */
	public static final String labelPageXToYOfZ = "<b>${0}</b> - <b>${1}</b> of <b>${2}</b>";
	public static final String labelPageXToYOfZWithActual = "<b>${0}</b> - <b>${1}</b> of <b>${2}</b> (${3})";
	public static final String labelPredefined = "Predefined";
	public static final String labelPrevious = "Previous";
	public static final String labelPriority = "Priority";
	public static final String labelRun = "Run...";
	public static final String labelSearchWorkItems = "Search Work Items";
	public static final String labelSeverity = "Severity";
	public static final String labelShowAll = "Show All";
	public static final String labelShowLess = "Show Less";
	public static final String labelToday = "Today";
	public static final String labelTomorrow = "Tomorrow";
	public static final String labelTypeFilterText = "Type Filter Text";
	public static final String labelWorkItemType = "Work Item Type";
	/**
	 * Joins two values with a colon and a space. 42 and Fix login give 42: Fix login.
	 */
	public static final String labelWorkItem = "${0}: ${1}";
	public static final String labelYesterday = "Yesterday";
	
	/**
	 * ${0} is a count placed before the fixed words, so 3 gives 3 more links...
	 */
	public static final String labelMoreLinks = "${0} more links...";	
	/**
	 * Singular and plural are separate strings. Use labelTimeSheets_one for exactly one entry, and
	 * labelTimeSheets with ${0} as the count for other values, such as 5 entries. Nothing here
	 * chooses between them.
	 */
	public static final String labelTimeSheets_one = "1 entry";
	public static final String labelTimeSheets = "${0} entries";
	public static final String labelUnassigned = "Unassigned";	
	
	
	/**
	 * The text cites 2h and 1d as sample input, but nothing in this class checks the input.
	 */
	public static final String msgDurationValidation = "Use an abbreviated time unit format such as: '2h' or '1d'";
	/**
	 * Results are split by count like the delete confirmations: ${0} is an item in the first
	 * string and a count in the second.
	 */
	public static final String msgDeleteOneSuccessful = "Work Item ${0} has been deleted.";
	public static final String msgDeleteManySuccessful = "${0} work items have been deleted.";
	
	/**
	 * Relative date choices come as ago and from-now pairs for each of four units: hours, days,
	 * months and years.
	 */
	public static final String optionDaysAgo = "Days ago";
	public static final String optionDaysFromNow = "Days from now";
	public static final String optionHoursAgo = "Hours ago";
	public static final String optionHoursFromNow = "Hours from now";
	public static final String optionMonthsAgo = "Months ago";
	public static final String optionMonthsFromNow = "Months from now";
	public static final String optionYearsAgo = "Years ago";
	public static final String optionYearsFromNow = "Years from now";
		
	/**
	 * A number and a unit joined by a space, so 2 and hours give 2 hours.
	 */
	public static final String timeDurationLabel = "${0} ${1}";
	
	/**
	 * The constant is joined from two literals. The space after the first sentence keeps them
	 * apart.
	 */
	public static final String promptOperationCompleteRefresh = "Operation complete. The query table does not yet show the changes. "
		+ "Refreshing will clear the selections. Do you want to refresh the query?";

	/**
	 * ${0} is a count in parentheses, as in (40). The filtered form adds a second count in
	 * brackets, so 40 and 12 give (40 [12 filtered]).
	 */
	public static final String QueryGridGadgetFactory_COUNT = "(${0})";
	public static final String QueryGridGadgetFactory_COUNT_FILTERED = "(${0} [${1} filtered])";

	
	/**
	 * There are four title variants: none selected, one selected, a count in ${0}, and a generic
	 * title with no count. Choosing among them by selection size is left to the caller. The bulk
	 * edit titles below follow the same set.
	 */
	public static final String sectionTitleTemplateCreateNoneSelected = "Create Template from Work Items (no work items selected)";
	public static final String sectionTitleTemplateCreateOneSelected = "Create Template from Work Items (1 work item selected)";
	public static final String sectionTitleTemplateCreate = "Create Template from Work Items (${0} work items selected)";	
	public static final String sectionTitleTemplateCreateGeneric = "Create Template from Work Items";	
	
	public static final String sectionTitleBulkOperationsNoneSelected = "Edit Multiple Work Items (no work items selected)";
	public static final String sectionTitleBulkOperationsOneSelected = "Edit Multiple Work Items (1 work item selected)";
	public static final String sectionTitleBulkOperations = "Edit Multiple Work Items (${0} work items selected)";	
	public static final String sectionTitleBulkOperationsGeneric = "Edit Multiple Work Items";	
	/**
	 * ${0} is placed first and ${1} after the word item. Priority and 17 give Priority (values
	 * derived from item 17).
	 */
	public static final String sectionTitleBulkOperationsDerivedValue = "${0} (values derived from item ${1})";	
	/**
	 * ${0} is appended after the fixed Running... prefix.
	 */
	public static final String sectionTitleBulkOperationInProgress = "Running... ${0}";
		
	public static final String sectionTitleDescription = "Description";
	public static final String sectionTitleDetails = "Details";
	public static final String sectionTitleWorkItemNewQuery = "New Query";
	public static final String sectionTitleWorkItemEditQuery = "Edit Query";
	public static final String sectionTitleResultColumns = "Result Columns";
	public static final String sectionTitleSortOrder = "Sort Order";
	public static final String sectionTitleTeamAreaSharing = "Team and Project Area Sharing";
	public static final String sectionTitleUserSharing = "User Sharing";
	
	public static final String showArchivedValues = "Show archived values";
	public static final String showLinks = "Show links";
	
	public static final String tabTitleConditions = "Conditions";
	public static final String tabTitleDetails = "Details";
	public static final String titleExportCSV = "Download as Spreadsheet (.csv)";
	public static final String tabTitleResultLayout = "Column Display";
	public static final String tabTitleMyQueries = "My Queries";
	public static final String tabTitleSharedQueries = "Shared Queries";
		
	public static final String titleAddOperation = "Add operation on this attribute";
	public static final String titleCancelQuery = "Cancel and return the Queries page";
	public static final String titleCreateTemplate = "Create Work Item Template...";
	public static final String titleDeleteWorkItems = "Delete Work Items";
	public static final String titleCloseQuery = "Close the query editor and show the query results";
	public static final String titleShowHideBulkOperations = "Edit Multiple Work Items";
	public static final String titleSortingIsDisabled = "Close the operation editor to enable sorting";
	public static final String titleDelete = "Remove";
	public static final String titleEditCurrentQuery = "Edit Current Query";
	/**
	 * The HTML line break splits the text into two lines only when it is inserted as markup.
	 * WidgetMessages has a similar constant with its own wording.
	 */
	public static final String titleEnterNumber = "Please enter a number. <br />Multiple numbers can be separated by comma.";
	/**
	 * The limits of 24 significant digits and 4 fraction digits exist here only as text.
	 * WidgetMessages.validationAsDecimal states the same limits, so the two should stay in step.
	 */
	public static final String titleEnterDecimal =  "Please enter a valid decimal number.<br/>The number cannot have more than 24 significant digits and more than 4 fraction digits";
	public static final String titleNewQuery = "New Query";
	/**
	 * ${0} is the column and ${1} the direction. Priority and descending give Refresh and order
	 * results by 'Priority' (descending).
	 */
	public static final String titleOrderResultsBy = "Refresh and order results by '${0}' (${1})";
	public static final String titleReRunQuery = "Re-Run Query";
	public static final String titleSearch = "Search";
	public static final String titleSelectDeselectAll = "Select/Deselect All";
	public static final String titleViewFullReport = "View Full Result Set in Printable Format";

	/**
	 * ${0} fills the subject at the end of the sentence, before the period.
	 */
	public static final String workItemsNoResultsLabel = "No work items found for ${0}.";
	
	/**
	 * Selection summaries come in three forms: one for any value, one for a single value, and ${0}
	 * for larger counts, such as 4 values selected.
	 */
	public static final String anyValueSelected = "Any value selected";
	public static final String oneValueSelected = "1 value selected";
	public static final String manyValuesSelected = "${0} values selected";
	public static final String anyValueText = "Any";
	public static final String noSelectionText = "No Selection";

	/**
	 * Puts the second value in parentheses after the first, so Status and custom.status give
	 * Status (custom.status).
	 */
	public static final String appendDuplicateAttributeLableWithID = "${0} (${1})";
	
	public static final String hideArchivedValues = "Hide archived values";
	public static final String selectMoreItems = "Select More Items";
	
	/**
	 * The text cites 1w 2d 3h 4m as a sample and h as the default unit. Nothing in this class
	 * parses durations.
	 */
	public static final String msgTimeFormatAssistance = "Enter a duration (e.g. '1w 2d 3h 4m', default is 'h')";
	public static final String msgTimeFormatLabel = "Enter a duration";
	public static final String msgTimeFormatLabelUnit = "Select duration unit";
	public static final String msgDueDateLabel = "Due Date";
	
	public static final String calenderImgLabel = "Open Calender";

	public static final String enterFilterString = "Enter a filter string:";
	public static final String selectAttributes = "Select attributes:";
	
	public static final String urlTooLong = "Can not open the document as the URL length exceeds the maximal length supported by the browser. Please use a query with less parameters or use a different browser.";
}
