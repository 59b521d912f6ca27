/*
 * Looks up localized strings by key in this package's messages resource bundle through
 * CommonMessages, anchored to this class.
 */
package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {
    
    private static final String BUNDLE_NAME = "com.ibm.team.qp.cql.workitem.services.internal.query.messages"; //$NON-NLS-1$

    public static String getString(String key) {
        return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

}
