/*
 * Holds the default English text for the plan views' labels, tooltips, progress-monitor names,
 * dialogs and error messages as string constants on one class marked @LocalizationBundle that
 * extends DojoObject. The class has no methods or mutable state, so all of its behaviour is the
 * values themselves. Templates use ${n} markers as positional slots: ${0} takes the first
 * argument, ${1} the second, wherever they sit in the text, so a translation may reorder slots but
 * must keep each index. Some values carry HTML tags or entities and render correctly only where
 * inserted as markup. Others have leading or trailing spaces or \n breaks that belong to the
 * value.
 */
package com.ibm.team.apt.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Every member below is a public static final String whose initializer is a constant expression,
 * so each value is fixed at compile time. The class declares no constructor, method or field of
 * any other kind.
 */
@LocalizationBundle
public class IterationPlanMessages extends DojoObject {

	/***
	 * Error messages
	 */
	public static final String ERROR_REMOTE = "Error invoking service!";
	/**
	 * Takes one slot for detail text, and the parentheses stay in the output around it, so timeout
	 * gives "Error invoking service! (timeout)". A translation without ${0} would drop the detail.
	 */
	public static final String ERROR_REMOTE_DETAILS = "Error invoking service! (${0})";
	/**
	 * The + joins two literals into one compile-time constant, and the first part ends in ". " so
	 * the two sentences stay separated. Java classes that reference the constant embed the joined
	 * value, so changing it needs them recompiled.
	 */
	public static final String ERROR_INVALID_CONFIG = "Can not proceed because the planning configuration is not valid. " +
			                                  "Please review the planning and work item process configuration.";
	
	/***		
	 * Strings for QualityOfPlanning.js
	 */
	public static final String QOP_POOR = "poor";
	/**
	 * The quality-of-planning ratings, poor through excellent plus unknown, are lowercase single
	 * words with no slots, unlike most labels in this class, which are title case.
	 */
	public static final String QOP_FAIR = "fair";
	public static final String QOP_GOOD = "good";
	public static final String QOP_EXCELLENT = "excellent";
	public static final String QOP_UNKNOWN = "unknown";
	
	/**
	 * Strings for ProgressBar.js
	 */
	public static final String PROGRESS_HOUR_NODE_PREFIX = "Progress:"; // this is a grid column header
	/**
	 * A bare unit with no leading space. Any gap between a number and "h" must come from whatever
	 * joins them, because the value has none.
	 */
	public static final String PROGRESS_HOUR_NODE_UNIT = "h";
	public static final String PROGRESS_QOP_NODE_PREFIX = "Estimated:"; // this is a grid column header
	public static final String PROGRESS_DELTA_LABEL = "Difference of actual to expected plan progress";
	public static final String PROGRESS_WORKHOURS_LABEL = "Total estimated work hours";
	public static final String PROGRESS_WORKHOURSDONE_LABEL = "Work Hours Done";
	public static final String PROGRESS_QOP_LABEL = "Quality of Planning";
	
	// these strings are shown on mouse hover over various GUI elements of the progress bar
	public static final String PROGRESS_TOOLTIP_TITLE = "Progress Report";
	/**
	 * ${0} is the hours done and ${1} the total, as the wording reads, so 12 and 40 give "Work
	 * Hours Done: 12 of 40".
	 */
	public static final String PROGRESS_TOOLTIP_DONE = "Work Hours Done: ${0} of ${1}";
	/**
	 * AHEAD and BEHIND each take one amount, and the direction lives in the wording. An amount of
	 * 6 gives "Ahead by 6 hrs" or "Behind by 6 hrs", depending on which key is picked.
	 */
	public static final String PROGRESS_TOOLTIP_AHEAD = "Ahead by ${0} hrs";
	public static final String PROGRESS_TOOLTIP_BEHIND = "Behind by ${0} hrs";
	public static final String PROGRESS_TOOLTIP_ONTIME = "On Time";
	/**
	 * Two slots, the second in parentheses, so arguments 20 and 50% give "Expected Work Hours
	 * Done: 20 (50%)".
	 */
	public static final String PROGRESS_TOOLTIP_EXPECTED = "Expected Work Hours Done: ${0} (${1})";
	/**
	 * The percent sign is literal text after the slot, so the argument must be a bare number. 75
	 * gives "Items Estimated: 75%", while passing "75%" would print two signs.
	 */
	public static final String PROGRESS_TOOLTIP_QOP = "Items Estimated: ${0}%";
	/**
	 * Three slots, in the order closed count, total, percentage. 3, 12 and 25 give "Items
	 * Completed: 3 out of 12 (25%)", with the percent sign again supplied by the text.
	 */
	public static final String PROGRESS_TOOLTIP_CLOSED = "Items Completed: ${0} out of ${1} (${2}%)";
	/**
	 * Slot-free companion of PROGRESS_TOOLTIP_CLOSED, worded for the case where every item is
	 * completed, so no counts are filled in.
	 */
	public static final String PROGRESS_TOOLTIP_CLOSED_ALL = "Items Completed: All";
	
	/**
	 * NOWORK and NOTESTIMATED are fixed texts with no slots. The same two values recur as
	 * LOAD_BAR_NOWORK and LOAD_BAR_NOTESTIMATED under separate keys, so each bar can be translated
	 * on its own.
	 */
	public static final String PROGRESS_BAR_NOWORK = "No Work Planned";
	public static final String PROGRESS_BAR_NOTESTIMATED = "No Open Work Estimated";
	/**
	 * Same value as LOAD_NOVALUE but a separate key, so editing one leaves the other unchanged.
	 */
	public static final String PROGRESS_NOVALUE = "n/a";

	// Strings to display on timeline bars
	public static final String PROGRESS_PROVIDER_TASK_AND_PROGRESS = "${0} (${1}%)"; // Used to show Work item name when progress data exists. 
	/**
	 * Joins two names with a spaced hyphen: Design and Review give "Design - Review".
	 */
	public static final String PROGRESS_PROVIDER_TASK_AND_SUBTASK = "${0} - ${1}";	  // Used to show a sub task (time span) name, progress data not available. 
	/**
	 * Holding only ${0} makes the output equal the argument unchanged, but it keeps a key where a
	 * translation may add text around the name.
	 */
	public static final String PROGRESS_PROVIDER_TASK_NAME = "${0}";				  // Used to show Work item name when progress data is not available or no parent work item.
	
	/***
	 *  Strings for WorkLoadBar.js
	 */
	public static final String LOAD_HOUR_NODE_PREFIX = "Load:"; // this is a grid column header
	/**
	 * The load-bar unit and LOAD_QOP_NODE_PREFIX repeat the progress-bar values "h" and
	 * "Estimated:" under their own keys.
	 */
	public static final String LOAD_HOUR_NODE_UNIT = "h";
	public static final String LOAD_QOP_NODE_PREFIX = "Estimated:"; // this is a grid column header
	public static final String LOAD_DELTA_LABEL = "Difference of the Available Work Time to the Estimated Work Time";
	public static final String LOAD_WORKHOURSLEFT_LABEL = "Remaining Hours Estimated";
	public static final String LOAD_REALHOURSDONE_LABEL = "Remaining Hours Available";
	public static final String LOAD_QOP_LABEL = "Quality of Planning";
	
	// these strings are shown on mouse hover over various GUI elements of the load bar
	public static final String LOAD_TOOLTIP_TITLE = "Work Load";
	/**
	 * The percent sign is literal after the slot, so 80 gives "Assigned 80% to this timeline".
	 */
	public static final String LOAD_TOOLTIP_ASSIGNMENT = "Assigned ${0}% to this timeline";
	public static final String LOAD_TOOLTIP_ASSIGNMENT_DEFAULT = "Work load is computed using default work assignments."; 
	public static final String LOAD_TOOLTIP_AVAILABLE = "Total Hours Available: ${0}";
	public static final String LOAD_TOOLTIP_ESTIMATED = "Total Hours Estimated: ${0}";
	/**
	 * One slot for the amount and no unit in the text, so 5 prints as "Hours Overbooked: 5".
	 */
	public static final String LOAD_TOOLTIP_OVERBOOKED = "Hours Overbooked: ${0}";
	public static final String LOAD_TOOLTIP_QOP = "Items Estimated: ${0}%";
	public static final String LOAD_TOOLTIP_ABSENCES = "Absences";
	/**
	 * Three slots, a description followed by a parenthesised range, so Leave, start and end give
	 * "Leave (start - end)".
	 */
	public static final String LOAD_TOOLTIP_ABSENCE_DETAIL = "${0} (${1} - ${2})";
	
	/**
	 * Fixed texts with no slots, shown exactly as written.
	 */
	public static final String LOAD_BAR_NOWORKTIMELEFT = "No Work Time Left";
	public static final String LOAD_BAR_NOWORK = "No Work Planned";
	public static final String LOAD_BAR_NOTESTIMATED = "No Open Work Estimated";
	public static final String LOAD_NOVALUE = "n/a";
	
