package com.ibm.team.integration.lqe.lib.utils.error;

/**
 * Numeric ids used to identify errors and warnings in error descriptions.
 */
public interface ErrorConstants {

    /**
     * Unknown error.
     */
    public static final int ERROR_ID_UNKNOWN_ERROR = -1;

    /**
     * Socket timeout exception.
     */
    public static final int ERROR_ID_SOCKET_TIMEOUT_EXCEPTION = 5000;

    /**
     * Host connect exception.
     */
    public static final int ERROR_ID_HOST_CONNECT_EXCEPTION = 5001;

    /**
     * Invalid rdf resource.
     */
    public static final int ERROR_ID_INVALID_RDF_RESOURCE_EXCEPTION = 5002;

    /**
     * Truncated change log.
     */
    public static final int ERROR_ID_TRUNCATED_CHANGE_LOG = 5003;

    /**
     * Rollback exception.
     */
    public static final int ERROR_ID_ROLLBACK_DETECTED_EXCEPTION = 5004;

    /**
     * Exception for when the indexing job tries to start, but the initial index needs to happen first.
     */
    public static final int ERROR_ID_NEEDS_INITIAL_INDEX_EXCEPTION = 5005;

    /**
     * Task aborted exception.
     */
    public static final int ERROR_ID_TASK_ABORTED_EXCEPTION = 5006;

    /**
     * Exception from the dataset indexing provider framework.
     */
    public static final int ERROR_ID_DATASET_PROVIDER_EXCEPTION = 5007;

    /**
     * The URL is malformed.
     */
    public static final int ERROR_ID_MALFORMED_URL_EXCEPTION = 5008;

    /**
     * THe TRS is not correctly structured.
     */
    public static final int ERROR_ID_INVALID_TRS_EXCEPTION = 5009;

    /**
     * The client protocol wasn't recognized / wasn't handled correctly
     */
    public static final int ERROR_ID_CLIENT_PROTOCOL_EXCEPTION = 5010;

    /**
     * The host is unknown
     */
    public static final int ERROR_ID_UNKNOWN_HOST_EXCEPTION = 5011;

    /**
     * The disk on which the database is being persisted is out of space
     */
    public static final int ERROR_ID_OUT_OF_DISK_SPACE_EXCEPTION = 5012;

    /**
     * The JSA authenticator property file is malformed
     */
    public static final int ERROR_ID_JSA_AUTH_INVALID_CONFIG_EXCEPTION = 5013;

    /**
     * The JSA credentials sent to the authenticator are invalid
     */
    public static final int ERROR_ID_JSA_AUTH_INVALID_CLIENT_CREDS_EXCEPTION = 5014;

    /**
     * The JWT token sent to the authenticator is expired or access is denied
     */
    public static final int ERROR_ID_JSA_AUTH_INVALID_EXPIRED_TOKEN_EXCEPTION = 5015;

    /**
     * The JWT token response from the JSA Authentication service was invalid.
     */
    public static final int ERROR_ID_JSA_AUTH_INVALID_RESPONSE_EXCEPTION = 5016;

    /**
     * The ACP response has an unexpected content type.
     */
    public static final int ERROR_ID_INVALID_ACP_CONTENT_TYPE = 5017;

    /**
     * Warn about slow ACP response time
     */
    public static final int WARNING_ID_ACP_RESPONSE_TIME = 5018;

    /**
     * Authorization is required.
     */
    public static final int ERROR_ID_AUTH_REQUIRED = 5019;

    /**
     * Jena exception.
     */
    public static final int ERROR_ID_JENA_EXCEPTION = 5020;

}
