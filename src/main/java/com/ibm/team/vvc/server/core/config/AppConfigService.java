/*
 * Keeps the application's configuration in per-instance fields built from the configuration
 * properties service, plus one process-wide application context that an initializer sets once.
 * updateProperties writes any property changes that differ back to the store, then loadProperties
 * clears every cached field and rebuilds it: trimmed property values, an HTTP client with timeouts
 * and interceptors, root services helpers, OAuth provider properties and a discovery helper.
 * isAppInstalledAndReady guards first use: it checks the installed flag and the rename status,
 * then under the instance lock runs the first load once and marks the instance ready or
 * permanently failed. Most service URL getters resolve from the root services helper on first call
 * and cache the result until the next reload clears it.
 */
package com.ibm.team.vvc.server.core.config;

import com.ibm.team.jfs.app.ConfigUtil;
import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.config.ConfigurationPropertyChangeFactory;
import com.ibm.team.jfs.app.config.ConfigurationPropertyException;
import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.config.IConfigurationPropertyChange;
import com.ibm.team.jfs.app.config.IConfigurationUpdate;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;
import com.ibm.team.repository.service.mapping.query.ISparqlJPIMappingService;
import com.ibm.team.repository.service.mapping.resource.format.IRdfJPIMappingService;
import com.ibm.team.vvc.server.common.bundle.CommonPlugin;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.SingletonService;
import com.ibm.team.vvc.server.common.services.internal.ServiceProviderImpl;
import com.ibm.team.vvc.server.common.services.jfs.internal.LocalDispatchingRequestHandler;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.shared.common.util.UrlUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Application configuration service.
 */
public class AppConfigService implements ConfigService, SingletonService {

	/**
	 * Snapshot of the three mapping services; when the mapping service reports no mappings, all
	 * three fields are null, so callers of the mapping getters must accept null.
	 */
	private static final class JPIMapping {
		final IJPIMappingService jpi;
		final IRdfJPIMappingService rdf;
		final ISparqlJPIMappingService sparql;

		JPIMapping() {
			final IJPIMappingService mapping = CommonPlugin.getOsgiService(IJPIMappingService.class);
			try {
				// A TeamRepositoryException here is rethrown unchecked, so getJpiMapping
				// propagates it and leaves jpiMapping null, and the next call tries again.
				if (mapping.hasMappings()) {
					this.jpi = mapping;
					this.rdf= CommonPlugin.getOsgiService(IRdfJPIMappingService.class);
					this.sparql = CommonPlugin.getOsgiService(ISparqlJPIMappingService.class);
				} else {
					this.jpi = null;
					this.rdf = null;
					this.sparql = null;
				}
			} catch (TeamRepositoryException e) {
				throw new ServerRuntimeException(e);
			}
		}

	}

	/**
	 * Shared by all instances and assigned at most once, by setApplicationContext;
	 * isAppInstalledAndReady throws while it is still null.
	 */
	private static IAppStaticContext applicationContext;

	private static final int DEFAULT_CONNECTION_TIMEOUT = 60000;
	private static final int DEFAULT_SOCKET_TIMEOUT = 300000;
	/**
	 * Integer.getInteger reads the system property as an int and falls back to the default when it
	 * is absent or not a number; both values are milliseconds for HttpConnectionParams, so the
	 * defaults are 60 s to connect and 5 min between reads.
	 */
	private static final int CONNECTION_TIMEOUT = Integer.getInteger(
			"vvc.server.http.connection.timeout", DEFAULT_CONNECTION_TIMEOUT);
	private static final int SOCKET_TIMEOUT = Integer.getInteger(
			"vvc.server.http.socket.timeout", DEFAULT_SOCKET_TIMEOUT);

	/*
	 * System property allowing local request dispatching to be disabled.
	 */
	static public final boolean ENABLE_LOCAL_DISPATCH = Boolean.valueOf(System
			.getProperty("vvc.server.http.enable.local.dispatch", "true")).booleanValue(); //$NON-NLS-1$ //$NON-NLS-2$

	private static final ServerLog LOG = ServerLog
			.getLog(AppConfigService.class);

