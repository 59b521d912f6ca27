/*
 * Holds the fixed English text for a set of process configuration pages, as public static final
 * String fields on one class that carries @LocalizationBundle and extends DojoObject. The class
 * has no methods and no instance state, so other code reads each field by name: the field name
 * serves as the message key and its value as the text shown. Fields are grouped by a shared name
 * prefix before the first underscore. Some values carry ${0} and ${1} tokens that mark where a
 * caller puts a value, and two carry named tokens instead. Each field is a compile-time constant,
 * so Java code that reads one has the value inlined when that code is compiled.
 */
package com.ibm.team.scm.web.ui.internal.process;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Every entry below has the same shape: a public static final String with a constant value and no
 * logic. A new message should follow that shape so the class stays a flat table of keys and texts.
 */
@LocalizationBundle
public class OperationBehaviorMessages extends DojoObject {

	/**
	 * These generic labels carry no page prefix. Several prefixed keys further down hold the same
	 * words, such as ComponentFilterListDialog_labelOk with "OK". Because each is its own field,
	 * rewording one of them leaves the others as they are.
	 */
	public static final String tooltipDelete = "Delete";

	public static final String tooltipEdit = "Edit";

	public static final String labelOk = "OK";

	public static final String labelCancel = "Cancel";

	public static final String labelClose = "Close";

	/**
	 * The RequireWorkItem_ group runs from here through the error text below. Its keys mix section
	 * headings, option words and short fragments such as labelAnd, labelOr, labelIsOptional and
	 * labelIsRequired.
	 */
	public static final String RequireWorkItem_labelConstraints = "Constraints:";

	public static final String RequireWorkItem_labelRequires = "On deliver, change sets require:";

	public static final String RequireWorkItem_labelComment = "Comment";

	public static final String RequireWorkItem_labelWorkItem = "Work item or Change request link";

	public static final String RequireWorkItem_labelAnd = "and";

	public static final String RequireWorkItem_labelOr = "or";

	public static final String RequireWorkItem_labelAny = "Any";

	public static final String RequireWorkItem_labelBoth = "Both";

	/**
	 * This label and labelPlannedFor below both end in a colon after a parenthesised note, so any
	 * text placed after them follows the colon.
	 */
	public static final String RequireWorkItem_labelWorkItemOwner = "Work item owner (Requires an associated work item):";

	public static final String RequireWorkItem_labelIsOptional = "is optional";

	public static final String RequireWorkItem_labelIsRequired = "is required";

	public static final String RequireWorkItem_labelCurrentUser = "must be current user";

	public static final String RequireWorkItem_labelCurrentIteration = "must be current iteration";

	public static final String RequireWorkItem_labelPlannedFor = "Iteration work item is planned for (Requires an associated work item):";

	/**
	 * This is the only RequireWorkItem_ key named as an error rather than a label. It is a full
	 * sentence ending in a period, unlike the fragments above it.
	 */
	public static final String RequireWorkItem_errorEitherCommentOrWorkItem = "Specify which items are required when a change set is delivered.";

	public static final String RestrictClosedWorkItems_labelConstraints = "Additional Configuration";

	/**
	 * This value is a single literal on one source line, not a concatenation, so editing it does
	 * not risk losing a space between joined parts.
	 */
	public static final String RestrictClosedWorkItems_labelDifferentProjects = "For components that are owned by a project area or team area, restrict change sets from being associated with work items in other project areas";

	/**
	 * The value "Additional Configuration" also appears under RestrictClosedWorkItems_,
	 * DisinterestedApproverWorkItemSave_ and AddCommentsChangeSets_. Each key is separate, so
	 * changing one heading does not change the others.
	 */
	public static final String DisinterestedApproverChangeSetLink_labelConstraints = "Additional Configuration";

	public static final String DisinterestedApproverChangeSetLink_labelCheckAncestors = "Check all ancestors for approvals";

	public static final String DisinterestedApproverWorkItemSave_labelConstraints = "Additional Configuration";

	public static final String DisinterestedApproverWorkItemSave_labelCheckDescendants = "Check all descendant work items (those with child links)";

