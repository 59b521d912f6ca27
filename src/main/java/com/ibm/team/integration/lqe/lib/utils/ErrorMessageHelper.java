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
 * Helper class that helps turn known error causes and their identification codes into sensible messages.
 */
@SuppressWarnings("nls")
public class ErrorMessageHelper {
	
	/**
	* Status Code (400) indicating the request sent by the client was syntactically incorrect.
	*/
	private static final int SC_BAD_REQUEST   = 400;
	
	/**
	* Status Code (401) indicating that the request requires HTTP authentication.
	*/
	private static final int SC_UNAUTHORIZED    = 401;
	
	/**
	 * Status Code (402) reserved for future use.
	 */
	private static final int SC_PAYMENT_REQUIRED = 402;
	
	/**
	* Status Code (403) indicating the server understood the request, but is refusing to fulfill it.
	*/
	private static final int SC_FORBIDDEN               = 403;
	
	/**
	* Status Code (404) indicating that the requested resource is not available.
	*/
	private static final int SC_NOT_FOUND              = 404;
	
	/**
	* Status Code (405) indicating that the method specified in the request line is not allowed for the resource identified by the
	* request URI.
	*/
		private static final int SC_METHOD_NOT_ALLOWED      = 405;
	
	/**
	* Status Code (406) indicating that the resource identified by the request is only capable of generating response entities
	* which have content characteristics not acceptable according to the accept headers sent in the request.
	*/
	private static final int SC_NOT_ACCEPTABLE          = 406;
	
	/**
		* Status Code (407) indicating that the client MUST first authenticate itself with the proxy.
	*/
	private static final int SC_PROXY_AUTHENTICATION_REQUIRED = 407;
	
	/**
		* Status Code (408) indicating that the client did not produce a request within the time that the server was prepared to wait.
	*/
	private static final int SC_REQUEST_TIMEOUT = 408;
	
	/**
	* Status Code (409) indicating that the request could not be completed due to a conflict with the current state of the resource.
	*/
	private static final int SC_CONFLICT                 = 409;
	
	/**
	* Status Code (410) indicating that the resource requested is no longer available at the server and no forwarding address is known.
	*/
	private static final int SC_GONE                    = 410;
	
	/**
	* Status Code (411) indicating that the request cannot be handled without a defined Length.
	*/
	private static final int SC_LENGTH_REQUIRED         = 411;
	
	/**
	* Status Code (412) indicating that for at least one of the preconditions specified by the client did not evaluate to true.
	*/
	private static final int SC_PRECONDITION_FAILED     = 412;
	
	/**
	* Status Code (413) indicating that the server is refusing to process a request because the request entity is larger than the
	* server is able or willing to process.
	*/
	private static final int SC_REQUEST_TOO_LONG        = 413;
	
	/**
	* Status Code (414) indicating that server is refusing to service the request because the request-target is longer than the
	* server is willing to interpret.
	*/
	private static final int SC_REQUEST_URI_TOO_LONG    = 414;
	
	/**
	* Status Code (415) indicating that the server is refusing to service the request because the request entity is of a format not
	* supported by the requested resource for the requested method
	*/
	private static final int SC_UNSUPPORTED_MEDIA_TYPE  = 415;
	
	/**
	* Status Code (416) indicating that the range requested in the Range header cannot be satisfied.
	*/
	private static final int SC_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
	
	/**
	* Status Code (417) indicating that the expectation given in the Expect request header field cannot be met.
	*/
	private static final int SC_EXPECTATION_FAILED      = 417;
	
	/**
	* Status Code (500) indicating an error inside the HTTP server which prevented it from fulfilling the request.
	*/
	private static final int SC_INTERNAL_SERVER_ERROR   = 500;
	
	/**
	* Status Code (501) indicating the HTTP server does not support the functionality needed to fulfill the request.
	*/
	private static final int SC_NOT_IMPLEMENTED         = 501;
	
	/**
	* Status Code (502) indicating that the HTTP server received an invalid response from a server it consulted when acting as a
	* proxy or gateway.
	*/
	private static final int SC_BAD_GATEWAY             = 502;
	
	/**
	* Status Code (503) indicating that the HTTP server is temporarily overloaded, and unable to handle the request.
	*/
		 private static final int SC_SERVICE_UNAVAILABLE     = 503;
	