	/**
	 * Namespace used to look up JFS entries in the root services document for the check-auth, bulk
	 * operations and changes URLs.
	 */
	private static final String JFS_PROD_XML_NAMESPACE = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"; //$NON-NLS-1$
	private static final String CHANGES_SERVICE = "changes"; //$NON-NLS-1$

	/**
	 * Every PROPERTY_ key below is required by loadProperties, which throws if any is missing from
	 * the configuration store.
	 */
	public static final String JFS_FRIEND_NAME = "JFS Team Server";
	public static final String PROPERTY_TITLE = "com.ibm.team.vvc.title";
	public static final String PROPERTY_CONSUMER_KEY = "com.ibm.team.vvc.consumer.key";
	public static final String PROPERTY_CONSUMER_SECRET = "com.ibm.team.vvc.consumer.secret";
	public static final String PROPERTY_VVC_FRONT_SERVICE_URL = "com.ibm.team.vvc.application.root.url";
	public static final String PROPERTY_VVC_DISCOVERY_URL = "com.ibm.team.vvc.discovery.vvc.url";
	public static final String PROPERTY_ROOT_URL = "com.ibm.team.vvc.rooturl";
	public static final String PROPERTY_JFS_ROOT_SERVICES_URL = "com.ibm.team.vvc.jfsRootServicesUrl";

	public static IAppStaticContext getApplicationContext() {
		return applicationContext;
	}

	public static String getApplicationIdentifier() {
		return "http://galbenia.net/application/vvc";
	}

	public static String getApplicationVersion() {
		return "5.0.2";
	}

	/**
	 * @return Server version in a form of a range in which only bug fix
	 *         qualifier without numbers, letters or symbols may be different
	 */
	public static String getApplicationVersionRange() {
		// Interval notation with no lower bound and an exclusive upper bound, so any version below
		// 6.1 is in range.
		return "[,6.1)";
	}

	/**
	 * First call wins: a later call with another context is ignored, while a call with null leaves
	 * the slot open for the next caller.
	 */
	public static synchronized void setApplicationContext(
			IAppStaticContext context) {
		if (applicationContext == null) {
			applicationContext = context;
		}
	}

	/** Application/Global Properties */
	private String title;
	private OAuthConsumerProperties consumer;

	/** Locally cached properties */
	private boolean isReady;
	/**
	 * Thread currently running initialization in isAppInstalledAndReady; nested calls from that
	 * same thread return true instead of starting initialization again.
	 */
	private Thread initThread;
	/**
	 * Once set it is never reset, so every later readiness check on this instance throws instead
	 * of retrying.
	 */
	private boolean initializationFailed = false;
	private String vvcFrontingUrl;
	private String vvcDiscoveryUrl;
	private String rootUrl;
	private String jfsRootServicesUrl;
	private OAuthProviderProperties provider;
	/**
	 * rootServicesUtil reads this application's own root services document; jfsRootServicesUtil
	 * reads the document at the configured JFS root services URL.
	 */
	private RootServicesUtil rootServicesUtil;
	private RootServicesUtil jfsRootServicesUtil;
	private JazzHttpClient httpClient;
	private IFriend jazzFriend;
	private IDiscoveryHelper discoveryHelper;
	private String rootServicesUrl;
	private String friendsServiceUrl;
	private String queryServiceUrl;
	private String searchServiceUrl;
	private String storageServiceUrl;
	private String currentUserServiceUrl;
	private String usersServiceUrl;
	private String checkAuthUrl;
	private String bulkServiceUrl;
	private String changesServiceUrl;
	private JPIMapping jpiMapping;

	/**
	 * Default constructor
	 */
	public AppConfigService() {
		clearAll();
		isReady = false;
		initThread = null;
	}

	/**
	 * Resets every cached value, including the lazily resolved URLs and the mapping snapshot, so
	 * getters resolve again against the newly loaded root services; isReady, initThread and
	 * initializationFailed are left untouched.
	 */
	private void clearAll() {
		bulkServiceUrl = null;
		changesServiceUrl = null;
		checkAuthUrl = null;
		consumer = null;
		currentUserServiceUrl = null;
		discoveryHelper = null;
		friendsServiceUrl = null;
		httpClient = null;
		jazzFriend = null;
		jfsRootServicesUrl = null;
		jfsRootServicesUtil = null;
		jpiMapping = null;
		provider = null;
		queryServiceUrl = null;
		rootServicesUrl = null;
		rootServicesUtil = null;
		rootUrl = null;
		searchServiceUrl = null;
		storageServiceUrl = null;
		title = null;
		usersServiceUrl = null;
		vvcDiscoveryUrl = null;
		vvcFrontingUrl = null;
	}