	public static final String AddCommentsChangeSets_labelConfiguration = "Additional Configuration";

	public static final String AddCommentsChangeSets_labelIncludeComment = "Include change set comment";

	/**
	 * The prefix here is AddCommentChangeSets_, with no s after Comment, while the two keys above
	 * use AddCommentsChangeSets_. A search on either spelling finds only its own entries.
	 */
	public static final String AddCommentChangeSets_labelIncludeDate = "Include change set date";

	public static final String AbstractComponentConfiguration_labelComponents = "Components";

	public static final String AbstractComponentConfiguration_labelMatchAll = "Match all components in stream";

	public static final String AbstractComponentConfiguration_labelMatchSpecific = "Match specific components";

	/**
	 * The same "Loading Components..." text is also held by LOADING_COMPONENTS and
	 * PreventLink_labelLoadingComponents further down, each under its own key.
	 */
	public static final String AbstractComponentConfiguration_labelLoadingComponents = "Loading Components...";

	public static final String ComponentGrid_labelComponent = "Component";

	public static final String ComponentGrid_labelActions = "Actions";

	public static final String ComponentGrid_tooltipRemove = "Delete";

	public static final String AbstractComponentConfiguration_labelAddAction = "Add...";

	public static final String AbstractComponentConfiguration_ToolTipAddAction = "Add Components.";

	public static final String AbstractComponentConfiguration_labelScope = "Scope:";

	public static final String ComponentFilterListDialog_labelOk = "OK";

	public static final String ComponentFilterListDialog_titleComponent = "Select Components";

	public static final String ComponentFilterListDialog_labelCancel = "Cancel";

	/**
	 * The ${0} token comes before the word Results with one space between them; filled with 12,
	 * the text reads "12 Results". ComponentSearchListDialog_, StreamSelector_ and
	 * EditComponentsSourceWorkspaces_ each hold their own copy of this text.
	 */
	public static final String ComponentFilterListDialog_resultStatus = "${0} Results";

	public static final String ComponentFilterListDialog_busySearching = "Searching...";

	public static final String ComponentFilterListDialog_labelFilterMessage = "Start typing to filter by component name.";

	/**
	 * The escaped \" pairs put literal double quotes around the ${0} slot. With Main filled in,
	 * the text reads: Select the components in the "Main" stream to which to apply the
	 * permissions:
	 */
	public static final String ComponentFilterListDialog_selectMessage = "Select the components in the \"${0}\" stream to which to apply the permissions:";

	public static final String ComponentFilterListDialog_matchingComponentsMessage = "Components:";

	/**
	 * This key has the same value as matchingComponentsMessage above and differs only by the
	 * trailing 1 in its name, so the two can be reworded separately.
	 */
	public static final String ComponentFilterListDialog_matchingComponentsMessage1 = "Components:";

	public static final String ComponentFilterListDialog_ComponentAlreadySelected = "already configured";

	public static final String ComponentFilterListDialog_wizardStepTitle = "Select Components";

	public static final String ComponentSearchListDialog_labelOk = "OK";

	public static final String ComponentSearchListDialog_titleComponent = "Search Components";

	public static final String ComponentSearchListDialog_labelCancel = "Cancel";

	public static final String ComponentSearchListDialog_resultStatus = "${0} Results";

	public static final String ComponentSearchListDialog_busySearching = "Searching...";

	/**
	 * This text mentions searching by name or prefix, while the ComponentFilterListDialog_
	 * counterpart mentions filtering by name, so the two dialogs keep different instructions.
	 */
	public static final String ComponentSearchListDialog_labelFilterMessage = "Start typing to search by component name or prefix.";

	public static final String ComponentSearchListDialog_selectMessage = "Select the components to which to apply the precondition.";

	public static final String ComponentSearchListDialog_matchingComponentsMessage = "Components:";

	public static final String RequireApproval_labelRequiredApproval = "Required Approvals";

	public static final String RequireApproval_approvalType = "Approval Type";

	public static final String RequireApproval_requiredApproval = "Required Approvals";

	public static final String RequireApproval_actions = "Actions";

