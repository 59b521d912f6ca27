/*
 * Keeps the application's single configuration record as an entity holding string properties,
 * retry parameters and skippable error types, and answers lookups made through the commons
 * Configuration interface from that entity. A static catalog of ConfigPropertyInfo descriptors,
 * built once when the class loads, lists the known keys with their category and name keys, value
 * type, visibility, validation pattern, bounds, allowed values and the values of other keys they
 * depend on. Every accessor first calls the base class's updateModelIfNecessary and then reads the
 * current entity; every mutator does the same, edits the entity and calls save, and setProperty
 * and setProperties then notify property listeners. An IOException from these steps is logged and
 * swallowed, so readers answer from whatever entity is already loaded. The property methods are
 * synchronized on the instance, while construction is serialized by a static lock.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.entities.AppConfigEntity;
import com.ibm.team.jis.lqe.config.impl.AppConfig.ConfigPropertyInfo.Type;
import com.ibm.team.jis.lqe.config.impl.AppConfig.ConfigPropertyInfo.Visibility;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.MapConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A wrapper class around the persisted application configuration entity that also implements the
 * org.apache.commons.configuration.Configuration interface, so that it can be used in place of the usual
 * configuration implementations when performing application configuration lookups. The entity is stored in the
 * database and loaded from the blob cache if possible.
 */
@SuppressWarnings("rawtypes")
public class AppConfig extends AbstractConfigWrapper implements Configuration {

    /**
     * Anchored pattern for a whole non-negative decimal integer without leading zeros: "0" and
     * "42" match, while "007", "-1", "+3" and "" do not. It is stored as the regex of the INTEGER
     * and LONG catalog entries below; the numeric bounds are kept separately in min and max.
     */
    private static final String REGEX_NON_NEGATIVE_INT = "^(0|[1-9][0-9]*)$"; //$NON-NLS-1$
    /**
     * Pattern stored for the FLOAT entries, whose bounds are 0 and 1; it accepts forms such as
     * "1", "0.5" and ".25".
     */
    private static final String REGEX_NON_NEGATIVE_FLOAT = "^((0|[1-9][0-9]*)(\\.[0-9]+)?)|(\\.[0-9]+)$"; //$NON-NLS-1$

    // ////////////////////////////////////////////
    //
    // NLS keys
    //
    // ////////////////////////////////////////////
    
    private static final String CATEGORY_AUTH = "AppConfig.category.authentication"; //$NON-NLS-1$
    /**
     * Category keys are stored in ConfigPropertyInfo.categoryNlsKey to group entries; the public
     * ones can be referenced by other classes, while CATEGORY_AUTH and CATEGORY_LQE_METRICS are
     * used only inside this class.
     */
    public static final String CATEGORY_LQE_AUTHORIZATION = "AppConfig.category.authorization"; //$NON-NLS-1$
    public static final String CATEGORY_LQE_INDEXER = "AppConfig.category.lqeIndexing"; //$NON-NLS-1$
    public static final String CATEGORY_LQE_HTTP = "AppConfig.category.lqeHttp"; //$NON-NLS-1$
    public static final String CATEGORY_LQE_QUERY = "AppConfig.category.lqeQuery"; //$NON-NLS-1$
    private static final String CATEGORY_LQE_METRICS = "AppConfig.category.lqeMetrics"; //$NON-NLS-1$

    // ////////////////////////////////////////////
    //
    // Keys for JTS Authentication
    //
    // ////////////////////////////////////////////

    public static final String JTS_CONSUMER_KEY = "jts.consumerKey"; //$NON-NLS-1$
    /**
     * Registered in the catalog as Type.PASSWORD rather than STRING, and only applicable when
     * LQE_AUTH_TYPE is the JTS-delegated value.
     */
    public static final String JTS_CONSUMER_SECRET = "jts.consumerSecret"; //$NON-NLS-1$
    public static final String JTS_DISCOVERY_SERVICE = "jts.discoveryService"; //$NON-NLS-1$
    public static final String JTS_ROOT_SERVICES = "jts.rootServices"; //$NON-NLS-1$
    public static final String JTS_ROOT_URL = "jts.rootUrl"; //$NON-NLS-1$

    // ////////////////////////////////////////////
    //
    // Keys for JLIP Authentication
    //
    // ////////////////////////////////////////////

    public static final String JLIP_USE_REGISTRY = "jlip.useRegistry"; //$NON-NLS-1$
    /**
     * Registered as an ENUM whose allowed values are the two constants that follow; it depends on
     * LQE_AUTH_TYPE being the JLIP-delegated value.
     */
    public static final String JLIP_AUTH_TYPE = "jlip.authType"; //$NON-NLS-1$
    public static final String JLIP_AUTH_TYPE_VALUE_BASIC = "jlip.auth.type.basic"; //$NON-NLS-1$
    public static final String JLIP_AUTH_TYPE_VALUE_FORM = "jlip.auth.type.form"; //$NON-NLS-1$
    /**
     * Its catalog entry depends on two keys at once: LQE_AUTH_TYPE must be JLIP-delegated and
     * JLIP_USE_REGISTRY must be Boolean.TRUE.
     */
    public static final String JLIP_REGISTRY_URL = "jlip.registryUrl"; //$NON-NLS-1$
    /**
     * The counterpart of JLIP_REGISTRY_URL: its entry requires JLIP_USE_REGISTRY to be
     * Boolean.FALSE, so for a given registry setting only one of the two URLs applies.
     */
    public static final String JLIP_AUTHSERVER_DISCOVERY_URL = "jlip.authServerDiscoveryUrl"; //$NON-NLS-1$
    public static final String JLIP_AUTHSERVER_CLIENT_ID = "jlip.authServerClientId"; //$NON-NLS-1$
    public static final String JLIP_AUTHSERVER_SECRET = "jlip.authServerSecret"; //$NON-NLS-1$
    public static final String JLIP_AUTHSERVER_REALMNAME = "jlip.authServerRealmName"; //$NON-NLS-1$

    // ////////////////////////////////////////////
    //
    // Keys for LQE Authentication
    //
    // ////////////////////////////////////////////

    public static final String LQE_AUTH_TYPE = "lqe.authType"; //$NON-NLS-1$
    /**
     * The three LQE_AUTH_TYPE values; the JLIP-delegated one is offered as an allowed value only
     * when the lqe.jlip.enabled system property parses as true when the class loads.
     */
    public static final String LQE_AUTH_TYPE_VALUE_JTSDELEGATED = "lqe.auth.type.jtsdelegated"; //$NON-NLS-1$
    public static final String LQE_AUTH_TYPE_VALUE_JLIPDELEGATED = "lqe.auth.type.jlipdelegated"; //$NON-NLS-1$
    public static final String LQE_AUTH_TYPE_VALUE_CONTAINERBASED = "lqe.auth.type.containerbased"; //$NON-NLS-1$
    
    // ////////////////////////////////////////////
    //
    // Keys for LQE Indexing
    //
    // ////////////////////////////////////////////

