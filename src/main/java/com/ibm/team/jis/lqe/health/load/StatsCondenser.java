/*
 * Merges a group of stored stats entries into a single entry that covers a normalized time. It
 * parses the type, nodeId, timestamp and order from the first entry's key and rebuilds the key
 * with the timestamp normalized. The new body holds the mean, minimum, maximum, standard deviation
 * and sum of each field a subclass names through getKeysToAverage. The collection must not be
 * empty.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstoreutils.IKVPCondenser;
import com.ibm.team.integration.lqe.lib.kvstoreutils.ScrubberUtils;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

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
	public KeyValuePair condense(Collection<KeyValuePair> kvps)
			throws JSONException {
		// Only the first key is parsed, so all entries are taken to share its type, node and
		// order. An empty collection throws NoSuchElementException here.
		String key = kvps.iterator().next().key;
		String type = StorageKeyFactory.getTypeFromKey(key);
		if (type == null) 
			throw new IllegalArgumentException("Metric type was not in key."); //$NON-NLS-1$
		String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId"); //$NON-NLS-1$
		if (nodeId == null) 
			throw new IllegalArgumentException("nodeId was not in key."); //$NON-NLS-1$
		String ts = StorageKeyFactory.getParamFromKey(key, "timestamp"); //$NON-NLS-1$
		if (ts == null) 
			throw new IllegalArgumentException("timestamp was not in key."); //$NON-NLS-1$
		String order = StorageKeyFactory.getParamFromKey(key, "order"); //$NON-NLS-1$
		if (order == null) 
			throw new IllegalArgumentException("order was not in key."); //$NON-NLS-1$
	
		// A timestamp that does not parse as a long throws NumberFormatException.
		Date newTime = ScrubberUtils.normalize(Long.valueOf(ts));
		
		// A LinkedHashMap keeps the order nodeId, timestamp, order when the key is rebuilt.
		LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
		params.put("nodeId", nodeId); //$NON-NLS-1$
		params.put("timestamp", Long.toString(newTime.getTime())); //$NON-NLS-1$
		params.put("order", order); //$NON-NLS-1$
		key = StorageKeyFactory.createStorageKey(type, params);		
		
		// The entry's Timestamp matches the normalized time written into its key.
		return new KeyValuePair(key, 1L, condenseData(kvps), new Timestamp(newTime.getTime()));		
	}
	
	protected abstract Collection<String> getKeysToAverage();
	
	/**
	 * Builds one SummaryStatistics and one found flag for each averaged field, then feeds in every
	 * entry's value for that field.
	 */
	protected byte[] condenseData(Collection<KeyValuePair> kvps) throws JSONException {
		Collection<String> keys = getKeysToAverage();
		Map<String,SummaryStatistics> stats = new HashMap<String,SummaryStatistics>();
		for (String key : keys) {
			stats.put(key, new SummaryStatistics());
		}
		Map<String,Boolean> found = new HashMap<String,Boolean>();
		for (String key : keys) {
			found.put(key, Boolean.FALSE);
		}
		for (KeyValuePair kvp : kvps) {
			JSONObject data = new JSONObject(new ByteArrayInputStream(kvp.value));
			for (String key : keys) {
				if (data.containsKey(key)) {
					double v = data.optDouble(key);
					// Non-finite and negative values are skipped. Example: values 2, 4 and -1 give
					// mean 3, min 2, max 4, sum 6 and standard deviation about 1.414.
					if (Double.isNaN(v) || Double.isInfinite(v) || v < 0) {
						continue;
					}
					SummaryStatistics stat = stats.get(key);
					stat.addValue(v);
					stats.put(key, stat);
					found.put(key, Boolean.TRUE);					
				}
			}
		}
		JSONObject json = new JSONObject();
		for (String key : keys) {
			// A field with no usable value in any entry is written as zeros for all five outputs,
			// so each averaged field always gets all five keys.
			if (found.get(key).booleanValue()) {
				SummaryStatistics stat = stats.get(key);
				json.put(key, stat.getMean());
				json.put(key + "Min", getSafeDouble(stat.getMin())); //$NON-NLS-1$
				json.put(key + "Max", getSafeDouble(stat.getMax())); //$NON-NLS-1$
				json.put(key + "Sd", getSafeDouble(stat.getStandardDeviation())); //$NON-NLS-1$
				json.put(key + "Sum", getSafeDouble(stat.getSum())); //$NON-NLS-1$				
			} else {
				json.put(key, 0);
				json.put(key + "Min", 0); //$NON-NLS-1$
				json.put(key + "Max", 0); //$NON-NLS-1$
				json.put(key + "Sd", 0); //$NON-NLS-1$
				json.put(key + "Sum", 0); //$NON-NLS-1$				
			}
		}
		// The JSON is encoded as UTF-8.
		return json.toString().getBytes(Consts.UTF_8);
	}
	
	/**
	 * Maps NaN, infinite and negative results to 0, so only finite non-negative numbers are
	 * written.
	 */
	private static double getSafeDouble(double v) {
		if (Double.isNaN(v) || Double.isInfinite(v) || v < 0) {
			return 0;
		}
		return v;
	}
}
