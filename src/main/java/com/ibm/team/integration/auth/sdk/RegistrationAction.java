package com.ibm.team.integration.auth.sdk;

import com.ibm.team.integration.auth.sdk.internal.AuthenticatorHelper;
import com.ibm.team.integration.auth.sdk.internal.ClientMetadata;
import com.ibm.team.integration.auth.sdk.internal.HttpClientSecurityConfiguration;
import com.ibm.team.integration.auth.sdk.nls.Messages;
import com.ibm.team.integration.core.common.http.JSONEntity;
import com.ibm.team.integration.core.common.json.JSONArray;
import com.ibm.team.integration.core.common.json.JSONObject;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;
import com.ibm.team.integration.serviceability.common.logging.ILog;
import com.ibm.team.integration.serviceability.common.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * A one-shot builder for a single registration call. The mode is fixed by which factory built it:
 * create sets authUrl, update sets clientUri and jsaServiceName, delete sets only clientUri, and
 * get sets the get flag. Setters that do not fit the mode throw IllegalArgumentException.
 */
public final class RegistrationAction {
	
	// Input and output json property names
	public static final String CLIENT_ID_PARM = "client_id";
	public static final String CLIENT_SECRET_PARM = "client_secret";
	public static final String CLIENT_REGISTRATION_URI_PARM = "client_registration_uri";
	public static final String CLIENT_ETAG_PARM = "etag";
	public static final String CLIENT_NAME_PARM = "client_name";
	public static final String CLIENT_LOGOUT_LANDING_URIS_PARM = "client_logout_landing_uris";
	public static final String CLIENT_TRUSTED_URIS_PARM = "client_trusted_uris";
	public static final String CLIENT_FUNCTIONAL_USER_ID_PARM = "client_functional_user_id";
	public static final String CLIENT_FUNCTIONAL_GROUP_IDS_PARM = "client_functional_user_groupIds";
	
	// Error property names
	public static final String ERROR_CODE_PARM = "error_code";
	public static final String ERROR_MESSAGE_PARM = "error_message";
	

	private static final MessageBundle _messages = Messages.bundle;
	private static final ILog _logger = Log.getLogger(RegistrationAction.class);

	// Constant
	private final HttpClient httpClient;
	
	// Constant. Either create action or, update or delete action
	private final String authUrl;
	private final String jsaServiceName;
	private final String clientUri;
	private final boolean get;

	// Per action things
	private String authorizationHeaderValue = null;
	private HttpServletRequest incomingRequest = null;
	private HttpServletResponse incomingResponse = null;
	
	private String clientId = null;
	private String clientSecret = null;
	private boolean clientSecretDelete = false;
	private String[] functionalUserGroupIds = null;
	private String functionalUserId = null;
	private boolean functionalUserIdDelete = false;
	private String applicationName = null;
	private boolean applicationNameDelete = false;
	/**
	 * Sets drop duplicate uris. The delete sets are only used on update, where buildMetaData
	 * merges them with the registration fetched from the server.
	 */
	private Set<String> trustedUris = new HashSet<String>();
	private Set<String> trustedUrisToBeDelete = new HashSet<String>();
	private Set<String> logoutLandingUris = new HashSet<String>();
	private Set<String> logoutLandingUrisToBeDelete = new HashSet<String>();
	private String eTag = null;
	
	/**
	 * Creates a default configuration used to set up the Http Client objects.
	 */
	public static IHttpClientSecurityConfiguration createHttpClientSecurityConfiguration() {
		return new HttpClientSecurityConfiguration();
	}

	/**
	 * Create a new instance of RegistrationAction suitable for making requests to create an Application.
	 * @param httpClientSecurityConfiguration an {@linkplain IHttpClientSecurityConfiguration} required by SDK to configure http client.
	 *        The value returned from {@linkplain RegistrationAction#createHttpClientSecurityConfiguration}
	 *        will result in a default {@linkplain IHttpClientSecurityConfiguration}.
	 * @param authUrl	An IBM Authorizer Url.
	 * @param jsaServiceName the jsa context name for this application. For example if it was 'myapp' then inbound urls
	 * 		  would look like https://localhost:8443/myapp/sps/auth. This is the same jsa service name that was configured
	 * 		  as an interceptor.
	 */
	public static RegistrationAction create(IHttpClientSecurityConfiguration httpClientSecurityConfiguration,  
			String authUrl, String jsaServiceName) throws AuthenticatorException {
		if (authUrl == null) {
			throw new IllegalArgumentException("authUrl argument cannot be null");
		}
		if (jsaServiceName == null) {
			throw new IllegalArgumentException("jsaServiceName argument cannot be null");
		}
		_logger.debug("Registration creation on %s with jsa service name %s", authUrl, jsaServiceName);
		return new RegistrationAction(httpClientSecurityConfiguration, authUrl, jsaServiceName, null, false);
	}
	
	/**
	 * Create a new instance of RegistrationAction suitable for making requests to update an Application.
	 * @param httpClientSecurityConfiguration an {@linkplain IHttpClientSecurityConfiguration} required by SDK to configure http client.
	 *  	      The value returned from {@linkplain RegistrationAction#createHttpClientSecurityConfiguration}
	 *            will result in a default {@linkplain IHttpClientSecurityConfiguration}.
	 * @param registrationUri	A fully qualified registration uri for a client/application.
	 * @param jsaServiceName the jsa context name for this application. For example if it was 'myapp' then inbound urls
	 * 		  would look like https://localhost:8443/myapp/sps/auth. This is the same jsa service name that was configured
	 * 		  as an interceptor.
	 */
	public static RegistrationAction update(IHttpClientSecurityConfiguration httpClientSecurityConfiguration,  
			String registrationUri, String jsaServiceName) throws AuthenticatorException {
		if (registrationUri == null) {
			throw new IllegalArgumentException("registrationUri argument cannot be null");
		}
		if (jsaServiceName == null) {
			throw new IllegalArgumentException("jsaServiceName argument cannot be null");
		}
		_logger.debug("Registration update of %s with jsa service name %s", registrationUri, jsaServiceName);
		return new RegistrationAction(httpClientSecurityConfiguration, null, jsaServiceName, registrationUri, false);
	}

