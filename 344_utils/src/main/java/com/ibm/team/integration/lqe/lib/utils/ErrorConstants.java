package com.ibm.team.integration.lqe.lib.utils;

/**
 * These ids share one lookup key space with the HTTP status codes (400 to 505) in
 * ErrorMessageHelper, so a new id must stay clear of that range and of every other id.
 */
public interface ErrorConstants {
    /**
     * This is used when we have no errorId to associate with the failure.
     * Note that in this case the 'cause' message will be empty.
     */
    int ERROR_ID_UNKNOWN_ERROR = -1;

    // 5000s are LQE specific.
    int ERROR_ID_SOCKET_TIMEOUT_EXCEPTION = 5000;
    int ERROR_ID_HOST_CONNECT_EXCEPTION = 5001;
    int ERROR_ID_INVALID_RDF_RESOURCE_EXCEPTION = 5002;
    int ERROR_ID_TRUNCATED_CHANGE_LOG = 5003;
    int ERROR_ID_ROLLBACK_DETECTED_EXCEPTION = 5004;
    int ERROR_ID_NEEDS_INITIAL_INDEX_EXCEPTION = 5005;
    int ERROR_ID_TASK_ABORTED_EXCEPTION = 5006;
    int ERROR_ID_DATASET_PROVIDER_EXCEPTION = 5007;
    int ERROR_ID_MALFORMED_URL_EXCEPTION = 5008;
    int ERROR_ID_INVALID_TRS_EXCEPTION = 5009;
    int ERROR_ID_CLIENT_PROTOCOL_EXCEPTION = 5010;
    int ERROR_ID_UNKNOWN_HOST_EXCEPTION = 5011;
    int ERROR_ID_OUT_OF_DISK_SPACE_EXCEPTION = 5012;

    // LQE specific error ids for JSA authentication (5013-5016)
    int ERROR_ID_JSA_AUTH_INVALID_CONFIG_EXCEPTION = 5013;
    int ERROR_ID_JSA_AUTH_INVALID_CLIENT_CREDS_EXCEPTION = 5014;
    int ERROR_ID_JSA_AUTH_INVALID_EXPIRED_TOKEN_EXCEPTION = 5015;
    int ERROR_ID_JSA_AUTH_INVALID_RESPONSE_EXCEPTION = 5016;

    /**
     * Ids 5017 to 5020 have no entry in ErrorMessageHelper, so its cause and error lookups return
     * null for them.
     */
    int ERROR_ID_INVALID_ACP_CONTENT_TYPE = 5017;
    int WARNING_ID_ACP_RESPONSE_TIME = 5018;

    int ERROR_ID_AUTH_REQUIRED = 5019;
    int ERROR_ID_JENA_EXCEPTION = 5020;

}
