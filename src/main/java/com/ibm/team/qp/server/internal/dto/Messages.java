package com.ibm.team.qp.server.internal.dto;

import com.ibm.team.repository.common.util.CommonMessages;

/**
 * DTO Messages class.
 * 
 * Provides access to the localized translated strings for the DTO implementation.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.qp.server.internal.messages"; //$NON-NLS-1$
    
    /**
     * Gets a string for a given key from this implementations.
     * 
     * @param key
     *            The key for the desired string.
     * @return The string for the given key.
     */
    public static String getString(String key) {
        // Looks up key in the resource bundle named by BUNDLE_NAME, using this class to locate the
        // bundle.
        return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

}
