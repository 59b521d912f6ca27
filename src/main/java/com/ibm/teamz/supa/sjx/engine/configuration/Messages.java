/*
 * Localized strings reporting whether a configuration handler is active or disabled; the static
 * block lets NLS assign each field the bundle value keyed by its name.
 */
package com.ibm.teamz.supa.sjx.engine.configuration;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.teamz.supa.sjx.engine.configuration.messages"; //$NON-NLS-1$

    public static String ConfigurationUpdater_CONFIGURATION_HANDLER_IS_ACTIVE;

    public static String ConfigurationUpdater_CONFIGURATION_HANDLER_IS_DISABLED;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