	// Strings to describe the query that is loaded
	public static final String QUERY_KEYWORD = "Search Results for '${0}'";
	/**
	 * QUERY_ALLPLANS and QUERY_CURRENTPLANS hold the same text as PREDEFQUERY_ALL and
	 * PREDEFQUERY_CURRENT further down, but under separate keys, so editing one pair leaves the
	 * other unchanged.
	 */
	public static final String QUERY_ALLPLANS = "All Plans";
	public static final String QUERY_CURRENTPLANS = "Current Plans";
	public static final String QUERY_MYPLANS = "My Current Plans";
	public static final String QUERY_RELATED_CONTRIBUTOR = "Plans Related to '${0}'";
	/**
	 * The QUERY_RELATED_* keys come in pairs: one form puts the name in a quoted ${0} slot, and
	 * the _UNKNOWN form has no slot and is worded for when no name is given.
	 */
	public static final String QUERY_RELATED_CONTRIBUTOR_UNKNOWN = "Plans Related to Contributor";
	public static final String QUERY_RELATED_TEAM = "Plans Related to Team '${0}'";
	public static final String QUERY_RELATED_TEAM_UNKNOWN = "Plans Related to Team";
	public static final String QUERY_RELATED_TEAMHIERARCHY = "Plans Related to Teams and Subteams of '${0}'";
	public static final String QUERY_RELATED_TEAMHIERARCHY_UNKNOWN = "Plans Related to Teams and Subteams";
	public static final String QUERY_RELATED_DEVLINE = "Plans Related to Timeline '${0}'";
	public static final String QUERY_RELATED_DEVLINE_UNKNOWN = "Plans Related to Timeline";
	public static final String QUERY_RELATED_PLAN_UNKNOWN = "Related Plans";
	public static final String QUERY_RELATED_PLAN = "Plans Related to '${0}'";
	/**
	 * Two slots joined by " in ", so A and B give "A in B". Because the slots are positional, a
	 * translation may swap their order.
	 */
	public static final String QUERY_RELATED_AND_KEYWORD = "${0} in ${1}";
	public static final String QUERY_INVALID = "Invalid Query";

	// progress monitor messages
	public static final String MONITOR_LOAD_PLAN = "Loading plan";
	public static final String MONITOR_SEARCH_PLANS = "Searching plans";
	public static final String MONITOR_LOAD_ATTACHEDPAGE = "Loading attached page";
	public static final String MONITOR_SAVE_ATTACHEDPAGE = "Saving attached page";
	public static final String MONITOR_PREVIEW_ATTACHEDPAGE = "Previewing attached page";
	public static final String MONITOR_LOAD_CONTRIBUTEDPAGE = "Loading page";
	public static final String MONITOR_LOAD_PLANNEDITEMS = "Loading planned items";
	public static final String MONITOR_FETCH_TEAMLOAD = "Fetching progress information";
	public static final String MONITOR_SAVE_PLAN = "Saving plan";
	public static final String MONITOR_DELETE_PLAN = "Deleting plan";
	public static final String MONITOR_UPDATING_RECENT_PLANS = "Updating recent plans";
	public static final String MONITOR_DELETE_ATTACHED_PLAN = "Deleting page";
	public static final String MONITOR_NEW_ATTACHED_PLAN = "Create page";
	public static final String MONITOR_LOAD_ADDTIONAL_DATA = "Loading additional data";

	// labels for plans section tabs
	public static final String SECTION_RECENTLY_VIEWED = "Recently Viewed";
	/**
	 * SECTION_PREDEFINED_QUERIES shows as "Plans", the same text as DEFAULT_PAGE_TITLE, under a
	 * separate key.
	 */
	public static final String SECTION_PREDEFINED_QUERIES = "Plans";
	public static final String SECTION_PLAN_CREATE = "Create Plan";
	
	// globally used labels
	public static final String DEFAULT_PAGE_TITLE = "Plans";
	public static final String PREDEFQUERY_CURRENT = "Current Plans";
	public static final String PREDEFQUERY_ALL = "All Plans";
	public static final String PREDEFQUERY_DROPDOWN_TOOLTIP_LABEL_CURRENT = "Search Current Plans";
	public static final String PREDEFQUERY_DROPDOWN_TOOLTIP_LABEL_ALL = "Search All Plans";
	public static final String PREDEFQUERY_SEARCH_TOOLTIP_LABEL = "Search";
	/**
	 * PLAN_MODE_BASIC holds "Content", and the two BARMODE_* values name the work-load and
	 * progress bar modes.
	 */
	public static final String PLAN_MODE_BASIC = "Content";
	public static final String BARMODE_WORKLOAD = "Work Load";
	public static final String BARMODE_PROGRESS = "Progress";

	// term for filtering and grouping by resolved items
	public static final String FILTERS_RESOLVED = "Resolved";

	// term for group mode for work item owner
	public static final String GROUPMODE_OWNER = "Owner";
	/**
	 * GROUPMODE_TOPLEVEL displays as "Folders", so search by the key rather than the wording when
	 * tracing it.
	 */
	public static final String GROUPMODE_TOPLEVEL = "Folders";
	
	// sort modes
	public static final String SORTMODE_PRIORITY = "Priority";
	public static final String SORTMODE_ESTIMATE = "Estimate";
	public static final String SORTMODE_MYSORTMODE = "User Defined Order";

	// item counts shown in group and time widgets
	public static final String GROUPWIDGET_COUNTS = "Closed Items: ${0} | Open Items: ${1}";
	/**
	 * The text itself wraps each count in parentheses, so 2 gives "(2 closed)" here and "(2 open)"
	 * for the next key.
	 */
	public static final String TIMEWIDGET_COUNT_CLOSED = "(${0} closed)";
	public static final String TIMEWIDGET_COUNT_OPEN = "(${0} open)";

	// view modes
	public static final String VIEWMODE_TREE = "Tree";
	public static final String VIEWMODE_TASKBOARD = "Taskboard";
	public static final String PLAN_MODE_COLUMNS = "View Layout";
	public static final String COLUMNS_AVAILABLE = "Available";
	public static final String COLUMNS_SELECTED = "Selected";
	
	// used in iteration plan view
	public static final String ITERATIONPLAN_DEFAULTTITLE = "Plan";
	public static final String ITERATIONPLAN_TEAMAREA = "Owner:";
	public static final String ITERATIONPLAN_DEVLINE = "Timeline:";
	public static final String ITERATIONPLAN_ITERATION = "Iteration:";
	/**
	 * One slot after a fixed prefix, so X gives "Plan: X".
	 */
	public static final String ITERATIONPLAN_PAGETITLE = "Plan: ${0}";
	/**
	 * Puts ${1} in square brackets after ${0}, so X and Y give "X [Y]".
	 */
	public static final String ITERATIONPLAN_PLAN_LABEL = "${0} [${1}]";
	/**
	 * A name followed by a parenthesised range, so Sprint, a and b give "Sprint (a - b)".
	 */
	public static final String ITERATIONPLAN_ITERATIONLABEL_WITH_DATES = "${0} (${1} - ${2})";
	/**
	 * The count comes first, so 5 gives "5 Closed" here and "5 Open" for OPENITEMS.
	 */
	public static final String ITERATIONPLAN_CLOSEDITEMS = "${0} Closed";
	public static final String ITERATIONPLAN_OPENITEMS = "${0} Open";
	/**
	 * Joins a title and its description with a fixed ": " separator, and both parts come from
	 * arguments.
	 */
	public static final String ITERATIONPLAN_ERROR_MESSAGE_WITH_DESCRIPTION = "${0}: ${1}";
	
	// used in iteration plan view
	public static final String ITERATIONPLAN_REFRESH_TITLE = "Refresh the plan with its saved state.";
	public static final String ITERATIONPLAN_REFRESH_ALT = "Refresh";
	public static final String ITERATIONPLAN_SAVE_TITLE = "Save";
	public static final String ITERATIONPLAN_LABEL_PLAN_TYPE = "Plan Type:";
	
	// used in attachedPage view
	public static final String ATTACHEDPAGE_TAB_OVERVIEW = "Overview";
	
	// used in contributedPage view
	public static final String CONTRIBUTEDPAGE_ERROR_LOADING = "Error loading widget!";

	// used in attached pages
	public static final String ATTACHED_PAGE_EDIT="Edit";
	public static final String ATTACHED_PAGE_SAVE = "Save";
	public static final String ATTACHED_PAGE_NOT_EDITABLE = "This page cannot be edited.";

