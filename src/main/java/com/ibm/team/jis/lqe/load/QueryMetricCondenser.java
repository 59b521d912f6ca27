package com.ibm.team.jis.lqe.load;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstoreutils.IKVPCondenser;
import com.ibm.team.integration.lqe.lib.kvstoreutils.ScrubberUtils;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.metrics.MetricType;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Condenses the provided query metrics into a single query total metric.
 */
public class QueryMetricCondenser implements IKVPCondenser {

	/**
	 * The number of endpoint requests for the metric interval
	 */
	public static final String QUERIES = "totalQueries"; //$NON-NLS-1$
	/**
	 * The number of failed endpoint requests for the metric interval
	 */
	public static final String FAILED_QUERIES = "failedQueries"; //$NON-NLS-1$
	/**
	 * The number of cache hits for the metric interval
	 */
	public static final String CACHE_HITS = "cacheHits"; //$NON-NLS-1$
	/**
	 * The average endpoint execution time for the metric interval
	 */
	public static final String EXE_TIME = "exeTime"; //$NON-NLS-1$
	/**
	 * The minimum endpoint execution time for the metric interval
	 */
	public static final String EXE_TIME_MIN = "exeTimeMin"; //$NON-NLS-1$
	/**
	 * The maximum endpoint execution time for the metric interval
	 */
	public static final String EXE_TIME_MAX = "exeTimeMax"; //$NON-NLS-1$
	/**
	 * The endpoint execution time standard deviation for the metric interval
	 */
	public static final String EXE_TIME_SD = "exeTimeSd"; //$NON-NLS-1$
	/**
	 * The total number of discrete database queries for the metric interval
	 */
	public static final String DB_COUNT = "dbCount"; //$NON-NLS-1$
	/**
	 * The average process time of database results for the metric interval
	 */
	public static final String DB_TIME = "dbTime"; //$NON-NLS-1$

	@Override
	public KeyValuePair condense(Collection<KeyValuePair> kvps) throws JSONException {
		// The first pair's key supplies nodeId, timestamp and order for the condensed key; the
		// other keys are not read. kvps must be non-empty, or next() throws
		// NoSuchElementException.
		String key = kvps.iterator().next().key;
		String type = StorageKeyFactory.getTypeFromKey(key);
		if (type == null) {
			throw new IllegalArgumentException("Metric type was not in key."); //$NON-NLS-1$
		}
		String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId"); //$NON-NLS-1$
		if (nodeId == null) {
			throw new IllegalArgumentException("nodeId was not in key."); //$NON-NLS-1$
		}
		String ts = StorageKeyFactory.getParamFromKey(key, "timestamp"); //$NON-NLS-1$
		if (ts == null) {
			throw new IllegalArgumentException("timestamp was not in key."); //$NON-NLS-1$
		}
		String order = StorageKeyFactory.getParamFromKey(key, "order"); //$NON-NLS-1$
		if (order == null) {
			throw new IllegalArgumentException("order was not in key."); //$NON-NLS-1$
		}
		// The same normalized time is used for the key and the record timestamp. The type is only
		// checked for presence; the new key is always querytotal.
		Date newTime = ScrubberUtils.normalize(Long.valueOf(ts));
		// Insertion order is preserved when the parameters are passed to createStorageKey.
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("nodeId", nodeId); //$NON-NLS-1$
		p.put("timestamp", Long.toString(newTime.getTime())); //$NON-NLS-1$
		p.put("order", order); //$NON-NLS-1$
		key = StorageKeyFactory.createStorageKey(MetricType.querytotal.name(), p);

		return new KeyValuePair(key, 1L, condenseData(kvps), new Timestamp(newTime.getTime()));
	}

	protected byte[] condenseData(Collection<KeyValuePair> kvps) throws JSONException {
		long queries = 0;
		long failedQueries = 0;
		long cacheHits = 0;
		SummaryStatistics exeStats = new SummaryStatistics();
		SummaryStatistics dbCount = new SummaryStatistics();
		SummaryStatistics dbTime = new SummaryStatistics();

		// status, startTime, endTime and resultCacheHit are required per record. A parse or lookup
		// failure throws JSONException and aborts the whole condense.
		for (KeyValuePair kvp : kvps) {
			JSONObject data = new JSONObject(new ByteArrayInputStream(kvp.value));
			String status = data.getString("status"); //$NON-NLS-1$
			// In-progress records are left out of every count and statistic.
			if (status.equals("INPROGRESS")) { //$NON-NLS-1$
				continue;
			}
			queries++;
			// The status match is case-sensitive.
			if (status.equals("failed")) { //$NON-NLS-1$
				failedQueries++;
			}
			long start = data.getLong("startTime"); //$NON-NLS-1$
			long stop = data.getLong("endTime"); //$NON-NLS-1$
			// Example: startTime 1500 and endTime 1800 add 300.
			exeStats.addValue(stop - start);
			// dbCount and dbTimeAvg are optional; records without them are left out of those
			// statistics only.
			if (data.containsKey("dbCount")) { //$NON-NLS-1$
				dbCount.addValue(data.getInt("dbCount")); //$NON-NLS-1$
			}
			if (data.containsKey("dbTimeAvg")) { //$NON-NLS-1$
				dbTime.addValue(data.getDouble("dbTimeAvg")); //$NON-NLS-1$
			}
			if (data.getBoolean("resultCacheHit")) { //$NON-NLS-1$
				cacheHits++;
			}
		}
		JSONObject json = new JSONObject();
		json.put(QUERIES, queries);
		json.put(FAILED_QUERIES, failedQueries);
		json.put(CACHE_HITS, cacheHits);
		// With no completed queries, mean, min, max and SD are NaN and DB_COUNT is 0. DB_TIME
		// averages the per-query averages without weighting: 10 and 40 give 25.
		json.put(EXE_TIME, exeStats.getMean());
		json.put(EXE_TIME_MIN, exeStats.getMin());
		json.put(EXE_TIME_MAX, exeStats.getMax());
		json.put(EXE_TIME_SD, exeStats.getStandardDeviation());
		json.put(DB_COUNT, dbCount.getSum());
		json.put(DB_TIME, dbTime.getMean());
		return json.toString().getBytes(Consts.UTF_8);
	}
}
