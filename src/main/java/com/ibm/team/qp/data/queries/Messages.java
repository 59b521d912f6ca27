/*
 * Looks up localized strings for this package by key from its resource bundle through
 * CommonMessages.
 */
package com.ibm.team.qp.data.queries;

import com.ibm.team.repository.common.util.CommonMessages;

@SuppressWarnings("nls")
public class Messages {

    /**
     * Base name of the bundle that keys are read from.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.qp.data.queries.messages";

    public static String getString(String key) {
        return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

}