	/**
	 * Delegates to updateProperties; isAppInstalledAndReady passes null, which reloads the stored
	 * properties without writing anything.
	 */
	@Override
	public synchronized void ensureInitialized(Map<String, String> propertyChanges) {
		updateProperties(propertyChanges);
	}

	/**
	 * Update properties. This method performs as follows:
	 * <ul>
	 * <li>reads current properties from configuration property service</li>
	 * <li>armed with the list of properties of interest for this service,
	 * IConfigurationUpdate is populated with changes required, if any</li>
	 * <li>updates are applied only if values are different from current</li>
	 * <li>local properties are refreshed, regardless of whether the update has
	 * been performed or not</li>
	 * </ul>
	 */
	public synchronized void updateProperties(Map<String, String> propertyChanges) {
		try {
			final IConfigurationPropertiesService config = ConfigUtil
					.getConfigurationPropertiesService();
			// Refreshing before reading makes the comparisons below run against the store's
			// current values.
			config.ensureUpToDate();

			if (propertyChanges != null) {
				final Map<String, String> oldProperties = config.getAllProperties();
				IConfigurationUpdate update = null;
				for (Map.Entry<String, String> entry : propertyChanges.entrySet()) {
					final String newValue = entry.getValue();
					final String key = entry.getKey();
					IConfigurationPropertyChange change;
					final boolean wasPresent = oldProperties.containsKey(key);
					// Each entry is classified: null for an absent key is skipped, null for a
					// present key becomes a removal, a new key an addition, a different value a
					// replacement, and an equal value is skipped; passing title "A" when "A" is
					// already stored applies nothing.
					if (newValue == null) {
						if (! wasPresent) {
							continue;
						}
						change = ConfigurationPropertyChangeFactory.createPropertyRemoval(key);
					} else if (! wasPresent) {
						change = ConfigurationPropertyChangeFactory.createPropertyAddition(key, newValue);
					} else if (! newValue.equals(oldProperties.get(key))){
						change = ConfigurationPropertyChangeFactory.createPropertyReplacement(key, newValue);
					} else {
						continue;
					}
					// The update is created only when the first real change appears, so apply is
					// never called when every entry matches the store.
					if (update == null) {
						update = config.createUpdate(true);
					}
					update.addUpdate(change);
				}

				if (update != null) {
					// Refreshing again after applying lets getAllProperties below return the
					// values just written.
					update.apply(null);
					config.ensureUpToDate();
				}
			}
			// Local fields are reloaded on every call, even when propertyChanges is null or
			// nothing changed.
			loadProperties(config.getAllProperties());
		} catch (ConfigurationPropertyException e) {
			throw new ServerRuntimeException(e);
		}
	}

