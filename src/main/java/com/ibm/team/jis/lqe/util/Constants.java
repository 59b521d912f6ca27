package com.ibm.team.jis.lqe.util;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

import java.security.Principal;
import java.util.regex.Pattern;

import javax.management.ObjectName;

/**
 * Fields here are implicitly public static final. The String fields are compile-time constants, so
 * other classes copy their values when compiled; after changing a value, recompile every class
 * that uses it.
 */
public interface Constants {
	/**
	 * A single monitor shared by every class that synchronizes on it; only its identity matters.
	 */
	Object OAUTH_SIG_LOCK = new Object();

	String TABLE_NAME_LEGACY_BLOB = "LQE_BLOB_CONFIG";//$NON-NLS-1$
	String TABLE_NAME_LEGACY_STRING = "LQE_STRING_CONFIG";//$NON-NLS-1$

	String LIFECYCLE_QUERY_ENGINE = "Lifecycle Query Engine";
	String IBM_JRS_BRAND = "IBM Jazz Reporting Service";
	/**
	 * Leading slash and no trailing slash, as servlet context paths use.
	 */
	String DEFAULT_CONTEXT_PATH = "/lqe";
	String JAZZ_PLATFORM = "Jazz Platform";
	String SYSPROP_COUCHDB_URL = "lqe.couchdb.url";
	
	/** 
	 * This system property is used to enable/disable query level license checking. 
	 */
	String SYSPROP_SPARQL_QUERY_LICENSE_CHECK_ENABLED = "lqe.sparql.queryLicenseCheckEnabled";
	/** this system property is used by LQE to disable CBA role check */
	String SYSPROP_CBA_ROLECHECK_DISABLED = "lqe.cba.roleCheckDisabled";

	/**
	 * Read once when the interface is initialized, so it follows the platform, for example \r\n on
	 * Windows, unlike NEWLINE, which is always \n.
	 */
	String LF = System.getProperty("line.separator"); //$NON-NLS-1$
	
	/** deploy properties / environment variables */
	String CONFIG_UPGRADE_MODE = "lqe.upgradeMode"; //$NON-NLS-1$
	String CONFIG_CONFIG_MODE = "lqe.configMode"; //$NON-NLS-1$
	String CONFIG_COMPACTION_CLASSPATH = "lqe.compactionClasspath";  //$NON-NLS-1$
	
	String CONFIG_JDBC_CONNECTION_STRING = "lqe.jdbc.connectionString"; //$NON-NLS-1$
	String CONFIG_JDBC_DRIVER = "lqe.jdbc.driver"; //$NON-NLS-1$
	String CONFIG_JDBC_PROP_PREFIX = "lqe.jdbc.prop"; //$NON-NLS-1$
	String CONFIG_DATA_ROOT = "lqe.data.root"; //$NON-NLS-1$
	String CONFIG_RESTORE = "lqe.restore"; //$NON-NLS-1$
	String CONFIG_RESTORE_NODE = "lqe.restore.node"; //$NON-NLS-1$

	/**
	 * Same text as SCATTR_NODE_ID and LQE_NODE_FILENAME; the three are separate constants, so
	 * changing one leaves the others as they are.
	 */
	String CONFIG_NODE_ID = "lqe.node.id"; //$NON-NLS-1$
	String CONFIG_NODE_NAME = "lqe.node.name"; //$NON-NLS-1$
	String CONFIG_READER_REFRESH = "lqe.reader.refresh"; //$NON-NLS-1$
	/** JNDI name used to look up the LQE data source */
	String CONFIG_JDBC_JNDI_LOOKUP = "java:comp/env/jdbc/LQEDB"; //$NON-NLS-1$ 
	
