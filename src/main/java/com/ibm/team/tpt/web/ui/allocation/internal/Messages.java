/*
 * English UI texts for the allocation views, dialogs, hovers and save messages, held as string
 * constants in a class marked as a localization bundle. Texts containing ${0}, ${1} and so on are
 * templates with numbered slots; when rewording, keep the slot numbers, since they, not word
 * order, tie each value to its place. AllocationUtils reads NO_ALLOCATION and
 * DEFAULT_ALLOCATION_DATES directly.
 */
package com.ibm.team.tpt.web.ui.allocation.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * UI text.
 */
@LocalizationBundle
public class Messages extends DojoObject {
    
    public static final String ALLOCATION_TAB_LOADING = "Loading...";
    public static final String ALLOCATION_TAB_PROBLEM_INITIALIZING_PLAN_MODEL= "Problems initializing plan model.";
    
    /**
     * Column headers of the allocation tab; the % in ALLOCATION_TAB_COLUMN_ALLOCATION is plain
     * text, not a slot.
     */
    public static final String ALLOCATION_TAB_COLUMN_PROCESS_NAME = "Name";
    public static final String ALLOCATION_TAB_COLUMN_ALLOCATION = "Allocation %";
    public static final String ALLOCATION_TAB_COLUMN_GROUP_INFO = "Info";
    /**
     * ALLOCATION_ROW_ACTION, CONTRIBUTOR_ROW_ACTION and WORK_ITEM_ROW_ACTION all read 'Actions'
     * but are separate constants, so changing one leaves the others as they are.
     */
    public static final String ALLOCATION_ROW_SUMMARY = "Allocations";
    public static final String ALLOCATION_ROW_ACTION = "Actions";
    
    /**
     * The trailing space lets a value be appended directly, giving for example 'Allocation: 40'.
     */
    public static final String ALLOCATION_CELL_LABEL = "Allocation: ";    
    
    /**
     * A spelled-out word, distinct from the ' %' suffix that AllocationUtils.PERCENT appends in
     * range strings.
     */
    public static final String ALLOCATION_PERCENTAGE = "percent";    
    
    /**
     * Row labels for each row kind: contributor, process area and work item; the three date labels
     * are equal text but kept as separate constants in the same way as the action labels.
     */
    public static final String CONTRIBUTOR_ROW_NAME = "User Name";
    public static final String CONTRIBUTOR_ROW_DATE_RANGE = "Date";
    public static final String CONTRIBUTOR_ROW_ACTION = "Actions";
    public static final String CONTRIBUTOR_ROW_ALLOCATION_LOAD = "Utilization";
    
    public static final String PROCESS_AREA_ROW_NAME = "Process Area Name";
    public static final String PROCESS_AREA_ROW_DATE_RANGE = "Date";
    
    public static final String WORK_ITEM_ROW_NAME = "Summary";
    public static final String WORK_ITEM_ROW_ID = "ID";
    public static final String WORK_ITEM_ROW_DATE_RANGE = "Date";
    public static final String WORK_ITEM_ROW_EFFORT = "Effort";    
    public static final String WORK_ITEM_ROW_ACTION = "Actions";
 
