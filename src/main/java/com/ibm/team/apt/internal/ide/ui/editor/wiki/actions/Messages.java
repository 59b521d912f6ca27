/*
 * Holds the texts of the wiki page attachment actions (add, download, remove). When the class
 * first loads, NLS.initializeMessages sets each public static String field from the key of the
 * same name in this package's messages bundle.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Resolved as a resource path, so it has to name the messages properties file of this package.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.messages"; //$NON-NLS-1$

    public static String AddAttachmentAction_ATTACHMENTS_TOO_BIG_MESSAGE_PLURAL;

    public static String AddAttachmentAction_ATTACHMENTS_TOO_BIG_MESSAGE_SINGULAR;

    public static String AddAttachmentAction_ATTACHMENTS_TOO_BIG_TITLE;

    public static String AddAttachmentAction_FAILED_MESSAGE;

    public static String AddAttachmentAction_FAILED_TITLE;

    public static String AddAttachmentAction_LABEL;

    public static String DownloadAttachmentAction_CHOOSE_DIR_DETAIL;

    public static String DownloadAttachmentAction_CHOOSE_DIR_TITLE;


    public static String DownloadAttachmentAction_LABEL;

    public static String DownloadAttachmentAction_REPLACE_CONFIRM_DETAIL;

    public static String DownloadAttachmentAction_REPLACE_CONFIRM_TITLE;

    /**
     * Each field name is its key exactly as spelled, so renaming a field also means renaming its
     * key in the properties file.
     */
    public static String RemoveAttachmentAction_CONFIRM_REMOVE_ATTACHEMENT_MESSAGE_PLURAL;

    public static String RemoveAttachmentAction_CONFIRM_REMOVE_ATTACHEMENT_MESSAGE_SINGULAR;

    public static String RemoveAttachmentAction_CONFIRM_REMOVE_ATTACHEMENT_TITLE;

    public static String RemoveAttachmentAction_FAILED_DIALOG_MESSAGE;

    public static String RemoveAttachmentAction_FAILED_DIALOG_TITLE;

    public static String RemoveAttachmentAction_LABEL;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