	/** advanced configuration to hide all JTS and LDX connections (i.e. all but CCM et al) */
	String CONFIG_HIDE_SERVICES = "lqe.hideServiceDiscover"; //$NON-NLS-1$
	/** advanced configuration to suppress setup wizard for JTS config updates required */
	String CONFIG_NO_SETUP = "lqe.noSetupWizard"; //$NON-NLS-1$
	/** advanced configuration to set application name */
	String CONFIG_APP_TITLE = "lqe.appTitle"; //$NON-NLS-1$

	String DEFAULT_VIRTUOSO_JNDI_NAME = "java:comp/env/jdbc/VIRTUOSO"; //$NON-NLS-1$
	String CONFIG_USE_EXTERNAL_DATASOURCE = "lqe.use.external.datasource"; //$NON-NLS-1$
	
	String CONFIG_MINIMUM_TRS_REFRESH_RATE = "lqe.minimum.trs.refresh.rate";//$NON-NLS-1$ 

	String CONFIG_SHOW_HISTORICAL_METRICS = "lqe.historical.metrics.show";//$NON-NLS-1$
	
	String CONFIG_LINK_INDEX_PROVIDER = "lqe.linkIndexProvider";//$NON-NLS-1$
	

	/** request attributes and parameters */
	/* This parameter is used to pass the proxy OAuth callback URL as a servlet request parameter. */
	String CONTEXT_PROXY_OAUTH_CALLBACK = "lqe.request.proxyOAuthCallback";//$NON-NLS-1$
	/** if lqe.configScope.unversioned is true, LQE initialized the configuration directory for JTS services that is not version enabled. */
	String CONFIG_SCOPE_UNVERSIONED = "lqe.configScope.unversioned";//$NON-NLS-1$
	
	String HTTPCTX_JTS = "lqe.httpcontextmap.jts";//$NON-NLS-1$

	/**
	 * The header sent is the value, which lacks the X-LQE prefix of the headers below; HTTP header
	 * names compare case-insensitively.
	 */
	String HEADER_X_JAZZ_PROXY_TIMEOUT = "X-socket-timeout";//$NON-NLS-1$
	String HEADER_X_REQUESTED_WITH = "X-Requested-With";//$NON-NLS-1$
	String HEADER_X_RESULT_MODIFIED = "X-LQE-Result-Modified";//$NON-NLS-1$
	String HEADER_X_QUERY_TIME = "X-LQE-Query-Exec-Time";//$NON-NLS-1$
	String HEADER_X_ASSEMBLE_TIME = "X-LQE-Assemble-Results-Time";//$NON-NLS-1$
	String HEADER_X_LOAD = "X-LQE-Load";//$NON-NLS-1$
	String HEADER_X_CACHE_HIT = "X-LQE-Cache-Hit";//$NON-NLS-1$
	String HEADER_X_CONFIGURATION_NOT_FOUND = "X-LQE-Configuration-Not-Found";//$NON-NLS-1$

	/** attribute for SPARQL request param */
	String REQUEST_PARAM_SPARQL = "sparql"; //$NON-NLS-1$

	/** attribute for cookie OAuth identifier */
	String AUTH_COOKIE_NAME = "lqe.authIdentifier"; //$NON-NLS-1$

	/** identifier, if present with key, disables inbound authentication */
	String REQ_ATTR_DISABLE_INBOUND_AUTH = "com.ibm.team.jis.lqe.disableInboundAuth";//$NON-NLS-1$

	/** identifier, if present with key, disables GZIP encoding */
	String REQ_ATTR_DISABLE_GZIP = "com.ibm.team.jis.lqe.disableGZip";//$NON-NLS-1$
	
