/*
 * Collapses a batch of per-query metric records into one querytotal record. The new key reuses the
 * nodeId and order from the first record's key, together with its normalized timestamp. The value
 * is a UTF-8 JSON summary of counts and execution-time statistics built by condenseData.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstoreutils.IKVPCondenser;
import com.ibm.team.integration.lqe.lib.kvstoreutils.ScrubberUtils;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class QueryHealthMetricCondenser implements IKVPCondenser{

	public static final String QUERIES = "totalQueries";
	public static final String FAILED_QUERIES = "failedQueries";
	public static final String CACHE_HITS = "cacheHits";
	public static final String EXE_TIME = "exeTime";
	public static final String EXE_TIME_MIN = "exeTimeMin";
	public static final String EXE_TIME_MAX = "exeTimeMax";
	public static final String EXE_TIME_SD = "exeTimeSd";
	public static final String DB_COUNT = "dbCount";
	public static final String DB_TIME = "dbTime";

	public KeyValuePair condense(Collection<KeyValuePair> kvps) throws JSONException {
		// Only the first pair's key is read. An empty collection makes iterator().next() throw
		// NoSuchElementException.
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

		// The timestamp parameter is parsed as a long, so a non-numeric value throws
		// NumberFormatException before normalization.
		Date newTime = ScrubberUtils.normalize(Long.valueOf(ts));
		
		// A LinkedHashMap keeps the parameters in insertion order (nodeId, timestamp, order) when
		// the storage key is built.
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("nodeId", nodeId);
		p.put("timestamp", Long.toString(newTime.getTime()));
		p.put("order", order);
		key = StorageKeyFactory.createStorageKey(HealthMetricType.querytotal.name(), p);

		return new KeyValuePair(key, 1l, condenseData(kvps), new Timestamp(newTime.getTime()));
	}

	protected byte[] condenseData(Collection<KeyValuePair> kvps) throws JSONException{
		long queries = 0;
		long failedQueries = 0;
		long cacheHits = 0;
		SummaryStatistics exeStats = new SummaryStatistics();
		SummaryStatistics dbCount = new SummaryStatistics();
		SummaryStatistics dbTime = new SummaryStatistics();

		for(KeyValuePair kvp : kvps){
			JSONObject data = new JSONObject(new ByteArrayInputStream(kvp.value));
			String status = data.getString("status");
			// In-progress records are skipped entirely and are not counted in totalQueries.
			if(status.equals("INPROGRESS")){
				continue;
			}

			queries++;
			// Failed queries still count toward totalQueries and still add their duration to the
			// execution statistics.
			if(status.equals("failed")){
				failedQueries++;
			}

			long start = data.getLong("startTime");
			long stop = data.getLong("endTime");
			// The duration is endTime minus startTime. For example, start 1000 and end 1250 add
			// 250.
			exeStats.addValue(stop - start);

			// dbCount and dbTimeAvg are optional, so their statistics can cover fewer records than
			// totalQueries.
			if(data.containsKey("dbCount")){
				dbCount.addValue(data.getInt("dbCount"));
			}
			if(data.containsKey("dbTimeAvg")){
				dbTime.addValue(data.getDouble("dbTimeAvg"));
			}
			if(data.getBoolean("resultCacheHit")){
				cacheHits++;
			}
		}
		JSONObject json = new JSONObject();
		json.put(QUERIES, queries);
		json.put(FAILED_QUERIES, failedQueries);
		json.put(CACHE_HITS, cacheHits);
		// SummaryStatistics with no values returns NaN for mean, min, max and standard deviation,
		// and 0 for a sum. A single value gives a standard deviation of 0.
		json.put(EXE_TIME, exeStats.getMean());
		json.put(EXE_TIME_MIN, exeStats.getMin());
		json.put(EXE_TIME_MAX, exeStats.getMax());
		json.put(EXE_TIME_SD, exeStats.getStandardDeviation());
		// The database count is summed across records, while the database time is the mean of each
		// record's average.
		json.put(DB_COUNT, dbCount.getSum());
		json.put(DB_TIME, dbTime.getMean());

		return json.toString().getBytes(Consts.UTF_8);
	}
}
