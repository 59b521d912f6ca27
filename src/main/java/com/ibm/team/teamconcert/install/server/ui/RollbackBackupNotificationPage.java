package com.ibm.team.teamconcert.install.server.ui;

/**
 * Informs of server configuration that is about to be rolled back
 */
public class RollbackBackupNotificationPage
        extends AbstractBackupNotificationPage
{
    public String getNotificationText() {
        return Messages.getString("RollbackBackupNotificationPage.notificationText"); //$NON-NLS-1$
    }

    /**
     * A non-null text makes the base page add the bold red action notice.
     */
    public String getBackupActionText() {
        return Messages.getString("RollbackBackupNotificationPage.backupActionText"); //$NON-NLS-1$
    }
    
    public String getServerStoppedWarningText() {
        return Messages.getString("RollbackBackupNotificationPage.serverStoppedWarningText"); //$NON-NLS-1$
    }
}