	/**
	 * Request attribute names carry the full package prefix, unlike the lqe. keys under Internal
	 * constants.
	 */
	String REQ_ATTR_AUTHURL = "com.ibm.team.jis.lqe.userAuthUrl"; //$NON-NLS-1$
	String REQ_ATTR_TOKEN = "com.ibm.team.jis.lqe.accessToken"; //$NON-NLS-1$
	String REQ_ATTR_SECRET = "com.ibm.team.jis.lqe.tokenSecret"; //$NON-NLS-1$
	String REQ_ATTR_UPGRADE = "com.ibm.team.jis.lqe.upgradeOnly"; //$NON-NLS-1$
	/**
	 * Disables CSRF check in role based authorization tests.
	 * If present in request attributes, this flag is used to disable CSRF check in role based authorization tests.
	 */
	String CSRF_CHECK_DISABLE = "com.ibm.team.jis.lqe.disableCSRFCheck";

	/**
	 * Internal constants
	 */
	String SCATTR_JDBC_DS = "lqe.jdbcDataSource"; //$NON-NLS-1$
	String SCATTR_JDBC_CONFIG = "lqe.jdbcDataSourceConfig"; //$NON-NLS-1$
	String SCATTR_APP_CONFIG_LISTENER = "lqe.appConfigListener"; //$NON-NLS-1$
	String SCATTR_APP_DATA_DIRECTORY = "lqe.appDataDirectory"; //$NON-NLS-1$
	String SCATTR_APP_STATE = "lqe.appState"; //$NON-NLS-1$
	String SCATTR_APP_VERSION = "lqe.appVersion"; //$NON-NLS-1$
	String SCATTR_AUTH_MANAGER = "lqe.authManager"; //$NON-NLS-1$
	String SCATTR_CONFIGURATION_DATA_PROVIDER = "lqe.configurationDataProvider"; //$NON-NLS-1$
	String SCATTR_KV_STORES = "lqe.kv.stores"; //$NON-NLS-1$
	String SCATTR_KV_READERS = "lqe.kv.readers"; //$NON-NLS-1$
	String SCATTR_DISCOVERY_HELPER = "lqe.discoveryHelper"; //$NON-NLS-1$
	String SCATTR_JSA_TOKEN_PROVIDER_FACTORY = "lqe.jsa.tokenProviderFactory"; //$NON-NLS-1$
	String SCATTR_INBOUND_AUTH_HANDLER = "lqe.inboundAuthHandler"; //$NON-NLS-1$
	String SCATTR_LICENSE_CHECKER = "lqe.licenseChecker"; //$NON-NLS-1$
	String SCATTR_FILECONFIG = "lqe.fileconfig"; //$NON-NLS-1$
	String SCATTR_HTTP_CLIENT_FACTORY = "lqe.httpClientFactory"; //$NON-NLS-1$
	String SCATTR_HTTP_CONTEXT_FACTORY_MAP = "lqe.httpContextFactoryMap";//$NON-NLS-1$
	String SCATTR_INDEX_DATASET_PROVIDERS = "lqe.indexDatasetProviders"; //$NON-NLS-1$
	String SCATTR_INDEXER = "lqe.indexer"; //$NON-NLS-1$
	String SCATTR_CINIT_DONE = "lqe.servletContextInitDone"; //$NON-NLS-1$
	String SCATTR_MAILER = "lqe.mailer"; //$NON-NLS-1$
	/**
	 * The value does not follow the constant name; lookups go by the value.
	 */
	String SCATTR_BACKUP_LISTENER = "lqe.maintainer"; //$NON-NLS-1$
	String SCATTR_COMPACTION_LISTENER = "lqe.maintainerCompaction"; //$NON-NLS-1$
	String SCATTR_HISTORY_DISPATCHER = "lqe.history"; //$NON-NLS-1$
	String SCATTR_METRICS_DISPATCHER = "lqe.metrics"; //$NON-NLS-1$
	String SCATTR_METRICS_KV = "lqe.metrics.kv"; //$NON-NLS-1$
	String SCATTR_SCHEDULER = "lqe.scheduler"; //$NON-NLS-1$
	String SCATTR_HISTORY_SCHEDULER = "lqe.scheduler.history"; //$NON-NLS-1$
	String SCATTR_NODE_ID = "lqe.node.id"; //$NON-NLS-1$

