/*
 * Holds the metrics of one change-log task as a JSON object keyed by the constants below. It has
 * the same shape and flow as the base index metrics, plus a delete count. Either constructor fills
 * the map: one from separate arguments, one by copying known keys from another JSONObject. Reading
 * back goes key by key, and JSON errors become unchecked exceptions: IllegalArgumentException on
 * build and IllegalStateException on read.
 */
package com.ibm.team.integration.lqe.lib.indexer.metrics;

import java.beans.ConstructorProperties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * As a JSONObject subclass, the object can be serialized or extended with extra keys by any caller
 * holding it.
 */
public class ChangeLogTaskMetrics extends JSONObject {

  private static final long serialVersionUID = 1L;

  public static final String STATUS = "status"; //$NON-NLS-1$

  public static final String START_TIME = "startTime"; //$NON-NLS-1$

  public static final String END_TIME = "endTime"; //$NON-NLS-1$

  public static final String FETCH_COUNT = "fetchCount"; //$NON-NLS-1$

  public static final String FETCH_TIME_MIN = "fetchTimeMin"; //$NON-NLS-1$

  public static final String FETCH_TIME_AVG = "fetchTimeAvg"; //$NON-NLS-1$

  public static final String FETCH_TIME_MAX = "fetchTimeMax"; //$NON-NLS-1$

  public static final String FETCH_TIME_STD_DEV = "fetchTimeStdDev"; //$NON-NLS-1$

  /**
   * This is the only key not shared with the base metrics. It sits between the fetch timings and
   * the skipped count in both the constructor and the property list.
   */
  public static final String DELETE_COUNT = "deleteCount"; //$NON-NLS-1$

  public static final String SKIPPED_COUNT = "skippedCount"; //$NON-NLS-1$

  public static final String ERROR_COUNT = "errorCount"; //$NON-NLS-1$

  public static final String COMMITTED = "committed"; //$NON-NLS-1$

  public static final String ERROR_INFO = "errorInfo"; //$NON-NLS-1$

  public static final String PAGE = "currentPage"; //$NON-NLS-1$

  /**
   * Position matters here: the ninth name, DELETE_COUNT, must stay aligned with deleteCount, or
   * bean tooling will bind the values to the wrong keys.
   */
  @ConstructorProperties( { STATUS, START_TIME, END_TIME, FETCH_COUNT, FETCH_TIME_MIN,
    FETCH_TIME_AVG, FETCH_TIME_MAX, FETCH_TIME_STD_DEV, DELETE_COUNT, SKIPPED_COUNT, ERROR_COUNT, COMMITTED, ERROR_INFO, PAGE })
  public ChangeLogTaskMetrics(final String status, final long startTime, final long endTime,
      final long fetchCount, final long fetchTimeMin, final long fetchTimeAvg, final long fetchTimeMax, final long fetchTimeStdDev, final long deleteCount, final long skippedCount, final long errorCount,
      final long committed, final String errorInfo, final long currentPage) {
    try {
      put(STATUS, status);
      put(START_TIME, Long.valueOf(startTime));
      put(END_TIME, Long.valueOf(endTime));
      put(FETCH_COUNT, Long.valueOf(fetchCount));
      put(FETCH_TIME_MIN, Long.valueOf(fetchTimeMin));
      put(FETCH_TIME_AVG, Long.valueOf(fetchTimeAvg));
      put(FETCH_TIME_MAX, Long.valueOf(fetchTimeMax));
      put(FETCH_TIME_STD_DEV, Long.valueOf(fetchTimeStdDev));
      // Boxed like the other counts, so it is stored as a Long.
      put(DELETE_COUNT, Long.valueOf(deleteCount));
      put(SKIPPED_COUNT, Long.valueOf(skippedCount));
      put(ERROR_COUNT, Long.valueOf(errorCount));
      put(COMMITTED, Long.valueOf(committed));
      // The error info is written only when given, but the page is written on every call.
      if (errorInfo != null) {
        put(ERROR_INFO, errorInfo);
      }
      put(PAGE, Long.valueOf(currentPage));
    } catch (JSONException e) {
      // something wrong
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Any key in obj outside this set is not carried over. Values keep whatever type opt returns, so
   * no numeric conversion takes place here.
   */
  public ChangeLogTaskMetrics(final JSONObject obj) {
    try {
      put(STATUS, obj.opt(STATUS));
      put(START_TIME, obj.opt(START_TIME));
      put(END_TIME, obj.opt(END_TIME));
      put(FETCH_COUNT, obj.opt(FETCH_COUNT));
      put(FETCH_TIME_MIN, obj.opt(FETCH_TIME_MIN));
      put(FETCH_TIME_AVG, obj.opt(FETCH_TIME_AVG));
      put(FETCH_TIME_MAX, obj.opt(FETCH_TIME_MAX));
      put(FETCH_TIME_STD_DEV, obj.opt(FETCH_TIME_STD_DEV));
      // The delete count is copied without a presence check, unlike the two keys below.
      put(DELETE_COUNT, obj.opt(DELETE_COUNT));
      put(SKIPPED_COUNT, obj.opt(SKIPPED_COUNT));
      put(ERROR_COUNT, obj.opt(ERROR_COUNT));
      put(COMMITTED, obj.opt(COMMITTED));
      // Both the error info and the page keys are guarded, so a source lacking either yields an
      // object lacking it too.
      if (obj.opt(ERROR_INFO) != null) {
        put(ERROR_INFO, obj.opt(ERROR_INFO));
      }
      if (obj.opt(PAGE) != null) {
        put(PAGE, obj.opt(PAGE));
      }
    } catch (JSONException e) {
      // something wrong
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Unlike the base class, there is no null check here; the result of optLong is returned
   * directly.
   */
  public long getCurrentPage() {
    try {
      return optLong(PAGE);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The status is read with optString, which the code calls without a try block.
   */
  public String getStatus() {
    return optString(STATUS);
  }

  public long getStartTime() {
    try {
      return optLong(START_TIME);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public long getEndTime() {
    try {
      return optLong(END_TIME);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public long getFetchCount() {
    try {
      return optLong(FETCH_COUNT);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public long getFetchTimeMin() {
    try {
      return optLong(FETCH_TIME_MIN);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public long getFetchTimeAvg() {
    try {
      return optLong(FETCH_TIME_AVG);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public long getFetchTimeMax() {
    try {
      return optLong(FETCH_TIME_MAX);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public long getFetchTimeStdDev() {
    try {
      return optLong(FETCH_TIME_STD_DEV);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Reads the delete count, which both constructors write; a JSONException is rethrown as
   * IllegalStateException, like the other long getters.
   */
  public long getDeleteCount() {
    try {
      return optLong(DELETE_COUNT);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public long getSkippedCount() {
    try {
      return optLong(SKIPPED_COUNT);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public long getErrorCount() {
    try {
      return optLong(ERROR_COUNT);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public long getCommitted() {
    try {
      return optLong(COMMITTED);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The key may be absent, because it is written only for non-null input.
   */
  public String getErrorInfo() {
    return optString(ERROR_INFO);
  }
}
