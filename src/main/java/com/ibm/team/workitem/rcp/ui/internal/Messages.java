/*
 * Exposes localized UI strings as public static fields that Eclipse's OSGi NLS support fills in
 * from a properties bundle. The class's static initializer runs once, on the first read of any
 * field, and calls NLS.initializeMessages. That call finds the properties file for the current
 * locale and copies each value into the field whose name matches its key. Callers read a field
 * such as Messages.ProjectAreaPicker_SELECT_PROJECT_AREA directly, and no other setup is needed
 * before that read.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The NLS superclass supplies the reflective loading. Fields must stay public, static and
 * non-final, because NLS writes their values after class loading; a final field could not be
 * assigned. Renaming a field without renaming its key in the properties file leaves the field
 * unmatched.
 */
public class Messages extends NLS {
    /**
     * This is a resource bundle base name, not a class name. NLS turns the dots into slashes and
     * looks for com/ibm/team/workitem/rcp/ui/internal/messages.properties on this class's loader.
     * For a de_DE locale it tries messages_de_DE.properties, then messages_de.properties, then the
     * base file, and takes each key from the most specific file that has it.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.messages"; //$NON-NLS-1$

    /**
     * Each field name is also the exact properties key, case included. This field gets the value
     * stored under the key AbstractItemSelectionDialog_LOADING_INPUT_JOB_TITLE. If no file defines
     * a key, NLS logs a warning and sets the field to a text reporting the missing message rather
     * than leaving it null. Keys present in the file with no matching field are also reported, not
     * loaded.
     */
    public static String AbstractItemSelectionDialog_LOADING_INPUT_JOB_TITLE;

    public static String AbstractItemSelectionDialog_LOADING_MESSAGE;

    public static String AccessRestrictionLabelProvider_PUBLIC;

    public static String AccessRestrictionLabelProvider_UNASSIGNED;

    public static String AccessRestrictionLabelProvider_UNKNOWN_CONTEXT;

    public static String AccessRestrictionSelectionDialog_DEFAULT_DESCRIPTION_CATEGORY;

    public static String AccessRestrictionSelectionDialog_DEFAULT_DESCRIPTION_PROJECT;

    public static String AccessRestrictionSelectionDialog_DIALOG_DESCRIPTION;

    public static String AccessRestrictionSelectionDialog_DIALOG_TITLE;

    public static String AccessRestrictionSelectionDialog_ERROR_ACCESSING_ACCESS_GROUPS;

    public static String AccessRestrictionSelectionDialog_ERROR_SELECT_CONTEXT;

    public static String AccessRestrictionSelectionDialog_FILTER_ACCESS_GROUPS;

    public static String AccessRestrictionSelectionDialog_FILTER_LABEL;

    public static String AccessRestrictionSelectionDialog_FILTER_PROJECT_AREA;

    public static String AccessRestrictionSelectionDialog_LABEL_PUBLIC;

    public static String AccessRestrictionSelectionDialog_LOADING;

    public static String AccessRestrictionSelectionDialog_PROGRESS_COMPUTING_CONTEXTS;

    public static String AccessRestrictionSelectionDialog_PROGRESS_COMPUTING_INPUT;

    public static String AccessRestrictionSelectionDialog_RADIO_CUSTOM_LABEL;

    public static String AccessRestrictionSelectionDialog_RADIO_DEFAULT_LABEL;

    public static String AccessRestrictionSelectionDialog_SHOW_BUTTON;

    /**
     * The order of field declarations has no effect on loading, because NLS matches each value by
     * field name alone. This group, for example, starts with NEW_ACTION ahead of
     * APPROVER_UPDATE_UI_MESSAGE without changing which value either field gets.
     */
    public static String ApprovalBulkEditDialog_NEW_ACTION;

    public static String ApprovalBulkEditDialog_APPROVER_UPDATE_UI_MESSAGE;

    public static String ApprovalBulkEditDialog_ASSIGN_TO_ALL_ACTION;

    public static String ApprovalBulkEditDialog_EDIT_ACTION;

    public static String ApprovalBulkEditDialog_EDIT_APPROVER_DIALOG_HEADER;

    public static String ApprovalBulkEditDialog_EDIT_APPROVER_SHELL_DIALOG_TITLE;

    public static String ApprovalBulkEditDialog_REMOVE_ACTION;

    public static String ApprovalBulkEditDialog_SELECT_USER;

    public static String ApprovalBulkEditDialog_TABLE_HEADER_ASSIGN_TO;

    public static String ApprovalBulkEditDialog_UNRESOLVED_USER;