	/**
	 * This value holds nothing but two tokens separated by one space, so all of its wording comes
	 * from the two values put in; filled with A and B, it reads "A B". If the order of the words
	 * must change for a language, the token numbers can be swapped in the value without touching
	 * the caller.
	 */
	public static final String RequireApproval_approvalTemplate = "${0} ${1}";

	public static final String RequireApproval_add = "Add...";

	public static final String RequireApproval_addToolTip = "Add new approval";

	/**
	 * The RequireApprovalDialog_ texts cover one dialog: a heading, three approval type names, a
	 * role table label, and separate titles for adding and for editing.
	 */
	public static final String RequireApprovalDialog_heading = "Specify the type of approval and the number of approvers for each role.";

	public static final String RequireApprovalDialog_labelApprovalType = "Required approval type";

	public static final String RequireApprovalDialog_labelApprovalType_Approval = "Approval";

	public static final String RequireApprovalDialog_labelApprovalType_Review = "Review";

	public static final String RequireApprovalDialog_labelApprovalType_Verification = "Verification";

	public static final String RequireApprovalDialog_labelRoleTable = "Specify the number of required approvers for each role:";

	public static final String RequireApprovalDialog_titleNew = "Add Required Approvals";

	public static final String RequireApprovalDialog_titleEdit = "Edit Required Approvals";

	public static final String WorkItemsMatchQueryDeliver_labelComponents = "Components:";

	public static final String WorkItemsMatchQueryDeliver_labelScope = "Scope:";

	public static final String WorkItemsMatchQueryDeliver_labelQuery = "Query:";

	public static final String WorkItemsMatchQueryDeliver_actionAddComponentsLabel = "Add...";

	public static final String WorkItemsMatchQueryDeliver_actionAddComponentsTitle = "Add Components.";

	public static final String WorkItemsMatchQueryDeliver_actionSelectQuery = "Select Query...";

	public static final String WorkItemsMatchQueryDeliver_labelConstraints = "Additional Constraints";

	/**
	 * The two option texts that follow belong under this drop-down message. The same
	 * message-then-options layout repeats for the other-project-area and foreign-query drop-downs
	 * below.
	 */
	public static final String WorkItemsMatchQueryDeliver_labelChangesetDropDownMessage = "For each change set:";

	public static final String WorkItemsMatchQueryDeliver_labelChangesetDropDownOptionAll = "All work items must match";

	public static final String WorkItemsMatchQueryDeliver_labelChangesetDropDownOptionAtleastOne = "At least one work item must match";

	public static final String WorkItemsMatchQueryDeliver_labelOtherProjectAreaDropDownMessage = "Work items from other project areas are:";

	public static final String WorkItemsMatchQueryDeliver_labelOtherProjectAreaDropDownOptionAllowed = "Allowed";

	public static final String WorkItemsMatchQueryDeliver_labelOtherProjectAreaDropDownOptionProhibited = "Prohibited";

	public static final String WorkItemsMatchQueryDeliver_labelForeignQueryDropDownMessage = "When query is from a different project area:";

	public static final String WorkItemsMatchQueryDeliver_labelForeignQueryDropDownOptionRunNormally = "Run query normally";

	public static final String WorkItemsMatchQueryDeliver_labelForeignQueryDropDownOptionRunInThisProjectArea = "Run query in this project area";

	public static final String WorkItemsMatchQueryDeliver_messageQueryNotSet = "(not set)";

	/**
	 * ${0} is followed by a space and "(missing)"; filled with Open Bugs, it reads "Open Bugs
	 * (missing)". The value directly above is a fixed "(not set)" with no token.
	 */
	public static final String WorkItemsMatchQueryDeliver_messageQueryMissing = "${0} (missing)";

	public static final String WorkItemMatchQueryDeliver_labelMatching = "Matching";

	public static final String WorkItemQueryChooserContent_loadingMessage = "loading...";

	/**
	 * The value ends with a space after the period. If text is placed right after it, that space
	 * keeps the two from running together, so trimming it would change how the combined text
	 * looks.
	 */
	public static final String WorkItemQueryChooserContent_noQueriesMessage = "No queries defined. ";

