package com.ibm.team.jis.lqe.metrics;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.metrics.Metric;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An IMetricsKV implementation that stores all metrics into the provided KV store.
 * Every metric is preserved individually.
 * <p>
 * A typical metric is stored with the following key format:
 * {type}&datasource={name}&timestamp={timestamp}&nodeId={nodeId}&order={ordernumber}
 * {type} derived by "type" of push(Metric)
 * {name} datasource associate with this metric, set by calling IndexingMetricsFormatter.setModel(datasource)
 * {timestamp} represents the timestamp of the time when task starts, see push(Metric)
 * {nodeId} nodeId of the node which fetches the records, see private buildKeyParams(Metric)
 * {ordernumber} a counter, increase once invokes push(Metric), see private buildKeyParams(Metric)
 * e.g.
 * reindex&datasource=default jfs&timestamp=1407398662660&nodeId=tcp://203.0.113.24:9444/jts&order=284
 * Notice: The metrics key params can not include specified keys: type, order, nodeId, datasource.
 */
public class MetricsKV implements IMetricsKV {

    private static final Log _logger = LogFactory.getLog(MetricsKV.class);

    public static final String METRIC = "metric"; //$NON-NLS-1$

    public static final String NODEID = "nodeId"; //$NON-NLS-1$

    private static final String TIMESTAMP = "timestamp"; //$NON-NLS-1$

    public static final String TYPE = "type"; //$NON-NLS-1$

    private static final String ORDER = "order"; //$NON-NLS-1$

    /**
     * Appended to built key prefixes so that find matches every key starting with the prefix,
     * whatever timestamp and order params follow.
     */
    private static final String PERCENT = "%"; //$NON-NLS-1$

    private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

    // Additional counter for metrics timings with duplicate timestamp
    private final AtomicLong _counter = new AtomicLong(1);

    /**
     * nodeId attached to the metrics keys
     */
    private final String _nodeId;

    /**
     * kvstore to store the metrics
     */
    private final IKeyValueStore<MetricsStoreId> _store;
    