	/**
	 * Create a new instance of RegistrationAction suitable for making requests to delete an Application.
	 * @param httpClientSecurityConfiguration an {@linkplain IHttpClientSecurityConfiguration} required by SDK to configure http client.
	 *  	      The value returned from {@linkplain RegistrationAction#createHttpClientSecurityConfiguration}
	 *            will result in a default {@linkplain IHttpClientSecurityConfiguration}.
	 * @param registrationUri	A fully qualified registration uri for a client/application.
	 */
	public static RegistrationAction delete(IHttpClientSecurityConfiguration httpClientSecurityConfiguration,  
			String registrationUri) throws AuthenticatorException {
		if (registrationUri == null) {
			throw new IllegalArgumentException("registrationUri argument cannot be null");
		}
		_logger.debug("Registration delete of %s ", registrationUri);
		return new RegistrationAction(httpClientSecurityConfiguration, null, null, registrationUri, false);
	}

	/**
	 * Create a new instance of RegistrationAction suitable for making requests to obtain the properties of an Application
	 * @param httpClientSecurityConfiguration an {@linkplain IHttpClientSecurityConfiguration} required by SDK to configure http client.
	 *  	      The value returned from {@linkplain RegistrationAction#createHttpClientSecurityConfiguration}
	 *            will result in a default {@linkplain IHttpClientSecurityConfiguration}.
	 * @param registrationUri	A fully qualified registration uri for a client/application.
	 * @param jsaServiceName the jsa context name for this application. For example if it was 'myapp' then inbound urls
	 * 		  would look like https://localhost:8443/myapp/sps/auth. This is the same jsa service name that was configured
	 * 		  as an interceptor.
	 */
	public static RegistrationAction get(IHttpClientSecurityConfiguration httpClientSecurityConfiguration,  
			String registrationUri, String jsaServiceName) throws AuthenticatorException {
		if (registrationUri == null) {
			throw new IllegalArgumentException("registrationUri argument cannot be null");
		}
		_logger.debug("Registration get of %s ", registrationUri);
		return new RegistrationAction(httpClientSecurityConfiguration, null, jsaServiceName, registrationUri, true);		
	}

	private RegistrationAction(
			IHttpClientSecurityConfiguration httpClientSecurityConfiguration, 
			String authUrl, 
			String jsaServiceName,
			String clientUri, 
			boolean get) throws AuthenticatorException {
		
		this.authUrl = authUrl;
		HttpClientSecurityConfiguration httpClientSecurityConfigurationImpl;
		if (httpClientSecurityConfiguration == null) {
			// A non-null configuration must be an HttpClientSecurityConfiguration instance,
			// because any other IHttpClientSecurityConfiguration implementation fails this cast
			// with a ClassCastException.
			httpClientSecurityConfigurationImpl = (HttpClientSecurityConfiguration)createHttpClientSecurityConfiguration();
		} else {
			httpClientSecurityConfigurationImpl = (HttpClientSecurityConfiguration)httpClientSecurityConfiguration;
		}
		this.httpClient = AuthenticatorHelper.createHttpClient(httpClientSecurityConfigurationImpl);
		
		if (jsaServiceName != null && !jsaServiceName.isEmpty()) {
			// Only one leading slash is removed, so the redirect uris built as trustedUri + "/" +
			// jsaServiceName get a single separator. Example: "/myapp" becomes "myapp", but
			// "//myapp" becomes "/myapp".
			if (jsaServiceName.charAt(0) == '/') {
				jsaServiceName = jsaServiceName.substring(1);  // remove leading / if any 
			}
			
		}
		this.jsaServiceName = jsaServiceName;
		this.clientUri = clientUri;
		this.get = get;
	}

	/**
	 * A get action built with a service name also passes this test, so execute must test
	 * isGetAction before the create/update branch; the delete test stays apart because it requires
	 * a null service name.
	 */
	private boolean isUpdateAction() {
		if (jsaServiceName != null && clientUri != null) {
			return true;
		}
		return false;
	}
	private boolean isCreateAction() {
		if (authUrl != null) {
			return true;
		}
		return false;
	}
	private boolean isDeleteAction() {
		// Identified by the absence of a service name. An empty but non-null name from update
		// still counts as an update.
		if (clientUri != null && jsaServiceName == null && get == false) {
			return true;
		}
		return false;
	}
	private boolean isGetAction() {
		return get;
	}
	
	
	/**
	 * Set a single virtual user Id (and optionally, a list of group ids) that will be used as the identity for all calls to the
	 * application resources.
	 * @param functionalUserId - The virtual user id.
	 * @param functionalUserGroupIds - The group ids for virtual user.
	 */
	public RegistrationAction setFunctionalUserId(String functionalUserId, String[] functionalUserGroupIds) {
		
		if (isDeleteAction() || isGetAction()) {
			throw new IllegalArgumentException("Invalid operation for a registration deletion");
		}
		_logger.debug("Registration action sets functional user %s", functionalUserId);
		// On update, a null or empty id keeps the registered user id, and a null or empty group
		// array keeps the registered groups.
		this.functionalUserId = functionalUserId;
		this.functionalUserGroupIds = functionalUserGroupIds;
		return this;
	}

