package com.ibm.team.enterprise.internal.deployment.service.nls;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.deployment.service.nls.messages"; //$NON-NLS-1$

    /**
     * Static initializers run in textual order, so SELF exists before initializeMessages and is
     * ready for getCommonString.
     */
    private static final Messages SELF = new Messages();

    static {
        // Initialize NLS
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }

    private Messages() {
    }

    /**
     * Returns the specified shared string from the specified bundle.
     *
     * @param key
     *            The key in the bundle or in the shared string bundle.
     * @return The externalized string or a message to indicate that the string could not be found in
     *         the bundles.
     */
    public static String getCommonString(String key) {
        try {
            return CommonMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in '!', so "Foo" yields "!Foo!" rather than an
            // exception.
            return '!' + key + '!';
        }
    }

    /**
     * Field names must match keys in the bundle exactly for NLS to fill them.
     */
    public static String DeploymentService_Message_50E;

    public static String WorkItemReport_SUMMARY_TEXT;
}
