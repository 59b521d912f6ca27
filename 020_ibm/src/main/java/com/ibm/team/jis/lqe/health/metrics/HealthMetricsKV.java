/*
 * Stores this node's health metrics in a key-value store as UTF-8 text and reads them back as maps
 * from key to decoded text. push turns a metric's type and params into a storage key that always
 * starts with this node's id, then writes the string payload under it. Each getMetrics overload
 * builds a query prefix from the same node id and optional params plus a trailing percent sign,
 * asks the store for matching pairs, optionally bounded by time or count, and decodes them through
 * buildMap. The shared _counter gives non-singleton metrics a per-instance order number, so
 * repeated pushes of the same metric get distinct keys.
 */
package com.ibm.team.jis.lqe.health.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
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
	public static final String NODEID = "nodeId";
	public static final String TIMESTAMP = "timestamp";
	public static final String TYPE = "type";
	public static final String ORDER = "order";
	
	private static final String PERCENT = "%";
	private final static String UTF8 = "UTF-8"; //$NON-NLS-1$

	/**
	 * Per-instance sequence for the order key parameter; incrementAndGet is atomic, so concurrent
	 * pushes never get the same number. It starts at 1, so the first number handed out is 2, and
	 * it restarts whenever a new instance is created.
	 */
	private final AtomicLong _counter = new AtomicLong(1L);
	/**
	 * Put first in every key and every query prefix, so reads only reach entries written under
	 * this node id.
	 */
	private final String _nodeId;
	private final IKeyValueStore<MetricsStoreId> _store;

	public HealthMetricsKV(String nodeId, IKeyValueStore<MetricsStoreId> store) {
		super();
		if (nodeId == null)
			throw new IllegalArgumentException("nodeId must not be null"); //$NON-NLS-1$
		if (store == null)
			throw new IllegalArgumentException("store must not be null"); //$NON-NLS-1$
		
		_nodeId = nodeId;
		_store  = store;
	}

	/**
	 * Returns false rather than throwing when the write fails. A store error is logged briefly at
	 * error level, with the metric at debug level; any other exception, such as a non-String or
	 * null payload, is logged with the metric at error level.
	 */
	public boolean push(HealthMetric metric) {
		if (metric == null)
			throw new IllegalArgumentException("metric must not be null"); //$NON-NLS-1$
		
		LinkedHashMap<String, String> p = buildKeyParams(metric);
		String key = StorageKeyFactory.createStorageKey(metric.getType().name(), p);
		// The payload must be a String: another type makes the cast throw ClassCastException, and
		// null makes getBytes throw NullPointerException. Both are caught below and turn into a
		// false return.
		String value = (String) metric.getPayload();
		
		try {
			_store.forceAdd(key, value.getBytes(UTF8));
		} catch (KeyValueStoreException e) {
			_logger.error(Messages.getServerString("MetricsStore.error.io")); //$NON-NLS-1$
			_logger.debug(MessageFormat.format(Messages.getServerString("MetricsStore.error.write.skip"), metric.toString()), e); //$NON-NLS-1$
			return false;
		} catch (Exception e) {
			_logger.error(MessageFormat.format(Messages.getServerString("MetricsStore.error.write.skip"), metric.toString()), e); //$NON-NLS-1$
			return false;
		}
		
		return true;
	}
	
	public LinkedHashMap<String, Object> getMetrics(HealthMetricType type,
			LinkedHashMap<String, String> params) {
		if (type == null)
			throw new IllegalArgumentException("type must not be null"); //$NON-NLS-1$
		
		LinkedHashMap<String, String> nodeParams = new LinkedHashMap<String, String>();
		nodeParams.put(NODEID, _nodeId);
		if (params != null)
			nodeParams.putAll(params);
		
		// The prefix comes from the same factory call that push uses, with nodeId as the first
		// parameter and the caller's params after it. A caller param named nodeId replaces this
		// node's value in place, because putAll keeps insertion order for keys already present.
		String keyPrefix = new StringBuilder(StorageKeyFactory.createStorageKey(type.name(), nodeParams)).append(PERCENT).toString();

		try {
			// Null for both the since bound and the limit. Store failures give an empty map rather
			// than null.
			return buildMap(_store.find(keyPrefix, null, null));
		} catch (KeyValueStoreException e) {
			_logger.error("", e); //$NON-NLS-1$
			return new LinkedHashMap<String, Object>();
		}
	}

	public LinkedHashMap<String, Object> getMetrics(HealthMetricType type,
			LinkedHashMap<String, String> params, int resultLimit) {
		
		if (type == null)
			throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
		
		LinkedHashMap<String, String> nodeParams = new LinkedHashMap<String, String>();
		nodeParams.put(NODEID, _nodeId);
		if (params != null)
			nodeParams.putAll(params);
		
		String keyPrefix = new StringBuilder(StorageKeyFactory.createStorageKey(type.name(), nodeParams)).append(PERCENT).toString();

		try {
			// Same query as the unbounded overload, but resultLimit goes to the store as the
			// limit. An int is always supplied here, so this overload cannot ask for no limit.
			return buildMap(_store.find(keyPrefix, null, resultLimit));
		} catch (KeyValueStoreException e) {
			_logger.error("", e); //$NON-NLS-1$
			return new LinkedHashMap<String, Object>();
		}
	}

	@Override
	public LinkedHashMap<String, Object> getMetrics(HealthMetricType type,
			LinkedHashMap<String, String> params, String newerThanMetric) {
		
		if (type == null)
			throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
		if (newerThanMetric == null)
			throw new IllegalArgumentException("newerThanMetric must not be null"); //$NON-NLS-1$
		
		LinkedHashMap<String, String> nodeParams = new LinkedHashMap<String, String>();
		nodeParams.put(NODEID, _nodeId);
		if (params != null)
			nodeParams.putAll(params);
		
		String keyPrefix = new StringBuilder(StorageKeyFactory.createStorageKey(type.name(), nodeParams)).append(PERCENT).toString();
		
		try {
			// The argument is a full storage key, not an order number. The stored pair's timestamp
			// becomes the lower bound; if get returns null, find gets a null bound, like the
			// unbounded overload.
			KeyValuePair since = _store.get(newerThanMetric);
			return buildMap(_store.find(keyPrefix, since != null ? since.timestamp : null, null));
		} catch (KeyValueStoreException e) {
			_logger.error("", e); //$NON-NLS-1$
			// Unlike the other overloads, failures here return null instead of an empty map,
			// including an unknown newerThanMetric key, so callers must check for null.
			return null;
		} catch (KeyNotFoundException e) {
			_logger.error("", e); //$NON-NLS-1$
			return null;
		}
	}

	@Override
	public LinkedHashMap<String, Object> getMetrics(HealthMetricType type,
			LinkedHashMap<String, String> params, Timestamp since) {
		
		if (type == null)
			throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
		if (since == null)
			throw new IllegalArgumentException("since must not be null"); //$NON-NLS-1$
		
		LinkedHashMap<String, String> nodeParams = new LinkedHashMap<String, String>();
		nodeParams.put(NODEID, _nodeId);
		if (params != null)
			nodeParams.putAll(params);
		
		String keyPrefix = new StringBuilder(StorageKeyFactory.createStorageKey(type.name(), nodeParams)).append(PERCENT).toString();

		try {
			return buildMap(_store.find(keyPrefix, since, null));
		} catch (KeyValueStoreException e) {
			_logger.error("", e); //$NON-NLS-1$
			return new LinkedHashMap<String, Object>();
		}
	}

	@Override
	public LinkedHashMap<String, Object> getMetrics(HealthMetricType type,
			LinkedHashMap<String, String> params, Timestamp since, Timestamp olderThan) {
		
		if (type == null)
			throw new IllegalArgumentException("name must not be null"); //$NON-NLS-1$
		if (since == null)
			throw new IllegalArgumentException("since must not be null"); //$NON-NLS-1$
		
		LinkedHashMap<String, String> nodeParams = new LinkedHashMap<String, String>();
		nodeParams.put(NODEID, _nodeId);
		if (params != null)
			nodeParams.putAll(params);
		
		String keyPrefix = new StringBuilder(StorageKeyFactory.createStorageKey(type.name(), nodeParams)).append(PERCENT).toString();

		try {
			// olderThan is not checked for null and goes to findBetween unchanged; only since is
			// required.
			return buildMap(_store.findBetween(keyPrefix, since, olderThan));
		} catch (KeyValueStoreException e) {
			_logger.error("", e); //$NON-NLS-1$
			return new LinkedHashMap<String, Object>();
		}
	}
	
	@Override
	public LinkedHashMap<String, Object> getMetrics(
			LinkedHashMap<String, String> params, Timestamp since) {
		if (since == null)
			throw new IllegalArgumentException("since must not be null"); //$NON-NLS-1$
		
		LinkedHashMap<String, String> nodeParams = new LinkedHashMap<String, String>();
		nodeParams.put(NODEID, _nodeId);
		if (params != null)
			nodeParams.putAll(params);
		
		// The only overload without a type: the percent sign takes the place of the type name, so
		// the prefix is not tied to one metric type.
		String keyPrefix = new StringBuilder(StorageKeyFactory.createStorageKey(PERCENT, nodeParams)).append(PERCENT).toString();

		try {
			return buildMap(_store.find(keyPrefix, since, null));
		} catch (KeyValueStoreException e) {
			_logger.error("", e); //$NON-NLS-1$
			return new LinkedHashMap<String, Object>();
		}
	}

	@Override
	public Object getMetric(String metricId) {
		KeyValuePair kvp = null;
		try {
			// Takes a complete storage key, such as a key from a map returned by getMetrics. A
			// missing key, a store error and a null pair all come back as null.
			kvp = _store.get(metricId);
		} catch (KeyValueStoreException e) {
			_logger.error("", e); //$NON-NLS-1$
			return null;
		} catch (KeyNotFoundException e) {
			_logger.error("", e); //$NON-NLS-1$
			return null;
		}
		
		if (kvp == null)
			return null;
		
		try {
			// Values are stored with getBytes in UTF-8 by push, so decoding with the same charset
			// returns the original payload text.
			return IOUtils.toString(new ByteArrayInputStream(kvp.value), UTF8);
		} catch (IOException e) {
			_logger.error("", e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * The LinkedHashMap keeps entries in the order find returned them. An entry whose bytes fail
	 * to decode is logged and left out, and a key that repeats keeps only its last value.
	 */
	private LinkedHashMap<String, Object> buildMap(List<KeyValuePair> find) {
		LinkedHashMap<String, Object> likeMap = new LinkedHashMap<String, Object>();
		
		for (KeyValuePair p : find) {
			try {
				likeMap.put(p.key, IOUtils.toString(new ByteArrayInputStream(p.value), UTF8));
			} catch (IOException e) {
				_logger.error("", e); //$NON-NLS-1$
				// skip on error
			}
		}
		
		return likeMap;
	}

	private LinkedHashMap<String, String> buildKeyParams(HealthMetric metric) {
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		
		// nodeId goes in first so it leads the key, which lets the read prefixes built in
		// getMetrics match. A metric param also named nodeId would replace its value.
		p.put(NODEID, _nodeId);
		
		if (metric.getParams() != null)
			p.putAll(metric.getParams());
		
		// Singleton types get no timestamp or order entries, so pushes with the same params
		// produce the same key each time. Other types get a distinct key per push through the
		// order counter.
		if (!metric.getType().isSingleton()) {
			if (metric.getTimestamp() != null)
				p.put(TIMESTAMP, Long.toString(metric.getTimestamp()));
			// Example: on a new instance, the first non-singleton push records order 2 and the
			// next records 3, whether or not a timestamp was present.
			p.put(ORDER, Long.toString(_counter.incrementAndGet()));
		}
		
		return p;
	}

	@Override
	public String getId() {
		// Destination id for the dispatcher, taken from the simple class name, so every instance
		// reports the same id.
		return HealthMetricsKV.class.getSimpleName();
	}
	
}
