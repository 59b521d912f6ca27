package com.ibm.team.integration.auth.sdk.nls;

import com.ibm.team.integration.serviceability.common.localization.MessageBundle;

/**
 * The messages of this package, from the bundle com.ibm.team.integration.auth.sdk.nls.messages.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.integration.auth.sdk.nls.messages"; //$NON-NLS-1$

    public static final MessageBundle bundle = new MessageBundle(BUNDLE_NAME, Messages.class.getClassLoader());

    private Messages() {
    }
}