    public static final String LQE_BATCH_SIZE = "lqe.batchSize"; //$NON-NLS-1$
    /**
     * Indexer keys; all are INTERNAL INTEGER or BOOLEAN entries, and the integer ones have a lower
     * bound of 1 and, except LQE_BATCH_SIZE, an upper bound.
     */
    public static final String LQE_BATCH_DESCRIPTOR_QUEUE_SIZE = "lqe.batchDescriptorQueueSize"; //$NON-NLS-1$
    public static final String LQE_DELETION_TASK_QUERY_LIMIT = "lqe.deletionTaskQueryLimit"; //$NON-NLS-1$
    public static final String LQE_FETCHER_TASK_QUEUE_SIZE = "lqe.fetcherTaskQueueSize"; //$NON-NLS-1$
    public static final String LQE_FETCHER_STRICT_SYNTAX = "lqe.fetcherStrictSyntax"; //$NON-NLS-1$
    public static final String LQE_NAMED_GRAPH_UPDATE_QUEUE_SIZE = "lqe.namedGraphUpdateQueueSize"; //$NON-NLS-1$

    // ////////////////////////////////////////////
    //
    // Keys for LQE HTTP
    //
    // ////////////////////////////////////////////

    public static final String LQE_ACP_CONNECTION_TIMEOUT = "lqe.http.acpConnectionTimeoutSeconds"; //$NON-NLS-1$
    /**
     * Despite the "Seconds" suffix in the key strings, the catalog only records the bounds:
     * connection timeouts allow 1 to 300, the general socket timeout allows 1 to 900, and the ACP
     * and preauth socket timeouts allow 1 to 300.
     */
    public static final String LQE_ACP_SOCKET_TIMEOUT = "lqe.http.acpSocketTimeoutSeconds"; //$NON-NLS-1$
    public static final String LQE_PREAUTH_CONNECTION_TIMEOUT = "lqe.http.preauthConnectionTimeoutSeconds"; //$NON-NLS-1$
    public static final String LQE_PREAUTH_SOCKET_TIMEOUT = "lqe.http.preauthSocketTimeoutSeconds"; //$NON-NLS-1$
    public static final String LQE_CONNECTION_TIMEOUT = "lqe.http.connectionTimeoutSeconds"; //$NON-NLS-1$
    public static final String LQE_SOCKET_TIMEOUT = "lqe.http.socketTimeoutSeconds"; //$NON-NLS-1$
    /**
     * These two pool sizes are registered as INTEGER with no pattern and no bounds, so the catalog
     * places no limit on them.
     */
    public static final String LQE_MAX_TOTAL_CONNECTIONS = "lqe.http.maxTotalConnections"; //$NON-NLS-1$
    public static final String LQE_MAX_CONNECTIONS_PER_ROUTE = "lqe.http.maxConnectionsPerRoute"; //$NON-NLS-1$

    // ////////////////////////////////////////////
    //
    // Keys for LQE
    //
    // ////////////////////////////////////////////

    public static final String LQE_IGNORE_ACCESS_CONTROL = "lqe.quadFilter.ignoreAccessControl"; //$NON-NLS-1$
    /**
     * Registered as a plain INTERNAL STRING with no pattern, so any text is accepted by its
     * descriptor.
     */
    public static final String LQE_PROXY_WHITELIST = "lqe.proxy.whitelist"; //$NON-NLS-1$
    public static final String LQE_SPARQL_RESULT_SET_LIMIT = "lqe.sparql.resultSetLimit"; //$NON-NLS-1$
    public static final String LQE_SPARQL_STREAM_RESULTS = "lqe.sparql.streamResults"; //$NON-NLS-1$
    /**
     * Registered with a minimum of 1 and no maximum, unlike the result set limit which is capped
     * at 100000.
     */
    public static final String LQE_SPARQL_QUERY_TIMEOUT = "lqe.sparql.queryTimeout"; //$NON-NLS-1$
    public static final String LQE_SPARQL_QUERY_LOG_STRING_LIMIT = "lqe.sparql.queryLogStringLimit"; //$NON-NLS-1$
    public static final String LQE_QUERY_SERVICE_ENABLED = "lqe.query.enabled"; //$NON-NLS-1$
    public static final String LQE_ANONYMOUS_FEED_ACCESS_ENABLED = "lqe.anonymousFeedAccessEnabled"; //$NON-NLS-1$
    /**
     * The first three metrics keys are LONG entries with the integer pattern but null min and max,
     * so only the digit form is constrained; the query metric count is an INTEGER limited to 1 to
     * 5000.
     */
    public static final String LQE_METRICS_MAX_AGE = "lqe.metrics.maxAge"; //$NON-NLS-1$
    public static final String LQE_METRICS_SCRUBBER_PERIOD = "lqe.metrics.scrubberPeriod"; //$NON-NLS-1$
    public static final String LQE_METRICS_GRAPH_COUNT_PERIOD = "lqe.metrics.graphCountPeriod"; //$NON-NLS-1$
    public static final String LQE_METRICS_MAX_QUERY_METRIC_COUNT = "lqe.metrics.maxQueryMetricCount"; //$NON-NLS-1$
    public static final String LQE_USE_DYNAMIC_THREAD_COUNT = "lqe.useDynamicThreadCount"; //$NON-NLS-1$
    public static final String LQE_MAX_USER_CACHE = "lqe.maxUserCache"; //$NON-NLS-1$
    /**
     * The ACP cache and metrics keys below are INTERNAL INTEGER entries with a minimum of 1 and no
     * maximum.
     */
    public static final String LQE_ACP_L2_CACHE_TTL = "lqe.quadFilter.acpL2CacheTTL"; //$NON-NLS-1$
    public static final String LQE_ACP_L2_CACHE_ERROR_TTL = "lqe.quadFilter.acpL2CacheErrorTTL"; //$NON-NLS-1$
    public static final String LQE_ACP_METRICS_MAX_SLOW_DETAILS = "lqe.quadFilter.acpMetricsMaxSlowDetails"; //$NON-NLS-1$
    public static final String LQE_ACP_METRICS_SLOW_THRESHOLD = "lqe.quadFilter.acpMetricsSlowThreshold"; //$NON-NLS-1$
    public static final String LQE_ACP_METRICS_MAX_ERROR_DETAILS = "lqe.quadFilter.acpMetricsMaxErrorDetails"; //$NON-NLS-1$

    // ////////////////////////////////////////////
    //
    // Keys for LQE FTS
    //
    // ////////////////////////////////////////////

    public static final String LQE_FTS_MIN_SCORE = "lqe.fts.minScore"; //$NON-NLS-1$
    /**
     * Max bindings allows 0 as its minimum, while max clauses starts at 1; both are capped at
     * Integer.MAX_VALUE.
     */
    public static final String LQE_FTS_MAX_BINDINGS = "lqe.fts.maxBindings"; //$NON-NLS-1$
    public static final String LQE_FTS_MAX_CLAUSES = "lqe.fts.maxClauses"; //$NON-NLS-1$
    public static final String LQE_FTS_USE_STANDARD_TOKENIZER = "lqe.fts.useStandardTokenizer"; //$NON-NLS-1$
    public static final String LQE_FTS_USE_PORTER_STEM_FILTER = "lqe.fts.usePorterStemFilter"; //$NON-NLS-1$
    /**
     * The language key is a plain STRING entry; the two switches below it are BOOLEAN entries with
     * no pattern.
     */
    public static final String LQE_FTS_LANG = "lqe.fts.lang"; //$NON-NLS-1$