	private void loadProperties(Map<String, String> properties) {
		// Fields are cleared first, so if loadProperty throws for a missing key, the values
		// assigned before it remain and the rest stay null.
		clearAll();

		title = loadProperty(properties, PROPERTY_TITLE);
		consumer = new OAuthConsumerProperties( //
				loadProperty(properties, PROPERTY_CONSUMER_KEY), //
				loadProperty(properties, PROPERTY_CONSUMER_SECRET));
		vvcFrontingUrl = loadProperty(properties, PROPERTY_VVC_FRONT_SERVICE_URL);
		vvcDiscoveryUrl = loadProperty(properties, PROPERTY_VVC_DISCOVERY_URL);
		rootUrl = loadProperty(properties, PROPERTY_ROOT_URL);

		// Load the JFS root services URL.
		jfsRootServicesUrl = loadProperty(properties, PROPERTY_JFS_ROOT_SERVICES_URL);

		// A new client is built on each reload, and the timeouts come from the system properties
		// read once at class load.
		this.httpClient = HttpClientBuilder.buildOAuthProviderClient();
		HttpParams httpParams = this.httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
		// Enable gzip request response compression
		this.httpClient.addRequestInterceptor(new InternalRequestAcceptEncoding());
		// Decompresses encoded responses, pairing with the request interceptor above that asks for
		// gzip.
		this.httpClient.addResponseInterceptor(new ResponseContentEncoding());
		this.httpClient.addResponseInterceptor(new CorrelationInterceptor());
		// Boolean.valueOf is true only for "true" in any letter case, so any other value of the
		// system property turns local dispatching off.
		if (ENABLE_LOCAL_DISPATCH) {
			this.httpClient.addRequestHandler(LocalDispatchingRequestHandler.INSTANCE);
		}

		// Register the discovery service URI for the application group
		Discovery.setDiscoveryServiceUriForAppGroup(getDiscoveryUrl());

		// getRootServicesUrl relies on vvcFrontingUrl loaded above and on rootServicesUrl having
		// been cleared, so it is rebuilt from the current front URL with the segment rootservices
		// appended.
		this.rootServicesUtil = RootServicesUtil.instance(getRootServicesUrl());
		this.jfsRootServicesUtil = RootServicesUtil
				.instance(this.jfsRootServicesUrl);

		// The OAuth endpoints come from the JFS root services document, not from this
		// application's own.
		this.provider = new OAuthProviderProperties(
				this.jfsRootServicesUtil.getOauthRequestTokenUrl(),
				this.jfsRootServicesUtil.getOauthUserAuthorizationUrl(),
				this.jfsRootServicesUtil.getOauthAccessTokenUrl());

		// Set the context properties required by the OAuth utilities.
		OAuthContextUtil.setOAuthAccessToken(applicationContext, new OAuthAccessToken("", ""));
		// The getters read the consumer and provider fields, so these calls must follow their
		// assignment above; the values go into the shared static context.
		OAuthContextUtil.setOAuthConsumerProperties(applicationContext, getOAuthConsumerProperties());
		OAuthContextUtil.setOAuthProviderProperties(applicationContext, getOAuthProviderProperties());
		// Uses the same discovery URL that was registered for the application group a few lines
		// above.
		this.discoveryHelper = Discovery.getHelper(getDiscoveryUrl());

		if (LOG.isInfoEnabled()) {
			LOG.info("VVC startup configuration finished."); //$NON-NLS-1$
			LOG.info("Front service uri is: {0}", getAppFrontSideUrl()); //$NON-NLS-1$
		}
	}

	private static String loadProperty(Map<String, String> props, String key) {
		final String value = props.get(key);
		if (value != null) {
			return value.trim();
		}
		throw new IllegalStateException(String.format(
				"Unable to retrieve \"%s\" application property", key));
	}

	/**
	 * Prefers the friends service from the JFS root services document, and tries nothing until
	 * loadProperties has set rootServicesUtil.
	 */
	public String getFriendsServiceUrl() {
		if (this.friendsServiceUrl == null && this.rootServicesUtil != null) {
			if (this.jfsRootServicesUtil != null) {
				this.friendsServiceUrl = this.jfsRootServicesUtil
						.getFriendsService();
			} else if (this.rootServicesUtil != null) {
				this.friendsServiceUrl = this.rootServicesUtil
						.getFriendsService();
			}
		}
		return this.friendsServiceUrl;
	}

	/**
	 * Same lazy pattern as the getters that follow: a null result from the helper is not cached,
	 * so the next call asks again.
	 */
	public String getQueryServiceUrl() {
		if (this.queryServiceUrl == null && this.rootServicesUtil != null) {
			this.queryServiceUrl = this.rootServicesUtil.getQueryService();
		}
		return this.queryServiceUrl;
	}

	public String getSearchServiceUrl() {
		if (this.searchServiceUrl == null && this.rootServicesUtil != null) {
			this.searchServiceUrl = this.rootServicesUtil.getSearchService();
		}
		return this.searchServiceUrl;
	}

	public String getStorageServiceUrl() {
		if (this.storageServiceUrl == null && this.rootServicesUtil != null) {
			this.storageServiceUrl = this.rootServicesUtil.getStorageService();
		}
		return this.storageServiceUrl;
	}

	public String getCurrentUserServiceUrl() {
		if (this.currentUserServiceUrl == null && this.rootServicesUtil != null) {
			this.currentUserServiceUrl = this.rootServicesUtil
					.getCurrentUserService();
		}
		return this.currentUserServiceUrl;
	}

