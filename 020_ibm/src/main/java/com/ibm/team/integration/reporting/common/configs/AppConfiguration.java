/*
 * Holds the application's settings as one process-wide singleton backed by a single Properties
 * object that is read from a file and written back to it. Callers obtain the instance through
 * getInstance, call loadProperties once to fill it and record the file path, and later call
 * unloadProperties to persist changes, since every setter only changes memory. The getters add
 * defaults, trailing slashes, URL validation and parsing, and several numeric settings plus the
 * admin-user set are cached in fields after their first read. Two monitors are used: the _lock
 * object guards file I/O and singleton creation, and the configProps object guards in-memory reads
 * and writes. Server-rename handling backs up the file, rewrites URL prefixes in every value, and
 * then adjusts the server root URL and application name.
 */
package com.ibm.team.integration.reporting.common.configs;

import com.ibm.team.integration.reporting.common.auth.IAuthInfoProvider;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameConfig;
import com.ibm.team.integration.reporting.common.serverrename.UrlPrefixMap;
import com.ibm.team.integration.reporting.common.utils.PasswordUtils;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.util.jpimapping.URIPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;

public class AppConfiguration implements IAuthInfoProvider {
    public static final String APPNAME_KEY = "appName";
    public static final String PRIMARY_DATASOURCE_KEY = "primarydatasource";
    public static final String ENABLE_QUERY_EDITING = "support.query.editing";
    public static final String ENABLE_JAVASCRIPT_DEBUG = "enable.javascript.debug";
	public static final String APPLICATION_X_FRAME_OPTIONS = "application.X-Frame-Options";
	public static final String MODULES_X_FRAME_OPTIONS = "modules.X-Frame-Options";
	public static final String SOFT_DELETE_VISIBLE = "soft.delete.visible";
    public static final String IMPORT_OOTB_REQUIRED = "import.ootb.required";
    public static final String IMPORT_OOTB_ON_STARTUP = "import.ootb.on.startup";
    public static final String LOCALE_OVERRIDE = "locale.override";
    public static final String JTS_ROOT_URL_KEY = "jts.rootUrl";
    public static final String SERVER_ROOT_URL_KEY = "server.root.url";
    public static final String DBLOCATION_KEY = "DBLocation";
    public static final String METADATALOCATION_KEY = "MetaDataLocation";
    public static final String LAST_SERVERRENAME_EVENT_ID = "lastServerRenameEventID";
	public static final String ENDPOINT_ADMIN_USERS = "endpointAdminUsers";
	private static final String QUERY_RESULTS_LIMIT = "query.results.limit";
	private static final int DEFAULT_QUERY_RESULTS_LIMIT = 5000;
	private static final String QUERY_RESULTS_TIMEOUT = "query.results.cache.timeout";
	private static final String QUERY_RESULTS_TIMEOUT_LQE = "query.results.lqe.timeout";
	private static final String QUERY_RESULTS_TIMEOUT_DW = "query.results.dw.timeout";
	private static final String QUERY_RESULTS_TIMEOUT_CONFIG = "query.results.config.picker.timeout";
	private static final int DEFAULT_QUERY_RESULTS_TIMEOUT_LQE = 30; // in seconds 
	private static final int DEFAULT_QUERY_RESULTS_TIMEOUT_DW = 300; // in seconds 
	private static final int DEFAULT_QUERY_RESULTS_TIMEOUT_CONFIG = 1800; // in seconds 
	private static final String QUERY_RESULTS_MEMORY_CACHE = "query.results.memory.caching";
	private static final String QUERY_SIZE_LIMIT = "query.size.limit";
	private static final int DEFAULT_QUERY_SIZE_LIMIT = 50000;
	private static final String LQE_READ_TIMEOUT = "lqe.read.timeout";
	private static final int DEFAULT_LQE_READ_TIMEOUT = 600;
	public static final String ENUMERATION_RESULTS_LIMIT = "enumeration.results.limit";
	public static final int DEFAULT_ENUMERATION_RESULTS_LIMIT = 1500;
    public static final String HTTP_MAX_CONN_ROUTE = "http.max.connections.route";
    public static final int DEFAULT_HTTP_MAX_CONN_ROUTE = 250;
    public static final String HTTP_MAX_CONN_TOTAL = "http.max.connections.total";
    public static final int DEFAULT_HTTP_MAX_CONN_TOTAL = 500;
    public static final String JDBC_MAX_CONN_DW = "jdbc.max.connections.dw";
    public static final int DEFAULT_JDBC_MAX_CONN_DW = 250;
	public static final String SHOW_DM_TYPES = "show.dm.types";
	public static final String JENA_TDB_DIRECT_FILE_MODE = "jena.tdb.direct.file.mode";
	public static final String JENA_TDB_BACKUP_INTERVAL = "jena.tdb.backup.interval";
	public static final String JENA_TDB_BACKUP_LAST_DATE = "jena.tdb.backup.last.date";
	private static final String USER_ACCOUNT_CACHE_TIMEOUT = "user.account.cache.timeout";
	private static final long DEFAULT_USER_ACCOPUNT_CACHE_TIMEOUT = 300;
	private static final String DISABLE_SECURE_COOKIES = "disable_secure_cookies";
	private static final String DB_OVERRIDE_VERSION_CHECK = "com.ibm.team.datawarehouse.db.override.versioncheck";
	private static final String CONFIG_DS_QUERY_MAP = "config.datasource.query.map";

    private static final String DEFAULT_JTS_ROOT_URL = "https://localhost:9443/jts";
    
    public static final String METAMODEL_AUTOREFRESH__TIME = "metamodel.autorefresh.time";
    public static final String METAMODEL_AUTOREFRESH__REPEAT_IN_MINUTES = "metamodel.autorefresh.repeat.inminutes";

    /**
     * Created lazily by getInstance and never replaced, so every caller in the process shares the
     * same properties and cached fields.
     */
    private static AppConfiguration instance = null;
    /**
     * Fair ReentrantReadWriteLock, but the shown code uses only the object's monitor via
     * synchronized and never takes its read or write lock.
     */
    private static ReadWriteLock _lock = new ReentrantReadWriteLock(true);
    
    /**
     * Shared by all threads; each access below synchronizes on this object. Values of the keys in
     * propertiesToEncrypt are held here in decoded form and are encoded only in the copy written
     * to disk.
     */
    private final Properties configProps;
    /**
     * Set by loadProperties and reused as the target of unloadProperties and as the base name of
     * backupProperties, so those two need loadProperties to have run first.
     */
    private String configFile;

