package com.ibm.team.integration.lqe.lib.utils;

import com.ibm.team.integration.lqe.lib.utils.nls.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Central place to define the cause and error messages for known error ids.
 */
public class ErrorMessageHelper {
    /**
     * Status Code (400) indicating the request sent by the client was syntactically
     * incorrect.
     */
    private static final int SC_BAD_REQUEST = 400;

    /**
     * Status Code (401) indicating that the request requires HTTP authentication.
     */
    private static final int SC_UNAUTHORIZED = 401;

    /**
     * Status Code (402) reserved for future use.
     */
    private static final int SC_PAYMENT_REQUIRED = 402;

    /**
     * Status Code (403) indicating the server understood the request, but is
     * refusing to fulfill it.
     */
    private static final int SC_FORBIDDEN = 403;

    /**
     * Status Code (404) indicating that the requested resource is not available.
     */
    private static final int SC_NOT_FOUND = 404;

    /**
     * Status Code (405) indicating that the method specified in the
     * <code>Request-Line</code> is not allowed for the resource
     * identified by the <code>Request-URI</code>.
     */
    private static final int SC_METHOD_NOT_ALLOWED = 405;

    /**
     * Status Code (406) indicating that the resource identified by the request
     * is only capable of generating response entities that have content
     * characteristics not acceptable according to the accept headers
     * sent in the request.
     */
    private static final int SC_NOT_ACCEPTABLE = 406;

    /**
     * Status Code (407) indicating that the client MUST first
     * authenticate itself with the proxy.
     */
    private static final int SC_PROXY_AUTHENTICATION_REQUIRED = 407;

    /**
     * Status Code (408) indicating that the client did not produce a
     * request within the time that the server was prepared to wait.
     */
    private static final int SC_REQUEST_TIMEOUT = 408;

    /**
     * Status Code (409) indicating that the request could not be completed
     * due to a conflict with the current state of the resource.
     */
    private static final int SC_CONFLICT = 409;

    /**
     * Status Code (410) indicating that the requested resource is no longer
     * available at the server and no forwarding address is known.
     * This condition is expected to be considered permanent.
     */
    private static final int SC_GONE = 410;

    /**
     * Status Code (411) indicating that the request cannot be handled
     * without a defined <code>Content-Length</code>.
     */
    private static final int SC_LENGTH_REQUIRED = 411;

    /**
     * Status Code (412) indicating that the precondition given in one
     * or more of the request-header fields evaluated to false when it
     * was tested on the server.
     */
    private static final int SC_PRECONDITION_FAILED = 412;

    /**
     * Status Code (413) indicating that the server is refusing to process
     * the request because the request entity is larger than the server is
     * willing or able to process.
     */
    private static final int SC_REQUEST_TOO_LONG = 413;

    /**
     * Status Code (414) indicating that the server is refusing to service
     * the request because the <code>Request-URI</code> is longer than
     * the server is willing to interpret.
     */
    private static final int SC_REQUEST_URI_TOO_LONG = 414;

    /**
     * Status Code (415) indicating that the server is refusing to service
     * the request because the entity of the request is in a format not
     * supported by the requested resource for the requested method.
     */
    private static final int SC_UNSUPPORTED_MEDIA_TYPE = 415;

    /**
     * Status Code (416) indicating that the server
     * cannot serve the requested byte range.
     */
    private static final int SC_REQUESTED_RANGE_NOT_SATISFIABLE = 416;

    /**
     * Status Code (417) indicating that the server could not meet the expectation
     * given in the Expect request header.
     */
    private static final int SC_EXPECTATION_FAILED = 417;

    /**
     * Status Code (500) indicating an error inside the HTTP server
     * which prevented it from fulfilling the request.
     */
    private static final int SC_INTERNAL_SERVER_ERROR = 500;

    /**
     * Status Code (501) indicating the HTTP server does not support
     * the functionality needed to fulfill the request.
     */
    private static final int SC_NOT_IMPLEMENTED = 501;

    /**
     * Status Code (502) indicating that the HTTP server received an
     * invalid response from a server it consulted when acting as a
     * proxy or gateway.
     */
    private static final int SC_BAD_GATEWAY = 502;