	public static final String WorkItemQueryChooserContent_chooserHeadingPersonal = "My Queries";

	public static final String WorkItemQueryChooserContent_chooserHeadingShared = "Queries Shared by Others";

	/**
	 * Here ${0} comes first and "Team Queries" follows; filled with Core, it reads "Core Team
	 * Queries".
	 */
	public static final String WorkItemQueryChooserContent_chooserHeadingTeam = "${0} Team Queries";

	public static final String WorkItemQueryChooserContent_chooserHeadingProject = "Predefined Queries";

	public static final String WorkItemQueryChooserContent_noQueriesFound = "No queries were found for the current selection.";

	public static final String WorkItemQueryChooserContent_selectPAText = "Select a project area:";

	/**
	 * As with the component dialog text, the escaped quotes wrap the ${0} slot, so the inserted
	 * name is shown inside double quotes before "project area:".
	 */
	public static final String WorkItemQueryChooserContent_selectQueryText = "Select a query from \"${0}\" project area:";

	public static final String WorkItemQueryChooserContent_selectQueryTitle = "Select Query";

	public static final String SelectedStreamWidget_labelStream = "Stream";

	public static final String SelectedStreamWidget_labelEdit = "Select Stream...";

	public static final String SelectedStreamWidget_toolTipEditStream = "Select a different stream";

	public static final String SelectedStreamWidget_titleSelectStreamWarning = "Select new stream";

	public static final String SelectedStreamWidget_messageNoStreamsInProcessArea = "There are no streams owned by the current project area/team area";

	/**
	 * The id form inserts ${0} bare, while the name form below wraps ${0} in escaped double
	 * quotes, so the two messages quote their inserted value differently.
	 */
	public static final String SelectedStreamWidget_messageNoStreamFoundWithId = "Could not find a stream with id ${0}";

	public static final String SelectedStreamWidget_messageNoStreamFoundWithName = "Could not find a stream with name \"${0}\"";

	public static final String StreamComponentsPermission_labelAdd = "Add...";

	public static final String StreamComponentsPermission_labelRestriction = "Restriction Details";

	public static final String StreamComponentsPermission_labelComponents = "Component";

	public static final String StreamComponentsPermission_labelRoles = "Permissions";

	public static final String StreamComponentsPermission_labelSourceWorkspaces = "Approved Sources";

	public static final String StreamComponentsPermission_labelActions = "Actions";

	/**
	 * The value is "${0}, ${1}", so two values A and B give "A, B". A list can be built by feeding
	 * an earlier result back in as ${0}: "A, B" with C gives "A, B, C".
	 */
	public static final String StreamComponentsPermission_commaConcat = "${0}, ${1}";

	public static final String StreamComponentsPermission_editPermissionTitle = "Edit Permissions";

	public static final String StreamComponentsPermission_tooltipEditPermission = "Edit permission";

	public static final String StreamComponentsPermission_tooltipCopyPermission = "Copy permission";

	public static final String StreamComponentsPermission_tooltipDeletePermission = "Delete permission";

	public static final String StreamComponentsPermission_tooltipAddPermission = "Add Component(s) Permission";

	/**
	 * The value starts on the next source line but is still one literal; only the field
	 * declaration is split.
	 */
	public static final String StreamComponentsPermission_tooltipAddPermissionNoComponents = 
		"The selected stream does not contain any components.";

	/**
	 * The two literals are joined with + into one constant at compile time. The space at the end
	 * of the first literal is the only space before "Do you want to continue?", so removing it
	 * would join the two sentences.
	 */
	public static final String StreamComponentsPermission_messageSelectStreamWarning = 
		"This precondition applies to one stream only. If you select another stream, all restrictions (component permissions) will be lost for components that are not in the selected stream. " +
		"Do you want to continue?";

	/**
	 * This value uses two tokens: ${0} sits inside quotes after "the" and before "stream", and
	 * ${1} sits inside quotes after "the name". Both are quoted with escaped \" pairs.
	 */
	public static final String StreamComponentsPermission_messageIdenticallyNamedComponentError = 
		"Multiple components in the \"${0}\" stream have the name \"${1}\". To edit their permissions, you must give the components unique names.";

