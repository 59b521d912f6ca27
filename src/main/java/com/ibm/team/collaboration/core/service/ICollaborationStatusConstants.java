package com.ibm.team.collaboration.core.service;

/**
 * Provides constants that are used as status codes of collaboration operations.
 */
public interface ICollaborationStatusConstants {

    /**
     * Status for the case that a meeting cannot be created.
     */
    int STATUS_MEETING_CREATION_ERROR = 1;

    /**
     * Status for the case that presence changes could not be published.
     */
    int STATUS_PRESENCE_CHANGE_ERROR = 2;

    /**
     * Status for the case that the login is not possible.
     */
    int STATUS_LOGIN_ERROR = 3;

    /**
     * Status for the case that data could not be sent.
     */
    int STATUS_DATA_SEND_ERROR = 4;

    /**
     * Status for the case that users could not be invited.
     */
    int STATUS_INVITE_USERS_ERROR = 5;

    /**
     * Status for the case that an operation is not supported.
     */
    int STATUS_UNSUPPORTED_OPERATION_ERROR = 6;

    /**
     * Status for the case that the logout is not possible.
     */
    int STATUS_LOGOUT_ERROR = 7;

    /**
     * Status for the case that composing cannot be resumed.
     */
    int STATUS_RESUME_COMPOSING_ERROR = 8;

    /**
     * Status for the case that composing cannot be canceled.
     */
    int STATUS_CANCEL_COMPOSING_ERROR = 9;

    /**
     * Status for the case that a user cannot leave the session.
     */
    int STATUS_LEAVE_USER_ERROR = 10;

    /**
     * Status for the case that a meeting could not be initialized.
     */
    int STATUS_MEETING_INITIALIZATION_ERROR = 11;

    /**
     * Status for the case that the session does not provide the required capabilities.
     */
    int STATUS_SESSION_CAPABILITY_ERROR = 12;

    /**
     * Status for the case that users could not be invited because the
     * session is inactive.
     */
    int STATUS_INVITE_USERS_INACTIVE_ERROR = 13;

    /**
     * Status for the case that the session could not be authenticated.
     */
    int STATUS_SESSION_AUTHENTICATION_ERROR = 14;

    /**
     * Status for the case that the server of the session is invalid.
     */
    int STATUS_SESSION_INVALID_SERVER_ERROR = 15;

    /**
     * Status for the case that the server of the session is not reachable.
     */
    int STATUS_SESSION_UNREACHABLE_SERVER_ERROR = 16;

    /**
     * Status for the case that the session could not be created.
     */
    int STATUS_SESSION_CREATION_ERROR = 17;

    /**
     * Status for the case that data could not be received.
     */
    int STATUS_DATA_RECEIVE_ERROR = 18;

    /**
     * Status for the case of an internal error.
     */
    int STATUS_INTERNAL_ERROR = 19;
}