	/**
	 * Remove a functional user id from the registration. This is only valid for update actions, not create or delete actions.
	 */
	public RegistrationAction deleteFunctionalUserId() {
		if (isUpdateAction() == false) {
			throw new IllegalArgumentException("Invalid operation for a registration deletion or creation");
		}
		_logger.debug("Registration action removes functional user");
		functionalUserIdDelete = true;	
		return this;
	}

	/**
	 * Set the secret for the application in the registration.
	 * See 'deleteSecret' option
	 * @param secret - The secret.
	 */
	public RegistrationAction setSecret(String secret) {
		if (isDeleteAction() || isGetAction()) {
			throw new IllegalArgumentException("Invalid operation for a registration deletion");
		}
		_logger.debug("Registration action sets secret");
		this.clientSecret = secret;
		return this;
	}
	
	/**
	 * Set a specific client id that will be assigned to a new application registration.
	 */
	public RegistrationAction setClientId(String clientId) {
		// A client id can only be chosen on create. On update buildMetaData always reuses the
		// registered id.
		if (isCreateAction() == false) {
			throw new IllegalArgumentException("Invalid operation for a non-create action");
		}
		_logger.debug("Registration action sets secret");
		this.clientId = clientId;
		return this;
	}

	/**
	 * Remove the secret. This is only valid for update actions, not create or delete actions.
	 */
	public RegistrationAction deleteSecret() {
		if (isUpdateAction() == false) {
			throw new IllegalArgumentException("Invalid operation for a registration deletion or creation");
		}
		
		_logger.debug("Registration actions deletes secret");
		this.clientSecretDelete = true;
		return this;
	}
	
	/**
	 * Set a single name that will be used to represent this application as defined by 
	 * the specific input or output parameter client_name. On update, a null or empty name
	 * leaves the existing name untouched.
	 * 
	 * @param applicationName - The application name.
	 */
	public RegistrationAction setApplicationName(String applicationName) {
		if (isDeleteAction() || isGetAction()) {
			throw new IllegalArgumentException("Invalid operation for a registration deletion");
		}
		_logger.debug("Registration action sets name %s", applicationName);
		this.applicationName = applicationName;
		return this;
	}

	/**
	 * Remove the application name. This is only valid for update actions, not create or delete actions.
	 */
	public RegistrationAction deleteApplicationName() {
		if (isUpdateAction() == false) {
			throw new IllegalArgumentException("Invalid operation for a registration deletion or creation");
		}
		_logger.debug("Registration action removes name");
		this.applicationNameDelete = true;
		return this;
	}

	
	/**
	 * Add a trusted uri. Multiple uri's can be added. A trailing slash is removed.
	 * @param trustedUri
	 */
	public RegistrationAction addTrustedUri(String trustedUri) {
		if (isDeleteAction() || isGetAction()) {
			throw new IllegalArgumentException("Invalid operation for a registration deletion");
		}
		// Remove trailing slash if any
		if (trustedUri != null && !trustedUri.isEmpty()) {
			if (trustedUri.charAt(trustedUri.length()-1) == '/') {
				trustedUri = trustedUri.substring(0, trustedUri.length()-1);
			}
			this.trustedUris.add(trustedUri);
		}
		_logger.debug("Registration action adds trusted url %s", trustedUri);
		return this;
	}
	
	/**
	 * Remove a trusted uri. See {@linkplain #addTrustedUri}.
	 * This is only valid for update actions, not create or delete actions.
	 */
	public RegistrationAction deleteTrustedUri(String trustedUri) {
		if (isUpdateAction() == false) {
			throw new IllegalArgumentException("Invalid operation for a registration deletion or creation");
		}
		if (trustedUri != null && !trustedUri.isEmpty()) {
			// The same trailing slash normalization as addTrustedUri, so a deletion matches the
			// stored form of the uri.
			if (trustedUri.charAt(trustedUri.length()-1) == '/') {
				trustedUri = trustedUri.substring(0, trustedUri.length()-1);
			}
			this.trustedUrisToBeDelete.add(trustedUri);
		}
		_logger.debug("Registration action removes trusted url %s", trustedUri);
		return this;
	}

	public RegistrationAction addLogoutLandingUri(String logoutLandingUri) {
		if (isDeleteAction() || isGetAction()) {
			throw new IllegalArgumentException("Invalid operation for a registration deletion");
		}

		// Logout landing uris are stored as given, with no slash normalization, so a later
		// deleteLogoutLandingUri must match the string exactly.
		if (logoutLandingUri != null && !logoutLandingUri.isEmpty()) {
			this.logoutLandingUris.add(logoutLandingUri);
		}
		_logger.debug("Registration action adds logout landing url %s", logoutLandingUri);
		return this;
	}
	
	/**
	 * Remove a logout landing uri.  This is only valid for update actions, not create or delete actions.
	 */
	public RegistrationAction deleteLogoutLandingUri(String logoutLandingUri) {
		if (isUpdateAction() == false) {
			throw new IllegalArgumentException("Invalid operation for a registration deletion or creation");
		}
		if (logoutLandingUri != null && !logoutLandingUri.isEmpty()) {
			this.logoutLandingUrisToBeDelete.add(logoutLandingUri);
		}
		_logger.debug("Registration action removes logout landing url %s", logoutLandingUri);
		return this;
	}


	/**
	 * Sets the authorization header used on the create, update, delete and get rest calls,
	 * eg. 'setAuthorizationHeaderValue("Basic " + credentials)'.
	 * 
	 * @param authorizationHeaderValue - The authorization header value that should be used when performing the REST calls.
	 * 
	 */
	public RegistrationAction setAuthorizationHeaderValue(String authorizationHeaderValue) {
		this.authorizationHeaderValue = authorizationHeaderValue;
		_logger.debug("Registration action sets authorization header");
		return this;
	}
	
