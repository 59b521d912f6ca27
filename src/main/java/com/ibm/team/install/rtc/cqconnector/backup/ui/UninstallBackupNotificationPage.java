package com.ibm.team.install.rtc.cqconnector.backup.ui;

public class UninstallBackupNotificationPage extends AbstractBackupNotificationPage {

    public UninstallBackupNotificationPage() {
        super();               
    }

    public String getNotificationText() {        
        return Messages.getString("UninstallBackupNotificationPage.notificationText"); //$NON-NLS-1$
    }

    /**
     * Null means there is no action text for uninstall.
     */
    public String getBackupActionText() {
        // uninstall does not need to show the action table result
        return null;
    }


}