	public String getUsersServiceUrl() {
		if (this.usersServiceUrl == null && this.rootServicesUtil != null) {
			this.usersServiceUrl = this.rootServicesUtil.getUsersService();
		}
		return this.usersServiceUrl;
	}

	public String getApplicationTitle() {
		return title;
	}

	/**
	 * Answers false while the application is not installed, its properties cannot be read or a
	 * server rename is running or unknown, so a later call can succeed; it throws only when no
	 * context is set or an earlier initialization failed.
	 */
	public boolean isAppInstalledAndReady() {
		if (applicationContext == null) {
			final String message = "Servlet has not been initialized.";
			LOG.error(message);
			throw new ServerRuntimeException(message);
		}

		// Fast path taken without the lock once initialization has succeeded.
		if (isReady) {
			return true;
		}

		final Thread currentThread = Thread.currentThread();
		// Reentrance or nested calls
		if (initThread == currentThread) {
			return true;
		}

		// Read internal properties
		final Map<String, String> properties;
		// A failure to read the properties is treated as not installed rather than as an error.
		try {
			IConfigurationPropertiesService config = ConfigUtil.getConfigurationPropertiesService();
			config.ensureUpToDate();
			properties = config.getAllProperties();
		} catch (ConfigurationPropertyException e) {
			// Might not be installed
			return false;
		}

		// If VVC has not been installed then no services should be enabled
		String property = properties.get("com.ibm.team.vvc.isInstalled");
		// The flag must be present and equal to "true" in any letter case after trimming; a
		// missing key or any other text means not installed.
		if (property == null || ! Boolean.parseBoolean(property.trim())) {
			return false;
		}

		// Do not initialize while a server rename is in progress
		final IServerRenameProgressService serverRenameService = CommonPlugin
				.getOsgiService(IServerRenameProgressService.class);
		try {
			// Both a running rename and an unknown rename status return false without touching
			// isReady or initializationFailed.
			if (serverRenameService.isServerRenameInProgress()) {
				return false;
			}
		} catch (TeamRepositoryException e) {
			LOG.error(e, "Cannot determine server rename status.");
			return false;
		}

		// Checked again under the lock because another thread may have finished initialization
		// after the unlocked check above.
		synchronized (this) {
			if (isReady) {
				return true;
			}

			// Skip initialization if it has already failed
			if (this.initializationFailed) {
				throw new ServerRuntimeException(
						"Server initialization failed. Server is not functional.");
			}
			try {
				// Prohibit reentrance
				initThread = currentThread;

				// Load the stored configuration
				ensureInitialized(null);

				// Initialize singleton services once the server is configured
				property = properties.get("com.ibm.team.vvc.isConfigured");
				// This flag is read from the properties snapshot taken before the lock, not from
				// the values ensureInitialized just loaded.
				if (property != null && Boolean.parseBoolean(property.trim())) {
					ServiceProviderImpl.getInstance().initSingletonServices();
				}

				// Set only after loading and singleton initialization both succeed.
				isReady = true;
			} catch (Throwable t) {
				// Any Throwable marks the instance as failed for good before propagate rethrows
				// it, so the return below is reached only on success.
				initializationFailed = true;
				ServerRuntimeException.propagate(t);
			} finally {
				// Allow reentrance
				initThread = null;
			}
			return true;
		}
	}

	@Override
	public String getAppFrontSideUrl() {
		return vvcFrontingUrl;
	}

	public IAppStaticContext getAppStaticContext() {
		return applicationContext;
	}

	public String getDiscoveryUrl() {
		return vvcDiscoveryUrl;
	}

	public IDiscoveryHelper getDiscoveryHelper() {
		return discoveryHelper;
	}

	/**
	 * Built once from the front URL and cached until clearAll resets it on the next reload.
	 */
	@Override
	public String getRootServicesUrl() {
		if (rootServicesUrl == null) {
			rootServicesUrl = UrlUtils.appendSegmentToUrl(getAppFrontSideUrl(),
					"rootservices"); //$NON-NLS-1$
		}
		return rootServicesUrl;
	}