	// LQE Profiles
	String SCATTR_RGP_STORE = "lqe.rgpStore";

	String SCATTR_RG_PROVIDER = "lqe.rgProvider";

	/**
	 * The key in use is this value, which does not match the constant name; code that looks the
	 * attribute up by its text must use the value.
	 */
	String SCATTR_ACL_FETCHER = "lqe.acrgIndexer"; 
	String SCATTR_ACL_SYNCH = "lqe.aclSync"; 

	String SCATTR_UPGRADE = "lqe.upgradeController"; //$NON-NLS-1$
	String SCATTR_HEARTBEAT = "lqe.heartbeat"; //$NON-NLS-1$
	String SCATTR_USER_GROUP_STORE = "lqe.userGroupStore"; //$NON-NLS-1$
	String SCATTR_LDAP_CONNECTION_STORE = "lqe.ldapConnectionStore"; //$NON-NLS-1$
	String SCATTR_USER_GROUP_SYNCHRONIZER = "lqe.userGroupSynchronizer"; //$NON-NLS-1$
	String SCATTR_USER_GROUP_SYNCHRONIZER_RESTART_EVENT = "lqe.userGroupSynchronizer.restart.event"; //$NON-NLS-1$
	String SCATTR_USER_SEARCH_SERVICE = "lqe.userSearchService"; //$NON-NLS-1$
	String SCATTR_NODE_STATUS_PROVIDER = "lqe.nodeStatusProvider";//$NON-NLS-1$
	/** impl of IDatasetAndMemoryMetricsReporter */
	String SCATTR_DATASET_AND_MEMORY_METRICS_REPORTER = "lqe.datasetAndMemoryMetricsReporter";//$NON-NLS-1$
	String SCATTR_LOAD_MONITOR = "lqe.loadMonitor"; //$NON-NLS-1$
	String SCATTR_ROGUE_MONITOR = "lqe.rogueMonitor"; //$NON-NLS-1$
	
	String SCATTR_QUERY_RESULT_CACHES = "lqe.queryResultCaches"; //$NON-NLS-1$
	String SCATTR_RUNNING_QUERY_PROVIDER = "lqe.runningQueryProvider"; //$NON-NLS-1$

	/** value is a SPARQLHttpContextFactory used by the SPARQL HTTP client */
	String SCATTR_SPARQL_HTTP_CONTEXT_FACTORY = "lqe.sparqlHttpContextFactory";//$NON-NLS-1$
	/** value is a SPARQLHttpClientProvider used by the SPARQL HTTP client */
	String SCATTR_SPARQL_HTTP_CLIENT_PROVIDER = "lqe.sparqlHttpClientProvider"; //$NON-NLS-1$
	/** attribute holding the store of configured selections */
	String SCATTR_SELECTIONS_STORE = "lqe.selectionsStore"; //$NON-NLS-1$
	/** supports matching origins */
	String SCATTR_ORIGIN_INMEMORY = "lqe.originInMemory"; //$NON-NLS-1$

	String SCATTR_JTS_SYNCH = "lqe.jtsSync";

