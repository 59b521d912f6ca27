/*
 * Runs an offline migration of a Jazz application to JSA single sign-on over OIDC. execute starts
 * the service registry, refuses to run while the server is up, checks the authorization server
 * parameters and loads one or two SSO data files into the four maps, then calls doSsoMigration.
 * That method enables the OIDC provisioning profile, registers the OIDC client, rewrites or
 * removes each SSO friend, adjusts the user registry type on the JTS and activates OIDC
 * authentication last. Each step returns 0 or a return code, and the first non-zero code stops the
 * chain and becomes the command's result.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.IFriendFactory;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendFactoryEx;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.IExternalUserRegistryInternalService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.oidc.IOidcClientRegistrationService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Migrates this application to JSA single sign-on.
 * 
 * The command verifies the authorization server parameters, loads the SSO data
 * files of the Jazz Team Server (and, when not run on the JTS, of this application),
 * enables the OIDC provisioning profile, registers the OIDC client in the
 * authorization server, converts or removes the SSO friends of this application,
 * updates the user registry type when run on the JTS and finally activates
 * OIDC authentication.
 */
@SuppressWarnings("nls")
public class MigrateToJsaSsoCommand extends LocalRepositoryCommand {

	/**
	 * Names of the command parameters. The auth server values are read in validateAuthServerParams
	 * and read again in registerClientInAuthServer.
	 */
	private static final String PARAM_AUTH_SERVER_URL = "authServerURL"; //$NON-NLS-1$
	private static final String PARAM_AUTH_SERVER_USER_ID = "authServerUserId"; //$NON-NLS-1$
	private static final String PARAM_AUTH_SERVER_PASSWORD = "authServerPassword"; //$NON-NLS-1$

	/**
	 * Paths to the JSON SSO data files. The JTS file is always loaded, and the application file
	 * only when this server is not the JTS.
	 */
	private static final String PARAM_JTS_SSO_DATA_FILE = "jtsSsoDataFile"; //$NON-NLS-1$
	private static final String PARAM_APP_SSO_DATA_FILE = "appSsoDataFile"; //$NON-NLS-1$

	private static final String NLS_INVALID_AUTH_SERVER_URL = "MigrateToJsaSsoCommand.invalidAuthServerUrl"; //$NON-NLS-1$
	private static final String NLS_INVALID_AUTH_SERVER_CREDENTIALS = "MigrateToJsaSsoCommand.invalidAuthServerCredentials"; //$NON-NLS-1$
	private static final String NLS_AUTH_SERVER_USER_NOT_ADMIN = "MigrateToJsaSsoCommand.authServerUserNotAdmin"; //$NON-NLS-1$
	private static final String NLS_AUTH_SERVER_UNREACHABLE = "MigrateToJsaSsoCommand.authServerUnreachable"; //$NON-NLS-1$
	private static final String NLS_SSO_DATA_FILE_NOT_FOUND = "MigrateToJsaSsoCommand.ssoDataFileNotFound"; //$NON-NLS-1$
	private static final String NLS_INVALID_SSO_DATA_FILE = "MigrateToJsaSsoCommand.invalidSsoDataFile"; //$NON-NLS-1$

	private static final String NLS_COMMAND_SUCCEEDED = "MigrateToJsaSsoCommand.commandSucceeded"; //$NON-NLS-1$
	private static final String NLS_COMMAND_FAILED = "MigrateToJsaSsoCommand.commandFailed"; //$NON-NLS-1$
	private static final String NLS_WARN_NO_PROVISION_PROFILES_PROP = "MigrateToJsaSsoCommand.noProvisionProfilesProperty"; //$NON-NLS-1$
	private static final String NLS_PROVISION_PROFILES_DIR_NOT_FOUND = "MigrateToJsaSsoCommand.provisionProfilesDirNotFound"; //$NON-NLS-1$
	private static final String NLS_OIDC_PROFILE_FILE_NOT_FOUND = "MigrateToJsaSsoCommand.oidcProfileNotFound"; //$NON-NLS-1$

	private static final String NLS_JSA_SSO_ENABLED = "MigrateToJsaSsoCommand.jsaSsoEnabled"; //$NON-NLS-1$
	private static final String NLS_CLIENT_REGISTERED = "MigrateToJsaSsoCommand.clientRegistered"; //$NON-NLS-1$
	private static final String NLS_FRIEND_CONVERTED = "MigrateToJsaSsoCommand.friendConverted"; //$NON-NLS-1$