	/**
	 * Creates and remembers a basic authorization header from the given
	 * admin user id and password.
	 * <p>
	 * The authorization header is used on the create, update, delete and get rest calls.
	 */
	public RegistrationAction setBasicAuthorizationHeaderValue(String adminUserId, String adminPassword) {
		// The header value is "Basic " followed by the encoded credentials. This replaces any
		// value set through setAuthorizationHeaderValue, and the last call wins.
		this.authorizationHeaderValue = "Basic "+ AuthenticatorUtil.createEncodedBasicCredentials(adminUserId, adminPassword);
		_logger.debug("Registration action sets authorization header");
		return this;
	}

	/**
	 * Sets the incoming request and response whose cookies are transferred to
	 * and from the registration rest calls.
	 * 
	 * @param incomingRequest
	 * @param incomingResponse
	 */
	public RegistrationAction setIncomingRequestAndResponse(HttpServletRequest incomingRequest, HttpServletResponse incomingResponse) {
		this.incomingRequest = incomingRequest;
		this.incomingResponse = incomingResponse;
		_logger.debug("Registration action sets incoming request and response for cookie transfer");
		return this;
	}
	
	/**
	 * Set the ETag of the OAuth client, sent as If-Match on update and delete actions.
	 * @param eTag - eTag used in specific update and delete actions.
	 */
	public RegistrationAction setETag(String eTag) {
		// Allowed on update and delete only. Delete sends it as If-Match, so a stale value ends in
		// a 412 RegistrationException.
		if (isCreateAction() || isGetAction()) {
			throw new IllegalArgumentException("Invalid operation for a registration creation and registration get operation");
		}
		this.eTag = eTag;
		_logger.debug("Registration action sets etag to %s", eTag);
		return this;
	}

	/**
	 * Execute the action. If delete, an empty json object will be returned (if no error generated). Otherwise.
	 * the following parameters are properties of the returned JSON object
	 * <ol>
	 * <li>client_id
	 * <li>client_secret 
	 * <li>client_registration_uri
	 * </ol>
	 * Also, the following parameter will be attached
	 * <ol>
	 * <li>etag
	 * </ol>
	 * The get action will also return
	 * <ol>
	 * <li>client_name
	 * <li>client_logout_landing_uris (array of string)
	 * <li>client_trusted_uris (array of string)
	 * <li>client_functional_user_id
	 * <li>client_functional_user_groupIds (array of string)
	 * </ol>
	 * 
	 * 
	 * @return the json object containing client_id, client_secret, client_registration_uri, and etag if any
	 */
	public JSONObject execute() throws AuthenticatorException, RegistrationException {
		// Order matters: get is tested first because a get action created with a jsaServiceName
		// would otherwise be taken for an update.
		if (isGetAction()) {
			return getRegistration();
		} else if (isDeleteAction()) {
			return deleteRegistration();
		} else {
			// Create or update action
			return createOrUpdateRegistration();
		}
	}
	
	// Translates the error statuses of the registration rest calls into exceptions
	private void checkForErrors(HttpResponse response) throws AuthenticatorException, RegistrationException {
		int status = response.getStatusLine().getStatusCode();	
		// Statuses below 300 return normally, so callers must still check for the specific success
		// code they expect before reading a body. 412 means the If-Match ETag no longer matched
		// the server's.
		if (status == 401) {
			throw new RegistrationException("The client registration rest call rejected the provided authorization or credentials",
					"_registration_unauthorized", status);
		} else if (status == 403) {
			throw new RegistrationException("The client registration rest call recognized the provided authorization or credentials, but determined they insufficient authority to execute the operation",
					"_registration_forbidden", status);
		} else if (status == 404) {
			throw new RegistrationException("The client registration rest call attempted to reach a resource (e.g. client registration uri) which does not exist on the authorization server",
					"_registration_notfound", status);
		} else if (status == 412) {
			throw new RegistrationException("There was a concurrent update conflict attempting to perform an update or delete operation on a given client registration",
					"_registration_precoditionfailed", status);
		} else if (status >= 300 && status < 400) {
			// A redirect is reported as 401
			throw new RegistrationException("The client registration rest call rejected the provided authorization or credentials",
					"_registration_unauthorized", 401);
		} else if (status >= 400) {
			// Some sort of unknown error has occurred. Report status code, error code and description (if any)
			throwUnexpectedResponseTypeError(response, "unexpected_registration_endpoint_response");

		}
	}
	
	// Throw the given errorCode with the given developer message for an unexpected HTTP response from the
	// authorization server.
	private void throwUnexpectedResponseTypeError(HttpResponse response, String errorCode) throws AuthenticatorException {
		// This method always throws. A JSON error body that cannot be read turns into a 500, and
		// every other case turns into a 502 with the status and content type in the developer
		// message.
		String developerMessage = null;
		Header contentTypeHeader = response.getFirstHeader("Content-Type");
		// startsWith also accepts content types with parameters, such as "application/json;
		// charset=UTF-8".
		if (contentTypeHeader != null && contentTypeHeader.getValue().startsWith("application/json")) {
			// Interpret the server-provided OAuth json error ('error' and optional 'error_description')
			// to provide a better developer error message.
			JSONObject jsonObject = null;
			try {
				jsonObject = JSONEntity.getJSONObject(response);
			} catch (IOException e) {
				IMessage msg = _messages.message("Authenticator.HttpClientCommunicationException");
				throw new AuthenticatorException(msg, "_http_client_io_exception",
						500, e);
			}  
			if (jsonObject != null) {
				String _errorCode = (String) jsonObject.get("error");
				String _errorDescription = (String) jsonObject.get("error_description");
				developerMessage = String.format("Status: %s, ErrorCode: %s, ErrorDescription: %s", response.getStatusLine()
						.getStatusCode(), _errorCode, _errorDescription);
			} else {
				developerMessage = String.format("Status: %s,  ContentType: %s, No Json body", response.getStatusLine()
						.getStatusCode(), contentTypeHeader.getValue());
			}
		} else if (contentTypeHeader != null) 	{
			developerMessage = String.format("Status: %s, ContentType: %s", response.getStatusLine()
					.getStatusCode(), contentTypeHeader.getValue());
		} else {
			developerMessage = String.format("Status: %s, No ContentType", response.getStatusLine()
					.getStatusCode());
		}
		IMessage msg = _messages.message("SSOSDK.AuthorizationServerError");
		throw new AuthenticatorException(msg, errorCode,
				502, developerMessage);

	}
	
