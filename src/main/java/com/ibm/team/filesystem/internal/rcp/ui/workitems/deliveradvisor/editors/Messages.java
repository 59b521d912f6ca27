/*
 * Holds the user-visible texts for these editors as static strings loaded from a properties
 * bundle. When the class is first initialized, the static block has NLS read the bundle named by
 * BUNDLE_NAME. NLS then copies the text of each key into the public static String field with
 * exactly the same name. Callers only read fields such as
 * Messages.ProtectFileTypeAspectEditor_RULE_HEADING: there are no methods to call, and the private
 * constructor blocks instances. Java runs the initializer once under its class-initialization
 * lock, so a reader on any thread sees the loaded values.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * NLS turns this base name into a resource path by replacing dots with slashes and adding
     * .properties, giving
     * com/ibm/team/filesystem/internal/rcp/ui/workitems/deliveradvisor/editors/messages.properties.
     * For a locale such as fr_CA it looks first in messages_fr_CA.properties, then
     * messages_fr.properties, then the base file. A key keeps the first text found, so a key
     * missing from a locale file falls back to the base file.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors.messages"; //$NON-NLS-1$

    /**
     * Every field here must stay public, static and non-final, because NLS assigns it by
     * reflection. Its name must match a bundle key character for character; renaming a field
     * without renaming the key leaves the field holding an NLS missing-message text rather than
     * the intended string.
     */
    public static String PreventLinkToApprovedWorkItemAspectEditor_ALLOWED_STATE_TITLE;

    public static String PreventLinkToApprovedWorkItemAspectEditor_EDITOR_EXPLANATION;

    /**
     * The numeric suffix is only part of the key name, so a suffix number tells nothing about the
     * text it maps to; the properties file is the only place to see it.
     */
    public static String ProcessDefinitionsAspectEditorFactory_0;

    public static String ProtectClosedChangeSetsAspectEditor_0;

    public static String ProtectClosedChangeSetsAspectEditor_RESTRICT_SAME_PROJECT_MESSAGE;

    public static String ProtectFileTypeAspectEditor_ADD_RULE_BUTTON_TEXT;

    public static String ProtectFileTypeAspectEditor_ADVISOR_MODE;

    public static String ProtectFileTypeAspectEditor_ADVISOR_MODE_ALLOWED;

    public static String ProtectFileTypeAspectEditor_ADVISOR_MODE_ALLOWED_DESC;

    public static String ProtectFileTypeAspectEditor_ADVISOR_MODE_PREVENTED;

    public static String ProtectFileTypeAspectEditor_ADVISOR_MODE_PREVENTED_DESC;

    public static String ProtectFileTypeAspectEditor_EDIT_RULE_BUTTON_TEXT;

    public static String ProtectFileTypeAspectEditor_REMOVE_RULE_BUTTON_TEXT;

    public static String ProtectFileTypeAspectEditor_RULE_HEADING;

    /**
     * These fifteen fields run from _0 to _14 in sorted string order, so _10 to _14 come before
     * _2. The loader matches by name alone, so the position of a field in the class has no effect.
     */
    public static String RequireWorkItemAspectEditor_0;

    public static String RequireWorkItemAspectEditor_1;

    public static String RequireWorkItemAspectEditor_10;

    public static String RequireWorkItemAspectEditor_11;

    public static String RequireWorkItemAspectEditor_12;

    public static String RequireWorkItemAspectEditor_13;

    public static String RequireWorkItemAspectEditor_14;

    public static String RequireWorkItemAspectEditor_2;

    public static String RequireWorkItemAspectEditor_3;

    public static String RequireWorkItemAspectEditor_4;

    public static String RequireWorkItemAspectEditor_5;

    public static String RequireWorkItemAspectEditor_6;

    public static String RequireWorkItemAspectEditor_7;

    public static String RequireWorkItemAspectEditor_8;

    public static String RequireWorkItemAspectEditor_9;

    /**
     * No fields exist for suffixes _2 to _4 in this group. A key of such a name in the bundle
     * therefore has no field to receive it, and its text is not reachable through this class.
     */
    public static String RequiredWorkItemApprovalAspectEditor_0;

    public static String RequiredWorkItemApprovalAspectEditor_1;

    public static String RequiredWorkItemApprovalAspectEditor_10;

    public static String RequiredWorkItemApprovalAspectEditor_11;

    public static String RequiredWorkItemApprovalAspectEditor_12;

    public static String RequiredWorkItemApprovalAspectEditor_13;

    public static String RequiredWorkItemApprovalAspectEditor_14;

    public static String RequiredWorkItemApprovalAspectEditor_5;

    public static String RequiredWorkItemApprovalAspectEditor_6;

    public static String RequiredWorkItemApprovalAspectEditor_7;

    public static String RequiredWorkItemApprovalAspectEditor_8;

    public static String RequiredWorkItemApprovalAspectEditor_9;

    public static String RequiredWorkItemApprovalAspectEditor_approval;

    /**
     * Names ending in Fmt, approverFmt and approversFmt are ordinary keys like the rest; the
     * loader treats them the same way, and any placeholder handling happens only where a caller
     * formats the loaded text.
     */
    public static String RequiredWorkItemApprovalAspectEditor_approvalFmt;

    public static String RequiredWorkItemApprovalAspectEditor_approval_intro;

    public static String RequiredWorkItemApprovalAspectEditor_approverFmt;

    public static String RequiredWorkItemApprovalAspectEditor_approversFmt;

    public static String RequiredWorkItemApprovalAspectEditor_codereview_intro;

    public static String RequiredWorkItemApprovalAspectEditor_review;

    public static String RequiredWorkItemApprovalAspectEditor_review_intro;

    public static String RequiredWorkItemApprovalAspectEditor_verification;

    public static String RequiredWorkItemApprovalAspectEditor_verification_intro;

    public static String VersionableMatchRuleLabelProvider_MATCH_ADD_DESC;

    public static String VersionableMatchRuleLabelProvider_MATCH_ALL_DESCRIPTION;

    public static String VersionableMatchRuleLabelProvider_MATCH_CONTENT_CHANGE_DESC;

    public static String VersionableMatchRuleLabelProvider_MATCH_DEL_DESC;

    public static String VersionableMatchRuleLabelProvider_MATCH_FILE_MOVE_DESC;

    public static String VersionableMatchRuleLabelProvider_MATCH_FILE_RENAME_DESC;

    /**
     * The WorkItemsMatchQueryDeliverAspectEditor keys form the largest group in this class; adding
     * one means adding both a field here and a line in the base properties file, or the field gets
     * missing-message text.
     */
    public static String WorkItemsMatchQueryDeliverAspectEditor_ALL;

    public static String WorkItemsMatchQueryDeliverAspectEditor_FOREIGN_QUERY_RUN_IN_THIS_PROJECT_AREA;

    public static String WorkItemsMatchQueryDeliverAspectEditor_FOREIGN_QUERY_RUN_NORMALLY;

    public static String WorkItemsMatchQueryDeliverAspectEditor_FOREIGN_QUERY_TITLE;

    public static String WorkItemsMatchQueryDeliverAspectEditor_LIST_TITLE;

    public static String WorkItemsMatchQueryDeliverAspectEditor_LOAD_QUERY_PROGRESS_MESSAGE;

    public static String WorkItemsMatchQueryDeliverAspectEditor_MATCH_HEADING;

    public static String WorkItemsMatchQueryDeliverAspectEditor_MISSING_QUERY_TOOL_TIP;

    public static String WorkItemsMatchQueryDeliverAspectEditor_ONE_OR_MORE;

    public static String WorkItemsMatchQueryDeliverAspectEditor_OTHER_PROJECT_AREA_ALLOWED;

    public static String WorkItemsMatchQueryDeliverAspectEditor_OTHER_PROJECT_AREA_DENIED;

    public static String WorkItemsMatchQueryDeliverAspectEditor_OTHER_PROJECT_AREA_TITLE;

    public static String WorkItemsMatchQueryDeliverAspectEditor_QUERY_BUTTON_TEXT;

    public static String WorkItemsMatchQueryDeliverAspectEditor_QUERY_LONG_NAME_DESCRIPTION;

    public static String WorkItemsMatchQueryDeliverAspectEditor_QUERY_LONG_NAME_ELLIPSIS;

    public static String WorkItemsMatchQueryDeliverAspectEditor_QUERY_PROMPT_IN_PROGRESS;

    public static String WorkItemsMatchQueryDeliverAspectEditor_QUERY_PROMPT_LINK;

    public static String WorkItemsMatchQueryDeliverAspectEditor_QUERY_PROMPT_NOT_FOUND;

    public static String WorkItemsMatchQueryDeliverAspectEditor_QUERY_PROMPT_UNSET;

    public static String WorkItemsMatchQueryDeliverAspectEditor_SELECTION_DIALOG_TEXT;

    public static String WorkItemsMatchQueryDeliverAspectEditor_SELECTION_DIALOG_TITLE;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The class holds only static state filled by NLS, so an instance would carry nothing; the
     * private constructor keeps callers to the static fields.
     */
    private Messages() {
    }
}
