/*
 * Defines integer identifiers for errors and warnings, with -1 reserved for an unknown error and
 * the intentionally set codes forming one contiguous range that starts at 5000.
 */
package com.ibm.team.integration.lqe.lib.utils;

/**
 * Constants for error and warning identification
 */
public interface ErrorConstants {

    //////////////////////////////////////////////////////
    // Error IDs                                        //
    //////////////////////////////////////////////////////

    /** Identifies an unknown error, as distinct from intentionally set errors */
    final static int ERROR_ID_UNKNOWN_ERROR = -1;

    /**
     * Each code below is unique and one more than the previous, so a new entry should take the
     * next unused number and leave the existing values unchanged.
     */
    final static int ERROR_ID_SOCKET_TIMEOUT_EXCEPTION = 5000;
    final static int ERROR_ID_HOST_CONNECT_EXCEPTION = 5001;
    final static int ERROR_ID_INVALID_RDF_RESOURCE_EXCEPTION = 5002;
    final static int ERROR_ID_TRUNCATED_CHANGE_LOG = 5003;
    final static int ERROR_ID_ROLLBACK_DETECTED_EXCEPTION = 5004;
    final static int ERROR_ID_NEEDS_INITIAL_INDEX_EXCEPTION = 5005;
    final static int ERROR_ID_TASK_ABORTED_EXCEPTION = 5006;
    final static int ERROR_ID_DATASET_PROVIDER_EXCEPTION = 5007;
    final static int ERROR_ID_MALFORMED_URL_EXCEPTION = 5008;
    final static int ERROR_ID_INVALID_TRS_EXCEPTION = 5009;
    final static int ERROR_ID_CLIENT_PROTOCOL_EXCEPTION = 5010;
    final static int ERROR_ID_UNKNOWN_HOST_EXCEPTION = 5011;
    final static int ERROR_ID_OUT_OF_DISK_SPACE_EXCEPTION = 5012;
    final static int ERROR_ID_JLIP_AUTH_INVALID_CONFIG_EXCEPTION = 5013;
    final static int ERROR_ID_JLIP_AUTH_INVALID_CLIENT_CREDS_EXCEPTION = 5014;
    final static int ERROR_ID_JLIP_AUTH_INVALID_EXPIRED_TOKEN_EXCEPTION = 5015;
    final static int ERROR_ID_JLIP_AUTH_INVALID_RESPONSE_EXCEPTION = 5016;
    final static int ERROR_ID_INVALID_ACP_CONTENT_TYPE = 5017;
    /**
     * Warning identifiers share the same numeric sequence as error identifiers, so the number
     * alone does not tell the two kinds apart; only the name does.
     */
    final static int WARNING_ID_ACP_RESPONSE_TIME = 5018;
    final static int ERROR_ID_AUTH_REQUIRED = 5019;
    final static int ERROR_ID_JENA_EXCEPTION = 5020;

}