	private static final String NLS_FRIEND_DELETED = "MigrateToJsaSsoCommand.friendDeleted"; //$NON-NLS-1$

	/**
	 * Process return codes. 0 is success and each failure maps to one of these; an unexpected
	 * exception becomes RC_MIGRATION_FAILED.
	 */
	private static final int RC_SERVER_IS_RUNNING = 1;
	private static final int RC_INVALID_AUTH_SERVER_URL = 2;
	private static final int RC_INVALID_AUTH_SERVER_CREDENTIALS = 3;
	private static final int RC_NOT_AUTH_SERVER_ADMIN = 4;
	private static final int RC_AUTH_SERVER_IS_UNREACHABLE = 5;
	private static final int RC_SSO_DATA_FILE_NOT_FOUND = 6;
	private static final int RC_INVALID_SSO_DATA_FILE = 7;
	private static final int RC_MIGRATION_FAILED = 8;
	private static final int RC_INVOCATION_ERROR = 9;

	/**
	 * System property holding the provisioning profiles directory that enableOidcInApp copies the
	 * OIDC profile into.
	 */
	private static final String PROVISION_PROFILES_PROP_NAME = "com.ibm.team.repository.provision.profile"; //$NON-NLS-1$
	private static final String DISABLED_PROFILES_DIR_NAME = "DISABLED"; //$NON-NLS-1$
	private static final String OIDC_PROFILE_FILE_NAME = "oidc-profile.ini"; //$NON-NLS-1$
	/**
	 * Appended to the trimmed context path to form a default functional user id, for example "ccm"
	 * becomes "ccm_user".
	 */
	private static final String FUNCTIONAL_USER_NAME_SUFFIX = "_user";
	private static final String JAF_LOGOUT_REST_SERVICE_PATH = "/service/com.ibm.team.repository.service.internal.ILogoutRestService";

	private static final String LDAP_USER_REGISTRY_TYPE = "LDAP";
	private static final String UNSUPPORTED_USER_REGISTRY_TYPE = "UNSUPPORTED";
	private static final String USER_REGISTRY_TYPE_PROPERTY = "user.registry.type";

	/**
	 * Keys read from the SSO data files: "consumers" and "friends" arrays at the top level, and
	 * the per-entry fields used for matching.
	 */
	private static final String JSON_KEY_CONSUMERS = "consumers"; //$NON-NLS-1$
	private static final String JSON_KEY_FRIENDS = "friends"; //$NON-NLS-1$
	private static final String JSON_KEY_KEY = "key"; //$NON-NLS-1$
	private static final String JSON_KEY_ID = "id"; //$NON-NLS-1$
	private static final String JSON_KEY_HOST_CONSUMER_KEY = "hostConsumerKey"; //$NON-NLS-1$
	private static final String JSON_KEY_OAUTH_CONSUMER_KEY = "oAuthConsumerKey"; //$NON-NLS-1$
	private static final String JSON_KEY_OAUTH_DOMAIN_URIS = "oAuthDomainUris"; //$NON-NLS-1$
	private static final Object JSON_KEY_ROOTSERVICES_URL = "rootServicesURL"; //$NON-NLS-1$
	private static final Object JSON_KEY_USERID = "userId"; //$NON-NLS-1$

	/**
	 * Friends and consumers from the SSO data files, keyed by consumer key and filled only by
	 * loadSsoDataFile. The app maps stay empty when this server is the JTS. A later entry with the
	 * same key replaces an earlier one.
	 */
	private Map<String, JSONObject> appConsumers = new HashMap<String, JSONObject>();
	private Map<String, JSONObject> appFriends = new HashMap<String, JSONObject>();
	private Map<String, JSONObject> jtsConsumers = new HashMap<String, JSONObject>();
	private Map<String, JSONObject> jtsFriends = new HashMap<String, JSONObject>();