	// used for larger comboboxes of planned items, group correctness messages, etc. 
	public static final String PLANNEDITEMS_LABEL_VIEWAS = "View As:";
	public static final String PLANNEDITEMS_LABEL_VIEWMODE = "Style:";
	public static final String PLANNEDITEMS_LABEL_GROUPING = "Grouping:";
	public static final String PLANNEDITEMS_LABEL_SORTING = "Sorting:";
	public static final String PLANNEDITEMS_LABEL_FILTER = "Filter:";
	public static final String PLANNEDITEMS_LABEL_BARS = "Bars:";

	// localized labels for plan and plan mode tabs
	public static final String PLANNEDITEMS_TAB_NAME = "Planned Items";
	/**
	 * Wraps an existing plan-mode name, so Sprint View gives "Copy of Sprint View".
	 */
	public static final String PLANNEDITEMS_PLAN_MODE_NAME_NEW = "Copy of ${0}";
	public static final String PLANNEDITEMS_PLAN_MODE_CONFIRM_DELETE = "Do you want to delete the plan mode '${0}'?";
	/**
	 * The \n escape puts a real line break into the value. It shows as a break only where the text
	 * is rendered as plain text, because HTML collapses it to a space.
	 */
	public static final String PLANNEDITEMS_PLAN_MODE_CONFIRM_DELETE_HIDES = "Do you want to delete the plan mode '${0}'?\nNote that this plan mode hides a more general plan which will be shown instead.";
	public static final String PLANNEDITEMS_PLAN_MODE_DELETE = "Deleting Plan Mode";
	public static final String PLANNEDITEMS_PLAN_MODE_SAVE = "Saving Plan Mode";
	public static final String PLANNEDITEMS_PLAN_MODE_LOAD_CONFIG = "Loading configuration";
	public static final String PLANNEDITEMS_PLAN_MODE_ACTION_NEW = "New";
	public static final String PLANNEDITEMS_PLAN_MODE_ACTION_SAVE = "Save";
	public static final String PLANNEDITEMS_PLAN_MODE_ACTION_EDIT = "Edit";
	public static final String PLANNEDITEMS_PLAN_MODE_ACTION_DELETE = "Delete";
	public static final String PLANNEDITEMS_PLAN_MODE_ACTION_REVERT = "Revert";
	/**
	 * Two slots, the start and end of the absence, in that order.
	 */
	public static final String PLANNEDITEMS_OUTOFOFFICE = "Out of office from ${0} to ${1}";
	/**
	 * ${0} and ${1} are joined by one space with no other text. Keeping this as a key lets a
	 * translation change the order or spacing.
	 */
	public static final String PLANNEDITEMS_COMPLEXITY_LABEL = "${0} ${1}";
	public static final String PLANNEDITEMS_REFERENCE_LABEL = "${0} (${1})";
	public static final String PLANNEDITEMS_MULTIPLEMARKERS = "Multiple Markers";
	
	// localized labels for column editor
	public static final String COLUMNS_ADD_ALL = "&gt;&gt;";
	/**
	 * Like COLUMNS_ADD_ALL above, these column-move labels are HTML entities. They show as arrows
	 * only where the text is inserted as markup. Set as plain text, they appear literally, such as
	 * "&gt;".
	 */
	public static final String COLUMNS_ADD = "&gt;";
	public static final String COLUMNS_REMOVE_ALL = "&lt;&lt;";
	public static final String COLUMNS_REMOVE = "&lt;";
	public static final String COLUMNS_SET_TO_DEFAULTS = "Set To Default";
	public static final String COLUMNS_UP = "Up";
	public static final String COLUMNS_DOWN = "Down";
	public static final String COLUMNS_HEADER_TODO = "To Do";
	public static final String COLUMNS_HEADER_INPROGRESS = "In Progress";
	public static final String COLUMNS_HEADER_DONE = "Done";
	
	// used in the navigation banner
	public static final String BANNER_PAGEINFO = "<b>${0}</b> of <b>${1}</b>";
	public static final String BANNER_NEXT = "Next";
	/**
	 * A name and a bracketed label, so A and B give "Forward to A [B]". BANNER_PREVIOUS_TITLE uses
	 * the same pattern with "Back to".
	 */
	public static final String BANNER_NEXT_TITLE = "Forward to ${0} [${1}]";
	public static final String BANNER_PREVIOUS = "Previous";
	public static final String BANNER_PREVIOUS_TITLE = "Back to ${0} [${1}]";

	// used in search results view
	public static final String SEARCHRESULTS_PAGETITLE = "Plans: ${0}";
	public static final String SEARCHRESULTS_LABEL_NO_RESULTS = "There are no plans that match the query."; 
	/**
	 * Starts with a space that belongs to the value, so appending it to a name keeps a gap. a and
	 * b give " a - b".
	 */
	public static final String SEARCHRESULTS_ITERATION_LABEL = " ${0} - ${1}";
	public static final String SEARCHRESULTS_ITERATION_NOSTART = "no start date";
	public static final String SEARCHRESULTS_ITERATION_NOEND = "no end date";
	public static final String SEARCHRESULTS_COLUMN_NAME = "Name";
	public static final String SEARCHRESULTS_COLUMN_TEAMAREA = "Owner";
	public static final String SEARCHRESULTS_COLUMN_PROGRESS = "Progress";

	// snapshots tab
	public static final String SNAPSHOTS_TITLE_ACTION = "Actions";
	public static final String SNAPSHOTS_TITLE_NAME = "Name";
	public static final String SNAPSHOTS_TITLE_TYPE = "Type";
	public static final String SNAPSHOTS_TITLE_MODIFIED_DATE = "Modified Date";
	public static final String SNAPSHOTS_TITLE_CREATED_BY = "Created By";
	public static final String SNAPSHOTS_TITLE_COMMENT = "Comments";
	public static final String SNAPSHOTS_DELETE_TITLE = "Delete Snapshot";
	public static final String SNAPSHOTS_EDIT_TITLE = "Edit Snapshot";
	public static final String SNAPSHOTS_TABLE_HELP_TEXT = "To perform a comparison, select two items from the list. Only saved snapshots can be compared.";
	public static final String SNAPSHOTS_LINK_TITLE = "Back to Snapshots";
	public static final String SNAPSHOTS_CURRENT_PLAN = "Current Plan";
	public static final String SNAPSHOTS_CURRENT_PLAN_COMMENT = "This is the current plan.";
	public static final String SNAPSHOTS_PROPOSED_EMPTY_TOOLTIP = "No ''Proposed'' snapshot found to display the dates from.";
	public static final String SNAPSHOTS_PLANNED__EMPTY_TOOLTIP = "No ''Planned'' snapshot found to display the dates from.";
	public static final String SNAPSHOTS_CREATE_TOOLTIP = "Create Snapshot";
	/**
	 * The three CREATE_TOOLTIP_PLAN_IS_* texts each name one condition that blocks snapshot
	 * creation: unsaved changes, no work items, or items not yet loaded.
	 */
	public static final String SNAPSHOTS_CREATE_TOOLTIP_PLAN_IS_DIRTY = "Plan must be saved before you can create a snapshot.";
	public static final String SNAPSHOTS_CREATE_TOOLTIP_PLAN_IS_EMPTY = "Snapshot cannot be created for a plan with no work items.";
	public static final String SNAPSHOTS_CREATE_TOOLTIP_PLAN_IS_NOT_LOADED = "All items must be loaded before you can create a snapshot. Expand all items in the Planned Items tab.";
	public static final String SNAPSHOTS_CREATE_DIALOG_TITLE = "New Snapshot";
	public static final String SNAPSHOTS_CREATE_DIALOG_NAME = "Name:";
	public static final String SNAPSHOTS_CREATE_DIALOG_COMMENT="Comment:";
	public static final String SNAPSHOTS_CREATE_DIALOG_TYPE="Type:";
	public static final String SNAPSHOTS_CREATE_DIALOG_SAVE_LABEL = "OK";
	public static final String SNAPSHOTS_CREATE_DIALOG_CANCEL_LABEL = "Cancel";
	/**
	 * A required-field marker with a trailing space.
	 * USER_EDITOR_ABSENCES_DIALOG_REQUIRED_SPAN_LABEL is "*" without one, so the two are not
	 * interchangeable where spacing matters.
	 */
	public static final String SNAPSHOTS_CREATE_DIALOG_REQUIRED_SPAN_LABEL = "* ";
	public static final String SNAPSHOTS_CREATE_DIALOG_CURRENT_ITERATION_DATES = "Iteration dates:";
	public static final String SNAPSHOTS_CREATE_DIALOG_SUGGESTED_ITERATION_DATES = "Rolled up dates:";
	public static final String SNAPSHOTS_CREATE_DIALOG_START_DATE = "Start Date:";
	public static final String SNAPSHOTS_CREATE_DIALOG_END_DATE = "End Date:";
	public static final String SNAPSHOTS_CREATE_DIALOG_SET_START_AND_END_DATE = "Update iteration dates with rolled up dates";
	public static final String SNAPSHOTS_DATES_BEING_MODIFIED = "The followng dates are being modified";
	public static final String SNAPSHOTS_ROLLED_UP_DATES_NULL = "No work items assigned to the plan";
	public static final String SNAPSHOTS_CREATE_DIALOG_DATES_NOT_SET = "Not set";
	/**
	 * The leading space is part of the value, and the two CHANGE_ texts below start with "*" as an
	 * inline bullet. Shown together, the three read as one sentence followed by two alternatives.
	 */
	public static final String ITERATION_DATES_OVERLAP_SUGGESTION = " To update the iteration dates with the rolled up dates:"; 
	public static final String ITERATION_DATES_OVERLAP_SUGGESTION_CHANGE_PARENT = "*Extend the parent iteration dates to include the rolled up dates, or";
	public static final String ITERATION_DATES_OVERLAP_SUGGESTION_CHANGE_SIBLING = "*Modify the sibling iteration dates to exclude the rolled up dates";