    // ////////////////////////////////////////////
    //
    // Keys for TDB manager
    //
    // ////////////////////////////////////////////

    public static final String LQE_TDB_MAX_PENDING_WRITEBACKS = "lqe.tdb.maxPendingWritebacks"; //$NON-NLS-1$
    /**
     * TDB entries are filed under the query category in the catalog; the integer ones run from 1
     * to Integer.MAX_VALUE.
     */
    public static final String LQE_TDB_SUSPEND_TIMEOUT_SECONDS = "lqe.tdb.suspendTimeoutSeconds"; //$NON-NLS-1$
    /**
     * FLOAT entry bounded by 0 and 1, using the same non-negative float pattern as the FTS minimum
     * score.
     */
    public static final String LQE_TDB_HEAP_USAGE_THRESHOLD = "lqe.tdb.heapUsageThreshold"; //$NON-NLS-1$
    public static final String LQE_TDB_HEAP_SUSPENSION_ENABLED = "lqe.tdb.heapSuspensionEnabled"; //$NON-NLS-1$
    public static final String LQE_TDB_STACK_SUSPENSION_ENABLED = "lqe.tdb.stackSuspensionEnabled"; //$NON-NLS-1$

    /**
     * Describes one configuration key for code that lists, displays or checks settings. Every
     * field is public and final, and each public constructor passes null for the parts it does not
     * take to the private one, so absent regex, bounds, allowed values or dependencies always
     * appear as null.
     */
    public static class ConfigPropertyInfo {
        /**
         * ENUM is set only by the two constructors that take a list of allowed values; every other
         * constructor receives its type from the caller.
         */
        public enum Type {
            STRING, PASSWORD, INTEGER, LONG, BOOLEAN, FLOAT, ENUM
        };
        public enum Visibility {
            NORMAL,      // visible and configurable through the usual interfaces
            CONFIG_MODE, // only configurable/visible from within config mode UI
            INTERNAL     // not visible/configurable through official interfaces
        };
        /**
         * The configuration key itself, one of the string constants declared above.
         */
        public final String id;
        /**
         * Both NLS fields hold message keys, not display text.
         */
        public final String categoryNlsKey;
        public final String nameNlsKey;
        public final Type type;
        /**
         * Decides where a key may be shown or edited; the catalog uses CONFIG_MODE for all
         * authentication keys.
         */
        public final Visibility visibility;
        /**
         * Null when the descriptor was built without a pattern, for example the BOOLEAN and STRING
         * entries.
         */
        public final String regex;
        /**
         * Bounds are Integer objects even for LONG and FLOAT entries; null means no bound on that
         * side, e.g. the query timeout has min 1 and max null.
         */
        public final Integer min;
        public final Integer max;
        /**
         * Non-null only for ENUM descriptors; the list is stored as passed, not copied.
         */
        public final List<String> validValues;
        /**
         * Null when the key has no dependency. Values may be Strings or Booleans (the registry
         * entries use Boolean.TRUE and Boolean.FALSE), so code that compares them against current
         * settings has to handle both types.
         */
        public final Map<String, ?> dependsOn; // keys are other config prop ids, values are valid values for those ids

        /**
         * Full constructor that the public ones chain to; it assigns every reference as given, so
         * the list and map are shared with the caller.
         */
        private ConfigPropertyInfo(String id, String categoryNlsKey, String nameNlsKey, Type type, Visibility visibility, String regex, Integer min, Integer max, List<String> validValues, Map<String, ?> dependsOn) {
            this.id = id;
            this.categoryNlsKey = categoryNlsKey;
            this.nameNlsKey = nameNlsKey;
            this.type = type;
            this.visibility = visibility;
            this.regex = regex;
            this.min = min;
            this.max = max;
            this.validValues = validValues;
            this.dependsOn = dependsOn;
        }

        /**
         * For validated scalar entries: pattern plus optional bounds, no allowed values and no
         * dependencies.
         */
        public ConfigPropertyInfo(String id, String categoryNlsKey, String nameNlsKey, Type type, Visibility visibility, String regex, Integer min,
                Integer max) {
            this(id, categoryNlsKey, nameNlsKey, type, visibility, regex, min, max, null, null);
        }

        /**
         * Validated scalar entry that is also conditional on other keys' values.
         */
        public ConfigPropertyInfo(String id, String categoryNlsKey, String nameNlsKey, Type type, Visibility visibility, String regex, Integer min,
                Integer max, Map<String, Object> dependsOn) {
            this(id, categoryNlsKey, nameNlsKey, type, visibility, regex, min, max, null, dependsOn);
        }

        /**
         * For entries with no pattern, bounds or dependencies, such as booleans and free strings.
         */
        public ConfigPropertyInfo(String id, String categoryNlsKey, String nameNlsKey, Type type, Visibility visibility) {
            this(id, categoryNlsKey, nameNlsKey, type, visibility, null, null, null, null, null);
        }

        /**
         * Unvalidated entry that applies only when the listed keys hold the listed values.
         */
        public ConfigPropertyInfo(String id, String categoryNlsKey, String nameNlsKey, Type type, Visibility visibility, Map<String, ?> dependsOn) {
            this(id, categoryNlsKey, nameNlsKey, type, visibility, null, null, null, null, dependsOn);
        }

        /**
         * Fixes the type to ENUM; callers supply only the allowed values.
         */
        public ConfigPropertyInfo(String id, String categoryNlsKey, String nameNlsKey, Visibility visibility, List<String> validValues) {
            this(id, categoryNlsKey, nameNlsKey, Type.ENUM, visibility, null, null, null, validValues, null);
        }

        /**
         * ENUM entry that also depends on other keys, as used for JLIP_AUTH_TYPE.
         */
        public ConfigPropertyInfo(String id, String categoryNlsKey, String nameNlsKey, Visibility visibility, List<String> validValues,
                Map<String, ?> dependsOn) {
            this(id, categoryNlsKey, nameNlsKey, Type.ENUM, visibility, null, null, null, validValues, dependsOn);
        }
    }

