/*
 * Holds the shared keys, names, vocabulary terms and a few ready-made objects used across the
 * application. These include configuration and system property names, servlet context and request
 * attribute names, status and metric labels, namespace prefixes with terms built from them, JMX
 * object names, two fixed principals and a compiled full text query pattern. Every field of an
 * interface is implicitly public, static and final, so each value is set once when the interface
 * is first initialized and cannot be reassigned, even where final is not written. The vocabulary
 * resource, the JMX names and the pattern are all built during that initialization, so a failure
 * there makes the whole interface unusable.
 */
package com.ibm.team.jis.lqe.util;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

import java.security.Principal;
import java.util.regex.Pattern;

import javax.management.ObjectName;

/**
 * A collection of constants used within LQE.
 */
public interface Constants {
	/**
	 * A plain object with no state, used only as a monitor. Because an interface field exists once
	 * per class loader, every block that synchronizes on it waits on every other such block.
	 */
	public static Object OAUTH_SIG_LOCK = new Object();

	public static String LQE_CONFIG_FILENAME = "lqe.properties";

	/**
	 * Names of separately stored configuration sets. The metrics name has the same text as
	 * SCATTR_METRICS below, so the two compare equal as strings.
	 */
	public static String DB_CONFIG_NAME_LQE_CONFIG = "lqe.config";
	public static String DB_CONFIG_NAME_LQE_CONFIG_METRICS = "lqe.config.metrics";
    public static String DB_CONFIG_NAME_LQE_CONFIG_USER_PREFS = "lqe.config.userprefs";
    public static String DB_CONFIG_NAME_LQE_CONFIG_TEMP = "lqe.config.temp";
    public static String DB_CONFIG_NAME_LQE_REQUEST_TOKEN_STORAGE = "lqe.oauth.requestTokens";
	public static String DB_CONFIG_NAME_LQE_INBOUND_AUTH_STORAGE = "lqe.oauth.accessTokens";
	
    /**
     * Read committed keeps a transaction from seeing another transaction's uncommitted writes. It
     * still lets two reads of the same row inside one transaction return different committed
     * values.
     */
    public static int DB_DEFAULT_TRANSACTION_ISOLATION = java.sql.Connection.TRANSACTION_READ_COMMITTED;
	
    public static String LIFECYCLE_QUERY_ENGINE = "Lifecycle Query Engine";

	/**
	 * These are the names of JVM system properties, not their values.
	 */
	public static String SYSPROP_HTTP_USE_ACCEPT_HEADER_20 = "lqe.http.useAcceptHeader20";
    public static String SYSPROP_SPARQL_QUERY_LICENSE_CHECK_ENABLED = "lqe.sparql.queryLicenseCheckEnabled";

	/** The Line separator character for the current system */
	public static String LF = System.getProperty("line.separator");

	 
    /**
     * Application states. ordinal() follows declaration order, so reordering the constants changes
     * any value derived from an ordinal.
     */
    public enum AppState {
        CONFIGURATION_MODE, 
        UPGRADE_MODE, 
        INIT_FAILED, 
        READY_FOR_BUSINESS
    };

    /** The shared configuration keys */
    public static String CONFIG_UPGRADE_MODE = "lqe.upgradeMode";
    public static String CONFIG_CONFIG_MODE  = "lqe.configMode";
    /**
     * Keys looked up in the shared configuration. CONFIG_JDBC_PROP_PREFIX is the leading part of a
     * family of keys rather than one complete key.
     */
    public static String CONFIG_JDBC_CONNECTION_STRING = "lqe.jdbc.connectionString";
    public static String CONFIG_JDBC_DRIVER = "lqe.jdbc.driver";
    public static String CONFIG_JDBC_PROP_PREFIX = "lqe.jdbc.prop";
    public static String CONFIG_DATA_ROOT = "lqe.data.root";
    public static String CONFIG_RESTORE = "lqe.restore";
    /**
     * Unlike the keys around them, these two values are JNDI names in the java:comp/env naming
     * environment.
     */
    public static String CONFIG_JDBC_JNDI_LOOKUP = "java:comp/env/jdbc/LQEDB";
    public static String DEFAULT_VIRTUOSO_JNDI_NAME = "java:comp/env/jdbc/VIRTUOSO";
    public static String CONFIG_USE_EXTERNAL_DATASOURCE = "lqe.use.external.datasource";
    /**
     * Values starting with lqe.request or lqe.response name entries tied to one request or
     * response, as opposed to the stored configuration keys above.
     */
    public static String CONTEXT_PROXY_OAUTH_CALLBACK = "lqe.request.proxyOAuthCallback";
    public static String CONTEXT_PROXY_REWRITE = "lqe.request.rewritePattern";
    public static String CONTEXT_OAUTH_CONSUMER_PROPS = "lqe.request.oauth.consumerProperties";
    public static String CONTEXT_OAUTH_TOKEN = "lqe.request.oauth.token";
    public static String CONTEXT_JLIP_TOKEN = "lqe.request.jlip.token";
    public static String CONTEXT_DELEGATED_RESPONSE_INTERCEPTOR = "lqe.response.delegatedInterceptor";

