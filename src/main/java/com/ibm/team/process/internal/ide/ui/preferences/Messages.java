/*
 * Gives the preference pages their translated strings: when the class first initializes, NLS reads
 * the messages bundle named below and sets each public static field from the key of the same name.
 */
package com.ibm.team.process.internal.ide.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * NLS finds the bundle's properties file by this base name, so it must match where that file
     * lives.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.preferences.messages"; //$NON-NLS-1$

    /**
     * Each field name is also its key in the bundle, so renaming a field needs the matching key
     * renamed too.
     */
    public static String AbstractSyntaxColorPreferencePage_0;

    public static String AbstractSyntaxColorPreferencePage_1;

    public static String AbstractSyntaxColorPreferencePage_2;

    public static String AbstractSyntaxColorPreferencePage_3;

    public static String AbstractSyntaxColorPreferencePage_4;

    public static String AbstractSyntaxColorPreferencePage_5;

    public static String AbstractSyntaxColorPreferencePage_6;

    public static String AbstractSyntaxColorPreferencePage_7;

    public static String AbstractSyntaxColorPreferencePage_8;

    public static String ProcessSpecificationEditorPreferencePage_0;

    public static String ProcessSpecificationEditorPreferencePage_1;

    public static String ProcessSpecificationEditorPreferencePage_2;

    public static String ProcessSpecificationEditorPreferencePage_3;

    public static String ProcessStateEditorPreferencePage_0;

    public static String ProcessStateEditorPreferencePage_1;

    public static String ProcessStateEditorPreferencePage_3;

    public static String ProcessStateEditorPreferencePage_5;

    public static String TeamCustomizationEditorPreferencePage_0;

    public static String TeamCustomizationEditorPreferencePage_1;

    public static String TeamCustomizationEditorPreferencePage_2;

    public static String TeamCustomizationEditorPreferencePage_3;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The class is only a holder: its fields are read statically, with no instance.
     */
    private Messages() {
    }
}