    public static String ApprovalBulkEditDialog_VALUE_ASSIGNED_TO_ALL;

    public static String ApprovalBulkEditDialog_VALUE_ASSIGNED_TO_SOME;

    public static String ApprovalBulkEditOperation_NO_CHANGES_INFO_STATUS;

    public static String AttributeValueSelectionDialog_DIALOG_TITLE;

    public static String AttributeValueSelectionDialog_ERROR_FETCHING_VALUE;

    public static String AttributeValueSelectionDialog_LOADING_STATUS;

    public static String AttributeValueSelectionDialog_UI_UPDATER_NAME;

    public static String AttributeValueSelectionDialog_VALUE_LABEL;

    public static String BulkEditDialog_ATTRIBUTE_LABEL;

    public static String BulkEditDialog_DIALOG_TITLE;

    public static String BulkEditAction_OPERATION_ISSUE_DIALOG_TITLE;

    public static String BulkEditAction_OPERATION_ISSUE_EXPLANATION;

    /**
     * The two ConnectedProjectAreas fields sit ahead of the ChangeWorkItem fields, out of the
     * alphabetical order used elsewhere. As with all fields here, position is irrelevant and only
     * the name has to match its key.
     */
    public static String ConnectedProjectAreas_ERROR_RESTORING_DEFAULT_PROJECT;

    public static String ConnectedProjectAreas_ERROR_SAVING_DEFAULT_PROJECT;

    public static String ChangeWorkItemAttributeOperation_ATTRIBUTE_NOT_APPLICABLE_INFO_STATUS;

    public static String ChangeWorkItemAttributeOperation_CHANGING;

    public static String ChangeWorkItemAttributeOperation_SUCCESS_STATUS;

    /**
     * The value is stored exactly as written in the properties file. NLS does no substitution
     * while loading, so any {0}-style placeholders stay in the string until a caller fills them,
     * for example with NLS.bind.
     */
    public static String ChangeWorkItemAttributeOperation_WORK_ITEM_STATUS_FORMAT;

    public static String ChangeWorkItemReferenceOperation_CHANGING;

    public static String DueDateBulkEditDialog_ATTRIBUTE_LABEL;

    public static String DueDateBulkEditDialog_DIALOG_TITLE;

    public static String DueDateBulkEditDialog_PICKER_TOOL_TIP;

    public static String DurationBulkEditDialog_UNIT_LABEL;

    public static String ItemSelectionDialog_CATEGORY_DESCRIPTION;

    public static String ItemSelectionDialog_ERROR_FETCHING_VALUES;

    public static String ItemSelectionDialog_ERROR_FILTER_BY_CATEGORY;

    public static String ItemSelectionDialog_FETCHING_VALUES;

    public static String ItemSelectionDialog_FILTER_OPERATION_LABEL;

    public static String ItemSelectionDialog_GUESS_CATEGORY;

    public static String ItemSelectionDialog_BUTTON_FILTER_BY_CATEGORY;

    public static String ItemSelectionDialog_LOADING;

    public static String ItemSelectionDialog_MOVE_TO_PA;

    public static String ItemSelectionDialog_MUST_SELECT_CATEGORY;

    public static String ItemSelectionDialog_MUST_SELECT_ITERATION;

    public static String ItemSelectionDialog_MUST_SELECT_VALUE;

    public static String ItemSelectionDialog_NO_PERMISSION_TO_FETCH;

    public static String ItemSelectionDialog_NO_RELEASE_FOR_ITERATION;

    public static String ItemSelectionDialog_PROJECT_AREA;

    public static String ItemSelectionDialog_SELECT_CATEGORY;

    public static String ItemSelectionDialog_SELECT_CATEGORY_FILTER;

    public static String ItemSelectionDialog_SELECT_ITERATION;

    public static String ItemSelectionDialog_SELECT_ITERATION_FILTER;

    public static String ItemSelectionDialog_SELECT_VALUE;

    public static String ItemSelectionDialog_SELECT_VALUE_FILTER;

    /**
     * Fields are plain strings with no per-field fallback in this class. Whatever text the bundle
     * holds for this key, or the missing-message text, is what callers receive.
     */
    public static String MessagesAtMeEventsNewsListener_MENTIONED_YOU;

    public static String NewApprovalDescriptorDialog_ADD_APPROVER_LABEL;

    public static String NewApprovalDescriptorDialog_ADD_APPROVER_DIALOG_HEADER;

    public static String NewApprovalDescriptorDialog_ADD_APPROVER_SHELL_DIALOG_TITLE;

    public static String NewApprovalDescriptorDialog_APPROVAL_ALREADY_EXISTS;