	public static final String SNAPSHOTS_CREATE_VALIDATION_EMPTY_NAME = "Name is required";
	/**
	 * Create and edit word a duplicate name differently: the create text says the existing
	 * snapshot will be overwritten, while the edit text asks for another name.
	 */
	public static final String SNAPSHOTS_CREATE_VALIDATION_DUPLICATE_NAME = "Snapshot with this name already exists. It will be overwritten.";
	public static final String SNAPSHOTS_EDIT_VALIDATION_DUPLICATE_NAME = "A snapshot with the same name already exists. Specify a different name.";
	public static final String SNAPSHOTS_VALIDATION_EMPTY = "No snapshots are available for this plan.";
	/**
	 * The escaped quotes put literal double quotes around the name, so S1 gives: Are you sure you
	 * want to delete snapshot "S1"?
	 */
	public static final String SNAPSHOTS_DELETE_CONFIRMATION = "Are you sure you want to delete snapshot \"${0}\"?";
	/**
	 * Ends in a space and has no slot, so a name can only follow it by concatenation, not by
	 * substitution.
	 */
	public static final String SNAPSHOTS_EDIT_CONFIRMATION = "Do you want to save changes for the Snapshot ";
	/**
	 * Ends with a colon, a space and \n, so text appended after it starts on a new line in
	 * plain-text display.
	 */
	public static final String SNAPSHOTS_MULTIPLE_DELETE_CONFIRMATION = "Are you sure you want to delete the following snapshots: \n";
	
	public static final String SNAPSHOTS_TAB_PROBLEM_INITIALIZING_PLAN_MODEL = "Problem in initializing plan model for snapshot";
	
	// Compare Snapshots editor
	public static final String COMPARE_SNAPSHOTS_TITLE = "Compare Snapshots";
	public static final String COMPARE_SNAPSHOTS_COMPARISON_HEADER = "Comparison";
	public static final String COMPARE_SNAPSHOTS_OVERVIEW = "Overview" ;
	public static final String COMPARE_SNAPSHOTS_ITERATION_START_DATE = "Iteration Start Date" ;
	public static final String COMPARE_SNAPSHOTS_ITERATION_END_DATE = "Iteration End Date" ;
	public static final String COMPARE_SNAPSHOTS_SCHEDULED_START_DATE = "Scheduled Start Date";
	public static final String COMPARE_SNAPSHOTS_SCHEDULED_END_DATE = "Scheduled End Date";
	public static final String COMPARE_SNAPSHOTS_TOTAL_COUNT = "Work Items Total";
	public static final String COMPARE_SNAPSHOTS_NEW_COUNT = "New";
	public static final String COMPARE_SNAPSHOTS_INPROGRESS_COUNT = "In Progress";
	public static final String COMPARE_SNAPSHOTS_RESOLVED_COUNT = "Closed";
	public static final String COMPARE_SNAPSHOTS_NOT_ACCESSIBLE_COUNT = "Not Accessible";
	/**
	 * The leading space is part of the value, so it reads correctly after a preceding word or
	 * number. " Left" on the next line follows the same rule.
	 */
	public static final String COMPARE_SNAPSHOTS_SIZE_DONE = " Done";
	public static final String COMPARE_SNAPSHOTS_SIZE_LEFT = " Left";
	public static final String COMPARE_SNAPSHOTS_WORK_DONE = "Work Done";
	public static final String COMPARE_SNAPSHOTS_WORK_LEFT = "Work Left";
	public static final String COMPARE_SNAPSHOTS_WORKITEMS = "Work Items";
	public static final String COMPARE_SNAPSHOTS_ADDED_ITEMS = "Added Items";
	public static final String COMPARE_SNAPSHOTS_REMOVED_ITEMS = "Removed Items";
	public static final String COMPARE_SNAPSHOTS_MODIFIED_ITEMS = "Modifed Items";
	public static final String COMPARE_SNAPSHOTS_PROGRESS = "Progress";
	/**
	 * PLAN_IS_DIRTY is for an unsaved plan, while UNSAVED_SNAPSHOT is for a selection that
	 * includes an unsaved snapshot.
	 */
	public static final String COMPARE_SNAPSHOTS_TOOLTIP_PLAN_IS_DIRTY = "Plan must be saved before you compare snapshots.";
	public static final String COMPARE_SNAPSHOTS_TOOLTIP_UNSAVED_SNAPSHOT = "Unsaved snapshot selected, plan must be saved before you compare these snapshots.";
	public static final String COMPARE_SNAPSHOTS_PROGRESS_MONITOR = "Comparing";

	// Dependencies editor messages
	public static final String CREATE_PREDECESSOR_ACTION_TITLE = "Create Predecessor Link";
	public static final String CREATE_DEPENDS_ON_ACTION_TITLE = "Create Depends On Link";
	public static final String DELETE_PREDECESSOR_ACTION_TITLE = "Delete Predecessor Link";
	public static final String DELETE_DEPENDS_ON_ACTION_TITLE = "Delete Depends On Link";
	/**
	 * A space then three dots. Appended to an action title, "Create Predecessor Link" becomes
	 * "Create Predecessor Link ...".
	 */
	public static final String SELECT_ELEMENT_SUFFIX = " ...";
	public static final String DEPENDENCY_DOES_NOT_EXIST = "No Predecessor or Depends On link found for the work item.";
	public static final String DEPENDENCY_ALREADY_EXISTS = "Dependency already exists between the selected work items.";
	public static final String ERROR_WHILE_DELETING_DEPENDENCY = "Failed to delete dependency.";
	public static final String ERROR_WHILE_CREATING_DEPENDENCY = "Failed to create dependency";
	/**
	 * Both CAN_NOT_CREATE texts end by saying the selected item was skipped, rather than reporting
	 * the whole operation as failed.
	 */
	public static final String CAN_NOT_CREATE_DEPENDENCY_ITSELF = "A work item cannot link to itself. The selected work item was skipped.";
	public static final String CAN_NOT_CREATE_DEPENDENCY_FOR_PARENT_WORK_ITEM =  "Dependency cannot be created for a workitem that has child work items. The selected work item was skipped.";
	public static final String CAN_NOT_RESOLVE_WORKITEM =  "Workitem can not be resolved.";
	public static final String SELECTED_WORKITEM_IS_FROM_DIFFERENT_PLAN = "Dependency will be created for the selected work item that belongs to another plan.";
	
	// Create Iteration dialog 
	public static final String CREATE_ITERATION_DIALOG_TITLE = "Create the Iteration";
	public static final String CREATE_ITERATION_DIALOG_HEADER_DETAILS = "Configure the details of the iteration.";
	public static final String CREATE_ITERATION_DIALOG_ITERATION_TYPES = "Iteration Types:";
	/**
	 * The angle brackets are literal. Inserted as markup instead of text, they would be parsed as
	 * a tag and not appear.
	 */
	public static final String CREATE_ITERATION_DIALOG_ITERATION_TYPE_NONE = "<None>";
	public static final String CREATE_ITERATION_DIALOG_IDENTIFIER = "Identifier:";
	public static final String CREATE_ITERATION_DIALOG_DISPLAY_NAME = "Display Name:";
	public static final String CREATE_ITERATION_DIALOG_START_DATE = "Start Date:";
	public static final String CREATE_ITERATION_DIALOG_END_DATE = "End Date:";
	public static final String CREATE_ITERATION_DIALOG_OK = "OK";
	public static final String CREATE_ITERATION_DIALOG_CANCEL = "Cancel";
	/**
	 * The default identifier and display name differ in form: new_iteration uses an underscore and
	 * no spaces, while New Iteration is title case.
	 */
	public static final String CREATE_ITERATION_DIALOG_DEFAULT_ID = "new_iteration";
	public static final String CREATE_ITERATION_DIALOG_DEFAULT_NAME = "New Iteration";
	public static final String CREATE_ITERATION_DIALOG_FAILED_TO_FETCH_ITERATION_TYPES =	"Failed to fetch Iteration types.";
	public static final String CREATE_ITERATION_DIALOG_FAILED_TO_CREATE_ITERATION = "Failed to create Iteration.";
	public static final String CREATE_ITERATION_DIALOG_REFRESH_PLAN = "Refresh the plan to view the created iteration.";
	public static final String CREATE_ITERATION_DIALOG_REFRESH_INFO_TEXT = "Note: Plan will be refreshed after the iteration is created.";
	public static final String CREATE_ITERATION_DIALOG_ITERATION_HIERARCHY_REFRESH_FAILED_MESSAGE = "Failed to refresh the iteration hierarchy";
	