	public static final String StreamComponentsPermission_messageAlreadyConfigured = "Permissions are already configured for the selected component.";

	/**
	 * The title and descriptionText hold the same words under different keys. The variant below
	 * with ${0} ends with the inserted value and no period.
	 */
	public static final String StreamSelector_title = "Select a Stream";

	public static final String StreamSelector_descriptionText = "Select a Stream";

	public static final String StreamSelector_descriptionText_forProcessArea = "Select a stream owned by ${0}";

	public static final String StreamSelector_labelOk = "OK";

	public static final String StreamSelector_labelCancel = "Cancel";

	public static final String StreamSelector_labelStreams = "Matching Streams:";

	public static final String StreamSelector_searchBoxtext = "Type to search by stream name or prefix";

	public static final String StreamSelector_busySearching = "Searching...";

	public static final String StreamSelector_resultStatus = "${0} Results";

	public static final String EditComponentsPermission_selectPAText = "Select a project or team area:";

	public static final String EditComponentsPermission_selectRolesText = "Select roles for: ${0}";

	/**
	 * The value is one literal on its own source line, kept under its key like the single-line
	 * entries.
	 */
	public static final String EditComponentsPermission_allowComponentOwnerText = 
		"For components that are owned by individuals, allow the component owner to deliver changes";

	public static final String EditComponentsPermission_messageLoadingProjectArea = "Loading Project Area hierarchy...";

	public static final String EditComponentsPermission_wizardStepTitle = "Configure Permissions";

	/**
	 * Add_Permissions and Edit_Permissions further down have no page-specific prefix.
	 * Edit_Permissions holds the same text as StreamComponentsPermission_editPermissionTitle.
	 */
	public static final String Add_Permissions = "Add Permissions";

	public static final String RequiredContent_labelFilePattern = "File Pattern:";

	public static final String RequiredContent_labelRequiredText = "Required Text:";

	public static final String RequiredContent_labelTextToInsert = "Text to insert:";

	public static final String RequiredContent_labelConfigDetails = "Configuration Details";

	public static final String RequiredContent_labelComponents = "Components";

	/**
	 * This wording differs from ProtectFileType_Dialog_errorInvalidPattern further down, "The
	 * specified file pattern" against "The file pattern", so each page keeps its own error
	 * sentence.
	 */
	public static final String RequiredContent_errorInvalidPattern = 
		"The specified file pattern is not a valid regular expression.";

	public static final String RequiredContent_labelAdd = "Add...";

	public static final String RequiredContent_labelAddComponents = "Add Components";

	/**
	 * The two "You must specify" errors are full sentences with a period, kept apart from the
	 * invalid-pattern error above.
	 */
	public static final String RequiredContent_errorEmptyFilePattern = "You must specify a file pattern.";

	public static final String RequiredContent_errorEmptyRequiredText = "You must specify the required text.";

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
	 * The ${0} token is followed directly by 's and a trailing space; filled with src, it reads
	 * "src's Contents: " with the space kept at the end.
	 */
	public static final String ProtectVersionable_Contents = "${0}'s Contents: ";

	public static final String ProtectVersionable_Contents_Stream_Empty = "Stream does not contain any components.";

	public static final String ProtectVersionable_Contents_Component_Empty = "Component is empty.";

	public static final String ProtectVersionable_Contents_Folder_Empty = "Folder is empty.";

	/**
	 * Both this value and the one two entries down end in a space, so text placed after them is
	 * separated without an added space.
	 */
	public static final String ProtectVersionable_CurrentPath = "Current Path: ";

	public static final String ProtectVersionable_SelectedFiles = "Selected Files ";

	public static final String ProtectVersionable_ButtonOK = "Protect Selected Files";

	public static final String ProtectVersionable_NameColumnLabel = "Name";

	public static final String ProtectVersionable_LoadingFilesInformation = "Loading Files Information...";

	public static final String ProtectVersionable_LoadingStreamInformation = "Loading Stream Information...";

	public static final String ProtectVersionable_LoadingStreamFailed = "No Stream found for the process area.";

	public static final String ProtectVersionable_File_NotFound = "Unable to resolve Path";

