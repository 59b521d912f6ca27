/*
 * Holds localized message text. The static block calls NLS.initializeMessages, which fills each
 * public static String field from the properties bundle named by BUNDLE_NAME, matching keys to
 * field names.
 */
package com.ibm.team.enterprise.smpe.client.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.smpe.client.nls.messages"; //$NON-NLS-1$

    public static String MCS_UNSUPPORTED_HFS_OPERAND;

    public static String MCS_UNSUPPORTED_JAR_OPERAND;

    public static String MCS_UNSUPPORTED_JARUPD_OPERAND;

    public static String MCS_UNSUPPORTED_STATEMENT_TYPE;

    public static String MCS_UNSUPPORTED_STATEMENT_TYPE_UPD;

    public static String PKG_LANGUAGE_PARSER_EXCEPTION;

    public static String QRY_FACTORY_REQUIRED_PROJECTAREA;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }

    private Messages() {
    }
}
