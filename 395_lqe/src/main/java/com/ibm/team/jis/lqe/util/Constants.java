/*
 * Gathers the string keys, names and fixed values shared across the application: configuration
 * property keys, attribute and header names, storage table names, namespace and SPARQL
 * service-description URIs, JMX object names, metric type labels and scrub target names. Being an
 * interface, every field is implicitly public static final, so every class that references one
 * sees the same value. Most values are literals, but OAUTH_SIG_LOCK, LF, LQE_VOCAB_PROVIDER,
 * ANON_USER and the ONAME_ fields are computed when the interface is first initialized.
 * System.getProperty, ResourceFactory and ObjectNameFactory run at that moment.
 */
package com.ibm.team.jis.lqe.util;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

import java.security.Principal;

import javax.management.ObjectName;

public interface Constants {

	/**
	 * Lifecycle states of the application; the enum defines no transitions, so which state may
	 * follow which is decided by the code that sets them.
	 */
	public static enum AppState {
		CONFIGURATION_MODE, UPGRADE_MODE, INIT_FAILED, INIT_IN_PROGRESS, READY_FOR_BUSINESS
	}

	/**
	 * Although declared without static, an interface field is implicitly static and final, so this
	 * is a single monitor object within the class loader. Every block synchronizing on it excludes
	 * every other such block across the application.
	 */
	public final Object OAUTH_SIG_LOCK = new Object();

	/**
	 * Table names are used as given; renaming one points code at a different table, and rows
	 * already stored under the old name are no longer found.
	 */
	public static final String TABLE_NAME_LQE = "kv_table_lqe";

	public static final String TABLE_NAME_LQE_METRICS = "kv_table_lqe_metrics";

	public static final String TABLE_NAME_LQE_VOCAB = "kv_table_lqe_vocab";

	public static final String TABLE_NAME_LEGACY_BLOB = "LQE_BLOB_CONFIG";

	public static final String TABLE_NAME_LEGACY_STRING = "LQE_STRING_CONFIG";

	public static final String LIFECYCLE_QUERY_ENGINE = "Lifecycle Query Engine";

	public static final String JAZZ_PLATFORM = "Jazz Platform";

	public static final String SYSPROP_SPARQL_QUERY_LICENSE_CHECK_ENABLED = "lqe.sparql.queryLicenseCheckEnabled";

	public static final String SYSPROP_CBA_ROLECHECK_DISABLED = "lqe.cba.roleCheckDisabled";

	/**
	 * Platform line separator, read once at interface initialization; unlike NEWLINE, which is
	 * always "\n", it is "\r\n" on Windows.
	 */
	public static final String LF = System.getProperty("line.separator");

	public static final String CONFIG_UPGRADE_MODE = "lqe.upgradeMode";

	public static final String CONFIG_CONFIG_MODE = "lqe.configMode";

	public static final String CONFIG_JDBC_CONNECTION_STRING = "lqe.jdbc.connectionString";

	public static final String CONFIG_JDBC_DRIVER = "lqe.jdbc.driver";

	/**
	 * The value has no trailing dot, so any separator between the prefix and a property name comes
	 * from the code that joins them.
	 */
	public static final String CONFIG_JDBC_PROP_PREFIX = "lqe.jdbc.prop";

	public static final String CONFIG_DATA_ROOT = "lqe.data.root";

	public static final String CONFIG_RESTORE = "lqe.restore";

	public static final String CONFIG_RESTORE_NODE = "lqe.restore.node";

	/**
	 * Shares its value with SCATTR_NODE_ID and LQE_NODE_FILENAME; the three strings are equal but
	 * separate, so changing one does not change the others.
	 */
	public static final String CONFIG_NODE_ID = "lqe.node.id";

	public static final String CONFIG_NODE_NAME = "lqe.node.name";

	public static final String CONFIG_READER_REFRESH = "lqe.reader.refresh";

	/**
	 * Lookup names in the java:comp/env namespace, which resolves against resource references
	 * declared for this component.
	 */
	public static final String CONFIG_JDBC_JNDI_LOOKUP = "java:comp/env/jdbc/LQEDB";

    /**
     * The JNDI name of the Virtuoso datasource.
     */
    public static final String DEFAULT_VIRTUOSO_JNDI_NAME = "java:comp/env/jdbc/VIRTUOSO";
    
