package com.ibm.team.teamconcert.install.server.ui;

/**
 * Informs of server configuration that is about to be backed up during an uninstall.
 */
public class UninstallBackupNotificationPage
        extends AbstractBackupNotificationPage
{
    public String getNotificationText() {
        return Messages.getString("UninstallBackupNotificationPage.notificationText"); //$NON-NLS-1$
    }

    public String getBackupActionText() {
        // Null makes the base page leave out the bold red action notice.
        return null;
    }
    
    public String getServerStoppedWarningText() {
        return Messages.getString("UninstallBackupNotificationPage.serverStoppedWarningText"); //$NON-NLS-1$
    }
}
