package com.ibm.team.jis.lqe.util;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

import java.security.Principal;

/**
 * Every field here is implicitly public, static and final, and the nested enum is implicitly
 * static. An interface field is initialized once per loading class loader, so all code
 * synchronizing on OAUTH_SIG_LOCK there shares one monitor. SCRUBBER_LOCK is an interned String
 * literal, so synchronizing on it shares the monitor with every other use of the same literal in
 * the JVM.
 */
@SuppressWarnings("javadoc")
public interface Constants {

	/**
	 * Unique lock used to prevent concurrent instances from trying to sign
	 * requests in the discovery process
	 */
	public final static Object OAUTH_SIG_LOCK = new Object();

	/**
	 * Version 1 table name for binary based configuration options
	 */
	public static final String TABLE_NAME_LEGACY_BLOB = "LQE_BLOB_CONFIG";

	/**
	 * Version 1 table name for string based configuration options
	 */
	public static final String TABLE_NAME_LEGACY_STRING = "LQE_STRING_CONFIG";


	/**
	 * Default title returned by SCUtil.getAppTitle when the file configuration has no
	 * CONFIG_APP_TITLE key.
	 */
	public final static String LIFECYCLE_QUERY_ENGINE = "Lifecycle Query Engine";
	/**
	 * SCUtil.getBrandTitle returns this only when no custom title is configured. Otherwise that
	 * method returns an empty string.
	 */
	public final static String IBM_JRS_BRAND = "IBM Jazz Reporting Service";

	/**
	 * Starts with a slash and has none at the end, the form of a servlet context path.
	 */
	public final static String DEFAULT_CONTEXT_PATH = "/lqe";

	public final static String JAZZ_PLATFORM = "Jazz Platform";

	public static final String SYSPROP_COUCHDB_URL = "lqe.couchdb.url";

	/**
	 * System property key that says if LQE should do license checks for SPARQL queries.
	 */
	public static final String SYSPROP_SPARQL_QUERY_LICENSE_CHECK_ENABLED = "lqe.sparql.queryLicenseCheckEnabled";

	/**
	 * System property key that says if CBA role checks for custom report UI and lifecycle query engine report UI should be disabled or enabled.
	 */
	public static final String SYSPROP_CBA_ROLECHECK_DISABLED = "lqe.cba.roleCheckDisabled";

	/** System Line Separator **/
	public final static String LF = System.getProperty("line.separator");

	public static final String CONFIG_UPGRADE_MODE = "lqe.upgradeMode";

	public static final String CONFIG_CONFIG_MODE = "lqe.configMode";

	public static final String CONFIG_COMPACTION_CLASSPATH = "lqe.compactionClasspath";
	public static final String CONFIG_JDBC_CONNECTION_STRING = "lqe.jdbc.connectionString";
	public static final String CONFIG_JDBC_DRIVER = "lqe.jdbc.driver";
	public static final String CONFIG_JDBC_PROP_PREFIX = "lqe.jdbc.prop";

	public static final String CONFIG_DATA_ROOT = "lqe.data.root";

	public static final String CONFIG_RESTORE = "lqe.restore";

	public static final String CONFIG_RESTORE_NODE = "lqe.restore.node";

	/**
	 * The same string is used for SCATTR_NODE_ID and LQE_NODE_FILENAME. They serve as a
	 * configuration key, a context attribute and a file name, so changing one value leaves the
	 * others unchanged.
	 */
	public static final String CONFIG_NODE_ID = "lqe.node.id";

	public static final String CONFIG_NODE_NAME = "lqe.node.name";

	public static final String CONFIG_READER_REFRESH = "lqe.reader.refresh";

	/**
	 * JNDI name under java:comp/env, the component environment. It resolves only where a resource
	 * reference of this name is declared for the web module.
	 */
	public static final String CONFIG_JDBC_JNDI_LOOKUP = "java:comp/env/jdbc/LQEDB";

	public final static String CONFIG_HIDE_SERVICES = "lqe.hideServiceDiscover";

	public final static String CONFIG_NO_SETUP = "lqe.noSetupWizard";

	/**
	 * SCUtil treats the mere presence of this key as a custom title. It then returns its value as
	 * the title and an empty brand title.
	 */
	public final static String CONFIG_APP_TITLE = "lqe.appTitle";

	/**
	 * Also a java:comp/env name, so it resolves only within the component environment of the web
	 * application.
	 */
	public static final String DEFAULT_VIRTUOSO_JNDI_NAME = "java:comp/env/jdbc/VIRTUOSO";

