/*
 * Looks up localized text in one resource bundle, either as server text with optional argument
 * binding or as client text through ClientMessages.
 */
package com.ibm.team.repository.service.vvc.sdk.internal.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages
{

  private static final String BUNDLE_NAME = "com.ibm.team.repository.service.vvc.sdk.internal.nls.messages"; //$NON-NLS-1$
  /**
   * Loaded once during class initialization. If the bundle cannot be found, initializing the class
   * fails.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  /**
   * Translates a server side externalized string.
   */
  public static String getServerString(final String key, final Object... vars)
  {
    String value;

    try
    {
      value = RESOURCE_BUNDLE.getString(key);
      // Without arguments the bundle text is returned unbound.
      if (vars.length > 0)
      {
        value = NLS.bind(value, vars);
      }
    }
    catch (MissingResourceException e)
    {
      // A missing key returns the key between exclamation marks, such as !someKey!, instead of
      // throwing.
      value = '!' + key + '!';
    }

    return value;
  }

  public static String getClientString(final String key)
  {
    String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    return value;
  }

  private Messages()
  {
  }
}
