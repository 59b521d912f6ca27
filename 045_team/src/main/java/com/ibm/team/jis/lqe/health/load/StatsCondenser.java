/*
 * Merges a group of stored key-value pairs into one pair that holds summary statistics. condense
 * builds the new key from the first pair's key, keeping its type, nodeId and order, with a
 * normalized timestamp. condenseData parses each pair's JSON value and collects values for the
 * labels named by the subclass through getKeysToAverage. It writes the mean, min, max, standard
 * deviation and sum of each label as one UTF-8 JSON object.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.utils.IKVPCondenser;
import com.ibm.team.integration.lqe.lib.kvstore.utils.ScrubberUtils;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;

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

/**
 * Handles data where statistics can be gathered and generalized.
 *
 *
 */
abstract class StatsCondenser implements IKVPCondenser {

	@Override
	public KeyValuePair condense(Collection<KeyValuePair> kvps) throws JSONException {

		// Expects at least one pair, since next() on an empty collection throws. Only the first
		// pair's key is read; the others contribute only their values.
		String key = kvps.iterator().next().key;
		String type = StorageKeyFactory.getTypeFromKey(key);
		if (type == null) {
			throw new IllegalArgumentException("Metric type was not in key.");
		}
		String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId");
		if (nodeId == null) {
			throw new IllegalArgumentException("nodeId was not in key.");
		}
		String ts = StorageKeyFactory.getParamFromKey(key, "timestamp");
		if (ts == null) {
			throw new IllegalArgumentException("timestamp was not in key.");
		}
		String order = StorageKeyFactory.getParamFromKey(key, "order");
		if (order == null) {
			throw new IllegalArgumentException("order was not in key.");
		}

		// The normalized time sets both the timestamp parameter of the new key and the Timestamp
		// of the returned pair.
		Date newTime = ScrubberUtils.normalize(Long.valueOf(ts));

		// LinkedHashMap keeps insertion order, so the parameters go into the new key as nodeId,
		// timestamp, order.
		LinkedHashMap<String,String> p = new LinkedHashMap<String,String>();
		p.put("nodeId", nodeId);
		p.put("timestamp", Long.toString(newTime.getTime()));
		p.put("order", order);
		key = StorageKeyFactory.createStorageKey(type, p);
		// The condensed pair always carries version 1, whatever versions the input pairs had.
		return new KeyValuePair(key, 1L, condenseData(kvps), new Timestamp(newTime.getTime()));
	}

	/**
	 * Subclasses name the JSON fields to aggregate; each name yields five output fields: name,
	 * nameMin, nameMax, nameSd and nameSum.
	 */
	protected abstract Collection<String> getKeysToAverage();

	protected byte[] condenseData(Collection<KeyValuePair> kvps) throws JSONException {
		Collection<String> labels = getKeysToAverage();
		Map<String, SummaryStatistics> stats = new HashMap<String, SummaryStatistics>();
		for (String label : labels) {
			stats.put(label, new SummaryStatistics());
		}

		Map<String, Boolean> found = new HashMap<String, Boolean>();
		for (String label : labels) {
			found.put(label, false);
		}

		for (KeyValuePair kvp : kvps) {
			JSONObject data = new JSONObject(new ByteArrayInputStream(kvp.value));

			for (String label : labels) {
				if (data.containsKey(label)) {
					double v = data.optDouble(label);
					// NaN, infinite and negative values are left out of the statistics. A label
					// whose values are all rejected counts as not found.
					if (Double.isNaN(v) || Double.isInfinite(v) || v < 0d) {
						continue;
					}
					SummaryStatistics stat = stats.get(label);
					stat.addValue(v);
					stats.put(label, stat);
					found.put(label, true);
				}
			}
		}

		JSONObject json = new JSONObject();
		for (String label : labels) {
			// For values 2, 4 and 6 the output is mean 4.0, Min 2, Max 6, Sd 2.0 (sample
			// deviation, divisor n-1) and Sum 12. A single value gives Sd 0.
			if (found.get(label)) { // just in case something is missing for a whole set
				SummaryStatistics stat = stats.get(label);
				// Mean
				json.put(label, stat.getMean());
				json.put(label + "Min", getSafeDouble(stat.getMin()));
				json.put(label + "Max", getSafeDouble(stat.getMax()));
				// Standard deviation
				json.put(label + "Sd", getSafeDouble(stat.getStandardDeviation()));
				// Sum
				json.put(label + "Sum", getSafeDouble(stat.getSum()));
			} else {
				// Labels with no usable value in any pair still get all five fields, set to 0, so
				// the output always has the same set of fields.
				json.put(label, 0);
				json.put(label + "Min", 0);
				json.put(label + "Max", 0);
				json.put(label + "Sd", 0);
				json.put(label + "Sum", 0);
			}
		}

		return json.toString().getBytes(Consts.UTF_8);
	}

	private static double getSafeDouble(double v) {
		if (Double.isNaN(v) || Double.isInfinite(v) || v < 0d) {
			return 0d;
		}
		return v;
	}
}
