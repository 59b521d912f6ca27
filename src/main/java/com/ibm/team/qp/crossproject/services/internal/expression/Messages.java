/*
 * Looks up localized strings for this package from its messages resource bundle through
 * CommonMessages.
 */
package com.ibm.team.qp.crossproject.services.internal.expression;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages
{
    private final static String BUNDLE_NAME = "com.ibm.team.qp.crossproject.services.internal.expression.messages"; //$NON-NLS-1$

    public static String getString(String key)
    {
        return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }
}
