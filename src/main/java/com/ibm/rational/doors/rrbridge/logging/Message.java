package com.ibm.rational.doors.rrbridge.logging;

/**
 * Enumeration of all possible log message keys.
 * <p>
 * All logging statements throughout this application should use one of the
 * following enumerated types, keeping the message keys of the
 * logMessages.properties file in one place.
 * </p>
 */
public enum Message {

    /** Used when a message key is missing from the bundle. */
    GENERIC_MSG_ERROR("GENERIC_MSG_ERROR"),
    
    /** Used for debugging tracing methods */
    TRACE_ENTRY("TRACE_ENTRY"),
    /**
     * The entry and exit patterns receive the caller's method name as {0}.
     */
    TRACE_EXIT("TRACE_EXIT"),

    /** Used for authentication logging */
	LOGIN_FAILED("LOGIN_FAILED"),

    /** Used for loading a dataset logging */
    CREATING_NEW_DATASET("CREATING_NEW_DATASET"),
    CREATED_NEW_DATASET("CREATED_NEW_DATASET"),

    /** Used for Data Source Logging */
    NEXT_PAGE_URL("NEXT_PAGE_URL"),
    DWA_URL_NOT_PROVIDED("DWA_URL_NOT_PROVIDED"),
    DWA_URL_PROVIDED("DWA_URL_PROVIDED"),
    RETURNING_DATA_SOURCE_PAGE("RETURNING_DATA_SOURCE_PAGE"),
    NO_MORE_PAGES("NO_MORE_PAGES"),

    /** Used for Dataset View Loading logging. */
    LOADING_DATA("LOADING_DATA"),
    LOADED_DATA("LOADED_DATA"),

    /** Used for Loading Threads. */
    WAITING_ON_LOADER("WAITING_ON_LOADER"),
    LOADER_READY("LOADER_READY"),
    TIME_SPENT_IN_DATASET_LOADER("TIME_SPENT_IN_DATASET_LOADER"),

    /** Used for input stream management */
    UNABLE_TO_CLOSE_INPUT_STREAM("UNABLE_TO_CLOSE_INPUT_STREAM"),

    /** Warnings */
	UNKNOWN_PREDICATE_URI("UNKNOWN_PREDICATE_URI"),

	/** Error */
	DATA_LOADER_FAILED("DATA_LOADER_FAILED"),

    /** Used for security initialization */
    SSL_INITIALIZATION_ERROR("SSL_INITIALIZATION_ERROR"),

    /** Used for TDB related file management */
    UNABLE_TO_DELETE_TDB_DIR("UNABLE_TO_DELETE_TDB_DIR"),
    UNABLE_TO_CREATE_TDB_DIR("UNABLE_TO_CREATE_TDB_DIR"),

    FAIL_TO_GET_DATA_FROM_DWA("FAIL_TO_GET_DATA_FROM_DWA"),
    
    /**
     * Lookups use the key string, not the constant name. Here they differ, so renaming the
     * constant is harmless, but editing the string must match the bundle.
     */
    FAIL_TO_GET_CATALOG_URL("FAIL_TO_GET_CATALOG_URL_FROM_ROOT_SERVICES"),

    ERROR_BUILDING_ARTIFACT("UNEXPECTED_ERROR_BUILDING_ARTIFACT"),
    
    ERROR_LOADING_RESOURCE_SHAPES("UNEXPECTED_ERROR_LOADING_RESOURCE_SHAPES"),
    
    INVALID_LINK_TYPE_URI("INVALID_LINK_TYPE_URI"),
    
    FAILED_TO_BUILD_ETL_ZIP("FAILED_TO_BUILD_ETL_ZIP"),
    
    FAILED_TO_DELETE_DATASET_DIRECTORY("FAILED_TO_DELETE_DATASET_DIRECTORY"),
    
    FAILED_TO_COMPLETE_DATASET_LOADING("FAILED_TO_COMPLETE_DATASET_LOADING"),
    
    FAILED_TO_CONVERT_XML_TO_PLAIN_TEXT("FAILED_TO_CONVERT_XML_TO_PLAIN_TEXT"),
    
    /**
     * New constants go before this one, which ends the list with the semicolon.
     */
    ERROR_PREVIOUS_ERRORS("ERROR_PREVIOUS_ERRORS");
    
    /**
     * This is the properties key passed to ResourceBundle.getString.
     */
    public final String key;

    /**
     * Constructor.
     * 
     * @param key the corresponding properties key for this message
     */
    private Message(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        // Returns the key, so string concatenation such as "No logging message for key: " + id
        // prints the key.
        return key;
    }
  
}
