/*
 * Looks up the UI strings by key in the package's message bundle, which is loaded once when the
 * class is initialized.
 */
package com.ibm.team.teamconcert.install.cqconnector.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "com.ibm.team.teamconcert.install.cqconnector.ui.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE =
      ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {}

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key comes back wrapped in exclamation marks, for example "!Foo.bar!", so the gap
      // shows in the UI instead of an exception.
      return '!' + key + '!';
    }
  }
}