	// Handle a delete action
	private JSONObject deleteRegistration() throws AuthenticatorException, RegistrationException {
		// The registration uri must be absolute, or the delete fails with a 400 before any request
		// is made.
		checkUri(clientUri);

		HttpRequest request = new HttpDelete(clientUri);		
		setRequestHeaders(request, false);
		
		ResponseHandler<JSONObject> handler = new ResponseHandler<JSONObject>() {
			public JSONObject handleResponse(HttpResponse response) throws AuthenticatorException, RegistrationException {
				checkForErrors(response);
				setResponseHeaders(response);
				return new JSONObject();
			}
		};
		JSONObject result = makeRequest(request, handler);
		_logger.debug("Registration action deleted registration");
		return result;
	}

	private void	setResponseHeaders(HttpResponse response) {
		if (incomingResponse != null) {
			for (Header cookieHeader : response.getHeaders("set-cookie")) {
				// addHeader rather than setHeader, so every cookie returned by the server reaches
				// the incoming response. Nothing is copied unless setIncomingRequestAndResponse
				// was called.
				incomingResponse.addHeader("set-cookie", cookieHeader.getValue()); 
				_logger.debug("Registration action setting incoming response cookie header to %s", cookieHeader.getValue());
			}
		}
	}

	
	// Adds the authorization, if-match and accept headers, and transfers the incoming
	// cookie and user agent headers.
	private void setRequestHeaders(HttpRequest request, boolean getOperation) {
		
		if (authorizationHeaderValue != null && !authorizationHeaderValue.isEmpty()) {
			request.setHeader("Authorization", authorizationHeaderValue);
		}
		if (getOperation == false && eTag != null && !eTag.isEmpty()) {
			// The ETag is wrapped in double quotes here, and setEtagOnJson strips them, so the
			// value a caller reads back from execute can be passed unchanged to setETag. Example:
			// "abc" is sent as If-Match: "abc" with the quotes. Get requests never send If-Match.
			request.setHeader("If-Match", "\""+eTag+"\"");
		}		
		request.setHeader("Accept", "application/json");

		if (incomingRequest != null) {
			Enumeration<String> cookies = incomingRequest.getHeaders("Cookie");
			while (cookies.hasMoreElements()) {
				String cookie  = cookies.nextElement();
				// setHeader replaces any earlier value, so when the incoming request carries
				// several Cookie headers only the last one is sent.
				request.setHeader("Cookie", cookie);
				_logger.debug("Registration action retrieving incoming request cookie header %s", cookie);
			}

			// Forward the incoming user agent unless it is a browser (Mozilla) one
			String userAgent = incomingRequest.getHeader("User-Agent");
			// A missing user agent or a non-browser one is forwarded, while one starting with
			// "Mozilla" is not.
			if (userAgent == null || !userAgent.startsWith("Mozilla")) {
				request.setHeader("User-Agent", userAgent);
				_logger.debug("Registration action retrieving incoming user agent ", userAgent);
			}
		}
	}
	
	private void setEtagOnJson(JSONObject jsonObject, HttpResponse response) {
		// Add ETag if any. Remove quotes
		Header etagHeader = response.getFirstHeader("ETag");
		if (etagHeader != null) {
			String etagValue = etagHeader.getValue();
			// When the value starts with a quote, both the first and the last character are
			// dropped. Example: "\"12\"" becomes "12". A value that does not start with a quote is
			// kept as is.
			if (etagValue.charAt(0) == '\"') {
				etagValue = etagValue.substring(1, etagValue.length()-1);
			}
			jsonObject.put(CLIENT_ETAG_PARM, etagValue);
		} else {
			// A missing ETag header still produces the etag key, with a null value.
			jsonObject.put(CLIENT_ETAG_PARM, null);
		}
	}
	private ClientMetadata readClientMetadataResponse(HttpResponse response) throws AuthenticatorException {
		JSONObject jsonObject = readJSONResponse(response);
		ClientMetadata incomingMetaData = new ClientMetadata(jsonObject);
		return incomingMetaData;
	}
	
	private JSONObject readJSONResponse(HttpResponse response) throws AuthenticatorException {
		
		try {
			// The stream is not closed here. makeRequest closes the whole response after the
			// handler returns.
			InputStream is = response.getEntity().getContent();
			JSONObject jsonObject = JSONObject.parse(new InputStreamReader(is, "UTF-8"));
			return jsonObject;
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the Java platform, so this branch is not expected to
			// run.
			throw new RuntimeException(e);
		} catch (IOException e) {
	        IMessage msg = _messages.message("Authenticator.HttpClientCommunicationException");
	        throw new AuthenticatorException(msg,
	        		"_http_client_io_exception",
	        		500,
	        		e);
		}
	}
	
	// Copy of the given json with the client secret hidden, for tracing
	private static JSONObject blankSecretForTrace(JSONObject json) {
		// Shallow copy, so only the copy's secret is replaced and the returned result keeps the
		// real value.
		JSONObject jsonForDebug = new JSONObject();
		jsonForDebug.putAll(json);
		if (jsonForDebug.get(CLIENT_SECRET_PARM) != null) {
			jsonForDebug.put(CLIENT_SECRET_PARM, "BLANKED_FOR_TRACE");
		}
		return jsonForDebug;
	}
	
