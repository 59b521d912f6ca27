/*
 * Holds the English display strings used by the plan editor's actions as public constants, grouped
 * by action name prefix. `MigrateRankAction` reads the `MigrateRankAction_` group for its
 * confirmation prompt, its enabled and disabled labels, and its error reports. Text containing
 * `${0}` has a placeholder for a value supplied where the string is used, and `\n` breaks the text
 * onto separate lines in the displayed message.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * The class is marked as a localization bundle, and each constant's value is the English text for
 * its key.
 */
@LocalizationBundle
public class Messages extends DojoObject {
	public static final String AddWorkItemAction_NAME = "Add Existing Work Items...";
	public static final String AddWorkItemAction_WARN_DIFFERENT_PROJECT_AREA = "Some work items could not be added to the plan, because they belong to a different Project Area.";

	public static final String AssignToOwnerAction_LABEL =  "Assign To Owner";
	/**
	 * `${0}` is the placeholder for the value filled in at use, here set beside the count of plan
	 * items.
	 */
	public static final String AssignToOwnerAction_MULTIPLESELECTIONLABEL = "Assign Owner to ${0} Plan Items";
	
	public static final String EditWorkItemAction_LABEL = "Edit '${0}'...";
	public static final String EditWorkItemAction_LABEL_CANCEL = "Cancel";
	public static final String EditWorkItemAction_LABEL_CLOSE = "Close";
	public static final String EditWorkItemAction_LABEL_OK = "OK";
	public static final String EditWorkItemAction_LABEL_NEW_ITEM = "Edit New Work Item";
	public static final String EditWorkItemAction_LABEL_SAVE = "Save";
	public static final String EditWorkItemAction_LABEL_SAVE_AND_CLOSE = "Save and Close";
	
	public static final String ExpandAllAction_LABEL = "Expand All";
	public static final String ExpandAllAction_LOADING_DELAYED_ITEMS = "Loading all plan items";
	public static final String ExpandAllAction_PROBLEM_WHILE_LOADING_ALL_ITEMS = "Problem loading all items";
	
	public static final String PlannedForAction_LABEL = "Plan For";
	public static final String PlannedForAction_NO_TARGET_LABEL = "No Target Iteration";
	
	/**
	 * The remove-rank entries share short texts; the old-rank and new-rank labels are separate
	 * keys with the same text, "Rank".
	 */
	public static final String RemoveRankAction_LABEL ="Remove";
	public static final String RemoveOldRankAction_LABEL ="Rank";
	public static final String RemoveNewRankAction_LABEL ="Rank";
	/**
	 * These two multiple-selection labels have identical text under different keys, each with a
	 * `${0}` placeholder.
	 */
	public static final String RemoveRankAction_MULTIPLESELECTIONLABEL = "Rank of ${0} Plan Items";
	public static final String RemoveNewRankAction_MULTIPLESELECTIONLABEL = "Rank of ${0} Plan Items";

	public static final String RankAboveAction_LABEL ="Apply Rank Above";

	public static final String RemoveRankBelowAction_LABEL = "Rank Below";
	
	public static final String MassSelectionAction_ALL = "All in Plan";
	public static final String MassSelectionAction_CLOSED = "Closed";
	public static final String MassSelectionAction_NONE = "None";
	public static final String MassSelectionAction_OPEN = "Open";
	public static final String MassSelectionAction_SELECT = "Select";
	public static final String MassSelectionAction_UNASSIGNED = "Unassigned";
	
	public static final String MultiplePlannedForAction_LABEL = "Plan Hierarchy For";
	/**
	 * The plural labels use `${0}` for the number of items or hierarchies being planned.
	 */
	public static final String PlannedForAction_MULTIPLESELECTIONLABEL = "Plan ${0} Plan Items For";
	public static final String MultiplePlannedForAction_MULTIPLESELECTIONLABEL = "Plan ${0} Hierarchies For";

	public static final String SelectIterationAction_LABEL ="Browse...";
	public static final String SelectIterationAction_MSG_LOADING_ITERATIONS ="Loading iterations";
	public static final String SelectIterationAction_TITLE_SELECT_ITERATION ="Select Iteration";
	public static final String SelectIterationAction_FILTER_TITLE ="Search Iterations Filter Box";
	public static final String SelectIterationAction_EXCLUDE_ITERATIONS_WITHOUT_RELEASE = "Exclude iterations without a scheduled release";

	public static final String WorkItemMenuAction_CREATE_WORK_ITEM = "Create Work Item";
	public static final String WorkItemMenuAction_LABEL ="Add Work Item";

	public static final String WorkItemMenuAction_LABEL_CREATE ="Create Work Item";
	public static final String WorkItemMenuAction_LABEL_CREATE_SIBLING ="Create Sibling Work Item";
	/**
	 * The sibling and child create labels put the substituted value in parentheses after the fixed
	 * text.
	 */
	public static final String WorkItemMenuAction_LABEL_CREATE_PEER ="Create Sibling Work Item (${0})";
	public static final String WorkItemMenuAction_LABEL_CREATE_LINKED ="Create ${0} Work Item";
	public static final String WorkItemMenuAction_LABEL_CREATE_LINKED_DYNAMIC ="Create Child Work Item (${0})";

	public static final String CancelNewPlanAction_LABEL ="Cancel";
	public static final String CollapseAllAction_LABEL ="Collapse All";
	public static final String CreateIterationAction_LABEL ="Create Iteration";
	
