/*
 * Looks up strings in the helper package's messages bundle through CommonMessages, passing a
 * single private instance.
 */
package com.ibm.team.enterprise.internal.promotion.common.helper;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.promotion.common.helper.messages";
	
	private static final Messages SELF;
    
    static {
    	SELF = new Messages();
    }
    
    private Messages() {
    	// do nothing
    }
    
    public static String getCommonString(String key) {
        try {
            return CommonMessages.getString(SELF, BUNDLE_NAME, key);
        }
		catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks instead of throwing. For
            // example, 'ValidationHelper.0' becomes '!ValidationHelper.0!'.
            return "" + '!' + key + '!'; //$NON-NLS-1$
        }
    }
    
}