    public static final String NO_START_DATE = "No start date";
    public static final String NO_END_DATE = "No end date";
    public static final String NO_DATE_RANGE = "No date range";
    public static final String NO_ASSIGNMENT = "No work assigned";
    /**
     * AllocationUtils.getAssignmentRangeStr returns this when both effort bounds are -1.
     */
    public static final String NO_ALLOCATION = "No allocations";
    public static final String ACTION_START_EDIT_ALLOCATION = "Edit Date Range";    
    public static final String ACTION_COMPLETE_EDIT_ALLOCATION = "Complete Editing date range";    
    public static final String ACTION_ADD_ALLOCATION = "Create Date Range";
    public static final String ACTION_DELETE_ALLOCATION = "Delete Date Range";
    public static final String ACTION_REMOVE_USER = "Remove user from plan";
    /**
     * AllocationUtils.getDateRange returns this in place of 'start - end' when both dates match
     * its default markers.
     */
    public static final String DEFAULT_ALLOCATION_DATES = "No date restrictions";
    /**
     * The two edit errors are worded from each field's side: one for a start that moves past the
     * end, one for an end that moves before the start.
     */
    public static final String ERROR_START_DATE_EDIT = "Start date is later than end date";
    public static final String ERROR_END_DATE_EDIT = "End date is earlier than start date";
    /**
     * The 1 to 100 bounds exist only in this wording, so it has to be kept in step with whatever
     * check shows it.
     */
    public static final String INVALID_ALLOCATION_PERCENTAGE = "Allocation percent must be between 1 and 100";
    public static final String START_DATE = "Start Date";
    public static final String END_DATE = "End Date";
    /**
     * Work item warnings for no owner, no dates, dates outside every allocation range, and an
     * owner outside the plan's owning area.
     */
    public static final String WARNING_NO_WORK_ITEM_OWNER = "Work item does not have an owner.";
    public static final String WARNING_NO_WORK_ITEM_DATES = "Work item does not have start date or end date.";
    public static final String WARNING_WORK_ITEM_OUT_OF_ALLOCATIONS = "Work item dates are outside the allocation date ranges.";
    public static final String WARNING_WI_OWNER_NOT_IN_PLAN_OWNER = "Work item owner is not a member of the project or team area that owns the plan.";
    public static final String WARNING_USER_NOT_IN_PLAN_OWNER = "User is not a member of the project or team area that owns the plan.";
    /**
     * Confirmation prompts shown before deleting a range that still has work items and before
     * removing a user.
     */
    public static final String WARNING_ALLOCATION_HAS_ASSIGNMENT = "Allocation date range has work items. Do you want to delete date range";
    public static final String WARNING_USER_REMOVAL = "Removing the user from the current plan will also remove the user from the project area. Do you want to remove the user?";
    /**
     * Names the edit action in its text, so it should stay in step with
     * ACTION_START_EDIT_ALLOCATION.
     */
    public static final String WARNING_COMPUTED_ALLOCATION = "The user allocation percentage is system-calculated, and can change. To specify a fixed allocation percentage, click the Edit date range option.";
        
    //Allocation Dialog
    public static final String ALLOCATIONS_ADD_DIALOG_TITLE = "Add Resources";
    /**
     * Labels for the search form; the field labels end with a colon, while the button labels
     * further down do not.
     */
    public static final String ALLOCATIONS_ADD_DIALOG_SEARCH_CRITERIA_LABEL = "Specify search criteria:";
    public static final String ALLOCATIONS_ADD_DIALOG_START_DATE_LABEL = "Start date:";
    public static final String ALLOCATIONS_ADD_DIALOG_TEAM_AREA_LABEL = "Team Area:";
    public static final String ALLOCATIONS_ADD_DIALOG_END_DATE_LABEL = "End date:";
    public static final String ALLOCATIONS_ADD_DIALOG_SEARCH_ALL = "Search entire repository:";
    public static final String ALLOCATIONS_ADD_DIALOG_EFFORT = "Hours required:";
    /**
     * The same 'h' abbreviation that is written literally into LOAD_BAR_LOAD_TEXT.
     */
    public static final String ALLOCATIONS_ADD_DIALOG_HOURS_ABBREVIATION = "h";
    public static final String ALLOCATIONS_ADD_DIALOG_RESOURCE_NAME = "Resource name:";
    /**
     * The backslash escapes put the asterisk and the question mark in double quotes in the shown
     * text.
     */
    public static final String ALLOCATIONS_ADD_DIALOG_RESOURCE_NAME_SEARCH_INFO = "Use \"*\" and \"?\" as wildcard characters";
    public static final String ALLOCATIONS_ADD_DIALOG_CHECK_AVL_LABEL = "Check Availability";
    public static final String ALLOCATIONS_ADD_DIALOG_RESET_LABEL = "Reset";    
    public static final String ALLOCATIONS_ADD_DIALOG_ADD_LABEL = "Add";    
    public static final String ALLOCATIONS_ADD_DIALOG_ADDCLOSE_LABEL = "Add and Close";
    public static final String ALLOCATIONS_ADD_DIALOG_CLOSE_LABEL = "Close";
    /**
     * States the valid hours as a whole number from 1 to 1000; keep this in step with whatever
     * check shows it.
     */
    public static final String ALLOCATIONS_ADD_DIALOG_HOURS_PROMPT = "Invalid hours. Enter a whole number from 1 to 1000." ;   
    
