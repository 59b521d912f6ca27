package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.model.query.BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.identity.AuthenticatedRequestHeaders;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.identity.UserIdentityHelper;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.OAuthValidator;
import net.oauth.server.OAuthServlet;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OAuthServiceProvider extends AbstractService implements IOAuthProviderService, IInternalOAuthServiceProvider {

	private static Log LOG = LogFactory.getLog(OAuthServiceProvider.class);

	private static final String PROPERTY_USER_IDENTITY = "userIdenity";
	private static final String PROPERTY_USER_AUTH_HEADERS = "userAuthHeaders";
	private static final String PROPERTY_TRUSTED = "trusted";
	private static final String PROPERTY_NAME = "name";
	private static final String OAUTH_CALLBACK = "oauth_callback";

	private static final Pattern PATTERN_OAUTH_REQUEST = Pattern.compile("^/(secure/)?oauth-request-token");
	private static final Pattern PATTERN_OAUTH_AUTHORIZE = Pattern.compile("^/(secure/)?oauth-authorize");
	private static final Pattern PATTERN_OAUTH_ACCESS = Pattern.compile("^/(secure/)?oauth-access-token");
	private static final Pattern PATTERN_OAUTH_REGISTER = Pattern.compile("^/(secure/)?oauth-request-consumer");
	// Service provider must match ant pattern 'oauth/**', but we don't care
	// about the remainder for this matching
	private static final Pattern PATTERN_OAUTH_API = Pattern.compile("^/(secure/)?oauth/");
	// Anything matching "/secure/oauth*" that was not recognized
	private static final Pattern PATTERN_BAD_REQUEST = Pattern.compile("^/(secure/)?oauth.*");

	private static final String[] ALL_ROLE_NAMES = { "JazzAdmins", "JazzDWAdmins", "JazzGuests", "JazzUsers" };
	private static final String CONSUMER_EXTENSION_NAME = "name";

	/**
	 * Simple interface that knows how to get user identity information. This is
	 * a helper/delegate interface needed to glue together the HTTP vs OSGi world
	 */
	interface IUserInfoProvider {
		public String getUserId();

		public boolean isUserInRole(String role);

		public AuthenticatedRequestHeaders getAuthenticatedRequestHeaders();
	}

	/**
	 * Simple class used to track OAuth consumer provisional registrations via
	 * JSON requests
	 */
	static class ProvisionRegistration {

		// JSON attribute names
		private static final String ATTR_SECRET_TYPE = "secretType";
		private static final String ATTR_SECRET = "secret";
		private static final String ATTR_TRUSTED = "trusted";
		private static final String ATTR_NAME = "name";

		private JSONObject request;
		private String key;

		/**
		 * Constructor
		 * 
		 * @param key
		 *            The consumer key
		 * @param request
		 *            The JSON request
		 * @throws IllegalArgumentException
		 *             If key is null, or the request fails basic validation
		 */
		public ProvisionRegistration(String key, JSONObject request) {
			if (request == null) {
				throw new IllegalArgumentException("The request cannot be null");
			}

			if (key == null) {
				throw new IllegalArgumentException("The key cannot be null");
			}

			this.request = request;
			this.key = key;

			validate();

		}

		/**
		 * @return The secret type. This is never null as long as
		 *         {@link #validate()} did not throw an exception.
		 */
		public OAuthSecretType getSecretType() {
			String secretType = (String) this.request.get(ATTR_SECRET_TYPE);

			if (secretType == null) {
				throw new IllegalArgumentException("The request must contain a \"" + ATTR_SECRET_TYPE + "\" attribute");
			}

			if (secretType.equalsIgnoreCase("string")) {
				return OAuthSecretType.STRING_LITERAL;
			}

			if (secretType.equalsIgnoreCase("rsa")) {
				return OAuthSecretType.RSA_PUBLIC_KEY_LITERAL;
			}

			throw new IllegalArgumentException(MessageFormat.format("The secret type \"{0}\" is not a supported type", secretType));
		}

		/**
		 * This is a basic sanity check
		 * 
		 * @throws IllegalArgumentException
		 *             if the provided request fails basic validation
		 */
		private void validate() {
			// This call will throw an exception if the secret type is
			// missing or unrecognized
			getSecretType();

			// This call throws an exception if the secret is missing
			getSecret();
		}

		/**
		 * @return The secret text
		 * @throws IllegalArgumentException
		 *             if the request does not contain the "secret" attribute
		 */
		public String getSecret() {
			String secret = (String) this.request.get(ATTR_SECRET);
			if (secret == null)
				throw new IllegalArgumentException("The request must contain a \"" + ATTR_SECRET + "\" attribute");
			return secret;
		}

		public boolean isTrusted() {
			Boolean trusted = (Boolean) this.request.get(ATTR_TRUSTED);
			if (trusted == null) {
				return false;
			}
			return trusted.booleanValue();
		}

		public String getConsumerKey() {
			return this.key;
		}

		public String getName() {
			return (String) this.request.get(ATTR_NAME);
		}
	}

	private OAuthValidator validator = new Validator();

	private SecureTokenGenerator secretGenerator;

	private String realm;

	// Caches consumers by key
	private ConcurrentMap<String, OAuthConsumer> consumerCache = new ConcurrentHashMap<String, OAuthConsumer>();

	// Request tokens that have not been authorized yet
	private ConcurrentMap<String, OAuthAccessor> pendingRequestTokens = new ConcurrentHashMap<String, OAuthAccessor>();

	// Access tokens that have been issued
	private ConcurrentMap<String, OAuthAccessor> accessorTokens = new ConcurrentHashMap<String, OAuthAccessor>();

	// Request tokens that have been authroized, waiting to be exchanged for access tokens
	private ConcurrentMap<String, OAuthAccessor> acceptedRequestTokens = new ConcurrentHashMap<String, OAuthAccessor>();

	// Map of consumer keys to registrations, where the registraitons have not been approved by an admin
	private ConcurrentMap<String, ProvisionRegistration> provisionalRegistrations = new ConcurrentHashMap<String, ProvisionRegistration>();

	private ThreadLocal<String> currentConsumers = new ThreadLocal<String>();

	private UserIdentityHelper identityHelper;

	@Override
	protected void activate() {
		super.activate();
		this.realm = "Jazz Team Server";

		this.secretGenerator = new SecureTokenGenerator();

		this.identityHelper = new UserIdentityHelper();
	}

	@Override
	protected void deactivate() {
		if (this.identityHelper != null) {
			this.identityHelper.shutdown();
		}

		super.deactivate();
	}

	public void handleOAuthRequest(HttpServletRequest request, HttpServletResponse response, final IRequestHandler handler) throws IOException {
		final String pathInfo = request.getPathInfo();

		try {
			if (PATTERN_OAUTH_REQUEST.matcher(pathInfo).find()) {
				handleRequestToken(request, response);
			} else if (PATTERN_OAUTH_ACCESS.matcher(pathInfo).find()) {
				handleAccessToken(request, response);
			} else if (PATTERN_OAUTH_AUTHORIZE.matcher(pathInfo).find()) {
				handleAuthorize(request, response);
			} else if (PATTERN_OAUTH_REGISTER.matcher(pathInfo).find()) {
				handleRegisterRequest(request, response);
			} else if (PATTERN_OAUTH_API.matcher(pathInfo).find()) {
				handleProxiedRequest(request, response, handler);
			} else if (PATTERN_BAD_REQUEST.matcher(pathInfo).find()) {
				handleException(request, response, HttpURLConnection.HTTP_BAD_REQUEST, "The OAuth request was not valid.", null);
			} else {
				// Just in case the servlet incorrectly attempts to handle our requests
				// we'll handle it here and forward on to the servlet
				handleProxiedRequest(request, response, handler);
			}
		} catch (IOException exp) {
			// Pass this up without logging.
			throw exp;
		} catch (Exception e) {
			/*
			 * Bad to catch Exception, but safe and useful with this expect statement
			 * It makes sure the server has a chance to record the problem
			 */
			handleException(request, response, HttpURLConnection.HTTP_UNAVAILABLE, "The OAuth request failed to be processed.", e);
		}
	}

	/**
	 * Handles an incoming request to register a new OAuth consumer. Note that
	 * the results from this request are stored as "provisional" registrations,
	 * and whether they are approved or denied is out of scope for this code.
	 * 
	 * @param request
	 *            The incoming HTTP post request to register
	 * @param response
	 *            The response
	 * 
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	private void handleRegisterRequest(HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException, IOException {
		InputStream input = request.getInputStream();
		JSONObject object;
		try {
			Reader reader = new InputStreamReader(input, request.getCharacterEncoding());
			try {
				object = JSONObject.parse(reader);
			} finally {
				reader.close();
			}
		} catch (IOException exp) {
			throw new TeamRepositoryException("The registration request body could not be read.", exp);
		} finally {
			input.close();
		}

		// Note that the JSON request does not **need** to contain the consumer key. That
		// sort of work is done by the final resting place of the incoming request, so we
		// don't care about it. The only thing that's required is the name, but we'll make this up
		// if it's missing

		String requestedName = (String) object.get("name");
		if (requestedName == null) {
			// If there is no name, use some heuristic like the incoming machine's name to at least
			// tell the user something about which machine might have sent the request

			String incomingHost = request.getRemoteHost();
			try {
				// Try to resolve to a hostname (as opposed to an IP address) if we can get it
				InetAddress inetAddress = InetAddress.getByName(incomingHost);
				incomingHost = inetAddress.getCanonicalHostName();
			} catch (Throwable th) {
				// If anything goes wrong at all, we'll just use the raw IP address as obtained earlier
			}

			// Add the name to the object so that it will prevail for all future GETs on this object
			object.put("name", incomingHost);
		}

		// Put the object into our in-memory hash until an admin approves it
		String newConsumerKey = generateNewConsumerKey();
		ProvisionRegistration registration = new ProvisionRegistration(newConsumerKey, object);
		this.provisionalRegistrations.put(newConsumerKey, registration);

		// Return a response that includes the consumer key
		response.setContentType(HttpUtil.MediaType.JSON.toString());
		response.setCharacterEncoding("UTF-8");

		JSONObject consumerInfo = new JSONObject();
		consumerInfo.put("key", newConsumerKey);

		OutputStream output = response.getOutputStream();
		try {
			Writer writer = new OutputStreamWriter(output, HttpUtil.CharsetEncoding.UTF8.toCharset());
			try {
				consumerInfo.serialize(writer);
			} finally {
				writer.close();
			}
		} finally {
			output.close();
		}
	}

	// Handles the exception by sending an error back to the client, and logging the incident
	private void handleException(HttpServletRequest request, HttpServletResponse response, int status, String message, Exception e) throws IOException {
		ServerHttpUtil.serializeError(request, response, getRepositoryURL(), e);
		LOG.info(message, e);
	}

	private OAuthAccessor getAccessor(HttpServletRequest request) throws OAuthException, TeamRepositoryException, IOException {
		OAuthMessage requestMessage = OAuthServlet.getMessage(request, null);

		String consumerKey = requestMessage.getConsumerKey();
		if (consumerKey == null)
			throw new OAuthProblemException("parameter_absent");

		String token = requestMessage.getToken();
		if (token == null)
			throw new OAuthProblemException("parameter_absent");

		OAuthAccessor accessor = this.accessorTokens.get(token);
		if (accessor == null)
			throw new OAuthProblemException("invalid_expired_token");

		OAuthConsumer consumer = lookupConsumer(consumerKey);
		if (consumer == null)
			throw new OAuthProblemException("invalid_consumer_key");

		// For a trusted consumer, we clone the accessor for that consumer and keep the user indentity
		if (isConsumerTrusted(consumer)) {
			OAuthAccessor newAccessor = new OAuthAccessor(consumer);
			newAccessor.accessToken = accessor.accessToken;
			newAccessor.tokenSecret = accessor.tokenSecret;
			newAccessor.setProperty(PROPERTY_USER_IDENTITY, accessor.getProperty(PROPERTY_USER_IDENTITY));
			newAccessor.setProperty(PROPERTY_USER_AUTH_HEADERS, accessor.getProperty(PROPERTY_USER_AUTH_HEADERS));
			accessor = newAccessor;
		}

		validateMessage(requestMessage, accessor);
		return accessor;
	}

	private boolean isConsumerTrusted(OAuthConsumer consumer) {
		return Boolean.TRUE.equals(consumer.getProperty(PROPERTY_TRUSTED));
	}

	private <E> E lookupAndRemoveToken(String token, ConcurrentMap<String, E> lookupTable) throws OAuthProblemException {
		E e = lookupTable.remove(token);
		if (e == null) {
			OAuthProblemException problem = new OAuthProblemException("invalid_expired_token");
			throw problem;
		}
		return e;
	}

	/**
	 * Validates an OAuth message against the given accessor.
	 * 
	 * @param requestMessage
	 *            Incoming message that is supposed to represent an OAuth request
	 * 
	 * @param accessor
	 *            The accessor used to validate the message
	 * 
	 * @throws OAuthException
	 * @throws TeamRepositoryException
	 * 
	 */
	private void validateMessage(OAuthMessage requestMessage, OAuthAccessor accessor) throws OAuthException, TeamRepositoryException {
		try {
			this.validator.validateMessage(requestMessage, accessor);
		} catch (OAuthException e) {
			throw e;
		} catch (Exception e) {
			// This "catch all" exception is incredibly useful for hunting for
			// issues
			throw new TeamRepositoryException("The OAuth request failed to be validated.", e);
		}
	}

	private void handleProxiedRequest(HttpServletRequest request, HttpServletResponse response, IRequestHandler servlet) throws TeamRepositoryException, ServletException,
			IOException {
		// Try to associate a user with this request. If we fail, we'll send back an OAuth error.
		// If we succeed, then we'll use the user and call into the servlet

		OAuthAccessor accessor;
		UserIdentity identity;

		try {
			accessor = getAccessor(request);
			identity = (UserIdentity) accessor.getProperty(PROPERTY_USER_IDENTITY);
			if (identity.hasExpired()) {
				accessor.setProperty(PROPERTY_USER_IDENTITY, null);
				// Try to get a new one
				identity = null;

				AuthenticatedRequestHeaders headers = (AuthenticatedRequestHeaders) accessor.getProperty(PROPERTY_USER_AUTH_HEADERS);
				if (headers != null) {
					identity = this.identityHelper.getUserIdentityFromLoopback(request, headers, null);
					accessor.setProperty(PROPERTY_USER_IDENTITY, identity);
				}
			}

			// No identity? Clearly, we don't have an access token
			if (identity == null) {
				throw new OAuthProblemException("invalid_expired_token");
			}
		} catch (OAuthException e) {
			OAuthServlet.handleException(response, e, this.realm);
			return;
		}

		// Set the consumer for the current request
		this.currentConsumers.set(accessor.consumer.consumerKey);
		try {
			// Wrap up the request, and pass the user identity to the servet
			request = new DelegatedOAuthRequest(request, identity);
			servlet.service(request, response);
		} finally {
			this.currentConsumers.set(null);
		}
	}

	private void handleRequestToken(HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException, ServletException {
		// This code serves as an entry point to the oauth provider. This
		// code should be the first in the process of authorizing our server
		// to interact with OAuth.
		//
		// It uses the consumer's key and secret to issue a temporary token.
		// This token will be used in subsequent steps to exchange for an
		// access token.

		OAuthMessage requestMessage = OAuthServlet.getMessage(request, null);
		OAuthAccessor accessor;

		try {
			String consumerKey = requestMessage.getConsumerKey();
			if (consumerKey == null) {
				throw new OAuthProblemException("parameter_absent");
			}
			OAuthConsumer consumer = lookupConsumer(consumerKey);
			if (consumer == null) {
				throw new OAuthProblemException("invalid_consumer_key");
			}
			accessor = new OAuthAccessor(consumer);
			validateMessage(requestMessage, accessor);
		} catch (OAuthException exp) {
			OAuthServlet.handleException(response, exp, this.realm);
			return;
		}

		// Pick the new request secret...
		String newRequestSecret = this.secretGenerator.getNextToken();
		accessor.tokenSecret = newRequestSecret;

		// Basic approach is to generate a candidate new request token and then
		// attempt to
		// put it in to the map of valid request tokens. If the request is
		// already in the
		// map (very unlikely, but check anyway), generate another one and try
		// again.

		// Pick the new request token...
		String newRequestToken;
		do {
			UUID newUUID = UUID.randomUUID();
			newRequestToken = newUUID.toString().replaceAll("-", "");
			accessor.requestToken = newRequestToken;
		} while (this.pendingRequestTokens.putIfAbsent(newRequestToken, accessor) != null);

		// Set the appropriate content type...
		response.setContentType("application/x-www-form-urlencoded");
		response.setCharacterEncoding("UTF-8");

		// Write out the response...
		OutputStream out = response.getOutputStream();
		try {
			OAuth.formEncode(OAuth.newList(OAuth.OAUTH_TOKEN, accessor.requestToken, OAuth.OAUTH_TOKEN_SECRET, accessor.tokenSecret), out);
		} finally {
			out.close();
		}
	}

	private OAuthConsumer lookupConsumer(String consumerKey) throws TeamRepositoryException {
		OAuthConsumer consumer = this.consumerCache.get(consumerKey);
		if (consumer == null) {
			OAuthConsumerRegistration registration = loadConsumerRegistration(consumerKey);
			if (registration != null)
				consumer = cacheConsumerRegistration(registration);
		}
		return consumer;
	}

	private OAuthConsumerRegistration loadConsumerRegistration(String consumerKey) throws TeamRepositoryException {
		// Try to read the consumer from the database
		// Note we need to sure that all the consumers (including state and owner) are public. Is there a way to indicate this
		IQueryService queryService = getService(IQueryService.class);
		OAuthConsumerRegistrationQueryModel r = OAuthConsumerRegistrationQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(r);
		IStringInputArg keyArg = query.newStringArg();
		query.filter(r.key()._eq(keyArg));

		IItemQueryPage page = queryService.queryItems(query, new Object[] { consumerKey }, 1);
		if (page.getResultSize() > 0) {
			IItemHandle handle = (IItemHandle) page.getItemHandles().get(0);
			return fetchRegistrationFromHandle(handle);
		}
		return null;
	}

	private OAuthConsumerRegistration fetchRegistrationFromHandle(final IItemHandle handle) throws TeamRepositoryException {
		// This is a common helper method to resolve an item handle into an OAuth consumer registration.
		// Call it once we're sure that the handle does represent an OAuth registration.
		final OAuthConsumerRegistration[] result = new OAuthConsumerRegistration[1];
		final TeamRepositoryException[] exp = new TeamRepositoryException[1];
		OAuthItemAccessController.allowOAuthItemAccess(new Runnable() {
			public void run() {
				try {
					result[0] = (OAuthConsumerRegistration) getRepositoryService().fetchItem(handle, IRepositoryItemService.COMPLETE);
				} catch (TeamRepositoryException e) {
					exp[0] = e;
				}
			}
		});
		if (exp[0] != null) {
			throw exp[0];
		}
		return result[0];
	}

	/**
	 * Handles the authorization step, either presenting the authorization page
	 * or recording the user's decision on the request token.
	 * 
	 * @throws IOException
	 * @throws ServletException
	 */
	private void handleAuthorize(HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException, ServletException, IOException {
		OAuthMessage message = OAuthServlet.getMessage(request, null);
		String token = message.getToken();

		String consumerName = Messages.getClientString("OAuthServiceProvider.Authorization_UnknownServer");

		boolean presentAuthorizationDialogToUser = false;
		if ("GET".equals(request.getMethod())) {
			presentAuthorizationDialogToUser = true;
		}

		// The map does not accept null keys, a missing token is reported below
		OAuthAccessor accessor = token != null ? this.pendingRequestTokens.get(token) : null;
		if (accessor != null) {
			// Check to see if this is a pre-authorized consumer...
			OAuthConsumer consumer = lookupConsumer(accessor.consumer.consumerKey);
			if (isConsumerTrusted(consumer)) {
				// Short circuit this sucker!
				message.addParameter("authorize", Boolean.TRUE.toString());
				presentAuthorizationDialogToUser = false;
			}

			String tempName = (String) consumer.getProperty(PROPERTY_NAME);
			if (tempName != null) {
				consumerName = tempName;
			}
		}

		// GET goes to a select page regardless of whether we have normal
		// credentials or not, POST is assumed to be the click on the button.
		if (presentAuthorizationDialogToUser) {
			if (token == null) {
				response.sendError(HttpURLConnection.HTTP_BAD_REQUEST, "The token paramter is missing");
				return;
			}

			String callbackURL = message.getParameter(OAUTH_CALLBACK);
			if (callbackURL == null) {
				callbackURL = "";
			}
			callbackURL = callbackURL.trim();

			String repoURL = getRepositoryURL();
			String userId = request.getRemoteUser();

			String authorizationTemplate = readAuthorizeHtml();
			authorizationTemplate = substituteIntoTemplate(authorizationTemplate, "oauth-request-token", token);
			authorizationTemplate = substituteIntoTemplate(authorizationTemplate, "oauth-callback", callbackURL);
			authorizationTemplate = substituteIntoTemplate(authorizationTemplate, "authorize-url", request.getRequestURI());
			authorizationTemplate = substituteIntoTemplate(authorizationTemplate, "no-button-text", Messages.getClientString("OAuthServiceProvider.Authorization_NoButton"));
			authorizationTemplate = substituteIntoTemplate(authorizationTemplate, "yes-button-text", Messages.getClientString("OAuthServiceProvider.Authorization_YesButton"));
			String moreDetailsText = NLS.bind(Messages.getClientString("OAuthServiceProvider.Authorization_MoreDetailsText"), consumerName, new Object[] { repoURL, userId });
			authorizationTemplate = substituteIntoTemplate(authorizationTemplate, "more-text-details", moreDetailsText);
			authorizationTemplate = substituteIntoTemplate(authorizationTemplate, "more-text-label", Messages.getClientString("OAuthServiceProvider.Authorization_MoreDetailLabel"));
			authorizationTemplate = substituteIntoTemplate(authorizationTemplate, "title", Messages.getClientString("OAuthServiceProvider.Authorization_Title"));
			authorizationTemplate = substituteIntoTemplate(authorizationTemplate, "directions-text", Messages.getClientString("OAuthServiceProvider.Authorization_Directions"));
			String collaborationText = NLS.bind(Messages.getClientString("OAuthServiceProvider.Authorization_Summary"), consumerName, new Object[] { repoURL, userId });
			authorizationTemplate = substituteIntoTemplate(authorizationTemplate, "collaboration-text", collaborationText);

			response.setCharacterEncoding(HttpUtil.CharsetEncoding.UTF8.toString());
			response.setContentType(HttpUtil.MediaType.HTML.toString());
			ServletOutputStream outputStream = response.getOutputStream();
			try {
				outputStream.write(authorizationTemplate.getBytes(HttpUtil.CharsetEncoding.UTF8.toString()));
			} finally {
				outputStream.close();
			}
		} else {
			try {
				// The user may or may not have selected the authorization button
				// but they are logged in. We'll create a message with the
				// "authorize" param on it and set the token as being authorized or not.

				if (token == null)
					throw new OAuthProblemException("parameter_absent");

				String authorizeString = message.getParameter("authorize");
				if (authorizeString == null)
					throw new OAuthProblemException("parameter_absent");
				boolean authorize = Boolean.parseBoolean(authorizeString);

				UserIdentity identity = this.identityHelper.getUserIdentity(request, response);
				IUserInfoProvider provider = new IUserInfoProvider() {

					public boolean isUserInRole(String role) {
						return identity.isUserInRole(role);
					}

					public String getUserId() {
						return identity.getUserId();
					}

					public AuthenticatedRequestHeaders getAuthenticatedRequestHeaders() {
						return AuthenticatedRequestHeaders.getInfo(request);
					}
				};

				markTokenApproval(token, provider, authorize);

				String callbackURL = message.getParameter(OAUTH_CALLBACK);
				if (callbackURL == null) {
					response.setStatus(HttpServletResponse.SC_OK);
				} else {
					callbackURL = addTokenToCallbackURL(token, callbackURL);
					response.setHeader("Location", callbackURL);
					response.setStatus(HttpServletResponse.SC_FOUND);
				}
			} catch (OAuthException exp) {
				OAuthServlet.handleException(response, exp, this.realm);
			}
		}
	}

	private String substituteIntoTemplate(String template, String variable, String replacement) {
		String escapedReplacement = XMLEscapeUtil.convert(replacement);
		return template.replaceAll("\\{" + variable + "\\}", Matcher.quoteReplacement(escapedReplacement));
	}

	/**
	 * Adds the token to the callback URL as a query parameter
	 * @throws IOException 
	 * @throws URIException 
	 */
	private String addTokenToCallbackURL(String token, String callbackURL) throws URIException, IOException {
		URI uri = new URI(callbackURL, true);
		String query = uri.getEscapedQuery();

		String newParam = "oauth_token=" + UriUtil.encode(token);
		if (query != null && query.trim().length() > 0) {
			query = query + '&' + newParam;
		} else {
			query = newParam;
		}
		uri.setEscapedQuery(query);
		return uri.getEscapedURI();
	}

	private String readAuthorizeHtml() throws TeamRepositoryException {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			try {
				InputStream input = getClass().getResourceAsStream("authorize.html");

				try {
					byte[] buffer = new byte[500];
					int count = 0;
					while ((count = input.read(buffer)) != -1) {
						output.write(buffer, 0, count);
					}
				} finally {
					input.close();
				}
			} finally {
				output.close();
			}
			return new String(output.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new TeamRepositoryException("The authorization HTML template could not be read", e);
		}
	}

	private void markTokenApproval(String token, IUserInfoProvider provider, boolean approve) throws OAuthProblemException {
		// Find and take the token off of the map. If it's null, then the token
		// must have
		// expired...
		OAuthAccessor accessor = lookupAndRemoveToken(token, this.pendingRequestTokens);

		// If the user granted access, record the user details and accept the token,
		// if not, the token just stays removed...
		if (approve) {
			addUserDetails(accessor, provider);
			this.acceptedRequestTokens.put(token, accessor);
		}
	}

	private void addUserDetails(OAuthAccessor accessor, IUserInfoProvider infoProvider) {
		// Only record the user IDs for the roles we care about
		Set<String> roles = new HashSet<String>(ALL_ROLE_NAMES.length * 2);
		for (String roleName : ALL_ROLE_NAMES) {
			if (infoProvider.isUserInRole(roleName)) {
				roles.add(roleName);
			}
		}

		// Grab the user info from the context information...
		UserIdentity identity = new UserIdentity(infoProvider.getUserId(), roles);


		accessor.setProperty(PROPERTY_USER_IDENTITY, identity);
		accessor.setProperty(PROPERTY_USER_AUTH_HEADERS, infoProvider.getAuthenticatedRequestHeaders());
	}

	public void authorizeRequestToken(String requestToken, boolean approve) throws TeamRepositoryException {
		try {
			markTokenApproval(requestToken, getInfoProviderFromContext(), approve);
		} catch (OAuthProblemException e) {
			throw new TeamRepositoryException("The OAuth token could not be marked for approval, or denial, because of an OAuth problem", e);
		}
	}

	private void handleAccessToken(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, TeamRepositoryException {
		OAuthMessage message = OAuthServlet.getMessage(request, null);
		String token;
		OAuthAccessor accessor;
		try {
			token = message.getToken();
			if (token == null)
				throw new OAuthProblemException("parameter_absent");

			String consumerKey = message.getConsumerKey();
			if (consumerKey == null)
				throw new OAuthProblemException("parameter_absent");

			accessor = lookupAndRemoveToken(token, this.acceptedRequestTokens);
			validateMessage(message, accessor);
		} catch (OAuthException exp) {
			OAuthServlet.handleException(response, exp, this.realm);
			return;
		}

		// Make sure there is no other token, or the user if someone is
		// exchanging it again...
		accessor.requestToken = null;
		accessor.accessToken = null;
		accessor.tokenSecret = null;

		// Pick the new token secret...
		String newAccessSecret = this.secretGenerator.getNextToken();
		accessor.tokenSecret = newAccessSecret;

		// Pick the new access token...
		String newAccessToken;
		do {
			UUID newUUID = UUID.randomUUID();
			newAccessToken = newUUID.toString().replaceAll("-", "");
			accessor.accessToken = newAccessToken;
		} while (this.accessorTokens.putIfAbsent(newAccessToken, accessor) != null);

		// Set the appropriate content type...
		response.setContentType("application/x-www-form-urlencoded");
		response.setCharacterEncoding("UTF-8");

		// Write out the response...
		OutputStream out = response.getOutputStream();
		try {
			OAuth.formEncode(OAuth.newList(OAuth.OAUTH_TOKEN, accessor.accessToken, OAuth.OAUTH_TOKEN_SECRET, accessor.tokenSecret), out);
		} finally {
			out.close();
		}
	}

	public String registerConsumer(OAuthSecretType secretType, String consumerSecret) throws TeamRepositoryException {
		String newConsumerKey = generateNewConsumerKey();

		OAuthConsumerRegistration registration = (OAuthConsumerRegistration) OAuthConsumerRegistration.ITEM_TYPE.createItem();
		registration.setKey(newConsumerKey);
		registration.setSecretType(secretType);
		registration.setContextId(IContext.APPLICATION_MANAGED);
		IContent secretContent = convertSecretToContent(secretType, consumerSecret);
		registration.setSecret(secretContent);

		saveRegistration(registration);
		return newConsumerKey;
	}

	private String generateNewConsumerKey() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	private void saveRegistration(OAuthConsumerRegistration registration) throws TeamRepositoryException {
		IRepositoryItemService repoService = getRepositoryService();
		repoService.saveItem(registration);
		cacheConsumerRegistration(registration);
	}

	public void setConsumerTrust(String consumerKey, boolean trusted) throws TeamRepositoryException {
		if (consumerKey == null) {
			throw new IllegalArgumentException("The consumerKey must not be null");
		}

		assertAdminUser();

		OAuthConsumerRegistration registration = loadConsumerRegistration(consumerKey);
		registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
		registration.setTrusted(trusted);

		saveRegistration(registration);
	}

	public void setConsumerName(String consumerKey, String consumerName) throws TeamRepositoryException {
		if (consumerKey == null) {
			throw new IllegalArgumentException("The consumerKey must not be null");
		}

		assertAdminUser();

		OAuthConsumerRegistration registration = loadConsumerRegistration(consumerKey);
		registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
		registration.getStringExtensions().put(CONSUMER_EXTENSION_NAME, consumerName);

		saveRegistration(registration);
	}

	/**
	 * Converts the consumer secret into an IContent object that can be attached to the model
	 * item, OAuthConsumerRegistration
	 * 
	 * @param secretType
	 *            The OAuth secret type
	 * @param consumerSecret
	 *            The consumer secret
	 * @return The content object that can be attached to
	 *         {@link OAuthConsumerRegistration#setSecret(IContent)}
	 */
	private IContent convertSecretToContent(OAuthSecretType secretType, String consumerSecret) throws TeamRepositoryException {
		IContent secretContent;
		IContentService contentService = getContentService();
		switch (secretType.getValue()) {
		// RSA public key
		case 1: {
			byte[] secretBytes = getContentBytesForPublicKey(consumerSecret);

			// Hash the secret even though we don't need to
			HashCode hash;
			try {
				hash = HashCode.createHashCode(new ByteArrayInputStream(secretBytes));
			} catch (IOException e) {
				throw new TeamRepositoryException("Error computing hascode", e);
			}
			ByteArrayInputStream input = new ByteArrayInputStream(secretBytes);
			secretContent = contentService.storeContent3("application/unknown", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, input, secretBytes.length, null, hash);
		}
			break;
		// String secret
		case 0: {
			secretContent = contentService.storeText("text/plain", consumerSecret, null);
		}
			break;
		default:
			throw new UnsupportedOperationException(MessageFormat.format("The OAuth secret type \"{0}\" cannot be converted to a content object", secretType));
		}
		return secretContent;
	}

	/**
	 * Converts the consumer secret (public key) into an array of bytes representing the key
	 * 
	 * @param publicKeyObject
	 *            The public key, base 64 encoded
	 * @return The DER encoded key bytes
	 * @throws TeamRepositoryException
	 */
	private byte[] getContentBytesForPublicKey(String publicKeyObject) throws TeamRepositoryException {
		try {
			byte[] b64Encoded = publicKeyObject.getBytes("ASCII");
			byte[] derEncodedKey = Base64.decode(b64Encoded);
			return derEncodedKey;
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException("Could not get ASCII encoding", e);
		}
	}

	private IRepositoryItemService getRepositoryService() {
		return getService(IRepositoryItemService.class);
	}

	private IContentService getContentService() {
		return getService(IContentService.class);
	}

	private IInternalContentService getInternalContentService() {
		return getService(IInternalContentService.class);
	}

	private OAuthConsumer cacheConsumerRegistration(OAuthConsumerRegistration registration) throws TeamRepositoryException {
		String consumerKey = registration.getKey();
		IContent secretContent = registration.getSecret();

		// Obtain the bytes of the content, and then seed it into the cache
		// The following code works for all OAuth secret types
		ByteArrayOutputStream secretBytes = new ByteArrayOutputStream();
		getInternalContentService().retrieveApplicationManagedContent(secretContent, secretBytes);

		OAuthSecretType secretType = registration.getSecretType();
		OAuthConsumer consumer;
		byte[] bytes = secretBytes.toByteArray();
		if (OAuthSecretType.STRING_LITERAL.equals(secretType)) {
			// If the secret is a string literal, then we just need its content bytes
			String secretEncoding = secretContent.getCharacterEncoding();
			String consumerSecret;
			try {
				consumerSecret = new String(bytes, secretEncoding);
			} catch (UnsupportedEncodingException e) {
				// Should never happen
				throw new InternalRepositoryException("The consumer secret could not be decoded", e);
			}

			consumer = new OAuthConsumer(null, consumerKey, consumerSecret, null);
		} else if (OAuthSecretType.RSA_PUBLIC_KEY_LITERAL.equals(secretType)) {
			// If the secret is an RSA Public key, we need to create a PublicKey object out of the raw bytes and pass it in
			try {
				KeyFactory factory = KeyFactory.getInstance("RSA");
				// We are assuming that the public key is being stored in DER format with an outside type of X509
				PublicKey key = factory.generatePublic(new X509EncodedKeySpec(bytes));
				consumer = new OAuthConsumer(null, consumerKey, null, null);
				consumer.setProperty("RSA-SHA1.PublicKey", key);
			} catch (GeneralSecurityException exp) {
				throw new TeamRepositoryException("The consumer's public key could not be decoded", exp);
			}
		} else {
			throw new UnsupportedOperationException(MessageFormat.format("The consumer secret type {0} is not supported yet", secretType));
		}

		// Remember if the consumer is trusted
		consumer.setProperty(PROPERTY_TRUSTED, registration.isTrusted());

		// Remember the name, if it exists
		consumer.setProperty(PROPERTY_NAME, registration.getStringExtensions().get(PROPERTY_NAME));

		this.consumerCache.put(consumerKey, consumer);

		return consumer;
	}

	public String getAuthorizedRequestToken(String consumerKey) throws TeamRepositoryException {
		if (consumerKey == null)
			throw new IllegalArgumentException("The consumer key cannot be null");

		OAuthConsumer consumer = lookupConsumer(consumerKey);
		if (consumer == null)
			throw new IllegalArgumentException("The consumer key does not match a registred consumer");

		OAuthAccessor accessor = new OAuthAccessor(consumer);
		accessor.tokenSecret = consumer.consumerSecret;

		// Grab the user info from the context at this time
		IUserInfoProvider provider = getInfoProviderFromContext();
		addUserDetails(accessor, provider);

		// Pick the new request token...
		String newRequestToken;
		do {
			UUID newUUID = UUID.randomUUID();
			newRequestToken = newUUID.toString().replaceAll("-", "");
			accessor.requestToken = newRequestToken;
		} while (this.acceptedRequestTokens.putIfAbsent(newRequestToken, accessor) != null);

		return accessor.requestToken;
	}

	/**
	 * Returns the user info provider (a glue object) that pulls information about the user from the current TeamServiceContext. This is a useful way to pull information about the current user idenity
	 * regardless of which method the user authenticated through
	 */
	private IUserInfoProvider getInfoProviderFromContext() {
		final TeamServiceContext currentContext = TeamServiceContext.getCurrent();
		IUserInfoProvider provider = new IUserInfoProvider() {

			public boolean isUserInRole(String role) {
				return currentContext.isUserInRole(role);
			}

			public String getUserId() {
				return currentContext.getUserid();
			}

			public AuthenticatedRequestHeaders getAuthenticatedRequestHeaders() {
				return AuthenticatedRequestHeaders.getInfo(currentContext.getHttpServletRequest());
			}
		};
		return provider;
	}

	public void approveProvisionalRegistration(String consumerKey, boolean accept, boolean trusted) throws TeamRepositoryException {
		assertAdminUser();

		if (consumerKey == null)
			throw new IllegalArgumentException("The consumer key cannot be null");

		ProvisionRegistration provRegistration = this.provisionalRegistrations.remove(consumerKey);
		if (provRegistration == null)
			throw new IllegalArgumentException(MessageFormat.format("The consumer key \"{0}\" does not map to a provisional comsumer registration", consumerKey));

		if (accept) {
			OAuthConsumerRegistration registration = (OAuthConsumerRegistration) OAuthConsumerRegistration.ITEM_TYPE.createItem();
			registration.setKey(provRegistration.getConsumerKey());
			OAuthSecretType secretType = provRegistration.getSecretType();
			registration.setSecretType(secretType);
			registration.setTrusted(trusted);
			registration.setSecret(convertSecretToContent(secretType, provRegistration.getSecret()));
			registration.setContextId(IContext.APPLICATION_MANAGED);

			saveRegistration(registration);
		}
	}

	public OAuthConsumerRegistrationDTO getProvisionalRegistration(String consumerKey) throws TeamRepositoryException {
		if (consumerKey == null)
			throw new IllegalArgumentException("The consumer key cannot be null");

		// Note that we grab this item from the live mapping
		ProvisionRegistration provRegistration = this.provisionalRegistrations.get(consumerKey);
		if (provRegistration == null)
			throw new IllegalArgumentException(MessageFormat.format("The consumer key \"{0}\" does not map to a provisional comsumer registration", consumerKey));

		return convertToProvisionalDTO(consumerKey, provRegistration);
	}

	private void assertAdminUser() throws PermissionDeniedException {
		// Entire REST resource is currently only for admins
		IPermissionService permissionService = getService(IPermissionService.class);
		permissionService.assertPermission("JazzAdmins");
	}

	public OAuthConsumerRegistrationDTO[] getProvisionalRegistrations() throws TeamRepositoryException {
		List<OAuthConsumerRegistrationDTO> result = new ArrayList<OAuthConsumerRegistrationDTO>();

		// Note that we grab this item from the live mapping
		Set<Map.Entry<String, ProvisionRegistration>> entries = this.provisionalRegistrations.entrySet();
		for (Map.Entry<String, ProvisionRegistration> entry : entries) {
			String consumerKey = entry.getKey();
			ProvisionRegistration provisionalRegistration = entry.getValue();
			OAuthConsumerRegistrationDTO dto = convertToProvisionalDTO(consumerKey, provisionalRegistration);
			result.add(dto);
		}
		return result.toArray(new OAuthConsumerRegistrationDTO[entries.size()]);
	}

	private OAuthConsumerRegistrationDTO convertToProvisionalDTO(String consumerKey, ProvisionRegistration provisionalRegistration) {
		OAuthConsumerRegistrationDTO dto = DtoFactory.eINSTANCE.createOAuthConsumerRegistrationDTO();
		dto.setKey(consumerKey);
		dto.setTrusted(provisionalRegistration.isTrusted());
		dto.setName(provisionalRegistration.getName());
		return dto;
	}

	public OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException {
		List<OAuthConsumerRegistrationDTO> result = new ArrayList<OAuthConsumerRegistrationDTO>();
		IQueryService queryService = getService(IQueryService.class);

		OAuthConsumerRegistrationQueryModel r = OAuthConsumerRegistrationQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(r);

		final int PAGE_SIZE = 100;
		IItemQueryPage page = queryService.queryItems(query, new Object[0], PAGE_SIZE);
		while (page != null) {
			List<IItemHandle> handles = page.getItemHandles();
			for (IItemHandle handle : handles) {
				OAuthConsumerRegistration registration = fetchRegistrationFromHandle(handle);
				OAuthConsumerRegistrationDTO dto = DtoFactory.eINSTANCE.createOAuthConsumerRegistrationDTO();
				dto.setKey(registration.getKey());
				dto.setTrusted(registration.isTrusted());
				String name = (String) registration.getStringExtensions().get(PROPERTY_NAME);
				if (name != null) {
					dto.setName(name);
				}
				result.add(dto);
			}

			if (page.hasNext()) {
				page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), PAGE_SIZE);
			} else {
				page = null;
			}
		}

		return result.toArray(new OAuthConsumerRegistrationDTO[result.size()]);
	}

	public void deleteConsumer(String consumerKey) throws TeamRepositoryException {
		assertAdminUser();

		// Delete the consumer and then pull it out of the cache
		OAuthConsumerRegistration registration = loadConsumerRegistration(consumerKey);
		getRepositoryService().deleteItem(registration);
		this.consumerCache.remove(consumerKey);
	}

	public void setConsumerSecret(String consumerKey, OAuthSecretType secretType, String consumerSecret) throws TeamRepositoryException {
		assertAdminUser();

		// Need to get the consumer, set its secret for the type and then save
		OAuthConsumerRegistration registration = loadConsumerRegistration(consumerKey);
		OAuthConsumerRegistration workingCopy = (OAuthConsumerRegistration) registration.getWorkingCopy();
		IContent secretContent = convertSecretToContent(secretType, consumerSecret);
		workingCopy.setSecret(secretContent);
		getRepositoryService().saveItem(workingCopy);
		// Invalidate the cache
		this.consumerCache.remove(consumerKey);
	}

	public String getCurrentConsumer() {
		return this.currentConsumers.get();
	}
}