    private static final Log _logger = LogFactory.getLog(AppConfiguration.class.getName());

    private ServletContext servletContext = null;
    
    // This field needs to be accessed by multiple threads, since there are servlet objects
    // that are shared between threads. But it also needs to be initialized as a part of a
    // servlet init method, so that by the time it comes to be used, it would be set to a
    // valid object from that same servlet whose init was used to initialize it -- not from
    // another copy of the servlet -- so ThreadLocal is used to prevent interference.
    private ThreadLocal<HttpServlet> servletThreadLocal = new ThreadLocal<HttpServlet>();
   
    /**
     * Per-thread like the servlet field above: a value set on one thread is not seen by
     * getRestService on another, which returns null there.
     */
    private ThreadLocal<BaseRestService> restServiceThreadLocal = new ThreadLocal<BaseRestService>();
    
    /**
     * Write-once: setAppConfigFolder keeps the first non-null folder it receives and ignores later
     * calls.
     */
    private File appConfigFolder = null;
    
    // NB: Further caching added below must be aware that this class (i.e. AppConfiguration)
    // is a singleton shared by threads that may run in different projects.
    // Thus, all of these fields should also be thread safe
    
    // "endpointAdminUsers" property
    private Set<String> adminUsers = null;
    /**
     * Cached settings. Zero marks the limits and cache timeouts as not yet read; the three query
     * timeouts use -1 instead, because a configured 0 is a value they keep and return.
     */
    private int queryResultsLimit = 0;
    private int queryResultsTimeoutLQE = -1;
    private int queryResultsTimeoutDW = -1;
    private int queryResultsTimeoutConfig = -1;
	private long userAccountTimeout = 0;
	private int enumerationResultsLimit = 0;
	private int querySizeLimit = 0;
	private long lqeReadTimeout = 0;
    
    /**
     * Private so that getInstance is the only way to create an instance.
     */
    private AppConfiguration() {
        configProps = new Properties();
    }

    /**
     * The null check and creation run inside the _lock monitor, so two threads making the first
     * call together still end up with one instance.
     */
    public static AppConfiguration getInstance() {
        synchronized (_lock) {
            if (instance == null) {
                instance = new AppConfiguration();
            }
        }
        return instance;
    }


    // Get the Servlet Context instance
    public ServletContext getServletContext() {
        return servletContext;
    }
    
