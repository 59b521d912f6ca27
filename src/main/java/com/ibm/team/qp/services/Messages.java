/*
 * Looks up localized strings by key in the services message bundle through CommonMessages and is
 * never instantiated.
 */
package com.ibm.team.qp.services;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.qp.services.messages"; //$NON-NLS-1$

    private Messages() {
    }

    public static String getString(String key) {
        return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }
}
