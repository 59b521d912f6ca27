/*
 * Holds the localized strings used by the two editor classes. When the class loads, NLS fills each
 * public static String field from the properties bundle named by BUNDLE_NAME, matching keys to
 * field names, so renaming a field requires renaming its bundle key as well.
 */
package com.ibm.team.filesystem.internal.ide.java.ui.deliver.editors;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.filesystem.internal.ide.java.ui.deliver.editors.messages"; //$NON-NLS-1$

    public static String RequireTestRunAspectEditor_0;

    public static String RequireTestRunAspectEditor_1;

    public static String RequireTestRunAspectEditor_2;

    public static String RequireTestRunAspectEditor_3;

    public static String RequireTestRunAspectEditor_4;

    public static String RequireTestRunAspectEditor_5;

    public static String RequireTestRunAspectEditor_6;

    public static String RequireTestRunAspectEditor_7;

    public static String RequireTestRunAspectEditor_9;

    public static String RequireTestRunAspectEditor_10;

    public static String RequireTestRunAspectEditor_11;

    public static String ProcessDefinitionsAspectEditorFactory_0;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so that no instances are made; the fields are only read statically.
     */
    private Messages() {
    }
}