	/**
	 * Three slots with the range in bold, so 1, 25 and 80 give "<b>1-25</b> of 80". Like
	 * BANNER_PAGEINFO, it needs markup rendering.
	 */
	public static final String PAGECONTROL_PAGEINFO = "<b>${0}-${1}</b> of ${2}";
	public static final String PAGECONTROL_NEXT = "Next";
	public static final String PAGECONTROL_PREVIOUS = "Previous";
	
	// a few generic string for timespan
	public static final String TIMESPAN_TODAY = "Today";
	public static final String TIMESPAN_LATERTHISWEEK = "Later This Week";
	public static final String TIMESPAN_FUTURE = "Future";
	public static final String TIMESPAN_PAST = "Past";
	/**
	 * TIMESPAN_UNSCHEDULED displays as "Inbox"; the key, not the text, says unscheduled.
	 */
	public static final String TIMESPAN_UNSCHEDULED = "Inbox";
	
	// links and labels in the plan section header
	public static final String PLANNEDITEMS_PLAN_TOOL_BAR_ACTION_EDIT = "Edit Plan";
	
	public static final String ACTION_DESELECT_ALL = "Deselect All";
	public static final String ACTION_SELECT_ALL = "Select All";
	public static final String ACTION_SELECT_BETWEEN = "Select Between";
	public static final String ACTION_MOVE_ELEMENT_BELOW = "Move Selected Element Below";
	/**
	 * ${0} is the moved item and ${1} the reference item, as the wording reads, so A and B give
	 * "Move Item 'A' Below Item 'B'". Each _2 key is the named form of the plain label above it.
	 */
	public static final String ACTION_MOVE_ELEMENT_BELOW_2 = "Move Item '${0}' Below Item '${1}'";
	public static final String ACTION_MOVE_ELEMENT_ABOVE = "Move Selected Element Above";
	public static final String ACTION_MOVE_ELEMENT_ABOVE_2 = "Move Item '${0}' Above Item '${1}'";
	public static final String ACTION_MOVE_ELEMENT_INTO = "Move Selected Element Into";
	/**
	 * Same slot order as the move labels, so A and B give "Make Item 'A' A Child Of Item 'B'".
	 */
	public static final String ACTION_MOVE_ELEMENT_INTO_2 = "Make Item '${0}' A Child Of Item '${1}'";
	
	public static final String ACTION_MOVE_ELEMENT_DEMOTE = "Demote";
	public static final String ACTION_MOVE_ELEMENT_PROMOTE = "Promote";
	public static final String ACTION_ACTIONS_DROP_DOWN_TITLE = "Actions";
	public static final String ACTION_EDIT = "Edit";
	
	// a few labels in the PlannedItemsTab
	public static final String ACTION_NEW_WORK_ITEM = "Add Work Item";
	public static final String ACTION_ADD_WORK_ITEM = "Add Existing Work Item";
	public static final String ACTION_DELETE_PLAN = "Delete Plan";
	/**
	 * The plan name sits in single quotes, so P gives "Do you want to delete the plan 'P'?".
	 */
	public static final String ACTION_DELETE_PLAN_CONFIRM = "Do you want to delete the plan '${0}'?";
	/**
	 * Shares the text "Edit Plan" with PLANNEDITEMS_PLAN_TOOL_BAR_ACTION_EDIT and
	 * ACTION_PLAN_EDIT_MODE, each under a separate key.
	 */
	public static final String ACTION_EDIT_PLAN = "Edit Plan";
	public static final String ACTION_SAVE_PLAN = "Save";
	public static final String ACTION_REFRESH_PLAN = "Refresh Plan";
	
	// a few labels in attachedPageView
	public static final String ACTION_SAVE_ATTACHED_PAGE = "Save";
	public static final String ACTION_EDIT_ATTACHED_PAGE = "Edit Page";
	public static final String ACTION_DELETE_ATTACHED_PAGE = "Delete Page";
	public static final String ACTION_DELETE_ATTACHED_PAGE_CONFIRM = "Do you want to delete this page?";
	public static final String ACTION_NEW_ATTACHED_PAGE = "Create Page";
	
	// a few labels in PlanModeTabForm
	public static final String ACTION_MORE = "More...";
	public static final String ACTION_PLAN_MODE_SAVE = "Save";
	public static final String ACTION_PLAN_MODE_CANCEL = "Cancel";
	public static final String ACTION_PLAN_MODE_COPY = "Copy View";
	public static final String ACTION_PLAN_MODE_EDIT = "Edit View";
	public static final String ACTION_PLAN_MODE_DELETE = "Delete View";
	/**
	 * ACTION_QUICK_FILTER displays as "Exclude", so the key and the text differ.
	 */
	public static final String ACTION_QUICK_FILTER = "Exclude";
	public static final String ACTION_PLAN_EDIT_MODE = "Edit Plan";
	
	// labels for actions on work items and links
	public static final String ACTION_PLANS_RELATED = "Related Plans";
	/**
	 * The count goes in parentheses, so 4 gives "Related Plans (4)". ACTION_PLANS_RELATED is the
	 * count-free form.
	 */
	public static final String ACTION_PLANS_RELATED_COUNT = "Related Plans (${0})";
	/**
	 * Quoted slot, so X gives "Plans for 'X'".
	 */
	public static final String ACTION_PLANS_FOR = "Plans for '${0}'";
	public static final String ACTION_PLANS_CREATE = "Create Plan";
	public static final String ACTION_PLANS_CREATE_FOR = "Create Plan for '${0} [${1}]'";				// work item summary, id or iteration name
	public static final String ACTION_PLANS_NAVIGATE_TO = "Open Plan '${0} [${1}]'";					// plan name, plan type
	public static final String ACTION_HIGHLIGHT_REFS = "Highlight References";							// on/off
	public static final String ACTION_HIGHLIGHT_REFS_TOGGLE_CHILD = "Highlight References (Toggle ${0})";// off/on
	
	public static final String REFERENCE_TAG_NONE = "No References";
	/**
	 * Two slots with the second in parentheses, so A and 3 give "A: (3)".
	 */
	public static final String REFERENCE_TAG_MSG = "${0}: (${1})";
	public static final String PLAN_CREATE_OWNER = "Owner:";
	public static final String PLAN_CREATE_BROWSE = "Browse...";
	public static final String PLAN_CREATE_ADVANCED = "Advanced Options";
	public static final String PLAN_CREATE_ADVANCED_AUTO_ASSIGN = "Assign Automatically";
	/**
	 * Contains a span with class infoAffordance around "Execution Items". The tag and class name
	 * must survive translation, and the span applies only when the text is rendered as HTML. The
	 * next key holds the explanation of that term.
	 */
	public static final String PLAN_CREATE_ADVANCED_ALL_ITEMS = "Always load all <span class='infoAffordance'>Execution Items</span>";
	public static final String PLAN_CREATE_ADVANCED_ALL_ITEMS_EXPLAIN = "Execution Items are work items associated with concrete work assignments. Typical examples are Defects and Tasks.";
	public static final String PLAN_CREATE_ADVANCED_ALL_ITEMS_ITERATION = "Always load all execution items for sub iterations";
	public static final String PLAN_CREATE_ADVANCED_ALL_ITEMS_TEAMS = "Always load all execution items for sub teams";
	
	// buttons in PlanCreateTeamForm
	public static final String PLAN_CREATE_ITERATION_CREATE = "Create Iteration";
	public static final String PLAN_CREATE_TEAM_CREATE = "Create Team";
	