	public static final String DeleteDraftItemAction_LABEL	= "Delete Draft Item";
	public static final String RefreshWorkItemsGroupAction_LABEL = "Refresh Work Items";
	/**
	 * The embedded `\n` splits the question onto its own line below the description of the unsaved
	 * changes.
	 */
	public static final String RefreshWorkItemsGroupAction_CONFIRM_LOSING_CHANGES_REFRESH = "You have unsaved changes in one or more of the work items in the group.\nDo you want to refresh and lose your changes?";
	public static final String RefreshWorkItemAction_LABEL 	= "Refresh Work Item";
	public static final String RefreshWorkItemAction_MULTIPLESELECTIONLABEL = "Refresh ${0} Work Items";
	/**
	 * The key names here are spelled as they stand; both strings pair a description with a
	 * confirmation question split by `\n`.
	 */
	public static final String RefreshWorkItemAction_CONFIRM_LOOSING_CHANGES_REFRESH = "You have unsaved changes in the work item.\nDo you want to refresh and lose your changes?";
	public static final String RefreshWorkItemAction_CONFIRM_LOOSING_CHANGES_REFRESH_MULTI_ITEMS = "You have unsaved changes in one or more of the selected work items.\nDo you want to refresh and lose your changes?";
	
	public static final String NotApplicableAction_LABEL = "<Not Applicable>";
	
	public static final String RemoveLinkAction_LABEL = "Remove";
	public static final String DiscardChangesAction_LABEL = "Discard changes";

	/**
	 * Six sticky-note labels: three for one note and three plural forms for all notes, in large,
	 * medium and small sizes.
	 */
	public static final String StickyNoteDisplayFull_LABEL = "Show as Large Note";		
	public static final String StickyNoteDisplayNormal_LABEL = "Show as Medium Note";		
	public static final String StickyNoteDisplaySmall_LABEL = "Show as Small Note";		
	public static final String StickyNoteDisplayAllFull_LABEL = "Show as Large Notes";		
	public static final String StickyNoteDisplayAllNormal_LABEL = "Show as Medium Notes";		
	public static final String StickyNoteDisplayAllSmall_LABEL = "Show as Small Notes";

	public static final String OpenPickerAction_ACTIONNOTSUPPORTED_ERROR = "This action is not supported";
	public static final String OpenPickerAction_SERVICEPROVIDER_ERROR = "Problem loading service provider";
	public static final String OpenPickerAction_FETCHCONFIGURI_ERROR = "Problem fetching configuration URI";
	/**
	 * A single long confirmation text without line breaks, shown before proceeding with a
	 * multi-selection.
	 */
	public static final String OpenPickerAction_CONFIRM_MULTISELECT = "Multiple items are selected. The mapped global configuration for the clicked item will be used for link creation.  This may result in invalid links for some work items, and will prevent the plan from being saved.  Click OK to proceed.";
	/**
	 * `${0}` receives the link type that had no matching planning attribute.
	 */
	public static final String OpenPickerAction_MISSINGPLANNINGATTRIB_ERROR = "Could not find planning attribute for link type ${0}"; 
	public static final String OpenPickerAction_INITREFATTRIB_ERROR = "Problem initializing reference attribute";
	
	/**
	 * `canHandleHelper` sets this as the action name when the view is not a board and the plan has
	 * no unsaved changes.
	 */
	public static final String MigrateRankAction_MIGRATE_RANK_ENABLED = "Migrate Rank";
	/**
	 * `canHandleHelper` chooses this label whenever the plan mode is a board or is null, and it
	 * takes precedence over the save-first message.
	 */
	public static final String MigrateRankAction_MIGRATE_RANK_DISABLED_IFGROUPORHIERACH = "The Migrate Rank action can be done in a flat view or tree view. Board views are not supported during migration.";
	/**
	 * Chosen only when the view is not a board but the save manager reports unsaved changes.
	 */
	public static final String MigrateRankAction_MIGRATE_RANK_DISABLED_IFPLANDIRTY = "You must save the plan before migrating to explicit ranking";
	/**
	 * Shown through the browser confirm dialog; migration proceeds only if the user accepts.
	 */
	public static final String MigrateRankAction_CONFIRM_MIGRATE_RANK ="Click OK to migrate to explicit ranking.";
    /**
     * `MigrateRankAction` reports this when the plan refresh after the record save fails.
     */
    public static final String MigrateRankAction_SAVE_PLAN_ERROR = "Problem saving the plan"; 
    public static final String MigrateRankAction_SAVE_RESOLVED_PLAN_ERROR = "Problem saving the resolved plan"; 
    /**
     * Reported when initializing the rank attributes before migration fails.
     */
    public static final String MigrateRankAction_INITIALIZE_ATTRIBUTES_PLAN_ERROR = "Problem initializing attributes"; 
    public static final String MigrateRankAction_UPDATE_ITEM_STORE_ERROR = "Problem updating the item store"; 
    /**
     * Reported when saving the plan record with its explicit ranking mode fails.
     */
    public static final String MigrateRankAction_SAVE_RANKING_MODE_ERROR = "Problem saving the ranking mode"; 
   /**
    * Reported, together with the exception, when the rank calculator throws during migration; the
    * action is then disabled.
    */
   public static final String MigrateRankAction_CANNOT_MIGRATE_RANK = "Problem migrating to explicit rank"; 

	public static final String ApplyRankAction_CANNOT_APPLY_RANK = "Problem applying rank to current order"; 
	public static final String ApplyRankAction_LOADING_DELAYED_ITEMS = "Loading all plan items"; 
	
	public static final String ExportToCSVAction_LABEL= "Export to CSV";
	
	public static final String GroupProgressCell_ErrorComputingGroupProgress = "An error occurred while computing progress."; //$NON-NLS-1$
}