	@Override
	protected int execute() throws Exception {
		
		int status = 0;
		
		try {

			// The registry must be started before any service lookup below, and the finally block
			// stops it on every path, including the early returns.
			TeamServiceRegistry.INSTANCE.start(new String[0]);
	
			// Ensure that application is not running
			boolean isServerRunning = isServerRunningForLocalRepotoolsCommand();
			if (isServerRunning) {
				// Each early return logs the failure once and returns its code directly, so the
				// success/failure logging after the finally block is not reached.
				logCommandFailed();
				return RC_SERVER_IS_RUNNING;
			}
	
			// Ensure prerequisites are met
			status = validateAuthServerParams();
			if (status != 0) {
				logCommandFailed();
				return status;
			}
	
			status = loadSsoDataFile(getParameter(PARAM_JTS_SSO_DATA_FILE, true), jtsFriends, jtsConsumers);
			if (status != 0) {
				logCommandFailed();
				return status;
			}
	
			// Only an application that is not the JTS needs its own SSO data, which isSsoMember
			// and isFriendOfApplication use later.
			if (!isThisJazzTeamServer()) {
				status = loadSsoDataFile(getParameter(PARAM_APP_SSO_DATA_FILE, true), appFriends, appConsumers);
				if (status != 0) {
					logCommandFailed();
					return status;
				}
			}
	
			status = doSsoMigration();
		} catch (Exception e) {
			// Any exception from the steps is logged with its stack and reported as
			// RC_MIGRATION_FAILED, not rethrown.
			logError(e.getMessage(), e);
			status = RC_MIGRATION_FAILED;
		} finally {
			TeamServiceRegistry.INSTANCE.stop();
		}
		
		if (status == 0) {
			logCommandSucceeded();
		} else {
			logCommandFailed();
		}
	
		return status;
	}

	/**
	 * Maps the result string of verifyAuthServerConfiguration to a return code and logs a matching
	 * message. "success" gives 0, and any string not listed here also gives 0.
	 */
	private int validateAuthServerParams() throws TeamRepositoryException {
		String authServerUrl = getParameter(PARAM_AUTH_SERVER_URL, true);
		String authServerUserId = getParameter(PARAM_AUTH_SERVER_USER_ID, true);
		String authServerPassword = getParameter(PARAM_AUTH_SERVER_PASSWORD, true);
		
		String result = oidcClientRegistrationService().verifyAuthServerConfiguration(authServerUrl, authServerUserId, authServerPassword);

		if (result.equals("success")) { //$NON-NLS-1$
			return 0;
		} else
		if (result.equals("invalid_as_url")) { //$NON-NLS-1$
			logInvalidAuthServerUrl();
			return RC_INVALID_AUTH_SERVER_URL;
		} else
		if (result.equals("invalidcredentials")) { //$NON-NLS-1$
			logInvalidAuthServerCredentials();
			return RC_INVALID_AUTH_SERVER_CREDENTIALS;
		} else
		if (result.equals("noadmin")) { //$NON-NLS-1$
			logAuthServerUserIsNotAdmin();
			return RC_NOT_AUTH_SERVER_ADMIN;
		} else
		if (result.equals("unreachable")) { //$NON-NLS-1$
			logAuthServerUnreachable();
			return RC_AUTH_SERVER_IS_UNREACHABLE;
		}

		return 0;
	}

