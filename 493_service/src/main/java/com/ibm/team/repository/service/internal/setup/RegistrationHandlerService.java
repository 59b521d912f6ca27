/*
 * Handles this server's side of registering with a JTS over HTTP: a POST with consumer credentials
 * starts registration, later POSTs finalize it or align admin access, and a GET reports whether
 * finalization is still pending. Initialization checks the parameters, the JTS version and the
 * credentials by calling the JTS friends admin service, then rejects conflicting registrations,
 * registers a local OAuth consumer for the JTS and stores the pending friend and consumer as setup
 * configuration properties. Finalization validates those pending values, creates or updates the
 * friend and consumer, assigns a functional license to the JTS pre-authorized user, clears the
 * pending properties and seeds the mapping event table. Every outbound call goes through
 * executeJtsRequest, which signs it with OAuth and uses the shared httpClient that exists only
 * between activate and deactivate. Configuration writes are batched as JSON update objects and
 * posted inside an admin transaction.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.IFriendFactory;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpUnauthorizedException;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingEvent;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingService;
import com.ibm.team.jfs.app.util.urlmapping.URLMappingException;
import com.ibm.team.jfs.app.util.urlmapping.URLMappingServiceFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.oauth.IOAuthConsumerRegistrationService;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.compatibility.internal.JtsVersionCheckInternal;
import com.ibm.team.repository.service.internal.BaseServerDescriptionService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IPendingFriendsService;
import com.ibm.team.repository.service.internal.IServerConfigurationRestService;
import com.ibm.team.repository.service.internal.IServletConfigurationService;
import com.ibm.team.repository.service.internal.ServerDescriptionService;
import com.ibm.team.repository.service.internal.ServletConfigurationService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;
import com.ibm.team.repository.service.internal.diagnostic.IBasicDiagnosticRestService;
import com.ibm.team.repository.service.internal.discovery.FriendUtils;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthConsumerRegistrationService;
import com.ibm.team.repository.service.internal.oauth.IProvisionalOAuthConsumerRegistrationService;
import com.ibm.team.repository.service.internal.setup.nls.Messages;
import com.ibm.team.repository.service.mapping.internal.IInternalMappingEventService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The service's state is the HTTP client and the license extension registry, both created in
 * activate and released in deactivate; the request handlers depend on both being present.
 */
public class RegistrationHandlerService extends TeamRawService implements IRegistrationHandlerService {
	
	/**
	 * Pre-authorization id set on the local consumer for the JTS, and returned to the JTS as
	 * functionalUserId in the initialization response.
	 */
	private static final String JTS_PREAUTH_USER_ID = "jts_user"; //$NON-NLS-1$
	
	/**
	 * Starting value for response bodies, kept when a response carries no entity.
	 */
	private static final String EMPTY = ""; //$NON-NLS-1$

    /**
     * Friends admin REST path on the JTS; initializeRegistration calls its friends method only to
     * prove that the supplied consumer key and secret are accepted.
     */
    private static final String FRIENDS_ADMIN_SERVICE_PATH = "/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/"; //$NON-NLS-1$
	private static final String GET_FRIENDS_METHOD = "friends";  //$NON-NLS-1$
	private static final String FRIEND_PARAM_ID = "id";  //$NON-NLS-1$
	private static final String FRIEND_PARAM_KEY = "oauthConsumerKey";  //$NON-NLS-1$
	private static final String FRIEND_PARAM_SECRET = "oauthConsumerSecret";  //$NON-NLS-1$
	private static final String FRIEND_PARAM_INCLUDE_INTERNAL = "includeInternal"; //$NON-NLS-1$
    private static final String FUNCTIONAL_USERID = "functionalUserId"; //$NON-NLS-1$
    
    /**
     * License admin path on the JTS; finalizeRegistration posts userId and licenseId to its
     * assignLicense method.
     */
    private static final String LICENSE_ADMIN_SERVICE_PATH = "/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/"; //$NON-NLS-1$
    private static final String ASSIGN_LICENSE_METHOD = "assignLicense"; //$NON-NLS-1$
    private static final String LICENSE_PARAM_USER_ID = "userId"; //$NON-NLS-1$
    private static final String LICENSE_PARAM_LICENSE_ID = "licenseId"; //$NON-NLS-1$
    	
    /**
     * Field names of each JSON update object sent to the configuration service: the property name,
     * its new value and the implementation class that owns the property.
     */
    private static final String CONFIG_PARAM_NAME = "name"; //$NON-NLS-1$
    private static final String CONFIG_PARAM_VALUE = "value"; //$NON-NLS-1$
    private static final String CONFIG_PARAM_SERVICE_NAME = "serviceImplementationName"; //$NON-NLS-1$

    /**
     * JTS admin service path whose allowAdminAccess method finalizeAdminUser queries.
     */
    private static final String ADMIN_SERVICE_PATH = "/service/com.ibm.team.repository.service.internal.IAdminRestService/"; //$NON-NLS-1$
    private static final String GET_ALLOW_ADMIN_ACCESS_METHOD = "allowAdminAccess"; //$NON-NLS-1$

    private static final String ROOTSERVICES_PATH = "/rootservices"; //$NON-NLS-1$
    private static final String URL_MAPPING_FEED_SERVICE = "urlMappingFeed"; //$NON-NLS-1$

	/**
	 * Keys of configuration properties written by setServerConfigProperties; server.jts.url is
	 * also the property getJtsUrl reads back.
	 */
	private static final String PUBLIC_URI_ROOT = "server.webapp.url"; //$NON-NLS-1$
	private static final String JTS_SERVER_URI = "server.jts.url"; //$NON-NLS-1$
	private static final String WS_ALLOW_ADMIN_ACCESS = "ws.allow.admin.access"; //$NON-NLS-1$
    	    
	/**
	 * Passed to OAuthHelper on every JTS request, so the Authorization header is built from the
	 * consumer credentials with an empty token.
	 */
	private static final OAuthAccessToken TWO_LEGGED_ACCESS_TOKEN = new OAuthAccessToken("",""); //$NON-NLS-1$ //$NON-NLS-2$
    
	private static final Log LOGGER = LogFactory.getLog(RegistrationHandlerService.class);

	/**
	 * Created in activate and set to null in deactivate, so JTS requests must run between the two.
	 */
	private JazzHttpClient httpClient;
	
