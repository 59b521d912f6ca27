/*
 * Looks up messages in the helper package's bundle through CommonMessages, passing the singleton
 * instance, and returns the key wrapped as "!key!" when the bundle has no entry for it.
 */
package com.ibm.team.enterprise.automation.common.helper;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

public class Messages {
    
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.automation.common.helper.messages"; //$NON-NLS-1$

    private static final Messages SELF = new Messages();
    
    private Messages(){
    }

    public static String getCommonString(String key) {
        try {
            return CommonMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
        }
    }
}
