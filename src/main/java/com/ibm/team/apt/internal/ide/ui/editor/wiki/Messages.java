/*
 * Holds the localized UI strings for the wiki editor. Each public static field is filled from the
 * properties bundle named by BUNDLE_NAME, with field names used as keys.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.editor.wiki.messages"; //$NON-NLS-1$

    /**
     * Only static fields are used, so no instances are made.
     */
    private Messages() {
    }

	public static String PreviewWikiViewer_loading;
	public static String PreviewWikiViewer_loadingJobName;
    public static String WikiDropAdapter_POPUP_TITLE;
    public static String WikiDropAdapter_POPUP_LINE;
    public static String WikiDropAdapter_POPUP_BULLETS;
    public static String WikiDropAdapter_POPUP_NUMBERED;
    public static String WikiDropAdapter_POPUP_CANCEL;
    public static String WikiCompletionProcessor_FOREGROUND_PROPOSAL;
    public static String WikiCompletionProcessor_BACKGROUND_PROPOSAL;
    public static String WikiCompletionProcessor_UNFORMATTED_TEXT;
    public static String WikiCompletionProcessor_PROPOSAL_LABEL;
    public static String WikiCompletionProcessor_SHOW_ATTACHMENT_PROPOSAL_MESSAGE;
    public static String WikiCompletionProcessor_SHOW_DEFAULT_PROPOSAL_MESSAGE;
    public static String WikiCompletionProcessor_SHOW_COLOR_PROPOSAL_MESSAGE;
    public static String WikiSourceViewerConfiguration_WORK_ITEM_HISTORY_PROPOSAL_MESSAGE;
	public static String WikiSourceViewerConfiguration_FAVORITES_PROPOSAL_MESSAGE;
	public static String WikiSourceViewerConfiguration_USERS_PROPOSAL_MESSAGE;
	public static String WikiSourceViewerConfiguration_TEMPLATE_PROPOSAL_MESSAGE;

    static {
        // Runs when the class loads, so the fields are filled before any of them is read.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
