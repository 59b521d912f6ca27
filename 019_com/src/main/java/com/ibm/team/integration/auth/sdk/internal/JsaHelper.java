/*
 * Brokers the GET and POST requests of a 'jsa' service servlet. doGet and doPost check request
 * parameters in a fixed order and hand each request to the sign-in, confirm, logout,
 * session-monitor or script-serving path. The logout path, the confirm path when a redirect page
 * is given, and the session-monitor path first authenticate through the shared Authenticator. The
 * configuration they use carries a jsa service name rebuilt from the servlet path and the query
 * parameters that are not protocol parameters. Failures become AuthenticatorExceptions, which go
 * to the optional exception handler or are serialized straight into the response. Session-monitor
 * files are streamed with their %VAR% placeholders filled in, and allowlisted CryptoJS scripts are
 * served with a SHA-256 ETag that is remembered per path for conditional requests.
 */
package com.ibm.team.integration.auth.sdk.internal;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.AuthenticatorFactory;
import com.ibm.team.integration.auth.sdk.AuthenticatorFactory.AuthenticatorConfigurationBuilder;
import com.ibm.team.integration.auth.sdk.AuthenticatorUtil;
import com.ibm.team.integration.auth.sdk.IAuthenticator.IAuthenticationConfiguration;
import com.ibm.team.integration.auth.sdk.IAuthenticatorExceptionHandler;
import com.ibm.team.integration.auth.sdk.IJsaHelper;
import com.ibm.team.integration.auth.sdk.IJsaPrincipal;
import com.ibm.team.integration.auth.sdk.IJsaPrincipal.AuthenticationType;
import com.ibm.team.integration.auth.sdk.ISigninAction;
import com.ibm.team.integration.auth.sdk.ISignoutAction;
import com.ibm.team.integration.auth.sdk.nls.Messages;
import com.ibm.team.integration.core.common.http.HttpRequestUtil;
import com.ibm.team.integration.core.common.http.ServletRequestUtil;
import com.ibm.team.integration.core.common.http.error.HttpBadRequestException;
import com.ibm.team.integration.core.common.json.JSONObject;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;
import com.ibm.team.integration.serviceability.common.logging.ILog;
import com.ibm.team.integration.serviceability.common.logging.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.HttpResponseException;

/**
 * The JsaHelper keeps track of state to handle the brokering of 'jsa' service
 * GET and POST requests.
 */
public final class JsaHelper implements IJsaHelper {
	/**
	 * Relative path under /resources/cryptojs/ and one of the two entries in the script allowlist
	 * below.
	 */
	public final static String Sha256Path = "rollups/sha256.js"; //$NON-NLS-1$

	public final static String EncBase64Path = "components/enc-base64-min.js"; //$NON-NLS-1$

	/**
	 * Allowlist checked by serveCryptoScripts: a crypto_js path outside this set gets a 500 JSON
	 * error even when the resource exists.
	 */
	private static final Set<String> acceptableCryptoJSScripts;
	static {
		acceptableCryptoJSScripts = new HashSet<String>();
		acceptableCryptoJSScripts.add(Sha256Path);
		acceptableCryptoJSScripts.add(EncBase64Path);
	}

	/**
	 * Used for logging service messages within the SDK.
	 */
	private final static ILog _logger = Log.getLogger(JsaHelper.class);
	/**
	 * Supplies the localized messages used for every logged error and for each
	 * AuthenticatorException built here.
	 */
	private final static MessageBundle _messages = Messages.bundle;

	private final IAuthenticatorExceptionHandler authenticatorExceptionHandler;
	private final ISignoutAction signoutAction;
	private final ISigninAction signinAction;
	private final ServletContext sc;
	/**
	 * One builder is kept for the life of the helper; it is created with protectWeb(true), and
	 * each request path sets its jsa service name just before calling build().
	 */
	private final AuthenticatorConfigurationBuilder authenticatorConfigBuilder;
	/**
	 * Obtained once from the servlet context through AuthenticatorFactory and cast to the concrete
	 * Authenticator, because this class calls methods such as extractIdentityCode and getEndpoint
	 * on it.
	 */
	private final Authenticator authenticator;
	/**
	 * Passed to setIdentityFromAuthCodeFlow when a sign-in completes.
	 */
	private final long sessionLength;
	/*
	 * This lock avoids conflicts reading and writing the scriptEtags map.
	 */
	private final static Object scriptLock = new Object();
	/**
	 * Maps a crypto_js path to the Base64 SHA-256 ETag of the bytes last served for it; an entry
	 * exists only after that script has been served once.
	 */
	private final Map<String, String> scriptEtags;

