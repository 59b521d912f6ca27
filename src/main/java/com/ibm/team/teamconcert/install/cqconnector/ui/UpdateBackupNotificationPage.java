/*
 * Fills the backup notification page with the update notification text and the update action text,
 * which is shown bold and red.
 */
package com.ibm.team.teamconcert.install.cqconnector.ui;

public class UpdateBackupNotificationPage extends AbstractBackupNotificationPage {

  @Override
  public String getNotificationText() {
    return Messages.getString("UpdateBackupNotificationPage.notificationText");
  }

  @Override
  public String getBackupActionText() {
    return Messages.getString("UpdateBackupNotificationPage.backupActionText");
  }

}