    /**
     * Status Code (503) indicating that the HTTP server is
     * temporarily overloaded, and unable to handle the request.
     */
    private static final int SC_SERVICE_UNAVAILABLE = 503;

    /**
     * Status Code (504) indicating that the server did not receive
     * a timely response from the upstream server while acting as a
     * gateway or proxy.
     */
    private static final int SC_GATEWAY_TIMEOUT = 504;

    /**
     * Status Code (505) indicating that the server does not support
     * the HTTP protocol version used in the request.
     */
    private static final int SC_HTTP_VERSION_NOT_SUPPORTED = 505;

    private static final String LIFECYCLE_QUERY_ENGINE = "Lifecycle Query Engine";
    private static final String JAZZ_PLATFORM = "Jazz Platform";

    /**
     * ErrorMessageInfo does not override equals or hashCode, so this set keeps every instance even
     * when two share an id. The map built from it then keeps whichever one HashSet iteration
     * reaches last, so each id must be added only once.
     */
    private static Set<ErrorMessageInfo> KNOWN_ERRORS = new HashSet<ErrorMessageInfo>();

    /**
     * Keyed by id. HTTP status codes, the 5000-range ids and -1 all live here together.
     */
    protected static Map<Integer, ErrorMessageInfo> KNOWN_ERROR_MAP = new HashMap<Integer, ErrorMessageInfo>();

