/*
 * Holds the fixed English texts of the work item editor as string constants on a class that
 * extends DojoObject and carries the @LocalizationBundle annotation. There is no method and no
 * mutable state, and every field is assigned a string literal, so code reads a text by naming its
 * field. Field name prefixes group the texts by kind: action, attribute, busy, button,
 * dialogTitle, error, label, msg, prompt, title and others. Many texts are templates with
 * positional slots ${0}, ${1} and so on, counted from zero and filled with values in that order. A
 * few texts contain HTML markup, escaped quotes or \n line breaks that must survive any edit.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
* Messages file for the WorkItemEditor widget.
*/

@LocalizationBundle()
public class WorkItemEditorMessages extends DojoObject {
    /**
     * The trailing ellipsis is part of the value. buttonAddPrompt holds exactly the same
     * characters, but the two are separate fields, so editing one leaves the other unchanged.
     */
    public final static String actionAdd="Add...";
    public final static String actionSet="Set...";
    /**
     * Slot ${0} takes the name of the thing being added. For example, with ${0} = "Task" the text
     * reads "Add New Task".
     */
    public final static String actionAddNewThing="Add New ${0}";
    /**
     * Two slots. The first is the main label and the second sits in parentheses. With "Task" and
     * "Project A" it reads "Task (Project A)". labelItemCount has the same pattern in a separate
     * field.
     */
    public final static String actionLabelWithProject="${0} (${1})";
    /**
     * The attribute texts are bare display names with no slots or punctuation. A caller that needs
     * a "Name: " form can put one into labelValue's slot.
     */
    public final static String attributeStatus="Status";
    public final static String attributeSeverity="Severity";
    public final static String attributeFoundIn="Found In";
    public final static String attributeFiledAgainst="Filed Against";
    public final static String attributeResolution="Resolution";
    public final static String attributeOwnedBy="Owned By";
    public final static String attributePriority="Priority";
    public final static String attributePlannedFor="Planned For";
    public final static String attributeDescription="Description";
    public final static String attributeNewComment="New Comment";
    public final static String busyCopying="Copying...";
    public final static String busyLoading="Loading...";
    /**
     * The slot sits before the three dots. With ${0} = 42 the text reads "Loading Work Item
     * 42...".
     */
    public final static String busyLoadingWorkItem="Loading Work Item ${0}...";
    public final static String busyLoadingApprovals="Loading Approvals";
    public final static String busyLoadingQueries="Loading Queries";
    public final static String busyMoving="Moving...";
    public final static String busyProgress="Progress";
    public final static String busySplitting="Splitting...";
    /**
     * The busy texts are fixed and take no arguments. Some end in "..." and some do not, and each
     * value is kept exactly as written.
     */
    public final static String busySaving="Saving...";
    public final static String busyCreatingWorkItems="Creating work items...";
    public final static String busyWorking="Working...";
    public final static String busyRunningQuery="Running query...";
    public final static String busyRunningSearch="Running search...";
    public final static String busyUploading="Uploading...";
    public final static String busyEditingWorkItem="Editing Work Item";
    public final static String buttonAdd="Add";
    public final static String buttonSet="Set";
    /**
     * Unlike buttonAdd and buttonSet, the link variants take the object name in ${0}. For example,
     * ${0} = "Subscribers" gives "Add Subscribers".
     */
    public final static String linkAdd="Add ${0}";
    public final static String linkSet="Set ${0}";
    public final static String buttonAddPrompt="Add...";
    public final static String buttonAddApprovers="Add Approvers...";
    public final static String buttonBackToCurrentQuery="Back to Current Query";
    /**
     * buttonBackToItem and buttonForwardToItem take one slot each. With ${0} = "Task 12" they read
     * "Back to Task 12" and "Forward to Task 12".
     */
    public final static String buttonBackToItem="Back to ${0}";
    public final static String buttonCancel="Cancel";
    public final static String buttonClose="Close";
    public final static String buttonCreateWorkItem="Create Work Item";
    public final static String buttonCreateQuery="Create Query";
    public final static String buttonForwardToItem="Forward to ${0}";
    public final static String buttonOK="OK";
    public final static String buttonPrevious="Previous";
    public final static String buttonRefresh="Refresh";
    public final static String buttonSave="Save";
    public final static String buttonSaveAndClose="Save and Close";
    public final static String buttonNew="New";
    public final static String buttonNewComment="New Comment";
    public final static String buttonNext="Next";
    /**
     * The slot follows a colon and a space. With ${0} = "Blocks" the text is "Add Link: Blocks".
     */
    public final static String buttonAddLink="Add Link: ${0}";
    /**
     * A two-slot "${0}: ${1}" pair. With "Blocks" and "Task 7" it reads "Blocks: Task 7".
     * labelNameSummary and labelWorkItemListTypeAttribute hold identical text but are independent
     * fields.
     */
    public final static String ariaLabelLink="${0}: ${1}";
    public final static String ariaLabelLinkType = "Link Type: ${0}";
    /**
     * One slot names the changed work item, for example 42 → "Work Item 42 has been changed ...".
     * The text ends as a yes/no question.
     */
    public final static String confirmRefreshAfterStateChange="Work Item ${0} has been changed in the repository by another user or client. The work item must be reloaded, discarding all local changes, including those made in plans. Do you want to reload the work item now?";
    public final static String chooserHeadingPersonal="My Queries";
    public final static String chooserHeadingShared="Queries Shared by Others";
    /**
     * The slot comes first. With ${0} = "Build" the heading reads "Build Team Queries".
     */
    public final static String chooserHeadingTeam="${0} Team Queries";
    public final static String chooserHeadingProject="Predefined Queries";
    public final static String defaultOverviewTabTitle="Overview";
    /**
     * Slot ${0} takes a tab number or name. With ${0} = 3 the title is "Tab 3".
     */
    public final static String defaultGenericTabTitlePrefix="Tab ${0}";
    public final static String defaultTypeLabel="Work Item";
    public final static String dialogTitleAlert="Alert";
    public final static String dialogTitleConfirmRefreshOfUnsavedWorkItems="Confirm Refresh Of Unsaved Work Items";
    public final static String dialogTitleCreateWorkItem="Create Work Item";
    public final static String dialogTitleSelectWorkItemType="Select Work Item Type";
    public final static String dialogTitleSelectMoveCopy="Move or Copy ${0}";
    public final static String dialogTitleSelectUrl="Enter Related Artifact Link";
    public final static String dialogTitleSelectWorkItem="Select Work Item";
    public final static String dialogTitleSelectWorkItems="Select Work Items";
    /**
     * These "2" variants begin with a space, a dash and a space, so they read as a suffix appended
     * to another title. For example, "Add Link" followed by dialogTitleSelectServiceProvider2
     * gives "Add Link - Select Service Provider".
     */
    public final static String dialogTitleSelectWorkItem2=" - Select Work Item";
    public final static String dialogTitleSelectWorkItems2=" - Select Work Items";
    public final static String dialogTitleSelectPlannedFor="Set Iteration";
    /**
     * Unlike the other "2" suffixes, this one starts directly with the dash and has no leading
     * space. Appended to "Set Iteration" unchanged, it gives "Set Iteration- Select Planned For
     * Target".
     */
    public final static String dialogTitleSelectPlannedFor2="- Select Planned For Target";
    public final static String dialogTitleSelectServiceProvider="Add Link";
    public final static String dialogTitleSelectServiceProvider2=" - Select Service Provider";
    /**
     * errorAttachmentUpload and errorAttachmentUploadFailed each take one value in ${0}, placed
     * after a colon and a space.
     */
    public final static String errorAttachmentUpload="Error uploading file: ${0}";
    public final static String errorAttachmentUploadFailed="Upload failed. Response is: ${0}";
    /**
     * The four \n escapes break the message into five lines wherever newlines are rendered, for
     * example in a plain alert box. In HTML markup they collapse to spaces.
     */
    public final static String errorAttachmentServerNotResponding="File upload failed:\nThe server or file upload service is not responding,\nan invalid fully qualified file name was provided,\nthe session timed out,\nor another error occured.";
    /**
     * Two slots are separated by " | ". With "timeout" and "no response" it reads "*** Error:
     * timeout | Details: no response".
     */
    public final static String errorConsoleDetails="*** Error: ${0} | Details: ${1}";
    public final static String errorFetchStoreDetails="Error fetching or storing ${0} | Details: ${1}";
    public final static String errorCreatingTab="Error creating tab: ${0}";
    /**
     * ${0} takes the template and ${1} the error details. The sentence in between states that
     * nothing was created.
     */
    public final static String errorCreatingWorkItemSet="Error creating work item set from template ${0}. The work items were not created. Details: ${1}";
    public final static String errorCreatingNewWorkItem="Error creating new work item";
    public final static String errorCouldNotLoadWorkItem="Could not load work item. A work item with that number may not exist.";
    public final static String errorNoDefaultWorkItemType="The default work item type is not defined. Select a type using the Create Work Item button.";
    public final static String errorEditingQuery="Error editing query";
    public final static String errorFetchingSearchResults="Error running search query";
    public final static String errorFailedToLoadEditableLinkTypes="Error loading available link types. Adding links is disabled. Contact your project administrator.";
    public final static String errorFailedToLoadServiceDocument="Problems loading the service document containing the picker information. ${0}";
    /**
     * The slot is followed by " bytes.", so it takes a plain byte count. With ${0} = 1000 the text
     * ends "allowed: 1000 bytes.".
     */
    public final static String errorFileSizeExceedsMaximumAllowed="The uploaded file size exceeds the maximum file size allowed: ${0} bytes.";
    public final static String errorFetchingWorkItemProperties="Error loading properties for editing the work item";
    public final static String errorRunningQuery="Error running query";
    public final static String errorFetchingSortOrderDefaults="Error fetching sort order defaults";
    public final static String errorFetchingItemTypes="Error fetching work item types";
    public final static String errorFetchingServerTime="Error fetching server time: ${0}";
    public final static String errorGettingAttributeValue="Error getting attribute value: ${0}";
    public final static String errorInvalidFetchSimpleInputSelector="Invalid fetchSimpleInputSelector: ${0}";
    public final static String errorInvalidRegex="Invalid regular expression: ${0}";
    public final static String errorInvalidURI="Invalid URI: ${0}";
    /**
     * Two slots separated by a comma and a space. The text begins with a fixed method name.
     */
    public final static String errorInUpdateRefreshTimestamp="Error in updateRefreshTimestamp: ${0}, ${1}";
    public final static String errorLoadingTimeFromServer="Error loading server time";
    public final static String errorLoadingHistory="Error loading History.";
    public final static String errorLoadingProjectAreas="Error loading project areas";
    public final static String errorLoadingProperties="Error loading properties for editing the work item";
    public final static String errorLoadingPresentation="Error loading presentation for editing the work item";
    public final static String errorLoadingQuickInformation="Error loading quick information presentation for editing the work item";
    public final static String errorLoadingSimpleInfo="Error loading simple info (${0}) for editing the work item";
    public final static String errorOnlyOneProjectArea="There is only one project area, so move and copy are not available.";
    public final static String errorNoTemplateQuery="The Create from Template query result cannot be shown. The URL cannot be reloaded. Create work items from a template to view the template creation results.";
    public final static String errorNoWorkItemTypes="The project area does not have any work item types. The work item cannot be created. Contact your project administrator to add a work item type to the project area.";
    public final static String errorOpeningWorkItem="Error opening work item";
    public final static String errorOpeningWorkItemWithMessage="Error opening work item. ${0}";
    /**
     * The slot shows the rejected input inside "(saw ...)". With ${0} = -5 it reads "Work item ID
     * must be a positive integer (saw -5)".
     */
    public final static String errorOpeningWorkItemMessage="Work item ID must be a positive integer (saw ${0})";
    /**
     * The \" escapes put real double quotes around each slot. With "Links" and "header" it reads
     * Part "Links" is not supported in slot "header". The presentation has been skipped.
     */
    public final static String errorPartNotSupportedInSlot="Part \"${0}\" is not supported in slot \"${1}\". The presentation has been skipped.";
    /**
     * As with the previous text, the slot is wrapped in escaped double quotes. A name of Build
     * gives: The item named "Build" is already on the list.
     */
    public final static String errorProcessAlreadySelected="The item named \"${0}\" is already on the list. The selection is ignored.";
    public final static String errorRunningDefaultQuery="Error running default query";
    public final static String errorRunningSavedQuery="Error running saved query";
    public final static String errorRunningPotentialDuplicatesQueryCouldNotConstruct="Could not construct Potential Duplicates search.";
    public final static String errorRunningPotentialDuplicatesQueryMissingArgument="Missing argument: Potential Duplicates search must have an itemId, summary or content.";
    public final static String errorServerNotResponding="The server is not responding or a page navigation occurred before an operation completed.\nCheck that your server connection is working and that the server is operational,\nthen try the action again or refresh the page.";
    /**
     * ${0} names what was being saved. ${1} follows "Details: " on a new line after the \n.
     */
    public final static String errorStoringInOperationSoCancel="Error saving ${0}. Manually save or refresh the work item and try again. The operation has been stopped.\nDetails: ${1}";
    public final static String errorFetchingInOperationSoCancel="Error refreshing after saving ${0}. Manually save the work item and try again. The operation has been stopped.\nDetails: ${1}";
    /**
     * The text embeds a class#method reference followed by one slot for the unrecognised keypress
     * type.
     */
    public final static String errorUnknownKeypressType="WorkItemEditor#_handleGenericKeypress: unknown keypress type: ${0}";
    public final static String errorUnknownDetails="An error occurred. Check that your server connection is working and that the server is operational, then try the action again or refresh the page.";
    public final static String errorUnhelpful="An error occurred which did not produce a helpful message.";
    public final static String errorNoPermissions = "Insufficient privileges to access this work item.";
    public final static String headingApprovals="Approvals";
    public final static String headingRecentlyViewed="Recently Viewed";
    public final static String headingUnsavedWork="Unsaved Work";
    /**
     * chooserHeadingPersonal, headingMyQueries and tabTitleMyQueries all hold "My Queries". They
     * are independent fields, so keeping them alike means editing all three.
     */
    public final static String headingMyQueries="My Queries"; // NLS-IGNORE
    public final static String headingSharedQueries="Shared Queries";
    public final static String labelAllOpenWorkItems="All Unresolved Work Items";
    public final static String labelAllWorkItems="All Work Items";
    public final static String labelApprovalApproved="Approved";
    /**
     * Each count text puts the number before a state word. With ${0} = 2 they give "2 Approved",
     * "2 Pending" or "2 Rejected". The lower-case msgApproval texts further down follow the same
     * pattern in separate fields.
     */
    public final static String labelApprovalCountApproved="${0} Approved";
    public final static String labelApprovalCountPending="${0} Pending";
    public final static String labelApprovalCountRejected="${0} Rejected";
    /**
     * The slot takes a state word. With ${0} = "Pending", labelApprovalCumulativeState reads
     * "Cumulative State: Pending" and labelApprovalMyState reads "Your State: Pending".
     */
    public final static String labelApprovalCumulativeState="Cumulative State: ${0}";
    public final static String labelApprovalMyState="Your State: ${0}";
    public final static String labelApprovalPending="Pending";
    public final static String labelApprovalRejected="Rejected";
    public final static String labelApprovals="Approvals";
    public final static String labelAttachments="Attachments";
    public final static String labelAttachmentCancelUpload="Cancel Upload";
    public final static String labelAttachmentAddFile="Add File:";
    /**
     * labelBytes appends " bytes" to the number and labelKBytes appends " KB". With 512 they read
     * "512 bytes" and "512 KB". Neither converts the value.
     */
    public final static String labelBytes="${0} bytes";
    public final static String labelCorrection="Correction:"; // NLS-IGNORE
    public final static String labelCopy="Copy"; // NLS-IGNORE
    /**
     * The &nbsp; entity is HTML, so this label must be inserted as markup. As markup it keeps the
     * two words on one line. Shown as plain text, the six characters of the entity would appear
     * literally.
     */
    public final static String labelCreatedBy="Created&nbsp;by"; // NLS-IGNORE
    public final static String labelCreateButtonText="Create"; // NLS-IGNORE
    /**
     * Slot ${0} takes a type name, followed by an ellipsis. "Task" gives "Create Linked Task...".
     */
    public final static String labelCreateItem="Create Linked ${0}...";
    public final static String labelCreateFromTemplate="Create from Template";
    /**
     * These prefixes end in a colon and a space so that a value can be appended directly, for
     * example "Current Query: Open Defects".
     */
    public final static String labelCurrentQuery="Current Query: ";
    public final static String labelCurrentWorkItem="Current Work Item: ";
    public final static String labelChangeAndConfigurationManagement = "Change and Configuration Management";
    public final static String labelDate="Date";
    /**
     * The singular forms spell out the 1 and take no slot. The plural forms take the count in
     * ${0}, for example 5 → "5 minutes ago". The caller decides which form to use.
     */
    public final static String labelDateMinuteAgo="1 minute ago";
    public final static String labelDateMinutesAgo="${0} minutes ago";
    public final static String labelDateHourAgo="1 hour ago";
    public final static String labelDateHoursAgo="${0} hours ago";
    public final static String labelDateYesterday="Yesterday";
    public final static String labelDateDaysAgo="${0} days ago";
    public final static String labelDateLastWeek="Last Week";
    public final static String labelDescription="Description";
    public final static String labelDescriptionPlus="Description ${0}"; // NLS-IGNORE
    public final static String labelDue="Due"; // NLS-IGNORE
    public final static String labelDuplicateOf="Duplicate Of";
    /**
     * The text ends in a colon, so it reads as a lead-in to a search field placed after it.
     */
    public final static String labelEnterSearchString="Work Item Number or Words Contained in the Text. Use quotes for a phrase search:";
    /**
     * With "Work Items" and 12 the text reads "Work Items (12)".
     */
    public final static String labelItemCount="${0} (${1})";
    public final static String labelID="ID";
    /**
     * The leading and trailing spaces are part of the value. "Task" + labelIn + "Build" gives
     * "Task in Build". Trimming the value would run the words together.
     */
    public final static String labelIn=" in "; // NLS-IGNORE
    public final static String labelItemsChanged="Items changed:";
    public final static String labelKBytes="${0} KB";
    public final static String labelLink="Link";
    public final static String labelListOfUsers="Users";
    public final static String labelListOfProcessAreas="Process Areas";
    public final static String labelListOfProjectAreas="Project Areas";
    public final static String labelListOfTeamAreas="Team Areas";
    public final static String labelListOfWorkItems="Work Items";
    public final static String labelListOfSubscribers="Subscribers";
    public final static String labelListOfItems="Items";
    /**
     * labelListNoItems takes a list name. With labelListOfUsers' text it reads "No Users.".
     * labelListNoItemsDefault covers the case without a name.
     */
    public final static String labelListNoItemsDefault="No Items.";
    public final static String labelListNoItems="No ${0}.";
    /**
     * Three slots. With "Defect", 12 and "Login fails" it reads "Defect 12: Login fails".
     * pageTitleWorkItemSummary has the same pattern in its own field.
     */
    public final static String labelListWorkItem="${0} ${1}: ${2}"; // NLS-IGNORE
    public final static String labelLoaded="Loaded: ${0}";
    /**
     * This variant adds a second slot for the project area. "Task 5" and "Alpha" give "Loaded:
     * Task 5 from project area Alpha".
     */
    public final static String labelLoadedFromProjectArea="Loaded: ${0} from project area ${1}";
    public final static String labelLoadingNewItemServiceProviders="Loading New Item service providers...";
    public final static String labelLoadingSelectItemServiceProviders="Loading Select Item service providers...";
    public final static String labelMatching="Matching Work Items:";
    public final static String labelMore="More...";
    public final static String labelMoveCopy="Move or Copy";
    public final static String labelMove="Move";
    public final static String labelName="Name";
    public final static String labelNameSummary="${0}: ${1}";
    public final static String labelNew="New";
    public final static String labelDefaultQueryName="New Query"; // NLS-IGNORE
    public final static String labelNone="None";
    public final static String labelNoAttachments="No Attachments.";
    public final static String labelNoEditorPresentationForThisType="No inline editor presentation has been defined for this type of work item. Contact your project adminsitrator.";
    public final static String labelNoDescription="No Description.";
    public final static String labelNoCommentContent="No comment content.";
    public final static String labelNoHistory="No History.";
    public final static String labelNoLinks="No Links";
	public final static String labelIncludeLinkHistory="Include Link History";
	/**
	 * Fixed tooltip text with no slots. It explains to the user why deleted links cannot appear in
	 * the history.
	 */
	public final static String tooltipAutoArchivingDisabled="Automatic archiving of auditable links is disabled. To include deleted links in the work item history, link archiving must be enabled by your Change and Configuration Management server administrator.";
	public final static String descriptionNoLinks="Select a link type to add links to your work item.";
    public final static String labelNoTemplates="No Templates.";
    public final static String labelNotAvailable="Not Available";
    public final static String labelNow="Now";
    public final static String labelNotResolved="Not Resolved";
    public final static String labelPotentialDuplicates="Potential Duplicates";
    public final static String labelProjectArea="Project Area";
    public final static String labelQuery="Query";
    public final static String labelQueryPicker="Select a query from the tree below:";
    /**
     * The <b> tags wrap the slot, so the query name is shown bold only when the text is inserted
     * as HTML. As plain text, the tags appear literally.
     */
    public final static String labelQueryComposing="Composing query <b>${0}</b>...";
    public final static String labelQueryComposingCancelled="Query <b>${0}</b> cancelled.";
    public final static String labelQueryComposingRetry="Retry";
    public final static String labelQuickInformation="Quick Information";
    /**
     * Four slots. With "Review", "Approved", 2 and 3 it reads "Review: Approved (2 of 3)".
     */
    public final static String labelQuickInformationApproval="${0}: ${1} (${2} of ${3})";
    public final static String labelRationalTeamConcert="Rational Team Concert";
    public final static String labelRelated="Related";
    /**
     * Two slots precede the colon. With "Defect" and 42 it reads "Recently Viewed Work Items
     * excluding Defect 42:".
     */
    public final static String labelRecentlyViewedExcluding="Recently Viewed Work Items excluding ${0} ${1}:";
    public final static String labelRecentlyViewedExcludingThisWorkItem="Recently Viewed Work Items excluding this work item:";
    public final static String labelRecentlyViewed="Recently Viewed Work Items:";
    /**
     * An asterisk and a space with no slot, so the marker can be put in front of a label, as in "*
     * Summary".
     */
    public final static String labelRequired="* ";
    /**
     * With "Main" and "server.example" it reads "Repository: Main at server.example".
     */
    public final static String labelRepository="Repository: ${0} at ${1}";
    public final static String labelSearchByKeyword="Search by Keyword or Work Item Number";
    public final static String labelSearchByQuery="Search by Query";
    public final static String labelServiceProviders="Service Providers";
    public final static String labelSelectServiceProviderAndPressOK="Select a Service Provider and press OK to link to a resource.";
    public final static String labelSelectPlannedForAndPressOK="Select a Planned For value and press OK.";
    public final static String labelSelectNew="Create New";
    public final static String labelSelectExisting="Select Existing";
    public final static String labelNoName="[No Name]";
    public final static String labelNoSummary="[No Summary]";
    /**
     * ${0} takes the type and ${1} the summary. "Task" and "Fix build" give "[New Task] Fix
     * build". labelNewWorkItem fixes the type words and keeps only the summary slot.
     */
    public final static String labelNewOfItemType="[New ${0}] ${1}"; // NLS-IGNORE
    public final static String labelNewWorkItem="[New Work Item] ${0}"; // NLS-IGNORE
    /**
     * Both query texts start with the same "* " as labelRequired. labelNewQueryForMenu adds a name
     * after the bracket, for example "* [New Query] Open Bugs".
     */
    public final static String labelNewQuery="* [New Query]"; // NLS-IGNORE
    public final static String labelNewQueryForMenu="* [New Query] ${0}"; // NLS-IGNORE
    public final static String labelSimpleQuery="Simple Query";
    public final static String labelSaved="Saved: ${0}";
    public final static String labelSavedToProjectArea="Saved: ${0} to project area ${1}";
    public final static String labelShowTemplate="Show Template";
    public final static String labelSize="Size"; // NLS-IGNORE
    public final static String labelSummary="Summary: ";
    public final static String labelSubscriptions="Subscriptions";
    public final static String labelState="State";
    public final static String labelStoredInRepository="Stored in Repository";
    public final static String labelProjectAreaAttribute="Project Area";
    public final static String labelResourceUrl="Resource URL";
    public final static String labelResourceComment="Comment";
    public final static String labelRevertTypeChange="Revert Type Change";
    public final static String labelTeamAreaAttribute="Team Area";
    public final static String labelTemplate="Template";
    public final static String labelTemplates="Templates";
    public final static String labelType="Type"; // NLS-IGNORE
    /**
     * Two slots joined by one space. "Task" and 7 give "Task 7".
     */
    public final static String labelTypeId="${0} ${1}"; // NLS-IGNORE
    public final static String labelTypeFilter="Type";
    /**
     * labelUnknownError and labelUnknown hold the same word but are separate fields.
     */
    public final static String labelUnknownError="Unknown";
    public final static String labelUnknown="Unknown";
    public final static String labelUnknownItem="Unknown Item";
    public final static String labelUnassigned="Unassigned";
    public final static String labelUnnamed="Unnamed";
    public final static String labelUnsavedWorkItems="Unsaved Work Items";
    /**
     * The trailing colon and space let a value follow directly. With ${0} = "Owner" the result is
     * "Owner: ".
     */
    public final static String labelValue="${0}: ";
    public final static String labelWorkItem="Work Item";
    public final static String labelWorkItems="Work Items";
    public final static String labelWorkItemSet="Work Item Set";
    public final static String labelWorkItemTypes="Work Item Types";
    /**
     * With ${0} = "Release Checklist" the text reads "Work Item Set from Release Checklist".
     */
    public final static String labelWorkItemSetFromTemplate="Work Item Set from ${0}";
    public final static String labelWorkItemsComponent="Work Items";
    public final static String loading="Loading...";
    public final static String menuSectionRationalTeamConcert="Rational Team Concert";
    public final static String menuItemServiceProviderRTC="IBM Rational Team Concert";
    public final static String msgLogProcessingItems="Processing ${0} items...";
    public final static String msgLogAttributeUpdateCompleteSuccess="Attribute update(s) completed.";
    public final static String msgLogAttributeUpdateCompleteWithFailures="Attribute update(s) completed with errors.";
    /**
     * The error form puts ${2} after "Details: ". The warning form in the next field joins its
     * third slot with only a space.
     */
    public final static String msgLogAttributeUpdateFailureError="*Error* ${0}: ${1} Details: ${2}";
    public final static String msgLogAttributeUpdateFailureWarning="*Warning* ${0}: ${1} ${2}";
    public final static String msgLogFailedUpdating="Attribute update failed for: ${0}. ${1}";
    /**
     * The count goes in ${0} and the "(s)" is fixed. With 3 it reads "Operation complete: 3
     * item(s) updated.".
     */
    public final static String msgLogOperationCompleteSuccess="Operation complete: ${0} item(s) updated.";
    public final static String msgLogOperationEnded="Processing ended.";
    public final static String msgLogOperationCancelled="Processing cancelled.";
    public final static String msgLogOperationFailed="Operation failed. Details: ${0}";
    /**
     * The four updating texts share one slot for the work item number and differ only in the step
     * word. Nothing in these constants sets the order in which they are shown.
     */
    public final static String msgLogUpdatingFetching="Updating Work Item ${0} - Fetching";
    public final static String msgLogUpdatingFromCache="Updating Work Item ${0} - Found in cache";
    public final static String msgLogUpdatingStoring="Saving Work Item ${0} - Storing";
    public final static String msgLogUpdatingRefreshing="Refreshing Work Item ${0} - Refreshing";
    public final static String msgLogUpdatingRefreshingStart="Refreshing open work item(s)...";
    public final static String msgLogRefreshComplete="Refresh complete.";
    public final static String msgLogUpdateComplete="Update complete: ${0}";
    public final static String msgLogSaveComplete="Save complete: ${0}";
    public final static String msgSaveBeforeSplit="The work item must be saved before the Continue Work for Owner action. Save ?"; // NLS-IGNORE
    public final static String msgSaveBeforeSplitCheckTimeSpent = "Time Spent is empty. The work item will not be split."; // NLS-IGNORE
    public final static String msgLogErrorInvalidId="Invalid id found: ${0}. The operation is terminated.";
    public final static String msgLogErrorFetching="Failed to fetch Work Item ${0}";
    public final static String msgLogErrorStoring="Failed to store Work Item ${0}";
    public final static String msgLogErrorRefreshing="Failed to refresh ${0}";
    public final static String msgApprovalApproved="${0} approved";
    public final static String msgApprovalPending="${0} pending";
    public final static String msgApprovalRejected="${0} rejected";
    public final static String msgApprovalCount="Approvals (${0})";
    /**
     * The 250-character limit is plain text here. This class checks nothing, so the number in the
     * text has to be kept in step by hand.
     */
    public final static String msgApprovalNameValidation="The name may not be empty or longer than 250 characters and must be unique within the work item. Leave the name blank to generate a default name.";
    /**
     * The \n puts the parenthesised slot on its own line. With "notes.txt" the second line reads
     * "(notes.txt)".
     */
    public final static String msgAttachmentAlreadyAdded="An attachment with the specified file name already exists.\n(${0})";
    public final static String msgAttachmentUploadError="An error occured during file upload.\nThe server or file upload service is not responding,\nor an invalid fully qualified file name was provided.";
    public final static String msgAttachmentNotLoggedIn="Log in to add or remove attachments."; // NLS-IGNORE
    public final static String msgApproval ="Approval";
    public final static String msgNoApprovals="No Approvals";
    public final static String descriptionNoApprovals="Select an approval type to add approvals to your work item.";
    public final static String msgAddDuplicateOfLink="Add \"Duplicate Of\" link.";
    public final static String msgAddDuplicateOfLinkDetails="Click to create a link to the \"Duplicate Of\" work item.";
    public final static String msgBackgroundOperationStopped="The multiple work item update operation was stopped.";
    public final static String msgError="Error!";
    public final static String msgAnErrorOccured="An error occured.";
    public final static String msgClickToCreate="Click to create a ${0} or use the drop down to select a type to create.";
    public final static String msgClickToCreateDefault="Click to create a default work item or use the drop down to select a type to create.";
    public final static String msgConfirmingSaveAll="All unsaved work items must be saved. Confirming save of ${0} items.";
    public final static String msgDefaultEMailSubject="About that Work Item..."; // NLS-IGNORE
    public final static String msgDropToAttach="Drop to attach to the work item.";
    /**
     * The escaped quotes show the example "1w 2d 3h 4m" in double quotes. msgEstimateValidation
     * repeats the same example in a separate field.
     */
    public final static String msgDurationValidation="Enter the time spent, e.g. \"1w 2d 3h 4m\"; default unit is \"h\".";
    public final static String msgEstimateValidation="Enter a time estimate, e.g. \"1w 2d 3h 4m\"; default unit is \"h\".";
    public final static String msgHistoryChangeBy="${0} (${1})"; // NLS-IGNORE
    /**
     * With "Approved" and 2 it reads "Approved (plus 2 more, click to view)".
     */
    public final static String msgInfosMore="${0} (plus ${1} more, click to view)";
    public final static String msgLinkCannotReferenceItself="A work item cannot link to itself. The selected work item was skipped.";
    public final static String msgNoSuchWorkItem="Work Item ${0} does not exist. Search for a different work item number.";
    /**
     * Only the parentheses are fixed. With 4 it gives "(4)", whereas msgApprovalCount adds its own
     * prefix: "Approvals (4)".
     */
    public final static String msgParenCount="(${0})";
    public final static String msgProjectAreaIsArchived="The project area for this work item has been archived.";
    /**
     * The slot takes a project name. "Alpha" gives "Work Item belongs to Alpha project. Click here
     * ...".
     */
    public final static String msgProjectAreaIsDifferent="Work Item belongs to ${0} project. Click here to open the work item in that context.";
    public final static String msgProjectAreaIsDifferentDetails="The page displayed has a project area context which determines the scope of certain features (e.g. quick search). Work items in other project areas can be viewed and edited, but some actions will default to the page's project area context.";
    public final static String msgQueryNotFound="Query does not exist";
    public final static String msgQueryNoDefaultQueryFound="No default query found";
    public final static String msgRefreshToMergeWithTheLatestUpdates="Refresh to merge with the latest updates.";
    public final static String msgRefreshToForceUpdate="Refresh to get the latest updates.";
    public final static String msgRemoveDuplicateOfLink="Remove \"Duplicate Of\" link.";
    public final static String msgRemoveDuplicateOfLinkDetails="Remove the \"Duplicate Of\" link. You may need to Save or Reopen before assigning a duplicate.";
    public final static String msgResolutionChangedToDuplicate="Since a \"Duplicate Of\" link has been added, the resolution has been changed to \"Duplicate\".";
    public final static String msgResolutionChangedToDuplicateDetails="Either save the work item as a duplicate or remove the \"Duplicate Of\" link and change the resolution.";
    public final static String msgResolutionSet="The work item has a \"Duplicate Of\" link so the Resolution has been changed to \"Duplicate\". To change the status or resolution, first remove the \"Duplicate Of\" link.";
    /**
     * With 7 the text reads "7 result(s)". The plural marker is fixed and does not depend on the
     * count.
     */
    public final static String msgResults="${0} result(s)";
    /**
     * Both search texts take the search string in ${0}. The Open form adds " in Open Work Items".
     */
    public final static String msgSearchResultsOpen="Search Results for ${0} in Open Work Items";
    public final static String msgSearchResults="Search Results for ${0}";
    public final static String msgSaveAllComplete="Save operation(s) complete.";
    public final static String msgSaveCancelledDueToUpload="Save cancelled.";
    public final static String msgSaveCancelledDueToUploadDetails="The Save operation was cancelled because an upload was in progress.";
    /**
     * Both texts take an item count in ${0}. With 5 they read "Saving 5 items..." and "Updating 5
     * item(s)...".
     */
    public final static String msgStartingSaveAllOperation="Saving ${0} items...";
    public final static String msgStartingBulkUpdateOperation="Updating ${0} item(s)...";
    public final static String msgTypeChange="The work item type has changed. Click here to load the presentation for the selected type.";
    public final static String msgValueNotValid="The value is not valid.";
    /**
     * The text is HTML with three anchors whose href values are ${0}, ${1} and ${2} in that order.
     * Their attributes use single quotes, so the double-quoted Java literal needs no escapes, and
     * any edit that adds double quotes must escape them. The first anchor also carries a
     * dojoAttachPoint attribute whose value has to stay as written.
     */
    public final static String msgWelcomeText="To get started, <a dojoAttachPoint='_createWorkItemANCHOR' href='${0}' title='Create a new work item of the default type'>create a new work item</a>, <a href='${1}' title='Create a new query'>create a new query</a>, <a href='${2}' title='Select a query and run it to choose from a set of work items'>show queries</a> or search for a work item.";
    public final static String msgWelcomeToShowQueries="Queries";
    public final static String msgWelcomeToWorkItems="Welcome to Work Items";
    /**
     * Single quotes surround the slot. "Alpha" gives "Project 'Alpha' provides no selection
     * dialog.".
     */
    public final static String noPickerProvided="Project '${0}' provides no selection dialog.";
    public final static String noQueriesFound = "No queries were found for the current selection.";
    public final static String operationOpeningNewWorkItem="Opening New Work Item";
    public final static String operationOpeningQuery="Opening Query";
    public final static String operationLoadingTypeDefinition="Loading type definition";
    public final static String operationRunningDefaultQuery="Running default query";
    public final static String operationRunningQuery="Running Query";
    public final static String operationRunningQueryNamed="Running Query ${0}";
    public final static String operationOpeningWorkItem="Opening Work Item ${0}";
    public final static String optionNotAvailable="Not Available";
    /**
     * With 3 it reads "(plus 3 more)". optionShowAll and optionMore take no slot.
     */
    public final static String optionPlusMore="(plus ${0} more)";
    public final static String optionShowAll="(Show All)";
    public final static String optionMore="More...";
    public final static String pageTitleNewWorkItem="New Work Item";
    public final static String pageTitleQuery="Query: ${0}";
    public final static String pageTitleShowQueries="Queries"; 
    public final static String pageTitleWorkItem="Work Item";
    public final static String pageTitleWorkItems="Work Items";
    /**
     * The More form is the same three-slot title with "..." appended after the summary.
     */
    public final static String pageTitleWorkItemSummary="${0} ${1}: ${2}";
    public final static String pageTitleWorkItemSummaryMore="${0} ${1}: ${2}...";
    /**
     * The \n\n pair leaves a blank line before the final question wherever newlines are rendered.
     */
    public final static String promptAttachmentUploadInProgress="An attachment upload is in progress or has not completed successfully.\nClick OK to save anyway, or Cancel to cancel the Save.\nThe upload may complete before this message is closed.\n\nDo you want to stop the attachment upload in progress and save?";
    /**
     * "size=0" is literal text. The file name goes on its own line after the \n.
     */
    public final static String promptAttachmentUploadSizeEmptyConfirm="The file uploaded is empty (size=0). Do you want to attach the empty file?\nFile name: ${0}";
    public final static String promptConfirmSaveAll="All unsaved work items must be saved. Do you want to save ${0} item(s)?";
    public final static String promptConfirmRefreshOfUnsavedWorkItem="The unsaved work item you are editing has changed in the repository. You must refresh this work item before you can save your changes. Refreshing will undo all your editor changes except to a new comment value. Do you want to refresh the unsaved work item now?";
    /**
     * Unlike the singular prompt above it, this one takes the number of work items in ${0}, for
     * example "refresh 3 unsaved work items now?".
     */
    public final static String promptConfirmRefreshOfUnsavedWorkItems="Some of the unsaved work items you are editing have changed in the repository. You must refresh these work items before you can save your changes. Refreshing will undo all your editor changes except to a new comment values. Do you want to refresh ${0} unsaved work items now?";
    public final static String promptConfirmRefreshOfUnsavedWorkItemsCancelled="Review your unsaved work and copy any information you do not wish to lose, then press refresh on a work item editor to synchronize the work items displayed by the client with the values in the repository.";
    public final static String promptEnterRelatedUri="Enter the URI of the related artifact.";
    public final static String promptCancelWorkItemEdit="You will lose the unsaved changes if you cancel. Do you want to cancel?";
    public final static String promptCloseWorkItemEdit="You will lose the unsaved changes if you close. Do you want to close?"; // NLS-IGNORE
    public final static String promptLogInOrCancelWorkItemEdit= "You must be logged in to edit or create work items.\nPress OK to log in or Cancel to refresh.";
    /**
     * The slot follows "changes." with no space or line break, so any extra text placed there must
     * carry its own leading spacing. The \n escapes then split off the remaining advice.
     */
    public final static String promptNavigateAway="Are you sure you want to navigate away from this page? You have unsaved changes.${0}\nYou can change pages but must remember to return to the Work Items page to finish your unsaved work.\n\nPress OK to continue, or Cancel to stay on the current page.";
    public final static String promptResetContinue="Resetting will result in losing your changes. Continue with the reset action?";
    /**
     * Both "LostChanges" prompts use \n\n to set the final question apart from the explanation.
     */
    public final static String promptResetLostChangesContinue="Resetting will result in losing your changes except for your unsaved comment.\nYour unsaved comment will not be removed, but you must save it after the refresh action to add it to the work item.\n\nContinue with the reset action?";
    public final static String promptRefreshContinue="Refreshing will result in losing your changes. Continue with the refresh action?";
    public final static String promptRefreshLostChangesContinue="Refreshing will result in losing your changes except for your unsaved comment.\nYour unsaved comment will not be removed, but you must save it after the refresh action to add it to the work item.\n\nContinue with the refresh action?";
    public final static String promptSelectProjectArea="A Team Area was selected. Pleases select a Project Area."; // NLS-IGNORE
    public final static String promptSelectTeamArea="A Project Area was selected. Pleases select a Team Area."; // NLS-IGNORE
    /**
     * With ${0} = "Task 9" it reads "Save Task 9?".
     */
    public final static String promptSave="Save ${0}?";
    public final static String promptUnsavedWorkItems = "You have unsaved work on the Work Items page.";
    /**
     * The slot takes the list of tags to be created, appended after the colon and space.
     */
    public final static String savingCreatesTags ="Saving the work item will create the following tags: ${0}";
    public final static String selectWorkItemWidgetLabelText="Select the target project area.";
    public final static String selectWorkItemWidgetTitleText="Move or Copy this Work Item";
    public final static String tabTitleMyQueries="My Queries"; // NLS-IGNORE
    public final static String tabTitleSharedQueries="Shared Queries";
    public final static String titleApprovalDelete="Delete this approval from the work item";
    public final static String titleApprovalRestore="Restore this deleted approval";
    public final static String titleApproverDelete="Delete this approver from the approval";
    public final static String titleApproverRestore="Restore this deleted approver";
    public final static String titleAttachmentDelete="Remove the attachment";
    public final static String titleAttachmentRestore="Restore the deleted attachment.";
    public final static String titleAttachmentCancelUpload="Cancel upload";
    public final static String titleCommentCollapse="Collapse Comment";
    public final static String titleCommentExpand="Expand Comment";
    public final static String titleCommentSendEmail="Send an E-mail to the user"; // NLS-IGNORE
    public final static String titleCreateWorkItemSet="Create the set of work items specified by the template";
    /**
     * ${0} takes the type and ${1} the project area. "Task" and "Alpha" give "Create linked Task
     * in project area Alpha".
     */
    public final static String titleCreateLinkedItemInProjectArea="Create linked ${0} in project area ${1}";
    public final static String titleFindPotentialDuplicates="Find Potential Duplicates";
    /**
     * Three slots. With 10, 25 and "(Show All)" it reads "Showing 10 of 25 results. Click (Show
     * All) to show all.".
     */
    public final static String titleWarningMorePossiblePotentialDuplicates="Showing ${0} of ${1} results. Click ${2} to show all.";
    public final static String titleFindingPotentialDuplicates="Finding potential duplicates...";
    /**
     * The K is fixed after ${1}, so the slot takes a number already in kilobytes. "log.txt" and 12
     * give "log.txt (size: 12K)".
     */
    public final static String titleFileNameSizeK="${0} (size: ${1}K)";
    public final static String titleAddToThingsList="Add to ${0} List...";
    public final static String titleItemRemove="Remove this item from the list";
    public final static String titleItemRestore="Restore this removed item";
    public final static String titleLinkDelete="Delete this link from the work item";
    public final static String titleLinkRestore="Restore this deleted link";
    public final static String titleMoveCopy="Move or copy this work item to another project area";
    public final static String titleCreateCopy="Create Work Item Copy";
    public final static String titleNotSavedYet="This work item has not yet been saved.";
    public final static String titleSelectApprovers="Select Approvers"; // NLS-IGNORE
    public final static String titleSelectOwner="Select Owner";
    public final static String titleShowMostRecentQueryResults="Show the most recent query results without rerunning it.";
    public final static String titleRunMostRecentQueryResults="Run the most recent query again to show the latest results.";
    public final static String titleSubscribeMe="Subscribe Me"; // NLS-IGNORE
    public final static String titleUnsubscribeMe="Unsubscribe Me"; // NLS-IGNORE
    public final static String titleUserNameWithId="${0} (@${1})"; // NLS-IGNORE
    public final static String titleUserId="@${0}"; // NLS-IGNORE
    public final static String titleRevertTypeChanage="Change the type to the original type.";
    public final static String titleRefreshWorkItem="Refresh the work item values with its saved state.";
    public final static String titleRequiredMarker="The value is required.";
    public final static String titleRemoveWorkItem="Cancel changes without saving and remove the work item from the view";
    public final static String titleResetWorkItem="Reset the new work item to the default new state.";
    public final static String titleResetTemplate="Reset the template to it's initial state.";
    public final static String titleThisIsCurrent="This is the current work item.";
    public final static String titleAWorkItem="A work item";
    public final static String titleAnUnsavedNewWorkItem="An unsaved new work item";
    public final static String titleThisIsLinked="This work item is already linked.";
    /**
     * Same "${0}: ${1}" shape as ariaLabelLink, for example "Type: Task".
     */
    public final static String labelWorkItemListTypeAttribute = "${0}: ${1}"; // NLS-IGNORE
    public final static String currentTargetIndicator = "\u25cF ${0}"; // NLS-IGNORE - bullet point
}
