/*
 * Holds the translated texts of the Subversion client user interface. The static initializer hands
 * the class to NLS, which sets each public static String field to the value of the bundle key with
 * the same name, so renaming a field means renaming its key in the properties file as well. Any
 * read of a field first initializes the class, so the fields are filled before they are read.
 */
package com.ibm.team.scm.svn.rcp.ui.internal;

import org.eclipse.osgi.util.NLS;

public class SVNRCPMessages extends NLS {

    /**
     * Base name of the properties files; NLS looks up the locale-specific variants of the file
     * from it.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.scm.svn.rcp.ui.internal.svnrcpmessages"; //$NON-NLS-1$

    /**
     * Field names take the form of a type name, an underscore and a number; NLS needs them only to
     * match keys exactly.
     */
    public static String AbstractWorkItemAction_0;

    public static String BugtraqOptionsArea_0;

    public static String BugtraqOptionsArea_1;

    /**
     * Fields stand in string order, so _10 and _11 come before _2; NLS matches by name, so the
     * order has no effect on loading.
     */
    public static String BugtraqOptionsArea_10;

    public static String BugtraqOptionsArea_11;

    public static String BugtraqOptionsArea_2;

    public static String BugtraqOptionsArea_3;

    public static String BugtraqOptionsArea_4;

    public static String BugtraqOptionsArea_5;

    public static String BugtraqOptionsArea_6;

    public static String BugtraqOptionsArea_7;

    public static String BugtraqOptionsArea_8;

    public static String DeleteRepositoryAction_0;

    public static String DeleteRepositoryAction_1;

    public static String DeleteRepositoryAction_2;

    public static String DeleteRepositoryAction_3;

    public static String Editor_0;

    public static String Editor_1;

    public static String Editor_2;

    public static String Editor_3;

    public static String Editor_4;

    public static String Editor_5;

    public static String Editor_6;

    public static String Editor_7;

    public static String Editor_8;

    public static String Editor_9;

    public static String ImportFromSVNClientWizard_0;

    public static String ImportFromSVNClientWizard_1;

    public static String ImportFromSVNClientWizard_2;

    public static String LinkToWorkItemsAction_0;

    public static String LinkToWorkItemsAction_1;

    public static String LinkToWorkItemsAction_2;

    public static String LinkToWorkItemsAction_3;

    public static String MoveDescription_0;

    public static String NewRepositoryAction_0;

    public static String NewRepositoryAction_1;

    /**
     * The numbering of a group can skip values, as it does after _2 here; a field is matched only
     * to the key of its exact name.
     */
    public static String NewRepositoryAction_10;

    public static String NewRepositoryAction_2;

    public static String NewRepositoryAction_4;

    public static String NewRepositoryAction_5;

    public static String NewRepositoryAction_6;

    public static String NewRepositoryAction_7;

    public static String NewRepositoryAction_8;

    public static String NewRepositoryAction_9;

    public static String OpenWorkItemsAction_0;

    public static String OpenWorkItemsAction_1;

    public static String OpenWorkItemsAction_2;

    public static String ProjectWorkItemProperties_0;

    public static String PromptForBugtraqPropertiesDialog_0;

    public static String PromptForBugtraqPropertiesDialog_1;

    public static String PromptForBugtraqPropertiesDialog_2;

    public static String PromptForBugtraqPropertiesDialog_3;

    public static String PromptForTeamRepositoryDialog_0;

    public static String PromptForTeamRepositoryDialog_1;

    public static String PromptForTeamRepositoryDialog_2;

    public static String PromptForTeamRepositoryDialog_3;

    public static String PromptForTeamRepositoryDialog_4;

    /**
     * Adding a text takes a new public static String field here and a key of the same name in the
     * bundle; a field whose key the bundle lacks gets no text from it.
     */
    public static String ResponsiveLogFetcher_0;

    public static String SVNChangeArchiveCreator_1;

    public static String SVNChangeArchiveCreator_2;

    public static String SVNChangeArchiveCreator_4;

    public static String SVNChangeArchiveCreator_5;

    public static String SVNChangeArchiveCreator_7;

    public static String SVNChangeArchiveCreator_8;

    public static String SVNImporter_0;

    public static String SVNImporter_1;

    public static String SVNImporter_2;

    public static String SVNImporter_3;

    public static String SvnConnectionsView_0;

    public static String SvnConnectionsView_2;

    public static String SvnLabelProvider_0;

    public static String SvnLabelProvider_1;

    public static String SvnRepositoryQuery_0;

    public static String SvnRepositoryQuery_1;

    public static String UpdateLinksAction_0;

    public static String UpdateLinksAction_1;

    public static String UpdateLinksAction_2;

    public static String UpdateLinksAction_3;

    public static String UpdateLinksAction_4;

    public static String UpdateLinksAction_5;

    public static String UpdateLinksAction_6;

    public static String WorkItemHyperlinkHandler_0;

    public static String WorkItemHyperlinkHandler_1;

    public static String WorkItemHyperlinkHandler_2;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, SVNRCPMessages.class);
    }

    /**
     * No instances are made; the texts are read through the static fields.
     */
    private SVNRCPMessages() {
    }
}
