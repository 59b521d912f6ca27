/*
 * Supplies localized message text for the source control utilities. When the class is first
 * loaded, its static initializer asks Eclipse NLS to read the properties bundle named by
 * BUNDLE_NAME. NLS then copies each entry into the public static String field whose name matches
 * the key, so callers read the fields directly and need no setup call.
 */
package com.ibm.team.build.extensions.toolkit.internal.scmutilities.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.build.extensions.toolkit.internal.scmutilities.nls.messages"; //$NON-NLS-1$
    public static String ASS_REQUIRED_NAME;
    public static String CCT_EXCEPTION;
    public static String CCT_REQUIRED;
    public static String CCT_SUCCESSFUL;
    public static String CMS_REQUIRED_NAME;
    public static String CST_EXCEPTION;
    public static String CST_REQUIRED;
    public static String CST_REQUIRED_NAME;
    public static String CST_REQUIRED_DESCRIPTION;
    public static String CST_SUCCESSFUL;
    public static String DST_EXCEPTION;
    public static String DST_NOTFOUND;
    public static String DST_PREVIEW;
    public static String DST_REQUIRED;
    public static String DST_REQUIRED_NAME;
    public static String DST_SUCCESSFUL;
    public static String DWS_EXCEPTION;
    public static String DWS_NOTFOUND;
    public static String DWS_SUCCESSFUL;
    public static String DTS_REQUIRED_NAME;
    public static String GCW_CURRENT_DELIVER_FLOW_NOT_SET;
    public static String GCW_DEFAULT_DELIVER_FLOW_NOT_SET;
    public static String GCW_CHANGESET_NOT_LINKED_TO_WORKITEM;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The constructor is private because the class only carries static fields and is never
     * instantiated.
     */
    private Messages() {
    }
}
