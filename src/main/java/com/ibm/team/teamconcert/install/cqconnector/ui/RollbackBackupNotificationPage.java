/*
 * Fills the backup notification page with the rollback notification text and the rollback action
 * text, which is shown bold and red.
 */
package com.ibm.team.teamconcert.install.cqconnector.ui;

public class RollbackBackupNotificationPage extends AbstractBackupNotificationPage {

  @Override
  public String getNotificationText() {
    return Messages.getString("RollbackBackupNotificationPage.notificationText");
  }

  @Override
  public String getBackupActionText() {
    return Messages.getString("RollbackBackupNotificationPage.backupActionText");
  }

}
