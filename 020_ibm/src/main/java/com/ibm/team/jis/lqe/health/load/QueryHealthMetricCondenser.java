/*
 * Merges a batch of query health records into one querytotal record. The first pair's key supplies
 * the metric type, nodeId, timestamp and order; the timestamp is normalized by ScrubberUtils and
 * reused in a new key, and condenseData turns the values into counts and execution-time statistics
 * encoded as UTF-8 JSON.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.utils.IKVPCondenser;
import com.ibm.team.integration.lqe.lib.kvstore.utils.ScrubberUtils;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class QueryHealthMetricCondenser implements IKVPCondenser {

	public static final String QUERIES = "totalQueries";
	public static final String FAILED_QUERIES = "failedQueries";
	public static final String CACHE_HITS = "cacheHits";
	
	public static final String EXE_TIME = "exeTime";
	public static final String EXE_TIME_MIN = "exeTimeMin";
	public static final String EXE_TIME_MAX = "exeTimeMax";
	public static final String EXE_TIME_SD = "exeTimeSd";
	
	public static final String DB_COUNT = "dbCount";
	public static final String DB_TIME = "dbTime";
	
	@Override
	public KeyValuePair condense(Collection<KeyValuePair> kvps) throws JSONException {
		// Only the first pair's key is read; an empty collection makes next() throw
		// NoSuchElementException, and a key missing any parameter gives IllegalArgumentException.
		String key = kvps.iterator().next().key;
		String type = StorageKeyFactory.getTypeFromKey(key);
		if(type == null){
			throw new IllegalArgumentException("Metric type was not in key.");
		}
		String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId");
		if(nodeId == null){
			throw new IllegalArgumentException("nodeId was not in key.");
		}
		String ts = StorageKeyFactory.getParamFromKey(key, "timestamp");
		if(ts == null){
			throw new IllegalArgumentException("timestamp was not in key.");
		}
		String order = StorageKeyFactory.getParamFromKey(key, "order");
		if(order == null){
			throw new IllegalArgumentException("order was not in key.");
		}
		// The normalized time serves both as the key parameter and as the returned pair's
		// timestamp.
		Date newTime = ScrubberUtils.normalize(Long.valueOf(ts));
		// Insertion order fixes the parameter order nodeId, timestamp, order in the new key.
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("nodeId", nodeId);
		p.put("timestamp", Long.toString(newTime.getTime()));
		p.put("order", order);
		key = StorageKeyFactory.createStorageKey(HealthMetricType.querytotal.name(), p);
		return new KeyValuePair(key,1, condenseData(kvps), new Timestamp(newTime.getTime()));
	}

	/**
	 * INPROGRESS records are skipped entirely; "failed" ones count in both totals. dbCount is
	 * summed and dbTimeAvg averaged, each only where present. E.g. two finished queries taking 100
	 * and 300 ms give exeTime 200, min 100, max 300 and a sample standard deviation of about
	 * 141.4; with no finished records the mean, min, max and standard deviation are NaN.
	 */
	protected byte [] condenseData(Collection<KeyValuePair> kvps) throws JSONException {
		long queries = 0;
		long failedQueries = 0;
		long cacheHits = 0;
		
		SummaryStatistics exeStats = new SummaryStatistics();
		SummaryStatistics dbCount = new SummaryStatistics();
		SummaryStatistics dbTime = new SummaryStatistics();

		for(KeyValuePair kvp : kvps){
			JSONObject data = new LqeJsonObject(new ByteArrayInputStream(kvp.value));
			
			String status = data.getString("status");
			if(status.equals("INPROGRESS")){
				continue;
			}
			++queries;
			if(status.equals("failed")){
				++failedQueries;
			}
			long start = data.getLong("startTime");
			long stop = data.getLong("endTime");
			exeStats.addValue(stop - start);
			if(data.containsKey("dbCount")){
				dbCount.addValue(data.getInt("dbCount"));
			}
			if(data.containsKey("dbTimeAvg")){
				dbTime.addValue(data.getDouble("dbTimeAvg"));
			}
			if(data.getBoolean("resultCacheHit")){
				++cacheHits;
			}

		}
		JSONObject json = new JSONObject();
		json.put(QUERIES, queries);
		json.put(FAILED_QUERIES, failedQueries);
		json.put(CACHE_HITS, cacheHits);
		json.put(EXE_TIME, exeStats.getMean());
		json.put(EXE_TIME_MIN, exeStats.getMin());
		json.put(EXE_TIME_MAX, exeStats.getMax());
		json.put(EXE_TIME_SD, exeStats.getStandardDeviation());
		json.put(DB_COUNT, dbCount.getSum());
		json.put(DB_TIME, dbTime.getMean());

		// Serialized as UTF-8 bytes for the stored value.
		return json.toString().getBytes(Consts.UTF_8);
	}

}
