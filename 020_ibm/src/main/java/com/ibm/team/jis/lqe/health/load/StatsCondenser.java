/*
 * Merges a group of stored metric records into one record whose key keeps the type, nodeId and
 * order of the first record's key with its timestamp normalized. The merged value holds statistics
 * for the numeric fields a subclass names through getKeysToAverage. condenseData computes the
 * mean, Min, Max, Sd, Sum and Range of each field over the records' finite, non-negative values.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.utils.IKVPCondenser;
import com.ibm.team.integration.lqe.lib.kvstore.utils.ScrubberUtils;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

abstract class StatsCondenser implements IKVPCondenser {

	@Override
	public KeyValuePair condense(Collection<KeyValuePair> kvps) throws JSONException {
		// Key parameters are read only from the first pair, and an empty collection fails here on
		// iterator().next().
		String key = kvps.iterator().next().key;

		String type = StorageKeyFactory.getTypeFromKey(key);
		if (type == null) {
			throw new IllegalArgumentException("Metric type was not in key."); //$NON-NLS-1$
		}

		String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId"); //$NON-NLS-1$
		if (nodeId == null) {
			throw new IllegalArgumentException("nodeId was not in key.");// NLS
		} 

		String ts = StorageKeyFactory.getParamFromKey(key, "timestamp"); //$NON-NLS-1$
		if (ts == null) {
			throw new IllegalArgumentException("timestamp was not in key."); // NLS
		}

		String order = StorageKeyFactory.getParamFromKey(key, "order"); //$NON-NLS-1$
		if (order == null) {
			throw new IllegalArgumentException("order was not in key.");// NLS
		}

		Date newTime = ScrubberUtils.normalize(Long.valueOf(ts));

		// A LinkedHashMap keeps the parameters in nodeId, timestamp, order sequence when the new
		// key is built.
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("nodeId", nodeId); //$NON-NLS-1$
		p.put("timestamp", Long.toString(newTime.getTime())); //$NON-NLS-1$
		p.put("order", order); //$NON-NLS-1$
		key = StorageKeyFactory.createStorageKey(type, p);

		return new KeyValuePair(key, 1L, condenseData(kvps), new Timestamp(newTime.getTime()));
	}

	protected abstract Collection<String> getKeysToAverage();

	protected byte[] condenseData(Collection<KeyValuePair> kvps) throws JSONException {
		Collection<String> keys = getKeysToAverage();

		Map<String, SummaryStatistics> stats = new HashMap<String, SummaryStatistics>();
		for (String key : keys) {
			stats.put(key, new SummaryStatistics());
		}

		Map<String, Boolean> found = new HashMap<String, Boolean>();
		for (String key : keys) {
			found.put(key, false);
		}

		// Every pair's value is parsed as JSON. A field is counted only when present, finite and
		// at least zero; a negative value is skipped with continue.
		for (KeyValuePair kvp : kvps) {
			JSONObject data = new LqeJsonObject(new ByteArrayInputStream(kvp.value));
			for (String key : keys) {
				if (data.containsKey(key)) {
					double v = data.optDouble(key);
					if (!Double.isNaN(v) && !Double.isInfinite(v)) {
						if (v < 0) {
							continue;
						}
						SummaryStatistics stat = stats.get(key);
						stat.addValue(v);
						stats.put(key, stat);
						found.put(key, true);
					}
				}
			}
		}

		JSONObject json = new JSONObject();

		for (String key : keys) {
			// Example: values 2, 4, -1 and 6 give mean 4, Min 2, Max 6, Sum 12, Range 4 and sample
			// Sd 2, since -1 is dropped.
			if (found.get(key)) {
				SummaryStatistics stat = stats.get(key);
				json.put(key, stat.getMean());
				double min = getSafeDouble(stat.getMin());
				double max = getSafeDouble(stat.getMax());
				json.put(key + "Min", min); //$NON-NLS-1$
				json.put(key + "Max", max); //$NON-NLS-1$
				json.put(key + "Sd", getSafeDouble(stat.getStandardDeviation())); //$NON-NLS-1$
				json.put(key + "Sum", getSafeDouble(stat.getSum())); //$NON-NLS-1$
				json.put(key + "Range", getSafeDouble(max - min)); //$NON-NLS-1$
			} else {
				// With no usable value, every output is 0, and no Range entry is written.
				json.put(key, 0);
				json.put(key + "Min", 0); //$NON-NLS-1$
				json.put(key + "Max", 0); //$NON-NLS-1$
				json.put(key + "Sd", 0); // xxx: reduce to one since all zero //$NON-NLS-1$
				json.put(key + "Sum", 0); //$NON-NLS-1$

			}
		}

		return json.toString().getBytes(Consts.UTF_8);

	}

	/**
	 * Maps NaN, infinities and negatives to 0.0 so every written statistic is a finite,
	 * non-negative number.
	 */
	private static double getSafeDouble(double v) {
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return 0.0;
		}
		if (v < 0) {
			v = 0.0;
		}
		return v;
	}

}
