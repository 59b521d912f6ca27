/*
 * Holds the cleanup listener's localized messages: when the class loads, the static block has NLS
 * fill each public static field from the messages bundle, matching field names to keys.
 */
package com.ibm.team.enterprise.deployment.toolkit;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.ibm.team.enterprise.deployment.toolkit.messages"; //$NON-NLS-1$

  public static String DeploymentCleanupListener_CLEANING_UP_DEPLOY_PACKAGE_DIR_INFO_MSG;

  public static String DeploymentCleanupListener_CLEANING_UP_RESTORE_MAPPING_FILE_INFO_MSG;

  public static String DeploymentCleanupListener_FAILED_CLEAN_RESTORE_MAPPING_FILE;

  public static String DeploymentCleanupListener_FAILED_CLEANUP_PACKAGE_DIR;
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {
  }
}
