/*
 * Resolves a message key against the com.ibm.team.qp.internal.rest.messages bundle through
 * CommonMessages, passing this class with the bundle name.
 */
package com.ibm.team.qp.internal.rest;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.qp.internal.rest.messages";

    public static String getString(String key) {
        return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }
}
