/*
 * Holds the translated panel texts: the static block has NLS load the messages properties bundle
 * and assign each entry to the public static String field whose name matches its key, before any
 * panel reads them.
 */
package com.ibm.team.install.jfs.app.backup.ui.internal;

import org.eclipse.osgi.util.NLS;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.install.jfs.app.backup.ui.internal.messages"; //$NON-NLS-1$

    public static String PanelName;

    public static String ServerStoppedWarningUninstallText;

    public static String ServerStoppedWarningUpdateText;

    public static String FileBackupPageHeadingLabel;

    public static String NotificationUninstallText;

    public static String NotificationUpdateText;

    public static String FileBackupPageProfile;

    public static String FileBackupPageLocation;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private Messages() {
    }
}
