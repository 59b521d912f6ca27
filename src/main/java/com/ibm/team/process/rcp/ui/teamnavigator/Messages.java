/*
 * Holds localized strings for the navigator, filled from a properties bundle when the class first
 * loads.
 */
package com.ibm.team.process.rcp.ui.teamnavigator;

import org.eclipse.osgi.util.NLS;

/**
 * Messages used by the Team Navigator
 *
 */
public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.ibm.team.process.rcp.ui.teamnavigator.messages"; //$NON-NLS-1$

    /**
     * NLS.initializeMessages gives each public static String field the bundle value whose key
     * equals the field name, so a renamed field needs its key renamed too; the fields must stay
     * non-final.
     */
    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    public static String ProjectAreaCategory_0;
    public static String ProjectAreaCategory_1;
    public static String ProjectAreaCategory_2;
    public static String ProjectAreaCategory_3;
    public static String ProjectAreaCategory_4;
    public static String ProjectAreaCategory_5;
    public static String ProjectAreaCategory_6;

    public static String ConnectedProjectAreaRegistry_10;

    public static String ConnectedProjectAreaRegistry_11;

    public static String ConnectedProjectAreaRegistry_7;

    public static String ConnectedProjectAreaRegistry_8;

    public static String ConnectedProjectAreaRegistry_9;

    public static String DomainSubtreeRoot_0;
    public static String DomainSubtreeRoot_1;

    private Messages()
    {
        // no instantiation
    }
}
