package com.ibm.team.repository.service.internal.discovery.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class Messages {
  private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.discovery.nls.messages"; //$NON-NLS-1$

  /**
   * Loaded once when the class initializes; a missing bundle makes getBundle throw, so class
   * initialization fails.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  /**
   * Returns the string that is located into the nls resource bundle.
   * @param key   the key of the string.
   * @return String a string belonged to the client
   */
  public static String getClientString(final String key) {
      String s = ClientMessages.getString(
              Messages.class, "com.ibm.team.repository.service.internal.discovery.nls.messages", key); //$NON-NLS-1$
      return s;
  }

  /**
   * Returns the string that is located into the nls resource bundle.
   *
   * @param key The key of the string
   * @param locale The locale
   * @return String a localized string
   */
  public static String getClientString(final String key, final java.util.Locale locale) {
      java.util.Vector<Locale> locales = new java.util.Vector<Locale>(1);
      // A null locale leaves the enumeration empty rather than holding a null entry.
      if (locale != null) {
          locales.add(locale);
      }
      String s = ClientMessages.getString(
              Messages.class, "com.ibm.team.repository.service.internal.discovery.nls.messages", key, //$NON-NLS-1$
              locales.elements());
      return s;
  }

  /**
   * Returns the string that is located into the nls resource bundle
   * @param key   the key of the string.
   * @return      the string.
   */
  public static String getServerString(final String key) {
      try {
          return RESOURCE_BUNDLE.getString(key);
      } catch (java.util.MissingResourceException e) {
          // This can throw instead of returning when the key only differs by the "_NoId." prefix.
          checkForWrongKey(key);
          // An unknown key comes back as "!key!", for example "!foo!", so the gap shows in the
          // output.
          return '!' + key + '!';
      }
  }

  /**
   * Flips the "_NoId." prefix, so "foo" is checked as "_NoId.foo" and "_NoId.foo" as "foo"; if
   * that key exists, the caller used the wrong form.
   */
  private static void checkForWrongKey(final String key) {
      String prefix = "_NoId."; //$NON-NLS-1$
      boolean prefixExists = key.startsWith(prefix);

      String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;

      try {
          RESOURCE_BUNDLE.getString(newKey);
          String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
          System.err.println(error);
          // The catch only handles MissingResourceException, so this exception reaches the caller.
          throw new RuntimeException(error);
      } catch (java.util.MissingResourceException e) {
          // this is expected
      }
  }

  private Messages() {
      // this class may not be instantiated
  }
}
