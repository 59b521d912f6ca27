/*
 * Stores one indexing run's metrics as a JSON object under the fixed key constants, so it can be
 * handled like any JSONObject while the getters give typed access. One constructor boxes primitive
 * arguments into Long values; the other copies the same keys from an existing JSONObject. The
 * errorInfo key is stored only when its value is non-null, which is why getErrorInfo can return
 * null while the numeric getters expect every key to be present.
 */
package com.ibm.team.jis.lqe.espresso.metrics;

import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.beans.ConstructorProperties;

public class BaseIndexMetrics extends JSONObject {

	private static final long serialVersionUID = 1L;
	
	public static final String STATUS = "status";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String FETCH_COUNT = "fetchCount";
	public static final String FETCH_TIME_MIN = "fetchTimeMin";
	public static final String FETCH_TIME_AVG = "fetchTimeAvg";
	public static final String FETCH_TIME_MAX = "fetchTimeMax";
	public static final String FETCH_TIME_STD_DEV = "fetchTimeStdDev";
	public static final String SKIPPED_COUNT = "skippedCount";
	public static final String ERROR_COUNT = "errorCount";
	public static final String COMMITTED = "committed";
    public static final String ERROR_INFO = "errorInfo";


	/**
	 * Names the constructor parameters in order so java.beans tools can map properties to
	 * arguments; the list must stay in step with the parameter order.
	 */
	@ConstructorProperties({"status", "startTime", "endTime","fetchCount", "fetchTimeMin", "fetchTimeAvg","fetchTimeMax", "fetchTimeStdDev","skippedCount", "errorCount", "committed", "errorInfo"})
	public BaseIndexMetrics(
		String status,
		long startTime,
		long endTime, 
		long fetchCount,
		long fetchTimeMin,
		long fetchTimeAvg,
		long fetchTimeMax,
		long fetchTimeStdDev,
		long skippedCount,
		long errorCount,
		long committed,
		String errorInfo) {
		
		put(STATUS, status);
		put(START_TIME, new Long(startTime));
		put(END_TIME, new Long(endTime));
		put(FETCH_COUNT, new Long(fetchCount));
		put(FETCH_TIME_MIN, new Long(fetchTimeMin));
		put(FETCH_TIME_AVG, new Long(fetchTimeAvg));
		put(FETCH_TIME_MAX, new Long(fetchTimeMax));
		put(FETCH_TIME_STD_DEV,new Long(fetchTimeStdDev));
		put(SKIPPED_COUNT, new Long(skippedCount));
		put(ERROR_COUNT, new Long(errorCount));
		put(COMMITTED, new Long(committed));
		if(errorInfo!=null) {
			put(ERROR_INFO,errorInfo);
		}
	} 

	/**
	 * Copies values as they are, without type checks; because the numeric getters cast to Long, a
	 * source holding another number type throws ClassCastException there, and a missing key throws
	 * NullPointerException.
	 */
	public BaseIndexMetrics(JSONObject json) {
		put(STATUS, json.get(STATUS));
		put(START_TIME, json.get(START_TIME));
		put(END_TIME, json.get(END_TIME));
		put(FETCH_COUNT, json.get(FETCH_COUNT));
		put(FETCH_TIME_MIN, json.get(FETCH_TIME_MIN));
		put(FETCH_TIME_AVG, json.get(FETCH_TIME_AVG));
		put(FETCH_TIME_MAX, json.get(FETCH_TIME_MAX));
		put(FETCH_TIME_STD_DEV, json.get(FETCH_TIME_STD_DEV));
		put(SKIPPED_COUNT, json.get(SKIPPED_COUNT));
		put(ERROR_COUNT, json.get(ERROR_COUNT));
		put(COMMITTED, json.get(COMMITTED));
		if(json.get(ERROR_INFO)!=null) {
			put(ERROR_INFO,json.get(ERROR_INFO));
		}
	}
	
	public String getStatus() {
		return (String) get(STATUS);
	}

	/**
	 * Each numeric getter unboxes a Long, so a missing key throws NullPointerException rather than
	 * returning 0.
	 */
	public long getStartTime() {
		return (Long) get(START_TIME);
	}

	public long getEndTime() {
		return (Long) get(END_TIME);
	}

	public long getFetchCount() {
		return (Long) get(FETCH_COUNT);
	}

	public long getFetchTimeMin() {
		return (Long)get(FETCH_TIME_MIN);
	}

	public long getFetchTimeAvg() {
		return (Long)get(FETCH_TIME_AVG);
	}

	public long getFetchTimeMax() {
		return (Long)get(FETCH_TIME_MAX);
	}

	public long getFetchTimeStdDev() {
		return (Long)get(FETCH_TIME_STD_DEV);
	}
	
	public long getSkippedCount() {
		return (Long) get(SKIPPED_COUNT);
	}
	
	public long getErrorCount() {
		return (Long) get(ERROR_COUNT);
	}
	
	public long getCommitted() {
		return (Long) get(COMMITTED);
	}
	
	/**
	 * Returns null when no error info was stored, since both constructors skip the key for a null
	 * value.
	 */
	public String getErrorInfo() {
		return get(ERROR_INFO)!=null?(String) get(ERROR_INFO):null;
	}
	
}
