/*
 * Holds the fixed English user-interface text for the SCM process-configuration web pages as
 * public static final String constants, with no state and no methods. The text covers tooltips,
 * button and field labels, dialog titles, status and error messages. The prefix of each constant
 * names the editor, dialog or widget it belongs to, and constants are grouped by that prefix.
 * Common words such as OK, Cancel, Add... and Searching... appear again under each group's own
 * key, so each group has a separate entry. Some strings hold positional placeholders ${0} and
 * ${1}, which are filled with a value where the string is used.
 */
package com.ibm.team.scm.web.ui.internal.process;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class OperationBehaviorMessages extends DojoObject {
	/**
	 * Generic text not tied to one widget. The same words appear again below under widget-specific
	 * keys such as ComponentGrid_tooltipRemove and StreamSelector_labelOk, so changing one of
	 * these does not change those.
	 */
	public static final String tooltipDelete = "Delete";
	public static final String tooltipEdit = "Edit";
	public static final String labelOk = "OK";
	public static final String labelCancel = "Cancel";
	public static final String labelClose = "Close";

	/**
	 * Text for the deliver precondition that sets what change sets need: a comment, a work item or
	 * change request link, or both, combined through the and/or and Any/Both choices.
	 */
	public static final String RequireWorkItem_labelConstraints = "Constraints:";
	public static final String RequireWorkItem_labelRequires = "On deliver, change sets require:";
	public static final String RequireWorkItem_labelComment = "Comment";
	public static final String RequireWorkItem_labelWorkItem = "Work item or Change request link";
	public static final String RequireWorkItem_labelAnd =  "and";
	public static final String RequireWorkItem_labelOr = "or";
	public static final String RequireWorkItem_labelAny = "Any";
	public static final String RequireWorkItem_labelBoth = "Both";
	/**
	 * This label, like the planned-for label below, tells the user that the constraint depends on
	 * an associated work item. The subjectless phrases before and after it (is optional, must be
	 * current user and so on) read as completions of such a constraint.
	 */
	public static final String RequireWorkItem_labelWorkItemOwner = "Work item owner (Requires an associated work item):";
	public static final String RequireWorkItem_labelIsOptional = "is optional";
	public static final String RequireWorkItem_labelIsRequired = "is required";
	public static final String RequireWorkItem_labelCurrentUser = "must be current user";
	public static final String RequireWorkItem_labelCurrentIteration = "must be current iteration";
	public static final String RequireWorkItem_labelPlannedFor = "Iteration work item is planned for (Requires an associated work item):";
	/**
	 * Error text whose wording asks the user to name at least one required item, which matches the
	 * either-comment-or-work-item case in its key.
	 */
	public static final String RequireWorkItem_errorEitherCommentOrWorkItem= "Specify which items are required when a change set is delivered.";
	
	/**
	 * The same Additional Configuration heading appears under four prefixes: this one, the two
	 * disinterested-approver editors and the add-comments editor. Each is a separate constant.
	 */
	public static final String RestrictClosedWorkItems_labelConstraints = "Additional Configuration";
	public static final String RestrictClosedWorkItems_labelDifferentProjects = "For components that are owned by a project area or team area, restrict change sets from being associated with work items in other project areas";

	public static final String DisinterestedApproverChangeSetLink_labelConstraints = "Additional Configuration";
	/**
	 * This ancestors option pairs with the descendants option in the work-item-save group below.
	 * Each of these groups holds one heading and one option label.
	 */
	public static final String DisinterestedApproverChangeSetLink_labelCheckAncestors = "Check all ancestors for approvals";

	public static final String DisinterestedApproverWorkItemSave_labelConstraints = "Additional Configuration";
	public static final String DisinterestedApproverWorkItemSave_labelCheckDescendants = "Check all descendant work items (those with child links)";

	/**
	 * Heading and two option labels that let the comment include the change set's own comment, its
	 * date, or both.
	 */
	public static final String AddCommentsChangeSets_labelConfiguration = "Additional Configuration";
	public static final String AddCommentsChangeSets_labelIncludeComment = "Include change set comment";
	public static final String AddCommentChangeSets_labelIncludeDate = "Include change set date";
	
	/**
	 * Shared text for the component scope section. The two Match labels name the two scope
	 * choices, every component in the stream or a chosen set, and the loading text covers the wait
	 * for the component list.
	 */
	public static final String AbstractComponentConfiguration_labelComponents = "Components";
	public static final String AbstractComponentConfiguration_labelMatchAll = "Match all components in stream";
	public static final String AbstractComponentConfiguration_labelMatchSpecific = "Match specific components";
	public static final String AbstractComponentConfiguration_labelLoadingComponents = "Loading Components...";

	/**
	 * Column headers and the row tooltip for the grid that lists chosen components.
	 */
	public static final String ComponentGrid_labelComponent = "Component";
	public static final String ComponentGrid_labelActions = "Actions";
	public static final String ComponentGrid_tooltipRemove = "Delete";

	public static final String AbstractComponentConfiguration_labelAddAction = "Add...";
	public static final String AbstractComponentConfiguration_ToolTipAddAction = "Add Components.";
    public static final String AbstractComponentConfiguration_labelScope = "Scope:";
    
    /**
     * Component picker that filters within one stream by component name, as its filter message
     * says. The search dialog below is the prefix-search counterpart.
     */
    public static final String ComponentFilterListDialog_labelOk = "OK";
    public static final String ComponentFilterListDialog_titleComponent = "Select Components";
    public static final String ComponentFilterListDialog_labelCancel = "Cancel";
	/**
	 * ${0} takes the result count, so 12 matches read as 12 Results.
	 */
	public static final String ComponentFilterListDialog_resultStatus = "${0} Results";
	public static final String ComponentFilterListDialog_busySearching = "Searching...";
	public static final String ComponentFilterListDialog_labelFilterMessage = "Start typing to filter by component name.";
	/**
	 * ${0} is the stream name, placed inside quotes by the text itself. For a stream named Main it
	 * reads: Select the components in the "Main" stream to which to apply the permissions:
	 */
	public static final String ComponentFilterListDialog_selectMessage = "Select the components in the \"${0}\" stream to which to apply the permissions:";
	public static final String ComponentFilterListDialog_matchingComponentsMessage = "Components:";
	public static final String ComponentFilterListDialog_matchingComponentsMessage1 = "Components:";
	/**
	 * Lowercase marker fragment, not a sentence, for a component that is already part of the
	 * configuration.
	 */
	public static final String ComponentFilterListDialog_ComponentAlreadySelected = "already configured";
	public static final String ComponentFilterListDialog_wizardStepTitle = "Select Components";
	
	/**
	 * Search variant of the component picker, used where a precondition rather than a stream
	 * permission applies, as its select message states. Each of its keys has a same-named
	 * counterpart in the filter dialog group, which has three extra strings of its own.
	 */
	public static final String ComponentSearchListDialog_labelOk = "OK";
    public static final String ComponentSearchListDialog_titleComponent = "Search Components";
    public static final String ComponentSearchListDialog_labelCancel = "Cancel";
	public static final String ComponentSearchListDialog_resultStatus = "${0} Results";
	public static final String ComponentSearchListDialog_busySearching = "Searching...";
	public static final String ComponentSearchListDialog_labelFilterMessage = "Start typing to search by component name or prefix.";
	public static final String ComponentSearchListDialog_selectMessage = "Select the components to which to apply the precondition.";
	public static final String ComponentSearchListDialog_matchingComponentsMessage = "Components:";
	
	/**
	 * Text for the required-approvals grid: column headers, the add action with its tooltip, and a
	 * row template.
	 */
	public static final String RequireApproval_labelRequiredApproval = "Required Approvals";
	public static final String RequireApproval_approvalType = "Approval Type";
	public static final String RequireApproval_requiredApproval = "Required Approvals";
	public static final String RequireApproval_actions = "Actions";
	/**
	 * Joins two values with one space, so ${0}=A and ${1}=B give "A B". The order of the parts is
	 * set by this template, so a translation can swap them.
	 */
	public static final String RequireApproval_approvalTemplate = "${0} ${1}";
	public static final String RequireApproval_add = "Add...";
	public static final String RequireApproval_addToolTip = "Add new approval";
	
	/**
	 * Text for the dialog that adds or edits one required approval. The three type labels are the
	 * approval type choices, and titleNew and titleEdit head the dialog for adding and for editing
	 * an entry.
	 */
	public static final String RequireApprovalDialog_heading = "Specify the type of approval and the number of approvers for each role.";
	public static final String RequireApprovalDialog_labelApprovalType = "Required approval type";
	public static final String RequireApprovalDialog_labelApprovalType_Approval = "Approval";
	public static final String RequireApprovalDialog_labelApprovalType_Review = "Review";
	public static final String RequireApprovalDialog_labelApprovalType_Verification = "Verification";
	public static final String RequireApprovalDialog_labelRoleTable = "Specify the number of required approvers for each role:";
	public static final String RequireApprovalDialog_titleNew = "Add Required Approvals";
	public static final String RequireApprovalDialog_titleEdit = "Edit Required Approvals";
	
	/**
	 * Text for the precondition that checks a change set's work items against a chosen query.
	 * Components and scope set where it applies, and the query label heads the chosen query with
	 * its select action.
	 */
	public static final String WorkItemsMatchQueryDeliver_labelComponents = "Components:";
	public static final String WorkItemsMatchQueryDeliver_labelScope = "Scope:";
	public static final String WorkItemsMatchQueryDeliver_labelQuery = "Query:";
	public static final String WorkItemsMatchQueryDeliver_actionAddComponentsLabel = "Add...";
	public static final String WorkItemsMatchQueryDeliver_actionAddComponentsTitle = "Add Components.";
    public static final String WorkItemsMatchQueryDeliver_actionSelectQuery = "Select Query...";
    public static final String WorkItemsMatchQueryDeliver_labelConstraints = "Additional Constraints";
    /**
     * Each drop-down has a lead-in message and its option labels. This one chooses between every
     * work item of a change set matching and at least one matching; the next one allows or
     * prohibits work items from other project areas.
     */
    public static final String WorkItemsMatchQueryDeliver_labelChangesetDropDownMessage = "For each change set:";
    public static final String WorkItemsMatchQueryDeliver_labelChangesetDropDownOptionAll = "All work items must match";
    public static final String WorkItemsMatchQueryDeliver_labelChangesetDropDownOptionAtleastOne = "At least one work item must match";
    public static final String WorkItemsMatchQueryDeliver_labelOtherProjectAreaDropDownMessage = "Work items from other project areas are:";
    public static final String WorkItemsMatchQueryDeliver_labelOtherProjectAreaDropDownOptionAllowed = "Allowed";
    public static final String WorkItemsMatchQueryDeliver_labelOtherProjectAreaDropDownOptionProhibited= "Prohibited";
    /**
     * Two ways the query line reads without a usable query: (not set) when none was chosen, and
     * the query name followed by (missing) when the stored query cannot be found, for example Open
     * Defects (missing).
     */
    public static final String WorkItemsMatchQueryDeliver_messageQueryNotSet = "(not set)";
    public static final String WorkItemsMatchQueryDeliver_messageQueryMissing = "${0} (missing)";
    public static final String WorkItemMatchQueryDeliver_labelMatching = "Matching";

    /**
     * Text for the query chooser: section headings for personal, shared, team and predefined
     * queries, plus loading, empty and project-area selection messages.
     */
    public static final String WorkItemQueryChooserContent_loadingMessage = "loading...";
	/**
	 * Ends with a space, so any text appended directly after it stays separated.
	 */
	public static final String WorkItemQueryChooserContent_noQueriesMessage = "No queries defined. ";
	public static final String WorkItemQueryChooserContent_chooserHeadingPersonal = "My Queries";
	public static final String WorkItemQueryChooserContent_chooserHeadingShared = "Queries Shared by Others";
	/**
	 * ${0} takes a team name, so a team called Core gives Core Team Queries.
	 */
	public static final String WorkItemQueryChooserContent_chooserHeadingTeam = "${0} Team Queries";
	public static final String WorkItemQueryChooserContent_chooserHeadingProject = "Predefined Queries";
	public static final String WorkItemQueryChooserContent_noQueriesFound = "No queries were found for the current selection.";
	public static final String WorkItemQueryChooserContent_selectPAText = "Select a project area:";
	/**
	 * ${0} is the project area name. The text puts it in quotes itself, so the value needs none of
	 * its own.
	 */
	public static final String WorkItemQueryChooserContent_selectQueryText = "Select a query from \"${0}\" project area:";
	public static final String WorkItemQueryChooserContent_selectQueryTitle = "Select Query";

	
	/**
	 * Text for the stream field and its selection. The two not-found messages identify the stream
	 * either by id or, in quotes, by name; for id 42 the first reads Could not find a stream with
	 * id 42.
	 */
	public static final String SelectedStreamWidget_labelStream = "Stream";
	public static final String SelectedStreamWidget_labelEdit = "Select Stream...";
	public static final String SelectedStreamWidget_toolTipEditStream = "Select a different stream";
	public static final String SelectedStreamWidget_titleSelectStreamWarning = "Select new stream";
	public static final String SelectedStreamWidget_messageNoStreamsInProcessArea = "There are no streams owned by the current project area/team area";
	public static final String SelectedStreamWidget_messageNoStreamFoundWithId = "Could not find a stream with id ${0}";
	public static final String SelectedStreamWidget_messageNoStreamFoundWithName = "Could not find a stream with name \"${0}\"";

	/**
	 * Text for the grid of per-component permissions in one stream, with its edit, copy and delete
	 * row tooltips.
	 */
	public static final String StreamComponentsPermission_labelAdd = "Add...";
	public static final String StreamComponentsPermission_labelRestriction = "Restriction Details";
	public static final String StreamComponentsPermission_labelComponents = "Component";
	public static final String StreamComponentsPermission_labelRoles = "Permissions";
	public static final String StreamComponentsPermission_labelActions = "Actions";
	/**
	 * Joins two items with a comma and a space. Applying it again to that result and a third item
	 * gives a, b, c.
	 */
	public static final String StreamComponentsPermission_commaConcat = "${0}, ${1}";
	public static final String StreamComponentsPermission_editPermissionTitle = "Edit Permissions";
	public static final String StreamComponentsPermission_tooltipEditPermission = "Edit permission";
	public static final String StreamComponentsPermission_tooltipCopyPermission = "Copy permission";
	public static final String StreamComponentsPermission_tooltipDeletePermission = "Delete permission";
	public static final String StreamComponentsPermission_tooltipAddPermission = "Add Component(s) Permission";
	/**
	 * Tooltip for the add action when there is nothing to add, because the selected stream has no
	 * components.
	 */
	public static final String StreamComponentsPermission_tooltipAddPermissionNoComponents = "The selected stream does not contain any components.";
	/**
	 * Confirmation text warning that switching streams drops the restrictions for components
	 * outside the new stream. It ends with a question for the user to accept or refuse.
	 */
	public static final String StreamComponentsPermission_messageSelectStreamWarning = "This precondition applies to one stream only. If you select another stream, all restrictions (component permissions) will be lost for components that are not in the selected stream. Do you want to continue?";	
	/**
	 * ${0} is the stream name and ${1} the shared component name. A stream Main holding two
	 * components named Core gives: Multiple components in the "Main" stream have the name "Core".
	 * ...
	 */
	public static final String StreamComponentsPermission_messageIdenticallyNamedComponentError = "Multiple components in the \"${0}\" stream have the name \"${1}\". To edit their permissions, you must give the components unique names.";
	public static final String StreamComponentsPermission_messageAlreadyConfigured = "Permissions are already configured for the selected component.";

	/**
	 * Stream picker dialog text. descriptionText is the generic prompt, and
	 * descriptionText_forProcessArea names the owner through ${0}, as in Select a stream owned by
	 * Team A.
	 */
	public static final String StreamSelector_title = "Select a Stream";
	public static final String StreamSelector_descriptionText = "Select a Stream"; //$NON-NLS-1$
	public static final String StreamSelector_descriptionText_forProcessArea  = "Select a stream owned by ${0}";
	public static final String StreamSelector_labelOk = "OK";
    public static final String StreamSelector_labelCancel = "Cancel";
	public static final String StreamSelector_labelStreams= "Matching Streams:";
	public static final String StreamSelector_searchBoxtext = "Type to search by stream name or prefix";
	public static final String StreamSelector_busySearching = "Searching...";
	public static final String StreamSelector_resultStatus = "${0} Results";
	
	/**
	 * Wizard step text for choosing roles per project or team area. ${0} in selectRolesText takes
	 * the name of the area being configured.
	 */
	public static final String EditComponentsPermission_selectPAText = "Select a project or team area:";
	public static final String EditComponentsPermission_selectRolesText = "Select roles for: ${0}";
	public static final String EditComponentsPermission_allowComponentOwnerText = "For components that are owned by individuals, allow the component owner to deliver changes";
	public static final String EditComponentsPermission_messageLoadingProjectArea= "Loading Project Area hierarchy...";
	public static final String EditComponentsPermission_wizardStepTitle = "Configure Permissions";
	public static final String Add_Permissions = "Add Permissions";
	
	/**
	 * Text for the required-content precondition: a file pattern, the text that must appear, the
	 * text to insert, and validation errors for an empty pattern, an empty required text and a bad
	 * pattern.
	 */
	public static final String RequiredContent_labelFilePattern="File Pattern:";
	public static final String RequiredContent_labelRequiredText="Required Text:";
	public static final String RequiredContent_labelTextToInsert="Text to insert:";
	public static final String RequiredContent_labelConfigDetails="Configuration Details";
    public static final String RequiredContent_labelComponents ="Components";
    /**
     * The wording treats the file pattern as a regular expression, not as a simple wildcard
     * pattern.
     */
    public static final String RequiredContent_errorInvalidPattern="The specified file pattern is not a valid regular expression.";
    public static final String RequiredContent_labelAdd = "Add...";
    public static final String RequiredContent_labelAddComponents = "Add Components";
    public static final String RequiredContent_errorEmptyFilePattern = "You must specify a file pattern.";
    public static final String RequiredContent_errorEmptyRequiredText = "You must specify the required text.";

    /**
     * Text for the file-protection precondition and its file browser dialog. The browser moves
     * through stream, component and folder levels, and each level has its own empty-state message.
     */
    public static final String ProtectVersionable_Scope = "Paths resolved in Stream";
    public static final String ProtectVersionable_labelSelectedFiles = "Selected Files";
    public static final String ProtectVersionable_MatchingChanges = "Matching Changes are:";
    public static final String ProtectVersionable_Allowed = "Allowed";
    public static final String ProtectVersionable_Prevented = "Prevented";
    public static final String ProtectVersionable_Button_Label_Change = "Change";
    public static final String ProtectVersionable_Column_Label_Item = "Item";
	public static final String ProtectVersionable_Column_Label_Action = "Actions";
    public static final String ProtectVersionable_add = "Add...";
    public static final String ProtectVersionable_addToolTip = "Add new file restriction";
    public static final String ProtectVersionable_DialogTitle = "Select Files to Protect";
    /**
     * ${0} names the item whose contents are listed, so Main gives "Main's Contents: ", with a
     * trailing space kept before any text that follows.
     */
    public static final String ProtectVersionable_Contents = "${0}'s Contents: ";
    public static final String ProtectVersionable_Contents_Stream_Empty = "Stream does not contain any components.";
    public static final String ProtectVersionable_Contents_Component_Empty = "Component is empty.";
    public static final String ProtectVersionable_Contents_Folder_Empty = "Folder is empty.";
    /**
     * Like SelectedFiles below, ends with a space so appended text stays separated.
     */
    public static final String ProtectVersionable_CurrentPath = "Current Path: ";
    public static final String ProtectVersionable_SelectedFiles = "Selected Files ";
    public static final String ProtectVersionable_ButtonOK = "Protect Selected Files";
    public static final String ProtectVersionable_NameColumnLabel= "Name";
    public static final String ProtectVersionable_LoadingFilesInformation = "Loading Files Information...";
	public static final String ProtectVersionable_LoadingStreamInformation = "Loading Stream Information...";
    public static final String ProtectVersionable_LoadingStreamFailed = "No Stream found for the process area.";
    public static final String ProtectVersionable_File_NotFound = "Unable to resolve Path";
    /**
     * Begins with two spaces and a bracket, which set it apart when placed after other text. ${0}
     * is the stream, as in "  [Component Missing from Stream Main]".
     */
    public static final String ProtectVersionable_Component_NotFound = "  [Component Missing from Stream ${0}]";
    
	/**
	 * Text for the file-type protection precondition: a component scope section and a list of
	 * rules, each rule a name pattern plus the change types it covers.
	 */
	public static final String ProtectFileType_Scope = "Scope:";
    public static final String ProtectFileType_Components = "Components";
    public static final String ProtectFileType_labelAdd = "Add...";

    public static final String ProtectFileType_addComponentsToolTip = "Add Components to match in the stream.";

    public static final String ProtectFileType_ComponentsSelectOption_AllComponents = "Match all components in Stream";
    public static final String ProtectFileType_ComponentsSelectOption_Components = "Match specific components";
    
    public static final String ProtectFileType_labelAddRule = "Add Rule...";
    public static final String ProtectFileType_Rules = "Rules";
    public static final String ProtectFileType_addRulesToolTip = "Add Pattern and Change Type.";
    
    /**
     * Text for the rule dialog. The match type sets how the match text is read, either as a path
     * pattern or as a regular expression, and the invalid-pattern error further down concerns the
     * regular-expression case.
     */
    public static final String ProtectFileType_Dialog_Pattern = "Pattern";
    public static final String ProtectFileType_Dialog_PatternLabel = "Match the name of the item being modified:";
    public static final String ProtectFileType_Dialog_PatternType_Path = "Path Pattern";
    public static final String ProtectFileType_Dialog_PatternType_RegEx = "Regular Expression";
    public static final String ProtectFileType_Dialog_PatternType_Label = "Match Type:";
    public static final String ProtectFileType_Dialog_Pattern_Text_Label = "Match Text:";
    public static final String ProtectFileType_Dialog_ChangeType = "Change Type";
    public static final String ProtectFileType_Dialog_Label_Add = "Add Rule";
    public static final String ProtectFileType_Dialog_Label_Edit = "Edit Rule";                                            
    
    /**
     * Change-type section: either every change type matches, or Only Match limits the rule to the
     * kinds listed next (addition, deletion, content changes, rename, moves).
     */
    public static final String ProtectFileType_Dialog_ChangeTypeLabel = "Match the type of change being made:";
    public static final String ProtectFileType_Dialog_ChangeType_All = "Match all change type";
    public static final String ProtectFileType_Dialog_ChangeType_Specific = "Only Match";
    public static final String ProtectFileType_Dialog_ChangeType_Add = "Addition";
    public static final String ProtectFileType_Dialog_ChangeType_Delete = "Deletion";
    public static final String ProtectFileType_Dialog_ChangeType_ContentChange = "Content changes";
    public static final String ProtectFileType_Dialog_ChangeType_Rename = "Rename";
    public static final String ProtectFileType_Dialog_ChangeType_Moves = "Moves";
    public static final String ProtectFileType_Dialog_ChangeType_None = "None";
    /**
     * Holds the same text as AbstractComponentConfiguration_labelLoadingComponents and
     * PreventLink_labelLoadingComponents, as a separate key.
     */
    public static final String LOADING_COMPONENTS = "Loading Components...";
    public static final String ProtectFileType_Dialog_errorInvalidPattern = "The file pattern is not a valid regular expression.";
    
    /**
     * Text for the precondition on allowed approval states: a grid of approval types with their
     * states, and a dialog to add or edit the states of one type.
     */
    public static final String PreventLink_Dialog_ApprovalType_Label = "Approval Type:";
    public static final String PreventLink_Grid_ApprovalType_Label = "Approval Type";
    public static final String PreventLink_Grid_ApprovalState_Label = "Approval States";
    public static final String PreventLink_labelAllowedLinkStates = "Allowed Approval States";
    public static final String PreventLink_ = "Approval Type";
    public static final String PreventLink_Dialog_Description = "Select Approval States:";
    public static final String PreventLink_Grid_actionAdd = "Add...";
    public static final String PreventLink_Dialog_Actions_Label = "Actions";
    
    public static final String PreventLink_labelLoadingComponents = "Loading Components...";
    
    public static final String PreventLink_titleAddApprovalStates = "Add Approval States";
    public static final String PreventLink_titleEditApprovalStates = "Edit Approval States";
    public static final String PreventLink_tooltipAddApprovalStates = "Select an approval type and configure its approval states.";
    /**
     * Tooltip for the add action once every approval type already has states set, which leaves no
     * type to add.
     */
    public static final String PreventLink_tooltipAllApprovalsConfigured = "Approval states are configured for all the approval types.";

    public static final String PreventLink_labelAddAction = "Add...";
    public static final String PreventLink_ToolTipAddAction = "Add Components.";
    
	/**
	 * Generic display text: a loading notice, and a message telling the user that an extra feature
	 * must be installed before the precondition can be used.
	 */
	public static final String MessageDisplay_labelLoading = "Loading...";
	public static final String MessageDisplay_WorkItemMissing = "RTC Work Item feature needs to be installed for this PreCondition";
	
	
    /**
     * Text for the unique component name precondition. It has no options of its own, and a warning
     * says that on a team area it covers only that team's members.
     */
    public static final String UniqueComponentName_NoSpecificConfig = "No specific configuration options";
    public static final String UniqueComponentName_TeamConfigWarning = "This precondition is most effective for project areas. If you apply this precondition to a team area, the precondition applies only to the members of the team area.";



}