	/**
	 * The value begins with two spaces and wraps its text in square brackets. The spaces set it
	 * apart from any text it follows, and ${0} comes last, just before the closing bracket.
	 */
	public static final String ProtectVersionable_Component_NotFound = "  [Component Missing from Stream ${0}]";

	public static final String ProtectFileType_Scope = "Scope:";

	public static final String ProtectFileType_Components = "Components";

	public static final String ProtectFileType_labelAdd = "Add...";

	public static final String ProtectFileType_addComponentsToolTip = "Add Components to match in the stream.";

	public static final String ProtectFileType_ComponentsSelectOption_AllComponents = "Match all components in Stream";

	public static final String ProtectFileType_ComponentsSelectOption_Components = "Match specific components";

	/**
	 * The ProtectFileType_Dialog_ texts that follow cover a rule dialog: a pattern part with two
	 * match types, then a change type part with an all-or-specific choice and five named kinds of
	 * change plus "None".
	 */
	public static final String ProtectFileType_labelAddRule = "Add Rule...";

	public static final String ProtectFileType_Rules = "Rules";

	public static final String ProtectFileType_addRulesToolTip = "Add Pattern and Change Type.";

	public static final String ProtectFileType_Dialog_Pattern = "Pattern";

	public static final String ProtectFileType_Dialog_PatternLabel = "Match the name of the item being modified:";

	public static final String ProtectFileType_Dialog_PatternType_Path = "Path Pattern";

	public static final String ProtectFileType_Dialog_PatternType_RegEx = "Regular Expression";

	public static final String ProtectFileType_Dialog_PatternType_Label = "Match Type:";

	public static final String ProtectFileType_Dialog_Pattern_Text_Label = "Match Text:";

	public static final String ProtectFileType_Dialog_ChangeType = "Change Type";

	public static final String ProtectFileType_Dialog_Label_Add = "Add Rule";

	public static final String ProtectFileType_Dialog_Label_Edit = "Edit Rule";

	public static final String ProtectFileType_Dialog_ChangeTypeLabel = "Match the type of change being made:";

	/**
	 * The all option and the specific option appear as a pair, "Match all change type" and "Only
	 * Match", with the individual change kinds listed after them.
	 */
	public static final String ProtectFileType_Dialog_ChangeType_All = "Match all change type";

	public static final String ProtectFileType_Dialog_ChangeType_Specific = "Only Match";

	public static final String ProtectFileType_Dialog_ChangeType_Add = "Addition";

	public static final String ProtectFileType_Dialog_ChangeType_Delete = "Deletion";

	public static final String ProtectFileType_Dialog_ChangeType_ContentChange = "Content changes";

	public static final String ProtectFileType_Dialog_ChangeType_Rename = "Rename";

	public static final String ProtectFileType_Dialog_ChangeType_Moves = "Moves";

	public static final String ProtectFileType_Dialog_ChangeType_None = "None";

	/**
	 * This key is written in capitals with no page prefix, unlike its neighbours, and shares its
	 * text with two other loading labels.
	 */
	public static final String LOADING_COMPONENTS = "Loading Components...";

	public static final String ProtectFileType_Dialog_errorInvalidPattern = 
		"The file pattern is not a valid regular expression.";

	public static final String PreventLink_Dialog_ApprovalType_Label = "Approval Type:";

	public static final String PreventLink_Grid_ApprovalType_Label = "Approval Type";

	public static final String PreventLink_Grid_ApprovalState_Label = "Approval States";

	public static final String PreventLink_labelAllowedLinkStates = "Allowed Approval States";

	/**
	 * The key is PreventLink_ with nothing after the underscore. Its value matches
	 * PreventLink_Grid_ApprovalType_Label.
	 */
	public static final String PreventLink_ = "Approval Type";

	public static final String PreventLink_Dialog_Description = "Select Approval States:";

	public static final String PreventLink_Grid_actionAdd = "Add...";

	public static final String PreventLink_Dialog_Actions_Label = "Actions";

	public static final String PreventLink_labelLoadingComponents = "Loading Components...";

	public static final String PreventLink_titleAddApprovalStates = "Add Approval States";

