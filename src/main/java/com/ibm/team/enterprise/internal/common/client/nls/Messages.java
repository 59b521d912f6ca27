/*
 * Holds localized client message strings as public static fields, filled from a properties bundle
 * when the class is first initialized, so callers simply read fields such as
 * ZComponent_PROJECT_NAME_INVALID.
 */
package com.ibm.team.enterprise.internal.common.client.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages of the enterprise common client.
 * 
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle, whose keys must match the field names below exactly.
     */
    private static final String BUNDLE_NAME =
            "com.ibm.team.enterprise.internal.common.client.nls.messages"; //$NON-NLS-1$

    private Messages() {
    }

    /**
     * NLS sets each field from the bundle key with the same name.
     */
    public static String EnterpriseConfigurationCache_FETCHING_ITEM;
    public static String ZComponent_PROJECT_ALREADY_EXISTS;
    public static String ZComponent_INVALID_SPACE_IN_ZCOMPONENT_PROJECT;
    public static String ZComponent_PROJECT_NAME_INVALID;
    public static String ZComponent_PROJECT_NOT_ZCOMPONENT;
    public static String ZComponent_INVALID_SPACE_IN_ZFILE;
    public static String ZComponent_ZFILE_NAME_INVALID;
    public static String ZComponent_INVALID_SPACE_IN_ZFOLDER;
    public static String ZComponent_ZFOLDER_NAME_INVALID;
    public static String ZHfsComponent_PROJECT_NAME_EXISTS;
    public static String ZHfsComponent_INVALID_NAME_SPACE;
    public static String ZHfsComponent_PROJECT_NAME_INVALID;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }
}