	@Override
	public String getCheckAuthUrl() {
		// Unlike the other lookups, a missing check-auth entry throws instead of returning null.
		if (this.checkAuthUrl == null && this.rootServicesUtil != null) {
			this.checkAuthUrl = this.rootServicesUtil.getService(
					JFS_PROD_XML_NAMESPACE, "jauthCheckAuthUrl"); //$NON-NLS-1$
			if (this.checkAuthUrl == null) {
				throw new IllegalStateException(
						"Could not get the check auth service URL."); //$NON-NLS-1$
			}
		}
		return checkAuthUrl;
	}

	@Override
	public JazzHttpClient getJfsHttpClient() {
		return this.httpClient;
	}

	/**
	 * Matched against the friends configuration by the JTS root URL; a null match is not cached
	 * and is looked up again on the next call.
	 */
	public IFriend getJazzFriend() {
		if (jazzFriend == null) {
			this.jazzFriend = FriendsConfig.getFriendsConfig()
					.getFriendMatchForOauthDomain(getJtsUrl());
		}
		return this.jazzFriend;
	}

	public OAuthProviderProperties getOAuthProviderProperties() {
		return this.provider;
	}

	@Override
	public OAuthConsumerProperties getOAuthConsumerProperties() {
		return this.consumer;
	}

	public String getBulkOperationsServiceUrl() {
		if (bulkServiceUrl == null && rootServicesUtil != null) {
			this.bulkServiceUrl = rootServicesUtil.getService(
					JFS_PROD_XML_NAMESPACE, "bulkOperations"); //$NON-NLS-1$
		}
		return bulkServiceUrl;
	}

	@Override
	public String getJtsUrl() {
		return this.rootUrl;
	}

	/**
	 * Queries the discovery document under the JTS URL for every Application contextRoot value; an
	 * IOException is logged and gives an empty array, the same result as no registered
	 * applications.
	 */
	@Override
	public String[] getRegisteredJtsApplications() {
		String discoveryUrl = UrlUtils.appendSegmentToUrl(getJtsUrl(), "discovery"); //$NON-NLS-1$
		IDiscoveryHelper discovery = Discovery.getHelper(discoveryUrl);
		String[] appRoots;
		try {
			appRoots = discovery.getPropertyValues(
					"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", //$NON-NLS-1$
					"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot", //$NON-NLS-1$
					null);
		} catch (IOException e) {
			LOG.error(e, "Unable to read JTS registered applications");
			appRoots = new String[0];
		}
		return appRoots;
	}

	public String getChangesServiceUrl() {
		if (changesServiceUrl == null && rootServicesUtil != null) {
			changesServiceUrl = rootServicesUtil.getService(
					JFS_PROD_XML_NAMESPACE, CHANGES_SERVICE);
		}
		return changesServiceUrl;
	}

	/**
	 * Double-checked creation under the instance lock; clearAll resets the field, so a reload
	 * creates a fresh snapshot on next use.
	 */
	private JPIMapping getJpiMapping() {
		if (jpiMapping == null) {
			synchronized (this) {
				if (jpiMapping == null) {
					jpiMapping = new JPIMapping();
				}
			}
		}
		return jpiMapping;
	}

	@Override
	public IJPIMappingService getJPIMappingService() {
		return getJpiMapping().jpi;
	}

	@Override
	public IRdfJPIMappingService getRdfMappingService() {
		return getJpiMapping().rdf;
	}

	public ISparqlJPIMappingService getSparqlMappingService() {
		return getJpiMapping().sparql;
	}

	/**
	 * Not cached: the root services helper is queried on every call, and the result is null before
	 * the first load.
	 */
	@Override
	public String getProcessSecurityServiceUrl() {
		String processSecurityUrl = null;
		if (this.rootServicesUtil != null) {
			processSecurityUrl = this.rootServicesUtil.getService(
					"http://galbenia.net/xmlns/prod/jazz/process/0.6/", //$NON-NLS-1$
					"processSecurity"); //$NON-NLS-1$
		}
		return processSecurityUrl;
	}
	
	public String getContextRoot() {
		try {
			final URL url = new URL(getAppFrontSideUrl());
			return url.getPath();
		} catch (MalformedURLException e) {
			throw new ServerRuntimeException("Could not get context root from: " //$NON-NLS-1$
					+ getAppFrontSideUrl());
		}
	}

}
