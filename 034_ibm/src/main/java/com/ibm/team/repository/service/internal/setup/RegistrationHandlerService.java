/*
 * Registers this application as a friend of a JTS over HTTP and reports whether that registration
 * is still pending. A POST without "finalize" or "finalizeAdminUser" runs initializeRegistration.
 * It checks the supplied consumer key and secret with a signed call to the JTS, rejects conflicts,
 * writes the pending friend as RDF/XML to a bundle data file, and stores the JTS URL and public
 * root in the server configuration. A later POST with "finalize" reads that file back, adds or
 * updates the local friend, registers a generated OAuth consumer, pushes it to the JTS, may grant
 * a functional user license, and deletes the file. The file is the only state linking the phases;
 * perform_GET reports whether it exists. Every JTS call goes through executeJtsRequest, which
 * signs the request and uses the client created in activate.
 */
package com.ibm.team.repository.service.internal.setup;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.IFriendFactory;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpUnauthorizedException;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.ssl.SslParams;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.oauth.IOAuthConsumerRegistrationService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.BaseServerDescriptionService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IServerConfigurationRestService;
import com.ibm.team.repository.service.internal.IServletConfigurationService;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.ServerDescriptionService;
import com.ibm.team.repository.service.internal.ServletConfigurationService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Implementation of the IRegistrationHandlerService interface
 */
public class RegistrationHandlerService extends TeamRawService implements IRegistrationHandlerService {
	
	/**
	 * Default response body when a response carries no entity, and both parts of the token used to
	 * sign every JTS request.
	 */
	private static final String EMPTY = new String();
	/**
	 * Name of the file in the bundle's data area; its existence is what marks a registration as
	 * waiting for finalization.
	 */
	private static final String PENDING_JTS_FRIEND_FILENAME = "pending-jts-friend.rdf"; //$NON-NLS-1$
	/**
	 * Appended to the JTS root URL, followed directly by a method name such as "friends" or
	 * "updateFriend".
	 */
	private static final String FRIENDS_ADMIN_SERVICE_PATH = "/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/"; //$NON-NLS-1$
	private static final String GET_FRIENDS_METHOD = "friends";
	private static final String UPDATE_FRIEND_METHOD = "updateFriend";
	private static final String FRIEND_PARAM_ID = "id";
	private static final String FRIEND_PARAM_KEY = "oauthConsumerKey";
	private static final String FRIEND_PARAM_SECRET = "oauthConsumerSecret";
	private static final String FRIEND_PARAM_INCLUDE_INTERNAL = "includeInternal";
	
	private static final String LICENSE_ADMIN_SERVICE_PATH = "/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/"; //$NON-NLS-1$
	private static final String ASSIGN_LICENSE_METHOD = "assignLicense";
	private static final String LICENSE_PARAM_USER_ID = "userId";
	private static final String LICENSE_PARAM_LICENSE_ID = "licenseId";
	
	private static final String CONFIG_PARAM_NAME = "name";
	private static final String CONFIG_PARAM_VALUE = "value";
	private static final String CONFIG_PARAM_SERVICE_NAME = "serviceImplementationName";
	
	private static final String ADMIN_SERVICE_PATH = "/service/com.ibm.team.repository.service.internal.IAdminRestService/"; //$NON-NLS-1$
	private static final String GET_ALLOW_ADMIN_ACCESS_METHOD = "allowAdminAccess";
	
	/**
	 * One shared token built from EMPTY values, passed with the consumer properties on every JTS
	 * request signed in executeJtsRequest.
	 */
	private static final OAuthAccessToken TWO_LEGGED_ACCESS_TOKEN = new OAuthAccessToken(EMPTY, EMPTY);
	
	private static final String RDF_XML_LANG = "RDF/XML"; //$NON-NLS-1$
	
	/* Server configuration property keys */
	private static final String PUBLIC_URI_ROOT = "server.webapp.url"; //$NON-NLS-1$
	/**
	 * Written by setServerConfigProperties and read back by getJtsUrl; both tie it to
	 * ServerDescriptionService, so the two must stay in step.
	 */
	private static final String JTS_SERVER_URI = "server.jts.url"; //$NON-NLS-1$
	/**
	 * Posted as "false" by finalizeAdminUser under ServletConfigurationService's name.
	 */
	private static final String WS_ALLOW_ADMIN_ACCESS = "ws.allow.admin.access"; // $NON-NLS-1$
	
	/**
	 * Exists only between activate and deactivate; executeJtsRequest uses it without a null check,
	 * so JTS calls need an active service.
	 */
	private JazzHttpClient httpClient;
	
