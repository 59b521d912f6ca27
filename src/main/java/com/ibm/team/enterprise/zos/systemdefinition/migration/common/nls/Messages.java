/*
 * Loads the named message bundle through Eclipse NLS at class initialization, filling
 * ERROR_NO_MIGRATOR_FOUND with its localized text.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common.nls;

import org.eclipse.osgi.util.NLS;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.zos.systemdefinition.migration.common.nls.messages";

    public static String ERROR_NO_MIGRATOR_FOUND;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }

    private Messages() {}
}