    /** Proxy specific headers */
    public static String HEADER_X_JAZZ_PROXY_TIMEOUT = "X-socket-timeout";

    /** Request headers */
    public static String HEADER_X_REQUESTED_WITH = "X-Requested-With";

    /** Application Request parameters */
    public static String REQUEST_PARAM_SPARQL = "sparql";

    /** Application Cookies */
    public static final String AUTH_COOKIE_NAME = "lqe.authIdentifier";

    /** Request attributes */
    public static String REQ_ATTR_DISABLE_INBOUND_AUTH = "com.ibm.team.jis.lqe.disableInboundAuth";
    /**
     * Request attribute names use the full package-style prefix, which keeps them from clashing
     * with attribute names set by other code on the same request.
     */
    public static String REQ_ATTR_DISABLE_GZIP = "com.ibm.team.jis.lqe.disableGZip";
    public static String REQ_ATTR_AUTHURL = "com.ibm.team.jis.lqe.userAuthUrl";
    public static String REQ_ATTR_TOKEN = "com.ibm.team.jis.lqe.accessToken";
    public static String REQ_ATTR_SECRET = "com.ibm.team.jis.lqe.tokenSecret";
    public static String REQ_ATTR_UPGRADE = "com.ibm.team.jis.lqe.upgradeOnly";
	
    /**
     * Shares the request attribute prefix above even though its name lacks the REQ_ATTR part.
     */
    public static String CSRF_CHECK_DISABLE = "com.ibm.team.jis.lqe.disableCSRFCheck";
    
    /** Servlet Context attributes */
	public static String SCATTR_APP_DIRECTORY = "lqe.appDirectory";
	/**
	 * Servlet context attribute keys. A context holds one value per name and a second setAttribute
	 * with the same name replaces the first, so these strings must stay distinct from one another.
	 */
	public static String SCATTR_APP_STATE = "lqe.appState";
    public static String SCATTR_APP_VERSION = "lqe.appVersion";
	public static String SCATTR_AUTH_MANAGER = "lqe.authManager";
	public static String SCATTR_BLOB_CACHE = "lqe.blobCache";
	public static String SCATTR_CONFIGURATION = "lqe.configuration";
	public static String SCATTR_CONFIG_LISTENER_REGISTRAR = "lqe.configListenerRegistrar";
	public static String SCATTR_DB_CONFIGURATIONS = "lqe.db.configurations";
	public static String SCATTR_DISCOVERY_HELPER = "lqe.discoveryHelper";
    public static String SCATTR_JLIP_AS_DISCOVERY_HELPER = "lqe.jlip.asDiscoveryHelper";
	public static String SCATTR_INBOUND_AUTH_HANDLER = "lqe.inboundAuthHandler";
    public static String SCATTR_LICENSE_CHECKER = "lqe.licenseChecker";
	public static String SCATTR_FILECONFIG = "lqe.fileconfig";
	public static String SCATTR_HASH_CACHE = "lqe.hashCache";
	public static String SCATTR_HTTP_CLIENT_FACTORY = "lqe.httpClientFactory";
	public static String SCATTR_HTTP_CONTEXT_FACTORY = "lqe.httpContextFactory";
	public static String SCATTR_INDEX_DATASET_PROVIDER = "lqe.indexDatasetProvider";   
	public static String SCATTR_INDEXER = "lqe.indexer";   
	public static String SCATTR_MAILER = "lqe.mailer";
	public static String SCATTR_MAINTAINER = "lqe.maintainer";
    /**
     * The text of this key is identical to DB_CONFIG_NAME_LQE_CONFIG_METRICS.
     */
    public static String SCATTR_METRICS = "lqe.config.metrics";
	public static String SCATTR_NAMESPACE_MANIFEST = "lqe.namespaceManifest";
	public static String SCATTR_SCHEDULER = "lqe.scheduler";
	public static String SCATTR_NOTIFICATION_CONFIG = "lqe.notificationConfig";
	public static String SCATTR_BACKUP_STATE = "lqe.backup.state";	
	public static String SCATTR_BACKUP_CONFIG = "lqe.backup.config";
	public static String SCATTR_DATA_VERSION = "lqe.version.config";

