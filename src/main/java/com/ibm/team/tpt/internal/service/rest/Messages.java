package com.ibm.team.tpt.internal.service.rest;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME =
      "com.ibm.team.tpt.internal.service.rest.messages"; //$NON-NLS-1$

  /**
   * The bundle is loaded once when the class initialises. If it is missing, getBundle throws and
   * the class fails to load.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages()
  {
    // should not be instantiated
  }

  /**
   * @param key the key for the string to fetch
   * @return the translated string corresponding to the given key
   */
  public static String getServerString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key returns "!key!" instead of throwing, so the gap shows in the text.
      return '!' + key + '!';
    }
  }
  
  /**
   * @param key the key for the string to fetch
   * @return the translated string corresponding to the given key
   */
  public static String getClientString(String key)
  {
    // Client strings come through ClientMessages from the same bundle name.
    return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
  }
}
