/*
 * Stores health metrics in a key-value store and reads them back as maps from key to JSON string.
 * push builds a storage key from the metric type plus ordered parameters: the node id first, then
 * the metric's own parameters, and for non-singleton types a timestamp and a counter value. It
 * then writes the payload as UTF-8 bytes with forceAdd. The getMetrics overloads rebuild the same
 * key prefix, with this node's id and the caller's parameters, append a percent sign, and differ
 * only in the time window or result limit passed to the store. getMetric reads a single value by
 * its full key.
 */
package com.ibm.team.jis.lqe.health.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcherDestination;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HealthMetricsKV implements IHealthMetricsKV, IDispatcherDestination<HealthMetric> {

    private static final Log _logger = LogFactory.getLog(HealthMetricsKV.class);

    public static final String METRIC = "metric";

    /** The key param for the node id. */
    public static final String NODEID = "nodeId";

    /** The key param for the time stamp of the health metric. */
    public static final String TIMESTAMP = "timestamp";

    /** The type parameter. */
    public static final String TYPE = "type";

    /** The order parameter. This is a number assigned from a counter when the metric is stored, so that metrics
     * written in the same instant can still be told apart.
     */
    public static final String ORDER = "order";

    /**
     * Appended after each query prefix. In the type-less getMetrics overload it also takes the
     * place of the type name, so that prefix is not tied to one metric type.
     */
    private static final String PERCENT = "%";

    private static final String UTF8 = "UTF-8";

    /**
     * Shared by all threads calling push. incrementAndGet makes the first stored ORDER value 2,
     * and values never repeat within one instance.
     */
    private final AtomicLong _counter = new AtomicLong(1L);

    private final String _nodeId;
    private final IKeyValueStore<MetricsStoreId> _store;

    /**
     * @param store {@link IKeyValueStore} handle.
     */
    public HealthMetricsKV(String nodeId, IKeyValueStore<MetricsStoreId> store) {
        if (nodeId == null) {
            throw new IllegalArgumentException("nodeId must not be null");
        }
        if (store == null) {
            throw new IllegalArgumentException("store must not be null");
        }
        _nodeId = nodeId;
        _store = store;
    }

    @Override
    public boolean push(HealthMetric metric) {
        if (metric == null) {
            throw new IllegalArgumentException("metric must not be null");
        }
        // LinkedHashMap keeps the insertion order, so the key built here and the prefixes built in
        // getMetrics start the same way: the node id first, then the metric's or caller's
        // parameters in their own order.
        LinkedHashMap<String, String> p = buildKeyParams(metric);
        String key = StorageKeyFactory.createStorageKey(metric.getType().name(), p);
        final String value = (String) metric.getPayload();
        try {
            // A store failure is logged, with the metric details only at debug level. Any other
            // exception is logged with the metric. Both paths fall through to return false.
            _store.forceAdd(key, value.getBytes(UTF8));
            return true;
        } catch (KeyValueStoreException e) {
            _logger.error(Messages.getServerString("MetricsStore.error.io"));
            _logger.debug(MessageFormat.format(Messages.getServerString("MetricsStore.error.write.skip"), metric.toString()), e);
        } catch (Exception e) {
            _logger.error(MessageFormat.format(Messages.getServerString("MetricsStore.error.write.skip"), metric.toString()), e);
        }
        return false;
    }

    @Override
    public LinkedHashMap<String, Object> getMetrics(HealthMetricType type, LinkedHashMap<String, String> params) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }
        LinkedHashMap<String, String> nodeParams = new LinkedHashMap<String, String>();
        nodeParams.put(NODEID, _nodeId);
        if (params != null) {
            nodeParams.putAll(params);
        }
        // For a given type and params, the prefix equals the start of the key push would build for
        // the same params, followed by the percent sign. Keys that carry further parameters after
        // these, such as timestamp and order, can therefore match.
        String keyPrefix = StorageKeyFactory.createStorageKey(type.name(), nodeParams) + PERCENT;
        try {
            // Null bounds ask the store for no time filter and no limit.
            return buildMap(_store.find(keyPrefix, null, null));
        } catch (KeyValueStoreException e) {
            // On a store failure an empty map is returned, so callers see the same result as when
            // no metrics match.
            _logger.error("", e);
        }
        return new LinkedHashMap<String, Object>();
    }

    @Override
    public LinkedHashMap<String, Object> getMetrics(HealthMetricType type, LinkedHashMap<String, String> params, int resultLimit) {
        if (type == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        LinkedHashMap<String, String> nodeParams = new LinkedHashMap<String, String>();
        nodeParams.put(NODEID, _nodeId);
        if (params != null) {
            nodeParams.putAll(params);
        }
        String keyPrefix = StorageKeyFactory.createStorageKey(type.name(), nodeParams) + PERCENT;
        try {
            // The only difference from the overload above is that resultLimit goes to the store as
            // the third argument.
            return buildMap(_store.find(keyPrefix, null, resultLimit));
        } catch (KeyValueStoreException e) {
            _logger.error("", e);
        }
        return new LinkedHashMap<String, Object>();
    }

    @Override
    public LinkedHashMap<String, Object> getMetrics(HealthMetricType type, LinkedHashMap<String, String> params,
            String newerThanMetric) {
        if (type == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        if (newerThanMetric == null) {
            throw new IllegalArgumentException("newerThanMetric must not be null");
        }
        LinkedHashMap<String, String> nodeParams = new LinkedHashMap<String, String>();
        nodeParams.put(NODEID, _nodeId);
        if (params != null) {
            nodeParams.putAll(params);
        }
        String keyPrefix = StorageKeyFactory.createStorageKey(type.name(), nodeParams) + PERCENT;
        try {
            // The reference metric is looked up by its full key, and its store timestamp becomes
            // the lower bound. If the store returns null for it, the search has no lower bound.
            KeyValuePair since = _store.get(newerThanMetric);
            return buildMap(_store.find(keyPrefix, (since != null) ? since.timestamp : null, null));
        } catch (KeyValueStoreException e) {
            _logger.error("", e);
        } catch (KeyNotFoundException e) {
            _logger.error("", e);
        }
        // Unlike the other overloads, this one returns null rather than an empty map when the
        // store fails or the reference key is not found.
        return null;
    }

    @Override
    public LinkedHashMap<String, Object> getMetrics(HealthMetricType type, LinkedHashMap<String, String> params, Timestamp since) {
        if (type == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        if (since == null) {
            throw new IllegalArgumentException("since must not be null");
        }
        LinkedHashMap<String, String> nodeParams = new LinkedHashMap<String, String>();
        nodeParams.put(NODEID, _nodeId);
        if (params != null) {
            nodeParams.putAll(params);
        }
        String keyPrefix = StorageKeyFactory.createStorageKey(type.name(), nodeParams) + PERCENT;
        try {
            return buildMap(_store.find(keyPrefix, since, null));
        } catch (KeyValueStoreException e) {
            _logger.error("", e);
        }
        return new LinkedHashMap<String, Object>();
    }

    @Override
    public LinkedHashMap<String, Object> getMetrics(HealthMetricType type, LinkedHashMap<String, String> params, Timestamp since,
            Timestamp olderThan) {
        if (type == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        if (since == null) {
            throw new IllegalArgumentException("since must not be null");
        }
        LinkedHashMap<String, String> nodeParams = new LinkedHashMap<String, String>();
        nodeParams.put(NODEID, _nodeId);
        if (params != null) {
            nodeParams.putAll(params);
        }
        String keyPrefix = StorageKeyFactory.createStorageKey(type.name(), nodeParams) + PERCENT;
        try {
            // Only since is checked for null; olderThan is passed to findBetween as given.
            return buildMap(_store.findBetween(keyPrefix, since, olderThan));
        } catch (KeyValueStoreException e) {
            _logger.error("", e);
        }
        return new LinkedHashMap<String, Object>();
    }

    @Override
    public LinkedHashMap<String, Object> getMetrics(LinkedHashMap<String, String> params, Timestamp since) {
        if (since == null) {
            throw new IllegalArgumentException("since must not be null");
        }
        LinkedHashMap<String, String> nodeParams = new LinkedHashMap<String, String>();
        nodeParams.put(NODEID, _nodeId);
        if (params != null) {
            nodeParams.putAll(params);
        }
        String keyPrefix = StorageKeyFactory.createStorageKey(PERCENT, nodeParams) + PERCENT;
        try {
            return buildMap(_store.find(keyPrefix, since, null));
        } catch (KeyValueStoreException e) {
            _logger.error("", e);
        }
        return new LinkedHashMap<String, Object>();
    }

    @Override
    public Object getMetric(String id) {
        KeyValuePair kvp;
        try {
            kvp = _store.get(id);
        } catch (KeyValueStoreException e) {
            _logger.error("", e);
            return null;
        } catch (KeyNotFoundException e) {
            _logger.error("", e);
            return null;
        }
        // A null result from the store is treated like a missing key, so callers get null for an
        // absent, failing or undecodable entry alike.
        if (kvp == null) {
            return null;
        }
        try {
            return IOUtils.toString(new ByteArrayInputStream(kvp.value), UTF8);
        } catch (IOException e) {
            _logger.error("", e);
        }
        return null;
    }

    private LinkedHashMap<String, Object> buildMap(List<KeyValuePair> pairs) {
        LinkedHashMap<String, Object> likeMap = new LinkedHashMap<String, Object>();
        for (KeyValuePair p : pairs) {
            try {
                // An entry whose bytes fail to decode is logged and left out, so the map can hold
                // fewer entries than the store returned; the rest keep the store's list order.
                likeMap.put(p.key, IOUtils.toString(new ByteArrayInputStream(p.value), UTF8));
            } catch (IOException e) {
                _logger.error("", e);
            }
        }
        return likeMap;
    }

    private LinkedHashMap<String, String> buildKeyParams(HealthMetric metric) {
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        // convenient place to add the default node param
        p.put(NODEID, _nodeId);
        if (metric.getParams() != null) {
            p.putAll(metric.getParams());
        }
        // Singleton types get neither timestamp nor order, so repeated pushes of such a type with
        // the same parameters produce the same key and can be read back by that key alone.
        if (!metric.getType().isSingleton()) {
            if (metric.getTimestamp() != null) {
                // add timestamp to allow disambiguation of metrics of otherwise the same type
                // don't bother for 'singleton' types allows access to just the name.
                p.put(TIMESTAMP, Long.toString(metric.getTimestamp()));
            }
            // For the special case when metrics are written into the same instant
            p.put(ORDER, Long.toString(_counter.incrementAndGet()));
        }
        return p;
    }

    /**
     * Identifies this destination by its simple class name, "HealthMetricsKV".
     */
    public String getId() {
        return HealthMetricsKV.class.getSimpleName();
    }

}