	/** Status types for backup and restore tasks */
	public static String STATUS_NOTSTARTED = "NOTSTARTED";
	/**
	 * The upper-case values describe task progress and the lower-case values below describe
	 * outcomes. String.equals is case-sensitive, so COMPLETED and completed are different values.
	 */
	public static String STATUS_SCHEDULED = "SCHEDULED";
	public static String STATUS_INPROGRESS = "INPROGRESS";
	public static String STATUS_COMPLETED = "COMPLETED";
	public static String STATUS_COMPLETED_WITH_ERRORS = "COMPLETED_WITH_ERRORS";
	public static String STATUS_ABORTED = "ABORTED";
	public static String STATUS_ABORTED_UNRECOVERABLE = "ABORTED_UNRECOVERABLE";
	/**
	 * Lower-case outcome words, kept apart from the upper-case task states above.
	 */
	public static String STATUS_SUCCESS = "success";
	public static String STATUS_WARNINGS = "warnings";
	public static String STATUS_FAILED = "failed";
	public static String STATUS_UNKNOWN = "unknown";

	/** XML Namespaces */
	public static String XMLNS_DC = "http://purl.org/dc/terms/";			// Dublin Core Terms
	/**
	 * Every namespace here ends in a slash or a hash, so appending a local name directly yields a
	 * complete term URI.
	 */
	public static String XMLNS_FOAF = "http://xmlns.com/foaf/0.1/";			// Friends of a Friend (FOAF)
	public static String XMLNS_JD = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";	// Jazz Discovery
    public static String XMLNS_JFS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";
	public static String XMLNS_JFS_ALTERNATE = "http://galbenia.net/xmlns/foundation/1.0/";
	public static String XMLNS_JFS3 = "http://galbenia.net/xmlns/prod/jazz/jfs/3.0/";
    public static String XMLNS_LQE = "http://galbenia.net/ns/lqe#";				
    public static String XMLNS_LQE_INTERNAL = "http://galbenia.net/xmlns/jis/lqe/internal/1.0#";		// LQE internal
	public static String XMLNS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";		// Resource Description Framework (RDF)
	public static String XMLNS_OSLC = "http://open-services.net/ns/core#";             // OSLC Core Namespace

	// SPARQL Service Description
	public static String XMLNS_SD = "http://www.w3.org/ns/sparql-service-description#"; // SPARQL Service Description

	/** RDF Vocabularies*/
	public static Resource LQE_VOCAB_PROVIDER = ResourceFactory.createResource(XMLNS_LQE+"Vocabulary");
	/**
	 * Formed like LQE_VOCAB_PROVIDER above, by appending a local name to a namespace. The
	 * vocabulary resource is created by ResourceFactory once, when the interface initializes.
	 */
	public static String DC_TERM_PUBLISHER = XMLNS_DC+"publisher";

	/** Constants */
	public static String NEWLINE = "\n";
	/**
	 * NEWLINE is always a bare line feed, whereas LF above takes the platform line separator,
	 * which is a carriage return plus line feed on Windows.
	 */
	public static String DOLLAR_SIGN = "$";
	public static String COMMA = ",";
    public static String SEMICOLON = ";";
    public static String COLON = ":";
	public static String EMPTY_STRING = "";
	public static String PERCENT = "%";

    /** Resource URI Fragments */
    public static String LQE_SPARQL_PATH = "/sparql";
    /**
     * Each path starts with a slash, so it is appended to a base that has no trailing slash. A
     * base that already ends in one would produce a double slash.
     */
    public static String LQE_FTS_PATH = "/fts";
    
    /** SPARQL Service Description Vocabulary terms */
    public static String SD_Service = XMLNS_SD + "Service";
    /**
     * Full term URIs built by appending a local name to XMLNS_SD. For example, SD_endpoint is that
     * namespace followed by endpoint.
     */
    public static String SD_endpoint = XMLNS_SD + "endpoint";
    public static String SD_supportedLanguage = XMLNS_SD + "supportedLanguage";
    public static String SD_feature = XMLNS_SD + "feature";
    public static String SD_SPARQL11Query = XMLNS_SD + "SPARQL11Query";
    public static String SD_UnionDefaultGraph = XMLNS_SD + "UnionDefaultGraph";
    
