/*
 * Holds the tunable settings of a dataset provider as boxed values and converts them to and from a
 * flat JSON object stored under KEY. The no-argument constructor fills in fixed defaults. The byte
 * constructor parses a JSON document and passes those same defaults to ConfigUtil key by key.
 * toBytes writes the fields back as UTF-8 JSON under the same eight keys. The getters and setters
 * implement IDatasetProviderConfig without any checks, and validateJSON screens a candidate
 * document against the allowed keys before it is turned into an instance.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * The class that represents the dataset provider configuration, such as full text search settings,
 * heap and stack suspension, pending writebacks and metrics intervals.
 *
 */
public class DatasetProviderConfig implements IDatasetProviderConfig {
    /**
     * Storage key built from the type name "datasetproviderconfig" and an empty LinkedHashMap of
     * key parameters; as a static constant it is the same value for every instance.
     */
    public static final String KEY = StorageKeyFactory.createStorageKey("datasetproviderconfig", //$NON-NLS-1$
            new LinkedHashMap<>());

    // serialized keys
    public static final String KEY_FTS_MAX_CLAUSES = "dataset.provider.ftsMaxClause"; //$NON-NLS-1$
    public static final String KEY_FTS_LANG = "dataset.provider.ftsLang"; //$NON-NLS-1$
    public static final String KEY_IS_HEAP_SUSPENSION_ENABLED = "dataset.provider.heapSuspensionEnabled"; //$NON-NLS-1$
    public static final String KEY_IS_STACK_SUSPENSION_ENABLED = "dataset.provider.stackSuspensionEnabled"; //$NON-NLS-1$
    public static final String KEY_MAX_PENDING_WRITEBACKS = "dataset.provider.maxPendingWritebacks"; //$NON-NLS-1$
    public static final String KEY_SUSPEND_TIMEOUT = "dataset.provider.suspendedTimeout"; //$NON-NLS-1$
    public static final String KEY_HEAP_USAGE_THRESHOLD = "dataset.provider.heapUsageThreshold"; //$NON-NLS-1$
    public static final String KEY_METRICS_GRAPH_COUNT_PERIOD = "dataset.provider.graphCountMetricWriteInterval"; //$NON-NLS-1$

    /**
     * Key list handed to ConfigUtil.validateJSONKeys; it holds all eight serialized keys, so a new
     * setting has to be added here as well as to the byte constructor and toBytes.
     */
    private static final List<String> allowedKeys = Arrays
            .asList(KEY_FTS_MAX_CLAUSES, KEY_FTS_LANG, KEY_IS_HEAP_SUSPENSION_ENABLED,
                    KEY_IS_STACK_SUSPENSION_ENABLED, KEY_MAX_PENDING_WRITEBACKS,
                    KEY_SUSPEND_TIMEOUT, KEY_HEAP_USAGE_THRESHOLD, KEY_METRICS_GRAPH_COUNT_PERIOD);

    // property fields
    private Integer ftsMaxClauses;
    /**
     * The boxed types let every field hold null through the setters; ftsLang has no default and
     * stays null unless it is set or read from JSON.
     */
    private String ftsLang;
    private Boolean isHeapSuspensionEnabled;
    private Boolean isStackSuspensionEnabled;
    private Integer maxPendingWritebacks;
    private Integer suspendTimeout;
    private Float heapUsageThreshold;
    private Long metricsGraphCountPeriod;

    /**
     * Standard constructor initially set up for default values
     */
    public DatasetProviderConfig() {
        // These defaults must match the fallback arguments in the byte constructor and the default
        // arguments in toBytes; ftsLang is left null here.
        this.ftsMaxClauses = 1024;
        this.isHeapSuspensionEnabled = false;
        this.isStackSuspensionEnabled = false;
        this.maxPendingWritebacks = 200;
        this.suspendTimeout = 90;
        this.heapUsageThreshold = 0.85F;
        this.metricsGraphCountPeriod = 60000L;
    }

