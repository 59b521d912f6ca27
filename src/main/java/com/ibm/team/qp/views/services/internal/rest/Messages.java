/*
 * Looks up localized strings by key in this package's messages bundle, such as the
 * renderer-not-found text in DataRequestHandler.
 */
package com.ibm.team.qp.views.services.internal.rest;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.qp.views.services.internal.rest.messages"; //$NON-NLS-1$

    public static String getString(String key) {
        return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }
}