    public static final String CONFIG_USE_EXTERNAL_DATASOURCE = "lqe.use.external.datasource";

	public static final String CONTEXT_PROXY_OAUTH_CALLBACK = "lqe.request.proxyOAuthCallback";

	/**
	 * The //$NON-NLS-1$ marker tells Eclipse externalization tooling that the literal is not to be
	 * translated.
	 */
	public static final String CONFIG_SCOPE_UNVERSIONED = "lqe.configScope.unversioned"; //$NON-NLS-1$

	public static final String HTTPCTX_JTS = "lqe.httpcontextmap.jts";

	public static final String HEADER_X_JAZZ_PROXY_TIMEOUT = "X-socket-timeout";

	public static final String HEADER_X_REQUESTED_WITH = "X-Requested-With";

	public static final String HEADER_X_RESULT_MODIFIED = "X-LQE-Result-Modified";

	public static final String HEADER_X_QUERY_TIME = "X-LQE-Query-Exec-Time";

	public static final String HEADER_X_ASSEMBLE_TIME = "X-LQE-Assemble-Results-Time";

	public static final String HEADER_X_LOAD = "X-LQE-Load";

	public static final String REQUEST_PARAM_SPARQL = "sparql";

	public static final String AUTH_COOKIE_NAME = "lqe.authIdentifier";

	/**
	 * Request attribute names use a fully qualified package-style prefix, so they are unlikely to
	 * clash with attributes set by the container or other libraries.
	 */
	public static final String REQ_ATTR_DISABLE_INBOUND_AUTH = "com.ibm.team.jis.lqe.disableInboundAuth";

	public static final String REQ_ATTR_DISABLE_GZIP = "com.ibm.team.jis.lqe.disableGZip";

	public static final String REQ_ATTR_AUTHURL = "com.ibm.team.jis.lqe.userAuthUrl";

	public static final String REQ_ATTR_TOKEN = "com.ibm.team.jis.lqe.accessToken";

	public static final String REQ_ATTR_SECRET = "com.ibm.team.jis.lqe.tokenSecret";

	public static final String REQ_ATTR_UPGRADE = "com.ibm.team.jis.lqe.upgradeOnly";

	public static final String CSRF_CHECK_DISABLE = "com.ibm.team.jis.lqe.disableCSRFCheck";

	/**
	 * These keys share the lqe. prefix with the CONFIG_ keys; since all are plain strings, two
	 * constants with equal values address the same entry wherever both are used as keys.
	 */
	public static final String SCATTR_JDBC_DS = "lqe.jdbcDataSource";

	public static final String SCATTR_APP_CONFIG_LISTENER = "lqe.appConfigListener";

	public static final String SCATTR_APP_DATA_DIRECTORY = "lqe.appDataDirectory";

	public static final String SCATTR_APP_STATE = "lqe.appState";

	public static final String SCATTR_APP_VERSION = "lqe.appVersion";

	public static final String SCATTR_AUTH_MANAGER = "lqe.authManager";

	public static final String SCATTR_KV_STORES = "lqe.kv.stores";

	public static final String SCATTR_KV_READERS = "lqe.kv.readers";

	public static final String SCATTR_DISCOVERY_HELPER = "lqe.discoveryHelper";

	public static final String SCATTR_JLIP_AS_DISCOVERY_HELPER = "lqe.jlip.asDiscoveryHelper";

	public static final String SCATTR_INBOUND_AUTH_HANDLER = "lqe.inboundAuthHandler";

	public static final String SCATTR_LICENSE_CHECKER = "lqe.licenseChecker";

	public static final String SCATTR_FILECONFIG = "lqe.fileconfig";

	public static final String SCATTR_HTTP_CLIENT_FACTORY = "lqe.httpClientFactory";

	public static final String SCATTR_HTTP_CONTEXT_FACTORY_MAP = "lqe.httpContextFactoryMap";

	public static final String SCATTR_INDEX_DATASET_PROVIDER = "lqe.indexDatasetProvider";

	public static final String SCATTR_INDEXER = "lqe.indexer";

	public static final String SCATTR_MAILER = "lqe.mailer";

	/**
	 * The value does not repeat the constant's name, so anything matching the raw string must use
	 * lqe.maintainer.
	 */
	public static final String SCATTR_BACKUP_LISTENER = "lqe.maintainer";