	/* jsa parameter only */
	private final static String DEBUG_PARAM = "debug"; //$NON-NLS-1$
	/**
	 * Query parameter for the session-monitor polling interval; only a value made entirely of
	 * decimal digits is used, otherwise DEFAULT_INTERVAL_VALUE applies.
	 */
	private final static String INTERVAL_PARAM = "interval"; //$NON-NLS-1$
	private final static String DEFAULT_INTERVAL_VALUE = "3000"; //$NON-NLS-1$
	/**
	 * Used instead of any requested interval when there is no usable JsaPrincipal or it is the
	 * setup user.
	 */
	private final static String DISABLED_INTERVAL_VALUE = "999999999"; //$NON-NLS-1$
	/**
	 * Placeholder value written into the session-monitor files when the client id, session state,
	 * auth server URL or check-session URL can't be determined.
	 */
	private final static String UNKNOWN_VALUE = "UNKNOWN"; //$NON-NLS-1$

	/*
	 * Variables used in session-monitor.js / session-monitor.html files
	 */
	private final static String AS_ROOT_URL_VAR = "%AS_ROOT_URL%"; //$NON-NLS-1$
	/**
	 * Each %NAME% token is replaced with plain text substitution, line by line, by
	 * replaceVariables.
	 */
	private final static String AS_CHECK_SESSION_URL_VAR = "%AS_CHECK_SESSION_URL%"; //$NON-NLS-1$
	private final static String CLIENT_ID_VAR = "%CLIENT_ID%"; //$NON-NLS-1$
	private final static String DEBUG_ENABLED_VAR = "%DEBUG_ENABLED%"; //$NON-NLS-1$
	private final static String SESSION_CHANGED_URL_VAR = "%SESSION_CHANGED_URL%"; //$NON-NLS-1$
	private final static String SESSION_MONITOR_INTERVAL_VAR = "%SESSION_MONITOR_INTERVAL%"; //$NON-NLS-1$
	private final static String SESSION_MONITOR_URL_VAR = "%SESSION_MONITOR_URL%"; //$NON-NLS-1$
	private final static String SESSION_STATE_VAR = "%SESSION_STATE%"; //$NON-NLS-1$

	/**
	 * Requires AuthenticatorFactory.getAuthenticator to return an Authenticator instance, because
	 * the result is cast to that class. The exception handler and signout action may be null,
	 * since every use of them is null-checked.
	 */
	public JsaHelper(ServletContext _sc, IAuthenticatorExceptionHandler _authenticatorExceptionHandler, ISignoutAction _signoutAction,
					ISigninAction _signinAction, long _sessionLength) throws AuthenticatorException {
		this.sc = _sc;
		this.authenticatorExceptionHandler = _authenticatorExceptionHandler;
		this.signinAction = _signinAction;
		this.signoutAction = _signoutAction;
		this.sessionLength = _sessionLength;
		this.authenticatorConfigBuilder = new AuthenticatorConfigurationBuilder().protectWeb(true);
		this.authenticator = (Authenticator) AuthenticatorFactory.getAuthenticator(_sc);
		scriptEtags = new HashMap<String, String>();
	}

	/**
	 * Called from within the servlet method doGet().
	 **/
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Parameters are tested in a fixed order and the first match wins: crypto_js, confirm,
		// code or error, logout, then the session flags. For example, a GET carrying both confirm
		// and logout is handled as a confirm.
		String cryptojsLibraryParameter = request.getParameter("crypto_js"); //$NON-NLS-1$
		if (cryptojsLibraryParameter != null) {
			serveCryptoScripts(request, response, cryptojsLibraryParameter);
			return;
		}
		String confirmParameter = request.getParameter("confirm");//$NON-NLS-1$
		if (confirmParameter != null) {
			String redirectUriParameter = request.getParameter("redirectPage");//$NON-NLS-1$
			confirm(request, response, redirectUriParameter);
			return;
		}

		String codeParameter = request.getParameter("code"); //$NON-NLS-1$
		String errorParameter = request.getParameter("error"); //$NON-NLS-1$
		// Either a code or an error parameter sends the request to sign-in, so an error reply from
		// the auth server takes the same path as a successful code.
		if (codeParameter != null || errorParameter != null) {
			/* auth server redirect would contain one of these */
			signin(request, response);
			return;
		}

		String logoutParameter = request.getParameter("logout"); //$NON-NLS-1$
		if (logoutParameter != null) {
			String landingUriParameter = request.getParameter("landingPage");//$NON-NLS-1$
			logout(request, response, landingUriParameter);
			return;
		}

