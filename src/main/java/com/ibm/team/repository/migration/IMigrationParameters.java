package com.ibm.team.repository.migration;

/**
 * This is the interface for migration parameters. It defines the keys to the parameters.
 */
public interface IMigrationParameters {

    /**
     * Key to the import from file parameter
     */
    public static final String IMPORT_FROM_FILE_PARAMETER = "fromFile";

    /**
     * Key to the verify import parameter
     */
    public static final String VERIFY_IMPORT_PARAMETER = "verfiy";

    /**
     * Key to the application key file parameter
     */
    public static final String APP_KEY_FILE_PARAMETER = "appKeyFile";

    /**
     * Key to the mapping file parameter
     */
    public static final String MAPPING_FILE_PARAMETER = "mappingFile";

    /**
     * Key to the created tables parameter
     */
    public static final String CREATED_TABLES_PARAMETER = "createTables";

    /**
     * Key to the factory method associated with import of application data. See the description of
     * ApplicationDataImportParticipants in the JTS import pipeline.
     */
    public static final String APPLICATION_DATA_IMPORT_PARAMETER = "applicationDataImport";
    /**
     * Parameter passed to JTS in hybrid mode import to indicate that it is in hybrid mode.
     */
    public static final String HYBRID_APPLICATION_MODE = "hybridApplicationMode";

    /**
     * Parameter passed to JTS in hybrid mode import to indicate that the application data has been
     * imported into JTS, so it does not need to do it again.
     */
    public static final String HYBRID_APPLICATION_DATA_IMPORTED_INTO_JTS = "hybridApplicationDataImportedIntoJTS";

}