    // Set the Servlet Context instance
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }
    
    public File getAppConfigFolder() {
        return appConfigFolder;
    }

    /**
     * A null argument is ignored, and once a folder is stored later calls do nothing, so the first
     * caller with a non-null folder decides the value.
     */
    public void setAppConfigFolder(File appConfigLocation) {
        if (this.appConfigFolder == null && appConfigLocation != null) {
        	this.appConfigFolder = appConfigLocation;
        }
    }
 
    public HttpServlet getServlet() {
        return servletThreadLocal.get();
    }
    
    /**
     * Stored only for the calling thread; getServlet on a thread that never called this returns
     * null.
     */
    public void setServlet(HttpServlet servlet) {
        servletThreadLocal.set(servlet);
    }

    public BaseRestService getRestService() {
        return restServiceThreadLocal.get();
    }
    
    public void setRestService(BaseRestService restService) {
        restServiceThreadLocal.set(restService);
    }

    /**
     * Keys whose values are decoded on load and encoded again in unloadProperties; add a key here
     * to have it protected in the file.
     */
    private static final String[] propertiesToEncrypt = {
    	"oauth.consumer.key",
    	"oauth.consumer.secret",
    	"jsa.client.key",
    	"jsa.client.secret"
    };

    /**
     * Load the properties from the configuration file. Values of the properties tagged for
     * encryption are decoded; if they were not stored with the current encryption algorithm,
     * the file is written back so that they are re-encoded.
     */
    public void loadProperties(String configFile) throws IOException {
        // Holding _lock for the whole method keeps a concurrent unloadProperties or
        // backupProperties from writing the file while it is being read and possibly rewritten.
        synchronized (_lock) {
            this.configFile = configFile;
            FileInputStream in = null;
            try {
                in = new FileInputStream(configFile);
                // Properties.load adds to the existing entries without clearing them, so a key
                // that is missing from the file keeps any value set earlier; call
                // clearAllProperties first for a clean reload.
                configProps.load(in);
            } finally {
                if (in != null)
                    in.close();
            }
            
            // Decode any property values that are tagged for encryption
            PasswordUtils.EncryptionAlgorithm encryptionLevel = PasswordUtils.EncryptionAlgorithm.None;
            // encryptionLevel ends up as the algorithm of the last tagged key found encoded. If no
            // tagged value is encoded, including a file with plaintext secrets, it stays None and
            // the file is rewritten whenever currentEncryption differs from None.
            for (String key : propertiesToEncrypt) {
            	String property = configProps.getProperty(key);
            	if (property != null) {
                    PasswordUtils.EncryptionAlgorithm valueEncryption = PasswordUtils.isEncoded(property);
                    if (valueEncryption != PasswordUtils.EncryptionAlgorithm.None) {
                    	configProps.put(key, PasswordUtils.decodeValue(property));
                    	encryptionLevel = valueEncryption;
                    }
            	}
            }
            // If the decoded values were not encoded with the current encryption algorithm,
            // immediately re-encode them by persisting the properties back to the file.
            if (encryptionLevel != PasswordUtils.currentEncryption)
            	unloadProperties();
        }
    }
    
    /**
     * Empties the in-memory properties and drops the cached admin set so it is rebuilt on the next
     * read. The numeric caches such as queryResultsLimit are not reset, and the file on disk is
     * not touched.
     */
    public void clearAllProperties() {
        synchronized (configProps) {
        	configProps.clear();
        	adminUsers = null;
        }    
    }
    
    /**
     * Requires loadProperties to have set configFile, because a null path makes the
     * FileOutputStream constructor throw NullPointerException. The file is truncated when it is
     * opened and then rewritten in full.
     */
    public void unloadProperties() throws IOException{
        synchronized (_lock) {
            FileOutputStream out= null;
            try {
                out = new FileOutputStream(configFile);
                
                // Before persisting any properties tagged for encryption, take a Properties object populated
                // with the real values, then selectively encode any that need it before persisting them
                Properties fileProps = new Properties();
                // Encoding happens on this copy, so configProps keeps the decoded values that the
                // getters return after the write.
                fileProps.putAll(configProps);
                for (String key : propertiesToEncrypt) {
                	String property = fileProps.getProperty(key);
                	if (property != null) {
                		fileProps.put(key, PasswordUtils.encodeValue(property));
                	}
                }
                
                // Writes every key, including values changed only in memory by setters, server
                // rename or setRawProperty.
                fileProps.store(out, "");
            } finally {
                if (out != null)
                    out.close();
            }
        }
    }
    
	/**
	 * The raw value is read under the monitor but validated outside it; any value
	 * Utils.validateURL rejects, including a missing one, comes back as null.
	 */
	public String getJSAAuthServerUrl() {
		String jsaAuthServerURL = null;
		synchronized (configProps) {
			jsaAuthServerURL = configProps.getProperty("jsa.auth.server.url");
		}
		if(!Utils.validateURL(jsaAuthServerURL)){
			return null;
		}
		return jsaAuthServerURL;
	}
	
	/**
	 * Like the other setters, this changes memory only. Properties.setProperty throws
	 * NullPointerException for a null value, so a null argument cannot be used to clear the key.
	 */
	public void setJSAAuthServerUrl(String authServerUrl) {
		synchronized (configProps) {
			configProps.setProperty("jsa.auth.server.url", authServerUrl);
		}
	}
	
	/**
	 * Both values are stored decoded; they are encoded only when unloadProperties writes the file.
	 */
	public void setOauthConsumerKeySecret(String consumer_key, String consumer_secret) {
		synchronized (configProps) {
			configProps.setProperty("oauth.consumer.key", consumer_key);
			configProps.setProperty("oauth.consumer.secret", consumer_secret);
		}
	}
	
	public void setJSAClientKeySecret(String client_key, String client_secret) {
		synchronized (configProps) {
			configProps.setProperty("jsa.client.key", client_key);
			configProps.setProperty("jsa.client.secret", client_secret);
		}
	}
	
	@Override
	public OAuthConsumerProperties getOauthConsumerPoperties() {
		String oAuth_consumer_key = null;
		String oAuth_consumer_secret = null;
		synchronized (configProps) {
			oAuth_consumer_key = configProps.getProperty("oauth.consumer.key");
			oAuth_consumer_secret = configProps.getProperty("oauth.consumer.secret");
		}
		if (oAuth_consumer_key == null || oAuth_consumer_key.length() == 0 || oAuth_consumer_secret== null || oAuth_consumer_secret.length() == 0)
			return null;

		return new OAuthConsumerProperties(oAuth_consumer_key,oAuth_consumer_secret);
	}
	
	@Override
	public String getJts_discovery() {
		String discoveryURL = null;
		synchronized (configProps) {
			discoveryURL = configProps.getProperty("jts.discovery.url");
		}
		if(!Utils.validateURL(discoveryURL)){
			return null;
		}
		return discoveryURL;
	}
	
	public void setJts_discovery(String jts_discovery_url) {
		synchronized (configProps) {
			configProps.setProperty("jts.discovery.url", jts_discovery_url);
		}
	}
	
	@Override
	public boolean isAuthenticationEnabled(){
		boolean authenticationEnabled=false;
		synchronized (configProps) {
			authenticationEnabled = Boolean.parseBoolean(configProps.getProperty("authenticationEnabled"));
		}
		return authenticationEnabled;
	}
	
	public void setAuthenticationEnabled(String authenticationEnabled) {
		synchronized (configProps) {
			configProps.setProperty("authenticationEnabled", authenticationEnabled);
		}
	}
	
	public void setAuthType(String authType) {
		synchronized (configProps) {
			configProps.setProperty("authenticationType", authType);
		}
	}
	
	@Override
	public String getAuthType(){
		if(!isAuthenticationEnabled()){
			return "";
		}
		synchronized (configProps) {
			String authType = configProps.getProperty("authenticationType");
			if(authType==null || authType.isEmpty()){
				authType= "authtype.jts";
			}
			return authType;
		}
	}
	
	/**
	 * A missing or blank value falls back to SAMEORIGIN, so this getter never returns null or
	 * blank.
	 */
	public String getApplicationXFrameOptions() {
		synchronized (configProps) {
			String xframeOptions = configProps.getProperty(APPLICATION_X_FRAME_OPTIONS);
			if(xframeOptions==null || xframeOptions.trim().isEmpty()) {
				xframeOptions = "SAMEORIGIN";
			}
			return xframeOptions;
		}
	}
	
	/**
	 * Unlike the application getter, a missing or blank value yields null rather than a default.
	 */
	public String getModulesXFrameOptions() {
		synchronized (configProps) {
			String xframeOptions = configProps.getProperty(MODULES_X_FRAME_OPTIONS);
			if(xframeOptions==null || xframeOptions.trim().isEmpty()) {
				xframeOptions = null;
			}
			return xframeOptions;
		}
	}
	
	/**
	 * Returns null when the key is absent; a present key returns its stored text, which may be
	 * empty.
	 */
	public String getOverriddenLocale(){
		synchronized (configProps) {
			if(configProps.containsKey(LOCALE_OVERRIDE)){
				return configProps.getProperty(LOCALE_OVERRIDE);
			}
					return null;
		}
	}
	
	public boolean isJavscriptDebug() {
		synchronized (configProps) {
			return Boolean.parseBoolean(configProps.getProperty(ENABLE_JAVASCRIPT_DEBUG));
		}
	}
	
    /**
     * Missing key or any text other than "true" gives false, as with every parseBoolean getter
     * here.
     */
    public boolean isDWSparqlEndpointSupported() {
		synchronized (configProps) {
			return Boolean.parseBoolean(configProps.getProperty("support.dwse"));
		}
	}
    
    public boolean isDerbyDbSupported() {
		synchronized (configProps) {
			return Boolean.parseBoolean(configProps.getProperty("support.db.derby"));
		}
	}

	public String getJSAClientKey() {
		synchronized (configProps) {
			return configProps.getProperty("jsa.client.key");
		}
	}
	
	public String getJSAClientSecret() {
		synchronized (configProps) {
			return configProps.getProperty("jsa.client.secret");
		}
	}
	
	/**
	 * Returns the stored value as is, with no default, trimming or decoding beyond what
	 * loadProperties already did.
	 */
	public String getRawProperty(String propertyName) {
		synchronized (configProps) {
			return configProps.getProperty(propertyName);
		}
	}
	
	/**
	 * Uses Hashtable.put, which throws NullPointerException for a null name or value.
	 */
	public void setRawProperty(String propertyName, String propertyValue) {
		synchronized (configProps) {
			configProps.put(propertyName, propertyValue);
		}
	}
	
	/**
	 * Missing or empty gives null; otherwise a trailing slash is added when absent, so a stored
	 * value ending in /abc is returned as /abc/ and callers can append a path directly.
	 */
	public String getServerRootURL() {
		String serverRootURL = null;
		synchronized (configProps) {
			serverRootURL = configProps.getProperty(SERVER_ROOT_URL_KEY);
		}
		if (serverRootURL == null || serverRootURL.length() <= 0) {
			return null;
		}
		// check if ends with '/', if not, append '/'
		if (serverRootURL.endsWith("/"))
			return serverRootURL;
		else
			return serverRootURL.concat("/");
	}
	

	public void setServerRootURL(String serverName) {
		synchronized (configProps) {
			configProps.setProperty(SERVER_ROOT_URL_KEY, serverName);
		}
	}
	
	/**
	 * Builds the root URL with its trailing slash, the application name and a final slash, for
	 * example root …/ with name rs gives …/rs/; null when Utils.validateURL rejects the root.
	 */
	public String getAppURL() {
		String serverName = getServerRootURL();
		if(!Utils.validateURL(serverName)){
			return null;
		}
		return serverName + getAppName() + "/";
	}

	public String getDBLocation() {
		synchronized (configProps) {
			return configProps.getProperty(DBLOCATION_KEY);
		}
	}

	public void setDBLocation(String dbLocation) {
		synchronized (configProps) {
			configProps.setProperty(DBLOCATION_KEY,dbLocation);
		}
	}

	public String getMetadataLocation() {
		synchronized (configProps) {
			return configProps.getProperty(METADATALOCATION_KEY);
		}
	}
	
	public void setMetadataLocation(String metadataLocation) {
		synchronized (configProps) {
			configProps.setProperty(METADATALOCATION_KEY, metadataLocation);
		}
	}

	public String getAppName() {
		synchronized (configProps) {
			return configProps.getProperty(APPNAME_KEY);
		}
	}
	
	public void setAppName(String appName) {
		synchronized (configProps) {
			configProps.setProperty(APPNAME_KEY,appName);
		}
	}
	
	public String getPrimaryDataSource() {
		synchronized (configProps) {
			return configProps.getProperty(PRIMARY_DATASOURCE_KEY);
		}
	}
	
	public void setPrimaryDataSource(String defaultDataSource) {
		synchronized (configProps) {
			configProps.setProperty(PRIMARY_DATASOURCE_KEY, defaultDataSource);
		}
	}

	public boolean shouldAllowQueryEditing() {
		synchronized (configProps) {
			return Boolean.parseBoolean(configProps.getProperty(ENABLE_QUERY_EDITING));
		}
	}
	

    public boolean softDeleteRecordsAreVisible() {
		synchronized (configProps) {
			return Boolean.parseBoolean(configProps.getProperty(SOFT_DELETE_VISIBLE));
		}
	}

	/**
	 * Get the results limit for methods that enumerate resources.
	 * A missing, zero or negative value in the configuration falls back to the default.
	 */
	public int getEnumerationResultsLimit() {
		// The first call that reaches the parse caches the result, so later edits to the property
		// in memory are not seen by this getter. The inner synchronized block takes the same
		// monitor again, which is allowed because Java monitors are reentrant.
		synchronized (configProps) {
			if (enumerationResultsLimit != 0) {
				return enumerationResultsLimit;
			}

			String value = null;
			
			synchronized (configProps) {
				value = configProps.getProperty(ENUMERATION_RESULTS_LIMIT);
				if (value == null || value.length()==0){
					// no default value found in config file, use fallback value
			    	enumerationResultsLimit = DEFAULT_ENUMERATION_RESULTS_LIMIT;
				}
				else {
			    	// Non-numeric text throws NumberFormatException before the field is assigned,
			    	// so the field stays 0 and the next call parses again. Examples: "200" gives
			    	// 200, while "0" or "-5" give 1500.
			    	enumerationResultsLimit = Integer.parseInt(value);
			    	if (enumerationResultsLimit <= 0) {
			    		// value was zero or negative in config file, so use fallback value
			    		enumerationResultsLimit = DEFAULT_ENUMERATION_RESULTS_LIMIT;
			    	}
				}
			}
			
			return enumerationResultsLimit;
		}
	}

	/**
	 * Get the maximum number of HTTP simultaneous connections per route (server:port).
	 */
	public int getMaxHttpConnectionsPerRoute() {
	    return getMaxConnections(HTTP_MAX_CONN_ROUTE, DEFAULT_HTTP_MAX_CONN_ROUTE);
	}

	/**
	 * Get the maximum number of HTTP simultaneous total connections.
	 */
	public int getMaxHttpConnectionsTotal() {
        return getMaxConnections(HTTP_MAX_CONN_TOTAL, DEFAULT_HTTP_MAX_CONN_TOTAL);
	    }
	
	/**
	 * Get the maximum number of JDBC simultaneous connections per data source.
	 */
	public int getMaxJdbcConnectionsPerDW() {
        return getMaxConnections(JDBC_MAX_CONN_DW, DEFAULT_JDBC_MAX_CONN_DW);
	}
	
	/**
	 * Reads the property on every call, without caching. A positive number replaces the default,
	 * while empty, zero or negative values keep it: for the route limit, "0" gives 250 and "40"
	 * gives 40. Non-numeric text throws NumberFormatException.
	 */
	private int getMaxConnections(String propertyName, int defaultPropertyValue) {
        int maxConnections = defaultPropertyValue;
        synchronized (configProps) {
            String value = configProps.getProperty(propertyName);
            if (value != null && value.length() > 0) {
                int maxValue = Integer.parseInt(value);
                if (maxValue > 0) {
                    maxConnections = maxValue;
                }
            }
        }
        return maxConnections;
    }

    public boolean importOOTBReportsRequired() {
		synchronized (configProps) {
			return Boolean.parseBoolean(configProps.getProperty(IMPORT_OOTB_REQUIRED));
		}
		
	}
    
    public void setImportOOTBReportsRequired(boolean importOOTBRequired) {
		synchronized (configProps) {
			configProps.setProperty(IMPORT_OOTB_REQUIRED, Boolean.toString(importOOTBRequired));
		}
    }

    public boolean importOOTBReportsOnStartup() {
		synchronized (configProps) {
			return Boolean.parseBoolean(configProps.getProperty(IMPORT_OOTB_ON_STARTUP));
		}
    }
    
    public void setImportOOTBReportsOnStartup(boolean importOOTBReportsOnStartup) {
		synchronized (configProps) {
			configProps.setProperty(IMPORT_OOTB_ON_STARTUP, Boolean.toString(importOOTBReportsOnStartup));
		}
	}
	
    
    /**
     * The id compared is the text after the last slash of the decoded URL; with no slash,
     * lastIndexOf returns -1 and the whole string is used. A null URL is never an admin.
     */
    public boolean isAdminUser(String userURL) {
		Set<String> set = getAdminUsers();
		if (userURL == null)
			return false;
		
		try {
			// Percent-escapes are decoded before the comparison, so an id written as %41 matches
			// an admin entry A. UTF-8 is always supported, so the empty catch is never reached.
			userURL = URLDecoder.decode(userURL, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		int ix = userURL.lastIndexOf("/");
		if ((ix >= 0) || (userURL.length() > (ix+1))) {
			String ownerId = userURL.substring(ix+1);
			if (set.contains(ownerId))
				return true;
		}
		return false;
	}

	/**
	 * Built lazily from the comma-separated property and cached until setAdminUsers or
	 * clearAllProperties replaces or drops it. An empty or missing property gives an empty set.
	 */
	public Set<String> getAdminUsers() {
		if (adminUsers == null) {
			adminUsers = new HashSet<String>();
			String value = null;
			synchronized (configProps) {
				value = configProps.getProperty(ENDPOINT_ADMIN_USERS);
			}
			
			if (value != null && !value.isEmpty()) {
				// Entries are trimmed, so "a, b,c" yields {a, b, c}; two adjacent commas add an
				// empty-string entry.
				String [] users = value.split(",");
				if (users != null) {
					for (String user: users) {
						adminUsers.add(user.trim());
					}
				}
			}
		}
		
		// Returns a new copy each time, so callers can change the result without touching the
		// cache; addAdminUser relies on this before calling setAdminUsers.
		return new HashSet<String>(adminUsers);
	}

	/**
	 * Joins the ids with ", ", which getAdminUsers' split and trim turn back into the same set.
	 * Only memory changes here; unloadProperties must run for the list to reach the file.
	 */
	public void setAdminUsers (Set<String> users) throws IOException {
		StringBuilder buf = new StringBuilder();
		for (String user:users) {
			if (buf.length() > 0)
				buf.append (", ");
			buf.append(user);
		}
		String value = buf.toString();
		
		synchronized (configProps) {
			configProps.setProperty(ENDPOINT_ADMIN_USERS, value);
			
			adminUsers = new HashSet<String>();
			adminUsers.addAll(users);
		}
	}
	
	/**
	 * Takes the id after the last slash of the URL without URL-decoding it, and calls
	 * setAdminUsers only when the id is new, so repeated calls with the same user change nothing.
	 */
	public void addAdminUser (String userURL) throws IOException {
		if (userURL == null)
			return;
		int ix = userURL.lastIndexOf("/");
		if ((ix >= 0) || (userURL.length() > (ix+1))) {
			Set<String> admins = getAdminUsers();
			String ownerId = userURL.substring(ix+1);
			if (!admins.contains(ownerId)) {
				admins.add(ownerId);
				setAdminUsers(admins);
			}
		}
	}
	
	/**
	 * Get the number of results returned when querying a data warehouse.
	 * A negative value indicates no limit; zero falls back to the default.
	 */
	public int getQueryResultsLimit() {
		// Any nonzero cached value, including -1 for no limit, is returned without reading the
		// property again.
		if (queryResultsLimit != 0)
			return queryResultsLimit;
		
		String value = null;
		
		synchronized (configProps) {
			value = configProps.getProperty(QUERY_RESULTS_LIMIT);
			if (value == null || value.length()==0){
				// no default value found in config file, use fallback value
				queryResultsLimit = DEFAULT_QUERY_RESULTS_LIMIT;
			}
			else {
				// Non-numeric text throws NumberFormatException and leaves the cache at 0. "0"
				// maps to 5000 and any negative, such as "-20", maps to -1, meaning no limit.
				queryResultsLimit = Integer.parseInt(value);
				if (queryResultsLimit == 0) {
					// value was set to 0 in config file, so use fallback value
					queryResultsLimit = DEFAULT_QUERY_RESULTS_LIMIT;
				}
				else if (queryResultsLimit < 0) {
					// unlimited value was specified in config file
					queryResultsLimit = -1;
				}
			}
		}
		
		return queryResultsLimit;
	}
	
	/**
	 * Applies the same normalization as the getter, so 0 becomes 5000 and -7 becomes -1. The
	 * property and the cache are updated together under the monitor, and the file is left
	 * unchanged.
	 */
	public void setQueryResultsLimits(int limit) throws IOException {
		if (limit == 0) {
			limit = DEFAULT_QUERY_RESULTS_LIMIT;
		} else if (limit < 0) {
			limit = -1;
		}
		
		String value = Integer.toString(limit);
		
		synchronized (configProps) {
			configProps.setProperty(QUERY_RESULTS_LIMIT, value);
			queryResultsLimit = limit;
		}
	}
    
    /**
	 * Get the number of seconds (timeout) when querying LQE.
	 * A missing or negative value indicates default of 30 seconds.
	 */
    public int getQueryResultsTimeoutLQE() {
    	// -1 marks the value as not yet read; once getQueryResultsTimeout returns 0 or more, it is
    	// cached for the life of the process.
    	if (queryResultsTimeoutLQE < 0) {
    		queryResultsTimeoutLQE = getQueryResultsTimeout(QUERY_RESULTS_TIMEOUT_LQE, DEFAULT_QUERY_RESULTS_TIMEOUT_LQE);
    	}
    	return queryResultsTimeoutLQE;
    }
    
    public int getQueryResultsTimeoutConfig() {
    	if (queryResultsTimeoutConfig < 0) {
    		queryResultsTimeoutConfig = getQueryResultsTimeout(QUERY_RESULTS_TIMEOUT_CONFIG, DEFAULT_QUERY_RESULTS_TIMEOUT_CONFIG);
    	}
    	return queryResultsTimeoutConfig;
    }

    /**
	 * Get the number of seconds (timeout) when querying a DW.
	 * A missing or negative value indicates default of 300 seconds.
	 */
    public int getQueryResultsTimeoutDW() {
    	if (queryResultsTimeoutDW < 0) {
    		queryResultsTimeoutDW = getQueryResultsTimeout(QUERY_RESULTS_TIMEOUT_DW, DEFAULT_QUERY_RESULTS_TIMEOUT_DW);
    	}
    	return queryResultsTimeoutDW;
    }

    /**
     * Shared by the three query timeout getters. A missing or empty key is filled with its default
     * and saved to the file; a negative value gives the default without being saved; zero or a
     * positive value is returned as written.
     */
    private int getQueryResultsTimeout(String propKey, int defaultTimeout) {
	    int timeout = 0;
	    
		String value = null;
		
		synchronized (configProps) {
			value = configProps.getProperty(propKey);
			if (value == null || value.length()==0){ // check for null or empty
				// no default value found in config file, use fallback value
				timeout = defaultTimeout;
				// remove old key if still exists and set the new key/value if not already set
		    	configProps.remove(QUERY_RESULTS_TIMEOUT);
		    	configProps.setProperty(propKey, Integer.toString(defaultTimeout));
				try {
					// The file is written while the configProps monitor is held; a failed write is
					// only logged, and the default is still returned and cached by the caller.
					unloadProperties();
				} catch (IOException e) {
					_logger.error("Could not save the JRS properties file.", e);
				}
			}
			else {
				// Non-numeric text throws NumberFormatException, and the caller's field then keeps
				// -1, so the next call tries again.
				timeout = Integer.parseInt(value);
				if (timeout < 0) { // it's negative, set the default
					timeout = defaultTimeout;
				}
			}
		}
		
		return timeout;
	}
	
	/**
	 * Gives false when the key is absent, and otherwise the parseBoolean result.
	 */
	public boolean useOnlyMemoryCaching() {
		boolean useMemoryCaching = false;
		synchronized (configProps) {
			String value = configProps.getProperty(QUERY_RESULTS_MEMORY_CACHE);
			if (value != null) { // check for null
				useMemoryCaching = Boolean.parseBoolean(value);
			}
		}
		return useMemoryCaching;
	}
	
	/**
	 * Get the number of results returned when querying.
	 * A negative value indicates no limit; zero falls back to the default.
	 */
	public int getQuerySizeLimit() {
		// Same rules as getQueryResultsLimit with a default of 50000: "0" gives 50000, any
		// negative gives -1 for no limit, and the first nonzero result is cached.
		if (querySizeLimit != 0) {
			return querySizeLimit;
		}
		
		String value = null;
		
		synchronized (configProps) {
			value = configProps.getProperty(QUERY_SIZE_LIMIT);
			if (value == null || value.length()==0){
				// no default value found in config file, use fallback value
				querySizeLimit = DEFAULT_QUERY_SIZE_LIMIT;
			}
			else {
				querySizeLimit = Integer.parseInt(value);
				if (querySizeLimit == 0) {
					// value was set to 0 in config file, so use fallback value
					querySizeLimit = DEFAULT_QUERY_SIZE_LIMIT;
				}
				else if (querySizeLimit < 0) {
					// unlimited value was specified in config file
					querySizeLimit = -1;
				}
			}
		}
		
		return querySizeLimit;
	}
	
	/**
	 * Normalizes like setQueryResultsLimits and updates memory and cache only, not the file.
	 */
	public void setQuerySizeLimits(int limit) throws IOException {
		if (limit == 0) {
			limit = DEFAULT_QUERY_SIZE_LIMIT;
		} else if (limit < 0) {
			limit = -1;
		}
		
		String value = Integer.toString(limit);
		
		synchronized (configProps) {
			configProps.setProperty(QUERY_SIZE_LIMIT, value);
			querySizeLimit = limit;
		}
	}
	
	/**
	 * Returned as the raw string; the shown code does not parse or validate it.
	 */
	public String getConfigDataSourceQueryMap() {
		String configDsQueryMap = null;
		synchronized (configProps) {
			configDsQueryMap = configProps.getProperty(CONFIG_DS_QUERY_MAP);
		}
		return configDsQueryMap;
	}

	public void setConfigDataSourceQueryMap(String configDsQueryMap) {
		synchronized (configProps) {
			configProps.setProperty(CONFIG_DS_QUERY_MAP, configDsQueryMap);
		}
	}
	
	/**
	 * Falls back to 300 for a missing, empty, zero or negative value; "120" gives 120. The result
	 * is cached after the first call, and non-numeric text throws NumberFormatException.
	 */
	public long getUserAccountCacheTimeout() {
		if (userAccountTimeout != 0)
			return userAccountTimeout;
		
		String value = null;
		
		synchronized (configProps) {
			value = configProps.getProperty(USER_ACCOUNT_CACHE_TIMEOUT);
			if (value == null || value.length()==0){
				// no default value found in config file, use fallback value
				userAccountTimeout = DEFAULT_USER_ACCOPUNT_CACHE_TIMEOUT;
			}
			else {
				userAccountTimeout = Integer.parseInt(value);
				if (userAccountTimeout <= 0) {
					// value was zero or negative in config file, so use fallback value
					userAccountTimeout = DEFAULT_USER_ACCOPUNT_CACHE_TIMEOUT;
				}
			}
		}
		
		return userAccountTimeout;
	}
	
	/**
	 * Same pattern with a default of 600: missing, zero or negative values give 600, and the first
	 * result is cached.
	 */
	public long getLQEReadTimeout() {
		if (lqeReadTimeout != 0)
			return lqeReadTimeout;
		
		String value = null;
		
		synchronized (configProps) {
			value = configProps.getProperty(LQE_READ_TIMEOUT);
			if (value == null || value.length()==0){
				// no default value found in config file, use fallback value
				lqeReadTimeout = DEFAULT_LQE_READ_TIMEOUT;
			}
			else {
				lqeReadTimeout = Integer.parseInt(value);
				if (lqeReadTimeout <= 0) {
					// value was zero or negative in config file, so use fallback value
					lqeReadTimeout = DEFAULT_LQE_READ_TIMEOUT;
				}
			}
		}
		
		return lqeReadTimeout;
	}
	
	/**
	 * @return whether the application is configured sufficiently for access by users
	 */
    public boolean isAppConfigured() {
		// A server root URL is always required. The further checks depend on the auth type
		// returned by getAuthType.
		if(getServerRootURL() == null || getServerRootURL().length() == 0) {
			return false;
		}
		
		if(isAuthenticationEnabled()) {
			// JTS needs the OAuth consumer key and secret plus a valid discovery URL; JSA needs a
			// valid auth server URL and a non-null client key and secret, where empty strings
			// still pass. Any other auth type, or disabled authentication, needs only the root
			// URL.
			if ("authtype.jts".equals(getAuthType())) {
				if(getOauthConsumerPoperties() == null) {
					return false;
				}
				if(getJts_discovery() == null) {
					return false;
				}
			} else if ("authtype.jsa".equals(getAuthType())) {
				if(getJSAAuthServerUrl() == null) {
					return false;
				}
				if(getJSAClientKey() == null) {
					return false;
				}
				if(getJSAClientSecret() == null) {
					return false;
				}
			}
		}
		
		return true;
	}
    
	/**
	 * Unlike getServerRootURL, a missing or empty value returns the built-in default rather than
	 * null, and a stored value gets a trailing slash when it lacks one.
	 */
	public String getJTSRootURL() {
		String jtsRootURL = null;
		synchronized (configProps) {
			jtsRootURL = configProps.getProperty(JTS_ROOT_URL_KEY);
		}
		if (jtsRootURL == null || jtsRootURL.length() <= 0) {
			return DEFAULT_JTS_ROOT_URL;
		}
		// check if ends with '/', if not, append '/'
		if (jtsRootURL.endsWith("/"))
			return jtsRootURL;
		else
			return jtsRootURL.concat("/");
	}
	
	public void setJTSRootURL(String serverName) {
		synchronized (configProps) {
			configProps.setProperty(JTS_ROOT_URL_KEY, serverName);
		}
	}
    
	/**
	 * The comparison is a lower-cased prefix match, so the default itself, returned with its added
	 * slash, and any URL that extends it all count as default.
	 */
	public boolean hasDefaultJTSRootURL() {
		String jtsRootURL = getInstance().getJTSRootURL();
		if (jtsRootURL == null || jtsRootURL.isEmpty())
			return true;

		if (jtsRootURL.toLowerCase().startsWith(DEFAULT_JTS_ROOT_URL))
			return true;
		
		return false;
	}

	public String getLastServerRenameEventID() {
		synchronized (configProps) {
			return configProps.getProperty(LAST_SERVERRENAME_EVENT_ID);
		}
	}

	public void setLastServerRenameEventID(String lastServerRenameEventID) {
		synchronized (configProps) {
			configProps.setProperty(LAST_SERVERRENAME_EVENT_ID,lastServerRenameEventID);
		}
	}

	/**
	 * Secure cookies are disabled by default, i.e. when this property is not set.
	 */
	public boolean disableSecureCookies () {
		// A missing key gives true; a present value is parsed, so only "true" in any letter case
		// keeps cookies non-secure.
		synchronized(configProps) {
			if (configProps.getProperty(DISABLE_SECURE_COOKIES)==null){
				return true;
			} else {
				return Boolean.parseBoolean(configProps.getProperty(DISABLE_SECURE_COOKIES));
			}
		}
	}

	public boolean overrideDbVersionChecks() {
		String overrideFlag = null;
		synchronized(configProps) {
			overrideFlag = configProps.getProperty(DB_OVERRIDE_VERSION_CHECK);
		}
		// A missing flag and any text other than "true" both give false.
		return (overrideFlag == null) ? false : Boolean.parseBoolean(overrideFlag);
	}
	
	/**
	 * Both auto-refresh settings are returned as raw strings, or null when absent; parsing is left
	 * to the caller.
	 */
	public String getMetaModelAutoRefreshTime() {
		synchronized (configProps) {
			return configProps.getProperty(METAMODEL_AUTOREFRESH__TIME);
		}
	}

	public String getMetaModelAutoRefreshRepeatInMinutes() {
		synchronized (configProps) {
			return configProps.getProperty(METAMODEL_AUTOREFRESH__REPEAT_IN_MINUTES);
		}
	}
    
    /**
     * Writes configProps as it is in memory, without the encoding step of unloadProperties, to a
     * file named after the config file with an underscore and the rename identifier appended.
     */
    private void backupProperties(ServerRenameConfig serverRenameConfig) throws IOException{
		synchronized (_lock) {
			FileOutputStream out = null;
			try {
				String backupFile = configFile + "_" + serverRenameConfig.getIdentifier();
				out = new FileOutputStream(backupFile);
				configProps.store(out, "");
			} finally {
				if (out != null)
					out.close();
			}
		}
	}

    /**
     * Order matters: the backup is written before any value changes, so it holds the state from
     * before the rename. All updates then stay in memory until unloadProperties is called.
     */
    public void processServerRename(ServerRenameConfig serverRenameConfig) throws IOException {
    	_logger.info(SGSMessages.getString("ServerRename_startProcess"));
    	backupProperties(serverRenameConfig);
    	setLastServerRenameEventID(serverRenameConfig.getMappingEventID());
    	// The prefix map is applied to every other key first; each pair is then used on its own to
    	// adjust the server root URL and app name, which the first pass skips.
    	updatePropertiesForPair(serverRenameConfig.getUrlMappingMap());
    	
    	Set<String> sourceURls = serverRenameConfig.getUrlMappingMap().keySet();
    	for (String sourceURL : sourceURls) {
    		String targetURL = serverRenameConfig.getUrlMappingMap().get(sourceURL);
    		URIPair urlPair = new URIPair(sourceURL, targetURL);
			_logger.info(SGSMessages.getString("ServerRename_updateConfigForPair",sourceURL, targetURL));
    		updateAppURLForPair(urlPair);
    	}
    	
    	
    }
    
	/**
	 * A null or empty value gives defaultValue, so a key stored as empty text cannot be told apart
	 * from an absent key through this method.
	 */
	public String getPropertyValue (String propertyName, String defaultValue) {
		synchronized (configProps) {
			String value = configProps.getProperty(propertyName);
			if (value == null || value.length() <=0) {
				return defaultValue;
			}
			return value;
		}
	}

	/**
	 * Keys follow the pattern oauth2.<serviceName>.clientId, and the secret uses .secretId; both
	 * give null when the key is missing or empty.
	 */
	public String getOAuth2ClientId(String serviceName) {
		return getPropertyValue("oauth2." + serviceName + ".clientId", null);
	}
	
	public String getOAuth2SecretId(String serviceName) {
		return getPropertyValue("oauth2." + serviceName + ".secretId", null);
	}
	
	/**
	 * A missing value gives 60 seconds, and non-numeric text is logged and also gives 60; any
	 * integer that parses, including zero or a negative one, is returned unchanged.
	 */
	public int getOAuth2CodeTimeout(String serviceName) {
		String propertyValue = getPropertyValue("oauth2." + serviceName + ".codeTimeout", null);
		if (propertyValue == null) {
			return 60; // default to 60 sec timeout 
		}
		try {
			int timeout = Integer.parseInt(propertyValue);
			return timeout;
		} catch (NumberFormatException e) {
			Logger.getLogger(getClass()).error(e.getMessage(), e);
		}
		return 60;
	}
	
	/**
	 * Same rules as the code timeout, with a fallback of 3600 seconds, that is 60 * 60, for a
	 * missing or non-numeric value.
	 */
	public int getOAuth2TokenTimeout(String serviceName) {
		String propertyValue = getPropertyValue("oauth2." + serviceName + ".tokenTimeout", null);
		if (propertyValue == null) {
			return 60 * 60; // default to hourly 
		}
		try {
			int timeout = Integer.parseInt(propertyValue);
			return timeout;
		} catch (NumberFormatException e) {
			Logger.getLogger(getClass()).error(e.getMessage(), e);
		}
		return 60 * 60;
	}
	
    
    /**
     * Not synchronized itself; processServerRename is its only shown caller. Each value is passed
     * through replaceUrls, and the key is rewritten only when the result is non-null and differs.
     */
    private void updatePropertiesForPair(UrlPrefixMap urlMappingMap) {
    	// iterate over each key in property, get its value, replace every mapped source URL prefix with its target
    	Enumeration<Object>keys = configProps.keys();
    	while ( keys.hasMoreElements()) {
    		Object key = keys.nextElement();
    		// exclude server root url and appName, they will be updated separately
    		if (SERVER_ROOT_URL_KEY.equals(key) || APPNAME_KEY.equals(key)) {
    			continue;// skip this key
    		}
    		// getProperty returns null for a value that is not a String, so the instanceof check
    		// also filters those entries out.
    		Object val = configProps.getProperty((String)key);
    		if (val instanceof String) {
    			String valStr = (String)val;
    			String updateValStr = urlMappingMap.replaceUrls(valStr);
				if (updateValStr != null && !valStr.equals(updateValStr)) {
					configProps.put(key, updateValStr);
					_logger.info(SGSMessages.getString("ServerRename_updateThisConfigForPair", key.toString(),valStr,updateValStr));
				}
    		}
    			
    	}
    	
    }

    /**
     * update server root url and app name with source request url
     * @param urlPair
     */
    private void updateAppURLForPair(URIPair urlPair) {
    	// Needs server.root.url and appName to be set, because the matching below calls indexOf
    	// and equals directly on their getters' results.
    	_logger.trace("this source uri, "+ urlPair.sourceUri + " contains server root url, "+ getServerRootURL());

    	URI srcUri = URI.create(urlPair.sourceUri);
    	String srcRootUrl = srcUri.getScheme()+ "://" + srcUri.getAuthority();
    	_logger.trace("obtain source root url, "+srcRootUrl);
    	String srcPath = srcUri.getPath();
    	// A path /rs/x splits into "", "rs" and "x", so index 1 is the context path rs. An empty
    	// path or "/" gives fewer than two parts, and the context path stays null.
    	String[] srcPathes = srcPath.split("/");
    	String srcContextPath = null;
    	if (srcPathes.length > 1) { // pathes[0] is empty
    		srcContextPath = srcPathes[1];
    		_logger.trace("obtain source context path, "+srcContextPath);
    	}
    	
    	URI targetUri = URI.create(urlPair.targetUri);
    	String targetRootUrl = targetUri.getScheme()+ "://"+targetUri.getAuthority();
    	_logger.trace("obtain target root url, "+targetRootUrl);
    	String path = targetUri.getPath();
    	String[] pathes = path.split("/");
    	String targetContextPath = null;
    	if (pathes.length > 1) { // pathes[0] is empty
    		targetContextPath = pathes[1];
    		_logger.trace("obtain target context path, "+targetContextPath);
    	}
    	// test to see if this source root matches server root url 
    	if( getServerRootURL().indexOf(srcRootUrl) >=0) {
    		// Reached when the source root occurs anywhere in the server root URL. Two cases
    		// follow: the app name matches the source context, so both root and name are
    		// rewritten, or it already matches the target context, or neither URI has a path, so
    		// only the root is rewritten.
    		_logger.trace("source root url matches server root url");
			// matches root path, test if source context path matches app name
			if (getAppName().equals(srcContextPath)) {
				_logger.trace("source context path matches app context name");
				String orginalServerRootURL=getServerRootURL();
				// String.replace changes every occurrence of the source root, and the setter and
				// log entry run only when the text actually changed.
				String updatedRootURL = orginalServerRootURL.replace(srcRootUrl, targetRootUrl);
				if(!updatedRootURL.equals(getServerRootURL())) {
					setServerRootURL(updatedRootURL);
					_logger.info(SGSMessages.getString("ServerRename_updateThisConfigForPair", SERVER_ROOT_URL_KEY,orginalServerRootURL,updatedRootURL));
				}
				
				String originalContextpath = getAppName();
				// Replaces the source context inside the app name; because the name equals the
				// source context here, the name becomes the target context, for example rs becomes
				// newrs.
				String updatedContextPath = originalContextpath.replace(srcContextPath, targetContextPath);
				if (!updatedContextPath.equals(getAppName())) {
					setAppName(updatedContextPath );
					_logger.info(SGSMessages.getString("ServerRename_updateThisConfigForPair", APPNAME_KEY,originalContextpath,updatedContextPath));
				}
			} else if ((getAppName().equals(targetContextPath)) || (srcContextPath==null && targetContextPath==null) ){
				// the app name already matches the target context path, only the root url is updated
				_logger.trace("target context path matches app context name");
				// Same root rewrite as above without touching the app name, so a pair whose
				// context already equals the app name moves only the server address.
				String orginalServerRootURL=getServerRootURL();
				String updatedRootURL = orginalServerRootURL.replace(srcRootUrl, targetRootUrl);
				if(!updatedRootURL.equals(getServerRootURL())) {
					setServerRootURL(updatedRootURL);
					_logger.info(SGSMessages.getString("ServerRename_updateThisConfigForPair", SERVER_ROOT_URL_KEY,orginalServerRootURL,updatedRootURL));
				}
			}
    	}

    }
}