	// related items tab
	public static final String PLAN_LINKS_TAB_DROP_DOWN_LABEL = "Add";
	/**
	 * Quoted second slot, so A and B give "A in 'B'".
	 */
	public static final String PLAN_LINKS_TAB_ACTION_NAME = "${0} in '${1}'"; 
	/**
	 * NO_SELECTION_DIALOG leaves the project slot unquoted, while ACQUIRING_SELECTION_DIALOG
	 * quotes it. Both take one slot.
	 */
	public static final String PLAN_LINKS_TAB_PROBLEM_NO_SELECTION_DIALOG = "No selection dialog available for project ${0}";
	public static final String PLAN_LINKS_TAB_PROBLEM_ACQUIRING_SELECTION_DIALOG = "Problems acquiring the selection dialog for project '${0}'";
	public static final String PLAN_LINKS_TAB_PROBLEM_INITIALIZING_PLAN_MODEL = "Problems initializing plan model.";
	public static final String PLAN_LINKS_TAB_LOADING = "Loading...";
	public static final String PLAN_LINKS_TAB_SEARCHING_RELATED_PLANS = "Searching Related Plans";
	/**
	 * Same shape as PROGRESS_PROVIDER_TASK_AND_PROGRESS, a label and a bare percentage number, so
	 * X and 40 give "X (40%)".
	 */
	public static final String PLAN_LINKS_REQUIREMENTS_LOADING_PROGRESS = "${0} (${1}%)";
	/**
	 * Three wordings by count: ONE writes the 1 into the text, MORE takes the count in ${0}, and
	 * NONE has no slot. 3 with MORE gives "Implemented by 3 plan items".
	 */
	public static final String PLAN_LINKS_REQUIREMENT_IMPLEMENTED_BY_ONE = "Implemented by 1 plan item";
	public static final String PLAN_LINKS_REQUIREMENT_IMPLEMENTED_BY_MORE = "Implemented by ${0} plan items";
	public static final String PLAN_LINKS_REQUIREMENT_IMPLEMENTED_BY_NONE = "Implemented by none";
	
	// form field validation messages
	public static final String VALIDATION_ATTACHED_PAGE_EMPTY_NAME = "Name must not be empty.";
	/**
	 * The 250 in this text is plain wording, so editing it changes no length check.
	 */
	public static final String VALIDATION_ATTACHED_PAGE_LONG_NAME = "Name must not be longer than 250 characters.";
	/**
	 * The three forbidden characters are listed in single quotes inside the text itself, and the
	 * constant performs no check.
	 */
	public static final String VALIDATION_ATTACHED_PAGE_INVALID_NAME = "Name may not contain the characters '$', ':', and '/'.";
	public static final String VALIDATION_ATTACHED_PAGE_DUP_NAME = "A page with that name already exists";
	
	// labels and messages in dialogs 
	public static final String DIALOGS_INTEGER_SELECTION_TITLE = "Set value for '${0}'";
	public static final String DIALOGS_SAVE_ERROR_TITLE = "Saving changes failed: '${0}'";
	public static final String DIALOGS_SAVE_ERROR_NO_DESCRIPTION = "No description available.";
	public static final String DIALOGS_NEW_PAGE_TITLE = "Add Page";
	public static final String DIALOGS_NEW_PAGE_DESCRIPTION = "Name:";
	public static final String DIALOGS_SERVER_ERROR_DETAILS = "Details";
	public static final String DIALOGS_DURATION_SELECTION_TITLE = "Set Duration";
	/**
	 * The duration wording is split into LABEL1 and LABEL2 with no slot, so the amount is part of
	 * neither value.
	 */
	public static final String DIALOGS_DURATION_LABEL1 = "Duration";
	public static final String DIALOGS_DURATION_LABEL2 = "hours";
	
	
	// descriptions of reasons for gray area items
	public static final String AUX_NOT_PLANNED = "Work item is not planned yet.";
	/**
	 * Quoted iteration slot; AUX_NOT_PLANNED and AUX_OTHER_CATEGORY take none.
	 */
	public static final String AUX_PLANNED_FOR_OTHER = "Work item is planned for iteration '${0}'";
	public static final String AUX_OTHER_CATEGORY = "Work item belongs to another team area";
	
	// labels for user preferences editor
	public static final String USER_EDITOR_PENDING = "Loading...";
	public static final String USER_EDITOR_ABSENCES_NONE = "(No absences)";
	/**
	 * Two slots joined by a spaced hyphen, the same shape as USER_EDITOR_ASSIGNMENT_DATE.
	 */
	public static final String USER_EDITOR_ABSENCES_DATE = "${0} - ${1}";
	public static final String USER_EDITOR_ABSENCES_HEADER_SUMMARY = "Summary";
	public static final String USER_EDITOR_ABSENCES_HEADER_DATE = "Date";
	public static final String USER_EDITOR_ABSENCES_HEADER_ACTIONS = "Actions";
	public static final String USER_EDITOR_ABSENCES_SUMMARY = "Create, delete, or change any scheduled absences.";
	public static final String USER_EDITOR_ABSENCES_ABSENCES_SECTION_TITLE = "Scheduled Absences"; //$NON-NLS-1$
	public static final String USER_EDITOR_ABSENCES_DIALOG_DESCRIPTION = "Description:";
	public static final String USER_EDITOR_ABSENCES_DIALOG_REQUIRED_SPAN_LABEL = "*";
	public static final String USER_EDITOR_ABSENCES_DIALOG_START = "Start Date:";
	public static final String USER_EDITOR_ABSENCES_DIALOG_END = "End Date:";
	public static final String USER_EDITOR_ABSENCES_ACTIONS_DELETE_LABEL = "Delete Scheduled Absence";
	public static final String USER_EDITOR_ABSENCES_ACTIONS_EDIT_LABEL = "Edit Scheduled Absence";
	public static final String USER_EDITOR_ABSENCES_ACTIONS_ADD_LABEL = "Create Scheduled Absence";
	public static final String USER_EDITOR_ABSENCES_ACTIONS_SET_START_DATE = "Set Start Date";
	public static final String USER_EDITOR_ABSENCES_ACTIONS_SET_END_DATE = "Set End Date";
	public static final String USER_EDITOR_ABSENCES_DIALOG_EDIT_ABSENCE = "Edit Absence";
	
	// general user preferences
	public static final String USER_EDITOR_ENVIRONMENT_LOCATION_SECTION_TITLE = "Work Location";
	public static final String USER_EDITOR_ENVIRONMENT_LOCATION_SUMMARY = "The following information is used to schedule work in the planning editors and views.";
	public static final String USER_EDITOR_ENVIRONMENT_LOCATION_ZONE = "Time Zone:";
	public static final String USER_EDITOR_ENVIRONMENT_LOCATION_REGION = "Regional Settings:";
	public static final String USER_EDITOR_ENVIRONMENT_LOCATION_ = "";
	
	// work day table
	public static final String USER_EDITOR_ENVIRONMENT_WORK_DAY_SECTION_TITLE = "Work Days";
	public static final String USER_EDITOR_ENVIRONMENT_WORK_DAY_SUMMARY = "Specify the user's work week.";
	public static final String USER_EDITOR_WORK_DAY_HEADER_DAY = "Day";
	public static final String USER_EDITOR_WORK_DAY_HEADER_TIME = "Workday Length";
	public static final String USER_EDITOR_WORK_DAY_HEADER_QUIT_TIME = "Quitting Time";
	public static final String USER_EDITOR_WORK_DAY_HEADER_ACTIONS = "Actions";
	public static final String USER_EDITOR_WORK_DAY_ACTIONS_EDIT_LABEL = "Edit";
	public static final String USER_EDITOR_WORK_DAY_NONE = "(None)";
	/**
	 * Count first, then the word, so 8 gives "8 hours".
	 */
	public static final String USER_EDITOR_WORK_DAY_HOURS = "${0} hours";
	public static final String USER_EDITOR_WORK_DAY_EDIT_DIALOG_TITLE = "Change Work Day";
	/**
	 * The day name fills a slot in mid-sentence, so Monday gives "Schedule Monday as a work day".
	 */
	public static final String USER_EDITOR_WORK_DAY_EDIT_DIALOG_CHECKBOX = "Schedule ${0} as a work day";
	public static final String USER_EDITOR_WORK_DAY_EDIT_DIALOG_WORKING_TIME = "Workday Length (hours):";
	public static final String USER_EDITOR_WORK_DAY_EDIT_DIALOG_QUITTING_TIME = "Quitting Time:";
	
	// ownerships table
	public static final String USER_EDITOR_ENVIRONMENT_ASSIGNMENT_TITLE = "Work Allocations";
	public static final String USER_EDITOR_ENVIRONMENT_ASSIGNMENT_SUMMARY = "Associate resources to teams and timelines:";
	/**
	 * A space separates the slot from the percent sign, so 80 gives "(Total Load: 80 %):".
	 * SAVE_ERROR below writes ${0}% with no space.
	 */
	public static final String USER_EDITOR_ENVIRONMENT_ASSIGNMENT_SUMMARY_2 = "Associate resources to teams and timelines (Total Load: ${0} %):";
	/**
	 * The 100% ceiling is written into the text, and ${0} is the overallocation amount, so 20
	 * gives "The user is overallocated by at least 20%.".
	 */
	public static final String USER_EDITOR_ENVIRONMENT_ASSIGNMENT_SAVE_ERROR = "The user is overallocated by at least ${0}%. Modify the allocations to be equal to or below 100% in the Work Environment tab.";
	public static final String USER_EDITOR_ENVIRONMENT_ASSIGNMENT_SAVE_INFO="Do you want to save the default allocations as well ?";
	public static final String USER_EDITOR_ENVIRONMENT_ASSIGNMENT_SAVE_CANCEL="Save cancelled by user.";
	