	/**
	 * Supplies the license ids that getFunctionalLicenseId joins; started in activate and stopped
	 * in deactivate.
	 */
	private FunctionalUserLicenseExtensionRegistry functionalUserLicenseRegistry;
	
    @Override
	protected void activate() {
		super.activate();
		// A fresh client per activation; deactivate shuts down its connection manager.
		httpClient = new JazzHttpClient();
		functionalUserLicenseRegistry = new FunctionalUserLicenseExtensionRegistry();
		functionalUserLicenseRegistry.start();
    }
    
    @Override
	protected void deactivate() {
    	super.deactivate();
    	// The null checks let deactivate run even if activate did not complete, and nulling the
    	// fields keeps a second deactivate from shutting them down twice.
    	if (httpClient != null) {
    		httpClient.getConnectionManager().shutdown();
    		httpClient = null;
    	}
    	if (functionalUserLicenseRegistry != null) {
    		functionalUserLicenseRegistry.stop();
    		functionalUserLicenseRegistry = null;
    	}
    }
    
	/**
	 * Only the presence of finalizationNeeded is checked; its value and subPath are ignored, and
	 * the answer comes from checkFinalizationNeeded.
	 */
	public void perform_GET(String subPath, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		final String finalizationNeeded = req.getParameter("finalizationNeeded"); //$NON-NLS-1$
		if (finalizationNeeded == null) {
			sendError(resp, HttpServletResponse.SC_BAD_REQUEST, NLS.bind("The {0} parameter must be specified", "finalizationNeeded")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		checkFinalizationNeeded(resp);
	}

	/**
	 * Picks one action by which query parameter is present, checked in the order finalize,
	 * finalizeIfNeeded, finalizeAdminUser; with none of them the request starts a new
	 * registration. Parameter values are ignored. Any exception from the chosen action is logged
	 * and sent as a 500 whose body is the message chain built by getErrorMessages.
	 */
	public void perform_POST(String subPath, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		try {
			final String finalize = req.getParameter("finalize"); //$NON-NLS-1$
			if (finalize != null) {
				finalizeRegistration();
			} else {
				final String finalizeIfNeeded = req.getParameter("finalizeIfNeeded"); //$NON-NLS-1$
				if (finalizeIfNeeded != null) {
					// Finalizes only while getPendingJtsFriend returns a friend; otherwise the
					// request succeeds without doing anything.
					if (isFinalizationNeeded())
						finalizeRegistration();
				} else {
					final String finalizeAdminUser = req.getParameter("finalizeAdminUser"); //$NON-NLS-1$
					if (finalizeAdminUser != null) {
						finalizeAdminUser();
					} else {
						initializeRegistration(req, resp);
					}
				}
			}
		} catch (Exception e) {
			// The query string may carry the consumer secret, so it is not logged
			LOGGER.error("Error handling registration request", e); //$NON-NLS-1$
			ServerHttpUtil.sendError(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					getErrorMessages(e));
		}
	}
    
    /**
     * Validates the request, checks the credentials against the JTS, rejects conflicting
     * registrations, registers the local OAuth consumer for the JTS and stores the pending state;
     * the reply gives the JTS the key and secret of that consumer. Validation failures are sent as
     * 400, 403 or 409 and return early, before any consumer is registered or property written.
     */
    private void initializeRegistration(HttpServletRequest req, HttpServletResponse resp) throws IOException, TeamRepositoryException {
     	final String jtsTitle = req.getParameter("title"); //$NON-NLS-1$
    	final String jtsRootServices = req.getParameter("rootservices"); //$NON-NLS-1$
    	final String jtsRootUrl = req.getParameter("rooturl");    //$NON-NLS-1$

    	// jtsKey and jtsVersion are optional; jtsVersion may reach the version check as null.
    	final String jtsKey = req.getParameter("jtsKey"); //$NON-NLS-1$
    	final String jtsVersion = req.getParameter("jtsVersion"); //$NON-NLS-1$
     	final String appKey = req.getParameter("key"); //$NON-NLS-1$
    	final String appSecret = req.getParameter("secret"); //$NON-NLS-1$
    	final String appId = req.getParameter("appId");    //$NON-NLS-1$
    	
    	// Empty strings count as missing, so each of these six parameters must be present and
    	// non-empty.
    	if ((jtsTitle == null || jtsTitle.length() == 0) ||
                (jtsRootServices == null || jtsRootServices.length() == 0) ||
                (jtsRootUrl == null || jtsRootUrl.length() == 0) ||
                (appKey == null || appKey.length() == 0) ||
                (appSecret == null || appSecret.length() == 0) ||
                (appId == null || appId.length() == 0)) {
            
    		sendError(resp, HttpServletResponse.SC_BAD_REQUEST,
                    NLS.bind("One or more of the required parameters {0}, {1}, {2}, {3}, {4}, or {5} are missing", "title", "rootservices", "rooturl", "key", "secret", "appId")); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
    	
    	// Optional test overrides for the version check
		String testApplicationVersion = req.getParameter("testApplicationVersion"); //$NON-NLS-1$
		String testRequiredJtsVersions = req.getParameter("testRequiredJtsVersions"); //$NON-NLS-1$
		// A non-null result is the error text and is sent as 409 Conflict.
		String versionCheckError = JtsVersionCheckInternal.checkValidJtsVersion(jtsVersion, testApplicationVersion, testRequiredJtsVersions);
		if (versionCheckError != null) {
			sendError(resp, HttpServletResponse.SC_CONFLICT, versionCheckError);
			return;
		}
		

        // Sanity check to ensure that the credentials are valid
    	OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(appKey, appSecret);
    	
    	// For a rooturl ending in "/jts/", the trailing slash is trimmed and the URL becomes
    	// ".../jts" plus the friends admin path plus "friends?includeInternal=true", since %s
    	// renders Boolean.TRUE as "true".
    	String friendsAdminServiceUrl = String.format("%s%s%s?%s=%s", UriUtil.trimTrailingSlash(jtsRootUrl), //$NON-NLS-1$
                FRIENDS_ADMIN_SERVICE_PATH,
                GET_FRIENDS_METHOD, 
                FRIEND_PARAM_INCLUDE_INTERNAL, Boolean.TRUE);

    	HttpGet jtsRequest = new HttpGet(friendsAdminServiceUrl);
    	
    	try {
    		// With no handler, the default one only checks the status; a 401 becomes
    		// HttpUnauthorizedException and is reported below as 403, while any other failure
    		// becomes a TeamRepositoryException that perform_POST turns into a 500.
    		executeJtsRequest(jtsRequest, consumerProperties, null);
    	} catch (HttpUnauthorizedException jtsException) {
    		sendError(resp, HttpServletResponse.SC_FORBIDDEN,
    				NLS.bind(Messages.getClientString("RegistrationHandlerService.InvalidConsumer"), jtsRootUrl)); //$NON-NLS-1$
    		return;
    	} catch (Exception otherException) {
    		throw new TeamRepositoryException(
    				NLS.bind(Messages.getClientString("RegistrationHandlerService.ConsumerValidationError"), jtsRootUrl), otherException); //$NON-NLS-1$
    	}

    	// Ensure that the current server is not already registered with a different JTS
    	String configuredJtsUrl = getJtsUrl();
    	// Registering again with the same rooturl is allowed; a different non-blank configured URL
    	// is a 409. The comparison is exact string equality, with no trimming of either value.
    	if (configuredJtsUrl != null && configuredJtsUrl.trim().length() > 0 && !jtsRootUrl.equals(configuredJtsUrl)) {
    		sendError(resp, HttpServletResponse.SC_CONFLICT,
    				NLS.bind(Messages.getClientString("RegistrationHandlerService.AlreadyRegistered"), configuredJtsUrl, jtsRootUrl)); //$NON-NLS-1$
    		return;
    	}
    
    	// Ensure that no previous registration request is preventing re-registration
    	IFriend pendingFriend = getPendingJtsFriend();
    	// A pending friend whose rootservices location equals this request's lets a repeated
    	// initialization proceed; a different one blocks registration until it is finalized.
    	if (pendingFriend != null && !jtsRootServices.equals(pendingFriend.getRootServicesLocation().toString())) {
    		sendError(resp, HttpServletResponse.SC_CONFLICT, 
    				Messages.getClientString("RegistrationHandlerService.PreviousRegistrationNotFinalized")); //$NON-NLS-1$
    		return;
    	}
    
    	// Ensure that we are not trying to update an existing friend
    	IInternalFriendsService friendsService = friendsService(false);
    	// friendsService(false) may return null, and then the existing-friend check is skipped.
    	if (friendsService != null) {
	    	FriendsConfig friendsConfig = friendsService.getFriendsConfig();
	    	// A friend with the same title but another rootservices location cannot be repointed
	    	// by this call.
	    	IFriend existingFriend = friendsConfig.getFriendMatchForTitle(jtsTitle);
	    	if (existingFriend != null && !existingFriend.getRootServicesLocation().toString().equals(jtsRootServices)) {
	    		sendError(resp, HttpServletResponse.SC_CONFLICT,
	    				NLS.bind(Messages.getClientString("RegistrationHandlerService.CannotChangeJTSFriend"), existingFriend.getRootServicesLocation(), jtsRootServices)); //$NON-NLS-1$
	    		return;
	    	}
    	}

    	// Stays null when the rootservices document gives no domain list, leaving
    	// jtsFriend.oauthDomains null; otherwise the domains are comma-joined, so ["d1","d2"]
    	// gives "d1,d2" and an empty list gives an empty string.
    	StringBuilder oauthDomains = null;
    	RootServicesUtil rsu = RootServicesUtil.instance(jtsRootServices);
    	List<String> jtsDomainList = rsu.getOauthDomains();
    	if (jtsDomainList != null) {
    		oauthDomains = new StringBuilder();
    		for (String domain : jtsDomainList) {
    			if (oauthDomains.length() > 0) oauthDomains.append(',');
    			oauthDomains.append(domain);
    		}
    	}

    	// Save the pending JTS friend in the configuration service
    	final SetupModelSerializer.JtsFriend jtsFriend = new SetupModelSerializer.JtsFriend();
    	jtsFriend.appId = appId;
        jtsFriend.appKey = appKey;
        jtsFriend.appSecret = appSecret;
        jtsFriend.jtsKey = jtsKey;
        jtsFriend.jtsRootServices = jtsRootServices;
        jtsFriend.jtsTitle = jtsTitle;
        jtsFriend.oauthDomains = oauthDomains != null ? oauthDomains.toString() : null;
        
        // Register the OAuth consumer for the JTS host in an admin transaction
        SetupModelSerializer.OauthConsumer consumer = TeamServiceContext.runAsAdmin(new ITransactionRunnable<SetupModelSerializer.OauthConsumer>() {
			// Any exception from registerConsumer, runtime ones included, leaves the runnable as a
			// TeamRepositoryException.
			public SetupModelSerializer.OauthConsumer run() throws TeamRepositoryException {
				try {
					return registerConsumer(jtsFriend);
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}				
			}
        });
        
        // One batched write stores the JTS URL, this server's public URL taken from the request
        // with its trailing slash trimmed, and the serialized pending friend and consumer;
        // allowAdminAccess is null, so that property is left untouched. The last two are the
        // pending properties that clearPendingModels later empties.
        setServerConfigProperties(jtsRootUrl, UriUtil.trimTrailingSlash(getRequestRepositoryURL()), null,
                SetupModelSerializer.serialize(jtsFriend), SetupModelSerializer.serialize(consumer));
        
        // The reply carries the consumer key and secret from registerConsumer and the
        // pre-authorization id, as UTF-8 JSON.
        JSONObject responseInfo = new JSONObject();
        responseInfo.put("id", appId);
        responseInfo.put("oauthConsumerKey", consumer.key);
        responseInfo.put("oauthConsumerSecret", consumer.secret);
        responseInfo.put("functionalUserId", JTS_PREAUTH_USER_ID);
        ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON, HttpUtil.CharsetEncoding.UTF8, resp);
        responseInfo.serialize(resp.getWriter());
    }

	/**
	 * Produces the key, secret and pre-authorization id for the JTS. With delegated authentication
	 * the friend's own credentials are reused and nothing is registered locally. Otherwise an
	 * existing consumer is found by host consumer key, then by title, and given a new random
	 * secret, or a new consumer is registered; either way it is pre-authorized as the JTS user id.
	 * The caller runs it inside an admin transaction.
	 */
	private SetupModelSerializer.OauthConsumer registerConsumer(IFriend pendingFriend) throws TeamRepositoryException {
        // Register the OAuth consumer for the JTS host, pre-authorized as the JTS functional user
		String jtsConsumerKey = null;
		String jtsConsumerSecret = null;
        if (TeamServletUtil.useDelegatedAuthentication()) {
        	jtsConsumerKey = pendingFriend.getOauthConsumerKey();
        	jtsConsumerSecret = pendingFriend.getOauthConsumerSecret();
        } else {
            IInternalOAuthConsumerRegistrationService internalOAuthConsumerRegistrationService = internalOauthConsumerRegistrationService(true);
            IProvisionalOAuthConsumerRegistrationService provisionalRegSvc = provisionalConsumerRegService();

            // try to match a consumer by key first then fall back on the JTS title
            if (pendingFriend instanceof IFriendEx) {
                String existingJtsConsumerKey = ((IFriendEx) pendingFriend).getHostConsumerKey();
                if ( existingJtsConsumerKey != null 
                     && internalOAuthConsumerRegistrationService.isRegisteredConsumer(existingJtsConsumerKey)) {
                    jtsConsumerKey = existingJtsConsumerKey;
                }
            }
            if ( jtsConsumerKey == null) {
                jtsConsumerKey = internalOAuthConsumerRegistrationService.getConsumerKeyForName(pendingFriend.getTitle());
            }
            // A new UUID-based secret is made on every call, so each initialization hands out a
            // different secret even for a reused consumer.
            jtsConsumerSecret = UUID.generate().getUuidValue();
            
            if (jtsConsumerKey == null ) {
                // With no consumer found by key or title, a new one is registered with the secret
                // as a string literal, and the key it returns is used.
                jtsConsumerKey = provisionalRegSvc.registerConsumerComplete(OAuthSecretType.STRING_LITERAL, jtsConsumerSecret, pendingFriend.getTitle(), true);
            } else {
                // update the existing local consumer
                SetupRegistrationHelper.registerConsumer(provisionalRegSvc, provisionalRegSvc, jtsConsumerKey, jtsConsumerSecret, pendingFriend.getTitle());
            }
            
            // Runs for both new and reused consumers.
            provisionalRegSvc.setConsumerPreAuthorizationId(jtsConsumerKey, JTS_PREAUTH_USER_ID);
        }
        // Describes the consumer both for storage as the pending consumer and for the reply;
        // trusted is set true and the name is the friend's title.
        SetupModelSerializer.OauthConsumer consumer = new SetupModelSerializer.OauthConsumer();
        consumer.key = jtsConsumerKey;
        consumer.secret = jtsConsumerSecret;
        consumer.trusted = true;
        consumer.preAuthId = JTS_PREAUTH_USER_ID;
        consumer.name = pendingFriend.getTitle();
		return consumer;
	}



	private IProvisionalOAuthConsumerRegistrationService provisionalConsumerRegService() {
        return getService(IProvisionalOAuthConsumerRegistrationService.class);
    }


	/**
	 * Throws IllegalStateException, not TeamRepositoryException, when the JTS URL property is null
	 * or blank.
	 */
	private String validateJtsUrl() throws TeamRepositoryException {
    	String jtsRootUrl = getJtsUrl();
    	if (jtsRootUrl == null || jtsRootUrl.trim().length() == 0)
    		throw new IllegalStateException("The JTS root URL has not been configured"); //$NON-NLS-1$
		return jtsRootUrl;
	}

	/**
	 * Both must hold: the setup configuration service has a pending friend, and the pending
	 * friends service has an entry for the same rootservices location.
	 */
	private IFriend validatePendingFriend() throws IOException, TeamRepositoryException {
    	IFriend pendingFriend = getPendingJtsFriend();
        if (pendingFriend == null || pendingFriendsService().getFriendsConfig().getFriendMatchForRootServicesLocation(pendingFriend.getRootServicesLocation()) == null) {
   			throw new TeamRepositoryException("Cannot complete application registration since there is no pending friend information for the Jazz Team Server"); //$NON-NLS-1$
        }
		return pendingFriend;
	}
	
	private SetupModelSerializer.OauthConsumer validatePendingConsumer() throws IOException, TeamRepositoryException {
		SetupModelSerializer.OauthConsumer pendingConsumer = setupConfigService(true).getPendingOauthConsumer();
        if (pendingConsumer == null) {
   			throw new TeamRepositoryException("Cannot complete application registration since there is no pending oauth consumer information for the Jazz Team Server"); //$NON-NLS-1$
        }
		return pendingConsumer;
	}
	
	/**
	 * For runnables that return their failure instead of throwing it; a non-null result is
	 * rethrown here, after the transaction call returns.
	 */
	private void runAsAdmin(ITransactionRunnable<TeamRepositoryException> runnable) throws TeamRepositoryException {
   		TeamRepositoryException ex = TeamServiceContext.runAsAdmin(runnable);
		if (ex != null) throw ex;
	}
	
	
	/**
	 * Looks up an existing friend by rootservices location, so a repeated finalization updates
	 * that entry instead of adding a second one.
	 */
	private void ensureFriendCreated(final IFriend pendingFriend) throws TeamRepositoryException {
		runAsAdmin(new ITransactionRunnable<TeamRepositoryException>() {
			public TeamRepositoryException run() throws TeamRepositoryException {
				try {
					IInternalFriendsService friendsService = friendsService(true);
					FriendsConfig friendsConfig = friendsService.getFriendsConfig();
					IFriend existingFriend = 
							friendsConfig.getFriendMatchForRootServicesLocation(pendingFriend.getRootServicesLocation());

                    if (existingFriend == null) {
                        IFriend friend = IFriendFactory.INSTANCE.createFriend(null, pendingFriend.getTitle(), pendingFriend.getOauthDomainURIs(), 
                    		pendingFriend.getRootServicesLocation(), pendingFriend.getOauthConsumerKey(), pendingFriend.getOauthConsumerSecret(), false, true);
					    friendsService.addNewFriend(friend);
					} else {
						// Update the existing friend, keeping its id
					    friendsService.updateFriend(FriendUtils.changeID(pendingFriend, existingFriend.getId()));
					}
					return null;
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}				
			}
        });	
	}

	
	/**
	 * Registers the stored pending consumer through SetupRegistrationHelper, using both the
	 * internal and the public consumer registration services, which must both be available.
	 */
	private void ensureConsumerCreated(final SetupModelSerializer.OauthConsumer pendingConsumer) throws TeamRepositoryException {
		
    	// Nothing to register with delegated authentication
		if (TeamServletUtil.useDelegatedAuthentication()) return;

    	
		runAsAdmin(new ITransactionRunnable<TeamRepositoryException>() {
			public TeamRepositoryException run() throws TeamRepositoryException {
				try {
		    		SetupRegistrationHelper.registerConsumer(internalOauthConsumerRegistrationService(true), 
		    				oauthConsumerRegistrationService(true), 
                            pendingConsumer);					
                    return null;
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}				
			}
		});
	}
	
	
	/**
	 * The diagnostic service is resolved first, so its absence fails the call before anything
	 * changes, and the pending friend and consumer are validated and applied before the JTS URL is
	 * checked. Any failure before clearPendingModels leaves the pending properties in place, so
	 * finalization can be requested again.
	 */
	private void finalizeRegistration() throws IOException, TeamRepositoryException, URISyntaxException {
        IBasicDiagnosticRestService diagnosticService = getDiagnosticService(true);
        IFriend pendingFriend = validatePendingFriend();
        ensureFriendCreated(pendingFriend);
        ensureConsumerCreated(validatePendingConsumer());
		String jtsRootUrl = validateJtsUrl();

		// Assign the functional license to the JTS pre-authorized user
		OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(pendingFriend.getOauthConsumerKey(), pendingFriend.getOauthConsumerSecret());
		
		// Null when no license extension is registered, which skips the assignment; several ids
		// arrive comma-joined in a single licenseId parameter.
		String licenseId = getFunctionalLicenseId();
		if (licenseId != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Asks the JTS which user the friend's credentials act as, and assigns the license to
			// that user id.
			String userId = getPreauthorizedUserId(pendingFriend.getRootServicesLocation(), consumerProperties);
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(LICENSE_PARAM_USER_ID, userId));
			params.add(new BasicNameValuePair(LICENSE_PARAM_LICENSE_ID, licenseId));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8"); //$NON-NLS-1$
			// jtsRootUrl is used as configured, with the license path appended directly.
			String licenseAdminServiceUrl = new StringBuilder(jtsRootUrl).append(LICENSE_ADMIN_SERVICE_PATH).append(ASSIGN_LICENSE_METHOD).toString();
			HttpPost jtsRequest = new HttpPost(licenseAdminServiceUrl);
			jtsRequest.setEntity(entity);
	    	// The default response check applies: any status other than 200 fails finalization
	    	// before the pending models are cleared.
	    	executeJtsRequest(jtsRequest, consumerProperties, null);
		}
		// The registration is complete, so the pending models are cleared
        clearPendingModels();

		// Initialize the mapping event table with the most up to date mapping event
		initializeMappingEventTable(jtsRootUrl);

		// Now that everything has been finalized, kick off the server diagnostics
		try {
		    // Called only to start the diagnostics; its return value is not used.
		    diagnosticService.getDiagnosticExecution();
		} catch (Exception e) {
		    // only logged as a warning
		    LOGGER.warn("Error occurred when starting server diagnostics", e); //$NON-NLS-1$
		}
	}

	

	/**
	 * Finds the URL mapping feed service in the JTS rootservices document at jtsRootUrl plus
	 * "/rootservices"; if none is advertised or the feed has no events, nothing is stored.
	 * Failures from the mapping service are rethrown wrapped in TeamRepositoryException.
	 */
	private void initializeMappingEventTable(String jtsRootUrl) throws TeamRepositoryException {
		String mappingFeedUrl = RootServicesUtil.instance(new StringBuilder(jtsRootUrl).append(ROOTSERVICES_PATH).toString()).
				getService("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", URL_MAPPING_FEED_SERVICE); //$NON-NLS-1$
		if (mappingFeedUrl == null) {
			return;
		}
		try {
			IURLMappingService urlMappingService = URLMappingServiceFactory.getURLMappingService(mappingFeedUrl, null);
			List<IURLMappingEvent> events = urlMappingService.getAllUrlMappingEvents();
			if (events == null || events.size() == 0) {
				return;
			}
			// The most recent mapping event is the last one in the list
			IURLMappingEvent latestEvent = events.get(events.size() - 1);
			saveMappingEvent(latestEvent);
		} catch (URLMappingException uex) {
			throw new TeamRepositoryException(uex);
		}
	}

	/**
	 * Stores the given mapping event unless it already exists.
	 * @param mappingEvent
	 * @throws TeamRepositoryException
	 */
	private void saveMappingEvent(IURLMappingEvent mappingEvent) throws TeamRepositoryException {
		// The local event gets the same id as the JTS event and an empty mapping list.
		UUID mappingEventId = UUID.valueOf(mappingEvent.getMappingEventId());
		IInternalMappingEventService mappingEventService = (IInternalMappingEventService) getService(IInternalMappingEventService.class);
		try {
			// Creation is tried first; its failure is tolerated only when an event with this id
			// already exists, so repeated finalization does not fail here. Any other failure is
			// rethrown wrapped.
			mappingEventService.createMappingEvent(new ArrayList<>(0), mappingEventId);
		} catch (TeamRepositoryException e){
			if(doesMappingEventExist(mappingEventId, mappingEventService))
				return;
			else
				throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Check if the mapping has been stored prior.
	 * @param mappingEventId
	 * @param mappingEventService
	 * @return true if it has been stored, false otherwise.
	 * @throws TeamRepositoryException
	 */
	private boolean doesMappingEventExist(UUID mappingEventId, IInternalMappingEventService mappingEventService) throws TeamRepositoryException{
		// An event exists exactly when getMappingEvent returns non-null.
		boolean isFound = false;
		MappingEvent mappingEvent = mappingEventService.getMappingEvent(mappingEventId);
		if(mappingEvent != null) return true;
		return isFound;
	}

	
	/**
	 * Reads the JTS allowAdminAccess setting with the JTS friend's credentials and writes
	 * ws.allow.admin.access=false here only when the JTS disallows access while this server allows
	 * it; this method never turns admin access on.
	 */
	private void finalizeAdminUser() throws TeamRepositoryException, IOException, URISyntaxException {
		// Request the admin access setting from the JTS with its OAuth consumer credentials
		final String jtsUrl = getJtsUrl();
		if (jtsUrl == null || jtsUrl.length() == 0) {
			throw new TeamRepositoryException("The Jazz Team Server URL configuration property must be set before invoking this service"); //$NON-NLS-1$
		}
		
		FriendsConfig friendsConfig = friendsService(true).getFriendsConfig();
		// The friend is matched by an OAuth domain equal to the configured JTS URL string.
		IFriend jtsFriend = friendsConfig.getFriendMatchForOauthDomain(jtsUrl);
		if (jtsFriend == null) {
			throw new TeamRepositoryException("A friend entry for the Jazz Team Server must be configured before invoking this service"); //$NON-NLS-1$
		}
		
		OAuthConsumerProperties consumerProperties = 
			new OAuthConsumerProperties(jtsFriend.getOauthConsumerKey(), jtsFriend.getOauthConsumerSecret());
		
		if (!isJtsAdminAccessAllowed(jtsUrl, consumerProperties) &&
				servletConfigService().isAdminAccessAllowed()) {
			// Only the admin access property is written; the other arguments are null and skipped.
			setServerConfigProperties(null, null, Boolean.FALSE.toString(), null, null);
		}
	}

	
	/**
	 * Writes "true" or "false" as the raw response body, with no content type set here.
	 */
	private void checkFinalizationNeeded(HttpServletResponse resp) throws IOException {
   		StringEntity responseEntity = new StringEntity(Boolean.toString(isFinalizationNeeded())); 
		responseEntity.writeTo(resp.getOutputStream());
    	resp.flushBuffer();
	}

    /**
     * True exactly when a pending JTS friend is returned, whatever the pending consumer.
     */
    private boolean isFinalizationNeeded() throws IOException {
        // We need to continue registration if a pending friend is set.
        IFriend pendingFriend = getPendingJtsFriend();
        if ( pendingFriend != null) {
            return true;
        }
        return false;
    }

	private IFriend getPendingJtsFriend() throws IOException {
		return setupConfigService(true).getPendingJtsFriend();
	}

	private IPendingFriendsService pendingFriendsService() {
		return getService(IPendingFriendsService.class);
	}
	
	
	
	/**
	 * Overwrites both pending registration properties with empty values in one configuration
	 * update.
	 */
	private void clearPendingModels() throws TeamRepositoryException {
    	JSONArray updates = new JSONArray();
    	JSONObject update = new JSONObject();
        update.put(CONFIG_PARAM_NAME, "registration.pendingJtsFriend"); //$NON-NLS-1$
        update.put(CONFIG_PARAM_VALUE, "");
        update.put(CONFIG_PARAM_SERVICE_NAME, SetupConfigurationService.class.getName());
        updates.add(update);
        update = new JSONObject();
        update.put(CONFIG_PARAM_NAME, "registration.pendingOauthConsumer"); //$NON-NLS-1$
        update.put(CONFIG_PARAM_VALUE, "");
        update.put(CONFIG_PARAM_SERVICE_NAME, SetupConfigurationService.class.getName());
        updates.add(update);

        setConfigProperties(updates);
   }


	
	/**
	 * Each non-null argument adds one update naming its property and owning service class, and all
	 * of them are posted in one call; finalizeAdminUser, for example, passes only allowAdminAccess
	 * and so sends a single update. With every argument null an empty array is still posted.
	 */
	private void setServerConfigProperties(String jtsUrl, String appRootUrl, String allowAdminAccess, 
			                               String pendingFriendInfo, String consumer) throws TeamRepositoryException {
    	final JSONArray updates = new JSONArray();
    	if (jtsUrl != null) {
	    	JSONObject jtsUrlUpdate = new JSONObject();
	    	jtsUrlUpdate.put(CONFIG_PARAM_NAME, JTS_SERVER_URI);
	    	jtsUrlUpdate.put(CONFIG_PARAM_VALUE, jtsUrl);
	    	jtsUrlUpdate.put(CONFIG_PARAM_SERVICE_NAME, ServerDescriptionService.class.getName());
	    	updates.add(jtsUrlUpdate);
    	}
    	if (appRootUrl != null) {
	    	JSONObject publicUrlUpdate = new JSONObject();
	    	publicUrlUpdate.put(CONFIG_PARAM_NAME, PUBLIC_URI_ROOT);
	    	publicUrlUpdate.put(CONFIG_PARAM_VALUE, appRootUrl);
	    	publicUrlUpdate.put(CONFIG_PARAM_SERVICE_NAME, BaseServerDescriptionService.class.getName());
	    	updates.add(publicUrlUpdate);
    	}
    	if (allowAdminAccess != null) {
	    	JSONObject adminAccessUpdate = new JSONObject();
	    	adminAccessUpdate.put(CONFIG_PARAM_NAME, WS_ALLOW_ADMIN_ACCESS);
	    	adminAccessUpdate.put(CONFIG_PARAM_VALUE, allowAdminAccess);
	    	adminAccessUpdate.put(CONFIG_PARAM_SERVICE_NAME, ServletConfigurationService.class.getName());
	    	updates.add(adminAccessUpdate);
    	}
    	if (pendingFriendInfo != null) {
	    	JSONObject pendingFriendUpdate = new JSONObject();
	    	pendingFriendUpdate.put(CONFIG_PARAM_NAME, "registration.pendingJtsFriend"); //$NON-NLS-1$
	    	pendingFriendUpdate.put(CONFIG_PARAM_VALUE, pendingFriendInfo);
	    	pendingFriendUpdate.put(CONFIG_PARAM_SERVICE_NAME, SetupConfigurationService.class.getName());
	    	updates.add(pendingFriendUpdate);
    	}
    	if (consumer != null) {
	    	JSONObject pendingOauthConsumerUpdate = new JSONObject();
	    	pendingOauthConsumerUpdate.put(CONFIG_PARAM_NAME, "registration.pendingOauthConsumer"); //$NON-NLS-1$
	    	pendingOauthConsumerUpdate.put(CONFIG_PARAM_VALUE, consumer);
	    	pendingOauthConsumerUpdate.put(CONFIG_PARAM_SERVICE_NAME, SetupConfigurationService.class.getName());
	    	updates.add(pendingOauthConsumerUpdate);
    	}

    	setConfigProperties(updates);
    }	

	/**
	 * The admin runnable returns a TeamRepositoryException instead of throwing it, and it is
	 * rethrown after runAsAdmin returns.
	 */
	private void setConfigProperties(JSONArray updates) throws TeamRepositoryException {
		final IServerConfigurationRestService.ParamsConfigurationUpdates params = new IServerConfigurationRestService.ParamsConfigurationUpdates();
    	params.updates = updates.toString(false);
    	TeamRepositoryException e = TeamServiceContext.runAsAdmin(new ITransactionRunnable<TeamRepositoryException>() {
	    		public TeamRepositoryException run() throws TeamRepositoryException {
	    			try {
						Callable<Object> c = new Callable<Object>() {
							public Object call() throws Exception {
								configService().postConfigurationUpdates(params);
						    	return null;
							}
						};
						runAllowingReleaseOfOptionalServices(c);
					} catch (TeamRepositoryException e) {
						return e;
					}
					return null;
				}
	    	});
    	if (e != null) throw e;
   }


	/**
	 * Joins the license id of every registered descriptor with commas, so ids a and b give "a,b";
	 * an empty registry gives null.
	 */
	private String getFunctionalLicenseId() {
		List<FunctionalUserLicenseElementDescriptor> descriptors = functionalUserLicenseRegistry.getDescriptors();
		if (descriptors.size() > 0) {
			StringBuilder sb = new StringBuilder();
			Iterator<FunctionalUserLicenseElementDescriptor> ii = descriptors.iterator();
			while (ii.hasNext()) {
				sb.append(ii.next().getLicenseId());
				if (ii.hasNext()) sb.append(',');
			}
			return sb.toString();
		}
		return null;
	}


	/**
	 * Calls the current-user service named in the JTS rootservices document with the given
	 * consumer credentials; the user id is the last path segment of the returned body, decoded
	 * with UriUtil.decode. A body ending in "/users/u1" gives "u1", and a body with no slash has
	 * index -1 and is used whole. A missing service is a TeamRepositoryException.
	 */
	private String getPreauthorizedUserId(URI jtsRootServices, final OAuthConsumerProperties consumer) throws TeamRepositoryException, IOException, URISyntaxException {
		RootServicesUtil rsu = RootServicesUtil.instance(jtsRootServices.toString());
		String currentUserService = rsu.getCurrentUserService();
		if (currentUserService != null && currentUserService.length() != 0) {
			HttpGet currentUserRequest = new HttpGet(currentUserService);
			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
				public String handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {
					// Non-200 responses throw here, so only a successful body is parsed.
					checkHttpResponse(currentUserRequest, response);
					String body = EMPTY;
					if (response.getEntity() != null) {
						body = EntityUtils.toString(response.getEntity(), "UTF-8").trim(); //$NON-NLS-1$
					}
					if (body.length() == 0)
			    		ErrorUtils.internalError(currentUserRequest, response, "Response to current user request is empty"); //$NON-NLS-1$
			    	int index = body.lastIndexOf("/"); //$NON-NLS-1$ 	
					return UriUtil.decode(body.substring(index + 1));
				}
			};
			return executeJtsRequest(currentUserRequest, consumer, responseHandler);
		} else {
			throw new TeamRepositoryException("No current user service is defined in the root services for the Jazz server");
		}
	}
	

	/**
	 * Asks the JTS admin service for its allowAdminAccess value and reads soapenv:Body, response,
	 * returnValue, value from the JSON reply. A missing level or value counts as allowed, so a
	 * reply without returnValue yields true, while "false" yields false.
	 */
	private boolean isJtsAdminAccessAllowed(String jtsRootUrl, OAuthConsumerProperties consumerProperties) throws IOException, URISyntaxException {
		String requestUrl = String.format("%s%s%s", UriUtil.trimTrailingSlash(jtsRootUrl), ADMIN_SERVICE_PATH, GET_ALLOW_ADMIN_ACCESS_METHOD); //$NON-NLS-1$
		HttpGet jtsRequest = new HttpGet(requestUrl);
		jtsRequest.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$
		ResponseHandler<Boolean> responseHandler = new ResponseHandler<Boolean>() {
			public Boolean handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
				String body = EMPTY;
				if (response.getEntity() != null) {
					body = EntityUtils.toString(response.getEntity(), "UTF-8").trim(); //$NON-NLS-1$
				}
		
				// This handler does its own status check, so a 401 here becomes
				// HttpInternalServerErrorException rather than HttpUnauthorizedException.
				if (response.getStatusLine().getStatusCode() != HttpServletResponse.SC_OK) {
						throw new HttpInternalServerErrorException(
							NLS.bind("Request to service {0} failed with status code {1} and response body {2}", //$NON-NLS-1$
							requestUrl, Integer.valueOf(response.getStatusLine().getStatusCode()), body));
				}
						
				String value = null;
				JSONObject json = JSONObject.parse(new StringReader(body.trim()));
				json = (JSONObject)json.get("soapenv:Body"); //$NON-NLS-1$
				if (json != null) json = (JSONObject) json.get("response"); //$NON-NLS-1$
				if (json != null) json = (JSONObject) json.get("returnValue"); //$NON-NLS-1$
				if (json != null) value = (String) json.get("value"); //$NON-NLS-1$
				return value == null ? Boolean.TRUE : Boolean.valueOf(value);
			}
		};
		return executeJtsRequest(jtsRequest, consumerProperties, responseHandler).booleanValue();
    }
    
	/**
	 * Every JTS call is signed with the consumer credentials and the empty token. With a handler,
	 * its result is returned; without one, a default handler only runs checkHttpResponse and the
	 * method returns null.
	 */
	private <T> T executeJtsRequest(HttpUriRequest request, OAuthConsumerProperties consumer, ResponseHandler<T> responseHandler) throws IOException, URISyntaxException {
    	OAuthHelper.addAuthorizationHeader(request, null, consumer, TWO_LEGGED_ACCESS_TOKEN, false);
		if (responseHandler != null)
			return httpClient.execute(request, responseHandler);
		ResponseHandler<String> defaultResponseHandler = new ResponseHandler<String>() {
			public String handleResponse(HttpResponse response)
					throws ClientProtocolException, IOException {
				checkHttpResponse(request, response);
				return null;
			}
		};
		httpClient.execute(request, defaultResponseHandler);
		return null;
	}

	/**
	 * Only 200 counts as success; 401 becomes HttpUnauthorizedException, and any other status
	 * becomes HttpInternalServerErrorException carrying the deserialized server exception if one
	 * can be read, else the body text, else just the status.
	 */
	private void checkHttpResponse(HttpUriRequest request, HttpResponse response) throws IOException {
		int status = response.getStatusLine().getStatusCode();
    	if (status == HttpServletResponse.SC_UNAUTHORIZED) {
    		throw new HttpUnauthorizedException();
    	}
		if (status != HttpServletResponse.SC_OK) {
			// The entity is buffered because deserializeError consumes its content and the body
			// may have to be read again below.
			BufferedHttpEntity entity = response.getEntity() == null 
						? null : new BufferedHttpEntity(response.getEntity());
			response.setEntity(entity);
			Throwable t = deserializeError(response);
			if (t != null) {
				throw new HttpInternalServerErrorException(
						NLS.bind("Request to service {0} failed with status code {1} and the following error", //$NON-NLS-1$
								 request.getURI(), Integer.valueOf(status)), t);
			} else {
				if (response.getEntity() != null) {
					String body = EntityUtils.toString(response.getEntity(), "UTF-8").trim(); //$NON-NLS-1$
					throw new HttpInternalServerErrorException(
							NLS.bind("Request to service {0} failed with status code {1} and response body {2}", //$NON-NLS-1$
									 request.getURI(), Integer.valueOf(status), body));
				} else {
					throw new HttpInternalServerErrorException(
							NLS.bind("Request to service {0} failed with status code {1}", //$NON-NLS-1$
									 request.getURI(), Integer.valueOf(status)));
				}
			}

		}
	}


	/**
	 * Every client error is logged at error level before being sent.
	 */
	private void sendError(HttpServletResponse resp, int status, String message) {
		LOGGER.error(message);
		ServerHttpUtil.sendError(resp, status, message);
	}
	
	/**
	 * Takes the media type from the first range of Content-Type and, when IDeserializer2 supports
	 * it, reads the exception from the body; any failure along the way leaves the result null.
	 */
	private Throwable deserializeError(HttpResponse response) { 
    	Throwable throwable = null;
    	if (response.getEntity() != null) {
    		try {
    			HttpUtil.MediaType mediaType = null;
		        String contentType = HttpParseUtil.getHeaderValue("Content-Type", response); //$NON-NLS-1$
		        if (contentType != null && contentType.length() != 0) {
		        	MediaRange[] mediaRanges = MediaRange.parse(contentType);
		        	if (mediaRanges.length != 0) {
		        		mediaType = HttpUtil.MediaType.fromString(mediaRanges[0].getType());
		        	}
		        }
		        if (IDeserializer2.FACTORY.isSupportedMediaType(mediaType)) {
		            IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(mediaType, null);
		            throwable = deserializer.deserializeException(
		            				new InputStreamReader(response.getEntity().getContent()), getClass().getClassLoader(), null);
		    	}
    		} catch (Throwable ex) {
    			// ignore
    		}
    	}
    	return throwable;
    }
	
	

	/**
	 * Joins the message of the exception and of each cause, so A caused by B gives "A\nCaused
	 * by:\nB". An exception that is its own cause ends the walk.
	 */
	private String getErrorMessages(Throwable t) {
		StringBuilder message = new StringBuilder();
		while (t != null) {
			if (message.length() > 0) message.append("\nCaused by:\n"); //$NON-NLS-1$
			message.append(t.getMessage());
			if (t.getCause() != null && t.getCause() != t) {
				t = t.getCause();
			} else {
				t = null;
			}
		}
		return message.toString();
	}

	
	/**
	 * As in the getters below that take required: when true, a missing service is an
	 * IllegalStateException; when false, the caller gets null.
	 */
	private IInternalFriendsService friendsService(boolean required) {
		Object service = getService(IInternalFriendsService.class.getName());
		if (required && service == null)
			throw new IllegalStateException("Required service (IInternalFriendsService) not available"); //$NON-NLS-1$
    	return (IInternalFriendsService) service;
    }
    
	private IInternalOAuthConsumerRegistrationService internalOauthConsumerRegistrationService(boolean required) {
		Object service = getService(IInternalOAuthConsumerRegistrationService.class.getName());
		if (required && service == null)
			throw new IllegalStateException("Required service (IInternalOAuthConsumerRegistrationService) not available"); //$NON-NLS-1$
    	return (IInternalOAuthConsumerRegistrationService) service;
    }
	
	private IOAuthConsumerRegistrationService oauthConsumerRegistrationService(boolean required) {
		Object service = getService(IOAuthConsumerRegistrationService.class.getName());
		if (required && service == null)
			throw new IllegalStateException("Required service (IOAuthConsumerRegistrationService) not available"); //$NON-NLS-1$
    	return (IOAuthConsumerRegistrationService) service;
    }
	
	
	private IBasicDiagnosticRestService getDiagnosticService(boolean required) {
		Object service = getService(IBasicDiagnosticRestService.class.getName());
		if (required && service == null)
			throw new IllegalStateException("Required service (IBasicDiagnosticRestService) not available"); //$NON-NLS-1$
    	return (IBasicDiagnosticRestService) service;
    }

	/**
	 * configService and servletConfigService use the typed getService with no null check.
	 */
	private IServerConfigurationRestService configService() {
    	return getService(IServerConfigurationRestService.class);
    }

	private IServletConfigurationService servletConfigService() {
    	return getService(IServletConfigurationService.class);
    }

	private ISetupConfigurationService setupConfigService(boolean required) {
    	Object service = getService(ISetupConfigurationService.class.getName());
		if (required && service == null)
			throw new IllegalStateException("Required service (ISetupConfigurationService) not available"); //$NON-NLS-1$
    	return (ISetupConfigurationService) service;
    }
    
    /**
     * Reads server.jts.url from the ServerDescriptionService configuration and returns its
     * override value, which is null when the property is absent or not overridden; callers treat
     * null as not configured.
     */
    private String getJtsUrl() throws TeamRepositoryException {
		final IServerConfigurationRestService configService = configService();
		String value = null;
    	IServerConfigurationRestService.ParamsGetServiceConfiguration parms = new IServerConfigurationRestService.ParamsGetServiceConfiguration();
    	parms.implementationClassName = ServerDescriptionService.class.getName();
    	ServiceConfigurationDTO config = configService.getServiceConfiguration(parms);
		for (ConfigurationPropertyDTO property : config.getProperties()) {
			if (property.getName().equals(JTS_SERVER_URI)) {
				value = (String)property.getOverrideValue();
				break;
			}
		}
		return value;
    }
}
