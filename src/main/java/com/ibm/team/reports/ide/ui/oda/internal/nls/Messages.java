/*
 * Looks up localized UI strings from one resource bundle loaded at class initialization; a missing
 * key yields the key wrapped in exclamation marks instead of throwing.
 */
package com.ibm.team.reports.ide.ui.oda.internal.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

  private static final String BUNDLE_NAME = "com.ibm.team.reports.ide.ui.oda.internal.nls.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {
    // prevent instantiation
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
