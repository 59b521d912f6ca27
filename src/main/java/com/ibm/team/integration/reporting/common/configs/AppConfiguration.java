/*
 * Holds the application's settings as one shared set of key/value properties read from a file,
 * with typed getters and setters that work on that in-memory set. Callers get the single instance
 * through getInstance and call loadProperties first, which reads the file and remembers its path;
 * changes stay in memory until unloadProperties writes them back to that path. Property reads and
 * writes synchronize on the property set, while file input and output synchronize on a shared
 * static lock object. Four numeric limits and the admin-user set are parsed once and then served
 * from fields. For a server rename, processServerRename backs up the file, rewrites URL values
 * through a prefix map, then adjusts the server root URL and application name on their own.
 */
package com.ibm.team.integration.reporting.common.configs;

import com.ibm.team.integration.reporting.common.auth.AuthStateInfo;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameConfig;
import com.ibm.team.integration.reporting.common.serverrename.UrlPrefixMap;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.util.jpimapping.URIPair;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The constructor is private, so the only way to get an instance is getInstance, and every caller
 * shares the same property set.
 */
public class AppConfiguration {

	public static final String APPNAME_KEY = "appName";
	public static final String PRIMARY_DATASOURCE_KEY = "primarydatasource";
	public static final String ENABLE_QUERY_EDITING = "support.query.editing";
	public static final String ENABLE_JAVASCRIPT_DEBUG = "enable.javascript.debug";
	public static final String APPLICATION_X_FRAME_OPTIONS = "application.X-Frame-Options";
	public static final String MODULES_X_FRAME_OPTIONS = "modules.X-Frame-Options";
	public static final String SOFT_DELETE_VISIBLE = "soft.delete.visible";
	public static final String IMPORT_OOTB_REQUIRED = "import.ootb.required";
	public static final String IMPORT_OOTB_ON_STARTUP = "import.ootb.on.startup";
	public static final String JTS_ROOT_URL_KEY = "jts.rootUrl";
	public static final String SERVER_ROOT_URL_KEY = "server.root.url";
	public static final String DBLOCATION_KEY = "DBLocation";
    /**
     * Written by processServerRename with the mapping event ID of the rename that was last
     * applied.
     */
    public static final String LAST_SERVERRENAME_EVENT_ID = "lastServerRenameEventID"; //$NON-NLS-1$
	
	// Admin users
	public static final String ENDPOINT_ADMIN_USERS = "endpointAdminUsers";

	// Query results limit
	private static final String QUERY_RESULTS_LIMIT = "query.results.limit";
	/**
	 * Used when the property is missing, empty or set to zero; any negative setting is kept as -1
	 * instead.
	 */
	private static final int DEFAULT_QUERY_RESULTS_LIMIT = 5000;
	
	// Query results cache timeout (in seconds)
	private static final String QUERY_RESULTS_CACHE_TIMEOUT = "query.results.cache.timeout";
	/**
	 * Used when the property is missing, empty, zero or negative.
	 */
	private static final int DEFAULT_QUERY_RESULTS_CACHE_TIMEOUT = 300;
	
	// Enumeration results limit
	public static final String ENUMERATION_RESULTS_LIMIT = "enumeration.results.limit";
	/**
	 * Used by getEnumerationResultsLimit when the property is missing, empty, zero or negative.
	 */
	public static final int DEFAULT_ENUMERATION_RESULTS_LIMIT = 400;
	
	// User Account cache timeout (in seconds)
	private static final String USER_ACCOUNT_CACHE_TIMEOUT = "user.account.cache.timeout";
	/**
	 * Used when the property is missing, empty, zero or negative; held as a long to match
	 * getUserAccountCacheTimeout.
	 */
	private static final long DEFAULT_USER_ACCOPUNT_CACHE_TIMEOUT = 300L;
	
	// Database version check override property
	private static final String DB_OVERRIDE_VERSION_CHECK = "com.ibm.team.datawarehouse.db.override.versioncheck";

	// Data source query map property
	private static final String CONFIG_DS_QUERY_MAP = "config.datasource.query.map";

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static AppConfiguration instance = null;
	/**
	 * Used here only as a monitor for synchronized blocks around creation and file access; its
	 * read and write locks are never acquired in this class.
	 */
	private static ReadWriteLock _lock = new ReentrantReadWriteLock(true);
    /**
     * All settings live here as strings; property access synchronizes on this object, and the
     * field is final so that monitor never changes.
     */
    private final Properties configProps;
    /**
     * Remembered by loadProperties so that unloadProperties and backupProperties write to the same
     * path.
     */
    private String configFile;
    private static final Log _logger = LogFactory.getLog(AppConfiguration.class.getName());