	/** Common XML namespaces used */
	String XMLNS_ATOM = "http://www.w3.org/2005/Atom";//$NON-NLS-1$
	String XMLNS_DC = "http://purl.org/dc/terms/";//$NON-NLS-1$
	String XMLNS_FOAF = "http://xmlns.com/foaf/0.1/";//$NON-NLS-1$
	String XMLNS_JD = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";//$NON-NLS-1$
	String XMLNS_JFS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";//$NON-NLS-1$
	String XMLNS_JFS_ALTERNATE = "http://galbenia.net/xmlns/foundation/1.0/";//$NON-NLS-1$
	String XMLNS_JFS3 = "http://galbenia.net/xmlns/prod/jazz/jfs/3.0/";//$NON-NLS-1$
	/**
	 * Ends with # while XMLNS_LQE_GENSYM ends with /; local names are appended directly.
	 * LQE_VOCAB_PROVIDER spells out this namespace plus Vocabulary in full, so the two must change
	 * together.
	 */
	String XMLNS_LQE = "http://galbenia.net/ns/lqe#";//$NON-NLS-1$
	String XMLNS_LQE_GENSYM = "http://galbenia.net/ns/lqe/gensym/";//$NON-NLS-1$
	String XMLNS_LQE_INTERNAL = "http://galbenia.net/xmlns/jis/lqe/internal/1.0#";//$NON-NLS-1$
	String XMLNS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";//$NON-NLS-1$
	String XMLNS_OSLC = "http://open-services.net/ns/core#";//$NON-NLS-1$
	String XMLNS_SD = "http://www.w3.org/ns/sparql-service-description#";//$NON-NLS-1$
	String XMLNS_JU = "http://galbenia.net/ns/ui#";//$NON-NLS-1$
	String XMLNS_GC = "http://galbenia.net/ns/gc#";//$NON-NLS-1$

	/** SD provider vocabulary */
	Resource LQE_VOCAB_PROVIDER = ResourceFactory.createResource("http://galbenia.net/ns/lqe#Vocabulary");//$NON-NLS-1$

	/** Common RDF statements used for the definition of contexts */
	String DC_TERM_PUBLISHER = "http://purl.org/dc/terms/publisher";//$NON-NLS-1$
	String DC_TERM_TYPE = "http://purl.org/dc/terms/type";//$NON-NLS-1$
	String DC_TERM_TITLE = "http://purl.org/dc/terms/title";//$NON-NLS-1$
	String DC_TERM_DESCRIPTION = "http://purl.org/dc/terms/description";//$NON-NLS-1$

	/** Common strings */
	String NEWLINE = "\n";//$NON-NLS-1$
	String DOLLAR_SIGN = "$";//$NON-NLS-1$
	String COMMA = ",";//$NON-NLS-1$
	String SEMICOLON = ";";//$NON-NLS-1$

	String COLON = ":";//$NON-NLS-1$
	String EMPTY_STRING = "";//$NON-NLS-1$
	String PERCENT = "%";//$NON-NLS-1$

	/** SD vocabulary IRIs */
	String SD_Service = XMLNS_SD+"Service";//$NON-NLS-1$
	String SD_endpoint = XMLNS_SD+"endpoint";//$NON-NLS-1$
	String SD_supportedLanguage = XMLNS_SD+"supportedLanguage";//$NON-NLS-1$
	String SD_feature = XMLNS_SD+"feature";//$NON-NLS-1$
	String SD_resultFormat = XMLNS_SD+"resultFormat";//$NON-NLS-1$
	String SD_SPARQL11Query = XMLNS_SD+"SPARQL11Query";//$NON-NLS-1$
	String SD_UnionDefaultGraph = XMLNS_SD+"UnionDefaultGraph";//$NON-NLS-1$
	String SD_defaultEntailmentRegime = XMLNS_SD+"defaultEntailmentRegime";//$NON-NLS-1$

	/** known JMX attributes */
	String KEY_ATTR_RUNNING_QUERY_ID = "queryUuid";//$NON-NLS-1$

	/** deletion metric name */
	String DELETION_METRIC_NAME = "deletionmetric";//$NON-NLS-1$

	/** base metrics name */
	String BASE_METRIC_NAME = "basemetric";//$NON-NLS-1$

	/** default dataset label */
	String DEFAULT_DATASET_LABEL = "default";//$NON-NLS-1$

	/** shapes dataset label */
	String SHAPE_DATASET_LABEL = "shapes";//$NON-NLS-1$  

	String VOCABULARY = "vocabulary";//$NON-NLS-1$

	/** Common JSON properties for query keys */
	String KEY_ATTR_GUID = "guid";//$NON-NLS-1$

