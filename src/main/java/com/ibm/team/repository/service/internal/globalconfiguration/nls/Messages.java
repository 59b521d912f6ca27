/*
 * Resolves keys against one properties bundle, loaded when the class initializes: server strings
 * are read and optionally formatted here, and client strings are handed to ClientMessages.
 */
package com.ibm.team.repository.service.internal.globalconfiguration.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Looks up localized server and client messages from the message bundle.
 */
public class Messages {
   private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.globalconfiguration.nls.messages";

   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

   public static String getServerString(String key, Object... vars){
      String value = null;
      try {
         value = RESOURCE_BUNDLE.getString(key);
         // Binding runs only when arguments are passed, so otherwise a pattern's placeholders are
         // returned as they are.
         if (vars.length > 0) value = NLS.bind(value, vars);
      } catch (MissingResourceException e) {
         // A missing key returns the key wrapped in exclamation marks, e.g. foo becomes !foo!,
         // rather than an exception.
         value = new StringBuilder().append('!').append(key).append('!').toString();
      }
      return value;
   }

   public static String getClientString(String key){
      String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
      return value;
   }

   private Messages() {
   }
}
