package com.ibm.team.repotools.commands.local.internal.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * NLS messages of this plugin.
 */
public class Messages {

  /** NLS messages for the used NLS strings */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.team.repotools.commands.local.internal.nls.messages"); //$NON-NLS-1$

  /**
   * Returns the NLS string in the current locale with the defined <code>key</code>. If no such string exists, a default
   * string '!key!' is returned.
   * 
   * @param key key of the requested NLS string
   * @return NLS string in the current locale with the defined <code>key</code>
   */
  public static String getString(String key) {
    // A missing key returns "!key!" instead of throwing, e.g. "!VerifyCommand.VerifyFailed!", so
    // an untranslated message shows up in the output.
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }

  /** Private constructor to prevent instantiation */
  private Messages() {
  }

}
