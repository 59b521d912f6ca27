/*
 * Condenses a batch of stored query health records into one querytotal record. condense takes
 * nodeId, timestamp and order from the first pair's key, normalizes the timestamp with
 * ScrubberUtils, and builds a new key from these values. condenseData parses each pair's value as
 * JSON and aggregates counts and timing statistics into a UTF-8 JSON body. The other pairs' keys
 * are not examined.
 */
package com.ibm.team.jis.lqe.health.load;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.utils.IKVPCondenser;
import com.ibm.team.integration.lqe.lib.kvstore.utils.ScrubberUtils;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;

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

  /**
   * These constants are the field names of the condensed JSON body.
   */
  public static final String QUERIES = "totalQueries"; //$NON-NLS-1$
  public static final String FAILED_QUERIES = "failedQueries"; //$NON-NLS-1$
  public static final String CACHE_HITS = "cacheHits"; //$NON-NLS-1$
  public static final String EXE_TIME = "exeTime"; //$NON-NLS-1$
  public static final String EXE_TIME_MIN = "exeTimeMin"; //$NON-NLS-1$
  public static final String EXE_TIME_MAX = "exeTimeMax"; //$NON-NLS-1$
  public static final String EXE_TIME_SD = "exeTimeSd"; //$NON-NLS-1$
  public static final String DB_COUNT = "dbCount"; //$NON-NLS-1$
  public static final String DB_TIME = "dbTime"; //$NON-NLS-1$

  @Override
  public KeyValuePair condense(Collection<KeyValuePair> kvps) throws JSONException {

    // An empty collection fails here with NoSuchElementException from the iterator.
    String key = kvps.iterator().next().key;
    // The type is checked only for presence; the new key always uses querytotal.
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

    // A timestamp that is not numeric throws NumberFormatException.
    Date newTime = ScrubberUtils.normalize(Long.valueOf(ts));

    
    // Insertion order fixes the order of the key parameters: nodeId, timestamp, order.
    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    params.put("nodeId", nodeId); //$NON-NLS-1$
    params.put("timestamp", Long.toString(newTime.getTime())); //$NON-NLS-1$
    params.put("order", order); //$NON-NLS-1$
    key = StorageKeyFactory.createStorageKey(HealthMetricType.querytotal.name(), params);
    return new KeyValuePair(key, 1L, condenseData(kvps), new Timestamp(newTime.getTime()));
  }

  protected byte[] condenseData(Collection<KeyValuePair> kvps) throws JSONException {
    long queries = 0;
    long failedQueries = 0;
    long cacheHits = 0;
    SummaryStatistics exeStats = new SummaryStatistics();
    SummaryStatistics dbCount = new SummaryStatistics();
    SummaryStatistics dbTime = new SummaryStatistics();

    for (KeyValuePair kvp : kvps) {
      JSONObject data = new JSONObject(new ByteArrayInputStream(kvp.value));

      String status = data.getString("status"); //$NON-NLS-1$

      // In-progress records are skipped entirely and are not counted as queries. Status matching
      // is case-sensitive.
      if (status.equals("INPROGRESS")) //$NON-NLS-1$
        continue;

      queries++;

      if (status.equals("failed")) //$NON-NLS-1$
        failedQueries++;

      long start = data.getLong("startTime"); //$NON-NLS-1$
      long stop = data.getLong("endTime"); //$NON-NLS-1$
      // Execution time is endTime minus startTime. Example: records taking 100 and 300 give a mean
      // of 200, a min of 100, a max of 300 and a sample standard deviation of about 141.4.
      exeStats.addValue(stop - start);

      // Both fields are optional. dbCount is summed across records, while dbTimeAvg, itself a
      // per-query average, is averaged.
      if (data.containsKey("dbCount")) //$NON-NLS-1$
        dbCount.addValue(data.getInt("dbCount")); //$NON-NLS-1$
      if (data.containsKey("dbTimeAvg")) //$NON-NLS-1$
        dbTime.addValue(data.getDouble("dbTimeAvg")); //$NON-NLS-1$
      boolean cacheHit = data.getBoolean("resultCacheHit"); //$NON-NLS-1$
      if (cacheHit)
        cacheHits++;
    }

    JSONObject json = new JSONObject();

    json.put(QUERIES, queries);
    json.put(FAILED_QUERIES, failedQueries);
    json.put(CACHE_HITS, cacheHits);
    // With no completed records, the mean, min, max and deviation are NaN, and the dbCount sum is
    // 0.
    json.put(EXE_TIME, exeStats.getMean());
    json.put(EXE_TIME_MIN, exeStats.getMin());
    json.put(EXE_TIME_MAX, exeStats.getMax());
    json.put(EXE_TIME_SD, exeStats.getStandardDeviation());
    json.put(DB_COUNT, dbCount.getSum());
    json.put(DB_TIME, dbTime.getMean());

    return json.toString().getBytes(Consts.UTF_8);
  }

}
