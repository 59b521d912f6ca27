package com.ibm.team.integration.lqe.lib.httpclient.rdf.nls;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalize Strings.
 * 
 */
public class Messages {
  private static final String BUNDLE_NAME = "com.ibm.team.integration.lqe.lib.template.nls.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {
  }

  /**
   * Add detailed errorMessage if possible.<br/>
   * Appends the key's explanation and user action texts, when present, using the
   * ErrorMessage.ServerExplanation and ErrorMessage.ServerActions patterns.
   */
  private static String getServerExtendedString(String key, String origString) {
    String eMsg = origString;
    try {
      String explanation;
      // do nothing if there isn't any explanation/action for the errorMessage
      explanation = RESOURCE_BUNDLE.getString(key + ".explanation");
      // The action pattern below wraps this result, so the explanation always sits inside the
      // action text.
      eMsg = MessageFormat.format(RESOURCE_BUNDLE.getString("ErrorMessage.ServerExplanation"), eMsg,
          explanation);
    }
    catch (MissingResourceException e) {
      // if no explanation/action text is available then just use the original errorMessage
    }
    try {
      String action = RESOURCE_BUNDLE.getString(key + ".useraction");
      eMsg = MessageFormat.format(RESOURCE_BUNDLE.getString("ErrorMessage.ServerActions"), eMsg,
          action);
    }
    catch (MissingResourceException e) {
      // if no explanation/action text is available then just use the original errorMessage
    }
    return eMsg;
  }

  /**
   * A missing key gives "!key!", so "Foo" gives "!Foo!", unless checkForWrongKey throws first.
   */
  public static String getServerString(String key) {
    try {
      return getServerExtendedString(key, RESOURCE_BUNDLE.getString(key));
    }
    catch (MissingResourceException e) {
    }
    checkForWrongKey(key);
    return '!' + key + '!';
  }

  private static void checkForWrongKey(String key) {
    String nId = "_NoId.";
    boolean prefixExists = key.startsWith(nId);
    // Toggles the "_NoId." prefix: "_NoId.Foo" becomes "Foo", and "Foo" becomes "_NoId.Foo". If
    // the toggled key exists, this throws instead of returning the placeholder.
    String newKey = prefixExists ? key.substring(nId.length()) : nId + key;
    try {
      RESOURCE_BUNDLE.getString(newKey);
      String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey);
      System.err.println(error);
      throw new RuntimeException(error);
    }
    catch (MissingResourceException e) {
      // don't do anything
    }
  }
}