	/**
	 * Configuration key determining whether the database connection
	 * should be established via an external data source
	 */
	public static final String CONFIG_USE_EXTERNAL_DATASOURCE = "lqe.use.external.datasource";

	public static final String CONFIG_MINIMUM_TRS_REFRESH_RATE = "lqe.minimum.trs.refresh.rate";

	/**
	 * Configuration key for the link index provider
	 */
	public static final String CONFIG_LINK_INDEX_PROVIDER = "lqe.linkIndexProvider";

	/** Context Prop */
	public static final String CONTEXT_PROXY_OAUTH_CALLBACK = "lqe.request.proxyOAuthCallback";

	/** Config Scope Prop for unversioned scopes */
	public static final String CONFIG_SCOPE_UNVERSIONED = "lqe.configScope.unversioned";

	/** HttpContextMap Props */
	public static final String HTTPCTX_JTS = "lqe.httpcontextmap.jts";

	/* HTTP Header constants. */

	/**
	 * HTTP header carrying a socket timeout for proxied requests
	 */
	public static final String HEADER_X_JAZZ_PROXY_TIMEOUT = "X-socket-timeout";

	/**
	 * This header is used to detect AJAX requests.
	 */
	public static final String HEADER_X_REQUESTED_WITH = "X-Requested-With";

	/**
	 * The value of this header is false if the result has no modifications,
	 * otherwise the value of this header is true. This header is for XML
	 * responses.
	 */
	public static final String HEADER_X_RESULT_MODIFIED = "X-LQE-Result-Modified";

	/**
	 * This header contains the time used to execute a query.
	 */
	public static final String HEADER_X_QUERY_TIME = "X-LQE-Query-Exec-Time";

	/**
	 * This header contains the time to assemble the query results.
	 */
	public static final String HEADER_X_ASSEMBLE_TIME = "X-LQE-Assemble-Results-Time";

	/**
	 * This header contains system load information.
	 */
	public static final String HEADER_X_LOAD = "X-LQE-Load";

	/**
	 * Returns a boolean in a response header to indicate whether or not a form
	 * based login has been cached (true) or not (false).
	 */
	public static final String HEADER_X_CACHE_HIT = "X-LQE-Cache-Hit";

	/**
	 * Set in the response to indicate that the requested configuration is not available
	 * on the server.
	 */
	public static final String HEADER_X_CONFIGURATION_NOT_FOUND = "X-LQE-Configuration-Not-Found";

	public static final String REQUEST_PARAM_SPARQL = "sparql";

	public static final String AUTH_COOKIE_NAME = "lqe.authIdentifier";

	/**
	 * Attribute of the request that will be set to a Boolean.TRUE or
	 * Boolean.FALSE determining whether inbound authentication is enabled or
	 * not.
	 */
	public static final String REQ_ATTR_DISABLE_INBOUND_AUTH = "com.ibm.team.jis.lqe.disableInboundAuth";

	/**
	 * Attribute of the request that will be set to a Boolean.TRUE or
	 * Boolean.FALSE determining whether GZip compression is enabled or
	 * not.
	 */
	public static final String REQ_ATTR_DISABLE_GZIP = "com.ibm.team.jis.lqe.disableGZip";

	/**
	 * Attribute of the request that will be set with the token auth identity.
	 */
	public static final String REQ_ATTR_AUTHURL = "com.ibm.team.jis.lqe.userAuthUrl";

	/**
	 * Attribute of the request that will be set with the passed access token.
	 */
	public static final String REQ_ATTR_TOKEN = "com.ibm.team.jis.lqe.accessToken";

	/**
	 * Attribute of the request that will be set with the passed token secret
	 */
	public static final String REQ_ATTR_SECRET = "com.ibm.team.jis.lqe.tokenSecret";

	/**
	 * Attribute indicating request should be intercepted and return 200 for the upgrade state
	 */
	public static final String REQ_ATTR_UPGRADE = "com.ibm.team.jis.lqe.upgradeOnly";

	/**
	 * Attribute indicating request should not be checked for CSRF token
	 */
	public static final String CSRF_CHECK_DISABLE = "com.ibm.team.jis.lqe.disableCSRFCheck";

	/**
	 * Servlet context attribute key for JDBC data source (javax.sql.DataSource)
	 */
	public static final String SCATTR_JDBC_DS = "lqe.jdbcDataSource";

	/**
	 * Servlet context attribute key for JDBC config initialization key/value
	 * pairs
	 */
	public static final String SCATTR_JDBC_CONFIG = "lqe.jdbcDataSourceConfig";