		// Boolean.parseBoolean yields true only for the text "true", ignoring case, so an absent
		// flag or a value such as "1" counts as false.
		boolean sessionChanged = Boolean.parseBoolean(request.getParameter("sessionChanged"));//$NON-NLS-1$
		boolean sessionMonitor = Boolean.parseBoolean(request.getParameter("sessionMonitor"));//$NON-NLS-1$
		boolean sessionRootContent = Boolean.parseBoolean(request.getParameter("sessionRootContent"));//$NON-NLS-1$
		// When no flag is true, the reply is a 500 with error code
		// unknown_or_missing_jsa_service_parameter, produced by the handler when one is set or by
		// serializeResponse otherwise.
		if (!sessionChanged && !sessionMonitor && !sessionRootContent) {
			IMessage msg = _messages.message("SSOSDK.ApplicationError"); //$NON-NLS-1$
			String developerMsg = String.format("Missing or unknown jsa service parameter on GET"); //$NON-NLS-1$
			AuthenticatorException e = new AuthenticatorException(msg, "unknown_or_missing_jsa_service_parameter", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, developerMsg); //$NON-NLS-1$
			if (authenticatorExceptionHandler != null) {
				authenticatorExceptionHandler.handleAuthenticatorException(e, request, response);
			} else {
				e.serializeResponse(request, response);
			}
			return;
		}