	/**
	* Status Code (504) indicating that the server did not receive a timely response from the upstream server while acting as a
	* gateway or proxy.
	*/
	private static final int SC_GATEWAY_TIMEOUT         = 504;
	
	/**
	* Status Code (505) indicating that the server does not support or refuses to support the HTTP protocol version that was used
	* in the request message.
	*/
	private static final int SC_HTTP_VERSION_NOT_SUPPORTED = 505;


	private static final String LIFECYCLE_QUERY_ENGINE = "Lifecycle Query Engine";
	private static final String JAZZ_PLATFORM = "Jazz Platform";
	    
    /**
     * Every entry is added here first and copied into KNOWN_ERROR_MAP at the end of the static
     * block, so the order of the add calls below does not matter. Ids must be unique: with two
     * entries for one id, the map keeps whichever the HashSet yields last, and that order is not
     * defined.
     */
    private static Set<ErrorMessageInfo> KNOWN_ERRORS = new HashSet<ErrorMessageInfo>();
    /**
     * Lookup table read by getCauseMessage and getErrorMessage, keyed by boxed id. A code not
     * listed here, including a null code, makes both lookups return null.
     */
    protected static Map<Integer, ErrorMessageInfo> KNOWN_ERROR_MAP = new HashMap<Integer, ErrorMessageInfo>();
    