    static {
        // The cause key is null, so getCauseMessage returns null for this id. Only the error
        // message is available.
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_UNKNOWN_ERROR, null, 0, "ErrorMessageHelper.UnknownError", 0));

        //Connection Errors
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_SOCKET_TIMEOUT_EXCEPTION, "ErrorMessageHelper.SocketTimeoutCause", 1,
                "ErrorMessageHelper.SocketTimeoutError", 0));
        // The cause takes one caller value as {0}, and "Lifecycle Query Engine" is appended as
        // {1}. For example, the expected count is 1 + 1 = 2, so the caller passes exactly one
        // value.
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_HOST_CONNECT_EXCEPTION, "ErrorMessageHelper.HostConnectCause", 1, new String[]{LIFECYCLE_QUERY_ENGINE},
                "ErrorMessageHelper.HostConnectError", 0, null));
        // Zero substitutions means the template is returned unformatted, and any values the caller
        // passes are ignored.
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_UNKNOWN_HOST_EXCEPTION, "ErrorMessageHelper.UnknownHostCause", 0, "ErrorMessageHelper.UnknownHostError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_INVALID_RDF_RESOURCE_EXCEPTION, "ErrorMessageHelper.InvalidRdfCause", 1, "ErrorMessageHelper.InvalidRdfError",
                0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_TRUNCATED_CHANGE_LOG, "ErrorMessageHelper.TruncatedChangeLogCause", 1, new String[]{ LIFECYCLE_QUERY_ENGINE },
                "ErrorMessageHelper.TruncatedChangeLogError", 0, null));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_ROLLBACK_DETECTED_EXCEPTION, "ErrorMessageHelper.RollbackDetectedCause", 1, new String[]{LIFECYCLE_QUERY_ENGINE},
                "ErrorMessageHelper.RollbackDetectedError", 0, null));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_NEEDS_INITIAL_INDEX_EXCEPTION, "ErrorMessageHelper.NeedsInitialIndexCause", 1, new String[]{LIFECYCLE_QUERY_ENGINE},
                "ErrorMessageHelper.NeedsInitialIndexError", 0, null));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_TASK_ABORTED_EXCEPTION, "ErrorMessageHelper.TaskAbortedCause", 1, new String[]{LIFECYCLE_QUERY_ENGINE},
                "ErrorMessageHelper.TaskAbortedError", 0, null));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_DATASET_PROVIDER_EXCEPTION, "ErrorMessageHelper.DatasetProviderExceptionCause", 1, new String[]{LIFECYCLE_QUERY_ENGINE},
                "ErrorMessageHelper.DatasetProviderExceptionError", 0, null));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_MALFORMED_URL_EXCEPTION, "ErrorMessageHelper.MalformedUrlExceptionCause", 1, "ErrorMessageHelper.MalformedUrlExceptionError",
                0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_INVALID_TRS_EXCEPTION, "ErrorMessageHelper.InvalidTRSExceptionCause", 1, "ErrorMessageHelper.InvalidTRSExceptionError",
                0));

        //Http Errors
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_BAD_REQUEST, "ErrorMessageHelper.BadRequestCause", 1, new String[]{LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.BadRequestError", 0,
                null));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_UNAUTHORIZED, "ErrorMessageHelper.UnauthorizedCause", 1, "ErrorMessageHelper.UnauthorizedError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_PAYMENT_REQUIRED, "ErrorMessageHelper.PaymentRequiredCause", 1, "ErrorMessageHelper.PaymentRequiredError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_FORBIDDEN, "ErrorMessageHelper.ForbiddenCause", 1, new String[]{LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.ForbiddenError", 0, null));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_NOT_FOUND, "ErrorMessageHelper.NotFoundCause", 1, "ErrorMessageHelper.NotFoundError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_METHOD_NOT_ALLOWED, "ErrorMessageHelper.MethodNotAllowedCause", 1, "ErrorMessageHelper.MethodNotAllowedError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_NOT_ACCEPTABLE, "ErrorMessageHelper.NotAcceptableCause", 1, new String[]{LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.NotAcceptableError", 0, null));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_PROXY_AUTHENTICATION_REQUIRED, "ErrorMessageHelper.ProxyAuthenticationRequiredCause", 1, "ErrorMessageHelper.ProxyAuthorizationRequiredError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_REQUEST_TIMEOUT, "ErrorMessageHelper.RequestTimeoutCause", 1, "ErrorMessageHelper.RequestTimeoutError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_CONFLICT, "ErrorMessageHelper.ConflictCause", 1, "ErrorMessageHelper.ConflictError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_GONE, "ErrorMessageHelper.GoneCause", 1, "ErrorMessageHelper.GoneError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_LENGTH_REQUIRED, "ErrorMessageHelper.LengthRequiredCause", 1, new String[]{LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.LengthRequiredError", 0,
                null));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_PRECONDITION_FAILED, "ErrorMessageHelper.PreconditionFailedCause", 1, "ErrorMessageHelper.PreconditionFailedError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_REQUEST_TOO_LONG, "ErrorMessageHelper.RequestTooLongCause", 1, new String[]{LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.RequestTooLongError", 0,
                null));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_REQUEST_URI_TOO_LONG, "ErrorMessageHelper.RequestUriTooLongCause", 1, "ErrorMessageHelper.RequestUriTooLongError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_UNSUPPORTED_MEDIA_TYPE, "ErrorMessageHelper.UnsupportedMediaTypeCause", 1, "ErrorMessageHelper.UnsupportedMediaTypeError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_REQUESTED_RANGE_NOT_SATISFIABLE, "ErrorMessageHelper.RequestedRangeNotSatisfiableCause", 1, "ErrorMessageHelper.RequestedRangeNotSatisfiableError",
                0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_EXPECTATION_FAILED, "ErrorMessageHelper.ExpectationFailedCause", 1, "ErrorMessageHelper.ExpectationFailedError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_INTERNAL_SERVER_ERROR, "ErrorMessageHelper.InternalServerErrorCause", 1, "ErrorMessageHelper.InternalServerErrorError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_NOT_IMPLEMENTED, "ErrorMessageHelper.NotImplementedCause", 1, "ErrorMessageHelper.NotImplementedError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_BAD_GATEWAY, "ErrorMessageHelper.BadGatewayCause", 1, "ErrorMessageHelper.BadGatewayError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_SERVICE_UNAVAILABLE, "ErrorMessageHelper.ServiceUnavailableCause", 1, "ErrorMessageHelper.ServiceUnavailableError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_GATEWAY_TIMEOUT, "ErrorMessageHelper.GatewayTimeoutCause", 1, "ErrorMessageHelper.GatewayTimeoutError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(SC_HTTP_VERSION_NOT_SUPPORTED, "ErrorMessageHelper.HttpVersionNotSupportedCause", 1, new String[]{LIFECYCLE_QUERY_ENGINE},
                "ErrorMessageHelper.HttpVersionNotSupportedError", 0, null));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_CLIENT_PROTOCOL_EXCEPTION, "ErrorMessageHelper.ClientProtocolExceptionCause", 1, "ErrorMessageHelper.ClientProtocolExceptionError",
                0));
        // No caller values, one static value: the expected count is 0 + 1 = 1. A caller who passes
        // any value gets an IllegalArgumentException, because the total becomes 2.
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_OUT_OF_DISK_SPACE_EXCEPTION, "ErrorMessageHelper.OutOfDiskSpaceCause", 0, new String[]{LIFECYCLE_QUERY_ENGINE},
                "ErrorMessageHelper.OutOfDiskSpaceError", 0, null));

        // LQE specific JSA auth exceptions (5013-5016)
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_JSA_AUTH_INVALID_CONFIG_EXCEPTION, "ErrorMessageHelper.JsaAuthInvalidConfigExceptionCause", 0,
                new String[]{JAZZ_PLATFORM}, "ErrorMessageHelper.JsaAuthInvalidConfigExceptionError", 0, new String[]{JAZZ_PLATFORM}));
        // The cause expects 0 + 2 = 2 values, all static: {0} is "Lifecycle Query Engine" and {1}
        // is "Jazz Platform". The error expects 0 + 1 = 1. In both cases the caller must pass
        // nothing.
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_JSA_AUTH_INVALID_CLIENT_CREDS_EXCEPTION, "ErrorMessageHelper.JsaAuthInvalidClientCredsExceptionCause", 0,
                new String[]{LIFECYCLE_QUERY_ENGINE, JAZZ_PLATFORM}, "ErrorMessageHelper.JsaAuthInvalidClientCredsExceptionError", 0, new String[]{JAZZ_PLATFORM}));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_JSA_AUTH_INVALID_EXPIRED_TOKEN_EXCEPTION, "ErrorMessageHelper.JsaAuthInvalidExpiredTokenExceptionCause", 0,
                new String[]{JAZZ_PLATFORM}, "ErrorMessageHelper.JsaAuthInvalidExpiredTokenExceptionError", 0, new String[]{JAZZ_PLATFORM}));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ErrorConstants.ERROR_ID_JSA_AUTH_INVALID_RESPONSE_EXCEPTION, "ErrorMessageHelper.JsaAuthInvalidResponseExceptionCause", 0, new String[]{JAZZ_PLATFORM},
                "ErrorMessageHelper.JsaAuthInvalidResponseExceptionError", 0, new String[]{JAZZ_PLATFORM}));

        // This must run after every add above, because the map is built only once, here. Entries
        // added to KNOWN_ERRORS later are never looked up.
        for (ErrorMessageInfo errorMessageInfo : KNOWN_ERRORS) {
            KNOWN_ERROR_MAP.put(errorMessageInfo.getId(), errorMessageInfo);
        }
    }

    /**
     * Returns null when the code is null or unknown, or when the entry has no cause key. The
     * errorCode is boxed, so an int argument works directly. Throws IllegalArgumentException when
     * the number of substitutions does not match.
     */
    public static String getCauseMessage(Integer errorCode, Enumeration<Locale> locales, String... substitutions) {
        return KNOWN_ERROR_MAP.containsKey(errorCode) ? KNOWN_ERROR_MAP.get(errorCode).getCauseMessage(locales, substitutions) : null;
    }

    /**
     * Same contract as getCauseMessage, but uses the error key and its static values.
     */
    public static String getErrorMessage(Integer errorCode, Enumeration<Locale> locales, String... substitutions) {
        return KNOWN_ERROR_MAP.containsKey(errorCode) ? KNOWN_ERROR_MAP.get(errorCode).getErrorMessage(locales, substitutions) : null;
    }

    /**
     * A holder for error environment specific error message information.
     */
    protected static class ErrorMessageInfo {

        protected final int id;
        protected final String causeNlsKey;
        protected final int causeSubstitutions;
        protected final String errorNlsKey;
        protected final int errorSubstitutions;
        /**
         * Never null once the constructor has run, because a null argument is replaced with an
         * empty array.
         */
        protected String[] staticCauseSubstitution = null;
        protected String[] staticErrorSubstitution = null;

        /**
         * @param id                the unique identifier for this error
         * @param causeNlsKey       key string to get the NLS string for the cause.
         * @param causeSubstitutions  the number of token substitutions in the causeNlsKey
         * @param errorNlsKey       key string to get the NLS string for the error.
         * @param errorSubstitutions the number of token substitutions in the errorNlsKey
         */
        public ErrorMessageInfo(int id, String causeNlsKey, int causeSubstitutions, String errorNlsKey, int errorSubstitutions) {
            this(id, causeNlsKey, causeSubstitutions, null, errorNlsKey, errorSubstitutions, null);
        }

        /**
         * @param id                             the unique identifier for this error
         * @param causeNlsKey                    key string to get the NLS string for the cause.
         * @param causeSubstitutions             the number of token substitutions in the causeNlsKey
         * @param staticCauseSubstitution        static values for a subset of causeNlsKey substitution items.
         * @param errorNlsKey                    key string to get the NLS string for the error.
         * @param errorSubstitutions             the number of token substitutions in the errorNlsKey
         * @param staticErrorSubstitution static values for a subset of errorNlsKey substitution items.
         */
        public ErrorMessageInfo(int id, String causeNlsKey, int causeSubstitutions, String[] staticCauseSubstitution, String errorNlsKey, int errorSubstitutions,
                                String[] staticErrorSubstitution) {
            this.id = id;
            this.causeNlsKey = causeNlsKey;
            this.causeSubstitutions = causeSubstitutions;
            this.errorNlsKey = errorNlsKey;
            this.errorSubstitutions = errorSubstitutions;
            // The empty-array default lets the getters take .length and Arrays.asList without null
            // checks.
            this.staticCauseSubstitution = staticCauseSubstitution == null ? new String[0] : staticCauseSubstitution;
            this.staticErrorSubstitution = staticErrorSubstitution == null ? new String[0] : staticErrorSubstitution;
        }

        public String getCauseMessage(Enumeration<Locale> locales, String... substitutions) {
            // Caller values come first and static values are appended. Static values therefore
            // always take the highest placeholder indices. Passing a null array, rather than no
            // arguments, fails here with NullPointerException.
            List<String> allSubs = new ArrayList<String>(Arrays.asList(substitutions));
            allSubs.addAll(Arrays.asList(staticCauseSubstitution));
            // Expected count = declared substitutions + static values. For example, the JSA
            // client-credentials cause gives 0 + 2 = 2.
            return causeNlsKey == null ? null : getMessage(Messages.getClientString(causeNlsKey, locales), causeSubstitutions + staticCauseSubstitution.length, allSubs.toArray(new String[allSubs.size()]));
        }

        public String getErrorMessage(Enumeration<Locale> locales, String... substitutions) {
            List<String> allSubs = new ArrayList<String>(Arrays.asList(substitutions));
            allSubs.addAll(Arrays.asList(staticErrorSubstitution));
            // The same ordering and count rule as the cause message, using the error key's static
            // values.
            return errorNlsKey == null ? null : getMessage(Messages.getClientString(errorNlsKey, locales), errorSubstitutions + staticErrorSubstitution.length, allSubs.toArray(new String[allSubs.size()]));
        }

        public Integer getId() {
            return id;
        }

        /**
         * Formats the localized template only when placeholders are expected.
         */
        private String getMessage(String message, int expectedSubstitutions, String... substitutions) {
            //No substitutions required.  Just return message.
            if (expectedSubstitutions == 0) {
                return message;
            }

            //invalid substitution length
            if (substitutions == null || substitutions.length != expectedSubstitutions) {
                throw new IllegalArgumentException(
                        MessageFormat.format(
                                "Invalid number of substitutions provided for cause message with id {0}.  Expected {1} substitution arguments.", //$NON-NLS-1$
                                new Object[]{id, causeSubstitutions}));
            }

            //expected result
            return MessageFormat.format(message, substitutions);
        }
    }
}
