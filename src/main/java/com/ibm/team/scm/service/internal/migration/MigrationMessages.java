/*
 * Holds the translated texts of the migration code: when the class is first initialized, NLS sets
 * each public static String field to the value of the migrationMessages bundle key with the same
 * name.
 */
package com.ibm.team.scm.service.internal.migration;

import org.eclipse.osgi.util.NLS;

public class MigrationMessages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.scm.service.internal.migration.migrationMessages"; //$NON-NLS-1$

    public static String migrationMissingGraphNodeForBaseline;

    public static String migrationMissingGraphNodeForCE;

    public static String migrationProcessedNStates;

    public static String migrationProgress;

    public static String migrationProgressNoTotal;

    public static String migrationUnableToFetchComponent;

    public static String migrationUnmigratedHistoryStates;

    public static String migrationUnmigratedItems;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, MigrationMessages.class);
    }

    /**
     * No instances are made; the texts are read through the static fields.
     */
    private MigrationMessages() {
    }
}