    /**
     * Null means the admin list has not been parsed yet; getAdminUsers fills it on first use and
     * setAdminUsers replaces it.
     */
    private Set<String> adminUsers = null;
    
    /**
     * Zero means not read yet; getQueryResultsLimit and setQueryResultsLimits never leave it at
     * zero once set.
     */
    private int queryResultsLimit = 0;

    /**
     * Zero means not read yet; filled by getQueryResultsTimeout on first call and kept after that.
     */
    private int queryResultsTimeout = 0;

    /**
     * Zero means not read yet; filled by getUserAccountCacheTimeout on first call.
     */
    private long userAccountTimeout = 0;
    
    /**
     * Zero means not read yet; filled by getEnumerationResultsLimit on first call.
     */
    private int enumerationResultsLimit = 0;

    private AppConfiguration() {
        this.configProps = new Properties();
    }

	/**
	 * Creation happens inside the lock, so two threads calling at once cannot build two instances;
	 * the instance is returned after the lock is released.
	 */
	public static AppConfiguration getInstance() {
		synchronized (AppConfiguration._lock) {

			if (AppConfiguration.instance == null) {
				AppConfiguration.instance = new AppConfiguration();
			}
		}
		return AppConfiguration.instance;
	}

    /**
     * Properties.load adds to the current entries rather than clearing them, so keys missing from
     * the file keep their old values; cached limits and admin users are not reset here.
     */
    public void loadProperties(String configFile) throws IOException {
        synchronized (AppConfiguration._lock) {
        	// Stored before reading, so the path is remembered even if opening or parsing the file
        	// then fails.
        	this.configFile = configFile;
			FileInputStream in = null;
			try {
				in = new FileInputStream(configFile);
				this.configProps.load(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
        }
    }

    /**
     * Resets the admin-user cache so the next getAdminUsers parses again, but the four cached
     * numeric limits keep their current values.
     */
    public void clearAllProperties() {
        synchronized (this.configProps) {
        	this.configProps.clear();
        	this.adminUsers = null;
        }
	}

    /**
     * Writes every current property, including changes made through the setters, over the file
     * last given to loadProperties.
     */
    public void unloadProperties() throws IOException {
        synchronized (AppConfiguration._lock) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(this.configFile);
                // The empty string is passed as the header comment for Properties.store.
                this.configProps.store(out, "");
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }
    
    /**
     * Only changes the in-memory set; call unloadProperties to persist the pair.
     */
    public void setOauthConsumerKeySecret(String consumer_key,
									      String consumer_secret) {
        synchronized (this.configProps) {
        	this.configProps.setProperty("oauth.consumer.key", consumer_key);
        	this.configProps.setProperty("oauth.consumer.secret", consumer_secret);
        }
	}
	
	/**
	 * Returns null unless both key and secret are present and non-empty, so a caller can treat
	 * null as OAuth consumer not configured.
	 */
	public OAuthConsumerProperties getOauthConsumerPoperties() {
		String oAuth_consumer_key = null;
		String oAuth_consumer_secret = null;
        // Both values are read under one lock so they come from the same state of the property
        // set.
        synchronized (this.configProps) {
        	oAuth_consumer_key = this.configProps.getProperty("oauth.consumer.key");
        	oAuth_consumer_secret = this.configProps.getProperty("oauth.consumer.secret");
        }
		
		if ((oAuth_consumer_key != null && oAuth_consumer_key.length() > 0)
				&& (oAuth_consumer_secret != null && oAuth_consumer_secret
						.length() > 0)) {
			return new OAuthConsumerProperties(oAuth_consumer_key,
					oAuth_consumer_secret);
		}
		return null;
	}
	
	public void setOauthProvider(String requestTokenURLURL,
										 String authorizationURL,
										 String accessTokenURL) {
        synchronized (this.configProps) {
        	this.configProps.setProperty("oauth.provider.request.token.url", requestTokenURLURL);
        	this.configProps.setProperty("oauth.provider.user.authorization.url", authorizationURL);
        	this.configProps.setProperty("oauth.provider.access.token.url", accessTokenURL);
        }
	}
	
	/**
	 * Returns null if any of the three URLs is rejected by Utils.validateURL; the object is built
	 * only when all three pass.
	 */
	public OAuthProviderProperties getOauthProviderProperties() {

		String oAuth_provider_request_token_URL = null;
		String oAuth_provider_user_authorization_URL = null;
		String oAuth_provider_access_token_URL = null;

        synchronized (this.configProps) {
        	oAuth_provider_request_token_URL = this.configProps.getProperty("oauth.provider.request.token.url");
        	oAuth_provider_user_authorization_URL = this.configProps.getProperty("oauth.provider.user.authorization.url");
        	oAuth_provider_access_token_URL = this.configProps.getProperty("oauth.provider.access.token.url");
        }
		
		if (!Utils.validateURL(oAuth_provider_request_token_URL))
			return null;

		if (!Utils.validateURL(oAuth_provider_user_authorization_URL))
			return null;

		if (!Utils.validateURL(oAuth_provider_access_token_URL))
			return null;
		
		return new OAuthProviderProperties(
				oAuth_provider_request_token_URL,
				oAuth_provider_user_authorization_URL,
				oAuth_provider_access_token_URL);
	}
	
	/**
	 * A value that Utils.validateURL rejects is returned as null rather than as the stored string.
	 */
	public String getJts_discovery() {
		String discoveryURL = null;
        synchronized (this.configProps) {
		   discoveryURL = this.configProps.getProperty("jts.discovery.url");
        }
		
		if (!Utils.validateURL(discoveryURL)) {
			return null;
		}
		
		return discoveryURL;
	}
	
	/**
	 * Same rule as getJts_discovery, applied to the JLIP discovery key.
	 */
	public String getJLIP_discovery() {
		String discoveryURL = null;
        synchronized (this.configProps) {
		   discoveryURL = this.configProps.getProperty("jlip.discovery.url");
        }
		
		if (!Utils.validateURL(discoveryURL)) {
			return null;
		}
		
		return discoveryURL;
	}
	
	public void setJts_discovery(String jts_discovery_url) {
        synchronized (this.configProps) {
        	this.configProps.setProperty("jts.discovery.url", jts_discovery_url);
        }
	}
	
	
	/**
	 * Boolean.parseBoolean is true only for the text true in any letter case; a missing or other
	 * value reads as false.
	 */
	public boolean isAuthenticationEnabled() {
        synchronized (this.configProps) {
    		return Boolean.parseBoolean(this.configProps.getProperty("authenticationEnabled"));
        }
	}
	
	/**
	 * Takes the flag as text and stores it unchanged; only a value reading true under
	 * Boolean.parseBoolean turns authentication on.
	 */
	public void setAuthenticationEnabled(String authenticationEnabled) {
        synchronized (this.configProps) {
    		this.configProps.setProperty("authenticationEnabled", authenticationEnabled);
        }
	}
	
	/**
	 * Returns an empty string when authentication is off; when it is on but no type is set, falls
	 * back to authtype.jts, which isAppConfigured then checks for.
	 */
	public String getAuthType() {
		if (!isAuthenticationEnabled())
			return "";

        synchronized (this.configProps) {
			String authType = this.configProps.getProperty("authenticationType");
			if (authType == null || authType.isEmpty()) {
				return "authtype.jts";
			}
			return authType;
        }
	}
	
	/**
	 * A missing or whitespace-only value falls back to SAMEORIGIN; any other value is returned
	 * untrimmed.
	 */
	public String getApplicationXFrameOptions() {
        synchronized (this.configProps) {
			String xframeOptions = this.configProps.getProperty(APPLICATION_X_FRAME_OPTIONS);
			if (xframeOptions == null || xframeOptions.trim().isEmpty()) {
				xframeOptions = "SAMEORIGIN";
			}
			return xframeOptions;
        }
	}
	
	public String getModulesXFrameOptions() {
        synchronized (this.configProps) {
			String xframeOptions = this.configProps.getProperty(MODULES_X_FRAME_OPTIONS);
			// A blank value becomes null, unlike the application setting, which falls back to
			// SAMEORIGIN.
			if (xframeOptions == null || xframeOptions.trim().isEmpty()) {
				xframeOptions = null;
			}
			return xframeOptions;
        }
	}
	
	/**
	 * False unless the property reads true under Boolean.parseBoolean.
	 */
	public boolean isJavscriptDebug() {
        synchronized (this.configProps) {
			return Boolean.parseBoolean(this.configProps.getProperty(ENABLE_JAVASCRIPT_DEBUG));
        }
	}
	
	/**
	 * False unless the support.dwse property reads true.
	 */
	public boolean isDWSparqlEndpointSupported() {
        synchronized (this.configProps) {
			return Boolean.parseBoolean(this.configProps.getProperty("support.dwse"));
        }
	}
	
	/**
	 * False unless the support.db.derby property reads true.
	 */
	public boolean isDerbyDbSupported() {
        synchronized (this.configProps) {
			return Boolean.parseBoolean(this.configProps.getProperty("support.db.derby"));
        }
	}
	
	/**
	 * Returned as stored, with no URL check, so it may be null.
	 */
	public String getJLIPRegistryURL() {
        synchronized (this.configProps) {
			return this.configProps.getProperty("jlip.registryUrl");
        }
	}
	
	public boolean isJLIPCatalogSupported() {
        synchronized (this.configProps) {
			return Boolean.parseBoolean(this.configProps.getProperty("support.jlip.catalog"));
        }
	}
	
	/**
	 * Returned as stored and may be null; isAppConfigured treats null as not configured for the
	 * jlip type.
	 */
	public String getJLIPAuthServKey() {
        synchronized (this.configProps) {
			return this.configProps.getProperty("jlip.authserver.key");
        }
	}
	
	/**
	 * Returned as stored and may be null, in which case isAppConfigured reports the jlip type as
	 * not configured.
	 */
	public String getJLIPAuthServSecret() {
        synchronized (this.configProps) {
			return this.configProps.getProperty("jlip.authserver.secret");
        }
	}
	
	public String getServerRootURL() {
		
		String serverRootURL = null;
        synchronized (this.configProps) {
        	serverRootURL = this.configProps.getProperty(SERVER_ROOT_URL_KEY);
        }
		
		if (serverRootURL != null && serverRootURL.length()>0)
		{
			if(serverRootURL.endsWith("/"))
				return serverRootURL;
			else
				return serverRootURL.concat("/");
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Stored exactly as given; the trailing slash is added only when reading.
	 */
	public void setServerRootURL(String serverName) {
        synchronized (this.configProps) {
        	this.configProps.setProperty(SERVER_ROOT_URL_KEY, serverName);
        }
	}
	
	public String getAppURL() {
		String serverName = getServerRootURL();
		
		if (!Utils.validateURL(serverName))
			return null;
		
		return new StringBuilder(String.valueOf(serverName)).append(getAppName()).append("/") //$NON-NLS-1$
				.toString();
	}
	
	public String getDBLocation() {
        synchronized (this.configProps) {
			return this.configProps.getProperty(DBLOCATION_KEY);
        }
	}

	public void setDBLocation(String dbLocation) {
        synchronized (this.configProps) {
        	this.configProps.setProperty(DBLOCATION_KEY, dbLocation);
        }
	}

	public String getAppName() {
        synchronized (this.configProps) {
			return this.configProps.getProperty(APPNAME_KEY);
        }
	}

	public void setAppName(String appName) {
        synchronized (this.configProps) {
			this.configProps.setProperty(APPNAME_KEY, appName);
        }
	}

	public String getPrimaryDataSource() {
        synchronized (this.configProps) {
			return this.configProps.getProperty(PRIMARY_DATASOURCE_KEY);
        }
	}
	
	public void setPrimaryDataSource(String defaultDataSource) {
        synchronized (this.configProps) {
			this.configProps.setProperty(PRIMARY_DATASOURCE_KEY,defaultDataSource);
        }
	}
	
	/**
	 * False unless the support.query.editing property reads true.
	 */
	public boolean shouldAllowQueryEditing() {
        synchronized (this.configProps) {
			return Boolean.parseBoolean(this.configProps.getProperty(ENABLE_QUERY_EDITING));
        }
	}

	
	/**
	 * False unless the soft.delete.visible property reads true.
	 */
	public boolean softDeleteRecordsAreVisible() {
        synchronized (this.configProps) {
			return Boolean.parseBoolean(this.configProps.getProperty(SOFT_DELETE_VISIBLE));
        }
	}
	
	/**
	 * The outer block already holds the property-set monitor; the inner block re-enters it, which
	 * Java allows.
	 */
	public int getEnumerationResultsLimit() {
        synchronized (this.configProps) {
			if (enumerationResultsLimit == 0) {
				String value = null;
		        synchronized (this.configProps) {
					// A non-numeric value makes Integer.parseInt throw NumberFormatException; the
					// field then stays zero, so the next call parses again.
					value = this.configProps.getProperty(ENUMERATION_RESULTS_LIMIT);
					if (value == null || value.length() == 0) {
						enumerationResultsLimit = DEFAULT_ENUMERATION_RESULTS_LIMIT;
					}
					else
					{
						// Read the enumeration results limit and parse it
						enumerationResultsLimit = Integer.parseInt(value);
						// Zero and negative values both fall back to 400, so the result is always
						// positive.
						if (enumerationResultsLimit <= 0) {
							enumerationResultsLimit = DEFAULT_ENUMERATION_RESULTS_LIMIT;
						}
					}
		        }
			}
			return enumerationResultsLimit;
        }
	}
	
	/**
	 * False unless the import.ootb.required property reads true.
	 */
	public boolean importOOTBReportsRequired() {
        synchronized (this.configProps) {
			return Boolean.parseBoolean(this.configProps.getProperty(IMPORT_OOTB_REQUIRED));
        }
	}

	/**
	 * Stores true or false as text so that importOOTBReportsRequired reads it back through
	 * Boolean.parseBoolean.
	 */
	public void setImportOOTBReportsRequired(boolean importOOTBRequired) {
        synchronized (this.configProps) {
        	this.configProps.setProperty(IMPORT_OOTB_REQUIRED, Boolean.toString(importOOTBRequired));
        }
	}
	
	/**
	 * False unless the import.ootb.on.startup property reads true.
	 */
	public boolean importOOTBReportsOnStartup() {
        synchronized (this.configProps) {
			return Boolean.parseBoolean(this.configProps.getProperty(IMPORT_OOTB_ON_STARTUP));
        }
	}

	/**
	 * Stored as text true or false for importOOTBReportsOnStartup to parse.
	 */
	public void setImportOOTBReportsOnStartup(boolean importOOTBReportsOnStartup) {
        synchronized (this.configProps) {
        	this.configProps.setProperty(IMPORT_OOTB_ON_STARTUP, Boolean.toString(importOOTBReportsOnStartup));
        }
	}

	public boolean isAdminUser(String userURL) {		
		Set<String> set = getAdminUsers();
		
		// If no admin users are specified, then all users are admin users
		if (set.size() == 0) {
			return true;
		}
		
		// Extract user Id from URL
		if (userURL == null) {
			return false;
		}
		
		int ix = userURL.lastIndexOf("/");
		if (ix >= 0 || userURL.length() > ix + 1) {
			String ownerId = userURL.substring(ix+1);
			// Check if user is one of admin users
			if (set.contains(ownerId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True only when the parsed admin list has at least one entry.
	 */
	public boolean hasAdminUsers() {	
		if (getAdminUsers().size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Parses the comma-separated property once; for example alice, bob gives alice and bob after
	 * trimming. Two commas in a row add an empty Id.
	 */
	public Set<String> getAdminUsers() {	
		// Cache set of admin users the first time
		if (this.adminUsers == null) {
			// This property holds a list of user Ids, comma-separated
			this.adminUsers = new HashSet<String>();

			String value = null;
	        synchronized (this.configProps) {
				value = this.configProps.getProperty(AppConfiguration.ENDPOINT_ADMIN_USERS);
	        }

			if (value != null && !value.isEmpty()) {
				// Split set of user Ids by commas
				String[] users = value.split(","); //$NON-NLS-1$
				
				// String.split never returns null, so this branch always runs when the value is
				// non-empty.
				if (users != null) {
					for (String user : users) {
						this.adminUsers.add(user.trim());
					}
				}
			}
		}
		// Return a copy of the cached set
		return new HashSet<String>(this.adminUsers);
	}

	/**
	 * Joins the Ids with a comma and a space; getAdminUsers trims each entry, so the pair
	 * round-trips. Only the in-memory set changes until unloadProperties is called.
	 */
	public void setAdminUsers(Set<String> users) throws IOException {
		// Store set of admin users as a property with user Ids, comma-separated
		StringBuilder buf = new StringBuilder();
		for (String user : users) {
			if (buf.length() > 0) {
				buf.append(", ");
			}
			buf.append(user);
		}
		String value = buf.toString();
        // Property and cache are updated under one lock so readers never see one without the
        // other.
        synchronized (this.configProps) {
        	this.configProps.setProperty(AppConfiguration.ENDPOINT_ADMIN_USERS, value);
    		// Keep a separate copy of the admin users
    		this.adminUsers = new HashSet<String>();
    		this.adminUsers.addAll(users);
        }
	}

	/**
	 * A null URL is ignored; otherwise the text after the last slash is added and the full list is
	 * stored through setAdminUsers.
	 */
	public void addAdminUser(String userURL) throws IOException {
		if (userURL == null) {
			return;
		}
		
		// The user Id is the last segment of the user URL
		int ix = userURL.lastIndexOf("/");
		if (ix >= 0 || userURL.length() > ix + 1) {
			
			// getAdminUsers returns a copy, so adding to it does not touch the cache until
			// setAdminUsers stores it.
			Set<String> admins = getAdminUsers();
			
			// Extract user Id from the user URL
			String ownerId = userURL.substring(ix+1);
			
			// If new user is not already a member, add and save
			if (!admins.contains(ownerId)) {
				admins.add(ownerId);
				setAdminUsers(admins);
			}
		}
	}

	/**
	 * Parses once and caches; for example 200 stays 200, 0 becomes 5000 and -7 becomes -1. Because
	 * -1 is non-zero, it is cached too.
	 */
	public int getQueryResultsLimit() {
		if (queryResultsLimit == 0) {
			String value = null;
	        synchronized (this.configProps) {
				value = this.configProps.getProperty(QUERY_RESULTS_LIMIT);
				if (value == null || value.length() == 0) {
					queryResultsLimit = DEFAULT_QUERY_RESULTS_LIMIT;
				}
				else
				{
					// Read the query results limit and parse it
					queryResultsLimit = Integer.parseInt(value);
					if (queryResultsLimit == 0) {
						queryResultsLimit = DEFAULT_QUERY_RESULTS_LIMIT;
					} else if (queryResultsLimit < 0) {
						queryResultsLimit = -1;
					}
				}
	        }
		}
		return queryResultsLimit;
	}

	/**
	 * Applies the same rules as getQueryResultsLimit before storing, so the property and cache
	 * always hold a normalised value; 0 stores 5000, any negative stores -1.
	 */
	public void setQueryResultsLimits(int limit) throws IOException {
		// Store a fixed limit
		if (limit == 0) {
			limit = DEFAULT_QUERY_RESULTS_LIMIT;
		} else if (limit < 0) {
			limit = -1;
		}
		String value = Integer.toString(limit);
        synchronized (this.configProps) {
        	this.configProps.setProperty(QUERY_RESULTS_LIMIT, value);
        	queryResultsLimit = limit;
        }
	}
	
	/**
	 * Parsed once and cached; missing, empty, zero or negative values give 300, so the result is
	 * always positive.
	 */
	public int getQueryResultsTimeout() {
		if (queryResultsTimeout == 0) {
			String value = null;
	        synchronized (this.configProps) {
				value = this.configProps.getProperty(QUERY_RESULTS_CACHE_TIMEOUT);
				if (value == null || value.length() == 0) {
					queryResultsTimeout = DEFAULT_QUERY_RESULTS_CACHE_TIMEOUT;
				}
				else
				{
					// Read the query results timeout and parse it
					queryResultsTimeout = Integer.parseInt(value);
					if (queryResultsTimeout <= 0) {
						queryResultsTimeout = DEFAULT_QUERY_RESULTS_CACHE_TIMEOUT;
					}
				}
	        }
		}
		return queryResultsTimeout;
	}
	
	/**
	 * Returned as stored; no parsing or checking is done here.
	 */
	public String getConfigDataSourceQueryMap() {
		String configDsQueryMap = null;
        synchronized (this.configProps) {
        	configDsQueryMap = this.configProps.getProperty(CONFIG_DS_QUERY_MAP);
        }
		return configDsQueryMap;
	}
	
	public void setConfigDataSourceQueryMap(String configDsQueryMap) {
        synchronized (this.configProps) {
        	this.configProps.setProperty(CONFIG_DS_QUERY_MAP, configDsQueryMap);
        }
	}
	
	
    /**
     * Parsed with Integer.parseInt and widened to long, so a value beyond the int range throws
     * NumberFormatException even though the field is a long.
     */
    public long getUserAccountCacheTimeout() {
		if (userAccountTimeout == 0) {
			String value = null;
	        synchronized (this.configProps) {
				value = this.configProps.getProperty(USER_ACCOUNT_CACHE_TIMEOUT);
				if (value == null || value.length() == 0) {
					userAccountTimeout = DEFAULT_USER_ACCOPUNT_CACHE_TIMEOUT;
				}
				else
				{
					// Read the user account timeout and parse it
					userAccountTimeout = Integer.parseInt(value);
					if (userAccountTimeout <= 0) {
						userAccountTimeout = DEFAULT_USER_ACCOPUNT_CACHE_TIMEOUT;
					}
				}
	        }
		}
		return userAccountTimeout;
	}
    
    /**
     * Needs a server root URL; with authentication on, the jts type needs consumer properties plus
     * discovery or provider URLs, and the jlip type needs discovery, key and secret. Any other
     * auth type passes.
     */
    public boolean isAppConfigured() {
		if (getServerRootURL() == null || getServerRootURL().length() == 0)
			return false;
		
		if (isAuthenticationEnabled()) {
			if ("authtype.jts".equals(getAuthType())) {
				if (getOauthConsumerPoperties() == null)
					return false;
				
				// The jts type passes with only one of the two: a valid discovery URL or a full
				// set of provider URLs.
				if (getJts_discovery() == null && getOauthProviderProperties() == null) {
					return false;
				}
			} else if ("authtype.jlip".equals(getAuthType())) {
				if (getJLIP_discovery() == null) {
					return false;
				}
				if (getJLIPAuthServKey() == null) {
					return false;
				}
				if (getJLIPAuthServSecret() == null) {
					return false;
				}
			}
		}
		
		//all conditions are good.
		return true;
	}

    /**
     * Same trailing-slash rule as getServerRootURL; missing or empty gives null.
     */
    public String getJTSRootURL() {
        String jtsRootURL = null;

        synchronized (this.configProps) {
            jtsRootURL = this.configProps.getProperty(JTS_ROOT_URL_KEY);
        }

        if (jtsRootURL != null && jtsRootURL.length() > 0) {
            if (jtsRootURL.endsWith("/")) {
                return jtsRootURL;
            }
            else {
                return jtsRootURL.concat("/");
            }
        }
        return null;
    }

    /**
     * Stored exactly as given; getJTSRootURL adds the trailing slash when reading.
     */
    public void setJTSRootURL(String serverName) {
        synchronized (this.configProps) {
            this.configProps.setProperty(JTS_ROOT_URL_KEY, serverName);
        }
    }
	
    /**
     * Registry URL, key and secret are copied raw, but the discovery URL goes through validation
     * and becomes null if rejected.
     */
    public AuthStateInfo getConfigedJLipAuthStateInfo()
    {
    	AuthStateInfo stateInfo = new AuthStateInfo();
    	stateInfo.setAuthRegistryURl(this.getJLIPRegistryURL());
    	stateInfo.setAuthKey(this.getJLIPAuthServKey());
    	stateInfo.setAuthSecret(this.getJLIPAuthServSecret());
        stateInfo.setDiscoveryURL(this.getJLIP_discovery());
    	return stateInfo;
    }
    
    /**
     * Returns last server rename eventID
     * @return
     */
    public String getLastServerRenameEventID() {
        synchronized (this.configProps) {
            return this.configProps.getProperty(LAST_SERVERRENAME_EVENT_ID);
        }
    }

    /**
     * Sets the last server rename eventID
     * @param lastServerRenameEventID
     */
    public void setLastServerRenameEventID(String lastServerRenameEventID) {
        synchronized (this.configProps) {
            this.configProps.setProperty(LAST_SERVERRENAME_EVENT_ID, lastServerRenameEventID);
        }
    }

    /**
     * Returns true if database version checks should be overridden
     * @return
     */
    public boolean overrideDbVersionChecks() {
        String overrideFlag = null;
        synchronized (this.configProps) {
            overrideFlag = this.configProps.getProperty(DB_OVERRIDE_VERSION_CHECK);
        }
        // Missing means false; otherwise Boolean.parseBoolean decides.
        return overrideFlag == null ? false : Boolean.parseBoolean(overrideFlag);
    }

    /**
     * Backup properties file
     * @param serverRenameConfig
     * @throws IOException
     */
    private void backupProperties(ServerRenameConfig serverRenameConfig) throws IOException {
        synchronized (AppConfiguration._lock) {
            FileOutputStream out = null;
            try {
            	String backupFile = new StringBuilder(String.valueOf(configFile)).append("_").append(serverRenameConfig.getIdentifier()).toString(); //$NON-NLS-1$
                out = new FileOutputStream(backupFile);
                this.configProps.store(out, "");
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    /**
     * Process server rename event
     * @param serverRenameConfig
     * @throws IOException
     */
    public void processServerRename(ServerRenameConfig serverRenameConfig) throws IOException {
        // Backup comes first so the saved copy holds the values from before the rename. The
        // changes below stay in memory only; unloadProperties must be called to persist them.
        _logger.info(SGSMessages.getString("ServerRename_startProcess")); //$NON-NLS-1$
        backupProperties(serverRenameConfig);
        setLastServerRenameEventID(serverRenameConfig.getMappingEventID());
        // Rewrites every value except the server root URL and application name, which the loop
        // below handles with context-path matching.
        updatePropertiesForPair(serverRenameConfig.getUrlMappingMap());

        Set<String> sourceURls = serverRenameConfig.getUrlMappingMap().keySet();
        // Each source and target prefix is handled as its own pair, so the root URL and app name
        // can be matched against every mapping.
        for (String sourceURL : sourceURls) {
            String targetURL = serverRenameConfig.getUrlMappingMap().get(sourceURL);
            URIPair urlPair = new URIPair(sourceURL, targetURL);

            _logger.info(SGSMessages.getString("ServerRename_updateConfigForPair", sourceURL, targetURL)); //$NON-NLS-1$
            updateAppURLForPair(urlPair);

        }
    }

    /**
     * Update properties based on a UrlPrefixMap
     * @param urlMappingMap
     */
    private void updatePropertiesForPair(UrlPrefixMap urlMappingMap) {
        // Values are replaced only for existing keys, so the set of keys being enumerated does not
        // change during the loop.
        Enumeration<Object> keys = this.configProps.keys();

        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            // These two keys are left for updateAppURLForPair, which changes them only when the
            // host and context path match.
            if (SERVER_ROOT_URL_KEY.equals(key) || APPNAME_KEY.equals(key)) {
                continue;
            }
            Object val = this.configProps.getProperty((String) key);
            if (val instanceof String) {
                String valStr = (String) val;
                String updateValStr = urlMappingMap.replaceUrls(valStr);

                // A null or unchanged result from replaceUrls leaves the entry and the log
                // untouched.
                if (updateValStr != null && !valStr.equals(updateValStr)) {
                    this.configProps.put(key, updateValStr);
                    _logger.info(SGSMessages.getString("ServerRename_updateThisConfigForPair", //$NON-NLS-1$
                            key.toString(), valStr, updateValStr));
                }
            }
        }
    }

    /**
     * Update App Url 
     * @param urlPair
     */
    private void updateAppURLForPair(URIPair urlPair) {
        if (urlPair.sourceUri.indexOf(this.getServerRootURL()) >= 0) {
            _logger.trace(new StringBuilder("this source uri, ").append(urlPair.sourceUri) //$NON-NLS-1$
                    .append(" contains server root url, ").append(this.getServerRootURL()).toString()); //$NON-NLS-1$

            URI srcUri = URI.create(urlPair.sourceUri);
            String srcRootUrl = new StringBuilder(String.valueOf(srcUri.getScheme())).append("://").append(srcUri.getAuthority()).toString(); //$NON-NLS-1$
            _logger.trace(new StringBuilder("obtain source root url, ").append(srcRootUrl).toString()); //$NON-NLS-1$

            String srcPath = srcUri.getPath();
            // A path such as /rs/x splits into an empty first element, then rs, so index 1 is the
            // context path; a path with no segment leaves it null.
            String[] srcPathes = srcPath.split("/"); //$NON-NLS-1$
            String srcContextPath = null;
            if (srcPathes.length > 1) {
                srcContextPath = srcPathes[1];
                _logger.trace(new StringBuilder("obtain source context path, ").append(srcContextPath).toString()); //$NON-NLS-1$
            }

            URI targetUri = URI.create(urlPair.targetUri);
            String targetRootUrl = new StringBuilder().append(targetUri.getScheme()).append("://").append(targetUri.getAuthority()).toString(); //$NON-NLS-1$
            _logger.trace(new StringBuilder("obtain target root url, ").append(targetRootUrl).toString()); //$NON-NLS-1$

            String path = targetUri.getPath();
            // Same split as the source side, so index 1 is the target's first path segment.
            String[] pathes = path.split("/"); //$NON-NLS-1$
            String targetContextPath = null;
            if (pathes.length > 1) {
                targetContextPath = pathes[1];
                _logger.trace(new StringBuilder("obtain target context path, ").append(targetContextPath).toString()); //$NON-NLS-1$
            }

            if (this.getServerRootURL().indexOf(srcRootUrl) >= 0) {
                _logger.trace("source root url matches server root url"); //$NON-NLS-1$
                // When the app name matches the source context, both host and app name move to the
                // target.
                if (this.getAppName().equals(srcContextPath)) {
                    _logger.trace("source context path matches app context name"); //$NON-NLS-1$

                    String orginalServerRootURL = this.getServerRootURL();
                    // String.replace swaps every occurrence of the source root in the root URL for
                    // the target root.
                    String updatedRootURL = orginalServerRootURL.replace(srcRootUrl, targetRootUrl);
                    if (!updatedRootURL.equals(this.getServerRootURL())) {
                        this.setServerRootURL(updatedRootURL);
                        _logger.info(SGSMessages.getString("ServerRename_updateThisConfigForPair", //$NON-NLS-1$
                                SERVER_ROOT_URL_KEY, orginalServerRootURL, updatedRootURL));
                    }

                    String originalContextpath = this.getAppName();
                    // Substring replacement: every occurrence of the source context inside the app
                    // name is replaced by the target context.
                    String updatedContextPath = originalContextpath.replace(srcContextPath, targetContextPath);
                    if (!updatedContextPath.equals(this.getAppName())) {
                        this.setAppName(updatedContextPath);
                        _logger.info(SGSMessages.getString("ServerRename_updateThisConfigForPair", //$NON-NLS-1$
                                APPNAME_KEY, originalContextpath, updatedContextPath));
                    }
                }
                else if (this.getAppName().equals(targetContextPath)) {
                    _logger.trace("target context path matches app context name"); //$NON-NLS-1$
                    String orginalServerRootURL = this.getServerRootURL();
                    String updatedRootURL = orginalServerRootURL.replace(srcRootUrl, targetRootUrl);
                    if (!updatedRootURL.equals(this.getServerRootURL())) {
                        this.setServerRootURL(updatedRootURL);
                        _logger.info(SGSMessages.getString("ServerRename_updateThisConfigForPair", //$NON-NLS-1$
                                SERVER_ROOT_URL_KEY, orginalServerRootURL, updatedRootURL));
                    }
                }

            }

        }
    }
    


}