	// Handle a get action
	private JSONObject getRegistration() throws AuthenticatorException, RegistrationException {
		HttpGet request = new HttpGet(clientUri);		
		setRequestHeaders(request, true);

		ResponseHandler<JSONObject> handler = new ResponseHandler<JSONObject>() {
			public JSONObject handleResponse(HttpResponse response) throws AuthenticatorException, RegistrationException {
				// The status is read before checkForErrors so that only a 200 is parsed. Other
				// success statuses return an empty object, but response cookies are still copied.
				int status = response.getStatusLine().getStatusCode();	
				checkForErrors(response);
				
				JSONObject _result = new JSONObject();
				if (status == 200) {
					ClientMetadata incomingMetaData = readClientMetadataResponse(response);

					// Return a restricted set of properties
					_result.put(CLIENT_ID_PARM, incomingMetaData.getId());
					_result.put(CLIENT_REGISTRATION_URI_PARM, incomingMetaData.getRegistrationUri());
					_result.put(CLIENT_SECRET_PARM, incomingMetaData.getSecret());
					
					_result.put(CLIENT_NAME_PARM, incomingMetaData.getName());  
					_result.put(CLIENT_TRUSTED_URIS_PARM, incomingMetaData.getTrustedUriPrefixes()); 
					_result.put(CLIENT_LOGOUT_LANDING_URIS_PARM, incomingMetaData.getPostLogoutUris());  
					_result.put(CLIENT_FUNCTIONAL_USER_ID_PARM, incomingMetaData.getFunctionalUserId()); 
					// Unlike create and update, get returns the full secret, name, uris and
					// functional identity. Only the trace copy is blanked.
					_result.put(CLIENT_FUNCTIONAL_GROUP_IDS_PARM, incomingMetaData.getFunctionalGroupIds()); 
					
					setEtagOnJson(_result, response);
				}
				setResponseHeaders(response);
				_logger.debug("Registration get action obtained json:/n %s", blankSecretForTrace(_result));
				return _result;
			}
		};
		JSONObject result = makeRequest(request, handler);
		return result;		
	}

	// Handle a create or update action
	private JSONObject createOrUpdateRegistration() throws AuthenticatorException, RegistrationException {
		boolean update = isUpdateAction();

		final HttpRequest request;
		if (update) {
			request = new HttpPut(clientUri);
		} else { 
			String registrationEndpoint = obtainClientRegistrationEndpoint();
			if (registrationEndpoint == null) {
				throw new RegistrationException("The registration end point could not be found via discovery, possibly because the auth server url is wrong.",
						"_registration_notfound", 404);
			}
			_logger.debug("Registration create action finds the following AS client registration uri: %s", registrationEndpoint);
			request = new HttpPost(registrationEndpoint);
		}
		final JSONObject outgoingMetaData = buildMetaData(update);

		setRequestHeaders(request, false);

		// Both HttpPut and HttpPost enclose an entity, so the cast below holds for either branch.
		final HttpEntity entity = new StringEntity(outgoingMetaData.toString(), ContentType.APPLICATION_JSON);			
		((HttpEntityEnclosingRequest) request).setEntity(entity);

		
		ResponseHandler<JSONObject> handler = new ResponseHandler<JSONObject>() {
			public JSONObject handleResponse(HttpResponse response) throws AuthenticatorException, RegistrationException {
				int status = response.getStatusLine().getStatusCode();
				
				checkForErrors(response);
				JSONObject _result = new JSONObject();
				// Only 200 or 201 carry a body that is parsed. Any other success status returns an
				// empty object.
				if (status == 201 || status == 200) {
					ClientMetadata incomingMetaData = readClientMetadataResponse(response);

					// Return a restricted set of properties
					_result.put(CLIENT_ID_PARM, incomingMetaData.getId());
					// The secret that was sent wins over the one in the response. On update that
					// is the old secret carried over by buildMetaData, unless deleteSecret was
					// called.
					String secret = (String)outgoingMetaData.get(CLIENT_SECRET_PARM);
					if (secret == null) {
						secret = incomingMetaData.getSecret();
					}
					_result.put(CLIENT_SECRET_PARM, secret);
					_result.put(CLIENT_REGISTRATION_URI_PARM, incomingMetaData.getRegistrationUri());

					setEtagOnJson(_result, response);
				}

				setResponseHeaders(response);
				if (update) {
					_logger.debug("Registration update action obtained json:/n %s", blankSecretForTrace(_result));
				} else {
					_logger.debug("Registration create action obtained json:/n %s", blankSecretForTrace(_result));
				}
				return _result;
			}
		};
		JSONObject result = makeRequest(request, handler);
		return result;		
	}