    static {
    	// Fallback entry for id -1. Its cause key is null, so its cause message is always null,
    	// and its error message takes no substitutions.
    	KNOWN_ERRORS.add(new ErrorMessageInfo(-1, null, 0, "ErrorMessageHelper.UnknownError", 0));
    	//5000's are indexer/query engine specific failures
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5000, "ErrorMessageHelper.SocketTimeoutCause", 1, "ErrorMessageHelper.SocketTimeoutError", 0));
    	// In the seven-argument form, static substitutions are appended after the caller's. For
    	// 5001 the cause expects 1 + 1 = 2 arguments, so getCauseMessage(5001, locales, host)
    	// formats {0} as host and {1} as the LIFECYCLE_QUERY_ENGINE text. The error message
    	// expects none.
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5001, "ErrorMessageHelper.HostConnectCause", 1, new String[] {LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.HostConnectError", 0, null));
    	// With zero substitutions and no static ones, the cause text is returned as read from the
    	// bundle, without MessageFormat processing.
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5011, "ErrorMessageHelper.UnknownHostCause", 0, "ErrorMessageHelper.UnknownHostError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5002, "ErrorMessageHelper.InvalidRdfCause", 1, "ErrorMessageHelper.InvalidRdfError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5003, "ErrorMessageHelper.TruncatedChangeLogCause", 1, new String[] {LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.TruncatedChangeLogError", 0, null));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5004, "ErrorMessageHelper.RollbackDetectedCause", 1, new String[] {LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.RollbackDetectedError", 0, null));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5005, "ErrorMessageHelper.NeedsInitialIndexCause", 1, new String[] {LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.NeedsInitialIndexError", 0, null));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5006, "ErrorMessageHelper.TaskAbortedCause", 1, new String[] {LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.TaskAbortedError", 0, null));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5007, "ErrorMessageHelper.DatasetProviderExceptionCause", 1, new String[] {LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.DatasetProviderExceptionError", 0, null));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5008, "ErrorMessageHelper.MalformedUrlExceptionCause", 1, "ErrorMessageHelper.MalformedUrlExceptionError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5009, "ErrorMessageHelper.InvalidTRSExceptionCause", 1, "ErrorMessageHelper.InvalidTRSExceptionError", 0));
    	//400's are client request failures
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_BAD_REQUEST, "ErrorMessageHelper.BadRequestCause", 1, new String[] {LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.BadRequestError", 0, null));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_UNAUTHORIZED, "ErrorMessageHelper.UnauthorizedCause", 1, "ErrorMessageHelper.UnauthorizedError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_PAYMENT_REQUIRED, "ErrorMessageHelper.PaymentRequiredCause", 1, "ErrorMessageHelper.PaymentRequiredError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_FORBIDDEN, "ErrorMessageHelper.ForbiddenCause", 1, new String[] {LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.ForbiddenError", 0, null));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_NOT_FOUND, "ErrorMessageHelper.NotFoundCause", 1, "ErrorMessageHelper.NotFoundError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_METHOD_NOT_ALLOWED, "ErrorMessageHelper.MethodNotAllowedCause", 1, "ErrorMessageHelper.MethodNotAllowedError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_NOT_ACCEPTABLE, "ErrorMessageHelper.NotAcceptableCause", 1, new String[] {LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.NotAcceptableError", 0, null));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_PROXY_AUTHENTICATION_REQUIRED, "ErrorMessageHelper.ProxyAuthenticationRequiredCause", 1, "ErrorMessageHelper.ProxyAuthorizationRequiredError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_REQUEST_TIMEOUT, "ErrorMessageHelper.RequestTimeoutCause", 1, "ErrorMessageHelper.RequestTimeoutError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_CONFLICT, "ErrorMessageHelper.ConflictCause", 1, "ErrorMessageHelper.ConflictError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_GONE, "ErrorMessageHelper.GoneCause", 1, "ErrorMessageHelper.GoneError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_LENGTH_REQUIRED, "ErrorMessageHelper.LengthRequiredCause", 1, new String[] {LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.LengthRequiredError", 0, null));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_PRECONDITION_FAILED, "ErrorMessageHelper.PreconditionFailedCause", 1, "ErrorMessageHelper.PreconditionFailedError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_REQUEST_TOO_LONG, "ErrorMessageHelper.RequestTooLongCause", 1, new String[] {LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.RequestTooLongError", 0, null));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_REQUEST_URI_TOO_LONG, "ErrorMessageHelper.RequestUriTooLongCause", 1, "ErrorMessageHelper.RequestUriTooLongError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_UNSUPPORTED_MEDIA_TYPE, "ErrorMessageHelper.UnsupportedMediaTypeCause", 1, "ErrorMessageHelper.UnsupportedMediaTypeError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_REQUESTED_RANGE_NOT_SATISFIABLE, "ErrorMessageHelper.RequestedRangeNotSatisfiableCause", 1, "ErrorMessageHelper.RequestedRangeNotSatisfiableError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_EXPECTATION_FAILED, "ErrorMessageHelper.ExpectationFailedCause", 1, "ErrorMessageHelper.ExpectationFailedError", 0));
    	//500's are server side issues
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_INTERNAL_SERVER_ERROR, "ErrorMessageHelper.InternalServerErrorCause", 1, "ErrorMessageHelper.InternalServerErrorError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_NOT_IMPLEMENTED, "ErrorMessageHelper.NotImplementedCause", 1, "ErrorMessageHelper.NotImplementedError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_BAD_GATEWAY, "ErrorMessageHelper.BadGatewayCause", 1, "ErrorMessageHelper.BadGatewayError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_SERVICE_UNAVAILABLE, "ErrorMessageHelper.ServiceUnavailableCause", 1, "ErrorMessageHelper.ServiceUnavailableError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_GATEWAY_TIMEOUT, "ErrorMessageHelper.GatewayTimeoutCause", 1, "ErrorMessageHelper.GatewayTimeoutError", 0));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(SC_HTTP_VERSION_NOT_SUPPORTED, "ErrorMessageHelper.HttpVersionNotSupportedCause", 1, new String[] {LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.HttpVersionNotSupportedError", 0, null));
    	//further indexer/query engine specific failures
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5010, "ErrorMessageHelper.ClientProtocolExceptionCause", 1, "ErrorMessageHelper.ClientProtocolExceptionError", 0));
    	// The caller passes no cause substitutions here. The single static one fills {0}, giving
    	// an expected count of 0 + 1 = 1.
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5012, "ErrorMessageHelper.OutOfDiskSpaceCause", 0, new String[] {LIFECYCLE_QUERY_ENGINE}, "ErrorMessageHelper.OutOfDiskSpaceError", 0, null));
    	// Both messages carry the JAZZ_PLATFORM text as their only argument, so callers pass no
    	// substitutions to either.
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5013, "ErrorMessageHelper.JlipAuthInvalidConfigExceptionCause", 0, new String[] {JAZZ_PLATFORM}, "ErrorMessageHelper.JlipAuthInvalidConfigExceptionError", 0, new String[] {JAZZ_PLATFORM}));
    	// This entry has two static cause arguments. With no caller substitutions, {0} is the
    	// LIFECYCLE_QUERY_ENGINE text and {1} the JAZZ_PLATFORM text. Passing any caller
    	// substitution shifts them and fails the count check.
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5014, "ErrorMessageHelper.JlipAuthInvalidClientCredsExceptionCause", 0, new String[] {LIFECYCLE_QUERY_ENGINE, JAZZ_PLATFORM}, "ErrorMessageHelper.JlipAuthInvalidClientCredsExceptionError", 0, new String[] {JAZZ_PLATFORM}));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5015, "ErrorMessageHelper.JlipAuthInvalidExpiredTokenExceptionCause", 0, new String[] {JAZZ_PLATFORM}, "ErrorMessageHelper.JlipAuthInvalidExpiredTokenExceptionError", 0, new String[] {JAZZ_PLATFORM}));
    	KNOWN_ERRORS.add(new ErrorMessageInfo(5016, "ErrorMessageHelper.JlipAuthInvalidResponseExceptionCause", 0, new String[] {JAZZ_PLATFORM}, "ErrorMessageHelper.JlipAuthInvalidResponseExceptionError", 0, new String[] {JAZZ_PLATFORM}));
    	// Built once after all entries are added; lookups read only this map.
    	for (ErrorMessageInfo i : KNOWN_ERRORS) {
    		KNOWN_ERROR_MAP.put(i.getId(), i);
    	}
    }

    /**
     * Fetches the localized cause message for the specified error code.
     * 
     * @param errorCode the error code
     * @param locales the list of localizable locales as retured by {@link HttpServletRequest#getLocales()}
     * @param substitutions the cause message substitutions (must match the expected size for the error code)
     * @return the localized cause message for the specified error code or null if no message could be found
     * @throws IllegalArgumentException if the incorrect number of cause substitutions are provided for the given error code
     */
    public static String getCauseMessage(Integer errorCode, Enumeration<Locale> locales, String... substitutions) {
    	// Returns null for an unknown code. A known code with the wrong number of substitutions
    	// throws IllegalArgumentException from ErrorMessageInfo instead of returning null.
    	return KNOWN_ERROR_MAP.containsKey(errorCode)
    			? KNOWN_ERROR_MAP.get(errorCode).getCauseMessage(locales, substitutions)
    			: null;
    }
    
    /**
     * Fetches the localized error message for the specified error code.
     * 
     * @param errorCode the error code
     * @param locales the list of localizable locales as retured by {@link HttpServletRequest#getLocales()}
     * @param substitutions the error message substitutions (must match the expected size for the error code)
     * @return the localized error message for the specified error code or null if no message could be found
     * @throws IllegalArgumentException if the incorrect number of error substitutions are provided for the given error code
     */
    public static String getErrorMessage(Integer errorCode, Enumeration<Locale> locales, String... substitutions) {
    	// Same lookup and null handling as getCauseMessage, using the entry's error key and error
    	// substitution count.
    	return KNOWN_ERROR_MAP.containsKey(errorCode)
    			? KNOWN_ERROR_MAP.get(errorCode).getErrorMessage(locales, substitutions)
    			: null;
    }
    
    /**
     * One known error: the NLS keys of its cause and error messages, how many substitutions the
     * caller must supply for each, and fixed substitutions appended after the caller's. Equality
     * is identity, since equals and hashCode are not overridden.
     */
    protected static class ErrorMessageInfo {
    	protected final int id;
    	protected final String causeNlsKey;
    	protected final int causeSubstitutions;
    	protected final String errorNlsKey;
    	protected final int errorSubstitutions;
    	protected String[] staticCauseSubstitution = null;
    	protected String[] staticErrorSubstitution = null;
    	
    	/**
    	 * 
    	 * @param id see {@link #getId()}
    	 * @param causeNlsKey the NLS key to use to retrieve the cause message
    	 * @param causeSubstitutions the number of subsitutions needed by the cause message (it is an error to not send the exact same number of substitutions to {@link #getCauseMessage(Enumeration, String...)})
    	 * @param errorNlsKey the NLS key to use to retrieve the error message
    	 * @param errorSubstitutions the number of subsitutions needed by the error message (it is an error to not send the exact same number of substitutions to {@link #getErrorMessage(Enumeration, String...)})
    	 */
    	public ErrorMessageInfo(int id, String causeNlsKey, int causeSubstitutions, String errorNlsKey, int errorSubstitutions) {
			this(id, causeNlsKey, causeSubstitutions, null, errorNlsKey, errorSubstitutions, null);
		}
    	
    	public ErrorMessageInfo(int id, String causeNlsKey, int causeSubstitutions, String[] staticCauseSubstitution, String errorNlsKey, int errorSubstitutions, String[] staticErrorSubstitution) {
			this.id = id;
			this.causeNlsKey = causeNlsKey;
			this.causeSubstitutions = causeSubstitutions;
			this.errorNlsKey = errorNlsKey;
			this.errorSubstitutions = errorSubstitutions;
			// A null static array becomes empty so that the length and Arrays.asList calls in the
			// message getters need no null checks. The static arrays are therefore never null
			// after construction.
			this.staticCauseSubstitution = staticCauseSubstitution == null ? new String[] {} : staticCauseSubstitution;
			this.staticErrorSubstitution = staticErrorSubstitution == null ? new String[] {} : staticErrorSubstitution;
		}

		/**
		 * Gets the localized message describing the cause.
		 * 
		 * @param locales the list of localizable locales as retured by {@link HttpServletRequest#getLocales()}
		 * @param substitutions the cause message substitutions (must match the expected size for the error code)
		 * @return the localized message for the cause or null of no cause message is provided
		 * @throws IllegalArgumentException if the incorrect number of cause substitutions are provided for this error code
		 */
		public String getCauseMessage(Enumeration<Locale> locales, String... substitutions) {
			// Caller substitutions come first and static ones last, so the static values take the
			// highest placeholder indexes. The substitutions array itself must not be null, since
			// Arrays.asList rejects a null array.
			List<String> allSubs = new ArrayList<String>(Arrays.asList(substitutions));
			allSubs.addAll(Arrays.asList(staticCauseSubstitution));
			// A null key returns null before any count check, so an entry without a cause key
			// accepts any number of substitutions.
			return causeNlsKey == null 
					? null 
					: getMessage(
							Messages.getClientString(causeNlsKey, locales),
							causeSubstitutions + staticCauseSubstitution.length,
							allSubs.toArray(new String[allSubs.size()]));
		}

		/**
		 * Gets the localized message describing the error.
		 * 
		 * @param locales the list of localizable locales as retured by {@link HttpServletRequest#getLocales()}
		 * @param substitutions the error message substitutions (must match the expected size for the error code)
		 * @return the localized message for the error or null of no cause message is provided
		 * @throws IllegalArgumentException if the incorrect number of error substitutions are provided for this error code
		 */
		public String getErrorMessage(Enumeration<Locale> locales, String... substitutions) {
			List<String> allSubs = new ArrayList<String>(Arrays.asList(substitutions));
			allSubs.addAll(Arrays.asList(staticErrorSubstitution));
			// Same as the cause path: caller substitutions first, then static ones, and a null key
			// yields null without checking counts.
			return errorNlsKey == null 
					? null 
					: getMessage(
							Messages.getClientString(errorNlsKey, locales),
							errorSubstitutions + staticErrorSubstitution.length,
							allSubs.toArray(new String[allSubs.size()]));
		}
    	    	
    	/**
		 * The id for this error.
		 */
    	public Integer getId() {
			return id;
		}
    	
    	/**
    	 * When no substitution is expected, the message is returned untouched. Any supplied
    	 * substitutions are ignored, and MessageFormat quoting rules are not applied, so a single
    	 * quote stays as typed. Otherwise the count must match exactly.
    	 */
    	private String getMessage(String message, int expectedSubstitutions, String...substitutions) {
    		if (expectedSubstitutions == 0)
    			return message;
    			
    		if (substitutions != null && substitutions.length == expectedSubstitutions)
    			return MessageFormat.format(message, (Object[]) substitutions);
    		
    		// MessageFormat formats the id as a number, so under a grouping locale 5001 appears as
    		// 5,001 in the exception text.
    		throw new IllegalArgumentException(
					MessageFormat.format(
							"Invalid number of substitutions provided for cause message with id {0}.  Expected {1} substitution arguments.", //$NON-NLS-1$
							id,
							expectedSubstitutions));
    	}
    }
}