	/**
	 * Parses the JSON file at pathname and adds its consumers, keyed by "key", and its friends,
	 * keyed by consumer key, to the given maps. It returns 0 on success,
	 * RC_SSO_DATA_FILE_NOT_FOUND when the file cannot be opened, or RC_INVALID_SSO_DATA_FILE on
	 * other I/O failures.
	 */
	private int loadSsoDataFile(String pathname, Map<String,JSONObject> friends, Map<String,JSONObject> consumers) {
		InputStreamReader reader = null;
		try {
			InputStream is = new FileInputStream(pathname);
			reader = new InputStreamReader(is, "UTF-8"); //$NON-NLS-1$
			JSONObject content = (JSONObject) JSONObject.parse(reader);
			
			JSONArray jsonConsumers = (JSONArray) content.get(JSON_KEY_CONSUMERS);
			// A missing "consumers" or "friends" array is allowed and simply adds nothing.
			if (jsonConsumers != null) {
				for (Iterator<?> it = jsonConsumers.iterator(); it.hasNext();) {
					JSONObject consumer = (JSONObject) it.next();
					String consumerKey = (String) consumer.get(JSON_KEY_KEY);
					consumers.put(consumerKey, consumer);
				}
			}
	
			JSONArray jsonFriends = (JSONArray) content.get(JSON_KEY_FRIENDS);
			if (jsonFriends != null) {
				for (Iterator<?> it = jsonFriends.iterator(); it.hasNext();) {
					JSONObject friend = (JSONObject) it.next();
					// A friend is keyed by hostConsumerKey when present, otherwise by
					// oAuthConsumerKey. If both are absent it is stored under the null key, and
					// later such friends overwrite it.
					String consumerKey = (String) friend.get(JSON_KEY_HOST_CONSUMER_KEY);
					if (consumerKey == null) {
						consumerKey = (String) friend.get(JSON_KEY_OAUTH_CONSUMER_KEY);
					}
					friends.put(consumerKey, friend);
				}
			}
	
		} catch (FileNotFoundException e) {
			logSsoDataFileNotFound(e, pathname);
			return RC_SSO_DATA_FILE_NOT_FOUND;
		} catch (IOException e) {
			logInvalidSsoDataFile(e, pathname);
			return RC_INVALID_SSO_DATA_FILE;
		} finally {
			// Closing the reader also closes the underlying FileInputStream. A close failure is
			// ignored because the content has already been read.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}	
		
		return 0;
	}
	
	/**
	 * Runs the migration steps in a fixed order. Authentication is activated only after the
	 * profile, client registration and friend updates have all finished without a non-zero code or
	 * exception.
	 */
	private int doSsoMigration() throws TeamRepositoryException {
		int status = enableOidcInApp();
		if (status != 0) {
			return status;
		}
		
		status = registerClientInAuthServer();
		if (status != 0) {
			return status;
		}

		status = migrateSsoFriends();
		
		if (status != 0) {
			return status;
		}
		
		// The registry type is adjusted only on the JTS.
		if (isThisJazzTeamServer()) {
			updateUserRegistryType();
		}
		
		activateOIDCAuthentication();
		
		return status;
	}
	
	/**
	 * Makes sure oidc-profile.ini is present in the provisioning profiles directory. If it is not
	 * already there, it is copied from the DISABLED subdirectory. For example, with the property
	 * set to a directory P, the file P/DISABLED/oidc-profile.ini is copied to P/oidc-profile.ini.
	 * A missing property, directory or source file yields RC_INVOCATION_ERROR.
	 */
	private int enableOidcInApp() {
		String profileLocation = System.getProperty(PROVISION_PROFILES_PROP_NAME);
		if (profileLocation == null) {
			logProvisionProfilesLocationPropNotSet();
			return RC_INVOCATION_ERROR;
		}

		File provisionProfilesDir = new File(profileLocation);
		if (!provisionProfilesDir.exists()) {
			logProvisionProfilesDirNotFound(provisionProfilesDir);
			return RC_INVOCATION_ERROR;
		}
		
		// When the enabled profile already exists nothing is copied, so running the command again
		// leaves the file as it is.
		File enabledProfileFile = new File(provisionProfilesDir, OIDC_PROFILE_FILE_NAME);
		if (!enabledProfileFile.exists()) {
			String disabledProfileFileRelPath = DISABLED_PROFILES_DIR_NAME + File.separatorChar + OIDC_PROFILE_FILE_NAME;
			File disabledProfileFile = new File(provisionProfilesDir, disabledProfileFileRelPath);
			if (!disabledProfileFile.exists()) {
				logOidcProfileFileNotFound(disabledProfileFile);
				return RC_INVOCATION_ERROR;
			}
			copyFile(disabledProfileFile, enabledProfileFile);
		}
		
		String message = Messages.getString(NLS_JSA_SSO_ENABLED);
		logInfo(message);
		return 0;
	}
	
	/**
	 * Registers this server as an OIDC client with the authorization server and stores the
	 * returned client id and secret locally through setAuthServerConfiguration. It always returns
	 * 0, and failures arrive as exceptions.
	 */
	private int registerClientInAuthServer() throws TeamRepositoryException {
		// on an application, reuse the consumer key and user of the matching JTS friend if one exists
		String clientId = null;
		
		String functionalUserId = null;
		// On the JTS, or when no JTS friend matches this application, clientId stays null, and the
		// id returned by the registration call is used.
		if (!isThisJazzTeamServer()) {		
			JSONObject friendInJts = findJtsFriendForThisApplication();
			if (friendInJts != null) {
				String hostConsumerKey = (String) friendInJts.get(JSON_KEY_HOST_CONSUMER_KEY);
				clientId = hostConsumerKey;
				// The functional user comes from the JTS consumer with the same host consumer key.
				// If there is none, the default built below is used.
				JSONObject consumer = jtsConsumers.get(hostConsumerKey);
				if (consumer != null) {
					functionalUserId = (String) consumer.get(JSON_KEY_USERID);
				}
			}
		}
		
		String authServerUrl = getParameter(PARAM_AUTH_SERVER_URL);
		String authServerUserId = getParameter(PARAM_AUTH_SERVER_USER_ID);
		String authServerPassword = getParameter(PARAM_AUTH_SERVER_PASSWORD);
		
		String appContextPath = getContextPath();
		String appContextRoot = UriUtil.trimTrailingSlash(getPublicURI());
		// Example: a context path of "/ccm/" gives appName "/ccm", and a public URI ending in
		// "/ccm/" gives a logout URL ending in
		// "/ccm/service/com.ibm.team.repository.service.internal.ILogoutRestService".
		String appName = new StringBuilder(String.valueOf('/')).append(UriUtil.trimSlashes(appContextPath)).toString();
		String logoutLandingUrl = new StringBuilder(String.valueOf(UriUtil.trimTrailingSlash(getPublicURI()))).append(JAF_LOGOUT_REST_SERVICE_PATH).toString();
		
		if (functionalUserId == null) {
			functionalUserId = new StringBuilder(String.valueOf(UriUtil.trimSlashes(appContextPath))).append(FUNCTIONAL_USER_NAME_SUFFIX).toString();
		}
		
		String[] registrationParams = oidcClientRegistrationService().setupOidcClientRegistration(authServerUrl, authServerUserId, authServerPassword, clientId, null, appName, appContextRoot, functionalUserId, logoutLandingUrl);
		
		// The first element of the result is the client id and the second is the client secret.
		// They replace any reused id.
		clientId = registrationParams[0];
		String clientSecret = registrationParams[1];
		
		oidcClientRegistrationService().setAuthServerConfiguration(authServerUrl, clientId, clientSecret);
		
		String message = Messages.getString(NLS_CLIENT_REGISTERED); 
		logInfo(message);
		return 0;
	}
	
	private void activateOIDCAuthentication() throws TeamRepositoryException {
		oidcClientRegistrationService().activateAuthentication();
	}
	
	/**
	 * Walks the configured friends and changes only SSO members. On the JTS each one is converted
	 * to OIDC, and on an application updateSsoFriendInApp decides whether to convert or remove it.
	 * It always returns 0.
	 */
	private int migrateSsoFriends() throws TeamRepositoryException {
		FriendsConfig friendsConfig = friendsService().getFriendsConfig();
		List<IFriend> friends = friendsConfig.getFriends(true);
		for (IFriend friend : friends) {
			if (isSsoMember(friend)) {
				if (isThisJazzTeamServer()) {					
					convertFriendToOidcAuthType(friend);
				} else {
					updateSsoFriendInApp(friend);
				}
			}
		}
		return 0;
	}
	
	/**
	 * When the external registry type is not LDAP (compared case-insensitively, so "ldap" also
	 * matches), sets the user.registry.type property of the external user registry service
	 * configuration to "UNSUPPORTED". The change takes effect through update.apply().
	 */
	private void updateUserRegistryType() throws TeamRepositoryException {
		String registryType = externalUserRegistryService().getExternalRegistryType();	
		if (!LDAP_USER_REGISTRY_TYPE.equals(registryType.toUpperCase(Locale.ROOT))) {
			ServiceConfigurationUpdate update = OsgiServicesManager.INSTANCE.createConfigurationUpdate(true);
			ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfiguration(IExternalUserRegistryInternalService.class);
			config.addUpdate(update, USER_REGISTRY_TYPE_PROPERTY, UNSUPPORTED_USER_REGISTRY_TYPE);
			update.apply();
		}
	}
	
	/**
	 * A friend is an SSO member if it matches the JTS SSO data. On an application, it is also a
	 * member if its id appears among the application's own SSO friends.
	 */
	private boolean isSsoMember(IFriend friend) throws TeamRepositoryException {
		if (isFriendOfJts(friend)) {
			return true;
		} else
		if (!isThisJazzTeamServer()) {			
			if (isFriendOfApplication(friend)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * On the JTS, a friend matches when its id equals the "id" of a friend in the JTS data. On an
	 * application, a friend that is the JTS itself never matches here, and others match when their
	 * rootservices location falls under one of the OAuth domain URIs of a JTS data friend.
	 */
	private boolean isFriendOfJts(IFriend friend) throws TeamRepositoryException {		
		if (isFriendForJts(friend)) {
			return false;
		}

		for (JSONObject obj : jtsFriends.values()) {
			if (isThisJazzTeamServer()) {			
				if (friend.getId().equals(obj.get(JSON_KEY_ID))) {
					return true;
				}
			} else {
				if (matchesAuthDomain(friend, obj)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Always false on the JTS. On an application it is true when UriUtil.isStrictPathPrefix
	 * accepts the configured JTS URI against the friend's rootservices location. A malformed URI
	 * is rethrown as TeamRepositoryException.
	 */
	private boolean isFriendForJts(IFriend friend) throws TeamRepositoryException {		
		if (isThisJazzTeamServer()) {
			return false;
		}
		
		String jtsUrl = getServerDescriptionService().getConfiguredJazzTeamServerURI();
		URI rootservicesUri = friend.getRootServicesLocation();
		try {
			if (!UriUtil.isStrictPathPrefix(jtsUrl, rootservicesUri.toString())) {
				return false;
			}
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		}
		
		return true;
	}
	
	private boolean isFriendOfApplication(IFriend friend) {
		for (JSONObject obj : appFriends.values()) {
			if (friend.getId().equals(obj.get(JSON_KEY_ID))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first JTS data friend whose rootServicesURL lies under this application's public
	 * URI, or null. HashMap iteration order decides which one wins if several match.
	 */
	private JSONObject findJtsFriendForThisApplication() throws TeamRepositoryException {
		String appRootUrl = getPublicURI();
		
		for (JSONObject obj : jtsFriends.values()) {
			String friendRootservicesUrl = (String) obj.get(JSON_KEY_ROOTSERVICES_URL);
			try {
				if (friendRootservicesUrl != null && UriUtil.isStrictPathPrefix(appRootUrl, friendRootservicesUrl)) {
					return obj;
				}
			} catch (URISyntaxException e) {
				throw new TeamRepositoryException(e);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns true if any URI in the entry's oAuthDomainUris array is accepted as a prefix of the
	 * friend's rootservices location. A friend with no rootservices location never matches, and
	 * malformed domain URIs are skipped.
	 */
	private boolean matchesAuthDomain(IFriend friend, JSONObject obj) {
		URI rootServicesUri = friend.getRootServicesLocation();
		if (rootServicesUri == null) {
			return false;
		}
		String rootServicesUrl = rootServicesUri.toString();
		JSONArray authDomains = (JSONArray) obj.get(JSON_KEY_OAUTH_DOMAIN_URIS);
		for (Iterator<?> it = authDomains.iterator(); it.hasNext(); ) {
			String authDomainUri = (String) it.next();
			try {
				if (UriUtil.isStrictPathPrefix(authDomainUri, rootServicesUrl)) {
					return true;
				}
			} catch (URISyntaxException e) {
				// skip this OAuth domain URI
			}
		}
		return false;
	}
	
	/**
	 * Builds a replacement friend that keeps the id, title, OAuth domains, rootservices location
	 * and internal flag, passing null in the two positions that follow the locations. An IFriendEx
	 * also keeps its SCR location, host consumer key and trusted-consumer flag. The replacement is
	 * saved as admin.
	 */
	private void convertFriendToOidcAuthType(IFriend friend) throws TeamRepositoryException {

		IFriend updatedFriend;
		
		if (friend instanceof IFriendEx) {
			IFriendEx friendEx = (IFriendEx) friend;
			updatedFriend = IFriendFactoryEx.FACTORY.createFriend(
					friendEx.getId(),
					friendEx.getTitle(),
					friendEx.getOAuthDomainUris(),
					friendEx.getRootServicesLocation(),
					friendEx.getScrLocation(),
					null,
					null,
					friendEx.isInternal(),
					friendEx.getHostConsumerKey(),
					friendEx.isTrustedConsumer()
					);
		} else {
			updatedFriend = IFriendFactory.INSTANCE.createFriend(
					friend.getId(),
					friend.getTitle(),
					friend.getOAuthDomainUris(),
					friend.getRootServicesLocation(),
					null,
					null,
					friend.isInternal()
					);
		}
		
		// The update runs through runAsAdmin, and its IOException is wrapped so the whole command
		// fails with RC_MIGRATION_FAILED.
		TeamServiceContext.runAsAdmin(new ITransactionRunnable<Void>() {
			@Override
			public Void run() throws TeamRepositoryException {
				try {
					friendsService().updateFriend(updatedFriend);
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				}
				return null;
			}
		});
		String message = Messages.getString(NLS_FRIEND_CONVERTED);
		logInfo(NLS.bind(message, friend.getRootServicesLocation())); 
	}
	
	/**
	 * On an application, a friend that is another member of the JTS SSO domain is removed by
	 * title. Any other SSO member, including the JTS itself and friends listed only in the
	 * application data, is converted to OIDC.
	 */
	private void updateSsoFriendInApp(final IFriend friend) throws TeamRepositoryException {
		boolean friendIsJts = isFriendForJts(friend);
		if (!friendIsJts && isFriendOfJts(friend)) {
			TeamServiceContext.runAsAdmin(new ITransactionRunnable<Void>() {
				@Override
				public Void run() throws TeamRepositoryException {
					try {
						friendsService().removeFriend(friend.getTitle());
					} catch (IOException e) {
						throw new TeamRepositoryException(e);
					}
					String message = Messages.getString(NLS_FRIEND_DELETED); 
					logInfo(NLS.bind(message, friend.getRootServicesLocation()));
					return null;
				}
			});
		} else {
			convertFriendToOidcAuthType(friend);
		}
	}
	
	/**
	 * Helpers that look up a localized pattern and bind the relevant parameter, path or property
	 * name into it before logging. The SSO data file helpers also log the causing exception.
	 */
	private void logInvalidAuthServerUrl() {
		String pattern = Messages.getString(NLS_INVALID_AUTH_SERVER_URL); 
		String message = NLS.bind(pattern, getParameter(PARAM_AUTH_SERVER_URL));
		logError(message);
	}

	private void logInvalidAuthServerCredentials() {
		String message = Messages.getString(NLS_INVALID_AUTH_SERVER_CREDENTIALS);
		logError(message);
	}

	private void logAuthServerUserIsNotAdmin() {
		String pattern = Messages.getString(NLS_AUTH_SERVER_USER_NOT_ADMIN);
		String message = NLS.bind(pattern, getParameter(PARAM_AUTH_SERVER_USER_ID));
		logError(message);
	}

	private void logAuthServerUnreachable() {
		String pattern = Messages.getString(NLS_AUTH_SERVER_UNREACHABLE);
		String message = NLS.bind(pattern, getParameter(PARAM_AUTH_SERVER_URL));
		logError(message);
	}

	private void logProvisionProfilesLocationPropNotSet() {
		String pattern = Messages.getString(NLS_WARN_NO_PROVISION_PROFILES_PROP);
		String message = NLS.bind(pattern, PROVISION_PROFILES_PROP_NAME);
		logError(message);
	}

	private void logProvisionProfilesDirNotFound(File provisionProfilesDir) {
		String pattern = Messages.getString(NLS_PROVISION_PROFILES_DIR_NOT_FOUND);
		String message = NLS.bind(pattern, provisionProfilesDir.getAbsolutePath());
		logError(message);
	}
	
	private void logOidcProfileFileNotFound(File oidcProfileFile) {
		String pattern = Messages.getString(NLS_OIDC_PROFILE_FILE_NOT_FOUND);
		String message = NLS.bind(pattern, oidcProfileFile.getAbsolutePath());
		logError(message);
	}
	
	private void logSsoDataFileNotFound(FileNotFoundException e, String pathname) {
		String pattern = Messages.getString(NLS_SSO_DATA_FILE_NOT_FOUND);
		String message = NLS.bind(pattern, pathname);
		logError(message, e);
	}
	
	private void logInvalidSsoDataFile(IOException e, String pathname) {
		String pattern = Messages.getString(NLS_INVALID_SSO_DATA_FILE);
		String message = NLS.bind(pattern, pathname);
		logError(message, e);
	}
	
	private void logCommandSucceeded() {
		String message = Messages.getString(NLS_COMMAND_SUCCEEDED);
		logInfo(message);
	}
	
	private void logCommandFailed() {
		String message = Messages.getString(NLS_COMMAND_FAILED);
		logError(message);
	}
	
	/**
	 * Service lookups go through getService on each call, so they are only usable while the
	 * registry started in execute is running.
	 */
	private IOidcClientRegistrationService oidcClientRegistrationService() {
		return getService(IOidcClientRegistrationService.class);
	}
	
	private IInternalFriendsService friendsService() {
		return getService(IInternalFriendsService.class);
	}
	
	private IExternalUserRegistryService externalUserRegistryService() {
		return getService(IExternalUserRegistryService.class);
	}
	
}