	// This action loads a complete and sufficient metadata json which can be used
	// to create or update a registration. in order to make sure that any preexisting parms
	// that are not supplied during the current update action are not erased. The canonical example
	// is that user supplies 5 parms during create, and only wants to change one parm later. If we just 
	// supply the last action request json, 4 parms will be deleted by mistake. So on update, a get registration
	// action is done first to obtain the 5 parms, and the supplied parms are added (and flushed out)
	private JSONObject buildMetaData(boolean update) throws RegistrationException, AuthenticatorException {
		// On update this issues a full GET of the registration before the PUT is sent, so an
		// update costs two round trips and fails early if the GET fails.
		ClientMetadata.Builder metaDataBuilder = new ClientMetadata.Builder();

		// Set the common default things between create and update
		metaDataBuilder.setAppType("web")
				.setAuthMethod("client_secret_basic")
				.addResponseType("code")
				.addResponseType("token")
				.addResponseType("id_token token")
				.addGrantType("authorization_code")
				.addGrantType("client_credentials")
				.addGrantType("implicit")
				.addGrantType("refresh_token")
				.addGrantType("urn:ietf:params:oauth:grant-type:jwt-bearer")
				.setSubjectType("public")
				.setScope("openid profile email general")
				.setPreauthorizedScope("openid profile email general")
				.setSessionManaged(true)
				.setPreauthorizedEndSession(true)
				.canIntrospect(true);

		JSONObject oldProperties = null;
		if (update) {
			oldProperties = getRegistration();
		}  else {
			oldProperties = new JSONObject();
		}

		// On update the client id always comes from the fetched registration, and any id set by
		// the caller is ignored. On create, a null or empty id leaves the choice to the builder.
		if (update) { // We don't let the client id change on an update
			metaDataBuilder.setClientId((String)oldProperties.get(CLIENT_ID_PARM));
		} else if (clientId != null && !clientId.isEmpty()) {
			metaDataBuilder.setClientId(clientId);
		}

		// For each scalar property a non-empty new value wins. Otherwise the old value is kept
		// unless its delete flag is set; on create there is no old value, so the property stays
		// unset.
		if (clientSecret != null && !clientSecret.isEmpty()) {
			metaDataBuilder.setClientSecret(clientSecret);
		} else if (clientSecretDelete == false && oldProperties.get(CLIENT_SECRET_PARM) != null) {
			metaDataBuilder.setClientSecret((String)oldProperties.get(CLIENT_SECRET_PARM));
		}
		
		if (applicationName != null && !applicationName.isEmpty()) {
			metaDataBuilder.setName(applicationName);
		} else if (applicationNameDelete == false && oldProperties.get(CLIENT_NAME_PARM) != null) {
			metaDataBuilder.setName((String)oldProperties.get(CLIENT_NAME_PARM));
		}
		
		if (functionalUserId != null && !functionalUserId.isEmpty()) {
			metaDataBuilder.setUserId(functionalUserId);
		} else if (functionalUserIdDelete == false && oldProperties.get(CLIENT_FUNCTIONAL_USER_ID_PARM) != null) {
			metaDataBuilder.setUserId((String)oldProperties.get(CLIENT_FUNCTIONAL_USER_ID_PARM));
		}
		// A non-empty group array replaces the old groups entirely. deleteFunctionalUserId also
		// drops the old groups when no new groups are given.
		if (functionalUserGroupIds != null && functionalUserGroupIds.length > 0) {
			for (String functionalUserGroupId : functionalUserGroupIds) {
				metaDataBuilder.addGroupId(functionalUserGroupId);
			}
		} else if (functionalUserIdDelete == false && oldProperties.get(CLIENT_FUNCTIONAL_GROUP_IDS_PARM) != null) {
			metaDataBuilder.addGroupIds((JSONArray)oldProperties.get(CLIENT_FUNCTIONAL_GROUP_IDS_PARM));
		}
		
		// An application (registration) must have at least one trusted uri
		if (trustedUris.isEmpty() && !update) {
			throw new RegistrationException("Applications are required to provide at least one trusted uri when they register their registration",
					"_registration_badrequest", 400);
		}
		
		// Old entries survive unless marked for deletion, and each mark is consumed on match.
		// Example: old {a, b}, added {c}, deleted {b} gives {a, c}. A deletion naming an entry
		// that is not registered has no effect.
		if (update) { // merge the supplied (with possible delete marker) with existing (to overide)
			JSONArray listOfTrustedUriPrefixes = (JSONArray)oldProperties.get(CLIENT_TRUSTED_URIS_PARM);
			for (Object oldTrustedUri1 : listOfTrustedUriPrefixes) {
				String oldTrustedUri = (String)oldTrustedUri1;
				if (trustedUrisToBeDelete.remove(oldTrustedUri) == false) {
					trustedUris.add(oldTrustedUri);
				}
			}
		}
		
		for (String trustedUri : trustedUris) {
			// One uri that is not absolute or not valid fails the whole action with a 400 before
			// anything is sent.
			checkUri(trustedUri);
			metaDataBuilder.addTrustedUri(trustedUri);	
			metaDataBuilder.addRedirectUri(trustedUri+"/"+jsaServiceName);
			metaDataBuilder.addRedirectUri(trustedUri+"/"+jsaServiceName + "?" + "confirm" + "=true");
		}

		if (update) { // merge the supplied (with possible delete marker) with existing (to overide)
			JSONArray listOfPostLogoutUris = (JSONArray)oldProperties.get(CLIENT_LOGOUT_LANDING_URIS_PARM);
			for (Object oldPostLogoutUri1 : listOfPostLogoutUris) {
				String oldPostLogoutUri = (String)oldPostLogoutUri1;
				if (logoutLandingUrisToBeDelete.remove(oldPostLogoutUri) == false) {
					logoutLandingUris.add(oldPostLogoutUri);
				}
			}
		}
		
		for (String logoutLandingUri : logoutLandingUris) {
			checkUri(logoutLandingUri);
			metaDataBuilder.addLogoutUri(logoutLandingUri);
		}

		JSONObject result = metaDataBuilder.build();
		if (_logger.isDebugEnabled()) {	
			ClientMetadata outgoing = new ClientMetadata(result);
			// The copy is blanked, not the original, so the request body keeps the real secret.
			// The isDebugEnabled guard skips the clone when tracing is off.
			Map resultForDebug = (Map)result.clone();
			if (outgoing.getSecret() != null) {
				resultForDebug.put(CLIENT_SECRET_PARM, "BLANKED_FOR_TRACE");
			}
			JSONObject jsonForDebug = new JSONObject();
			jsonForDebug.putAll(resultForDebug);
			_logger.debug("Registration action outgoing json is :/n %s", jsonForDebug);
		}

		return result;
	}
	