	/**
	 * Supplies the functional user license contributions read by getFunctionalLicenseId; started
	 * in activate so its descriptors are available.
	 */
	private FunctionalUserLicenseExtensionRegistry functionalUserLicenseRegistry;

	@Override
	protected void activate() {
		super.activate();
		httpClient = new JazzHttpClient();
        // Turns the naive SSL setting off on this client's parameters before any request is made.
        SslParams.setSslNaive(httpClient.getParams(), false);
        functionalUserLicenseRegistry = new FunctionalUserLicenseExtensionRegistry();
        functionalUserLicenseRegistry.start();
	}
	@Override
	protected void deactivate() {
		super.deactivate();
		// Null guards let deactivate run safely after a failed or repeated activation; shutting
		// down the connection manager releases the client's connections.
		if ( httpClient != null ) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		if (functionalUserLicenseRegistry != null ) {
			functionalUserLicenseRegistry.stop();
			functionalUserLicenseRegistry = null;
		}
	}
	
	/**
	 * Check whether there is a friend entry pending finalization
	 */
	public void perform_GET(final String endPoint, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {

		/* Check for required finalizationNeeded parameter */
		if ( req.getParameter("finalizationNeeded") == null ) { //$NON-NLS-1$
			// Only the presence of the parameter is checked, so "?finalizationNeeded=" with an
			// empty value still passes, since getParameter returns "" rather than null.
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, NLS.bind("The {0} parameter must be specified", "finalizationNeeded")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		// Writes "true" or "false" depending only on whether the pending friend file exists.
		checkFinalizationNeeded(resp);
	}
	
	/**
	 * Perform JTS registration or finalization, depending on the parameters supplied
	 */
	public void perform_POST(final String endPoint, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		try {
			// "finalize" is checked first, so a request carrying both flags only finalizes; a
			// request with neither flag starts a new registration.
			if ( req.getParameter("finalize") != null) { //$NON-NLS-1$
				finalizeRegistration(req, resp);
			} else if ( req.getParameter("finalizeAdminUser") != null ) { //$NON-NLS-1$
				finalizeAdminUser(req, resp);
			} else {
				initializeRegistration(req, resp);
			}
		}
		catch ( Exception e ) {
			// Every failure from the three phases, including the IllegalStateException and
			// FileNotFoundException thrown during finalization, is answered through the inherited
			// serializeError.
			serializeError(req, resp, e);
		}
	}
	
	/**
	 * Initial phase of the JTS registration process - validate the supplied consumer key and secret against the JTS,
	 * store a pending friend entry for the JTS in a bundle data file, and update the JTS url and public uri root
	 * configuration properties.
	 * 
	 * The pending friend entry, populated with the appKey, appSecret, and appId parameters, is used in a subsequent
	 * finalization step.
	 * 
	 * @param req
	 * @param resp
	 * @throws IOException
	 */
	private void initializeRegistration(HttpServletRequest req, HttpServletResponse resp)
			throws IOException, TeamRepositoryException {
		
		/* Check for required parameters */
		String jtsTitle = req.getParameter("title"); //$NON-NLS-1$
		String jtsRootServices = req.getParameter("rootservices"); //$NON-NLS-1$
		String jtsRootUrl = req.getParameter("rooturl"); //$NON-NLS-1$
		String appKey = req.getParameter("key"); //$NON-NLS-1$
		String appSecret = req.getParameter("secret"); //$NON-NLS-1$
		String appId = req.getParameter("appId"); //$NON-NLS-1$
		
		// An empty value is rejected the same way as a missing one, so all six parameters must be
		// non-empty.
		if ( jtsTitle == null || jtsTitle.length() == 0 ||
			 jtsRootServices == null || jtsRootServices.length() == 0 ||
			 jtsRootUrl == null || jtsRootUrl.length() == 0 ||
			 appKey == null || appKey.length() == 0 ||
			 appSecret == null || appSecret.length() == 0 ||
			 appId == null || appId.length() == 0 ) {
			ServerHttpUtil.sendError(resp, HttpServletResponse.SC_BAD_REQUEST,
					NLS.bind("One or more of the required parameters {0}, {1}, {2}, {3}, {4}, or {5} are missing", "title", new Object[] { "rootservices", "rooturl", "key", "secret", "appId" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		}
		
		/* Verify that the key and secret registration parameters from the caller are valid by successfully invoking a JTS REST service */
		OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(appKey, appSecret);
		// A root URL ending in "/" loses that slash; then FRIENDS_ADMIN_SERVICE_PATH, "friends"
		// and "?includeInternal=true" are appended, because Boolean.TRUE formats as "true".
		String friendsAdminServiceUrl = String.format ( "%s%s%s?%s=%s", //$NON-NLS-1$
				UriUtil.trimTrailingSlash(jtsRootUrl),
				FRIENDS_ADMIN_SERVICE_PATH,
				GET_FRIENDS_METHOD,
				FRIEND_PARAM_INCLUDE_INTERNAL,
				Boolean.TRUE);
		HttpGet jtsRequest = new HttpGet(friendsAdminServiceUrl);
		try {
			// With a null handler the default handler throws HttpUnauthorizedException on 401,
			// which is caught here to answer 403 instead of an internal error.
			executeJtsRequest(jtsRequest, consumerProperties, null /* raise exception if we get a non-successful response */);
		} catch ( HttpUnauthorizedException e ) {
			ServerHttpUtil.sendError(resp,HttpServletResponse.SC_FORBIDDEN, 
					NLS.bind("The consumer key and/or secret are not valid for the JTS at {0}", jtsRootUrl));
			return;
		} catch ( Exception e ) {
			throw new TeamRepositoryException(NLS.bind("Unable to validate that consumer key and secret are valid for the JTS at {0}", jtsRootUrl), e);
		}
		
		// Checked only after the JTS call succeeds, so a conflicting request still contacts the
		// JTS first.
		String configuredJtsUrl = getJtsUrl();
		if ( configuredJtsUrl != null && configuredJtsUrl.trim().length() > 0 ) {
			// Plain string equality, so a stored URL that differs only by a trailing slash counts
			// as a different JTS and returns 409.
			if ( !jtsRootUrl.equals(configuredJtsUrl) ) {
				ServerHttpUtil.sendError(resp, HttpServletResponse.SC_CONFLICT,
						NLS.bind("The application has already been registered with the JTS at {0}, and cannot also be registered with the JTS at {1}", 
								configuredJtsUrl, jtsRootUrl));
				return;				
			}
		}
		
		/* Compare the JTS root services to any pending friend entry, and raise an error if they do not match */
		File pendingFriendFile = getPendingJtsFriendFile();
		IFriend pendingFriend = getPendingJtsFriend();
		if ( pendingFriend != null ) {
			// A repeated initialization with the same root services passes and later overwrites
			// the file; only a different root services location is rejected.
			if ( !jtsRootServices.equals(pendingFriend.getRootServicesLocation().toString())) {
				ServerHttpUtil.sendError(resp, HttpServletResponse.SC_CONFLICT,
						NLS.bind("A pending JTS friend entry file already exists at {0}, with different JTS parameters. The previous registration attempt must be finalized.", 
								pendingFriendFile.getAbsolutePath()));
				return;
			}
		}

		/* Check for an existing JTS friend entry that would conflict with the new entry to be added pending configuration */
		IInternalFriendsService friendsService = friendsService(false /*not required*/);
		if ( friendsService != null ) {
			FriendsConfig friendsConfig = friendsService.getFriendsConfig();
			// Matched by title; the same title with the same root services is allowed, and
			// finalizeRegistration will then update that entry.
			IFriend existingFriend = friendsConfig.getFriendMatchForTitle(jtsTitle);
			if ( existingFriend != null ) {
				if ( !existingFriend.getRootServicesLocation().toString().equals(jtsRootServices) ) {
					ServerHttpUtil.sendError(resp, HttpServletResponse.SC_CONFLICT,
							NLS.bind("A JTS friend entry for {0} already exists. This application cannot also be registered with the JTS at {1}", 
									existingFriend.getRootServicesLocation(), jtsRootServices));
					return;
				}
			}
		}
		
		/* Determine configured OAUTH domain URLs to be stored for this friend */
		StringBuilder oauthDomains = null;
		// OAuth domains come from the JTS root services document and are joined with commas. For
		// example ["a","b"] becomes "a,b", which getPendingJtsFriend splits back on ','. A null
		// list writes no domain property.
		RootServicesUtil rsu = RootServicesUtil.instance(jtsRootServices);
		List<String> jtsDomainList = rsu.getOauthDomains();
		if ( jtsDomainList != null ) {
			oauthDomains = new StringBuilder();
			for ( String domain : jtsDomainList ) {
				if ( oauthDomains.length() > 0 ) {
					oauthDomains.append(',');
				}
				oauthDomains.append(domain);
			}
		}
		
		/* 
		 * Store the pending friend entry in the bundle data file
		 */
		
		Model model = ModelFactory.createMemModelMaker().createFreshModel();
		Resource subject = model.createResource();
		subject.addProperty(RDF.type, model.createResource(FriendsConfig.FRIEND_TYPE.getURI()));
		subject.addProperty(FriendsConfig.DC_TITLE_PREDICATE, jtsTitle);
		subject.addProperty(FriendsConfig.ROOT_SERVICE_PREDICATE, model.createResource(jtsRootServices));
		// The caller's key and secret are kept so finalizeRegistration can sign its JTS requests
		// with credentials the JTS already accepts.
		subject.addProperty(FriendsConfig.CONSUMER_KEY_PREDICATE, appKey);
		subject.addProperty(FriendsConfig.CONSUMER_SECRET_PREDICATE, appSecret);
		subject.addProperty(FriendsConfig.ID_PREDICATE, appId);
		if ( oauthDomains != null ) {
			subject.addProperty(FriendsConfig.OAUTH_DOMAIN_PREDICATE, oauthDomains.toString());
		}
		
		// Replaces any earlier pending file with the same root services.
		FileOutputStream os = new FileOutputStream(pendingFriendFile);
		model.write(os , RDF_XML_LANG);
		os.close();
		model.close();
		
		/*
		 * Update the JTS Server url and public uri root configuration properties.
		 */
		setServerConfigProperties(jtsRootUrl, UriUtil.trimTrailingSlash(getRequestRepositoryURL()), null);
	}
	
	/**
	 * Final step in the JTS registration process.  Create or update the friend entry, register an OAuth consumer,
	 * and delete the pending friend entry.
	 */
	private void finalizeRegistration(HttpServletRequest req, HttpServletResponse resp)
			throws IOException, TeamRepositoryException, URISyntaxException {
		
		/* Check for existence of the pending friend entry */
		File pendingFriendFile = getPendingJtsFriendFile();
		// Finalization depends on an earlier initialization; without the file nothing is changed
		// locally or on the JTS.
		if ( !pendingFriendFile.exists() ) {
			throw new FileNotFoundException(NLS.bind("Cannot complete application registration since there is no pending friend entry for the Jazz Team Server at {0}", pendingFriendFile.getAbsolutePath()));
		}
		
		/* Locate the friends and oauth registration services */
		IInternalFriendsService friendsService = friendsService(true /*required*/);
		IOAuthConsumerRegistrationService oauthConsumerRegSvc = oauthConsumerRegistrationService(true /*required*/);
		
		/* Verify that the JTS root URL has been configured */
		String jtsRootUrl = getJtsUrl();
		if ( jtsRootUrl == null || jtsRootUrl.trim().length() == 0 ) {
			throw new IllegalStateException("The JTS root URL has not been configured");
		}
		
		/* Check to see if there is already a friend entry for the JTS */
		IFriend pendingFriend = getPendingJtsFriend();
		// The appId from the file names this application's friend entry on the JTS side in the
		// updateFriend call below.
		String appId = pendingFriend.getId();
		FriendsConfig friendsConfig = friendsService.getFriendsConfig();
		// Matched by root services location here, whereas initialization matched by title.
		IFriend existingFriend = friendsConfig.getFriendMatchForRootServicesLocation(pendingFriend.getRootServicesLocation());
		if ( existingFriend == null ) {
			// A null id creates a new entry; the else branch reuses the existing id so
			// updateFriend replaces that entry with the pending values.
			IFriend friend = IFriendFactory.INSTANCE.createFriend(null, pendingFriend.getTitle(), pendingFriend.getOauthDomainURIs(),
					pendingFriend.getRootServicesLocation(), pendingFriend.getOauthConsumerKey(), pendingFriend.getOauthConsumerSecret(),
					false /*not external service*/, true /*enabled*/);
			friendsService.addNewFriend(friend);
		} else {
			/* Update the current consumer key and secret to those that were previously used to validate the JTS.  We are going to
			 * replace them with a generated key and secret below. */
			IFriend friend = IFriendFactory.INSTANCE.createFriend(existingFriend.getId(), pendingFriend.getTitle(), pendingFriend.getOauthDomainURIs(),
					pendingFriend.getRootServicesLocation(), pendingFriend.getOauthConsumerKey(), pendingFriend.getOauthConsumerSecret(),
					false /*not external service*/, true /*enabled*/);
			friendsService.updateFriend(friend);
		}
		
		/* Register an OAuth consumer with a generated secret */
		String jtsConsumerSecret = UUID.generate().getUuidValue();
		String jtsConsumerKey = oauthConsumerRegSvc.registerConsumerComplete(OAuthSecretType.STRING_LITERAL, 
				jtsConsumerSecret, pendingFriend.getTitle(), true);

		/* Update the friend entry on the JTS Server with the server-generated consumer key and secret */
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(FRIEND_PARAM_ID, appId));
		params.add(new BasicNameValuePair(FRIEND_PARAM_KEY, jtsConsumerKey));
		params.add(new BasicNameValuePair(FRIEND_PARAM_SECRET, jtsConsumerSecret));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8"); //$NON-NLS-1$
		// Built from the configured JTS URL, FRIENDS_ADMIN_SERVICE_PATH and "updateFriend", joined
		// directly.
		String friendsAdminServiceUrl = new StringBuilder()
				.append(jtsRootUrl)
				.append(FRIENDS_ADMIN_SERVICE_PATH)
				.append(UPDATE_FRIEND_METHOD).toString();
		HttpPost jtsRequest = new HttpPost(friendsAdminServiceUrl);
		jtsRequest.setEntity(entity);
		// Signed with the original key and secret from the pending file, since the JTS does not
		// know the new pair until this request succeeds.
		OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(pendingFriend.getOauthConsumerKey(), pendingFriend.getOauthConsumerSecret());
		executeJtsRequest(jtsRequest, consumerProperties, null /* raise exception if we get a non-successful response */);
		
		/* If exactly one functional user license is contributed, grant it to the current user on the JTS */
		
		String licenseId = getFunctionalLicenseId();
		// Null when no license or more than one license is contributed, in which case no license
		// is granted.
		if ( licenseId != null ) {
			/* Get the authenticated user for this JTS */
			String userId = getPreauthorizedUserId(pendingFriend.getRootServicesLocation(), consumerProperties);
			
			/* Grant the functional user license to the user */
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(LICENSE_PARAM_USER_ID, userId));
			params.add(new BasicNameValuePair(LICENSE_PARAM_LICENSE_ID, licenseId));
			entity = new UrlEncodedFormEntity(params, "UTF-8"); //$NON-NLS-1$
			String licenseAdminServiceUrl = new StringBuilder()
					.append(jtsRootUrl)
					.append(LICENSE_ADMIN_SERVICE_PATH)
					.append(ASSIGN_LICENSE_METHOD).toString();
			jtsRequest = new HttpPost(licenseAdminServiceUrl);
			jtsRequest.setEntity(entity);
			executeJtsRequest(jtsRequest, consumerProperties, null /* raise exception if we get a non-successful response */);
		}
		
		/* Delete the pending friend entry */
		pendingFriendFile.delete();
		
	}
	
	/**
	 * Final step in the JTS administrator configuration process.  If the JTS does not allow administrator
	 * access while it is allowed locally, disable local administrator access.
	 */
	private void finalizeAdminUser(HttpServletRequest req, HttpServletResponse resp) throws TeamRepositoryException, IOException, URISyntaxException {

		/* Verify that the JTS root URL has been configured */
		String jtsUrl = getJtsUrl();
		// Only null or empty is rejected here, without trimming.
		if ( jtsUrl == null || jtsUrl.length() == 0 ) {
			throw new TeamRepositoryException("The Jazz Team Server URL configuration property must be set before invoking this service");
		}
		
		/*
		 * Verify that the friend entry has been configured.
		 */
		FriendsConfig friendsConfig = friendsService(true /* required */).getFriendsConfig();
		// Looked up by OAuth domain, so the domains stored at registration must include the
		// configured JTS URL.
		IFriend jtsFriend = friendsConfig.getFriendMatchForOauthDomain(jtsUrl);
		if ( jtsFriend == null ) {
			throw new TeamRepositoryException("A friend entry for the Jazz Team Server must be configured before invoking this service");
		}
		
		/* Check with the JTS to see if admin access is allowed */
		OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(jtsFriend.getOauthConsumerKey(), jtsFriend.getOauthConsumerSecret());
		// The JTS is always queried first. Local admin access is turned off only when the JTS
		// answers false and it is currently allowed locally; every other combination changes
		// nothing.
		if ( !isJtsAdminAccessAllowed(jtsUrl, consumerProperties) && servletConfigService().isAdminAccessAllowed() ) {
		    //clear the admin access flag
		    setServerConfigProperties(null, null, Boolean.FALSE.toString());
		}
	}

	/**
	 * Check for a pending friend entry for the Jazz Team Server.
	 */
	private void checkFinalizationNeeded(HttpServletResponse resp) throws IOException {
		File pendingFriendFile = getPendingJtsFriendFile();
		// Autoboxed so the response body is the text "true" or "false".
		Boolean result = pendingFriendFile.exists();
		StringEntity responseEntity = new StringEntity(result.toString());
		responseEntity.writeTo(resp.getOutputStream());
		resp.flushBuffer();
	}

	/**
	 * Returns null when there is no pending file; otherwise rebuilds the friend from the RDF/XML
	 * written by initializeRegistration.
	 */
	private IFriend getPendingJtsFriend() throws IOException {
		File pendingFriendFile = getPendingJtsFriendFile();
		if ( !pendingFriendFile.exists() ) {
			return null;
		}

		Model model = ModelFactory.createMemModelMaker().createFreshModel();
		FileInputStream in = new FileInputStream(pendingFriendFile);
		model.read(in, ""); //$NON-NLS-1$
		in.close();
		// Exactly one subject is expected, the anonymous friend resource; any other count throws
		// IllegalStateException.
		List<Resource> resources = model.listSubjects().toList();
		if (resources.size() != 1)
			throw new IllegalStateException(NLS.bind("Invalid file contents for the pending Jazz Team Server friend entry: expected 1 resource, but found {0}", resources.size())); //$NON-NLS-1$
	
		String jtsTitle = null;
		URI jtsRootServices = null;
		String appKey = null;
		String appSecret = null;
		String appId = null;
		List<String> jtsDomainList = null;
		
		Resource resource = resources.get(0);
		StmtIterator stmtIter = resource.listProperties();
		// Predicates not listed below, such as RDF.type, are ignored, and a missing predicate
		// leaves its value null.
		while (stmtIter.hasNext()) {
			Statement stmt = stmtIter.nextStatement();
			Property predicate = stmt.getPredicate();
			RDFNode object = stmt.getObject();
			if (predicate.equals(FriendsConfig.DC_TITLE_PREDICATE)) {
				jtsTitle = object.asLiteral().getString();
			} else if (predicate.equals(FriendsConfig.ROOT_SERVICE_PREDICATE)) {
				jtsRootServices = URI.create(object.asResource().getURI());
			} else if (predicate.equals(FriendsConfig.ID_PREDICATE)) {
				appId = object.asLiteral().getString();
			} else if (predicate.equals(FriendsConfig.CONSUMER_KEY_PREDICATE)) {
				appKey = object.asLiteral().getString();
			} else if (predicate.equals(FriendsConfig.CONSUMER_SECRET_PREDICATE)) {
				appSecret = object.asLiteral().getString();
			} else if (predicate.equals(FriendsConfig.OAUTH_DOMAIN_PREDICATE)) {
				// For example "a,b" becomes the fixed-size list [a, b].
				String[] oauthDomains = object.asLiteral().getString().split(","); //$NON-NLS-1$
				jtsDomainList = Arrays.asList(oauthDomains);
			}

		}

		// The appId is passed as the friend id, which is why finalizeRegistration reads it back
		// with getId().
		IFriend jtsFriend = IFriendFactory.INSTANCE.createFriend(appId, jtsTitle, jtsDomainList,
				jtsRootServices, appKey, appSecret, false /*not external registration*/);
		return jtsFriend;
		
	}

	private File getPendingJtsFriendFile() {
		// Resolved in this bundle's data area through the bundle context, so every phase uses the
		// same file.
		return RepoServiceBundleActivator.getBundleContext().getDataFile(PENDING_JTS_FRIEND_FILENAME);
	}
	
	@SuppressWarnings("unchecked")
	private void setServerConfigProperties(String jtsUrl, String appRootUrl, final String allowAdminAccess) throws TeamRepositoryException {
		/*
		 * Update the JTS Server url, public uri root and admin access configuration properties.
		 */
		JSONArray updates = new JSONArray();
		if ( jtsUrl != null ) {
			JSONObject jtsUrlUpdate = new JSONObject();
			jtsUrlUpdate.put(CONFIG_PARAM_NAME, JTS_SERVER_URI);
			jtsUrlUpdate.put(CONFIG_PARAM_VALUE, jtsUrl);
			jtsUrlUpdate.put(CONFIG_PARAM_SERVICE_NAME, ServerDescriptionService.class.getName());
			updates.add(jtsUrlUpdate);
		}
		if ( appRootUrl != null ) {
			JSONObject publicUrlUpdate = new JSONObject();
			publicUrlUpdate.put(CONFIG_PARAM_NAME, PUBLIC_URI_ROOT);
			publicUrlUpdate.put(CONFIG_PARAM_VALUE, appRootUrl);
			publicUrlUpdate.put(CONFIG_PARAM_SERVICE_NAME, BaseServerDescriptionService.class.getName());
			updates.add(publicUrlUpdate);
		}
		if ( allowAdminAccess != null ) {
		    JSONObject adminAccessUpdate = new JSONObject();
		    adminAccessUpdate.put(CONFIG_PARAM_NAME, WS_ALLOW_ADMIN_ACCESS);
		    adminAccessUpdate.put(CONFIG_PARAM_VALUE, allowAdminAccess);
		    adminAccessUpdate.put(CONFIG_PARAM_SERVICE_NAME, ServletConfigurationService.class.getName());
            updates.add(adminAccessUpdate);
		}
		final IServerConfigurationRestService.ParamsConfigurationUpdates params = new IServerConfigurationRestService.ParamsConfigurationUpdates();
		params.updates = updates.toString(false);
		// The update runs as administrator; the runnable returns any TeamRepositoryException
		// instead of throwing it, and that exception is rethrown below.
		TeamRepositoryException e = TeamServiceContext.runAsAdmin(new ITransactionRunnable<TeamRepositoryException>() {

            public TeamRepositoryException run() throws TeamRepositoryException {
                // Clears the thread's CSRF flag only for this update; the finally block restores
                // the earlier value, even when the update fails.
                Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(Boolean.FALSE);
                try {
                    configService().postConfigurationUpdates(params);
                } catch (TeamRepositoryException e) {
                    return e;
                }
                finally {
                	SecurityHelper.setCouldBeSCRFAttack(oldValue);
                }
                return null;
            }

		});
		if ( e != null ) {
			throw e;
		}
	}

	/**
	 * Returns a license id only when exactly one is contributed. For example, descriptors from
	 * bundles a and b log a warning naming "a,b" and return null.
	 */
	private String getFunctionalLicenseId() {
		List<FunctionalUserLicenseElementDescriptor> descriptors = functionalUserLicenseRegistry.getDescriptors();
		if ( descriptors.size() == 0 ) {
			return null;
		} else if ( descriptors.size() > 1 ) {
			StringBuilder sb = new StringBuilder();
			for ( FunctionalUserLicenseElementDescriptor descriptor : descriptors ) {
				if ( sb.length() > 0 ) {
					sb.append(',');
				}
				sb.append(descriptor.getBundleSymbolicName());
			}
			getLog().warn(NLS.bind("More than one functional user license id is defined (in bundles {0})", sb.toString()));
			return null;
		}
		return descriptors.get(0).getLicenseId();
	}
	
	private String getPreauthorizedUserId(URI jtsRootServices, OAuthConsumerProperties consumer) throws TeamRepositoryException, IOException, URISyntaxException {
		// The current user service URL comes from the JTS root services document; a missing one
		// throws before any request is sent.
		RootServicesUtil rsu = RootServicesUtil.instance(jtsRootServices.toString());
		String currentUserService = rsu.getCurrentUserService();
		if ( currentUserService == null || currentUserService.length() == 0 ) {
			throw new TeamRepositoryException("No current user service is defined in the root services for the Jazz server");
		}
		final HttpGet currentUserRequest = new HttpGet(currentUserService);
		ResponseHandler<String>responseHandler = new ResponseHandler<String>() {

			public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
				String body = EMPTY;
				if ( response.getEntity() != null ) {
					body = EntityUtils.toString(response.getEntity(), "UTF-8").trim(); //$NON-NLS-1$
				}
				// Any status other than 200 becomes an internal server error carrying the status
				// and body.
				if ( response.getStatusLine().getStatusCode() != HttpServletResponse.SC_OK ) {
					throw new HttpInternalServerErrorException(NLS.bind("Request to service {0} failed with status code {1} and response body {2}",
							currentUserRequest.getURI(), response.getStatusLine().getStatusCode(), body));
				} else if ( body.length() == 0 ) {
					ErrorUtils.internalError(currentUserRequest, response, "Response to current user request is empty");
				}
				/* The last segment of the response is the user Id that we are looking for */ 
				int index = body.lastIndexOf("/"); //$NON-NLS-1$
				return UriUtil.decode(body.substring(index + 1));
			}
			
		};
		return executeJtsRequest(currentUserRequest, consumer, responseHandler);
	}
	
	@SuppressWarnings("unchecked")
	private boolean isJtsAdminAccessAllowed ( String jtsRootUrl, OAuthConsumerProperties consumerProperties ) throws IOException, URISyntaxException {
	    // The trimmed JTS URL, ADMIN_SERVICE_PATH and "allowAdminAccess", joined directly.
	    final String requestUrl = String.format ( "%s%s%s", //$NON-NLS-1$
                UriUtil.trimTrailingSlash(jtsRootUrl),
                ADMIN_SERVICE_PATH,
                GET_ALLOW_ADMIN_ACCESS_METHOD);
        HttpGet jtsRequest = new HttpGet(requestUrl);
        // Asks the service for JSON so the body can be walked as JSONObject levels below.
        jtsRequest.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$
        ResponseHandler<Boolean> responseHandler = new ResponseHandler<Boolean>() {

            public Boolean handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                String body = EMPTY;
                if (response.getEntity() != null) {
                    body = EntityUtils.toString(response.getEntity(), "UTF-8").trim(); //$NON-NLS-1$
                }
                if (response.getStatusLine().getStatusCode() != HttpServletResponse.SC_OK) {
                    throw new HttpInternalServerErrorException(NLS.bind("Request to service {0} failed with status code {1} and response body {2}",
                            requestUrl, response.getStatusLine().getStatusCode(), body));
                }
                String value = null;
                // Walks soapenv:Body, response, returnValue and value; any missing level gives
                // TRUE. Otherwise Boolean.valueOf returns true only for "true" in any case, so
                // "false" or other text gives false.
                JSONObject json = (JSONObject)JSONObject.parse(new StringReader(body.trim()));
                json = (JSONObject)json.get("soapenv:Body"); //$NON-NLS-1$
                if ( json != null ) json = (JSONObject)json.get("response"); //$NON-NLS-1$
                if ( json != null ) json = (JSONObject)json.get("returnValue"); //$NON-NLS-1$
                if ( json != null ) value = (String)json.get("value"); //$NON-NLS-1$
                return value == null ? Boolean.TRUE : Boolean.valueOf(value); 
            }

        };
        // Unboxes the handler's result; the handler never returns null.
        return executeJtsRequest(jtsRequest, consumerProperties, responseHandler).booleanValue();
	}
	
	private <T> T executeJtsRequest(HttpUriRequest request, OAuthConsumerProperties consumer, ResponseHandler<T> responseHandler) throws IOException, URISyntaxException {
		
		// Adds the OAuth authorization header to the request itself, using the given consumer and
		// the shared token.
		OAuthHelper.addAuthorizationHeader(request, null, consumer, TWO_LEGGED_ACCESS_TOKEN, false /* Authorize via HTTP header */);

		// A supplied handler decides how the status is handled and what is returned; the null
		// branch only checks the status.
		if ( responseHandler != null ) {
			return httpClient.execute(request, responseHandler);
			
		} else {
			ResponseHandler<String> defaultResponseHandler = new ResponseHandler<String>() {
	
				public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
					String body = EMPTY;
					if ( response.getEntity() != null ) {
						body = EntityUtils.toString(response.getEntity(), "UTF-8").trim(); //$NON-NLS-1$
					}
					int status = response.getStatusLine().getStatusCode();
					// A 401 gets its own exception so initializeRegistration can answer 403 for
					// bad credentials.
					if ( status == HttpServletResponse.SC_UNAUTHORIZED ) {
						throw new HttpUnauthorizedException();
					} else if ( status != HttpServletResponse.SC_OK ) {
						throw new HttpInternalServerErrorException(NLS.bind("Request to service {0} failed with status code {1} and response body {2}",
								request.getURI(), response.getStatusLine().getStatusCode(), body));
					}
					// The body is read only for error messages; a successful call returns null.
					return null;
				}
				
			};
			httpClient.execute(request, defaultResponseHandler);
			return null;
		}
	}
	