	/**
	 * Servlet context attribute key that holds a listener instance that will be
	 * notified when the current instance of app config changes or is deleted.
	 */
	public static final String SCATTR_APP_CONFIG_LISTENER = "lqe.appConfigListener";

	/**
	 * Servlet context attribute key for directory where config/log information
	 * can be stored for this app
	 */
	public static final String SCATTR_APP_DATA_DIRECTORY = "lqe.appDataDirectory";

	/**
	 * Servlet context attribute key that determines the app state
	 */
	public static final String SCATTR_APP_STATE = "lqe.appState";

	/**
	 * Servlet context attribute key that determines the app version
	 */
	public static final String SCATTR_APP_VERSION = "lqe.appVersion";

	/**
	 * Servlet context attribute key for the authentication manager instance
	 */
	public static final String SCATTR_AUTH_MANAGER = "lqe.authManager";

	/**
	 * The servlet context attribute to store configuration data.
	 */

	public static final String SCATTR_CONFIGURATION_DATA_PROVIDER = "lqe.configurationDataProvider";

	/**
	 * Servlet context attribute key that contains a map of {@link IKeyValueStore} keyed by
	 * the id of the store.
	 */
	public static final String SCATTR_KV_STORES = "lqe.kv.stores";

	/**
	 * Servlet context attribute key that contains a map of {@link IKVStoreReader}
	 * instances where the readers are keyed by the id of the store.
	 */
	public static final String SCATTR_KV_READERS = "lqe.kv.readers";

	/**
	 * Servlet context attribute key that contains the global instance of the
	 * {@link DiscoveryHelper}
	 */
	public static final String SCATTR_DISCOVERY_HELPER = "lqe.discoveryHelper";

	/**
	 * Servlet context attribute key that contains the global instance of the
	 * {@link IJSATokenProviderFactory}
	 */
	public static final String SCATTR_JSA_TOKEN_PROVIDER_FACTORY = "lqe.jsa.tokenProviderFactory";

	/**
	 * Servlet context attribute key that contains the global instance of the
	 * {@link InboundAuthHandler}
	 */
	public static final String SCATTR_INBOUND_AUTH_HANDLER = "lqe.inboundAuthHandler";

	/**
	 * A reference to the global {@link LicenseChecker} */
	public static final String SCATTR_LICENSE_CHECKER = "lqe.licenseChecker";

	/**
	 * SCUtil casts this attribute to FileConfiguration. Anything stored under it must be that type
	 * or null, or a ClassCastException is thrown.
	 */
	public static final String SCATTR_FILECONFIG = "lqe.fileconfig";

	public static final String SCATTR_HTTP_CLIENT_FACTORY = "lqe.httpClientFactory";

	public static final String SCATTR_HTTP_CONTEXT_FACTORY_MAP = "lqe.httpContextFactoryMap";

	public static final String SCATTR_INDEX_DATASET_PROVIDERS = "lqe.indexDatasetProviders";

	public static final String SCATTR_INDEXER = "lqe.indexer";

	public static final String SCATTR_MAILER = "lqe.mailer";

	/**
	 * Lookups match on the string value, which differs from the constant name. Renaming the
	 * constant is harmless, but changing the value breaks every store and read that uses this
	 * string.
	 */
	public static final String SCATTR_BACKUP_LISTENER = "lqe.maintainer";

	/**
	 * As above, the value, not the constant name, is the attribute key.
	 */
	public static final String SCATTR_COMPACTION_LISTENER = "lqe.maintainerCompaction";

	/** Servlet context attribute key for getting query history dispatcher instance. */
	public static final String SCATTR_HISTORY_DISPATCHER = "lqe.history";

	/** Servlet context attribute key for scheduling content sources metrics dispatcher. */
	public static final String SCATTR_METRICS_DISPATCHER = "lqe.metrics";

	/** Servlet context attribute key for storing metrics in the KV store. */
	public static final String SCATTR_METRICS_KV = "lqe.metrics.kv";

	/** Servlet context attribute key for getting LQE scheduler instance. */
	public static final String SCATTR_SCHEDULER = "lqe.scheduler";

	/** Servlet context attribute key for getting LQE history scheduler instance. */
	public static final String SCATTR_HISTORY_SCHEDULER = "lqe.scheduler.history";

	/**
	 * Same string as CONFIG_NODE_ID and LQE_NODE_FILENAME; see CONFIG_NODE_ID.
	 */
	public static final String SCATTR_NODE_ID = "lqe.node.id";

	public static final String SCATTR_RGP_STORE = "lqe.rgpStore";

