package com.ibm.team.integration.lqe.lib.indexer.metrics;

import java.beans.ConstructorProperties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Holds change log task health metrics as a JSON object.
 */
public class ChangeLogTaskHealthMetrics extends JSONObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * These are the JSON keys of the stored object, and they also name the constructor properties.
	 * PAGE is stored under "currentPage", not "page".
	 */
	public static final String STATUS = "status";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String FETCH_COUNT = "fetchCount";
	public static final String FETCH_TIME_MIN = "fetchTimeMin";
	public static final String FETCH_TIME_AVG = "fetchTimeAvg";
	public static final String FETCH_TIME_MAX = "fetchTimeMax";
	public static final String FETCH_TIME_STD_DEV = "fetchTimeStdDev";
	public static final String PATCH_COUNT = "patchCount";
	public static final String DELETE_COUNT = "deleteCount";
	public static final String SKIPPED_COUNT = "skippedCount";
	public static final String REJECTED_COUNT = "rejectedCount";
	public static final String ERROR_COUNT = "errorCount";
	public static final String COMMITTED = "committed";
	public static final String ERROR_INFO = "errorInfo";
	public static final String PAGE = "currentPage";
	public static final String TOTAL_ENTRIES = "totalEntries";

	/**
	 * The names must stay in the same order as the constructor parameters, so rejectedCount is
	 * last here too; a new field has to be added to both lists at the same position.
	 */
	@ConstructorProperties({ STATUS, START_TIME, END_TIME,
		FETCH_COUNT, FETCH_TIME_MIN, FETCH_TIME_AVG, FETCH_TIME_MAX, FETCH_TIME_STD_DEV,
		PATCH_COUNT, DELETE_COUNT, SKIPPED_COUNT, ERROR_COUNT,
		COMMITTED, ERROR_INFO, PAGE, TOTAL_ENTRIES, REJECTED_COUNT })
	public ChangeLogTaskHealthMetrics(final String status, final long startTime, final long endTime,
		final long fetchCount, final long fetchTimeMin, final long fetchTimeAvg, final long fetchTimeMax, final long fetchTimeStdDev,
		final long patchCount, final long deleteCount, final long skippedCount, final long errorCount,
		final long committed, final String errorInfo, final long currentPage, final long totalEntries,
		final long rejectedCount)
	{
		try
		{
			put(STATUS, status);
			put(START_TIME, new Long(startTime));
			put(END_TIME, new Long(endTime));
			put(FETCH_COUNT, new Long(fetchCount));
			put(FETCH_TIME_MIN, new Long(fetchTimeMin));
			put(FETCH_TIME_AVG, new Long(fetchTimeAvg));
			put(FETCH_TIME_MAX, new Long(fetchTimeMax));
			put(FETCH_TIME_STD_DEV, new Long(fetchTimeStdDev));
			put(PATCH_COUNT, new Long(patchCount));
			put(DELETE_COUNT, new Long(deleteCount));
			put(SKIPPED_COUNT, new Long(skippedCount));
			put(REJECTED_COUNT, new Long(rejectedCount));
			put(ERROR_COUNT, new Long(errorCount));
			put(COMMITTED, new Long(committed));
			// A null errorInfo leaves the key absent rather than storing a null value.
			if (errorInfo != null)
			{
				put(ERROR_INFO, errorInfo);
			}
			put(PAGE, new Long(currentPage));
			put(TOTAL_ENTRIES, new Long(totalEntries));
		}
		catch (final JSONException e)
		{
			// Rethrown unchecked so callers of the constructor need not handle JSONException.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Copies the known keys from another JSON object, such as a parsed stored form. Unknown keys
	 * in the source are dropped.
	 */
	public ChangeLogTaskHealthMetrics(JSONObject json)
	{
		try
		{
			put(STATUS, json.opt(STATUS));
			put(START_TIME, json.opt(START_TIME));
			put(END_TIME, json.opt(END_TIME));
			put(FETCH_COUNT, json.opt(FETCH_COUNT));
			put(FETCH_TIME_MIN, json.opt(FETCH_TIME_MIN));
			put(FETCH_TIME_AVG, json.opt(FETCH_TIME_AVG));
			put(FETCH_TIME_MAX, json.opt(FETCH_TIME_MAX));
			put(FETCH_TIME_STD_DEV, json.opt(FETCH_TIME_STD_DEV));
			put(PATCH_COUNT, json.optLong(PATCH_COUNT));
			put(DELETE_COUNT, json.opt(DELETE_COUNT));
			put(SKIPPED_COUNT, json.opt(SKIPPED_COUNT));
			put(REJECTED_COUNT, json.opt(REJECTED_COUNT));
			put(ERROR_COUNT, json.opt(ERROR_COUNT));
			put(COMMITTED, json.opt(COMMITTED));
			// The error info, page and total entries keys are copied only when present, so a
			// missing key stays missing in the copy.
			if (json.opt(ERROR_INFO) != null)
			{
				put(ERROR_INFO, json.opt(ERROR_INFO));
			}
			if (json.opt(PAGE) != null) 
			{
				put(PAGE, json.opt(PAGE));
			}
			// Keeping this key absent when the source lacks it lets getTotalEntries fall back to
			// the fetch count.
			if (json.opt(TOTAL_ENTRIES) != null)
			{
				put(TOTAL_ENTRIES, json.opt(TOTAL_ENTRIES));
			}
		}
		catch (final JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Getter for total entries.
	 * If no value was provided or it could not be parsed, return fetchCount.  
	 */
	public long getTotalEntries()
	{
		try {
			// The first constructor always stores this key, so the fallback is reached only for
			// objects copied from JSON without it, or whose value does not read as a long.
			return getLong(TOTAL_ENTRIES);
		} catch (JSONException e) {
			return getFetchCount();
		}
	}

	/**
	 * Getter for current page.
	 * If not set, returns 0.  
	 */
	public long getCurrentPage()
	{
		try {
			// A value that cannot be read as a long is treated as a broken object and surfaces as
			// IllegalStateException; the other long getters follow the same rule.
			return optLong(PAGE);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the current status as a string.
	 */
	public String getStatus()
	{
		return optString(STATUS);
	}

	/**
	 * Returns the start time.
	 */
	public long getStartTime()
	{
		try {
			return optLong(START_TIME);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the end time.
	 */
	public long getEndTime()
	{
		try {
			return optLong(END_TIME);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the number of change log entries that have been fetched.
	 */
	public long getFetchCount()
	{
		try {
			return optLong(FETCH_COUNT);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the minimum fetch time.
	 */
	public long getFetchTimeMin()
	{
		try {
			return optLong(FETCH_TIME_MIN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the average fetch time.
	 */
	public long getFetchTimeAvg()
	{
		try {
			return optLong(FETCH_TIME_AVG);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the maximum fetch time.
	 */
	public long getFetchTimeMax()
	{
		try {
			return optLong(FETCH_TIME_MAX);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the standard deviation of the fetch time.
	 */
	public long getFetchTimeStdDev()
	{
		try {
			return optLong(FETCH_TIME_STD_DEV);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the number of patch change log entries processed.
	 */
	public long getPatchCount()
	{
		try {
			return optLong(PATCH_COUNT);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the number of delete change log entries processed.
	 */
	public long getDeleteCount()
	{
		try {
			return optLong(DELETE_COUNT);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the number of skipped change log entries.
	 */
	public long getSkippedCount()
	{
		try {
			return optLong(SKIPPED_COUNT);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the number of rejected change log entries.
	 */
	public long getRejectedCount()
	{
		try {
			return optLong(REJECTED_COUNT);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the number of errors occurred.
	 */
	public long getErrorCount()
	{
		try {
			return optLong(ERROR_COUNT);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the number of change log entries committed.
	 */
	public long getCommitted()
	{
		try {
			return optLong(COMMITTED);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the string representation of the last error, if any.
	 */
	public String getErrorInfo()
	{
		return optString(ERROR_INFO);
	}
}
