/*
 * Fills the backup notification page with the uninstall notice only; returning null for the action
 * text leaves out the red line.
 */
package com.ibm.team.teamconcert.install.cqconnector.ui;

public class UninstallBackupNotificationPage extends AbstractBackupNotificationPage {

  @Override
  public String getNotificationText() {
    return Messages.getString("UninstallBackupNotificationPage.notificationText"); //$NON-NLS-1$
  }

  @Override
  public String getBackupActionText() {
    return null;
  }

}