	public static final String SCATTR_METRICS = "lqe.metrics";

	public static final String SCATTR_METRICS_KV = "lqe.metrics.kv";

	public static final String SCATTR_SCHEDULER = "lqe.scheduler";

	public static final String SCATTR_NODE_ID = "lqe.node.id";

	public static final String SCATTR_RGP_STORE = "lqe.rgpStore";

	public static final String SCATTR_RG_PROVIDER = "lqe.rgProvider";

	/**
	 * As with SCATTR_BACKUP_LISTENER, the value lqe.acrgIndexer differs from the constant's name.
	 */
	public static final String SCATTR_ACL_FETCHER = "lqe.acrgIndexer";

	public static final String SCATTR_HEARTBEAT = "lqe.heartbeat";

	public static final String SCATTR_USER_GROUP_STORE = "lqe.userGroupStore";

	public static final String SCATTR_LDAP_CONNECTION_STORE = "lqe.ldapConnectionStore";

	public static final String SCATTR_USER_GROUP_SYNCHRONIZER = "lqe.userGroupSynchronizer";

	public static final String SCATTR_USER_GROUP_SYNCHRONIZER_RESTART_EVENT = "lqe.userGroupSynchronizer.restart.event";

	public static final String SCATTR_USER_SEARCH_SERVICE = "lqe.userSearchService";

	public static final String SCATTR_NODE_STATUS_PROVIDER = "lqe.nodeStatusProvider";

	public static final String SCATTR_DATASET_AND_MEMORY_METRICS_REPORTER = "lqe.datasetAndMemoryMetricsReporter";

	public static final String SCATTR_LOAD_MONITOR = "lqe.loadMonitor";

	public static final String SCATTR_QUERY_RESULT_CACHE = "lqe.queryResultCache";

	/**
	 * Namespace URIs end in either '/' or '#'; a term in one of these namespaces is the URI
	 * followed directly by its local name, so the trailing character must be kept exactly.
	 */
	public static final String XMLNS_ATOM = "http://www.w3.org/2005/Atom";

	public static final String XMLNS_DC = "http://purl.org/dc/terms/";

	public static final String XMLNS_FOAF = "http://xmlns.com/foaf/0.1/";

	public static final String XMLNS_JD = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";

	public static final String XMLNS_JFS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";

	public static final String XMLNS_JFS_ALTERNATE = "http://galbenia.net/xmlns/foundation/1.0/";

	public static final String XMLNS_JFS3 = "http://galbenia.net/xmlns/prod/jazz/jfs/3.0/";

	public static final String XMLNS_LQE = "http://galbenia.net/ns/lqe#";

	public static final String XMLNS_LQE_INTERNAL = "http://galbenia.net/xmlns/jis/lqe/internal/1.0#";

	public static final String XMLNS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

	public static final String XMLNS_OSLC = "http://open-services.net/ns/core#";

	public static final String XMLNS_SD = "http://www.w3.org/ns/sparql-service-description#";

	/**
	 * Created at interface initialization through Jena's ResourceFactory, giving a URI resource in
	 * the XMLNS_LQE namespace with local name Vocabulary.
	 */
	public static final Resource LQE_VOCAB_PROVIDER = ResourceFactory.createResource("http://galbenia.net/ns/lqe#Vocabulary");

	public static final String DC_TERM_PUBLISHER = "http://purl.org/dc/terms/publisher";

	public static final String NEWLINE = "\n";

	public static final String DOLLAR_SIGN = "$";

	public static final String COMMA = ",";

	public static final String SEMICOLON = ";";

	public static final String COLON = ":";

	public static final String EMPTY_STRING = "";

	public static final String PERCENT = "%";

	public static final String LQE_SPARQL_PATH = "/sparql";

	public static final String LQE_FTS_PATH = "/fts";

	/**
	 * Each SD_ value is XMLNS_SD followed by a local name, written out in full rather than
	 * concatenated.
	 */
	public static final String SD_Service = "http://www.w3.org/ns/sparql-service-description#Service";

	public static final String SD_endpoint = "http://www.w3.org/ns/sparql-service-description#endpoint";

	public static final String SD_supportedLanguage = "http://www.w3.org/ns/sparql-service-description#supportedLanguage";

	public static final String SD_feature = "http://www.w3.org/ns/sparql-service-description#feature";

