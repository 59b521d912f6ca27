/*
 * Exposes localized message strings as public static fields, which Eclipse NLS fills from the
 * properties bundle named by BUNDLE_NAME when the class is first loaded.
 */
package com.ibm.team.filesystem.service.sample.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Messages related to the filesystem sample
 *
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle; NLS matches each field to the key with the field's exact
     * name, so renaming a field needs a matching key change.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.filesystem.service.sample.internal.messages"; //$NON-NLS-1$

//BEGIN GENERATED
    public static String FilesystemSampleContribution_COMPENT_0;
    /**
     * Each field between the generated markers needs a matching key in the bundle.
     */
    public static String FilesystemSampleContribution_COMPENT_1;
    public static String FilesystemSampleContribution_COMPENT_2;
    public static String FilesystemSampleContribution_COMPENT_3;
    public static String FilesystemSampleContribution_COMPENT_4;
    public static String FilesystemSampleContribution_COMPENT_5;
    public static String FilesystemSampleContribution_COMPENT_6;
    public static String FilesystemSampleContribution_COMPENT_7;
    public static String FilesystemSampleContribution_COULD_NOT_FIND_DESCRIPTION_ERROR;
    public static String FilesystemSampleContribution_CREATING_COMPONENTS_TASK;
    public static String FilesystemSampleContribution_CREATING_CS_TASK;
    public static String FilesystemSampleContribution_CREATING_SCM_ITEMS_TASK;
    public static String FilesystemSampleContribution_CREATING_SINGLE_CS_TASK;
    public static String FilesystemSampleContribution_CREATING_STREAM_TASK;
    public static String FilesystemSampleContribution_DELETING_SCRATCH_WORKSPACE_TASK;
    public static String FilesystemSampleContribution_LOADING_SIMPLE_DATA_TASK;
    public static String FilesystemSampleContribution_READING_CHANGE_SET_TASK;
    public static String FilesystemSampleContribution_STORING_CONTENT_ERROR;
    public static String FilesystemSampleContribution_STREAM_1_ERROR;
//END GENERATED

    static {
        // Runs once at class initialization and assigns every public static String field its
        // bundle value, so the fields are filled before any code can read them.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    /**
     * The class only carries static fields, so it is never instantiated.
     */
    private Messages() {}
}