	// ownership history table
	public static final String USER_EDITOR_ASSIGNMENT_DATE = "${0} - ${1}";
	public static final String USER_EDITOR_ASSIGNMENT_HEADER_TEAM = "Team";
	public static final String USER_EDITOR_ASSIGNMENT_HEADER_ASSIGNMENT = "Allocation";
	public static final String USER_EDITOR_ASSIGNMENT_HEADER_DATE = "Allocation Dates";
	public static final String USER_EDITOR_ASSIGNMENT_HEADER_ACTIONS = "Actions";
	/**
	 * A bare asterisk, the same value as the absences required marker, kept under its own key.
	 */
	public static final String USER_EDITOR_ASSIGNMENT_DIRTY = "*";
	/**
	 * Appends " (archived)" to a name, so Team A gives "Team A (archived)".
	 */
	public static final String USER_EDITOR_ASSIGNMENT_ARCHIVED = "${0} (archived)";
	/**
	 * A space before the percent sign, so 50 gives "50 %". PERCENT_RANGE joins two values with a
	 * spaced hyphen.
	 */
	public static final String USER_EDITOR_ASSIGNMENT_PERCENT = "${0} %";
	public static final String USER_EDITOR_ASSIGNMENT_PERCENT_RANGE = "${0} - ${1}";
	public static final String USER_EDITOR_ASSIGNMENT_PERCENT_NONE = "(None)";
	public static final String USER_EDITOR_ASSIGNMENT_ACTIONS_EDIT_LABEL = "Edit";
	public static final String USER_EDITOR_ASSIGNMENT_ACTIONS_ADD_LABEL = "Create Work Allocation";
	public static final String USER_EDITOR_ASSIGNMENT_ACTIONS_DELETE_LABEL = "Delete";
	
	// ownership history dialog
	public static final String USER_EDITOR_ASSIGNMENT_ADD_DIALOG_TITLE = "Create Allocation";
	public static final String USER_EDITOR_ASSIGNMENT_EDIT_DIALOG_TITLE = "Change Allocation";
	public static final String USER_EDITOR_ASSIGMENT_EDIT_DIALOG_ASSIGNMENT = "Allocation:";
	public static final String USER_EDITOR_ASSIGMENT_EDIT_DIALOG_PERCENT = "percent";
	public static final String USER_EDITOR_ASSIGMENT_ALLOCATION = "Allocation";
	public static final String USER_EDITOR_ASSIGMENT_DIALOG_START = "Start Date:";
	public static final String USER_EDITOR_ASSIGMENT_DIALOG_END = "End Date:";
	public static final String USER_EDITOR_ASSIGMENT_ACTIONS_SET_START_DATE = "Set Start Date";
	public static final String USER_EDITOR_ASSIGMENT_ACTIONS_SET_END_DATE = "Set End Date";
	public static final String USER_EDITOR_ASSIGMENT_DATES_NONE = "(No Date Restriction)";
	public static final String USER_EDITOR_ASSIGMENT_LABEL_DEFAULT_DATE = "Default Allocation";
	
	// plan mode colorize
	public static final String PLAN_MODE_COLORIZE = "Colorize";
	public static final String COLORIZE_ENABLED = "Enabled";
	public static final String COLORIZE_COLOR = "Color";
	public static final String COLORIZE_LABEL = "Label";
	public static final String COLORIZE_EXPRESSION = "Expression";
	public static final String COLORIZE_BUTTON_ADD = "Add";
	public static final String COLORIZE_BUTTON_REMOVE = "Remove";
	public static final String COLORIZE_BUTTON_UP = "Up";
	public static final String COLORIZE_BUTTON_DOWN = "Down";
	public static final String COLORIZE_NEW_ENTRY_LABEL = "New Label";
	
	// colorize context menu on color column
	public static final String COLORIZE_MENU_LABEL = "Select Color";
	/**
	 * The same text "More..." as ACTION_MORE, under its own key.
	 */
	public static final String COLORIZE_MENUITEM_OPEN_COLORDIALOG = "More...";
	public static final String COLORIZE_COLORDIALOG_TITLE = "Select Highlight Color";
	
	// names of colors that are translated
	public static final String COLORNAME_BLUE = "Blue";
	public static final String COLORNAME_DARK_TURQUOISE = "Dark Turquoise";
	public static final String COLORNAME_GOLD = "Gold";
	public static final String COLORNAME_GRAY = "Gray";
	public static final String COLORNAME_GREEN = "Green";
	public static final String COLORNAME_ORANGE = "Orange";
	public static final String COLORNAME_RED = "Red";
	public static final String COLORNAME_TURQUOISE = "Turquoise";
	
	/**
	 * Shares "--" with SnapshotElement_NOTSET_LABEL but is a separate key.
	 */
	public static final String CompareSnapshots_UNSET_VALUE = "--";
	
	public static final String CompareTransformer_GROUP_COLUMN_LABEL = "Groups"; 
	
	// Drop item dialog error messages
	
	public static final String DROP_ITEM_ERROR_TITLE = "Drop Item";
	/**
	 * Contains <br> tags, so the line breaks appear only when the text is set as markup. The
	 * reason fills the quoted ${0} slot.
	 */
	public static final String DROP_ITEM_ERROR_MESSAGE = "An error occurred while dropping the item.<br><br>Reason: '${0}'<br><br>See console for details.";

	// durations
	public static final String duration_notSpecified = "-";
	/**
	 * Each unit comes as a singular and plural pair, and neither value picks its form itself. 1
	 * with duration_hours_singular gives "1 hour", and 3 with duration_hours_plural gives "3
	 * hours".
	 */
	public static final String duration_seconds_singular = "${0} second";
	public static final String duration_seconds_plural = "${0} seconds";
	public static final String duration_minutes_singular = "${0} minute";
	public static final String duration_minutes_plural = "${0} minutes";
	public static final String duration_hours_singular = "${0} hour";
	public static final String duration_hours_plural = "${0} hours";
	public static final String duration_days_singular = "${0} day";
	public static final String duration_days_plural = "${0} days";
	public static final String duration_weeks_singular = "${0} week";
	public static final String duration_weeks_plural = "${0} weeks";

// Progress Monitor	
	
	public static final String progressMonitor_append = "${0} - ${1}";
// Plan Check
	
	public static final String planCheck_jobName = "Validating Plan";
	/**
	 * A job name then a bare percentage, so Validating Plan and 60 give "Validating Plan: 60%".
	 */
	public static final String planCheck_progressLabel = "${0}: ${1}%";

	public static final String continueWorkAction_confirmationCancel = "Cancel";
	public static final String continueWorkAction_confirmationContinue = "Continue";
	public static final String continueWorkAction_confirmationReplan = "Replan";
	/**
	 * ${0} appears twice, so a single argument fills both places, and Sprint 2 appears quoted in
	 * both the replan and the continue clause.
	 */
	public static final String continueWorkAction_confirmationText = "No work has been spent on the following work items. "
		+ "Do you want to replan them for '${0}' or to continue their work in '${0}'?";
	public static final String continueWorkAction_confirmationTitle = "Continue Work";
	public static final String continueWorkAction_label = "Continue Work in";
	
	// Context menu on TaskboardView work item tiles
	public static final String action_select = "Select Item";
	public static final String action_deselect = "Unselect Item";
	public static final String action_edit = "Open In Work Item Editor";
	public static final String action_editMini = "Edit Work Item";
	public static final String action_menuTooltip = "Modify Work Item";
	/**
	 * These action labels come in pairs: a single-item wording and a *Multiple form whose ${0} is
	 * the count, so 3 gives "Modify 3 Items".
	 */
	public static final String action_menuTooltipMultiple = "Modify ${0} Items";
	public static final String action_planFor = "Plan for";
	public static final String action_planForMultiple = "Plan ${0} Items for";
	public static final String action_changeOwnerFor = "Assign to Owner";
	public static final String action_changeOwnerMultiple = "Assign ${0} Items to Owner";
	public static final String action_newWorkItemAbove = "Add Work Item Above";
	public static final String action_newWorkItemBelow = "Add Work Item Below";
	public static final String action_moveAbove = "Move Selected Item Above";
	public static final String action_moveAboveMultiple = "Move ${0} Items Above";
	public static final String action_moveBelow = "Move Selected Item Below";
	public static final String action_moveBelowMultiple = "Move ${0} Items Below";
	/**
	 * Quoted group slot, so G gives "Make Selected Item Appear in Group 'G'".
	 */
	public static final String action_assignToGroup = "Make Selected Item Appear in Group '${0}'";
	/**
	 * ${1} comes before ${0} in the text, but ${0} is still the group and ${1} the count, so G and
	 * 5 give "Make 5 Items Appear in Group 'G'".
	 */
	public static final String action_assignToGroupMultiple = "Make ${1} Items Appear in Group '${0}'";
	