    public static String NewApprovalDescriptorDialog_DATE_PICKER_LABEL;

    public static String NewApprovalDescriptorDialog_DUE_LABEL;

    public static String NewApprovalDescriptorDialog_EDIT_APPROVAL_SHELL_DIALOG;

    public static String NewApprovalDescriptorDialog_EMPTY_APPROVAL_NAME;

    public static String NewApprovalDescriptorDialog_MULTIPLE_DUE_DATES;

    public static String NewApprovalDescriptorDialog_NAME_LABEL;

    public static String NewApprovalDescriptorDialog_NEW_APPROVAL_SHELL_DIALOG;

    public static String NewApprovalDescriptorDialog_SELECT_USERS;

    public static String NewApprovalDescriptorDialog_TYPE_LABEL;

    public static String ProjectAreaPicker_NO_PROJECT_AREA;

    public static String ProjectAreaPicker_NO_PROJECT_AREA_FILTER;

    public static String ProjectAreaPicker_NO_PROJECT_AREA_FOUND;

    public static String ProjectAreaPicker_PROJECT_AREA_AND_REPOSITORY;

    public static String ProjectAreaPicker_SELECT_PROJECT_AREA;

    public static String ReadStateTrackerFactory_SYNCHRONIZING_READ_STATE;

    /**
     * SecurityContextLabelProvider has both this pattern key and separate PUBLIC, UNASSIGNED and
     * UNKNOWN keys. These are distinct entries from the similarly named
     * AccessRestrictionLabelProvider ones above, so changing one set of texts does not change the
     * other.
     */
    public static String SecurityContextLabelProvider_DEFAULT_PATTERN;

    public static String SecurityContextLabelProvider_PUBLIC;

    public static String SecurityContextLabelProvider_UNASSIGNED;

    public static String SecurityContextLabelProvider_UNKNOWN;

    public static String UserProposalComputer_PROPOSAL_TEXT;

    public static String UserProposalComputer_RESOLVE_PROGRESS_LABEL;

    /**
     * This format string, like the other _FORMAT and _PATTERN values, is loaded unformatted. Its
     * placeholder numbering has to agree with whatever arguments the reading code binds.
     */
    public static String WorkItemChangeMultiStatus_MULTI_STATUS_MESSAGE_FORMAT;

    public static String WorkItemLabelDecorator_ERROR_CREATING_COLOR;

    public static String WorkItemLabelDecorator_ERROR_CREATING_STRIKE_THROUGH;

    public static String WorkItemLabelDecorator_UPDATE_LABEL_ON_LOGOUT_FAILED;

    public static String WorkItemLabelProvider_HANDLING_WORK_ITEM_CHANGE;

    public static String WorkItemLabelProvider_RESOLVING;

    public static String WorkItemLabelProvider_RESOLVING_WORK_ITEM;

    public static String WorkItemRCPUIPlugin_ACTIVATING_PLUGIN;

    public static String WorkItemRCPUIPlugin_COMPONENT_CONFIGURATIONS_INITIALIZATION;

    public static String WorkItemRCPUIPlugin_EXCEPTION_EXECUTING;

    public static String WorkItemRCPUIPlugin_INTERRUPTED_EXECUTING;

    public static String WorkItemRCPUIPlugin_REFRESHING_PROJECT_AREAS;

    public static String WorkItemRCPUIPlugin_SELECT_TEAM_REPOSITORY_TITLE;

    public static String WorkItemStateOperation_ACTION_NOT_APPLICABLE_INFO_STATUS;

    public static String WorkItemStateOperation_UNKNOWN_STATE_ERROR_STATUS;

    public static String WorkItemStateOperation_UNKNOWN_WORKFLOW_ERROR_STATUS;

    /**
     * The LinkLabelProvider and URIReferenceDialog fields come after the WorkItem fields rather
     * than in alphabetical position. They load the same way as every other field.
     */
    public static String LinkLabelProvider_EXCEPTION_RETRIEVING_HANDLE_FROM_URI;

    public static String LinkLabelProvider_NO_LABEL_FOUND;

    public static String URIReferenceDialog_ADD_URI_REF;

    public static String URIReferenceDialog_COMMENT;

    public static String URIReferenceDialog_URI;

    public static String URIReferenceDialog_URI_EMPTY;

    /**
     * This is the last message field. Any new field added before the static block is picked up by
     * the same initializeMessages call, provided its key is added to the properties file.
     */
    public static String URIReferenceDialog_URI_INVALID;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor blocks instantiation. All values live in static fields set at class
     * initialization, so an instance would carry no state of its own.
     */
    private Messages() {
    }
}