    /**
     * Keys of these types get no timestamp or order, so every push for the same node and params
     * writes the same key. Only the latest value is kept, e.g. one "memusage" entry per node.
     */
    private final Set<String> singletonMetricTypes = new HashSet<String>(
            Arrays.asList("sysinfo", "memusage", "datasetstats", "ldapGroupSynch", "aclFetcherStatus")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    /**
     * Creates an MetricsKV instance
     * @param nodeId to be attached to all metrics
     * @param store the value store used to store all metrics
     */
    public MetricsKV(final String nodeId, final IKeyValueStore<MetricsStoreId> store) {
        // Both are mandatory. AllMetricsKVReader passes "%" here to read across nodes.
        if (nodeId == null) {
            throw new IllegalArgumentException("nodeId must not be null"); //$NON-NLS-1$
        }
        if (store == null) {
            throw new IllegalArgumentException("store must not be null"); //$NON-NLS-1$
        }
        this._nodeId = nodeId;
        this._store = store;
    }

    /**
     * Pushes a metric to the store.
     * Overwrites any existing metric with the same name and timestamp.
     * The metric's timestamp, order, and the client uri get stored as keys/parameters.
     *
     * @param metric to be added
     * @Note no SimpleDateFormat instance used, thus thread safe
     */
    @Override
    public boolean push(final Metric metric) {
        if (metric == null) {
            throw new IllegalArgumentException("metric must not be null"); //$NON-NLS-1$
        }
        // Parameter order is nodeId, then the metric's own params, then timestamp and order. A
        // metric param named nodeId replaces the node value but keeps the first position.
        // Timestamp and order overwrite metric params of the same name.
        final LinkedHashMap<String, String> p = buildKeyParams(metric);
        final String key = StorageKeyFactory.createStorageKey(metric.getType(), p);
        // A non-String payload throws ClassCastException out of push. A null payload fails inside
        // the try below and push returns false.
        String value = (String) metric.getPayload();

        try {
            // The order key is meaningless for metrics: just overwrite
            this._store.forceAdd(key, value.getBytes(UTF8));
            return true;
        } catch (final KeyValueStoreException e) {
            _logger.error(Messages.getServerString("MetricsStore.error.io")); //$NON-NLS-1$
            _logger.debug(
                MessageFormat.format(Messages.getServerString("MetricsStore.error.write.skip"), metric.toString()), //$NON-NLS-1$
                e);
        } catch (Exception e) {
            _logger.error(
                    MessageFormat.format(Messages.getServerString("MetricsStore.error.write.skip"), metric.toString()), e); //$NON-NLS-1$
        }
        // On any store or encoding failure the metric is dropped, logged, and false is returned.
        return false;
    }

    /**
     * Gets the latest set of metrics for a given metric name.
     * The metrics get searched for the given name (only) and the current client's nodeId. The results are sorted by metric time.
     * @param name Metrics key or prefix for a set of metrics keys
     * @returns LinkedHashMap<String,Object> Map of keys/raw metrics values
     */
    @Override
    public LinkedHashMap<String, Object> getMetrics(final String name, final LinkedHashMap<String,String> params) {
        if (name == null) {
            throw new IllegalArgumentException("type must not be null"); //$NON-NLS-1$
        }
        // nodeId goes first, as in buildKeyParams, so the built prefix lines up with stored keys.
        // Params given here are appended after it, or replace nodeId if they contain one.
        LinkedHashMap<String,String> nodeParams = new LinkedHashMap<String, String>();
        nodeParams.put(NODEID, this._nodeId);
        if (params != null) {
            nodeParams.putAll(params);
        }

        // Return all the metrics as JSON objects sorted by time
        final String keyPrefix = StorageKeyFactory.createStorageKey(name, nodeParams) + PERCENT;
        try {
            // No time bound and no result limit.
            return buildMap(this._store.find(keyPrefix, null, null));
        } catch (final KeyValueStoreException e) {
            // Store failures yield an empty map here, whereas the newerThanMetric overload yields
            // null.
            _logger.error(StringUtils.EMPTY, e);
            return new LinkedHashMap<String, Object>();
        }
    }


    /**
     * Gets the latest set of metrics for a given metric name and key params.
     * The metrics get searched by the given name (only) and the current client's nodeId. The results are sorted by metric time.
     * @param name String name of metrics
     * @param params prefix of storage key
     * @param resultLimit max result set size
     * @returns LinkedHashMap<String,Object> Map of keys/raw metrics values
     */
    @Override
    public LinkedHashMap<String, Object> getMetrics(final String name, final LinkedHashMap<String,String> params, final int resultLimit) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
        }
        LinkedHashMap<String,String> nodeParams = new LinkedHashMap<String, String>();
        nodeParams.put(NODEID, this._nodeId);
        if (params != null) {
            nodeParams.putAll(params);
        }

        // Return all the metrics as JSON objects sorted by time
        final String keyPrefix = StorageKeyFactory.createStorageKey(name, nodeParams) + PERCENT;

