/*
 * Holds the translated strings for the init args table and button. NLS fills them from the bundle
 * in BUNDLE_NAME when the class loads, matching each field name to a bundle key.
 */
package com.ibm.team.connector.scm.cc.ide.ui.properties.initargs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.cc.ide.ui.properties.initargs.messages"; //$NON-NLS-1$
    public static String InitArgsTableColumns_INITARGS_COLUMN_NAME_2;
    public static String InitArgsTableColumns_INITARGS_COLUMN_NAME1;
    public static String InitArgsTablePart_CHANGE_VALUE_BUTTON;
    public static String InitArgsTablePart_INITARGS_TABLE_LABEL;
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * A private constructor, so the strings are reached only through the static fields.
     */
    private Messages()
    {
    }
}