	// Create work item from requirements dialog
	public static final String ITEMS_FROM_REQ_PROGRESS = "${0} of ${1} work items created.";
	public static final String BUSY_SAVING_ITEM_FROM_REQ = "Saving...";
	public static final String ITEMS_FROM_REQ_CREATE_ALL_DESC ="'Apply To All' will create all remaining work items with the currently configured attributes (summary and descriptions are taken from the requirements)";
	public static final String ITEMS_FROM_REQ_LOADING = "Loading...";
	public static final String ITEMS_FROM_REQ_ACTION_NAME = "Work Items from Requirements";
	/**
	 * ITEMS_FROM_REQ_ACTION_NAME_QUAL puts ${0} in parentheses, while the singular
	 * ITEM_FROM_REQ_ACTION_NAME_QUAL takes no slot.
	 */
	public static final String ITEMS_FROM_REQ_ACTION_NAME_QUAL = "Create Work Items from Requirements (${0})";
	public static final String ITEM_FROM_REQ_ACTION_NAME_QUAL = "Create Work Item from Requirement";
	public static final String ITEMS_FROM_REQ_ERROR_NO_SEL_DIALOG = "No selection dialog available for project '${0}'";
	/**
	 * Two slots, the project in quotes and the cause after a colon, so P and X give "Problems
	 * acquiring the selection dialog for project 'P': X".
	 */
	public static final String ITEMS_FROM_REQ_ERROR_ACQUIRING_SEL_DIALOG = "Problems acquiring the selection dialog for project '${0}': ${1}";
	public static final String ITEMS_FROM_REQ_ERROR_NO_REQS = "No requirements returned by the selection dialog";
	/**
	 * The three ERROR_ texts share one shape: an unquoted name slot, then the cause after a colon.
	 */
	public static final String ERROR_LOADING_SERVICE_PROVIDER = "Problem loading the service provider ${0}: ${1}";
	public static final String ERROR_RUNNING_OSLC_QUERY = "Problem running the OSLC query ${0}: ${1}";
	public static final String ERROR_LOADING_REQUIREMENT = "Problem loading the requirement ${0}: ${1}";
	/**
	 * Singular and plural are kept apart: FAILED_LOADING_REQ writes the 1 into the text, and
	 * FAILED_LOADING_REQS takes the count in ${0}.
	 */
	public static final String FAILED_LOADING_REQ = "1 Requirement failed to load and is not shown.";
	public static final String FAILED_LOADING_REQS = "${0} Requirements failed to load and are not shown.";
	/**
	 * The value is the slot, a period, a space and a \n, so several such lines joined together
	 * each end on their own line in plain-text display.
	 */
	public static final String PROBLEM_ACCESSING_REQUIREMENT = "${0}. \n";
	public static final String ITEMS_FROM_REQ_ERROR_NO_WORK_ITEM_TYPES = "No work item types found";
	public static final String ITEMS_FROM_REQ_ERROR_ACCESSING_REQ_COLLECTION = "Problems accessing the requirements collection: ${0}";
	public static final String ITEMS_FROM_REQ_DESELECTED_REQS = "Available requirements:";
	public static final String ITEMS_FROM_REQ_SELECTED_REQS = "Requirements to create work items for:";
	public static final String ITEMS_FROM_REQ_SELECTION_TITLE = "Requirements Selection";
	public static final String ITEMS_FROM_REQ_CREATE_DIALOG_TITLE = "Create Work Items for Requirements";
	public static final String ITEMS_FROM_REQ_ERROR_INITIALIZING = "Problems initializing the work item: ${0}";
	public static final String ITEMS_FROM_REQ_ERROR_CAN_NOT_LOAD_PLAN_ITEMS = "Can not load plan item types";
	public static final String ITEMS_FROM_REQ_ERROR_CAN_NOT_LOAD_NEW_PLAN_ITEMS = "Can not load new plan items";
	public static final String ITEMS_FROM_REQ_ERROR_CREATING = "Problems creating the work item: ${0}";
	public static final String ITEMS_FROM_REQ_ERROR_TYPE_EVAL = "Problems evaluating the work item type for plan items: ${0}";
	public static final String ITEMS_FROM_REQ_OK = "OK";
	public static final String ITEMS_FROM_REQ_CANCEL = "Cancel";
	public static final String ITEMS_FROM_REQ_FINISH = "Finish";
	public static final String ITEMS_FROM_REQ_APPLY_TO_ALL = "Apply To All";
	public static final String ITEMS_FROM_REQ_NEXT = "Next";
	public static final String ITEMS_FROM_REQ_ADD = "Add";
	public static final String ITEMS_FROM_REQ_ADD_ALL = "Add All";
	public static final String ITEMS_FROM_REQ_REMOVE = "Remove";
	public static final String ITEMS_FROM_REQ_REMOVE_ALL = "Remove All";
	/**
	 * OUT_OF takes two slots and OUT_OF_FILTERED adds a third in parentheses, so 4, 10 and 6 give
	 * "4 out of 10 (6 filtered)".
	 */
	public static final String ITEMS_FROM_REQ_OUT_OF = "${0} out of ${1}";
	public static final String ITEMS_FROM_REQ_OUT_OF_FILTERED = "${0} out of ${1} (${2} filtered)";
	public static final String ITEMS_FROM_REQ_FILTER = "Hide requirements that are already implemented by a work item";
	
	// Plan picker dialog
	public static final String PLAN_PICKER_RESULTS = "${0} Results";
	/**
	 * Two slots, shown then total, so 20 and 57 give "20 of 57 Results". PLAN_PICKER_RESULTS takes
	 * only one.
	 */
	public static final String PLAN_PICKER_RESULTS_HIDDEN = "${0} of ${1} Results";
	public static final String PLAN_PICKER_NORESULTS = "No Results Found";
	public static final String PLAN_PICKER_SEARCHING = "Searching...";
	public static final String PLAN_PICKER_EMPTY_STRING = "";
	public static final String PLAN_PICKER_ENTERSEARCHSTRING = "Use Words Contained in the Plan Name:";
	public static final String PLAN_PICKER_MATCHING_PLANS_LABEL= "Matching Plans:";
	public static final String PLAN_PICKER_SELECT_VIEW_MODE_LABEL= "Select a view mode:";
	public static final String PLAN_PICKER_PROJECTAREA = "Project Area:";
	public static final String PLAN_PICKER_OKBUTTON = "OK";
	public static final String PLAN_PICKER_CANCELBUTTON = "Cancel";
	public static final String PLAN_PICKER_ONLY_CURRENT_PLANS = "Only show current plans";
	public static final String PLAN_PICKER_PUBLISH_SELECTION = "";
	public static final String PLAN_PICKER_SHOWPLANSRELATEDTOCONFIGURATION="Only show plans related to the current Global Configuration";
	
	public static final String PlanLinksTab_ADD_LINK = "Add Link";
	
	public static final String PlanPickerContent_PLAN_LABEL = "${0} <span class='iterationLabel'>[${1}]</span>";
	
	public static final String REFRESH_PLAN_ACTION_NAME = "Refresh";
	public static final String RefreshPlanAction_FAILED_MESSAGE = "Failed to refresh the plan";
	public static final String RefreshPlanAction_NOT_FOUND = "The plan is not available in the repository.";
	
	public static final String SAVE_PLAN_ACTION_NAME = "Save";
	public static final String SAVEOPERATION_SAVING = "Saving";
	
	// SaveSnapshotDialog
	public static final String SaveSnapshotDialog_NEW_DEFAULT_NAME = "${0} <${1}>";	// snapshot type, ISO date format
	
	
	public static final String SnapshotElement_NOTSET_LABEL = "--";
	
	// SaveAction
	public static final String AUTOSAVE_PLAN_ACTION_NAME = "Auto-Save";

	// DashboardTab
	public static final String DASHBOARD_TAB_PROBLEM_INITIALIZING_PLAN_MODEL = "Problem in initializing plan model for dashboard";
	public static final String ADD_WIDGET_TOOLTIP = "Add Widget";
	public static final String PASTE_TOOLTIP = "Paste";
}