        try {
            // resultLimit caps the number of pairs returned by find.
            return buildMap(this._store.find(keyPrefix, null, resultLimit));
        } catch (final KeyValueStoreException e) {
            _logger.error(StringUtils.EMPTY, e);
            return new LinkedHashMap<String, Object>();
        }
    }
    

    /**
     * Gets metrics of a given type newer than a given metrics key.
     * @param name String name of metrics
     * @param params prefix of storage key
     * @param newerThanMetric metrics key
     * @returns LinkedHashMap<String,Object> Map of keys/raw metrics values
     */
    @Override
    public LinkedHashMap<String, Object> getMetrics(final String name, final LinkedHashMap<String,String> params, final String newerThanMetric) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
        }
        if (newerThanMetric == null) {
            throw new IllegalArgumentException("newerThanMetric must not be null"); //$NON-NLS-1$
        }
        LinkedHashMap<String,String> nodeParams = new LinkedHashMap<String, String>();
        nodeParams.put(NODEID, this._nodeId);
        if (params != null) {
            nodeParams.putAll(params);
        }

        // Return all the metrics as JSON objects sorted by time
        final String keyPrefix = StorageKeyFactory.createStorageKey(name, nodeParams) + PERCENT;

        try {
            // The lower bound is the timestamp recorded with the reference entry. If get returns
            // null, no time bound is applied.
            KeyValuePair since = this._store.get(newerThanMetric);
            return buildMap(this._store.find(keyPrefix, since != null ? since.timestamp : null, null));
        } catch (final KeyValueStoreException e) {
            _logger.error(StringUtils.EMPTY, e);
            // This overload returns null on store failure or a missing reference key, so callers
            // must check for null.
            return null;
        } catch (KeyNotFoundException e) {
            _logger.error(StringUtils.EMPTY, e);
            return null;
        }
    }


    /**
     * Gets the latest set of metrics since a given date for a given metric name.
     * The metrics get searched for the given name (only) and the current client's nodeId. The results are sorted by metric time.
     * @param name Metrics key or prefix for a set of metrics keys
     * @param since Timestamp the metrics have to be newer than
     * @returns LinkedHashMap<String,Object> Map of keys/raw metrics values
     */
    @Override
    public LinkedHashMap<String, Object> getMetrics(final String name, final LinkedHashMap<String,String> params, final Timestamp since) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
        }
        if (since == null) {
            throw new IllegalArgumentException("since must not be null"); //$NON-NLS-1$
        }
        LinkedHashMap<String,String> nodeParams = new LinkedHashMap<String, String>();
        nodeParams.put(NODEID, this._nodeId);
        if (params != null) {
            nodeParams.putAll(params);
        }

        final String keyPrefix = StorageKeyFactory.createStorageKey(name, nodeParams) + PERCENT;

        try {
            // since is the only filter besides the key prefix, and results are not limited in
            // number.
            return buildMap(this._store.find(keyPrefix, since, null));
        } catch (final KeyValueStoreException e) {
            _logger.error(StringUtils.EMPTY, e);
            return new LinkedHashMap<String, Object>();
        }
    }


    /**
     * Gets the raw payload contents for the specified metrics key.
     * This method simply applies a case sensitive 'equals' match, no wildcards.
     * @param id Metrics key or suffix for a key made of single metrics.
     * @returns Object metric payload or null if the metrics key wasn't found.
     */
    @Override
    public Object getMetric(final String id) {
        KeyValuePair kvp;
        try {
            // Exact key lookup with no "%" appended. A missing key is logged and yields null.
            kvp = this._store.get(id);
        } catch (final KeyValueStoreException e) {
            _logger.error(StringUtils.EMPTY, e);
            return null;
        } catch (final KeyNotFoundException e) {
            _logger.error(StringUtils.EMPTY, e);
            return null;
        }
        if (kvp == null) {
            return null;
        }
        try {
            // Decoded as UTF-8 to mirror the encoding used in push.
            return IOUtils.toString(new ByteArrayInputStream(kvp.value), UTF8);
        } catch (final IOException e) {
            _logger.error(StringUtils.EMPTY, e); // should never occur
            return null;
        }
    }

    // Builds an ordered map of metric value objects based on the parameterized list of key/payload pairs.
    private LinkedHashMap<String, Object> buildMap(final List<KeyValuePair> pairs) {
        // The map keeps the order in which find returns the pairs. An entry that fails to decode
        // is left out instead of ending the whole read.
        final LinkedHashMap<String, Object> likeMap = new LinkedHashMap<String, Object>();
        for (final KeyValuePair p : pairs) {
            try {
                likeMap.put(p.key, IOUtils.toString(new ByteArrayInputStream(p.value), UTF8));
            } catch (final IOException e) {
                _logger.error(StringUtils.EMPTY, e); // should never occur
            }
        }
        return likeMap;
    }

    // Adds certain important parameters to the metric's key parameter presentation
    private LinkedHashMap<String, String> buildKeyParams(final Metric metric) {
        // nodeId is written first so that the prefixes built by the getMetrics overloads match.
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        p.put(NODEID, this._nodeId);
        if (metric.getParams() != null) {
            p.putAll(metric.getParams());
        }
        if (!singletonMetricTypes.contains(metric.getType())) {
            // With no timestamp the key only carries order, which still keeps it unique.
            if (metric.getTimestamp() != null) {
                p.put(TIMESTAMP, Long.toString(metric.getTimestamp()));
            }
            // A fresh order value is taken on every non-singleton push, so two metrics of one type
            // with the same timestamp still get distinct keys. The counter starts at 1, so pushes
            // get order=2, 3, …
            p.put(ORDER, Long.toString(this._counter.incrementAndGet()));
        }
        return p;
    }

}