	public static final String SCATTR_RG_PROVIDER = "lqe.rgProvider";

	/**
	 * The value does not follow the constant name, and only the value is matched.
	 */
	public static final String SCATTR_ACL_FETCHER = "lqe.acrgIndexer";

	public static final String SCATTR_ACL_SYNCH = "lqe.aclSync";

	public static final String SCATTR_UPGRADE = "lqe.upgradeController";

	public static final String SCATTR_HEARTBEAT = "lqe.heartbeat";

	/**
	 * Servlet context attribute used to lookup the user group key-value store instance for this node.
	 */
	public static final String SCATTR_USER_GROUP_STORE = "lqe.userGroupStore";

	/**
	 * Servlet context attribute used to look up the LDAP connection store for this node.
	 * The store contains LDAP connection configurations.
	 */
	public static final String SCATTR_LDAP_CONNECTION_STORE = "lqe.ldapConnectionStore";

	/**
	 * Servlet context attribute used to lookup the user group synchronization instance.
	 */
	public static final String SCATTR_USER_GROUP_SYNCHRONIZER = "lqe.userGroupSynchronizer";

	/**
	 * Servlet context attribute to pass the event type that triggered a restart of the User/Group synchronization.
	 */
	public static final String SCATTR_USER_GROUP_SYNCHRONIZER_RESTART_EVENT = "lqe.userGroupSynchronizer.restart.event";

	/**
	 * The servlet context attribute for a user search service providing searches by name and/or email.
	 */
	public static final String SCATTR_USER_SEARCH_SERVICE = "lqe.userSearchService";

	/**
	 * The servlet context attribute for a service providing status beans for REST
	 * services.
	 */
	public static final String SCATTR_NODE_STATUS_PROVIDER = "lqe.nodeStatusProvider";


	/**
	 * The servlet context attribute for a service that can provide statistics
	 * about memory usage of local nodes and the amount of data in their
	 * indices.
	 */
	public static final String SCATTR_DATASET_AND_MEMORY_METRICS_REPORTER = "lqe.datasetAndMemoryMetricsReporter";

	/** Servlet context attribute key for rebalance monitoring. */
	public static final String SCATTR_LOAD_MONITOR = "lqe.loadMonitor";

	/** Servlet context attribute key for rogue monitoring. */
	public static final String SCATTR_ROGUE_MONITOR = "lqe.rogueMonitor";

	/** Servlet context attribute key for caching SPARQL query results. */
	public static final String SCATTR_QUERY_RESULT_CACHES = "lqe.queryResultCaches";

	/** Servlet context attribute key for getting running query provider instance. */
	public static final String SCATTR_RUNNING_QUERY_PROVIDER = "lqe.runningQueryProvider";

	/** Servlet context attribute key for getting SPARQL HttpContextFactory instance. */
	public static final String SCATTR_SPARQL_HTTP_CONTEXT_FACTORY = "lqe.sparqlHttpContextFactory";

	/** Servlet context attribute key for getting SPARQL HTTP client provider instance. */
	public static final String SCATTR_SPARQL_HTTP_CLIENT_PROVIDER = "lqe.sparqlHttpClientProvider";

	/** Servlet context attribute key for saved UI selections **/
	public static final String SCATTR_SELECTIONS_STORE = "lqe.selectionsStore";

	public static final String XMLNS_ATOM = "http://www.w3.org/2005/Atom";
	public static final String XMLNS_DC = "http://purl.org/dc/terms/";
	public static final String XMLNS_FOAF = "http://xmlns.com/foaf/0.1/";
	public static final String XMLNS_JD = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";
	public static final String XMLNS_JFS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";
	/**
	 * A distinct URI from XMLNS_JFS, so terms in one namespace never equal terms in the other.
	 */
	public static final String XMLNS_JFS_ALTERNATE = "http://galbenia.net/xmlns/foundation/1.0/";
	public static final String XMLNS_JFS3 = "http://galbenia.net/xmlns/prod/jazz/jfs/3.0/";
	/**
	 * Ends with '#', so a term appended becomes a fragment. For example, XMLNS_LQE + "Vocabulary"
	 * gives the URI of LQE_VOCAB_PROVIDER.
	 */
	public static final String XMLNS_LQE = "http://galbenia.net/ns/lqe#";
	public static final String XMLNS_LQE_GENSYM = "http://galbenia.net/ns/lqe/gensym/";
	public static final String XMLNS_LQE_INTERNAL = "http://galbenia.net/xmlns/jis/lqe/internal/1.0#";
	public static final String XMLNS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	public static final String XMLNS_OSLC = "http://open-services.net/ns/core#";
	public static final String XMLNS_SD = "http://www.w3.org/ns/sparql-service-description#";
	public static final String XMLNS_JU = "http://galbenia.net/ns/ui#";
	public static final String XMLNS_GC = "http://galbenia.net/ns/gc#";

