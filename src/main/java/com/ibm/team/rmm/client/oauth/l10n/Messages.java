/*
 * Loads the localized messages bundle once at class initialization and serves key lookups, along
 * with a few message constants resolved at that time.
 */
package com.ibm.team.rmm.client.oauth.l10n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "com.ibm.team.rmm.client.oauth.l10n.messages";//$NON-NLS-1$
  private static final ResourceBundle RESOURCE_BUNDLE;
  /**
   * Must stay above the constant fields, because static initializers run in textual order and
   * getString would otherwise see a null bundle. A missing bundle makes getBundle throw, which
   * fails class initialization.
   */
  static
  {
    RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
  }

  private Messages()
  {
  }

  public static final String OAUTH_PROBLEM1 = getString("Oauth.Problem1");
  public static final String OAUTH_PROBLEM2 = getString("Oauth.Problem2");

  public static final String OAUTH_HOSTNAME_MISMATCH = getString("ServerCertifiateHostnameMismatch");

  public static String getString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)
    {
    }
    // A missing key yields the key wrapped in exclamation marks instead of throwing; for example,
    // Oauth.Problem1 becomes !Oauth.Problem1!.
    return '!' + key + '!';
  }
}
