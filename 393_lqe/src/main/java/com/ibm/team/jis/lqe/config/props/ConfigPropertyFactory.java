/*
 * Holds one in-memory catalog of configuration property descriptors and hands out filtered, sorted
 * views of it. The constructor registers every descriptor, giving each a key string, an id
 * constant, a category and label NLS key, a value type, a visibility, an optional validation
 * pattern with bounds, and a storage group. After construction the list is only read. Each view
 * method scans the whole catalog, keeps entries by visibility, category or storage group, and
 * sorts a fresh list with ConfigPropertyComparator. getAllowed turns a storage group into storage
 * keys, and the two getProperty overloads find a single entry by id.
 */
package com.ibm.team.jis.lqe.config.props;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.jdbc.Vendor;
import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.props.IConfigPropertyInfo.Type;
import com.ibm.team.jis.lqe.config.props.IConfigPropertyInfo.Visibility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the factory interface by filtering one fixed list. Every getter returns a new
 * ArrayList, so callers may reorder or trim what they get without touching the catalog. The
 * descriptor objects inside those lists are the same instances the catalog holds.
 */
public class ConfigPropertyFactory implements IConfigPropertyFactory {
    /**
     * Shared instance, built when the class is initialized. The constructor is package-private, so
     * code outside this package reaches the catalog through this field rather than by calling new.
     */
    public static final IConfigPropertyFactory FACTORY = new ConfigPropertyFactory();

    //Validation: integer format, no negatives
    private static final String REGEX_NON_NEGATIVE_INT = "^(0|[1-9][0-9]*)$"; //$NON-NLS-1$

    //Validation: floating point format, no negatives
    private static final String REGEX_NON_NEGATIVE_FLOAT = "^((0|[1-9][0-9]*)(\\.[0-9]+)?)|(\\.[0-9]+)$"; //$NON-NLS-1$

    //Category NLS keys
    private static final String CATEGORY_LQE_AUTHORIZATION = "AppConfig.category.authorization"; //$NON-NLS-1$
    /**
     * These category keys serve two roles. Each one is stored on a descriptor as its category NLS
     * key. The query and advanced views also compare against them with equals, so changing a key
     * string here regroups those views at the same time as the stored category.
     */
    private static final String CATEGORY_LQE_QUERY = "AppConfig.category.lqeQuery"; //$NON-NLS-1$
    private static final String CATEGORY_LQE_LOAD = "AppConfig.category.lqeLoad"; //$NON-NLS-1$
    private static final String CATEGORY_LQE_ACCESS_CONTROL = "AppConfig.category.accessControl"; //$NON-NLS-1$
    private static final String CATEGORY_LQE_HTTP = "AppConfig.category.lqeHttp"; //$NON-NLS-1$
    private static final String CATEGORY_LQE_INDEXER = "AppConfig.category.lqeIndexing"; //$NON-NLS-1$
    private static final String CATEGORY_LQE_METRICS = "AppConfig.category.lqeMetrics"; //$NON-NLS-1$
    private static final String CATEGORY_AUTH = "AppConfig.category.authentication"; //$NON-NLS-1$
    private static final String CATEGORY_JDBC = "AppConfig.category.jdbc"; //$NON-NLS-1$
    private static final String CATEGORY_LQE_USER_SEARCH = "AppConfig.category.userSearch"; //$NON-NLS-1$
    private static final String CATEGORY_LQE_NODES = "AppConfig.category.node"; //$NON-NLS-1$
    private static final String CATEGORY_LQE_HEALTH = "AppConfig.category.health"; //$NON-NLS-1$
    private static final String CATEGORY_LQE_COMPACTION = "AppConfig.category.compaction"; //$NON-NLS-1$
    private static final String CATEGORY_LQE_HISTORY = "AppConfig.category.history"; //$NON-NLS-1$

    /**
     * Catalog in registration order. Only the constructor adds to it. The copy-on-write list lets
     * the getters iterate without locking from any thread. Each getter re-sorts its own copy with
     * ConfigPropertyComparator, so this order is not necessarily what callers see.
     */
    private final List<IConfigPropertyInfo<?>> propInfo = new CopyOnWriteArrayList<IConfigPropertyInfo<?>>();