	private void checkUri(String uri)  throws RegistrationException {
		// Check that the uri is well formed
		try {
			final boolean isAbsolute = new URI(uri).isAbsolute();
			if (isAbsolute == false) {
				String devMessage = String.format("The client registration process attempted to record a uri '%s' which is not absolute",
						uri);
				throw new RegistrationException(devMessage,
						"_registration_badrequest", 400);
			}
		} catch (URISyntaxException e) {
			String devMessage = String.format("The client registration process attempted to record a uri '%s' which is not syntactically valid",
					uri);
			throw new RegistrationException(devMessage,
					"_registration_badrequest", 400);
		}
	}
	
	// Obtain the client registration uri through discovery
	private String obtainClientRegistrationEndpoint() throws AuthenticatorException, RegistrationException {
		URI discoveryUrl;
		try {
			discoveryUrl = new URI(authUrl+"/.well-known/openid-configuration");
		} catch (URISyntaxException e) {
			String developerMessage = String.format("The authorization discovery url \"%s\" has syntactic problems", authUrl+"/.well-known/openid-configuration");
			throw new RegistrationException(developerMessage, "_registration_badrequest", 400);
		}
		HttpGet request = new HttpGet(discoveryUrl); 

		// A one-element array lets the anonymous handler pass the failure message out, since it
		// can only capture effectively final locals.
		final String[] devMessage = new String[1];
		
		ResponseHandler<String> handler = new ResponseHandler<String>() {
			public String handleResponse(HttpResponse response) throws AuthenticatorException {
				int status = response.getStatusLine().getStatusCode();	
				
				// Discovery does not go through checkForErrors. Any status other than 200 ends in
				// a 404 RegistrationException that reports the actual status.
				if (status == 200) {
					JSONObject jsonObject = readJSONResponse(response);
					String _result = (String)jsonObject.get("registration_endpoint");
					return _result;
				} else {
					devMessage[0] = String.format("There was a problem obtaining the registration end point on the auth server with url %s. The status code was %s.",
							authUrl, status);
					return null;
				}
			}
		};
		String clientRegistrationEndPoint = makeRequest(request, handler);
		if (clientRegistrationEndPoint == null) {
			throw new RegistrationException(devMessage[0],
					"_registration_notfound", 404);
		}
		return clientRegistrationEndPoint;
	}

	// Handles the http response of a registration rest call
	private interface ResponseHandler<T> {
		T handleResponse(HttpResponse response) throws AuthenticatorException, RegistrationException;
	}
		

	/**
	 * Execute the http request and return its response, passed into the given
	 * {@link ResponseHandler}
	 */
	private <T> T makeRequest(HttpRequest uriRequest, ResponseHandler<T> responseHandler) throws AuthenticatorException, RegistrationException {

		// Each request gets its own context with a fresh cookie store
		HttpResponse response = null;
		try {
			final HttpClientContext context = HttpClientContext.create();
			// A fresh cookie store per request means cookies set by the authorization server are
			// not kept between calls on the shared client. Cookies move only through the explicit
			// header copies in setRequestHeaders and setResponseHeaders.
			context.setCookieStore(new BasicCookieStore());

			response = httpClient.execute((HttpUriRequest) uriRequest, context);
			// The response is closed in the finally block once the handler returns, so each
			// handler must read the entity inside handleResponse.
			return responseHandler.handleResponse(response);
		} catch (ClientProtocolException e) {
	        IMessage msg = _messages.message("Authenticator.HttpClientCommunicationException");
	        throw new AuthenticatorException(msg, "_http_client_protocol_exception", 
        		500, e);
		} catch (IOException e) {
	        IMessage msg = _messages.message("Authenticator.HttpClientCommunicationException");
	        throw new AuthenticatorException(msg, "_http_client_io_exception", 
        		500, e);
		} finally {
			if (response instanceof CloseableHttpResponse) {
				HttpClientUtils.closeQuietly((CloseableHttpResponse) response);
			} else {
				HttpClientUtils.closeQuietly(response);
			}
		}
	}
	
    public @Override String toString() {
    	StringBuilder sb = new StringBuilder();
    	if (isCreateAction()) {
    		sb.append("CREATE:\n");
    	} else if (isDeleteAction()) {
    		sb.append("DELETE:\n");
    	} else if (isUpdateAction()) {
    		sb.append("UPDATE:\n");
    	} else if (isUpdateAction()) {
    		sb.append("UPDATE:\n");
    	}

    	sb.append("  applicationName: ");
    	sb.append(applicationName);
    	sb.append("\n");
    	
    	sb.append("  authorizationHeadervalue: ");
    	sb.append(authorizationHeaderValue);
    	sb.append("\n");
    	
    	sb.append("  authUrl: ");
    	sb.append(authUrl);
    	sb.append("\n");
    	
    	sb.append("  clientId: ");
    	sb.append(clientId);
    	sb.append("\n");
    	
    	sb.append("  clientSecret: ");
    	sb.append(clientSecret);
    	sb.append("\n");

    	sb.append("  clientUri: ");
    	sb.append(clientUri);
    	sb.append("\n");
    	
    	sb.append("  eTag: ");
    	sb.append(eTag);
    	sb.append("\n");
    	
    	sb.append("  functionalUserId: ");
    	sb.append(functionalUserId);
    	sb.append("\n");
    	
    	sb.append("  functionalGroupIds: ");
    	sb.append(functionalUserGroupIds != null ? Arrays.asList(functionalUserGroupIds) : null);
    	sb.append("\n");
    	
    	sb.append("  jsaServiceName: ");
    	sb.append(jsaServiceName);
    	sb.append("\n");
    	
    	sb.append("  logoutLandingUris: ");
    	sb.append(logoutLandingUris);
    	sb.append("\n");
    	
    	sb.append("  trustedUris: ");
    	sb.append(trustedUris);
    	sb.append("\n");

    	return sb.toString();
    }
}
