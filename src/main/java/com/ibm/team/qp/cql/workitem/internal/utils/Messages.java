package com.ibm.team.qp.cql.workitem.internal.utils;

import com.ibm.team.repository.common.util.CommonMessages;

/**
 * Access to the localized strings of this package.
 */
public class Messages {

    /**
     * Base name of the properties bundle that keys such as OPERATORS_AND are read from.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.qp.cql.workitem.internal.utils.messages"; //$NON-NLS-1$

    public static String getString(String key) {
    	return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

}
