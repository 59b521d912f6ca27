/*
 * Looks up localized strings by key from the package's messages resource bundle through the shared
 * message helper.
 */
package com.ibm.team.qp.crossproject.views.services.internal;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.qp.crossproject.views.services.internal.messages"; //$NON-NLS-1$

    public static String getString(String key){
        return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

}