		// More than one flag may be true; monitorSession then gives sessionChanged precedence over
		// sessionMonitor, and sessionMonitor over sessionRootContent.
		monitorSession(request, response, sessionChanged, sessionMonitor, sessionRootContent);
	}

	/**
	 * Called from within the servlet method doPost().
	 **/
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// POST checks logout before confirm, the reverse of doGet, so a POST carrying both
		// parameters is handled as a logout.
		String logoutParameter = request.getParameter("logout");//$NON-NLS-1$
		if (logoutParameter != null) {
			String landingUriParameter = request.getParameter("landingPage");//$NON-NLS-1$
			logout(request, response, landingUriParameter);
			return;
		}
		String confirmParameter = request.getParameter("confirm");//$NON-NLS-1$
		if (confirmParameter != null) {
			String redirectUriParameter = request.getParameter("redirectPage");//$NON-NLS-1$
			confirm(request, response, redirectUriParameter);
			return;
		}

		// Any other POST is answered with the same 500 error as an unrecognized GET.
		IMessage msg = _messages.message("SSOSDK.ApplicationError"); //$NON-NLS-1$
		String developerMsg = String.format("Missing or unknown jsa service parameter on POST"); //$NON-NLS-1$
		AuthenticatorException e = new AuthenticatorException(msg, "unknown_or_missing_jsa_service_parameter", HttpServletResponse.SC_INTERNAL_SERVER_ERROR, developerMsg); //$NON-NLS-1$
		if (authenticatorExceptionHandler != null) {
			authenticatorExceptionHandler.handleAuthenticatorException(e, request, response);
		} else {
			e.serializeResponse(request, response);
		}
	}

	/**
	 * Ends a session-based sign-in. The request is authenticated first; when that yields no
	 * request, getAuthenticatedRequest has already answered or logged and nothing more is written.
	 */
	@SuppressWarnings("deprecation")
	private void logout(HttpServletRequest request, HttpServletResponse response, String postLogoutUri) {
		String jsaServiceName = getJsaServerName(request);
		IAuthenticationConfiguration authenticatorConfig = authenticatorConfigBuilder.jsaServiceName(jsaServiceName).build();
		HttpServletRequest authenticatedRequest = this.getAuthenticatedRequest(request, response, authenticatorConfig);
		if (authenticatedRequest == null) {
			return;
		}

		// The cast assumes the Authenticator always sets an IJsaPrincipal on the request it
		// returns.
		IJsaPrincipal jsaPrincipal = (IJsaPrincipal) authenticatedRequest.getUserPrincipal();

		// For the setup user, only an error is logged and nothing is written to the response.
		if (jsaPrincipal.isSetupUser()) {
			IMessage msg = _messages.message("SSOSDK.ApplicationError"); //$NON-NLS-1$
			String devMessage = "If the logout service is called while in setup mode, the application is doing something wrong and should verify its UI logout flow"; //$NON-NLS-1$
			_logger.error(msg, devMessage);
			return;
		}

		switch (jsaPrincipal.getUserAuthenticationType()) {
		case AUTH_CODE:
		case BASIC:
			try {
				// Application state is cleared before the signout action runs, so the action
				// receives the principal while local session state is already gone.
				authenticator.clearApplicationAuthenticationState(authenticatedRequest, response);
				if (signoutAction != null) {
					signoutAction.signoutAction(jsaPrincipal, request);
				}

				// AUTH_CODE sign-ins are redirected to the auth server signout, carrying
				// postLogoutUri (the landingPage parameter, possibly null); BASIC sign-ins simply
				// get 200.
				if (jsaPrincipal.getUserAuthenticationType().equals(AuthenticationType.AUTH_CODE)) {
					authenticator.setAuthServerSignoutRedirect(jsaPrincipal, request, response, postLogoutUri);
				} else {
					response.setStatus(HttpServletResponse.SC_OK);
				}
			} catch (AuthenticatorException e) {
				if (authenticatorExceptionHandler != null) {
					authenticatorExceptionHandler.handleAuthenticatorException(e, authenticatedRequest, response);
				} else {
					e.serializeResponse(authenticatedRequest, response);
				}
			}
			break;
		// Any other authentication type gets a 500 JSON body with error_code
		// logout_for_non_session_based_authentication; if writing that body fails, the IOException
		// is only logged.
		default:
			IMessage msg = _messages.message("SSOSDK.ApplicationError"); //$NON-NLS-1$
			String devMessage = String.format("A call to logout should only be performed for session-based authentications such as auth code flows or basic credentials"); //$NON-NLS-1$
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("error_code", "logout_for_non_session_based_authentication"); //$NON-NLS-1$//$NON-NLS-2$
			jsonObject.put("error_message_explanation", devMessage); //$NON-NLS-1$
			try {
				AuthenticatorUtil.getAuthenticatorResponseWriter().serializeJsonResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
								jsonObject);
			} catch (IOException e) {
				msg = _messages.message("SSOSDK.ContainerError"); //$NON-NLS-1$
				_logger.fatal(msg, e);
			}
			break;
		}
	}

	/*
	 * Logs an unauthenticated call to the logout service. The response status
	 * can only be read from Servlet 3.0 on.
	 */
	private void sendErrorToLog(HttpServletResponse response) {
		// HttpServletResponse.getStatus exists only from Servlet 3.0, so older containers skip
		// this log entirely.
		if (sc.getMajorVersion() >= 3) {
			if (response.getStatus() == HttpServletResponse.SC_UNAUTHORIZED) {
				IMessage msg = _messages.message("SSOSDK.ApplicationError"); //$NON-NLS-1$
				String devMessage = "If the logout service is called without authentication, the application is doing something wrong and should verify its UI logout flow"; //$NON-NLS-1$
				_logger.error(msg, devMessage);
			}
		}
	}

	/**
	 * Serves an allowlisted CryptoJS script and supports conditional GETs through the stored ETag.
	 */
	@SuppressWarnings("deprecation")
	private void serveCryptoScripts(HttpServletRequest request, HttpServletResponse response, String cryptojsLibraryPath) {
		// On the first request for a path there is no stored ETag yet, so null is passed to the
		// precondition check.
		String eTag = scriptEtags.get(cryptojsLibraryPath);
		try {
			// A non-null result carries the status to send instead of the script; only that status
			// is set and no body is written.
			HttpResponseException preconditionException = HttpRequestUtil.checkConditionalExecution(ServletRequestUtil.getHeaders(request), true,
							true, eTag, null);
			if (preconditionException != null) {
				response.setStatus(preconditionException.getStatusCode());
				return;
			}
		} catch (HttpBadRequestException e1) {
			IMessage msg = _messages.message("SSOSDK.ApplicationError"); //$NON-NLS-1$
			_logger.error(msg, e1);
			return;
		}

		synchronized (scriptLock) {
			try {
				// The path from the request is appended directly below /resources/cryptojs/.
				// Existence is checked before the allowlist, so an unknown path gets 404 and an
				// existing but unlisted one gets 500.
				InputStream is = sc.getResourceAsStream("/resources/cryptojs/" + cryptojsLibraryPath); //$NON-NLS-1$
				if (is == null) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("error_code", "invalid_script_path"); //$NON-NLS-1$//$NON-NLS-2$
					jsonObject.put(
									"error_message_explanation", "The path /resources/cryptojs/" + cryptojsLibraryPath //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
													+ " does not lead to a served cryptojs script. If your application uses Servlet 2.5, you will require special instructions when deploying the SDK"); //$NON-NLS-1$
					AuthenticatorUtil.getAuthenticatorResponseWriter().serializeJsonResponse(response, HttpServletResponse.SC_NOT_FOUND, jsonObject);
					return;
				}

				if (!acceptableCryptoJSScripts.contains(cryptojsLibraryPath)) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("error_code", "unauthorized_script_path"); //$NON-NLS-1$//$NON-NLS-2$
					jsonObject.put(
									"error_message_explanation", "The path /resources/cryptojs/" + cryptojsLibraryPath //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
													+ " is not approved for application usage (i.e. is not in the export white list)"); //$NON-NLS-1$
					AuthenticatorUtil.getAuthenticatorResponseWriter()
									.serializeJsonResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, jsonObject);
					return;
				}

				if (_logger.isDebugEnabled()) {
					_logger.debug("A script was found at %s and will be served", "/resources/cryptojs/" + cryptojsLibraryPath); //$NON-NLS-1$ //$NON-NLS-2$
				}

				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					// The whole script is buffered in memory because its bytes are needed both for
					// the hash and for the exact Content-Length.
					int b = bis.read();
					while (b != -1) {
						baos.write(b);
						b = bis.read();
					}
				} finally {
					bis.close();
				}

				byte[] result = baos.toByteArray();
				// The ETag is recomputed from the current bytes on every full serve and overwrites
				// the stored value, so it follows any change to the resource.
				byte[] hash = MessageDigest.getInstance("SHA-256").digest(result); //$NON-NLS-1$
				String etag = Base64.encodeBase64String(hash);
				scriptEtags.put(cryptojsLibraryPath, etag);

				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentLength(result.length);
				response.setContentType("text/plain; charset=UTF-8"); //$NON-NLS-1$
				// The ETag is sent wrapped in double quotes, as HTTP entity tags are written,
				// while the map stores it without quotes.
				response.setHeader("ETag", "\"" + etag + "\""); //$NON-NLS-1$//$NON-NLS-2$
				response.setHeader("Cache-Control", "public"); //$NON-NLS-1$ //$NON-NLS-2$
				response.getOutputStream().write(result);
			} catch (IOException e) {
				IMessage msg = _messages.message("SSOSDK.ContainerError"); //$NON-NLS-1$
				_logger.fatal(msg, e);
			} catch (NoSuchAlgorithmException e) {
				// SHA-256 is a standard JDK algorithm, so this branch is reached only on a
				// misconfigured runtime; it is logged as an SDK error.
				IMessage msg = _messages.message("SSOSDK.SdkError"); //$NON-NLS-1$
				_logger.fatal(msg, e);
			}
		}
	}

	/**
	 * With no redirectPage, the identity code is extracted and the client is redirected with a
	 * 302. With one, the authenticated non-setup user is sent through a new authorization request.
	 */
	@SuppressWarnings("deprecation")
	private void confirm(HttpServletRequest request, HttpServletResponse response, String redirectUri) {
		try {
			String jsaServiceName = getJsaServerName(request);
			if (redirectUri == null) {
				// extractIdentityCode returns the final destination; Cache-Control no-store keeps
				// the redirect out of caches.
				String finalRedirectUri = this.authenticator.extractIdentityCode(request, jsaServiceName);
				response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
				response.setHeader("Cache-Control", "no-store"); //$NON-NLS-1$ //$NON-NLS-2$
				response.setHeader("Location", finalRedirectUri); //$NON-NLS-1$
				return;

			}
			// protectWeb(true) is set again on the shared builder before this build.
			IAuthenticationConfiguration authenticatorConfig = authenticatorConfigBuilder.protectWeb(true).jsaServiceName(jsaServiceName).build();
			HttpServletRequest authenticatedRequest = this.getAuthenticatedRequest(request, response, authenticatorConfig);
			if (authenticatedRequest == null) {
				return;
			}
			// Cast to the concrete JsaPrincipal because getIdToken is needed for
			// requestAuthorization.
			JsaPrincipal jsaPrincipal = (JsaPrincipal) authenticatedRequest.getUserPrincipal();
			if (!jsaPrincipal.isSetupUser()) {
				// The client_parameters map must already be present as a servlet context
				// attribute. Without it, a 503 AuthenticatorException with code
				// _missing_client_parameters goes through the catch below.
				Object clientParametersAsObject = sc.getAttribute("client_parameters"); //$NON-NLS-1$
				if (clientParametersAsObject == null) {
					IMessage msg = _messages.message("SSOSDK.ApplicationError"); //$NON-NLS-1$
					String devMessage = String.format("The servlet context is mising the required attribute \"%s\"", "client_parameters"); //$NON-NLS-1$ //$NON-NLS-2$
					throw new AuthenticatorException(msg, "_missing_client_parameters", HttpServletResponse.SC_SERVICE_UNAVAILABLE, devMessage); //$NON-NLS-1$
				}
				@SuppressWarnings("unchecked")
				Map<String, String> clientParameters = (Map<String, String>) clientParametersAsObject;
				String clientId = clientParameters.get("client_id"); //$NON-NLS-1$
				// Passes the current ID token and the requested redirect page; the client id may
				// be null if the map has no client_id entry.
				this.authenticator.requestAuthorization(authenticatedRequest, response, authenticatorConfig, clientId, null, jsaPrincipal.getIdToken(),
								redirectUri);
			} else {
				// As in logout, a setup user only causes a logged error and nothing is written to
				// the response.
				IMessage msg = _messages.message("SSOSDK.ApplicationError"); //$NON-NLS-1$
				String devMessage = "If the confirm service is called while in setup mode, the application is doing something wrong and should verify its UI flows"; //$NON-NLS-1$
				_logger.error(msg, devMessage);
				return;
			}
		} catch (AuthenticatorException e) {
			if (authenticatorExceptionHandler != null) {
				authenticatorExceptionHandler.handleAuthenticatorException(e, request, response);
			} else {
				e.serializeResponse(request, response);
			}
		}
	}

	/**
	 * Completes an auth code redirect, passing the session length and signout action to the
	 * Authenticator.
	 */
	@SuppressWarnings("deprecation")
	private void signin(HttpServletRequest request, HttpServletResponse response) {
		String jsaServiceName = getJsaServerName(request);
		HttpServletRequest authenticatedRequest;
		try {
			authenticatedRequest = this.authenticator.setIdentityFromAuthCodeFlow(request, response, jsaServiceName, signoutAction, this.sessionLength);

		} catch (AuthenticatorException e) {
			if (authenticatorExceptionHandler != null) {
				authenticatorExceptionHandler.handleAuthenticatorException(e, request, response);
			} else {
				e.serializeResponse(request, response);
			}
			return;
		}
		if (authenticatedRequest != null) {
			// The success callback runs only when the Authenticator left a redirect_uri attribute
			// on the returned request; otherwise no further output is written here.
			String redirecUri = (String) authenticatedRequest.getAttribute("redirect_uri"); //$NON-NLS-1$
			if (redirecUri != null) {
				signinAction.signInSuccessful(authenticatedRequest, response, redirecUri);
			}
		}
	}

	/**
	 * Builds the jsa service name from the servlet path without its leading slash, followed by any
	 * query parameters that are not protocol parameters. For example, path "/jsa" with query
	 * "code=x&tenant=a" gives "jsa?tenant=a", and with query "code=x" alone gives "jsa".
	 */
	private String getJsaServerName(HttpServletRequest request) {
		String servletPath = request.getServletPath();
		_logger.debug("ServletPath: %s", servletPath); //$NON-NLS-1$
		// Fall back to the path info when the servlet path is empty.
		if (servletPath.isEmpty()) {
			servletPath = request.getPathInfo();
			_logger.debug("Adjusted ServletPath: %s", servletPath); //$NON-NLS-1$
		}
		// substring(1) drops the first character of the path, assumed to be '/'; a null or empty
		// path yields an empty base name.
		StringBuilder sb = new StringBuilder(servletPath != null && !servletPath.isEmpty() ? servletPath.substring(1, servletPath.length()).trim()
						: ""); //$NON-NLS-1$
		String queryString = request.getQueryString();
		if (queryString != null && !queryString.isEmpty()) {
			sb.append("?"); //$NON-NLS-1$
			StringTokenizer st = new StringTokenizer(queryString, "&"); //$NON-NLS-1$
			while (st.hasMoreTokens()) {
				String parameterValuePair = st.nextToken();
				// The test is by prefix, so any pair whose text starts with one of these names is
				// dropped as well; for example "codec=1" starts with "code".
				if (parameterValuePair.startsWith("code") || parameterValuePair.startsWith("state") //$NON-NLS-1$ //$NON-NLS-2$
								|| parameterValuePair.startsWith("session_state") || parameterValuePair.startsWith("crypto_js") //$NON-NLS-1$ //$NON-NLS-2$
								|| parameterValuePair.startsWith("error") || parameterValuePair.startsWith("sessionMonitor") //$NON-NLS-1$ //$NON-NLS-2$
								|| parameterValuePair.startsWith("sessionRootContent") || parameterValuePair.startsWith("id_token") //$NON-NLS-1$ //$NON-NLS-2$
								|| parameterValuePair.startsWith("logout") || parameterValuePair.startsWith("landingPage") //$NON-NLS-1$ //$NON-NLS-2$
								|| parameterValuePair.startsWith("confirm") || parameterValuePair.startsWith("redirectPage") //$NON-NLS-1$ //$NON-NLS-2$
								|| parameterValuePair.startsWith("sessionChanged")) { //$NON-NLS-1$
					continue;
				}
				sb.append(parameterValuePair);
				sb.append("&"); //$NON-NLS-1$
			}
			// Removes the last character: the trailing "&" when at least one pair was kept, or the
			// "?" itself when every pair was filtered out.
			sb.setLength(sb.length() - 1);
		}
		String jsaServiceName = sb.toString();
		_logger.debug("Jsa service name: %s", jsaServiceName); //$NON-NLS-1$
		return jsaServiceName;
	}

	/**
	 * Returns the authenticated request, or null. On an AuthenticatorException the error has
	 * already been written to the response.
	 */
	private HttpServletRequest getAuthenticatedRequest(HttpServletRequest request, HttpServletResponse response,
					IAuthenticationConfiguration authenticatorConfig) {
		HttpServletRequest authenticatedRequest;
		try {
			authenticatedRequest = this.authenticator.authenticate(request, response, authenticatorConfig);
		} catch (AuthenticatorException e) {
			if (authenticatorExceptionHandler != null) {
				authenticatorExceptionHandler.handleAuthenticatorException(e, request, response);
			} else {
				e.serializeResponse(request, response);
			}
			return null;
		}

		// A null result without an exception means the Authenticator answered the request itself;
		// on Servlet 3.0+ a 401 at that point is logged.
		if (authenticatedRequest == null) {
			sendErrorToLog(response);
		}
		return authenticatedRequest;
	}

	/**
	 * Runs only after authentication succeeds. sessionChanged asks the Authenticator for a new
	 * authentication check, while the other two flags stream the monitor script or its HTML page
	 * with placeholders filled in.
	 */
	private void monitorSession(HttpServletRequest request, HttpServletResponse response, boolean sessionChanged, boolean sessionMonitor,
					boolean sessionRootContent) throws IOException {
		String jsaServiceName = getJsaServerName(request);
		IAuthenticationConfiguration authenticatorConfig = authenticatorConfigBuilder.jsaServiceName(jsaServiceName).build();
		HttpServletRequest authenticatedRequest = this.getAuthenticatedRequest(request, response, authenticatorConfig);
		if (authenticatedRequest == null) {
			return;
		}
		if (sessionChanged) {
			try {
				this.authenticator.requestAuthenticationCheck(authenticatedRequest, response, authenticatorConfig);
			} catch (AuthenticatorException e) {
				if (authenticatorExceptionHandler != null) {
					authenticatorExceptionHandler.handleAuthenticatorException(e, authenticatedRequest, response);
				} else {
					e.serializeResponse(authenticatedRequest, response);
				}
				return;
			}

		} else if (sessionMonitor) {
			Map<String, String> varMap = createVariableReplacementMap(authenticatedRequest, jsaServiceName);
			sendResource(response, "/session-monitor.js", varMap); //$NON-NLS-1$

		} else if (sessionRootContent) {
			Map<String, String> varMap = createVariableReplacementMap(authenticatedRequest, jsaServiceName);
			sendResource(response, "/session-monitor.html", varMap); //$NON-NLS-1$
		}
	}

	@SuppressWarnings({ "unchecked", "null" })
	private Map<String, String> createVariableReplacementMap(HttpServletRequest request, String jsaServiceName) {
		// Parameters are read from the authenticated request, so the debug and interval query
		// values reach the generated script.
		boolean debugEnabled = Boolean.parseBoolean(request.getParameter(DEBUG_PARAM));

		String interval = request.getParameter(INTERVAL_PARAM);
		// Example: "5000" is kept, while "", "-5" or "3e3" become "3000". The length test also
		// matters because isDigits returns true for an empty string.
		if (interval == null || interval.length() == 0 || !isDigits(interval)) {
			interval = DEFAULT_INTERVAL_VALUE;
		}

		String clientId;
		String sessionState;
		Principal principal = request.getUserPrincipal();
		// Without a JsaPrincipal, or for the setup user, client id and session state are UNKNOWN
		// and polling is set to 999999999, overriding any requested interval.
		if (!(principal instanceof JsaPrincipal) || ((JsaPrincipal) principal).isSetupUser()) {
			clientId = UNKNOWN_VALUE;
			sessionState = UNKNOWN_VALUE;
			interval = DISABLED_INTERVAL_VALUE;
		} else {
			clientId = ((JsaPrincipal) principal).getAccessToken().getClientId();
			sessionState = ((JsaPrincipal) principal).getSessionState();
		}

		String asRootUrl;
		// The unchecked cast assumes the context attribute is a String-to-String map; a missing
		// map or a missing auth_url yields UNKNOWN.
		Map<String, String> clientParams = (Map<String, String>) sc.getAttribute("client_parameters"); //$NON-NLS-1$
		if (clientParams == null || clientParams.get("auth_url") == null) { //$NON-NLS-1$
			asRootUrl = UNKNOWN_VALUE;
		} else {
			asRootUrl = clientParams.get("auth_url"); //$NON-NLS-1$
		}

		String checkSessionUrl;
		if (authenticator == null || !(principal instanceof JsaPrincipal) || ((JsaPrincipal) principal).isSetupUser()) {
			checkSessionUrl = UNKNOWN_VALUE;
		} else {
			// The check-session URL is the auth server endpoint named check_session_iframe.
			checkSessionUrl = authenticator.getEndpoint("check_session_iframe"); //$NON-NLS-1$
		}

		// The context path and service name are escaped before being embedded in the script or
		// page. For example, a space becomes %20 and a double quote becomes %22.
		String servletUrl = percentEncodeSpecialCharacters(request.getContextPath() + "/" + jsaServiceName); //$NON-NLS-1$
		// Both URLs point back to this servlet: one with sessionChanged=true to trigger a
		// re-check, the other with sessionMonitor=true to load the monitor script.
		String sessionChangedUrl = String.format("%s?%s=true", servletUrl, "sessionChanged"); //$NON-NLS-1$ //$NON-NLS-2$
		String sessionMonitorUrl = String.format("%s?%s=true", servletUrl, "sessionMonitor"); //$NON-NLS-1$ //$NON-NLS-2$

		Map<String, String> map = new HashMap<String, String>();
		map.put(AS_ROOT_URL_VAR, asRootUrl);
		map.put(AS_CHECK_SESSION_URL_VAR, checkSessionUrl);
		map.put(CLIENT_ID_VAR, clientId);
		map.put(DEBUG_ENABLED_VAR, Boolean.toString(debugEnabled));
		map.put(SESSION_STATE_VAR, sessionState);
		map.put(SESSION_MONITOR_INTERVAL_VAR, interval);
		map.put(SESSION_MONITOR_URL_VAR, sessionMonitorUrl);
		map.put(SESSION_CHANGED_URL_VAR, sessionChangedUrl);

		return map;
	}

	/**
	 * Streams a resource from /resources line by line, writing each line with println, so the
	 * original line terminators are replaced by the writer's.
	 */
	private void sendResource(HttpServletResponse response, String resourceName, Map<String, String> varMap) throws IOException {
		InputStream is = sc.getResourceAsStream("/resources" + resourceName); //$NON-NLS-1$
		// The resource is decoded as UTF-8 for reading.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); //$NON-NLS-1$
		PrintWriter writer = response.getWriter();

		try {
			// The 200 status is set before any line is written, so it reaches the client ahead of
			// the body.
			response.setStatus(HttpServletResponse.SC_OK);
			String line;
			while ((line = reader.readLine()) != null) {
				if (varMap == null) {
					writer.println(line);
				} else {
					writer.println(replaceVariables(line, varMap));
				}
			}
		} finally {
			is.close();
			reader.close();
			writer.close();
		}
	}

	/**
	 * Returns true only when every character is an ASCII digit 0-9, so an empty string returns
	 * true.
	 */
	private static boolean isDigits(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Percent-encodes control characters, DEL, space and the characters " ' < > \ and backtick as
	 * %XX, and writes U+2028 and U+2029 as their UTF-8 bytes. Example: "a b" becomes "a%20b".
	 */
	private static String percentEncodeSpecialCharacters(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Format %02X gives two uppercase hex digits; for example a tab (0x09) becomes %09.
			if (c < 0x20 || c == 0x7f || " \"'<>\\`".indexOf(c) >= 0) { //$NON-NLS-1$
				sb.append(String.format("%%%02X", (int) c)); //$NON-NLS-1$
			} else if (c == '\u2028') {
				sb.append("%E2%80%A8"); //$NON-NLS-1$
			} else if (c == '\u2029') {
				sb.append("%E2%80%A9"); //$NON-NLS-1$
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Applies every map entry to the line as a literal text replacement, in the map's iteration
	 * order, and replaces all occurrences of each token.
	 */
	private String replaceVariables(String text, Map<String, String> varMap) {
		String replacedtext = text;
		for (Entry<String, String> varEntry : varMap.entrySet()) {
			replacedtext = replacedtext.replace(varEntry.getKey(), varEntry.getValue());
		}
		return replacedtext;
	}

}
