/*
 * Resolves a message key against the com.ibm.team.qp.templated.messages bundle through
 * CommonMessages, passing this class along.
 */
package com.ibm.team.qp.templated;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.qp.templated.messages";

    public static String getString(String key) {
        return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }
}