    /**
     * Registers every descriptor. The local counter order is post-incremented once per entry: the
     * first entry gets 0, query.resultSetLimit gets 1, and so on. Inserting an entry mid-list
     * shifts the order number of every entry after it. The longer constructor form takes a
     * validation pattern followed by a lower and an upper bound, with null passed for a bound that
     * is not set.
     */
    ConfigPropertyFactory() {
        // Properties are listed by category and then sort order
        int order = 0;
        // Each registration fixes three separate groupings. The category key steers the query and
        // advanced views. The Visibility decides which views and modes list the entry. The last
        // argument picks the storage group used by getStorageProperties and getAllowed. These
        // groupings need not agree: this entry sits in the query category but is stored in the APP
        // group.
        propInfo.add(new ConfigPropertyInfo<Boolean>("app.query.queryServiceEnabled",  IAppConfig.LQE_QUERY_SERVICE_ENABLED, CATEGORY_LQE_QUERY, "AppConfig.prop.queryEnabled", Type.BOOLEAN, Visibility.NORMAL, order++, PropertiesConfigType.APP)); //$NON-NLS-1$ //$NON-NLS-2$
        // REGEX_NON_NEGATIVE_INT accepts plain decimal digits with no leading zero. For example, 0
        // and 100000 fit, while 007, -1, +5 and an empty string do not. Bounds here are 1 and
        // 100000, so 0 fits the pattern yet lies below the lower bound argument.
        propInfo.add(new ConfigPropertyInfo<Integer>("query.resultSetLimit",             IQueryConfig.LQE_SPARQL_RESULT_SET_LIMIT, CATEGORY_LQE_QUERY, "AppConfig.prop.sparqlResultSetLimit", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, 100000, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$ //$NON-NLS-2$
        propInfo.add(new ConfigPropertyInfo<Boolean>("query.resultSetLimitEnabled",             IQueryConfig.LQE_SPARQL_RESULT_SET_LIMIT_ENABLED, CATEGORY_LQE_QUERY, "AppConfig.prop.sparqlResultSetLimitEnabled", Type.BOOLEAN, Visibility.NORMAL, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$ //$NON-NLS-2$
        // Upper bound is null, so only a lower bound of 1 is given. Compare query.resultSetLimit
        // above, which is capped at 100000.
        propInfo.add(new ConfigPropertyInfo<Integer>("query.timeout",                    IQueryConfig.LQE_SPARQL_QUERY_TIMEOUT,    CATEGORY_LQE_QUERY, "AppConfig.prop.sparqlQueryTimeout",   Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.rogueQueryLimitSeconds",     IQueryConfig.LQE_ROGUE_QUERY_LIMIT, CATEGORY_LQE_QUERY, "AppConfig.prop.queryRogueQuery", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, 300000, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$ //$NON-NLS-2$
        // INTERNAL entries such as this one are left out of the query views even though they share
        // the query category. They appear in getAppProperties(false), getInternalProperties(false)
        // and getDefaultInternalProperties instead.
        propInfo.add(new ConfigPropertyInfo<Boolean>("query.streamingResultsEnabled",    IQueryConfig.LQE_SPARQL_STREAM_RESULTS,   CATEGORY_LQE_QUERY, "AppConfig.prop.sparqlStreamResults",  Type.BOOLEAN, Visibility.INTERNAL, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Boolean>("query.validateFtsPattern",    IQueryConfig.LQE_SPARQL_VALIDATE_FTS_PATTERN, CATEGORY_LQE_QUERY, "AppConfig.prop.sparqlValidateFtsPattern",  Type.BOOLEAN, Visibility.INTERNAL, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.logStringLimit",    IQueryConfig.LQE_SPARQL_QUERY_LOG_STRING_LIMIT, CATEGORY_LQE_QUERY, "AppConfig.prop.sparqlQueryLogStringLimit", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        // Registered under the query category but stored in the APP group. As a result,
        // getStorageProperties(APP) returns it and getStorageProperties(QUERY) does not.
        propInfo.add(new ConfigPropertyInfo<Integer>("app.maxUserCacheEntries", IAppConfig.LQE_MAX_USER_CACHE, CATEGORY_LQE_QUERY, "AppConfig.prop.maxUserCache", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        // Long-typed entries reuse the integer digit pattern, so a TTL must be written as whole
        // digits with no decimal point or sign.
        propInfo.add(new ConfigPropertyInfo<Long>("query.acp.L2CacheTTL", IQueryConfig.LQE_ACP_L2_CACHE_TTL, CATEGORY_LQE_QUERY, "AppConfig.prop.acpL2CacheTTL", Type.LONG, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Long>("query.acp.L2CacheErrorTTL", IQueryConfig.LQE_ACP_L2_CACHE_ERROR_TTL, CATEGORY_LQE_QUERY, "AppConfig.prop.acpL2CacheErrorTTL", Type.LONG, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.acp.maxSlowAcpReports", IQueryConfig.LQE_ACP_METRICS_MAX_SLOW_DETAILS, CATEGORY_LQE_QUERY, "AppConfig.prop.acpMetricsMaxSlowDetails", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.acp.slowAcpThreshold", IQueryConfig.LQE_ACP_METRICS_SLOW_THRESHOLD, CATEGORY_LQE_QUERY, "AppConfig.prop.acpMetricsSlowThreshold", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.acp.maxFailedAcpReports", IQueryConfig.LQE_ACP_METRICS_MAX_ERROR_DETAILS, CATEGORY_LQE_QUERY, "AppConfig.prop.acpMetricsMaxErrorDetails", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        // REGEX_NON_NEGATIVE_FLOAT is used here. Strings such as 0.75, .5 and 3 each fit one of
        // its alternatives. The bounds 0 and 1 are passed as int literals for this Float entry.
        propInfo.add(new ConfigPropertyInfo<Float>("query.ftsMinScore",                  IQueryConfig.LQE_FTS_MIN_SCORE,           CATEGORY_LQE_QUERY, "AppConfig.prop.ftsMinScore",          Type.FLOAT, Visibility.INTERNAL, REGEX_NON_NEGATIVE_FLOAT, 0, 1, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        // Lower bound is 0 here rather than the 1 most counters use. The upper bound,
        // Integer.MAX_VALUE, is the largest value an int can hold.
        propInfo.add(new ConfigPropertyInfo<Integer>("query.ftsMaxBindings",             IQueryConfig.LQE_FTS_MAX_BINDINGS,        CATEGORY_LQE_QUERY, "AppConfig.prop.ftsMaxBindings",       Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 0, Integer.MAX_VALUE, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        // The dataset.provider entries are listed in the query category for display but stored in
        // the DATASET group. They therefore come back from getStorageProperties(DATASET), not from
        // the QUERY group.
        propInfo.add(new ConfigPropertyInfo<Integer>("dataset.provider.ftsMaxClause",               IDatasetProviderConfig.LQE_FTS_MAX_CLAUSES, CATEGORY_LQE_QUERY,   "AppConfig.prop.ftsMaxClauses",         Type.INTEGER, Visibility.INTERNAL,  REGEX_NON_NEGATIVE_INT, 1, Integer.MAX_VALUE, order++, PropertiesConfigType.DATASET)); //$NON-NLS-1$
        // String entry with no pattern or bounds. This shortest constructor form takes only the
        // key string, id, category, label key, type, visibility, order and storage group.
        propInfo.add(new ConfigPropertyInfo<String>("dataset.provider.ftsLang",                    IDatasetProviderConfig.LQE_FTS_LANG, CATEGORY_LQE_QUERY,   "AppConfig.prop.ftsLang",                  Type.STRING,  Visibility.INTERNAL,  order++, PropertiesConfigType.DATASET)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Boolean>("query.httpResponseCachingEnabled", IQueryConfig.LQE_QUERY_HTTP_RESPONSE_CACHING_ENABLED, CATEGORY_LQE_QUERY, "AppConfig.prop.queryHttpResponseCachingEnabled", Type.BOOLEAN, Visibility.NORMAL, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$ //$NON-NLS-2$
        // Max age accepts 0 as its lower bound argument. The result-cache expiration entry further
        // down starts at 1.
        propInfo.add(new ConfigPropertyInfo<Integer>("query.httpResponseMaxAgeSeconds", IQueryConfig.LQE_QUERY_HTTP_RESPONSE_MAX_AGE_SECONDS, CATEGORY_LQE_QUERY, "AppConfig.prop.queryHttpResponseMaxAgeSeconds", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 0, Integer.MAX_VALUE, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$ //$NON-NLS-2$
        propInfo.add(new ConfigPropertyInfo<Integer>("dataset.provider.maxPendingWritebacks", IDatasetProviderConfig.LQE_TDB_MAX_PENDING_WRITEBACKS, CATEGORY_LQE_QUERY, "AppConfig.prop.tdbMaxPendingWritebacks", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, Integer.MAX_VALUE, order++, PropertiesConfigType.DATASET)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("dataset.provider.suspendedTimeout", IDatasetProviderConfig.LQE_TDB_SUSPEND_TIMEOUT_SECONDS, CATEGORY_LQE_QUERY, "AppConfig.prop.tdbSuspendTimeoutSeconds", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, Integer.MAX_VALUE, order++, PropertiesConfigType.DATASET)); //$NON-NLS-1$
        // Float threshold with bounds 0 to 1 and the float pattern, the same arrangement as
        // query.ftsMinScore above.
        propInfo.add(new ConfigPropertyInfo<Float>("dataset.provider.heapUsageThreshold", IDatasetProviderConfig.LQE_TDB_HEAP_USAGE_THRESHOLD, CATEGORY_LQE_QUERY, "AppConfig.prop.tdbHeapUsageThreshold", Type.FLOAT, Visibility.INTERNAL, REGEX_NON_NEGATIVE_FLOAT, 0, 1, order++, PropertiesConfigType.DATASET)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Boolean>("dataset.provider.heapSuspensionEnabled", IDatasetProviderConfig.LQE_TDB_HEAP_SUSPENSION_ENABLED, CATEGORY_LQE_QUERY, "AppConfig.prop.tdbHeapSuspensionEnabled", Type.BOOLEAN, Visibility.INTERNAL, order++, PropertiesConfigType.DATASET)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Boolean>("dataset.provider.stackSuspensionEnabled", IDatasetProviderConfig.LQE_TDB_STACK_SUSPENSION_ENABLED, CATEGORY_LQE_QUERY, "AppConfig.prop.tdbStackSuspensionEnabled", Type.BOOLEAN, Visibility.INTERNAL, order++, PropertiesConfigType.DATASET)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Boolean>("dataset.provider.removeTempProperties", IDatasetProviderConfig.LQE_TDB_REMOVE_TEMP_PROPERTIES, CATEGORY_LQE_QUERY, "AppConfig.prop.removeTempProperties", Type.BOOLEAN, Visibility.INTERNAL, order++, PropertiesConfigType.DATASET)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Boolean>("dataset.provider.filterInternalProperties", IDatasetProviderConfig.LQE_TDB_FILTER_INTERNAL_PROPERTIES, CATEGORY_LQE_QUERY, "AppConfig.prop.filterInternalProperties", Type.BOOLEAN, Visibility.INTERNAL, order++, PropertiesConfigType.DATASET)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Boolean>("query.resultCachingEnabled", IQueryConfig.LQE_QUERY_RESULT_CACHING_ENABLED, CATEGORY_LQE_QUERY, "AppConfig.prop.queryResultCachingEnabled", Type.BOOLEAN, Visibility.NORMAL, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$ //$NON-NLS-2$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.resultCacheExpirationSeconds", IQueryConfig.LQE_QUERY_RESULT_CACHE_EXPIRATION_SECONDS, CATEGORY_LQE_QUERY, "AppConfig.prop.queryResultCacheExpirationSeconds", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, Integer.MAX_VALUE, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$ //$NON-NLS-2$

        // The load category starts here. Its NORMAL entries join the query views alongside the
        // query and access-control entries.
        propInfo.add(new ConfigPropertyInfo<Boolean>("query.loadEnabled", IQueryConfig.LQE_QUERY_LOAD_ENABLED, CATEGORY_LQE_LOAD, "AppConfig.prop.queryLoadEnabled", Type.BOOLEAN, Visibility.NORMAL, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$ //$NON-NLS-2$
        // The low and high entries for memory, cpu, phy and sys each take the digit pattern with
        // bounds 1 to 99.
        propInfo.add(new ConfigPropertyInfo<Integer>("query.memoryLow",                   IQueryConfig.LQE_MEMORY_LOW_THRESHOLD, CATEGORY_LQE_LOAD, "AppConfig.prop.queryMemoryLowThreshold", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, 99, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.cpuLow",                      IQueryConfig.LQE_CPU_LOW_THRESHOLD, CATEGORY_LQE_LOAD, "AppConfig.prop.queryCpuLowThreshold", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, 99, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.phyLow",                      IQueryConfig.LQE_PHY_LOW_THRESHOLD, CATEGORY_LQE_LOAD, "AppConfig.prop.queryPhyLowThreshold", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, 99, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.sysLow",                      IQueryConfig.LQE_SYS_LOW_THRESHOLD, CATEGORY_LQE_LOAD, "AppConfig.prop.querySysLowThreshold", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, 99, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.memoryHigh",                   IQueryConfig.LQE_MEMORY_HIGH_THRESHOLD, CATEGORY_LQE_LOAD, "AppConfig.prop.queryMemoryHighThreshold", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, 99, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.cpuHigh",                      IQueryConfig.LQE_CPU_HIGH_THRESHOLD, CATEGORY_LQE_LOAD, "AppConfig.prop.queryCpuHighThreshold", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, 99, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.phyHigh",                      IQueryConfig.LQE_PHY_HIGH_THRESHOLD, CATEGORY_LQE_LOAD, "AppConfig.prop.queryPhyHighThreshold", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, 99, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.sysHigh",                      IQueryConfig.LQE_SYS_HIGH_THRESHOLD, CATEGORY_LQE_LOAD, "AppConfig.prop.querySysHighThreshold", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, 99, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        // Long entry with an int upper bound of 300000, the same cap given to
        // query.rogueQueryLimitSeconds.
        propInfo.add(new ConfigPropertyInfo<Long>("query.fastQueryLimitMilliseconds",     IQueryConfig.LQE_FAST_QUERY_LIMIT, CATEGORY_LQE_LOAD, "AppConfig.prop.queryFastQuery", Type.LONG, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, 300000, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$

        // Only the first two HTTP entries are NORMAL. With the catalog as written,
        // getAdvancedProperties(false) and getDefaultAdvancedProperties(false) each return just
        // these two.
        propInfo.add(new ConfigPropertyInfo<Integer>("app.http.connectionTimeout", IAppConfig.LQE_CONNECTION_TIMEOUT, CATEGORY_LQE_HTTP, "AppConfig.prop.connectionTimeout", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, 300, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        // Upper bound is 900 here, while the other HTTP timeouts in this group stop at 300.
        propInfo.add(new ConfigPropertyInfo<Integer>("app.http.socketTimetout", IAppConfig.LQE_SOCKET_TIMEOUT, CATEGORY_LQE_HTTP, "AppConfig.prop.socketTimeout", Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, 1, 900, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.acp.httpConnectionTimeout", IQueryConfig.LQE_ACP_CONNECTION_TIMEOUT, CATEGORY_LQE_HTTP, "AppConfig.prop.acpConnectionTimeout", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, 300, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("query.acp.socketTimeout", IQueryConfig.LQE_ACP_SOCKET_TIMEOUT, CATEGORY_LQE_HTTP, "AppConfig.prop.acpSocketTimeout", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, 300, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.http.preauthConnectionTimeout", IAppConfig.LQE_PREAUTH_CONNECTION_TIMEOUT, CATEGORY_LQE_HTTP, "AppConfig.prop.preauthConnectionTimeout", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, 300, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.http.preauthSocketTimeout", IAppConfig.LQE_PREAUTH_SOCKET_TIMEOUT, CATEGORY_LQE_HTTP, "AppConfig.prop.preauthSocketTimeout", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, 300, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        // The two connection-pool counts pass no pattern and no bounds, unlike every other Integer
        // entry in the HTTP group.
        propInfo.add(new ConfigPropertyInfo<Integer>("app.http.maxTotalConnections", IAppConfig.LQE_MAX_TOTAL_CONNECTIONS, CATEGORY_LQE_HTTP, "AppConfig.prop.maxTotalConnections", Type.INTEGER, Visibility.INTERNAL, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.http.maxConnectionsPerRoute", IAppConfig.LQE_MAX_CONNECTIONS_PER_ROUTE, CATEGORY_LQE_HTTP, "AppConfig.prop.maxConnectionsPerRoute", Type.INTEGER, Visibility.INTERNAL, order++, PropertiesConfigType.APP)); //$NON-NLS-1$

        // Indexer properties
        ConfigPropertyInfo<IAppConfig.SelectionsStoreType> selectionsStoreType = new ConfigPropertyInfo<IAppConfig.SelectionsStoreType>("indexer.selectionsStoreType", IAppConfig.LQE_SELECTIONS_STORE_TYPE, CATEGORY_LQE_INDEXER, "AppConfig.prop.selectionsStoreType", Type.ENUM, Visibility.INTERNAL, order++, PropertiesConfigType.APP); //$NON-NLS-1$ //$NON-NLS-2$
        // The enum entry is built in a local variable so its allowed values can be attached before
        // it is added. Each addValidValue call pairs a SelectionsStoreType constant with the NLS
        // key of its label. The entry is listed under the indexer category but stored in the APP
        // group.
        selectionsStoreType.addValidValue(IAppConfig.SelectionsStoreType.TDB, "AppConfig.prop.selectionsStoreType.valueTDB"); //$NON-NLS-1$
        selectionsStoreType.addValidValue(IAppConfig.SelectionsStoreType.KVSTORE, "AppConfig.prop.selectionsStoreType.valueKVStore"); //$NON-NLS-1$
        propInfo.add(selectionsStoreType);
        // Indexer tuning entries follow. All of them are INTERNAL and stored in the INDEXER group.
        propInfo.add(new ConfigPropertyInfo<Integer>("indexer.batchDescriptorQueueSize", IIndexerConfig.LQE_BATCH_DESCRIPTOR_QUEUE_SIZE, CATEGORY_LQE_INDEXER, "AppConfig.prop.batchDescriptorQueueSize", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, 500, order++, PropertiesConfigType.INDEXER)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("indexer.batchSize", IIndexerConfig.LQE_BATCH_SIZE, CATEGORY_LQE_INDEXER, "AppConfig.prop.batchSize", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.INDEXER)); //$NON-NLS-1$
        // Lower bound is 0 here, while the queue sizes around it start at 1.
        propInfo.add(new ConfigPropertyInfo<Integer>("indexer.batchesBetweenStatusWrites", IIndexerConfig.LQE_BATCHES_BETWEEN_STATUS_WRITES, CATEGORY_LQE_INDEXER, "AppConfig.prop.batchesBetweenStatusWrites", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 0, 100, order++, PropertiesConfigType.INDEXER)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("indexer.fetcherTaskQueueSize", IIndexerConfig.LQE_FETCHER_TASK_QUEUE_SIZE, CATEGORY_LQE_INDEXER, "AppConfig.prop.fetcherTaskQueueSize", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, 1000, order++, PropertiesConfigType.INDEXER)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Boolean>("indexer.fetcherStrictSyntaxEnabled", IIndexerConfig.LQE_FETCHER_STRICT_SYNTAX, CATEGORY_LQE_INDEXER, "AppConfig.prop.fetcherStrictSyntax", Type.BOOLEAN, Visibility.INTERNAL, order++, PropertiesConfigType.INDEXER)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Boolean>("indexer.dynamicFetcherThreadCountEnabled", IIndexerConfig.LQE_USE_DYNAMIC_THREAD_COUNT, CATEGORY_LQE_INDEXER, "AppConfig.prop.useDynamicThreadCount", Type.BOOLEAN, Visibility.INTERNAL, order++, PropertiesConfigType.INDEXER)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("indexer.namedGraphUpdateQueueSize", IIndexerConfig.LQE_NAMED_GRAPH_UPDATE_QUEUE_SIZE, CATEGORY_LQE_INDEXER, "AppConfig.prop.namedGraphUpdateQueueSize", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, 5000, order++, PropertiesConfigType.INDEXER)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("indexer.deletionTaskQueryLimit", IIndexerConfig.LQE_DELETION_TASK_QUERY_LIMIT, CATEGORY_LQE_INDEXER, "AppConfig.prop.deletionTaskQueryLimit", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, 10000, order++, PropertiesConfigType.INDEXER)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Boolean>("indexer.trsHttpResponseCacheEnabled", IIndexerConfig.LQE_TRS_HTTP_RESPONSE_CACHE_ENABLED, CATEGORY_LQE_INDEXER, "AppConfig.prop.trsHttpResponseCacheEnabled", Type.BOOLEAN, Visibility.INTERNAL, order++, PropertiesConfigType.INDEXER)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("indexer.trsHttpResponseCacheMaxEntries", IIndexerConfig.LQE_TRS_HTTP_RESPONSE_CACHE_MAX_ENTRIES, CATEGORY_LQE_INDEXER, "AppConfig.prop.trsHttpResponseCacheMaxEntries", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, 5000, order++, PropertiesConfigType.INDEXER)); //$NON-NLS-1$

        // Metrics properties
        propInfo.add(new ConfigPropertyInfo<Long>("app.metrics.maxAge",  IAppConfig.LQE_METRICS_MAX_AGE, CATEGORY_LQE_METRICS, "AppConfig.prop.metricsMaxAge", Type.LONG, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 3600000, null, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        // All metrics entries are INTERNAL, and their lower bounds vary: 3600000 for maxAge above,
        // 60000 for this scrubber period, and none at all for the graph-count interval below.
        propInfo.add(new ConfigPropertyInfo<Long>("app.metrics.scrubberPeriod",  IAppConfig.LQE_METRICS_SCRUBBER_PERIOD, CATEGORY_LQE_METRICS, "AppConfig.prop.metricsScrubberPeriod",  Type.LONG, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 60000, null, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        // Both bounds are null, so only the digit pattern constrains this Long.
        propInfo.add(new ConfigPropertyInfo<Long>("dataset.provider.graphCountMetricWriteInterval", IDatasetProviderConfig.LQE_METRICS_GRAPH_COUNT_PERIOD, CATEGORY_LQE_METRICS, "AppConfig.prop.metricsGraphCountPeriod",  Type.LONG, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, null, null, order++, PropertiesConfigType.DATASET)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.metrics.maxQueryMetrics",  IAppConfig.LQE_METRICS_MAX_QUERY_METRIC_COUNT, CATEGORY_LQE_METRICS, "AppConfig.prop.metricsMaxQueryMetricCount", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, 5000, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.memoryAndDatasetMetricsPushRateSeconds",  IAppConfig.LQE_MEMORY_DATASET_METRICS_PUSH_RATE, CATEGORY_LQE_METRICS, "AppConfig.prop.memoryDatasetMetricsPushRate", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, 3600, order++, PropertiesConfigType.APP)); //$NON-NLS-1$

        // JDBC properties
        ConfigPropertyInfo<Vendor> jdbc = new ConfigPropertyInfo<Vendor>("db.vendor", JdbcConfigProperties.VENDOR_TYPE, CATEGORY_JDBC, "AppConfig.prop.jdbc.vendor", Type.ENUM, Visibility.JDBC, order++, PropertiesConfigType.JDBC); //$NON-NLS-1$ //$NON-NLS-2$
        // For vendors, the label argument is the constant's own name() string, whereas the other
        // enum entries pass an NLS key. jdbc is kept in a local variable because the entries below
        // name it in addDependency and addValueForDependency.
        jdbc.addValidValue(Vendor.DERBY, Vendor.DERBY.name());
        jdbc.addValidValue(Vendor.DB2, Vendor.DB2.name());
        jdbc.addValidValue(Vendor.DB2I, Vendor.DB2I.name());
        jdbc.addValidValue(Vendor.DB2Z, Vendor.DB2Z.name());
        jdbc.addValidValue(Vendor.POSTGRESQL, Vendor.POSTGRESQL.name());
        jdbc.addValidValue(Vendor.ORACLE, Vendor.ORACLE.name());
        jdbc.addValidValue(Vendor.SQLSERVER, Vendor.SQLSERVER.name());
        // jdbc took its order value when it was built, before the dependents below. Its order
        // number is therefore lower than that of every field tied to it.
        propInfo.add(jdbc);
        // p is reused for each dependent entry. Each descriptor is fully configured before its
        // add, and the next assignment starts a fresh descriptor, so the one already added keeps
        // its settings.
        ConfigPropertyInfo<String> p;
        p = new ConfigPropertyInfo<String>("db.location", JdbcConfigProperties.LOCATION, CATEGORY_JDBC, "AppConfig.prop.jdbc.location", Type.STRING, Visibility.JDBC, order++, PropertiesConfigType.JDBC); //$NON-NLS-1$
        // db.location is tied to all seven vendor values. It gets a separate value per vendor,
        // taken from that vendor's getExample().
        p.addDependency(jdbc, Vendor.DERBY, Vendor.DB2, Vendor.DB2I, Vendor.DB2Z, Vendor.POSTGRESQL, Vendor.ORACLE, Vendor.SQLSERVER);
        p.addValueForDependency(jdbc, Vendor.DERBY, Vendor.DERBY.getExample());
        p.addValueForDependency(jdbc, Vendor.DB2,   Vendor.DB2.getExample());
        p.addValueForDependency(jdbc, Vendor.DB2I,  Vendor.DB2I.getExample());
        p.addValueForDependency(jdbc, Vendor.DB2Z,  Vendor.DB2Z.getExample());
        p.addValueForDependency(jdbc, Vendor.POSTGRESQL, Vendor.POSTGRESQL.getExample());
        p.addValueForDependency(jdbc, Vendor.ORACLE, Vendor.ORACLE.getExample());
        p.addValueForDependency(jdbc, Vendor.SQLSERVER, Vendor.SQLSERVER.getExample());
        propInfo.add(p);
        // The password entry lists every vendor except DERBY, so it is tied to six of the seven
        // choices. It uses Type.PASSWORD.
        p = new ConfigPropertyInfo<String>("db.password", JdbcConfigProperties.PASSWORD, CATEGORY_JDBC, "AppConfig.prop.jdbc.password", Type.PASSWORD, Visibility.JDBC, order++, PropertiesConfigType.JDBC); //$NON-NLS-1$
        p.addDependency(jdbc, Vendor.DB2, Vendor.DB2I, Vendor.DB2Z, Vendor.POSTGRESQL, Vendor.ORACLE, Vendor.SQLSERVER);
        propInfo.add(p);
        p = new ConfigPropertyInfo<String>("db.schema.prefix", JdbcConfigProperties.SCHEMA_PREFIX, CATEGORY_JDBC, "AppConfig.prop.jdbc.schema", Type.STRING, Visibility.JDBC, order++, PropertiesConfigType.JDBC);//$NON-NLS-1$
        // The schema prefix applies to DB2Z alone, with LQEX registered as its DB2Z value.
        p.addDependency(jdbc, Vendor.DB2Z);
        p.addValueForDependency(jdbc, Vendor.DB2Z, "LQEX");//$NON-NLS-1$
        propInfo.add(p);
        // schema.name follows the same pattern as the prefix entry but for DB2I, and also
        // registers LQEX.
        p = new ConfigPropertyInfo<String>("db.schema.name", JdbcConfigProperties.SCHEMA_NAME, CATEGORY_JDBC, "AppConfig.prop.jdbc.schema.name", Type.STRING, Visibility.JDBC, order++, PropertiesConfigType.JDBC);//$NON-NLS-1$
        p.addDependency(jdbc, Vendor.DB2I);
        p.addValueForDependency(jdbc, Vendor.DB2I, "LQEX");//$NON-NLS-1$
        propInfo.add(p);
        // db.name is the other DB2Z-only entry, registered with LQEDB as its DB2Z value.
        p = new ConfigPropertyInfo<String>("db.name", JdbcConfigProperties.NAME, CATEGORY_JDBC, "AppConfig.prop.jdbc.name", Type.STRING, Visibility.JDBC, order++, PropertiesConfigType.JDBC);//$NON-NLS-1$
        p.addDependency(jdbc, Vendor.DB2Z);
        p.addValueForDependency(jdbc, Vendor.DB2Z, "LQEDB");//$NON-NLS-1$
        propInfo.add(p);


        // Authentication
        ConfigPropertyInfo<IInboundAuthConfig.AuthType> auth = new ConfigPropertyInfo<IInboundAuthConfig.AuthType>("authProvider.type", IInboundAuthConfig.LQE_AUTH_TYPE, CATEGORY_AUTH, "AppConfig.prop.authType", Type.ENUM, Visibility.CONFIG_MODE, order++, PropertiesConfigType.AUTH); //$NON-NLS-1$ //$NON-NLS-2$
        // Authentication entries use CONFIG_MODE visibility, so they appear only in views called
        // with configMode true, and they are stored in the AUTH group. Each of the three AuthType
        // choices gets an NLS label key. CONTAINER has no dependent entries below.
        auth.addValidValue(IInboundAuthConfig.AuthType.JTS, "lqe.auth.type.jtsdelegated"); //$NON-NLS-1$
        auth.addValidValue(IInboundAuthConfig.AuthType.JSA, "lqe.auth.type.jsadelegated"); //$NON-NLS-1$
        auth.addValidValue(IInboundAuthConfig.AuthType.CONTAINER, "lqe.auth.type.containerbased"); //$NON-NLS-1$
        propInfo.add( auth );
        // The five authProvider.jts entries depend on the JTS choice. Among them, the consumer
        // secret uses Type.PASSWORD.
        p = new ConfigPropertyInfo<String>("authProvider.jts.OAuthConsumerKey", IInboundAuthConfig.JTS_CONSUMER_KEY, CATEGORY_AUTH, "AppConfig.prop.jtsConsumerKey", Type.STRING, Visibility.CONFIG_MODE, order++, PropertiesConfigType.AUTH); //$NON-NLS-1$
        p.addDependency(auth, IInboundAuthConfig.AuthType.JTS);
        propInfo.add(p);
        p = new ConfigPropertyInfo<String>("authProvider.jts.OAuthConsumerSecret", IInboundAuthConfig.JTS_CONSUMER_SECRET, CATEGORY_AUTH, "AppConfig.prop.jtsConsumerSecret", Type.PASSWORD, Visibility.CONFIG_MODE, order++, PropertiesConfigType.AUTH); //$NON-NLS-1$
        p.addDependency(auth, IInboundAuthConfig.AuthType.JTS);
        propInfo.add(p);
        p = new ConfigPropertyInfo<String>("authProvider.jts.discoveryServiceUrl", IInboundAuthConfig.JTS_DISCOVERY_SERVICE, CATEGORY_AUTH, "AppConfig.prop.jtsDiscoveryService", Type.STRING, Visibility.CONFIG_MODE, order++, PropertiesConfigType.AUTH); //$NON-NLS-1$ //$NON-NLS-2$
        p.addDependency(auth, IInboundAuthConfig.AuthType.JTS);
        propInfo.add(p);
        p = new ConfigPropertyInfo<String>("authProvider.jts.rootServicesUrl", IInboundAuthConfig.JTS_ROOT_SERVICES, CATEGORY_AUTH, "AppConfig.prop.jtsRootServices", Type.STRING, Visibility.CONFIG_MODE, order++, PropertiesConfigType.AUTH); //$NON-NLS-1$
        p.addDependency(auth, IInboundAuthConfig.AuthType.JTS);
        propInfo.add(p);
        p = new ConfigPropertyInfo<String>("authProvider.jts.rootUrl", IInboundAuthConfig.JTS_ROOT_URL, CATEGORY_AUTH, "AppConfig.prop.jtsRootUrl", Type.STRING, Visibility.CONFIG_MODE, order++, PropertiesConfigType.AUTH); //$NON-NLS-1$ //$NON-NLS-2$
        p.addDependency(auth, IInboundAuthConfig.AuthType.JTS);
        propInfo.add(p);

        // The four authProvider.jsa entries depend on the JSA choice. Among them, the client
        // secret uses Type.PASSWORD.
        p = new ConfigPropertyInfo<String>("authProvider.jsa.authServerUrl", IInboundAuthConfig.JSA_AUTHSERVER_URL, CATEGORY_AUTH, "AppConfig.prop.jsaAuthServerUrl", Type.STRING, Visibility.CONFIG_MODE, order++, PropertiesConfigType.AUTH); //$NON-NLS-1$
        p.addDependency(auth, IInboundAuthConfig.AuthType.JSA);
        propInfo.add(p);
        p = new ConfigPropertyInfo<String>("authProvider.jsa.authServerClientId", IInboundAuthConfig.JSA_CLIENT_ID, CATEGORY_AUTH, "AppConfig.prop.jsaAuthServerKey", Type.STRING, Visibility.CONFIG_MODE, order++, PropertiesConfigType.AUTH); //$NON-NLS-1$
        p.addDependency(auth, IInboundAuthConfig.AuthType.JSA);
        propInfo.add(p);
        p = new ConfigPropertyInfo<String>("authProvider.jsa.authServerClientSecret", IInboundAuthConfig.JSA_SECRET, CATEGORY_AUTH, "AppConfig.prop.jsaAuthServerSecret", Type.PASSWORD, Visibility.CONFIG_MODE, order++, PropertiesConfigType.AUTH); //$NON-NLS-1$
        p.addDependency(auth, IInboundAuthConfig.AuthType.JSA);
        propInfo.add(p);
        p = new ConfigPropertyInfo<String>("authProvider.jsa.discoveryServiceUrl", IInboundAuthConfig.JSA_JTS_DISCOVERY_SERVICE, CATEGORY_AUTH, "AppConfig.prop.jsaASDiscoveryUrl", Type.STRING, Visibility.CONFIG_MODE, order++, PropertiesConfigType.AUTH); //$NON-NLS-1$
        p.addDependency(auth, IInboundAuthConfig.AuthType.JSA);
        propInfo.add(p);

        //Authorization
        propInfo.add(new ConfigPropertyInfo<Boolean>("app.authorization.annonymousFeedAccessEnabled", IAppConfig.LQE_ANONYMOUS_FEED_ACCESS_ENABLED, CATEGORY_LQE_AUTHORIZATION, "AppConfig.prop.anonymousFeedAccessEnabled", Type.BOOLEAN, Visibility.INTERNAL, order++, PropertiesConfigType.APP)); //$NON-NLS-1$ //$NON-NLS-2$

        //Access Control Properties
        propInfo.add(new ConfigPropertyInfo<Boolean>("app.useAccessControl20", IAppConfig.LQE_ACCESS_CONTROL_20_Enabled, CATEGORY_LQE_ACCESS_CONTROL, "AppConfig.prop.accessControl20", Type.BOOLEAN, Visibility.NORMAL, order++, PropertiesConfigType.APP)); //$NON-NLS-1$ //$NON-NLS-2$
        // The access-control category begins with the entry above. Its two NORMAL entries join the
        // query views; the INTERNAL refresh-rate and LDAP entries that follow do not.
        propInfo.add(new ConfigPropertyInfo<Boolean>("query.accessControlEnabled", IQueryConfig.LQE_IGNORE_ACCESS_CONTROL, CATEGORY_LQE_ACCESS_CONTROL, "AppConfig.prop.ignoreAccessControl", Type.BOOLEAN, Visibility.NORMAL, order++, PropertiesConfigType.QUERY)); //$NON-NLS-1$ //$NON-NLS-2$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.ldap.group.synch.interval.minutes", IAppConfig.LQE_LDAP_GROUP_SYNCH_INTERVAL_MINUTES, CATEGORY_LQE_ACCESS_CONTROL, "AppConfig.prop.ldap.group.synch.interval.minutes", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.acl.refreshRateMinutes", IAppConfig.LQE_ACL_REFRESH_RATE_MINUTES, CATEGORY_LQE_ACCESS_CONTROL, "AppConfig.prop.aclRefreshRateMinutes", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.APP)); //$NON-NLS-1$  //$NON-NLS-2$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.acsync.refreshRateMinutes", IAppConfig.LQE_ACL_SYNCHRONIZE_REFRESH_RATE_MINUTES, CATEGORY_LQE_ACCESS_CONTROL, "AppConfig.prop.acSyncRefreshRateMinutes", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.APP)); //$NON-NLS-1$  //$NON-NLS-2$

        // User search properties
        propInfo.add(new ConfigPropertyInfo<Integer>("app.user.search.max.results", IAppConfig.LQE_USER_SEARCH_MAX_RESULTS, CATEGORY_LQE_USER_SEARCH, "AppConfig.prop.user.search.max.results", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 10, null, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        // Both user-search entries take a lower bound of 10 and no upper bound.
        propInfo.add(new ConfigPropertyInfo<Integer>("app.user.search.timeout.secs", IAppConfig.LQE_USER_SEARCH_TIMEOUT_SECS, CATEGORY_LQE_USER_SEARCH, "AppConfig.prop.user.search.timeout.secs", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 10, null, order++, PropertiesConfigType.APP)); //$NON-NLS-1$

        // Cluster related properties
        propInfo.add(new ConfigPropertyInfo<Integer>("app.heartbeat.interval", IAppConfig.LQE_HEARTBEAT_INTERVAL, CATEGORY_LQE_NODES, "AppConfig.prop.heartbeat.interval", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.heartbeat.threshold", IAppConfig.LQE_HEARTBEAT_LIMIT, CATEGORY_LQE_NODES, "AppConfig.prop.heartbeat.limit", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.kvreader.refreshRateMillis", IAppConfig.LQE_KVREADER_REFRESH_RATE, CATEGORY_LQE_NODES, "AppConfig.prop.kvreader.refreshRate", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 100, 10000, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.kvreader.userprefs.refreshRateMillis", IAppConfig.LQE_KVREADER_USERPREFS_REFRESH_RATE, CATEGORY_LQE_NODES, "AppConfig.prop.kvreader.userprefs.refreshRate", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 100, 300000, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.kvreader.vocab.refreshRateMillis", IAppConfig.LQE_KVREADER_VOCAB_REFRESH_RATE, CATEGORY_LQE_NODES, "AppConfig.prop.kvreader.vocab.refreshRate", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 100, 300000, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.kvreader.cache.refreshRateMillis", IAppConfig.LQE_KVREADER_CACHE_REFRESH_RATE, CATEGORY_LQE_NODES, "AppConfig.prop.kvreader.cache.refreshRate", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 100, 60000, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.kvreader.state.refreshRateMillis", IAppConfig.LQE_KVREADER_STATE_REFRESH_RATE, CATEGORY_LQE_NODES, "AppConfig.prop.kvreader.state.refreshRate", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 100, 10000, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.kvreader.temp.refreshRateMillis", IAppConfig.LQE_KVREADER_TEMP_REFRESH_RATE, CATEGORY_LQE_NODES, "AppConfig.prop.kvreader.temp.refreshRate", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 100, 10000, order++, PropertiesConfigType.APP)); //$NON-NLS-1$

        // Health check properties
        propInfo.add(new ConfigPropertyInfo<Integer>("app.hc.port", IAppConfig.LQE_HC_PORT, CATEGORY_LQE_HEALTH, "AppConfig.prop.hcPort",  Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, Integer.MAX_VALUE, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.load.refreshRateSeconds", IAppConfig.LQE_LOAD_REFRESH_RATE, CATEGORY_LQE_HEALTH, "AppConfig.prop.loadRefreshRate",  Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, Integer.MAX_VALUE, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.disk.low", IAppConfig.LQE_DISK_LOW_THRESHOLD, CATEGORY_LQE_HEALTH, "AppConfig.prop.disk.low", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, 99, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
        propInfo.add(new ConfigPropertyInfo<Integer>("app.disk.high", IAppConfig.LQE_DISK_HIGH_THRESHOLD, CATEGORY_LQE_HEALTH, "AppConfig.prop.disk.high", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, 99, order++, PropertiesConfigType.APP)); //$NON-NLS-1$

        // Compaction
        propInfo.add(new ConfigPropertyInfo<Integer>("app.compaction.maxHeapMB", IAppConfig.LQE_COMPACTION_MAX_HEAP_MB, CATEGORY_LQE_COMPACTION, "AppConfig.prop.compaction.maxHeapMB",  Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, order++, PropertiesConfigType.APP)); //$NON-NLS-1$

        // History properties
        propInfo.add(new ConfigPropertyInfo<Integer>("app.historyJobs.numThreads", IAppConfig.LQE_HISTORY_JOB_THREADS, CATEGORY_LQE_HISTORY,
                    "AppConfig.prop.historyJob.numThreads", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, 1, null, order++, PropertiesConfigType.APP)); //$NON-NLS-1$
    }

    /**
     * Keeps entries whose category is query, access control or load and whose visibility is not
     * INTERNAL. The net result is the NORMAL entries of those categories when configMode is false,
     * and their CONFIG_MODE entries when it is true. No entry in these three categories is
     * CONFIG_MODE, so configMode true gives an empty list with the catalog as written.
     */
    @Override
    public List<IConfigPropertyInfo<?>> getQueryProperties(boolean configMode) {
        // A fresh list is built on every call and the catalog itself is never handed out. A caller
        // that adds to or removes from the result therefore leaves propInfo unchanged.
        List<IConfigPropertyInfo<?>> props = new ArrayList<IConfigPropertyInfo<?>>();

        for (IConfigPropertyInfo<?> info : propInfo) {
            Visibility v = info.getVisibility();
            // Categories are compared with equals on getCategoryNlsKey(). An entry reaches this
            // view only if it was registered with one of these exact constants.
            if (v != Visibility.INTERNAL && (CATEGORY_LQE_QUERY.equals(info.getCategoryNlsKey()) || CATEGORY_LQE_ACCESS_CONTROL.equals(info.getCategoryNlsKey()) || CATEGORY_LQE_LOAD.equals(info.getCategoryNlsKey()))) {
                // Because && binds before ||, this reads as (NORMAL or INTERNAL, and not
                // configMode) or (configMode and CONFIG_MODE). For example, a NORMAL entry with
                // configMode false passes the first half, while a CONFIG_MODE entry passes only
                // when configMode is true.
                if ((v == Visibility.NORMAL || v == Visibility.INTERNAL) && ! configMode || (configMode && (v == Visibility.CONFIG_MODE))) {
                    props.add(info);
                }
            }
        }

        // Sorting runs after filtering and only on the new list, so propInfo stays in registration
        // order.
        Collections.sort(props, new ConfigPropertyComparator());

        return props;
    }

    /**
     * Applies the visibility test first and the category test second, the reverse of
     * getQueryProperties. Since INTERNAL is never admitted, the two methods select the same
     * entries for either configMode value.
     */
    @Override
    public List<IConfigPropertyInfo<?>> getDefaultQueryProperties(boolean configMode) {
        List<IConfigPropertyInfo<?>> props = new ArrayList<IConfigPropertyInfo<?>>();

        for ( IConfigPropertyInfo<?> info : propInfo ) {
            Visibility v = info.getVisibility();
            if ((v == Visibility.NORMAL && ! configMode) || (configMode && (v == Visibility.CONFIG_MODE))) {
                if (CATEGORY_LQE_QUERY.equals(info.getCategoryNlsKey()) || CATEGORY_LQE_ACCESS_CONTROL.equals(info.getCategoryNlsKey()) || CATEGORY_LQE_LOAD.equals(info.getCategoryNlsKey())) {
                    props.add(info);
                }
            }
        }

        Collections.sort(props, new ConfigPropertyComparator());

        return props;
    }

    /**
     * Selects on visibility alone and takes no mode flag: it returns the six db entries registered
     * with Visibility.JDBC. None of the other visibility-based getters admits JDBC, so these
     * entries otherwise come back only through getStorageProperties(JDBC) and the getProperty
     * lookups.
     */
    @Override
    public List<IConfigPropertyInfo<?>> getJdbcProperties() {
        List<IConfigPropertyInfo<?>> props = new ArrayList<IConfigPropertyInfo<?>>();

        for ( IConfigPropertyInfo<?> info : propInfo ) {
            Visibility v = info.getVisibility();
            if (v == Visibility.JDBC) {
                props.add(info);
            }

        }

        Collections.sort(props, new ConfigPropertyComparator());

        return props;
    }

    /**
     *
     * @param configMode
     *            Whether the properties are being viewed from within configure mode
     * @return sorted list of app properties
     */
    @Override
    public List<IConfigPropertyInfo<?>> getAppProperties(boolean configMode) {
        // Ignores category. With configMode false it returns every NORMAL and INTERNAL entry from
        // all categories. With configMode true it returns only the CONFIG_MODE entries, which here
        // are the authentication entries. JDBC entries are left out in both modes.
        List<IConfigPropertyInfo<?>> props = new ArrayList<IConfigPropertyInfo<?>>();

        for (IConfigPropertyInfo<?> info : propInfo) {
            Visibility v = info.getVisibility();
            if ((v == Visibility.NORMAL || v == Visibility.INTERNAL) && ! configMode) {
                props.add(info);
            }
            else if (configMode && (v == Visibility.CONFIG_MODE)) {
                props.add(info);
            }

        }

        Collections.sort(props, new ConfigPropertyComparator());

        return props;
    }

    /**
     * Returns a sorted list of http properties
     * @param configMode Whether the properties are being viewed from within configure mode
     */
    @Override
    public List<IConfigPropertyInfo<?>> getAdvancedProperties(boolean configMode) {
        // Keeps HTTP-category entries that are not INTERNAL. The net result is the HTTP NORMAL
        // entries (connectionTimeout and socketTimetout, as registered) when configMode is false.
        // When configMode is true it returns the HTTP CONFIG_MODE entries, of which this catalog
        // has none.
        List<IConfigPropertyInfo<?>> props = new ArrayList<IConfigPropertyInfo<?>>();

        for ( IConfigPropertyInfo<?> info : propInfo ) {
            Visibility v = info.getVisibility();
            if (CATEGORY_LQE_HTTP.equals(info.getCategoryNlsKey())) {
                if (v != Visibility.INTERNAL) {
                    if ((v == Visibility.NORMAL || v == Visibility.INTERNAL) && ! configMode) {
                        props.add(info);
                    }
                    else if (configMode && (v == Visibility.CONFIG_MODE)) {
                        props.add(info);
                    }
                }
            }

        }

        Collections.sort(props, new ConfigPropertyComparator());

        return props;
    }

    /**
     * Gives the same selection as getAdvancedProperties in both modes. It tests visibility first
     * (NORMAL outside config mode, CONFIG_MODE inside) and then the HTTP category.
     */
    @Override
    public List<IConfigPropertyInfo<?>> getDefaultAdvancedProperties(boolean configMode) {
        List<IConfigPropertyInfo<?>> props = new ArrayList<IConfigPropertyInfo<?>>();

        for ( IConfigPropertyInfo<?> info : propInfo ) {
            Visibility v = info.getVisibility();
            if ((v == Visibility.NORMAL && ! configMode) || (configMode && (v == Visibility.CONFIG_MODE))) {
                if (CATEGORY_LQE_HTTP.equals(info.getCategoryNlsKey())) {
                    props.add(info);
                }
            }
        }

        Collections.sort(props, new ConfigPropertyComparator());

        return props;
    }

    /**
     * @return a list of the internal properties
     */
    @Override
    public List<IConfigPropertyInfo<?>> getInternalProperties(boolean configMode) {
        // Outside config mode this returns all INTERNAL entries from every category. Inside config
        // mode it switches to the CONFIG_MODE entries, so a call with true yields the same set as
        // getAppProperties(true).
        List<IConfigPropertyInfo<?>> props = new ArrayList<IConfigPropertyInfo<?>>();

        for ( IConfigPropertyInfo<?> info : propInfo ) {
            Visibility v = info.getVisibility();
            if (v == Visibility.INTERNAL && ! configMode) {
                props.add(info);
            }
            else if (configMode && (v == Visibility.CONFIG_MODE)) {
                props.add(info);
            }
        }

        Collections.sort(props, new ConfigPropertyComparator());

        return props;
    }

    /**
     * Takes no mode flag and returns every INTERNAL entry, the same set that
     * getInternalProperties(false) returns.
     */
    @Override
    public List<IConfigPropertyInfo<?>> getDefaultInternalProperties() {
        List<IConfigPropertyInfo<?>> props = new ArrayList<IConfigPropertyInfo<?>>();

        for ( IConfigPropertyInfo<?> info : propInfo ) {
            Visibility v = info.getVisibility();
            if (v == Visibility.INTERNAL) {
                props.add(info);
            }
        }

        Collections.sort(props, new ConfigPropertyComparator());

        return props;
    }


    /**
     * Get the list of property info objects for the specified config type
     * @param config
     * @return sorted list of properties in correct display order
     */
    @Override
    public List<IConfigPropertyInfo<?>> getStorageProperties(PropertiesConfigType config) {
        // Matches on the storage group each entry reports, so category and visibility play no
        // part. For example, DATASET gathers the dataset.provider entries spread over the query
        // and metrics categories.
        List<IConfigPropertyInfo<?>> props = new ArrayList<IConfigPropertyInfo<?>>();

        for ( IConfigPropertyInfo<?> info : propInfo ) {
            if (info.getStorageConfig().equals(config)) {
                props.add(info);
            }
        }

        Collections.sort(props, new ConfigPropertyComparator());

        return props;
    }

    /**
     * Scans linearly, comparing each id's toString() to the argument with equalsIgnoreCase, so
     * input that differs only in letter case still matches. The first match in registration order
     * wins. It returns null when no entry matches, which includes a null argument, since
     * equalsIgnoreCase(null) is false.
     */
    @Override
    public IConfigPropertyInfo<?> getProperty(String idAsString) {
        for ( IConfigPropertyInfo<?> prop : propInfo ) {
            if (prop.getId().toString().equalsIgnoreCase(idAsString)) {
                return prop;
            }
        }

        return null;
    }

    /**
     * Finds the entry whose id equals the given one and returns it typed as T. Generic types are
     * erased at runtime, so the cast performs no check; the T the caller gets comes from the id it
     * passed in. Returns null when nothing matches.
     */
    @Override
    public <T> IConfigPropertyInfo<T> getProperty(ConfigPropertyId<T> id) {
        for (IConfigPropertyInfo<?> prop : propInfo) {
            if (prop.getId().equals(id)) {
                @SuppressWarnings("unchecked")
                IConfigPropertyInfo<T> typedProp = (IConfigPropertyInfo<T>)prop;
                return typedProp;
            }
        }
        return null;
    }

    /**
     * Builds the storage keys for one storage group by reusing getStorageProperties. Keys come
     * back one per entry, in that method's sorted order, and a group with no entries gives an
     * empty list.
     */
    @Override
    public List<String> getAllowed(PropertiesConfigType config) {
        List<IConfigPropertyInfo<?>> props = getStorageProperties(config);
        List<String> keys = new ArrayList<String>();

        for (IConfigPropertyInfo<?> p : props) {
            // getStorageKey is read from each entry in turn. The result list does not drop
            // duplicates, so two entries reporting the same key would each contribute it.
            keys.add(p.getStorageKey());
        }

        return keys;
    }
}