    //Search Results Grid
    public static final String SEARCH_RESOURCE_COLUMN_NAME = "Name";
    public static final String SEARCH_RESOURCE_COLUMN_ALLOCATION = "Allocation";
    public static final String SEARCH_RESOURCE_COLUMN_AVAILABLE_HOURS = "Available hours";    
    public static final String RESOURCE_RESULT_TEXT = "Availability results:";
    /**
     * ${0} is the number selected and ${1} the total, for example '3 of 10 selected'.
     */
    public static final String SELECTED_ELEMENTS_TEXT = "${0} of ${1} selected";    
    
    //Select Users Dialog
    public static final String ALLOCATIONS_ADD_DIALOG_SELECT_USERS_LABEL = "Select users...";
    public static final String ALLOCATIONS_ADD_DIALOG_SELECT_USER_LABEL = "Select the required users for availability search:";
    /**
     * Template for exactly two users, with one name in each slot.
     */
    public static final String SELECTED_2_USERS = "${0} and ${1}";
    /**
     * For more than two users, the first two names go in ${0} and ${1} and ${2} is the count of
     * the rest; with five users ${2} is 3.
     */
    public static final String SELECTED_MORE_THAN_2_USERS = "${0}, ${1} and ${2} more selected";
    
    
    /**
     * Hint for the filter box; NO_USER_SELECTED includes its own parentheses.
     */
    public static final String TYPE_TO_FILTER_RESULTS = "Type to filter results";
    public static final String NO_USER_SELECTED = "(No user selected)";
    public static final String SEARCH_PROGRESS_TEXT = "Running Search...";
    public static final String NO_USERS_FOUND = "No users found";    
    
    public static final String ADD_RESOURCE_TOOLTIP = "Add Resources";
    public static final String NO_SCHEDULE = "Not scheduled";
    /**
     * Each of these hover templates takes one number in ${0}; AVAILABLE_HOVER_LABEL counts only
     * from the current day, as its text says.
     */
    public static final String ALLOCATION_HOVER_LABEL = "Total Hours Allocated: ${0}";
    public static final String AVAILABLE_HOVER_LABEL = "Total Hours Available (from today): ${0}";
    public static final String ASSIGNMENT_HOVER_LABEL = "Total Hours Estimated: ${0}";
    /**
     * ${0} items estimated out of ${1}, with ${2} their percentage; the % is literal and the text
     * ends with a space, so 3, 4, 75 gives 'Items estimated: 3 out of 4 (75%) '.
     */
    public static final String ESTIMATION_HOVER_LABEL = "Items estimated: ${0} out of ${1} (${2}%) ";
    public static final String NO_DATE_RANGE_ELABORATE = "No date range available for hours calculation";
    /**
     * Three slots: two load values around the slash and an hours figure in ${2}; the vertical bar
     * and ' h' are literal.
     */
    public static final String LOAD_BAR_LOAD_TEXT = "Load: ${0} / ${1} | ${2} h";
    /**
     * ${0} is a percentage; the % sign after it is literal.
     */
    public static final String LOAD_BAR_ESTIMATE_TEXT = "Estimated: ${0}%";
    
    /**
     * Task name shown while allocations are saved; ALLOCATION_ERROR_SAVE reports a failed save.
     */
    public static final String MONITOR_SAVE_ALLOCATIONS = "Saving allocations";
    
    public static final String ALLOCATION_ERROR_SAVE = "Error while saving allocations";
    /**
     * In these three templates ${0} is where the users are added and the names start at ${1}, so
     * the target fills slot 0 even though it is written last.
     */
    public static final String AllocationSave_ONE_USER_ADDED = "${1} is added to ${0}.";
    public static final String AllocationSave_TWO_USERS_ADDED = "${1} and ${2} are added to ${0}.";
    /**
     * Names only the first two users; everyone else is covered by 'others'.
     */
    public static final String AllocationSave_MORE_THAN_TWO_USERS_ADDED = "${1}, ${2} and others are added to ${0}.";
    /**
     * Begins with a space so it can follow one of the added-users sentences; its ${0} is a
     * separate slot naming where roles are assigned.
     */
    public static final String AllocationSave_USERS_ADDED_CORRECTIVE_ACTION= " Refresh the plan to get the changes. Users are added without a process role. To assign a process role go to ${0}.";
}