	public static final String SD_resultFormat = "http://www.w3.org/ns/sparql-service-description#resultFormat";

	public static final String SD_SPARQL11Query = "http://www.w3.org/ns/sparql-service-description#SPARQL11Query";

	public static final String SD_UnionDefaultGraph = "http://www.w3.org/ns/sparql-service-description#UnionDefaultGraph";

	/**
	 * Built by calling ObjectNameFactory with two labels when the interface initializes; any
	 * unchecked exception it throws would fail initialization of Constants on first use.
	 */
	public static final ObjectName ONAME_INDEX_DATASET_METRICS = ObjectNameFactory.createObjectName("DatasetMetrics", "indexTdb");

	public static final ObjectName ONAME_METADATA_DATASET_METRICS = ObjectNameFactory.createObjectName("DatasetMetrics", "metadataTdb");

	public static final ObjectName ONAME_JPA_METRICS = ObjectNameFactory.createObjectName("JpaMetrics", "lqeStorage");

	public static final String KEY_ATTR_RUNNING_QUERY_ID = "queryUuid";

	/**
	 * Metric type labels; each value is distinct, so a stored metric's type string identifies
	 * exactly one of these constants.
	 */
	public static final String METRIC_TYPE_BACKUP = "backup";

	public static final String METRIC_TYPE_RESTORE = "restore";

	public static final String METRIC_TYPE_QUERY = "query";

	public static final String METRIC_TYPE_RUNNING_QUERY = "runningquery";

	public static final String METRIC_TYPE_GRAPH_UPDATES = "graphupdates";

	public static final String METRIC_TYPE_DIAGNOSTIC = "diagnostic";

	public static final String METRIC_TYPE_SUSPENSION = "suspension";

	public static final String METRIC_TYPE_SYSINFO = "sysinfo";

	public static final String METRIC_TYPE_MEMUSAGE = "memusage";

	public static final String METRIC_TYPE_LOAD = "load";

	public static final String METRIC_TYPE_LOAD_EVT = "loadEvt";

	public static final String METRIC_TYPE_DATASET_STATS = "datasetstats";

	public static final String METRIC_TYPE_ACL_FETCHER_STATUS = "aclFetcherStatus";

	public static final String DELETION_METRIC_NAME = "deletionmetric";

	public static final String BASE_METRIC_NAME = "basemetric";

	public static final String VOCABULARY = "vocabulary";

	public static final String KEY_ATTR_GUID = "guid";

	/**
	 * Principal for unauthenticated users, whose getName always returns "anonymous". The anonymous
	 * class does not override equals, so another Principal with the same name is not equal to it;
	 * test by reference or by getName.
	 */
	public static final Principal ANON_USER = new Principal() {
		@Override
		public String getName() {
			return "anonymous"; //$NON-NLS-1$
		}
	};

	/**
	 * Charset name in the form accepted by Charset.forName and String.getBytes(String).
	 */
	public static final String UTF8_ENCODING = "UTF-8";

	/**
	 * Name of the data scrubber
	 */
	public static final String SCRUBBER = "lqeScrubber";

	/**
	 * Scrub targets: metrics
	 */
	public static final String SCRUB_TARGET_METRICS = "lqeScrubTargetMetrics";

	/**
	 * Scrub targets: request tokens
	 */
	public static final String SCRUB_TARGET_REQUEST_TOKENS = "lqeScrubTargetRequestTokens";

	/**
	 * Scrub targets: query metrics
	 */
	public static final String SCRUB_TARGET_QUERY_METRICS = "lqeScrubTargetQueryMetrics";

	/**
	 * Scrub targets: sparql query log
	 */
	public static final String SCRUB_TARGET_SPARQL_QUERY_LOG = "lqeScrubTargetSparqlQueryLog";

	/**
	 * File system config file
	 */
	public static final String LQE_CONFIG_FILENAME = "lqe.properties";

	/**
	 * Name of the file that carries the external datasource connection
	 * parameters
	 */
	public static final String LQE_DATASOURCE_FILENAME = "dbconnection.properties";

	/**
	 * Same string as CONFIG_NODE_ID and SCATTR_NODE_ID, here used as a file name within whatever
	 * directory the caller resolves it against.
	 */
	public static final String LQE_NODE_FILENAME = "lqe.node.id";

}