	/**
	 * Built from a literal rather than from XMLNS_LQE, so a change to XMLNS_LQE does not carry
	 * over here.
	 */
	public static final Resource LQE_VOCAB_PROVIDER = ResourceFactory
			.createResource("http://galbenia.net/ns/lqe#Vocabulary");

	public final static String DC_TERM_PUBLISHER = XMLNS_DC + "publisher";

	public final static String DC_TERM_TYPE = XMLNS_DC + "type";

	public final static String DC_TERM_TITLE = XMLNS_DC + "title";
	public final static String DC_TERM_DESCRIPTION = XMLNS_DC + "description";

	/**
	 * Always "\n", unlike LF, which takes the platform's line.separator and is "\r\n" on Windows.
	 */
	public final static String NEWLINE = "\n";

	public final static String DOLLAR_SIGN = "$";

	public final static String COMMA = ",";

	public final static String SEMICOLON = ";";

	public final static String COLON = ":";

	public final static String EMPTY_STRING = "";

	public final static String PERCENT = "%";

	// SPARQL service description constants.

	public final static String SD_Service = XMLNS_SD + "Service";

	public final static String SD_endpoint = XMLNS_SD + "endpoint";

	public final static String SD_supportedLanguage = XMLNS_SD + "supportedLanguage";

	public final static String SD_feature = XMLNS_SD + "feature";

	public final static String SD_resultFormat = XMLNS_SD + "resultFormat";

	public final static String SD_SPARQL11Query = XMLNS_SD + "SPARQL11Query";

	public final static String SD_UnionDefaultGraph = XMLNS_SD + "UnionDefaultGraph";

	public final static String SD_defaultEntailmentRegime = XMLNS_SD + "defaultEntailmentRegime";

	/**
	 * Distinct from KEY_ATTR_GUID ("guid"), so a lookup by one name does not find a value stored
	 * under the other.
	 */
	public static final String KEY_ATTR_RUNNING_QUERY_ID = "queryUuid";

	public static final String DELETION_METRIC_NAME = "deletionmetric";

	public static final String BASE_METRIC_NAME = "basemetric";

	public static final String DEFAULT_DATASET_LABEL = "default";

	public static final String SHAPE_DATASET_LABEL = "shapes";

	public static final String VOCABULARY = "vocabulary";

	/**
	 * Name of the attribute which retrieves GUID of a running query.
	 */
	public static final String KEY_ATTR_GUID = "guid";


	/**
	 * Constants are declared in this order, and values() and ordinal() follow it. Inserting or
	 * reordering states changes the ordinals of later states, and code keyed on name() depends on
	 * the exact spelling.
	 */
	static public enum AppState {
		/**
		 * The state where the app is in configuration mode, and ready for
		 * setup/configuration. It is not ready to receive traffic.
		 */
		CONFIGURATION_MODE,

		/**
		 * App performing data upgrade prior to application start
		 */
		UPGRADE_MODE,

		/**
		 * The startup failed
		 */
		INIT_FAILED,

		/**
		 * Initialization is in progress
		 */
		INIT_IN_PROGRESS,

		/**
		 * The state where the app is fully initialized and ready to receive
		 * traffic
		 */
		READY_FOR_BUSINESS
	}

	/**
	 * An anonymous Principal that allows for anonymous searching
	 */
	public static final Principal ANON_USER = new Principal() {

		// This anonymous Principal keeps Object's equals and hashCode, so it equals only this
		// shared instance. Another Principal named "anonymous" is not equal to it.
		public String getName() {
			return "anonymous";
		}
	};

	/**
	 * Default encoding for SPARQL queries and general white-space handing of
	 * result values
	 */
	public static final String UTF8_ENCODING = "UTF-8";

	/**
	 * Module wide lock to synchronize calls into the scrubber.
	 */
	public static final String SCRUBBER_LOCK = "lqeScrubber";

	/** Name of the property file holding the configuration data */
	public static final String LQE_CONFIG_FILENAME = "lqe.properties";

	/** Name of the file holding jdbc configuration settings */
	public static final String LQE_DATASOURCE_FILENAME = "dbconnection.properties";

	/** Name of the file holding the node's ID within this cluster */
	public static final String LQE_NODE_FILENAME = "lqe.node.id";

}
