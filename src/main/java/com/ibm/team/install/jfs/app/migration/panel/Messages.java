/*
 * Supplies the localized text used by the migration panel. Eclipse's NLS loads these public static
 * String fields by matching each field name to a key in the named properties bundle.
 */
package com.ibm.team.install.jfs.app.migration.panel;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.ibm.team.install.jfs.app.migration.panel.messages"; //$NON-NLS-1$

    public static String MigrationPanel_Title;

    public static String MigrationPanel_SelectOptions;

    public static String MigrationPanel_NoMigration;

    public static String MigrationPanel_MigrationFromRTC;

    public static String MigrationPanel_MigrationFromRQM;

    public static String MigrationPanel_MigrationFromRRC;

    public static String MigrationPanel_AppContextRootValuesDesc;

    public static String MigrationPanel_AppContextRootValues;

    public static String MigrationPanel_JTS;

    public static String MigrationPanel_CCM;

    public static String MigrationPanel_QM;

    public static String MigrationPanel_RM;

    public static String MigrationPanel_ProjAdmin;

    public static String MigrationPanel_InformationLinkText;


    /**
     * This runs once, when the class is first used, so each field is filled before any panel reads
     * it; a key missing from the bundle leaves its field unfilled.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }


    private Messages()
    {}
}