    /** LQE JMX Attributes */
    public static ObjectName ONAME_INDEX_DATASET_METRICS = ObjectNameFactory.createObjectName("DatasetMetrics", "indexTdb");
    /**
     * Each name is built once during interface initialization from a category string and a store
     * string. If ObjectNameFactory.createObjectName throws, the interface fails to initialize and
     * later uses of any constant here throw NoClassDefFoundError.
     */
    public static ObjectName ONAME_METADATA_DATASET_METRICS = ObjectNameFactory.createObjectName("DatasetMetrics", "metadataTdb");
    public static ObjectName ONAME_JPA_METRICS = ObjectNameFactory.createObjectName("JpaMetrics", "lqeStorage");

    /** LQE Metrics Values */
    public static String METRIC = "metric";
    /**
     * Attribute key names, followed by the lower-case metric type labels.
     */
    public static String KEY_ATTR_DATASOURCE = "datasource";
    public static String KEY_ATTR_DATASOURCE_LABEL = "datasource_label";
    public static String KEY_ATTR_SPARQL_HASH = "sparqlHash";
    public static String KEY_ATTR_RUNNING_QUERY_ID = "queryUuid";
    public static String KEY_ATTR_TYPE = "type";
    public static String METRIC_TYPE_BACKUP = "backup";
    public static String METRIC_TYPE_RESTORE = "restore";
    public static String METRIC_TYPE_CHANGE_LOG = "changelog";
    public static String METRIC_TYPE_INITIAL_INDEX = "initialindex";
    public static String METRIC_TYPE_REINDEX = "reindex";
    public static String METRIC_TYPE_REMOVE = "remove";
    public static String METRIC_TYPE_RETRY_TASK = "retrytask";
    public static String METRIC_TYPE_QUERY = "query";
    public static String METRIC_TYPE_RUNNING_QUERY = "runningquery";
    public static String METRIC_TYPE_GRAPH_UPDATES = "graphupdates";
    public static String METRIC_TYPE_DIAGNOSTIC = "diagnostic";
    public static String METRIC_TYPE_SUSPENSION = "suspension";
    public static String METRIC_TYPE_SPARQL_QUERY_LOG = "sparqlquery";
    public static String DELETION_METRIC_NAME = "deletionmetric";
    public static String BASE_METRIC_NAME = "basemetric";

    
    /** Dataset common strings */
    public static String VOCABULARY = "vocabulary";
    /**
     * Dataset strings are plain lower-case words, unlike the prefixed keys elsewhere.
     */
    public static String KEY_ATTR_GUID = "guid";
    
    /* LQE specific strings*/
    public  static String JAZZ_TEAM_SERVER = "Jazz Team Server";
    
    /** Common App server users */
	public static Principal ANON_USER = new Principal() {
		// Anonymous Principal classes with no equals override, so a principal equals this one only
		// if it is this same object. Compare getName() when a principal may have been created
		// elsewhere.
		public String getName() { return "anonymous"; }
	};
	public static Principal INTERNAL_USER = new Principal() {
		public String getName() { return "lqe-internal"; }
	};

	/** Common Encoding constants */
	public static String UTF8_ENCODING = "UTF-8";
	
	/** FTS query pattern strings */
	/*
     * Matches a full text search query of the form
     * SELECT ?subject ?predicate ?object [?graph] ?score WHERE { (?object ?score) <fts#textMatch> 'text'[@lang] . ... }
     * ORDER BY Desc(?score) [VALUES|BINDINGS ?predicate {...}], allowing whitespace and line breaks between the parts.
     */
    public static String FTS_QUERY_PATTERN_STRING = "\\s*"  // allow multi-line query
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
            + "<http://jazz.net/ns/fts\\#textMatch>\\s+"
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

    public static Pattern FTS_QUERY_PATTERN = Pattern.compile(FTS_QUERY_PATTERN_STRING, Pattern.DOTALL);
    
    /** Dataset scrubber tasks */
    public static String SCRUB_TARGET_METRICS = "lqeScrubTargetMetrics";
    /**
     * Each value is a task identifier string, kept distinct so that the scrubber targets can be
     * told apart.
     */
    public static String SCRUB_TARGET_REQUEST_TOKENS = "lqeScrubTargetRequestTokens";
    public static String SCRUB_TARGET_QUERY_METRICS = "lqeScrubTargetQueryMetrics";
    public static String SCRUB_TARGET_SPARQL_QUERY_LOG = "lqeScrubTargetSparqlQueryLog";
}
