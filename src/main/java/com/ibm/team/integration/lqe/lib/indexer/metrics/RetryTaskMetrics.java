package com.ibm.team.integration.lqe.lib.indexer.metrics;

import java.beans.ConstructorProperties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Metrics for collecting data for a retryTask
 *
 */
public class RetryTaskMetrics extends JSONObject
{
	/**
	 * Retry task metrics held as a JSONObject, so the same object can be passed wherever JSON is
	 * expected. The key constants below are the JSON field names.
	 */
	private static final long serialVersionUID = 1L;

	/** The start time */
	public static final String START_TIME = "startTime"; //$NON-NLS-1$
	
	/** The end time */
	public static final String END_TIME = "endTime"; //$NON-NLS-1$
	
	/** The Changes */
	public static final String FETCH_COUNT = "fetchCount"; //$NON-NLS-1$

	/** The Changes min fetch time in milliseconds*/
	public static final String FETCH_TIME_MIN = "fetchTimeMin"; //$NON-NLS-1$
	
	/** The Changes average fetch time in milliseconds*/
	public static final String FETCH_TIME_AVG = "fetchTimeAvg"; //$NON-NLS-1$
	
	/** The Changes max fetch time in milliseconds*/
	public static final String FETCH_TIME_MAX = "fetchTimeMax"; //$NON-NLS-1$
	
	/** The Changes standard deviation fetch time*/
	public static final String FETCH_TIME_STD_DEV = "fetchTimeStdDev"; //$NON-NLS-1$

	/** The Skipped */
	public static final String SKIPPED_COUNT = "skippedCount"; //$NON-NLS-1$
	
	/** The Committed */
	public static final String COMMITTED = "committed"; //$NON-NLS-1$

	/**
	 * Constructor with initialization
	 * @param startTime
	 * @param endTime
	 * @param fetchCount
	 * @param fetchTimeMin
	 * @param fetchTimeAvg
	 * @param fetchTimeMax
	 * @param fetchTimeStdDev
	 * @param skippedCount
	 * @param committed
	 */
	@ConstructorProperties( { "startTime", "endTime", "fetchCount", "fetchTimeMin", "fetchTimeAvg", "fetchTimeMax", "fetchTimeStdDev", "skippedCount", "committed" })
	public RetryTaskMetrics(long startTime,
										 long endTime,
										 long fetchCount,
										 long fetchTimeMin,
										 long fetchTimeAvg,
										 long fetchTimeMax,
										 long fetchTimeStdDev,
										 long skippedCount,
										 long committed) {
		// The @ConstructorProperties names must match these parameters one for one and in this
		// order, or bean tools that rebuild the object from named properties will fill the wrong
		// fields. Every value is stored as a Long, and a JSONException from put is rethrown
		// unchecked.
		try {
			put(START_TIME, Long.valueOf(startTime));
			put(END_TIME, Long.valueOf(endTime));
			put(FETCH_COUNT, Long.valueOf(fetchCount));
			put(FETCH_TIME_MIN, Long.valueOf(fetchTimeMin));
			put(FETCH_TIME_AVG, Long.valueOf(fetchTimeAvg));
			put(FETCH_TIME_MAX, Long.valueOf(fetchTimeMax));
			put(FETCH_TIME_STD_DEV, Long.valueOf(fetchTimeStdDev));
			put(SKIPPED_COUNT, Long.valueOf(skippedCount));
			put(COMMITTED, Long.valueOf(committed));
		}
		catch (JSONException e)  {
			throw new IllegalArgumentException(e);
		}
	}
	
	/** Constructor copying the metric fields from a JSONObject */
	public RetryTaskMetrics(JSONObject json) {
		try {
			// Only these nine keys are copied; any other key in the source is left behind. The
			// source object is read, not kept.
			put(START_TIME, json.opt(START_TIME));
			put(END_TIME, json.opt(END_TIME));
			put(FETCH_COUNT, json.opt(FETCH_COUNT));
			put(FETCH_TIME_MIN, json.opt(FETCH_TIME_MIN));
			put(FETCH_TIME_AVG, json.opt(FETCH_TIME_AVG));
			put(FETCH_TIME_MAX, json.opt(FETCH_TIME_MAX));
			put(FETCH_TIME_STD_DEV, json.opt(FETCH_TIME_STD_DEV));
			put(SKIPPED_COUNT, json.opt(SKIPPED_COUNT));
			put(COMMITTED, json.opt(COMMITTED));
		}
		catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public long getStartTime() {
		try {
			// Every getter wraps the checked JSONException from optLong in an
			// IllegalStateException so callers need no try block. The formatter shows a field only
			// when its getter returns more than zero.
			return optLong(START_TIME);
		}
		catch (JSONException e) {
			// shouldn't happen
			throw new IllegalStateException(e);
		}
	}

	public long getEndTime() {
		try {
			return optLong(END_TIME);
		}
		catch (JSONException e) {
			// shouldn't happen
			throw new IllegalStateException(e);
		}
	}

	public long getFetchCount() {
		try {
			return optLong(FETCH_COUNT);
		}
		catch (JSONException e) {
			// shouldn't happen
			throw new IllegalStateException(e);
		}
	}

	public long getFetchTimeMin() {
		try {
			return optLong(FETCH_TIME_MIN);
		}
		catch (JSONException e) {
			// shouldn't happen
			throw new IllegalStateException(e);
		}
	}

	public long getFetchTimeAvg() {
		try {
			return optLong(FETCH_TIME_AVG);
		}
		catch (JSONException e) {
			// shouldn't happen
			throw new IllegalStateException(e);
		}
	}

	public long getFetchTimeMax() {
		try {
			return optLong(FETCH_TIME_MAX);
		}
		catch (JSONException e) {
			// shouldn't happen
			throw new IllegalStateException(e);
		}
	}
	
	public long getFetchTimeStdDev() {
		try {
			return optLong(FETCH_TIME_STD_DEV);
		}
		catch (JSONException e) {
			// shouldn't happen
			throw new IllegalStateException(e);
		}
	}

	public long getSkippedCount() {
		try {
			return optLong(SKIPPED_COUNT);
		}
		catch (JSONException e) {
			// shouldn't happen
			throw new IllegalStateException(e);
		}
	}

	public long getCommitted() {
		try {
			return optLong(COMMITTED);
		}
		catch (JSONException e) {
			// shouldn't happen
			throw new IllegalStateException(e);
		}
	}

}
