/*
 * Looks up strings in the representations message bundle, loaded once when the class initializes,
 * for server use, and through ClientMessages with this class's single instance for client use. A
 * missing key returns the key wrapped in exclamation marks, so key abc gives "!abc!".
 */
package com.ibm.team.process.internal.authoring.jfs.representations;

import com.ibm.team.process.internal.jfs.utils.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "com.ibm.team.process.internal.authoring.jfs.representations.messages";
  /**
   * The only instance, created solely to be passed to ClientMessages.
   */
  private static final Messages SELF = new Messages();
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {
  }

  public static String getServerString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A char plus a String concatenates, so '!' + key + '!' yields a String and not a numeric
      // sum.
      return '!' + key + '!';
    }
  }

  public static String getClientString(String key) {
    try {
      return ClientMessages.getString(SELF, BUNDLE_NAME, key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