    /**
     * Filled once by the static block below, in the order the entries are added, and never changed
     * afterwards by this class.
     */
    private static final List<ConfigPropertyInfo> configMetadata = new ArrayList<ConfigPropertyInfo>();
    static {

        // LQE Query
        configMetadata.add(new ConfigPropertyInfo(LQE_QUERY_SERVICE_ENABLED, CATEGORY_LQE_QUERY, "AppConfig.prop.queryEnabled", Type.BOOLEAN, //$NON-NLS-1$
                Visibility.NORMAL));
        // Result set limit is bounded 1 to 100000 and is one of the NORMAL, user-visible entries.
        configMetadata.add(new ConfigPropertyInfo(LQE_SPARQL_RESULT_SET_LIMIT, CATEGORY_LQE_QUERY, "AppConfig.prop.sparqlResultSetLimit", //$NON-NLS-1$
                Type.INTEGER, Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(100000)));
        // Timeout has a lower bound of 1 and no upper bound.
        configMetadata.add(new ConfigPropertyInfo(LQE_SPARQL_QUERY_TIMEOUT, CATEGORY_LQE_QUERY, "AppConfig.prop.sparqlQueryTimeout", Type.INTEGER, //$NON-NLS-1$
                Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), null));
        configMetadata.add(new ConfigPropertyInfo(LQE_SPARQL_STREAM_RESULTS, CATEGORY_LQE_QUERY, "AppConfig.prop.sparqlStreamResults", Type.BOOLEAN, //$NON-NLS-1$
                Visibility.INTERNAL));
        configMetadata.add(new ConfigPropertyInfo(LQE_SPARQL_QUERY_LOG_STRING_LIMIT, CATEGORY_LQE_QUERY, "AppConfig.prop.sparqlQueryLogStringLimit", //$NON-NLS-1$
                Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), null));
        configMetadata.add(new ConfigPropertyInfo(LQE_MAX_USER_CACHE, CATEGORY_LQE_QUERY, "AppConfig.prop.maxUserCache", Type.INTEGER, Visibility.INTERNAL, //$NON-NLS-1$
                REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), null));
        configMetadata.add(new ConfigPropertyInfo(LQE_ACP_L2_CACHE_TTL, CATEGORY_LQE_QUERY, "AppConfig.prop.acpL2CacheTTL", Type.INTEGER, Visibility.INTERNAL, //$NON-NLS-1$
                REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), null));
        configMetadata.add(new ConfigPropertyInfo(LQE_ACP_L2_CACHE_ERROR_TTL, CATEGORY_LQE_QUERY, "AppConfig.prop.acpL2CacheErrorTTL", Type.INTEGER, Visibility.INTERNAL, //$NON-NLS-1$
                REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), null));
        configMetadata.add(new ConfigPropertyInfo(LQE_ACP_METRICS_MAX_SLOW_DETAILS, CATEGORY_LQE_QUERY, "AppConfig.prop.acpMetricsMaxSlowDetails", Type.INTEGER, Visibility.INTERNAL, //$NON-NLS-1$
                REGEX_NON_NEGATIVE_INT, Integer.valueOf(1),null));
        configMetadata.add(new ConfigPropertyInfo(LQE_ACP_METRICS_SLOW_THRESHOLD, CATEGORY_LQE_QUERY, "AppConfig.prop.acpMetricsSlowThreshold", Type.INTEGER, Visibility.INTERNAL, //$NON-NLS-1$
                REGEX_NON_NEGATIVE_INT, Integer.valueOf(1),null));
        configMetadata.add(new ConfigPropertyInfo(LQE_ACP_METRICS_MAX_ERROR_DETAILS, CATEGORY_LQE_QUERY, "AppConfig.prop.acpMetricsMaxErrorDetails", Type.INTEGER, Visibility.INTERNAL, //$NON-NLS-1$
                REGEX_NON_NEGATIVE_INT, Integer.valueOf(1),null));

        // LQE FTS
        configMetadata.add(new ConfigPropertyInfo(LQE_FTS_MIN_SCORE, CATEGORY_LQE_QUERY, "AppConfig.prop.ftsMinScore", Type.FLOAT, Visibility.INTERNAL, //$NON-NLS-1$
                REGEX_NON_NEGATIVE_FLOAT, Integer.valueOf(0), Integer.valueOf(1)));
        // Max bindings is the only integer entry here whose minimum is 0.
        configMetadata.add(new ConfigPropertyInfo(LQE_FTS_MAX_BINDINGS, CATEGORY_LQE_QUERY, "AppConfig.prop.ftsMaxBindings", Type.INTEGER, Visibility.INTERNAL, //$NON-NLS-1$
                REGEX_NON_NEGATIVE_INT, Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE)));
        configMetadata.add(new ConfigPropertyInfo(LQE_FTS_MAX_CLAUSES, CATEGORY_LQE_QUERY, "AppConfig.prop.ftsMaxClauses", Type.INTEGER, Visibility.INTERNAL, //$NON-NLS-1$
                REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(Integer.MAX_VALUE)));
        configMetadata.add(new ConfigPropertyInfo(LQE_FTS_LANG, CATEGORY_LQE_QUERY, "AppConfig.prop.ftsLang", Type.STRING, Visibility.INTERNAL)); //$NON-NLS-1$
        configMetadata.add(new ConfigPropertyInfo(LQE_FTS_USE_STANDARD_TOKENIZER, CATEGORY_LQE_QUERY, "AppConfig.prop.ftsUseStandardTokenizer", Type.BOOLEAN, Visibility.INTERNAL)); //$NON-NLS-1$
        configMetadata.add(new ConfigPropertyInfo(LQE_FTS_USE_PORTER_STEM_FILTER, CATEGORY_LQE_QUERY, "AppConfig.prop.ftsUsePorterStemFilter", Type.BOOLEAN, Visibility.INTERNAL)); //$NON-NLS-1$

        // TDB
        configMetadata.add(new ConfigPropertyInfo(LQE_TDB_MAX_PENDING_WRITEBACKS, CATEGORY_LQE_QUERY, "AppConfig.prop.tdbMaxPendingWritebacks", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(Integer.MAX_VALUE)));
        configMetadata.add(new ConfigPropertyInfo(LQE_TDB_SUSPEND_TIMEOUT_SECONDS, CATEGORY_LQE_QUERY, "AppConfig.prop.tdbSuspendTimeoutSeconds", Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(Integer.MAX_VALUE)));
        configMetadata.add(new ConfigPropertyInfo(LQE_TDB_HEAP_USAGE_THRESHOLD, CATEGORY_LQE_QUERY, "AppConfig.prop.tdbHeapUsageThreshold", Type.FLOAT, Visibility.INTERNAL, REGEX_NON_NEGATIVE_FLOAT, Integer.valueOf(0), Integer.valueOf(1)));
        configMetadata.add(new ConfigPropertyInfo(LQE_TDB_HEAP_SUSPENSION_ENABLED, CATEGORY_LQE_QUERY, "AppConfig.prop.tdbHeapSuspensionEnabled", Type.BOOLEAN, Visibility.INTERNAL));
        configMetadata.add(new ConfigPropertyInfo(LQE_TDB_STACK_SUSPENSION_ENABLED, CATEGORY_LQE_QUERY, "AppConfig.prop.tdbStackSuspensionEnabled", Type.BOOLEAN, Visibility.INTERNAL));

        // HTTP (non-ACP)
        configMetadata.add(new ConfigPropertyInfo(LQE_CONNECTION_TIMEOUT, CATEGORY_LQE_HTTP, "AppConfig.prop.connectionTimeout", Type.INTEGER, //$NON-NLS-1$
                Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(300)));
        configMetadata.add(new ConfigPropertyInfo(LQE_SOCKET_TIMEOUT, CATEGORY_LQE_HTTP, "AppConfig.prop.socketTimeout", Type.INTEGER, //$NON-NLS-1$
                Visibility.NORMAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(900)));
        
        // HTTP (ACP)
        configMetadata.add(new ConfigPropertyInfo(LQE_ACP_CONNECTION_TIMEOUT, CATEGORY_LQE_HTTP, "AppConfig.prop.acpConnectionTimeout", Type.INTEGER, //$NON-NLS-1$
                Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(300)));
        configMetadata.add(new ConfigPropertyInfo(LQE_ACP_SOCKET_TIMEOUT, CATEGORY_LQE_HTTP, "AppConfig.prop.acpSocketTimeout", Type.INTEGER, //$NON-NLS-1$
                Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(300)));
        configMetadata.add(new ConfigPropertyInfo(LQE_PREAUTH_CONNECTION_TIMEOUT, CATEGORY_LQE_HTTP, "AppConfig.prop.preauthConnectionTimeout", //$NON-NLS-1$
                Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(300)));
        configMetadata.add(new ConfigPropertyInfo(LQE_PREAUTH_SOCKET_TIMEOUT, CATEGORY_LQE_HTTP, "AppConfig.prop.preauthSocketTimeout", Type.INTEGER, //$NON-NLS-1$
                Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(300)));
        // Connection pool sizes carry no pattern or bounds in their descriptors.
        configMetadata.add(new ConfigPropertyInfo(LQE_MAX_TOTAL_CONNECTIONS, CATEGORY_LQE_HTTP, "AppConfig.prop.maxTotalConnections", Type.INTEGER, //$NON-NLS-1$
                Visibility.INTERNAL));
        configMetadata.add(new ConfigPropertyInfo(LQE_MAX_CONNECTIONS_PER_ROUTE, CATEGORY_LQE_HTTP, "AppConfig.prop.maxConnectionsPerRoute", Type.INTEGER, //$NON-NLS-1$
                Visibility.INTERNAL));        
        configMetadata.add(new ConfigPropertyInfo(LQE_PROXY_WHITELIST, CATEGORY_LQE_HTTP, "AppConfig.prop.proxyWhitelist", Type.STRING, //$NON-NLS-1$
                Visibility.INTERNAL));

        // Indexer
        configMetadata.add(new ConfigPropertyInfo(LQE_BATCH_DESCRIPTOR_QUEUE_SIZE, CATEGORY_LQE_INDEXER, "AppConfig.prop.batchDescriptorQueueSize", //$NON-NLS-1$ 
                Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(500)));
        configMetadata.add(new ConfigPropertyInfo(LQE_BATCH_SIZE, CATEGORY_LQE_INDEXER, "AppConfig.prop.batchSize", Type.INTEGER, Visibility.INTERNAL, //$NON-NLS-1$
                REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), null));
        configMetadata.add(new ConfigPropertyInfo(LQE_FETCHER_TASK_QUEUE_SIZE, CATEGORY_LQE_INDEXER, "AppConfig.prop.fetcherTaskQueueSize", Type.INTEGER, //$NON-NLS-1$
                Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(1000)));
        configMetadata.add(new ConfigPropertyInfo(LQE_FETCHER_STRICT_SYNTAX, CATEGORY_LQE_INDEXER, "AppConfig.prop.fetcherStrictSyntax", Type.BOOLEAN, Visibility.INTERNAL)); //$NON-NLS-1$ 
        configMetadata.add(new ConfigPropertyInfo(LQE_USE_DYNAMIC_THREAD_COUNT, CATEGORY_LQE_INDEXER, "AppConfig.prop.useDynamicThreadCount", Type.BOOLEAN, Visibility.INTERNAL));
        configMetadata.add(new ConfigPropertyInfo(LQE_NAMED_GRAPH_UPDATE_QUEUE_SIZE, CATEGORY_LQE_INDEXER, "AppConfig.prop.namedGraphUpdateQueueSize", //$NON-NLS-1$ 
                Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(5000)));
        // Deletion task query limit is bounded 1 to 10000.
        configMetadata.add(new ConfigPropertyInfo(LQE_DELETION_TASK_QUERY_LIMIT, CATEGORY_LQE_INDEXER, "AppConfig.prop.deletionTaskQueryLimit", //$NON-NLS-1$ //$NON-NLS-2$
                Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(10000)));

        // Metrics
        configMetadata.add(new ConfigPropertyInfo(LQE_METRICS_MAX_AGE, CATEGORY_LQE_METRICS, "AppConfig.prop.metricsMaxAge", Type.LONG, //$NON-NLS-1$
                Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, null, null));
        configMetadata.add(new ConfigPropertyInfo(LQE_METRICS_SCRUBBER_PERIOD, CATEGORY_LQE_METRICS, "AppConfig.prop.metricsScrubberPeriod", Type.LONG, //$NON-NLS-1$
                Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, null, null));
        configMetadata.add(new ConfigPropertyInfo(LQE_METRICS_GRAPH_COUNT_PERIOD, CATEGORY_LQE_METRICS, "AppConfig.prop.metricsGraphCountPeriod", //$NON-NLS-1$
                Type.LONG, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, null, null));
        configMetadata.add(new ConfigPropertyInfo(LQE_METRICS_MAX_QUERY_METRIC_COUNT, CATEGORY_LQE_METRICS, "AppConfig.prop.metricsMaxQueryMetricCount", //$NON-NLS-1$
                Type.INTEGER, Visibility.INTERNAL, REGEX_NON_NEGATIVE_INT, Integer.valueOf(1), Integer.valueOf(5000)));

        // Authentication
        // Should always be visible within consolidation admin UI (configuration mode)
        configMetadata.add(new ConfigPropertyInfo(LQE_AUTH_TYPE, CATEGORY_AUTH, "AppConfig.prop.authType", Visibility.CONFIG_MODE, //$NON-NLS-1$
                Boolean.parseBoolean(System.getProperty("lqe.jlip.enabled")) //$NON-NLS-1$
                        ? Arrays.asList(LQE_AUTH_TYPE_VALUE_JTSDELEGATED, LQE_AUTH_TYPE_VALUE_JLIPDELEGATED, LQE_AUTH_TYPE_VALUE_CONTAINERBASED)
                        : Arrays.asList(LQE_AUTH_TYPE_VALUE_JTSDELEGATED, LQE_AUTH_TYPE_VALUE_CONTAINERBASED)));
        // Each JTS entry depends on a single-entry map requiring LQE_AUTH_TYPE to equal the
        // JTS-delegated value.
        configMetadata.add(new ConfigPropertyInfo(JTS_CONSUMER_KEY, CATEGORY_AUTH, "AppConfig.prop.jtsConsumerKey", Type.STRING, //$NON-NLS-1$
                Visibility.CONFIG_MODE, Collections.singletonMap(LQE_AUTH_TYPE, (Object) LQE_AUTH_TYPE_VALUE_JTSDELEGATED)));
        configMetadata.add(new ConfigPropertyInfo(JTS_CONSUMER_SECRET, CATEGORY_AUTH, "AppConfig.prop.jtsConsumerSecret", Type.PASSWORD, //$NON-NLS-1$
                Visibility.CONFIG_MODE, Collections.singletonMap(LQE_AUTH_TYPE, (Object) LQE_AUTH_TYPE_VALUE_JTSDELEGATED)));
        configMetadata.add(new ConfigPropertyInfo(
                JTS_DISCOVERY_SERVICE,
                CATEGORY_AUTH,
                "AppConfig.prop.jtsDiscoveryService", Type.STRING, //$NON-NLS-1$
                Visibility.CONFIG_MODE, Collections.singletonMap(LQE_AUTH_TYPE, (Object) LQE_AUTH_TYPE_VALUE_JTSDELEGATED)));
        configMetadata.add(new ConfigPropertyInfo(JTS_ROOT_SERVICES, CATEGORY_AUTH, "AppConfig.prop.jtsRootServices", Type.STRING, //$NON-NLS-1$
                Visibility.CONFIG_MODE, Collections.singletonMap(LQE_AUTH_TYPE, (Object) LQE_AUTH_TYPE_VALUE_JTSDELEGATED)));
        configMetadata.add(new ConfigPropertyInfo(JTS_ROOT_URL, CATEGORY_AUTH, "AppConfig.prop.jtsRootUrl", Type.STRING, Visibility.CONFIG_MODE, //$NON-NLS-1$
                Collections.singletonMap(LQE_AUTH_TYPE, (Object) LQE_AUTH_TYPE_VALUE_JTSDELEGATED)));

        // ENUM with two allowed values, applicable only when LQE_AUTH_TYPE is JLIP-delegated; the
        // map here holds String values.
        configMetadata.add(new ConfigPropertyInfo(
                JLIP_AUTH_TYPE,
                CATEGORY_AUTH,
                "AppConfig.prop.jlipAuthType", Visibility.CONFIG_MODE, //$NON-NLS-1$
                Arrays.asList(JLIP_AUTH_TYPE_VALUE_FORM, JLIP_AUTH_TYPE_VALUE_BASIC), Collections.singletonMap(LQE_AUTH_TYPE, LQE_AUTH_TYPE_VALUE_JLIPDELEGATED)));
        // The registry switch is a BOOLEAN whose value drives which of the two JLIP URL entries
        // below applies.
        configMetadata
                .add(new ConfigPropertyInfo(
                        JLIP_USE_REGISTRY,
                        CATEGORY_AUTH,
                        "AppConfig.prop.useJlipRegistry", Type.BOOLEAN, Visibility.CONFIG_MODE, Collections.singletonMap(LQE_AUTH_TYPE, LQE_AUTH_TYPE_VALUE_JLIPDELEGATED))); //$NON-NLS-1$

        // A HashMap is built because this entry needs two conditions, which a singleton map cannot
        // hold; both must match for the registry URL to apply.
        Map<String, Object> registryDepends = new HashMap<String, Object>();
        registryDepends.put(LQE_AUTH_TYPE, LQE_AUTH_TYPE_VALUE_JLIPDELEGATED);
        registryDepends.put(JLIP_USE_REGISTRY, Boolean.TRUE);
        configMetadata.add(new ConfigPropertyInfo(JLIP_REGISTRY_URL, CATEGORY_AUTH, 
                "AppConfig.prop.jlipRegistryUrl", Type.STRING, Visibility.CONFIG_MODE, //$NON-NLS-1$
                registryDepends));

        // Same shape as the registry map but requiring Boolean.FALSE, so with JLIP delegation on,
        // a registry setting of true selects the registry URL and false selects the discovery URL.
        Map<String, Object> asDiscoveryDepends = new HashMap<String, Object>();
        asDiscoveryDepends.put(LQE_AUTH_TYPE, LQE_AUTH_TYPE_VALUE_JLIPDELEGATED);
        asDiscoveryDepends.put(JLIP_USE_REGISTRY, Boolean.FALSE);
        configMetadata
                .add(new ConfigPropertyInfo(
                        JLIP_AUTHSERVER_DISCOVERY_URL,
                        CATEGORY_AUTH,
                        "AppConfig.prop.jlipASDiscoveryUrl",
                        Type.STRING, Visibility.CONFIG_MODE, asDiscoveryDepends)); //$NON-NLS-1$

        // Client id, secret and realm depend only on the JLIP-delegated auth type, not on the
        // registry switch; the secret is registered as PASSWORD.
        configMetadata.add(new ConfigPropertyInfo(
                JLIP_AUTHSERVER_CLIENT_ID,
                CATEGORY_AUTH,
                "AppConfig.prop.jlipAuthServerKey", Type.STRING, //$NON-NLS-1$
                Visibility.CONFIG_MODE, Collections.singletonMap(LQE_AUTH_TYPE, (Object) LQE_AUTH_TYPE_VALUE_JLIPDELEGATED)));
        configMetadata.add(new ConfigPropertyInfo(
                JLIP_AUTHSERVER_SECRET,
                CATEGORY_AUTH,
                "AppConfig.prop.jlipAuthServerSecret", Type.PASSWORD, //$NON-NLS-1$
                Visibility.CONFIG_MODE, Collections.singletonMap(LQE_AUTH_TYPE, (Object) LQE_AUTH_TYPE_VALUE_JLIPDELEGATED)));
        configMetadata
                .add(new ConfigPropertyInfo(
                        JLIP_AUTHSERVER_REALMNAME,
                        CATEGORY_AUTH,
                        "AppConfig.prop.jlipAuthServerRealmName", Type.STRING, Visibility.CONFIG_MODE, Collections.singletonMap(LQE_AUTH_TYPE, (Object) LQE_AUTH_TYPE_VALUE_JLIPDELEGATED))); //$NON-NLS-1$

        // Authorization
        configMetadata.add(new ConfigPropertyInfo(LQE_IGNORE_ACCESS_CONTROL, CATEGORY_LQE_AUTHORIZATION, //$NON-NLS-1$
                "AppConfig.prop.ignoreAccessControl", Type.BOOLEAN, Visibility.NORMAL));

        configMetadata.add(new ConfigPropertyInfo(LQE_ANONYMOUS_FEED_ACCESS_ENABLED, CATEGORY_LQE_AUTHORIZATION, //$NON-NLS-1$
                "AppConfig.prop.anonymousFeedAccessEnabled", Type.BOOLEAN, Visibility.INTERNAL)); //$NON-NLS-1$
    }

    /**
     * Returns the catalog list itself, not a copy, so callers must treat it as read-only or every
     * user of the class sees their changes.
     */
    public static List<ConfigPropertyInfo> getConfigMetadata() {
        return configMetadata;
    }

    /**
     * Type segment passed to StorageKeyFactory for both the record key and the blob cache keys.
     */
    public static final String TYPE = "appconfig"; //$NON-NLS-1$
    private static final Log logger = LogFactory.getLog(AppConfig.class);

    /**
     * Static, so constructors of all instances in this class loader run the load-or-create step
     * one at a time, and two concurrent constructions cannot both find no record and both create
     * and save a fresh empty one.
     */
    private static Object instanceLock = new Object();
    /**
     * Replaced wholesale by updateModel and by the constructor; the methods below read it only
     * after calling updateModelIfNecessary.
     */
    private AppConfigEntity entity;

    /**
     * Loads the stored record through updateModelFromConfig; an IOException from loading or saving
     * propagates to the caller, so a constructed instance always has an entity.
     */
    public AppConfig(ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) throws IOException {
        super(dbconfig, hashCache, blobCache);
        synchronized (instanceLock) {
            try {
                this.updateModelFromConfig();
            } catch (RecordNotFoundException rnfe) {
                this.entity = new AppConfigEntity();
                this.save();
            }
        }
    }

    /**
     * Hands the base class the RDF resource to persist; it is the current entity, which changes
     * identity whenever updateModel runs.
     */
    @Override
    protected Resource getEntity() {
        return this.entity;
    }

    @Override
    public String getRecordKey() {
        return getInstanceRecordKey();
    }

    /**
     * Passes only TYPE and an empty parameter map, so nothing specific to an instance goes into
     * the key.
     */
    private static String getInstanceRecordKey() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        return StorageKeyFactory.createStorageKey(TYPE, params);
    }

    @Override
    public String getBlobCacheKey(String hash) {
        return getInstanceBlobCacheKey(hash);
    }

    /**
     * The hash is the only parameter, so blob cache entries differ per content hash; LinkedHashMap
     * keeps parameter order fixed for the key builder.
     */
    private static String getInstanceBlobCacheKey(String hash) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("hash", hash); //$NON-NLS-1$
        return StorageKeyFactory.createStorageKey(TYPE, params);
    }

    /**
     * Builds a new entity from the given model; nothing is carried over from the previous entity.
     */
    @Override
    protected void updateModel(Model model) {
        this.entity = new AppConfigEntity(model);
    }

    /**
     * If the refresh fails the error is logged and the map of the entity already in memory is
     * returned, so callers may see stale values rather than an exception.
     */
    public synchronized Map<String, String> getProperties() {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getProperties();
    }

    /**
     * Refreshes, applies the map to the entity, saves, then notifies listeners once per entry in
     * the map's iteration order. Notification comes only after a successful save; if the refresh
     * or save throws IOException it is logged, no listener is told, and after a failed save the
     * in-memory entity already holds the new values.
     */
    public synchronized void setProperties(Map<String, String> props) {
        try {
            this.updateModelIfNecessary();
            this.entity.setProperties(props);
            this.save();
            for (Entry<String, String> prop : props.entrySet()) {
                this.notifyPropertyListeners(prop.getKey(), prop.getValue());
            }
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }

    // Configuration Interface Implementation

    @Override
    public synchronized Configuration subset(String prefix) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return (new MapConfiguration(entity.getProperties())).subset(prefix);
    }

    @Override
    public synchronized boolean isEmpty() {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getProperties().isEmpty();
    }

    @Override
    public synchronized boolean containsKey(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getProperties().containsKey(key);
    }

    /**
     * Delegates to setProperty, so adding to an existing key replaces its value instead of
     * accumulating several values.
     */
    @Override
    public synchronized void addProperty(String key, Object value) {
        this.setProperty(key, value);
    }

    /**
     * Values are stored as strings: a String is kept as is and anything else goes through
     * toString, e.g. Integer 500 is stored as "500". A null value fails the instanceof test and
     * reaches toString, throwing NullPointerException, so keys are removed with clearProperty
     * instead.
     */
    @Override
    public synchronized void setProperty(String key, Object value) {
        try {
            this.updateModelIfNecessary();
            // The map is read from the entity, edited and passed back through setProperties so
            // that the entity, and then save, carry the change.
            Map<String, String> props = entity.getProperties();
            if (value instanceof String) {
                props.put(key, (String) value);
            } else {
                props.put(key, value.toString());
            }
            this.entity.setProperties(props);
            this.save();
            // Listeners receive the original object, not the string that was stored.
            this.notifyPropertyListeners(key, value);
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }

    /**
     * Removes and saves but, unlike setProperty, notifies no listeners; a missing key still causes
     * a save.
     */
    @Override
    public synchronized void clearProperty(String key) {
        try {
            this.updateModelIfNecessary();
            Map<String, String> props = entity.getProperties();
            props.remove(key);
            this.entity.setProperties(props);
            this.save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }

    /**
     * Replaces the property map with an empty one and saves; no listeners are notified.
     */
    @Override
    public synchronized void clear() {
        try {
            this.updateModelIfNecessary();
            this.entity.setProperties(new HashMap<String, String>());
            this.save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }

    @Override
    public synchronized Object getProperty(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getProperties().get(key);
    }

    /**
     * MapConfiguration supplies the commons prefix matching over the current keys.
     */
    @Override
    public synchronized Iterator getKeys(String prefix) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return (new MapConfiguration(entity.getProperties())).getKeys(prefix);
    }

    /**
     * Iterates the key set of the map returned by the entity; the iterator is used after the lock
     * is released, so another thread's edits are not guarded against.
     */
    @Override
    public synchronized Iterator getKeys() {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getProperties().keySet().iterator();
    }

    /**
     * Delegates to MapConfiguration, which builds a Properties object from name=value entries
     * found in the value stored under the key.
     */
    @Override
    public synchronized Properties getProperties(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return (new MapConfiguration(entity.getProperties())).getProperties(key);
    }

    /**
     * Boolean.parseBoolean makes a missing key or any text other than "true" in any case yield
     * false, e.g. "TRUE" gives true while "yes" and "1" give false, with no exception.
     */
    @Override
    public synchronized boolean getBoolean(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return Boolean.parseBoolean(entity.getProperties().get(key));
    }

    /**
     * The default is used only when the key is absent; a present but unrecognized value such as
     * "yes" gives false, not the default.
     */
    @Override
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Boolean.parseBoolean(props.get(key)) : defaultValue;
    }

    /**
     * Unboxes the default, so an absent key with a null default throws NullPointerException.
     */
    @Override
    public synchronized Boolean getBoolean(String key, Boolean defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Boolean.parseBoolean(props.get(key)) : defaultValue.booleanValue();
    }

    /**
     * Missing keys reach Byte.parseByte(null), which throws NumberFormatException, as does any
     * value outside -128 to 127 such as "200".
     */
    @Override
    public synchronized byte getByte(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return Byte.parseByte(entity.getProperties().get(key));
    }

    /**
     * Default applies only to an absent key; a present value that is not a byte still throws.
     */
    @Override
    public synchronized byte getByte(String key, byte defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Byte.parseByte(props.get(key)) : defaultValue;
    }

    /**
     * The Byte default is unboxed, so a null default with an absent key throws
     * NullPointerException.
     */
    @Override
    public synchronized Byte getByte(String key, Byte defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Byte.parseByte(props.get(key)) : defaultValue.byteValue();
    }

    /**
     * Double.parseDouble(null) throws NullPointerException, so a missing key fails here rather
     * than returning a value.
     */
    @Override
    public synchronized double getDouble(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return Double.parseDouble(entity.getProperties().get(key));
    }

    /**
     * Default only for an absent key; malformed stored text throws NumberFormatException.
     */
    @Override
    public synchronized double getDouble(String key, double defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Double.parseDouble(props.get(key)) : defaultValue;
    }

    /**
     * The Double default is unboxed, so it must not be null when the key may be absent.
     */
    @Override
    public synchronized Double getDouble(String key, Double defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Double.parseDouble(props.get(key)) : defaultValue.doubleValue();
    }

    /**
     * As with getDouble, a missing key makes Float.parseFloat throw NullPointerException.
     */
    @Override
    public synchronized float getFloat(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return Float.parseFloat(entity.getProperties().get(key));
    }

    /**
     * Default only for an absent key; e.g. a stored heap threshold of "0.8" returns 0.8f
     * regardless of the default.
     */
    @Override
    public synchronized float getFloat(String key, float defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Float.parseFloat(props.get(key)) : defaultValue;
    }

    /**
     * The Float default is unboxed and reboxed; a null default with an absent key throws
     * NullPointerException.
     */
    @Override
    public synchronized Float getFloat(String key, Float defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Float.parseFloat(props.get(key)) : defaultValue.floatValue();
    }

    /**
     * Integer.parseInt throws NumberFormatException for a missing key and for text with spaces or
     * a decimal point, e.g. " 5" or "5.0"; "5000" gives 5000.
     */
    @Override
    public synchronized int getInt(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return Integer.parseInt(entity.getProperties().get(key));
    }

    /**
     * Default only for an absent key; stored text is parsed with no range check against the
     * catalog bounds.
     */
    @Override
    public synchronized int getInt(String key, int defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Integer.parseInt(props.get(key)) : defaultValue;
    }

    /**
     * Returns a boxed int; the default is unboxed, so a null default with an absent key throws
     * NullPointerException.
     */
    @Override
    public synchronized Integer getInteger(String key, Integer defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Integer.parseInt(props.get(key)) : defaultValue.intValue();
    }

    /**
     * Long.parseLong(null) throws NumberFormatException, so a missing key fails here.
     */
    @Override
    public synchronized long getLong(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return Long.parseLong(entity.getProperties().get(key));
    }

    /**
     * Default only for an absent key; the metrics LONG entries are read through this form.
     */
    @Override
    public synchronized long getLong(String key, long defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Long.parseLong(props.get(key)) : defaultValue;
    }

    /**
     * The Long default is unboxed, so it must be non-null when the key may be absent.
     */
    @Override
    public synchronized Long getLong(String key, Long defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Long.parseLong(props.get(key)) : defaultValue.longValue();
    }

    /**
     * Short.parseShort throws NumberFormatException for a missing key and for values outside
     * -32768 to 32767, e.g. "40000".
     */
    @Override
    public synchronized short getShort(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return Short.parseShort(entity.getProperties().get(key));
    }

    /**
     * Default only for an absent key; out-of-range stored text still throws.
     */
    @Override
    public synchronized short getShort(String key, short defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Short.parseShort(props.get(key)) : defaultValue;
    }

    /**
     * The Short default is unboxed, so a null default with an absent key throws
     * NullPointerException.
     */
    @Override
    public synchronized Short getShort(String key, Short defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? Short.parseShort(props.get(key)) : defaultValue.shortValue();
    }

    /**
     * Unlike the primitive getters, an absent key gives null instead of an exception; malformed
     * text still throws NumberFormatException.
     */
    @Override
    public synchronized BigDecimal getBigDecimal(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? new BigDecimal(props.get(key)) : null;
    }

    /**
     * Default, which may be null, for an absent key; otherwise the text is parsed exactly, e.g.
     * "0.50" keeps its scale of 2.
     */
    @Override
    public synchronized BigDecimal getBigDecimal(String key, BigDecimal defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? new BigDecimal(props.get(key)) : defaultValue;
    }

    /**
     * Absent key gives null; text with a fraction such as "1.5" throws NumberFormatException.
     */
    @Override
    public synchronized BigInteger getBigInteger(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? new BigInteger(props.get(key)) : null;
    }

    /**
     * Default, which may be null, for an absent key; otherwise the stored text is parsed as a
     * whole number.
     */
    @Override
    public synchronized BigInteger getBigInteger(String key, BigInteger defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? new BigInteger(props.get(key)) : defaultValue;
    }

    /**
     * Raw stored text or null for an absent key; no conversion or interpolation is applied.
     */
    @Override
    public synchronized String getString(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getProperties().get(key);
    }

    /**
     * Default only for an absent key; a stored empty string is returned as is.
     */
    @Override
    public synchronized String getString(String key, String defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        Map<String, String> props = entity.getProperties();
        return props.containsKey(key) ? props.get(key) : defaultValue;
    }

    /**
     * MapConfiguration converts the stored value into an array using commons' own list handling.
     */
    @Override
    public synchronized String[] getStringArray(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return (new MapConfiguration(entity.getProperties())).getStringArray(key);
    }

    /**
     * Same delegation as getStringArray, returning commons' list form of the stored value.
     */
    @Override
    public synchronized List getList(String key) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return (new MapConfiguration(entity.getProperties())).getList(key);
    }

    /**
     * MapConfiguration returns the given default when the key is absent.
     */
    @Override
    public synchronized List getList(String key, List defaultValue) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return (new MapConfiguration(entity.getProperties())).getList(key, defaultValue);
    }
    
    /**
     * The loaded entity is never dropped here; freshness depends solely on updateModelIfNecessary
     * calls in each accessor.
     */
    @Override
    public void purgeCachedInstance() {
        // Never purged
    }

    /**
     * Retry parameters live in the same entity and are persisted by the same save, but no
     * listeners are notified of the change.
     */
    public synchronized void setRetryParams(Map<String,String> params) {
        try {
            this.updateModelIfNecessary();
            this.entity.setRetryParams(params);
            this.save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }

    /**
     * Returns whatever the entity reports, after the usual refresh; a failed refresh leaves the
     * loaded values in place.
     */
    public synchronized Map<String,String> getRetryParams() {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return this.entity.getRetryParams();
    }

    /**
     * The decision is made by the entity from the stored skippable error types after the refresh.
     */
    public synchronized boolean isSkippable(String type) {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return this.entity.isSkippable(type);
    }

    /**
     * Returns the entity's current list of skippable error types; a failed refresh is logged and
     * the loaded list is used.
     */
    public synchronized String[] getSkippableErrorTypes() {
        try {
            this.updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return this.entity.getSkippableErrorTypes();
    }

    /**
     * Stores the types in the entity and saves; listeners are not notified, and a failed refresh
     * skips the change entirely.
     */
    public synchronized void setSkippableErrorTypes(String[] types) {
        try {
            this.updateModelIfNecessary();
            this.entity.setSkippableErrorTypes(types);
            this.save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
}