	/** An anonymous user */
	Principal ANON_USER = new Principal() {
		@Override
		public String getName() {
			// Every use shares this one instance. The class does not override equals, so another
			// Principal named anonymous is not equal to it.
			return "anonymous"; //$NON-NLS-1$
		}
	};

	String UTF8_ENCODING = "UTF-8";//$NON-NLS-1$

	/** LQE JMX Attributes */
	ObjectName ONAME_INDEX_DATASET_METRICS = ObjectNameFactory.createObjectName("DatasetMetrics", "indexTdb");

	Principal INTERNAL_USER = new Principal() {
		public String getName() { return "lqe-internal"; }
	};

    String FTS_QUERY_PATTERN_STRING = "\\s*"  // allow multi-line query
            + "SELECT\\s+"
            + "\\?subject\\s+"
            + "\\?predicate\\s+"
            + "\\?object\\s+"
            + "(\\?graph\\s+)?"
            + "\\?score\\s+"
            + "WHERE\\s+\\{\\s*"
            + "\\(\\s*"
            + "\\?object\\s+"
            + "\\?score\\s*"
            + "\\)\\s*"
            + "<http://galbenia.net/ns/fts\\#textMatch>\\s+"
            + "['\\\"](.*)['\\\"](@.*)?\\s*\\.\\s*"
            + "(GRAPH\\s+" +
               "\\?graph\\s+\\{\\s*)?"
            + "\\?subject\\s+"
            + "\\?predicate\\s+"
            + "\\?object\\s*(\\.\\s*)?"
            + "(\\?subject\\s+" +
               "a\\s+" +
               "<.*>\\s*(\\.\\s*)?)?" +
            "(\\}\\s*)?" +
            "\\}\\s*"
            + "ORDER\\s+BY\\s+Desc\\(\\s*"
            + "\\?score\\s*"
            + "\\)\\s*"
            + "((VALUES|BINDINGS)\\s+"
              + "\\?predicate\\s+"
              + "\\{.*\\}\\s*"
            + ")?" 
            + "\\s*";     // allow trailing whitespace and line breaks

    /**
     * DOTALL lets "." cross line breaks, which the quoted search text and the VALUES/BINDINGS
     * block need for multi-line queries. Group 1 is the optional "?graph ", group 2 is the search
     * text, and group 3 is the optional language tag including "@". Adding a group before these
     * shifts their numbers. Group 2 is greedy, so it runs to the last quote character that still
     * lets the rest match.
     */
    Pattern FTS_QUERY_PATTERN = Pattern.compile(FTS_QUERY_PATTERN_STRING, Pattern.DOTALL);


	String SCRUBBER_LOCK = "lqeScrubber";//$NON-NLS-1$

	String LQE_CONFIG_FILENAME = "lqe.properties";//$NON-NLS-1$
	String LQE_DATASOURCE_FILENAME = "dbconnection.properties";//$NON-NLS-1$
	String LQE_NODE_FILENAME = "lqe.node.id";//$NON-NLS-1$
	String LQE_KEY_FILENAME = "lqe.key";//$NON-NLS-1$

	/** JTS endpoint for internal logout */
	String JTS_LOGOUT_PATH = "service/com.ibm.team.repository.service.internal.ILogoutRestService";//$NON-NLS-1$
	/** parameter name for consumer */
	String LOGOUT_CONSUMER_PARAM = "consumer"; //$NON-NLS-1$
	/** parameter name for token to expire */
	String LOGOUT_EXPIRE_TOKEN_PARAM = "expire-token"; //$NON-NLS-1$

	/**
	 * Implicitly static. Declaration order fixes ordinal() and the order of values(), so
	 * reordering changes both.
	 */
	enum AppState {
		CONFIGURATION_MODE, UPGRADE_MODE, INIT_FAILED, INIT_IN_PROGRESS, READY_FOR_BUSINESS;
	}
}
