/*
 * Looks up localized strings from one resource bundle, either directly or through ClientMessages
 * for client-facing text. A missing key does not throw: it returns the key wrapped in exclamation
 * marks, so key foo yields !foo!.
 */
package com.ibm.team.rtc.relm.internal;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  
  private static final String BUNDLE_NAME = "com.ibm.team.rtc.relm.internal.messages"; //$NON-NLS-1$
  
  /**
   * Loaded once during class initialization; if the bundle is missing, loading this class fails.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
  
  private static final Messages SELF = new Messages();
  
  private Messages() {
    // Hide
  }
  
  public static String getClientString(final String key) {
    try {
      return ClientMessages.getString(SELF, BUNDLE_NAME, key);
    } catch(final MissingResourceException e) {
      return '!' + key + '!';
    }
  }
  
  public static String getString(final String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch(final MissingResourceException e) {
      return '!' + key + '!';
    }
  }
  
}