    /**
     * Create from an array of serialized bytes.
     *
     * @param serialized
     * @throws JSONException
     */
    public DatasetProviderConfig(byte[] serialized) throws JSONException {
        // A null array is rejected with IllegalArgumentException before it can reach the JSON
        // parser.
        if (serialized == null) {
            throw new IllegalArgumentException("serialized must not be null"); //$NON-NLS-1$
        }
        // Each read below passes the matching default from the no-argument constructor as its
        // fallback argument, so the two lists of defaults have to be kept in step.
        final JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
        this.ftsMaxClauses = ConfigUtil.getInteger(json, KEY_FTS_MAX_CLAUSES,
                1024);
        // The fallback for ftsLang is null, matching the field the no-argument constructor leaves
        // unset.
        this.ftsLang = ConfigUtil.getString(json, KEY_FTS_LANG, null);
        this.maxPendingWritebacks = ConfigUtil.getInteger(json, KEY_MAX_PENDING_WRITEBACKS,
                200);
        this.suspendTimeout = ConfigUtil.getInteger(json, KEY_SUSPEND_TIMEOUT,
                90);
        this.heapUsageThreshold = ConfigUtil.getFloat(json, KEY_HEAP_USAGE_THRESHOLD,
                0.85F);
        this.isHeapSuspensionEnabled = ConfigUtil.getBoolean(json, KEY_IS_HEAP_SUSPENSION_ENABLED,
                false);
        this.isStackSuspensionEnabled = ConfigUtil.getBoolean(json, KEY_IS_STACK_SUSPENSION_ENABLED,
                false);
        this.metricsGraphCountPeriod = ConfigUtil.getLong(json, KEY_METRICS_GRAPH_COUNT_PERIOD,
                60000L);
    }

    /**
     * Writes all eight fields under the key names the byte constructor reads; the last argument to
     * each put repeats the default used on the read side.
     */
    public byte[] toBytes() throws JSONException {
        final JSONObject json = new JSONObject();
        ConfigUtil.put(json, KEY_FTS_MAX_CLAUSES, this.ftsMaxClauses, Integer.valueOf(1024));
        ConfigUtil.put(json, KEY_FTS_LANG, this.ftsLang, null);
        ConfigUtil.put(json, KEY_MAX_PENDING_WRITEBACKS, this.maxPendingWritebacks, Integer.valueOf(200));
        ConfigUtil.put(json, KEY_SUSPEND_TIMEOUT, this.suspendTimeout, Integer.valueOf(90));
        ConfigUtil.put(json, KEY_HEAP_USAGE_THRESHOLD, this.heapUsageThreshold, Float.valueOf(0.85F));
        ConfigUtil.put(json, KEY_IS_HEAP_SUSPENSION_ENABLED, this.isHeapSuspensionEnabled, Boolean.valueOf(false));
        ConfigUtil.put(json, KEY_IS_STACK_SUSPENSION_ENABLED, this.isStackSuspensionEnabled, Boolean.valueOf(false));
        ConfigUtil.put(json, KEY_METRICS_GRAPH_COUNT_PERIOD, this.metricsGraphCountPeriod, Long.valueOf(60000L));
        // The text is encoded explicitly as UTF-8 rather than with the platform default charset.
        return json.toString().getBytes(Consts.UTF_8);
    }

    @Override
    public Integer getFtsMaxClauses() {
        return this.ftsMaxClauses;
    }

    @Override
    public String getFtsLang() {
        return this.ftsLang;
    }

    @Override
    public Boolean isHeapSuspensionEnabled() {
        return this.isHeapSuspensionEnabled;
    }

    @Override
    public Boolean isStackSuspensionEnabled() {
        return this.isStackSuspensionEnabled;
    }

    @Override
    public Integer getMaxPendingWritebacks() {
        return this.maxPendingWritebacks;
    }

    @Override
    public Integer getSuspendTimeout() {
        return this.suspendTimeout;
    }

    @Override
    public Float getHeapUsageThreshold() {
        return this.heapUsageThreshold;
    }

    @Override
    public Long getMetricsGraphCountPeriod() {
        return this.metricsGraphCountPeriod;
    }

    /**
     * Like every setter below, this stores the value as given, with no null or range check, so a
     * negative clause count or a threshold above 1 is accepted unchanged.
     */
    @Override
    public void setFtsMaxClauses(Integer clauses) {
        this.ftsMaxClauses = clauses;
    }

    @Override
    public void setFtsLang(String lang) {
        this.ftsLang = lang;
    }

    @Override
    public void setHeapSuspensionEnabled(Boolean enabled) {
        this.isHeapSuspensionEnabled = enabled;
    }

    @Override
    public void setStackSuspensionEnabled(Boolean enabled) {
        this.isStackSuspensionEnabled = enabled;
    }

    @Override
    public void setMaxPendingWritebacks(Integer writebacks) {
        this.maxPendingWritebacks = writebacks;
    }

    @Override
    public void setSuspendTimeout(Integer timeout) {
        this.suspendTimeout = timeout;
    }

    @Override
    public void setHeapUsageThreshold(Float threshold) {
        this.heapUsageThreshold = threshold;
    }

    @Override
    public void setMetricsGraphCountPeriod(Long period) {
        this.metricsGraphCountPeriod = period;
    }

    /**
     * Checks the keys of rootJO against allowedKeys through ConfigUtil; checkRequire is passed
     * through unchanged.
     */
    public static void validateJSON(JSONObject rootJO, boolean checkRequire)
            throws JSONException {
        ConfigUtil.validateJSONKeys(rootJO, allowedKeys, checkRequire);
    }
}
