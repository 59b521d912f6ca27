/*
 * Holds the localized strings for this package. When the class is first loaded, the static
 * initializer has NLS fill each public static field from the bundle entry of the same name.
 */
package com.ibm.team.process.internal.ide.ui.extension;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle; the field names below must match its keys.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.extension.messages";//$NON-NLS-1$
    
    public static String CategoryExtension_2;
    public static String OperationExtension_0;
    public static String ProcessExtension_3;
    public static String ProcessExtension_4;
    public static String ProcessExtension_6;
    public static String ProcessExtensionRegistry_0;
    public static String ProcessExtensionRegistry_14;
    public static String ProcessExtensionRegistry_16;
    public static String ProcessExtensionRegistry_18;
    public static String ProcessExtensionRegistry_20;
    public static String ProcessExtensionRegistry_2;
    public static String ProcessExtensionRegistry_3;
    public static String ProcessExtensionRegistry_4;
    public static String ProcessExtensionRegistry_7;
    public static String ProcessExtensionRegistry_8;
    public static String ProcessExtensionRegistry_9;
    public static String UserPreviewPartRegistry_0;    
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is used only through its static fields.
     */
    private Messages() {
    }
}
