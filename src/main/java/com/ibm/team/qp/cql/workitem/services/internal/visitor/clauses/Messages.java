/*
 * Looks up localized message strings for the clause visitors by key, using this package's message
 * bundle through CommonMessages.
 */
package com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.qp.cql.workitem.services.internal.visitor.clauses.messages"; //$NON-NLS-1$

    public static String getString(String key) {
        return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

}
