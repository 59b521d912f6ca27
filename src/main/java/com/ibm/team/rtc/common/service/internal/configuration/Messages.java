/*
 * Resolves localized strings by key from this package's messages bundle, through CommonMessages
 * with this class as the lookup anchor.
 */
package com.ibm.team.rtc.common.service.internal.configuration;

import com.ibm.team.repository.common.util.CommonMessages;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.rtc.common.service.internal.configuration.messages";

    public static String getString(String key) {
        return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }
}
