package com.ibm.team.install.rtc.cqconnector.backup.ui;

/**
 * Notification page that informs the user of any data backups 
 * and their location during update.
 *
 */
public class UpdateBackupNotificationPage extends AbstractBackupNotificationPage {

    /**
     * Uses the default page title from the base class.
     */
    public UpdateBackupNotificationPage() {
        super();               
    }

    public String getNotificationText() {        
        // Update wording for why the backups were made.
        return Messages.getString("UpdateBackupNotificationPage.notificationText");
    }

    public String getBackupActionText() {
        return Messages.getString("UpdateBackupNotificationPage.backupActionText");
    }

}
