package com.ibm.team.repository.jdbcdriver.internal.db2z;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility to get the message from the message keys.
 * 
 */
public class Messages {

  private static final String BUNDLE_NAME = "com.ibm.team.repository.jdbcdriver.internal.db2z.messages"; //$NON-NLS-1$

  /**
   * Loaded once at class initialization; a missing bundle makes this class unusable.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  /**
   * Obtain the string associated with the given key.
   * 
   * @param key the message key
   * @return string associated with the key, if none it returns !KEY! with KEY the input argument
   */
  public static String getString(String key) {
    String result;
    try {
      result = RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // Throws instead of falling back when the key differs from an existing one only by the
      // prefix.
      checkForWrongKey(key);
      result = new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
    }
    return result;
  }

  /**
   * Fails if the missing key only differs from an existing key by the "_NoId." prefix.
   */
  private static void checkForWrongKey(String key) {
    String prefix = "_NoId.";
    boolean prefixExists = key.startsWith(prefix);
    // Toggles the prefix, so "_NoId.foo" is checked as "foo" and "foo" as "_NoId.foo".
    String newKey = prefixExists ? key.substring(prefix.length()) : new StringBuilder(String.valueOf(prefix)).append(key).toString();
    try {
      RESOURCE_BUNDLE.getString(newKey);
      String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", new Object[] { key, newKey });

      System.err.println(error);
      // This RuntimeException is not a MissingResourceException, so the catch below lets it escape
      // to the caller.
      throw new RuntimeException(error);
    } catch (MissingResourceException e) {
    }
  }

  private Messages() {
  }
}
