/*
 * Maps numeric error ids, which are either HTTP status codes or the 5000-range ids from
 * ExceptionUtils, to localized cause and error text. A static initializer builds one
 * ErrorMessageInfo per id in a set, then indexes the entries by id in a map that the four public
 * lookups read. Each lookup gets its locale from a servlet request or from a locale list, fetches
 * the pattern through Messages.getClientString and formats it with the caller's substitutions
 * after checking how many there are. Unregistered ids give null. The tables are filled once at
 * class load, and the shown code only reads them after that.
 */
package com.ibm.team.jis.lqe.util;

import com.ibm.team.jis.lqe.nls.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpStatus;

/**
 * This static helper class provides displayable error messages given an error identifier.
 */
public class ErrorMessageHelper
{

    /**
     * Staging set for the map below. ErrorMessageInfo does not override equals, so two entries
     * with the same id would both be kept here, but only one would reach the map. Each id should
     * therefore be registered once.
     */
    private static Set<ErrorMessageInfo> KNOWN_ERRORS = new HashSet<ErrorMessageInfo>();
    /**
     * Index from id to entry, read by every public lookup. Keys are boxed ints, so a caller's
     * Integer errorCode matches by value.
     */
    private static Map<Integer, ErrorMessageInfo> KNOWN_ERROR_MAP = new HashMap<Integer, ErrorMessageInfo>();
    static
    {
        // The catch-all id -1 has no cause key, so cause lookups for it return null. Its error
        // text takes no substitutions.
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_UNKNOWN_ERROR, null, 0, "ErrorMessageHelper.UnknownError", 0));

        //HttpClient/java client errors
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_SOCKET_TIMEOUT_EXCEPTION, "ErrorMessageHelper.SocketTimeoutCause", 1, "ErrorMessageHelper.SocketTimeoutError", 0));
        // The six-argument form with true appends a product name as an extra argument. A cause
        // call passing one value, say "h", formats the pattern with {0}="h" and {1}="Lifecycle
        // Query Engine".
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_HOST_CONNECT_EXCEPTION, "ErrorMessageHelper.HostConnectCause", 1, true, "ErrorMessageHelper.HostConnectError", 0));
        // A cause count of 0 means the pattern is returned as is, and any substitutions the caller
        // passes are ignored.
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_UNKNOWN_HOST_EXCEPTION, "ErrorMessageHelper.UnknownHostCause", 0, "ErrorMessageHelper.UnknownHostError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_INVALID_RDF_RESOURCE_EXCEPTION, "ErrorMessageHelper.InvalidRdfCause", 1, "ErrorMessageHelper.InvalidRdfError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_TRUNCATED_CHANGE_LOG, "ErrorMessageHelper.TruncatedChangeLogCause", 1, true, "ErrorMessageHelper.TruncatedChangeLogError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_ROLLBACK_DETECTED_EXCEPTION, "ErrorMessageHelper.RollbackDetectedCause", 1, true, "ErrorMessageHelper.RollbackDetectedError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_NEEDS_INITIAL_INDEX_EXCEPTION, "ErrorMessageHelper.NeedsInitialIndexCause", 1, true, "ErrorMessageHelper.NeedsInitialIndexError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_TASK_ABORTED_EXCEPTION, "ErrorMessageHelper.TaskAbortedCause", 1, true, "ErrorMessageHelper.TaskAbortedError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_DATASET_PROVIDER_EXCEPTION, "ErrorMessageHelper.DatasetProviderExceptionCause", 1, true, "ErrorMessageHelper.DatasetProviderExceptionError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_MALFORMED_URL_EXCEPTION, "ErrorMessageHelper.MalformedUrlExceptionCause", 1, "ErrorMessageHelper.MalformedUrlExceptionError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_INVALID_TRS_EXCEPTION, "ErrorMessageHelper.InvalidTRSExceptionCause", 1, "ErrorMessageHelper.InvalidTRSExceptionError", 0));

        //HttpResponseExceptions = 400-417, 500-505
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_BAD_REQUEST, "ErrorMessageHelper.BadRequestCause", 1, "ErrorMessageHelper.BadRequestError", 0));
        // HTTP status codes serve directly as ids. This matches ExceptionUtils.toErrorId, which
        // returns the status code of an HttpResponseException. The 5000-range ids for other errors
        // stay clear of these values.
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_UNAUTHORIZED, "ErrorMessageHelper.UnauthorizedCause", 1, "ErrorMessageHelper.UnauthorizedError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_PAYMENT_REQUIRED, "ErrorMessageHelper.PaymentRequiredCause", 1, "ErrorMessageHelper.PaymentRequiredError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_FORBIDDEN, "ErrorMessageHelper.ForbiddenCause", 1, true, "ErrorMessageHelper.ForbiddenError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_NOT_FOUND, "ErrorMessageHelper.NotFoundCause", 1, "ErrorMessageHelper.NotFoundError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_METHOD_NOT_ALLOWED, "ErrorMessageHelper.MethodNotAllowedCause", 1, "ErrorMessageHelper.MethodNotAllowedError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_NOT_ACCEPTABLE, "ErrorMessageHelper.NotAcceptableCause", 1, true, "ErrorMessageHelper.NotAcceptableError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED, "ErrorMessageHelper.ProxyAuthenticationRequiredCause", 1, "ErrorMessageHelper.ProxyAuthorizationRequiredError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_REQUEST_TIMEOUT, "ErrorMessageHelper.RequestTimeoutCause", 1, "ErrorMessageHelper.RequestTimeoutError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_CONFLICT, "ErrorMessageHelper.ConflictCause", 1, "ErrorMessageHelper.ConflictError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_GONE, "ErrorMessageHelper.GoneCause", 1, "ErrorMessageHelper.GoneError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_LENGTH_REQUIRED, "ErrorMessageHelper.LengthRequiredCause", 1, true, "ErrorMessageHelper.LengthRequiredError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_PRECONDITION_FAILED, "ErrorMessageHelper.PreconditionFailedCause", 1, "ErrorMessageHelper.PreconditionFailedError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_REQUEST_TOO_LONG, "ErrorMessageHelper.RequestTooLongCause", 1, true, "ErrorMessageHelper.RequestTooLongError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_REQUEST_URI_TOO_LONG, "ErrorMessageHelper.RequestUriTooLongCause", 1, "ErrorMessageHelper.RequestUriTooLongError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE, "ErrorMessageHelper.UnsupportedMediaTypeCause", 1, "ErrorMessageHelper.UnsupportedMediaTypeError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE, "ErrorMessageHelper.RequestedRangeNotSatisfiableCause", 1, "ErrorMessageHelper.RequestedRangeNotSatisfiableError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_EXPECTATION_FAILED, "ErrorMessageHelper.ExpectationFailedCause", 1, "ErrorMessageHelper.ExpectationFailedError", 0));

        // The 5xx server errors follow the same scheme, and each cause expects exactly one
        // substitution.
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_INTERNAL_SERVER_ERROR, "ErrorMessageHelper.InternalServerErrorCause", 1, "ErrorMessageHelper.InternalServerErrorError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_NOT_IMPLEMENTED, "ErrorMessageHelper.NotImplementedCause", 1, "ErrorMessageHelper.NotImplementedError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_BAD_GATEWAY, "ErrorMessageHelper.BadGatewayCause", 1, "ErrorMessageHelper.BadGatewayError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_SERVICE_UNAVAILABLE, "ErrorMessageHelper.ServiceUnavailableCause", 1, "ErrorMessageHelper.ServiceUnavailableError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_GATEWAY_TIMEOUT, "ErrorMessageHelper.GatewayTimeoutCause", 1, "ErrorMessageHelper.GatewayTimeoutError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(HttpStatus.SC_HTTP_VERSION_NOT_SUPPORTED, "ErrorMessageHelper.HttpVersionNotSupportedCause", 1, true, "ErrorMessageHelper.HttpVersionNotSupportedError", 0));

        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_CLIENT_PROTOCOL_EXCEPTION, "ErrorMessageHelper.ClientProtocolExceptionCause", 1, "ErrorMessageHelper.ClientProtocolExceptionError", 0));

        //LQE based errors
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_OUT_OF_DISK_SPACE_EXCEPTION, "ErrorMessageHelper.OutOfDiskSpaceCause", 1, true, "ErrorMessageHelper.OutOfDiskSpaceError", 0));
        // Errors relating to the use of JLIP authentication outbound
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_JLIP_AUTH_INVALID_CONFIG_EXCEPTION, "ErrorMessageHelper.JlipAuthInvalidConfigExceptionCause", 0, "ErrorMessageHelper.JlipAuthInvalidConfigExceptionError", 0));
        // Among the outbound auth errors, only the client-credentials cause takes a caller
        // substitution, plus the appended product name. The cause texts of the other three take
        // none.
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_JLIP_AUTH_INVALID_CLIENT_CREDS_EXCEPTION, "ErrorMessageHelper.JlipAuthInvalidClientCredsExceptionCause", 1, true, "ErrorMessageHelper.JlipAuthInvalidClientCredsExceptionError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_JLIP_AUTH_INVALID_EXPIRED_TOKEN_EXCEPTION, "ErrorMessageHelper.JlipAuthInvalidExpiredTokenExceptionCause", 0, "ErrorMessageHelper.JlipAuthInvalidExpiredTokenExceptionError", 0));
        KNOWN_ERRORS.add(new ErrorMessageInfo(ExceptionUtils.ERROR_ID_JLIP_AUTH_INVALID_RESPONSE_EXCEPTION, "ErrorMessageHelper.JlipAuthInvalidResponseExceptionCause", 0, "ErrorMessageHelper.JlipAuthInvalidResponseExceptionError", 0));

        // Runs once, at class load. Ids that toErrorId can return but that are not registered
        // here, such as 5017 to 5020, have no entry, so lookups for them yield null.
        for(ErrorMessageInfo info : KNOWN_ERRORS)
        {
            KNOWN_ERROR_MAP.put(info.getId(), info);
        }
    }

    public static String getCauseMessage(Integer errorCode, HttpServletRequest request, String... substitutions)
    {
        // Returns null for an unregistered code and also for a null errorCode, because
        // containsKey(null) is false for this map. For a registered code, the request decides the
        // locale of the text.
        return KNOWN_ERROR_MAP.containsKey(errorCode) ? KNOWN_ERROR_MAP.get(errorCode).getCauseMessage(request, substitutions) : null;
    }

    /**
     * Same lookup for callers without a servlet request; the locale comes from the given list
     * instead.
     */
    public static String getCauseMessage(Integer errorCode, List<Locale> locales, String... substitutions)
    {
        return KNOWN_ERROR_MAP.containsKey(errorCode) ? KNOWN_ERROR_MAP.get(errorCode).getCauseMessage(locales, substitutions) : null;
    }

    /**
     * Error text goes through the same count check as cause text. Every registered error pattern
     * expects 0 substitutions, so any arguments passed here are ignored.
     */
    public static String getErrorMessage(Integer errorCode, HttpServletRequest request, String... substitutions)
    {
        return KNOWN_ERROR_MAP.containsKey(errorCode) ? KNOWN_ERROR_MAP.get(errorCode).getErrorMessage(request, substitutions) : null;
    }

    public static String getErrorMessage(Integer errorCode, List<Locale> locales, String... substitutions)
    {
        return KNOWN_ERROR_MAP.containsKey(errorCode) ? KNOWN_ERROR_MAP.get(errorCode).getErrorMessage(locales, substitutions) : null;
    }

    /**
     * Pairs an id with a cause key and an error key, plus the number of caller arguments each
     * key's pattern takes. Formatting and count checking are done in getMessage.
     */
    private static class ErrorMessageInfo
    {
        private final int id;
        private final String causeNlsKey;
        /**
         * Exact number of caller-supplied arguments the cause pattern needs, not counting the
         * appended product name.
         */
        private final int causeSubstitutions;
        private final String errorNlsKey;
        private final int errorSubstitutions;
        /**
         * Only the six-argument constructor sets this. When it is true and arguments are expected,
         * getMessage adds one more argument after the caller's, so the pattern can use one
         * placeholder beyond causeSubstitutions.
         */
        private boolean causeAddLQEString = false;

        public ErrorMessageInfo(int id, String causeNlsKey, int causeSubstitutions, String errorNlsKey, int errorSubstitutions)
        {
            this.id = id;
            this.causeNlsKey = causeNlsKey;
            this.causeSubstitutions = causeSubstitutions;
            this.errorNlsKey = errorNlsKey;
            this.errorSubstitutions = errorSubstitutions;
        }

        public ErrorMessageInfo(int id, String causeNlsKey, int causeSubstitutions, boolean causeAddLQEString, String errorNlsKey, int errorSubstitutions)
        {
            this.id = id;
            this.causeNlsKey = causeNlsKey;
            this.causeSubstitutions = causeSubstitutions;
            this.errorNlsKey = errorNlsKey;
            this.errorSubstitutions = errorSubstitutions;
            this.causeAddLQEString = causeAddLQEString;
        }

        /**
         * A null cause key returns null before any bundle lookup, so entries without a cause never
         * fail on argument counts.
         */
        public String getCauseMessage(HttpServletRequest request, String... substitutions)
        {
            return causeNlsKey == null ? null : getMessage(Messages.getClientString(causeNlsKey, request), causeSubstitutions, substitutions);
        }

        public String getCauseMessage(List<Locale> locales, String... substitutions)
        {
            return causeNlsKey == null ? null : getMessage(Messages.getClientString(causeNlsKey, locales), causeSubstitutions, substitutions);
        }

        public String getErrorMessage(HttpServletRequest request, String... substitutions)
        {
            return errorNlsKey == null ? null : getMessage(Messages.getClientString(errorNlsKey, request), errorSubstitutions, substitutions);
        }

        public String getErrorMessage(List<Locale> locales, String... substitutions)
        {
            return errorNlsKey == null ? null : getMessage(Messages.getClientString(errorNlsKey, locales), errorSubstitutions, substitutions);
        }

        /**
         * Boxes the id so it can be used directly as the map key during indexing.
         */
        public Integer getId()
        {
            return id;
        }

        /**
         * Formats a localized pattern after checking the argument count. Example: with expected 1,
         * substitutions {"x"} pass, while {} or {"x","y"} throw IllegalArgumentException.
         */
        private String getMessage(String message, int expectedSubstitutions, String... substitutions)
        {
            // Checked before the null test, so a null substitutions array is accepted when no
            // arguments are expected, and the product name is never appended in that case.
            if (expectedSubstitutions == 0)
            {
                return message;
            }

            if (substitutions != null && substitutions.length == expectedSubstitutions)
            {
                // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and
                // the product name may need to be appended.
                List<String> subList = new ArrayList<String>(Arrays.asList(substitutions));
                if (causeAddLQEString)
                    subList.add("Lifecycle Query Engine"); //$NON-NLS-1$
                // MessageFormat treats single quotes in the pattern as escapes, so literal
                // apostrophes in bundle text must be doubled.
                return MessageFormat.format(message, subList.toArray());
            }
            else
            {
                // This is an unchecked exception, so a count mismatch propagates out of the public
                // lookup that triggered it.
                throw new IllegalArgumentException(MessageFormat.format("Invalid number of substitutions provided for cause message with id {0}.  Expected {1} substitution arguments.", id, causeSubstitutions)); //$NON-NLS-1$
            }
        }

    }
}
