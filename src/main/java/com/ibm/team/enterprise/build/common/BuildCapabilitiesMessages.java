/*
 * Holds translatable text for build capability labels as public static String fields, filled once
 * when the class loads. The static block passes the bundle name to NLS.initializeMessages, which
 * sets each field to the bundle value whose key matches the field name; callers then read the
 * fields directly.
 */
package com.ibm.team.enterprise.build.common;

import com.ibm.team.enterprise.common.common.MessagesFile;

import org.eclipse.osgi.util.NLS;

/**
 * This is the class that manages access to translatable strings
 * 
 */
public class BuildCapabilitiesMessages extends NLS {

    /**
     * Must be assigned before the static block runs, which holds because static initializers run
     * in source order.
     */
    private static final String BUNDLE_NAME = MessagesFile.get( BuildCapabilitiesMessages.class, "buildcapabilitiesmessages" ); //$NON-NLS-1$

    /**
     * Each field is set from the bundle entry whose key equals its name, so renaming a field also
     * requires renaming its key.
     */
    public static String BuildCapabilitiesUtil_ALWAYS_BUILD_COMPONENT_SUPPORT;
    public static String BuildCapabilitiesUtil_BUILD_LOG;
    public static String BuildCapabilitiesUtil_CONDITIONAL_SYSDEF_SUPPORT;
    public static String BuildCapabilitiesUtil_DELETE_OUTPUT_SUPPORT;
    public static String BuildCapabilitiesUtil_DELETE_OUTPUT_SUPPORT_V2;
    public static String BuildCapabilitiesUtil_DEPLOYTYPE_SUPPORT;
    public static String BuildCapabilitiesUtil_HFS;
    public static String BuildCapabilitiesUtil_INSTREAMDD_SUPPORT;
    public static String BuildCapabilitiesUtil_LOG_LOADING_SUPPORT;
    public static String BuildCapabilitiesUtil_SEQUENTIAL_SUPPORT;
    public static String BuildCapabilitiesUtil_SIMULATION_SUPPORT;
    public static String BuildCapabilitiesUtil_TRANSLATOR_OUTPUT_RENAMING;
    public static String BuildCapabilitiesUtil_ZOS_LINKEDIT_SUPPORT;
    public static String BuildCapabilitiesUtil_LOCAL_PROPERTIES;
    public static String BuildCapabilitiesUtil_HFS_PROPERTIES;
 
    static {
        // initialize resource bundle
        NLS.initializeMessages( BUNDLE_NAME, BuildCapabilitiesMessages.class );
        new BuildCapabilitiesMessages();
    }

    private BuildCapabilitiesMessages() {}
}
