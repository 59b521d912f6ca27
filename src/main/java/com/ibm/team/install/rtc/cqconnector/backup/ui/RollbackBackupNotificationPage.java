package com.ibm.team.install.rtc.cqconnector.backup.ui;

/**
 * Notification page that informs the user of any data backups 
 * and their location during rollback.
 *
 */
public class RollbackBackupNotificationPage extends AbstractBackupNotificationPage {

    /**
     * Uses the default page title from the base class.
     */
    public RollbackBackupNotificationPage() {
        super();
    }

    /**
     * Rollback wording for why the backups were made.
     */
    public String getNotificationText() {         
        return Messages.getString("RollbackBackupNotificationPage.notificationText");  //$NON-NLS-1$
    }

    public String getBackupActionText() {
        return Messages.getString("RollbackBackupNotificationPage.backupActionText");  //$NON-NLS-1$
    } 
}
