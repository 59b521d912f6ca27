/*
 * Exposes localized message texts as public static strings that NLS fills from the messages
 * properties bundle when the class is first loaded, each field taking the bundle key of the same
 * name.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.utilities.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.smpe.toolkit.internal.utilities.nls.messages"; //$NON-NLS-1$
    
    public static String CDD_TASKLIB_REQUIRED_DSN; 

    public static String CDD_TASKLIB_NONUNIQUE_NAME;

    public static String CDD_SYSLIB_REQUIRED_DSN; 

    public static String CDD_SYSLIB_NONUNIQUE_NAME;

    public static String GJL_NOTFOUND_LOCATION;
    
    public static String GJL_NOTVALID_LOCATION;
    
    public static String GBL_NOTFOUND_LOCATION;
    
    public static String GBL_NOTVALID_LOCATION;
    


    static {
        // initialize resource bundle
                       NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }

    /**
     * Private so the holder is only instantiated inside its own static block.
     */
    private Messages() {}
}
