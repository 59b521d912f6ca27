package com.ibm.team.enterprise.build.common.promotion.nls;

import com.ibm.team.enterprise.common.common.MessagesFile;
import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

/**
 *
 * Messages
 *
 * Common messages
 *
 */
public class Messages {
    /**
     * Bundle name
     */
    private static final String BUNDLE_NAME = MessagesFile.get(Messages.class);
    /**
     * Message file
     */
    private static final Messages SELF = new Messages();
     /**
      * SELF is the only instance and is passed to CommonMessages as the owner of the bundle
      * lookup.
      */
     private Messages() {
        // All Strings are static
    }

    /**
     * Returns the message for a common key
     * @param key key
     * @return the message for a common key
     */
    public static String getCommonString(String key) {
        try {
            return CommonMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            // A missing key does not throw. It shows up as the key wrapped in exclamation marks,
            // so "x" gives "!x!".
            return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
        }
    }
  }
