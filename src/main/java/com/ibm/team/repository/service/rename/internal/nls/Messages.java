package com.ibm.team.repository.service.rename.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME =
      "com.ibm.team.repository.service.rename.internal.nls.messages"; //$NON-NLS-1$

  /**
   * Loaded once when the class initializes. A missing bundle makes class initialization fail.
   */
  private static final ResourceBundle RESOURCE_BUNDLE =
      ResourceBundle.getBundle(BUNDLE_NAME);

  /**
   * A missing key does not throw. It returns the key wrapped in '!', e.g.
   * "!RepoComponentURLProvider.CLMHelp!", so the gap shows up in the output text.
   */
  public static String getServerString(String key) {
    String value;
    try {
      value = RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      value = '!' + key + '!';
    }
    return value;
  }

  /**
   * Look up the given key in this bundle's messages for client use.
   *
   * @param key - the key in the resource bundle
   * @return the message for the given key.
   */
  public static String getClientString(String key) {
    String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
     return value;
  }

  private Messages() { // private; don't construct.
  }
}