	/**
	 * With required false a missing service returns null; with required true it throws
	 * IllegalStateException.
	 */
	private IInternalFriendsService friendsService(boolean required) {
		Object service = getService(IInternalFriendsService.class.getName());
		if ( required && service == null ) {
			throw new IllegalStateException("Required service (IInternalFriendsService) not available"); //$NON-NLS-1$
		}
		return (IInternalFriendsService)service;
	}
	
	private IOAuthConsumerRegistrationService oauthConsumerRegistrationService(boolean required) {
		Object service = getService(IOAuthConsumerRegistrationService.class.getName());
		if ( required && service == null ) {
			throw new IllegalStateException("Required service (IOAuthConsumerRegistrationService) not available"); //$NON-NLS-1$
		}
		return (IOAuthConsumerRegistrationService)service;
	}
	/**
	 * Looked up by class with no null check, unlike the two lookups above.
	 */
	private IServerConfigurationRestService configService() {
		return getService(IServerConfigurationRestService.class);
    }
	
	private IServletConfigurationService servletConfigService() {
        return getService(IServletConfigurationService.class);
    }
	
	/**
	 * Returns the override value of server.jts.url from ServerDescriptionService's configuration,
	 * or null when the property is absent or has no override.
	 */
	private String getJtsUrl() throws TeamRepositoryException {
		String value = null;
		IServerConfigurationRestService.ParamsGetServiceConfiguration parms = new IServerConfigurationRestService.ParamsGetServiceConfiguration();
		parms.implementationClassName = ServerDescriptionService.class.getName();
		ServiceConfigurationDTO config = configService().getServiceConfiguration(parms);
		// The first property with a matching name wins.
		for (Iterator<?> iter = config.getProperties().iterator(); iter.hasNext();) {
			ConfigurationPropertyDTO property = (ConfigurationPropertyDTO) iter.next();
			if (property.getName().equals(JTS_SERVER_URI)) {
				value = property.getOverrideValue();
				break;
			}
		}
		return value;
	}
}