	public static final String PreventLink_titleEditApprovalStates = "Edit Approval States";

	/**
	 * This tooltip and the next one are split over two source lines but each is one literal.
	 */
	public static final String PreventLink_tooltipAddApprovalStates = 
		"Select an approval type and configure its approval states.";

	public static final String PreventLink_tooltipAllApprovalsConfigured = 
		"Approval states are configured for all the approval types.";

	public static final String PreventLink_labelAddAction = "Add...";

	public static final String PreventLink_ToolTipAddAction = "Add Components.";

	public static final String MessageDisplay_labelLoading = "Loading...";

	public static final String MessageDisplay_WorkItemMissing = 
		"RTC Work Item feature needs to be installed for this PreCondition";

	public static final String UniqueComponentName_NoSpecificConfig = "No specific configuration options";

	/**
	 * The value is one literal made of two full sentences, kept together under one key.
	 */
	public static final String UniqueComponentName_TeamConfigWarning = 
		"This precondition is most effective for project areas. If you apply this precondition to a team area, the precondition applies only to the members of the team area.";

	/**
	 * Unlike the numbered ${0} tokens elsewhere, ${stream-name} and ${user-id} here are written
	 * into the label as literal text that names the variables. They match the tokens used in the
	 * default pattern below, so renaming a token should be done in both values.
	 */
	public static final String NewWorkspaceConfigurationDataPage_labelDetails = 
		"The variables available for use in the name pattern are ${stream-name} and ${user-id}";

	public static final String NewWorkspaceConfigurationDataPage_labelProposedNamePattern = "Name Pattern:";

	public static final String NewWorkspaceConfigurationDataPage_labelVisibility = "Default Visibility:";

	public static final String NewWorkspaceConfigurationDataPage_Private = "Private";

	public static final String NewWorkspaceConfigurationDataPage_Public = "Public";

	public static final String NewWorkspaceConfigurationDataPage_Project = "Project Area";

	/**
	 * The default pattern is the ${stream-name} token followed by " Workspace"; with a stream
	 * named Main in place of the token, it gives "Main Workspace".
	 */
	public static final String NewWorkspaceConfigurationDataPage_DefaultNamePattern = "${stream-name} Workspace";

	public static final String EditComponentsSourceWorkspaces_wizardStepTitle = "Configure Approved Sources";

	/**
	 * The value is kept exactly as written, including its spelling, since the text shown is
	 * exactly this literal.
	 */
	public static final String EditComponentsSourceWorkspaces_labelSelectWorkspaces = 
		"Select repostiory workspaces and streams:";

	public static final String EditComponentsSourceWorkspaces_labelFilterMessage = "Start typing to search by name or prefix.";

	public static final String EditComponentsSourceWorkspaces_busySearching = "Searching...";

	public static final String EditComponentsSourceWorkspaces_labelMatchingWorkspaces = "Matching sources:";

	public static final String EditComponentsSourceWorkspaces_labelSelectedWorkspaces = 
		"Source repository workspaces and streams:";

	public static final String EditComponentsSourceWorkspaces_labelAdd = "Add";

	public static final String EditComponentsSourceWorkspaces_labelRemove = "Remove";

	public static final String EditComponentsSourceWorkspaces_labelShow = "Show:";

	public static final String EditComponentsSourceWorkspaces_labelStreamOption = "Streams";

	public static final String EditComponentsSourceWorkspaces_labelWorkspaceOption = "Workspaces";

	/**
	 * "Both" is the third of the Show options after Streams and Workspaces, and it matches
	 * RequireWorkItem_labelBoth under a separate key.
	 */
	public static final String EditComponentsSourceWorkspaces_labelBothOption = "Both";

	public static final String EditComponentsSourceWorkspaces_resultStatus = "${0} Results";

	public static final String Edit_Permissions = "Edit Permissions";

	/**
	 * The last entry holds one literal split off from its declaration, which follows the same
	 * shape as the entries above.
	 */
	public static final String WorkspaceParentFolderPage_labelParentFolder = 
		"Load component files into sandbox subfolder when loading repository workspaces.";

}
