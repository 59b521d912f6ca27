/*
 * Holds the metrics of one indexing run as a JSON object keyed by the constants below, so the
 * object itself is the JSON payload. Values come in through one of two constructors: one takes
 * each value as an argument, the other copies the same keys from another JSONObject. The getters
 * read each key back. A JSONException becomes IllegalArgumentException when building the object
 * and IllegalStateException when reading it. The error info key is written only for a non-null
 * value, so it may be absent.
 */
package com.ibm.team.integration.lqe.lib.indexer.metrics;

import java.beans.ConstructorProperties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Extends JSONObject instead of wrapping one, so every map method stays open and callers can add
 * or overwrite keys after construction.
 */
public class BaseIndexMetrics extends JSONObject {

  private static final long serialVersionUID = 1L;

  /**
   * Each key constant is also used as a parameter name in ConstructorProperties, so renaming one
   * changes both the JSON shape and the bean parameter name.
   */
  public static final String STATUS = "status"; //$NON-NLS-1$

  public static final String START_TIME = "startTime"; //$NON-NLS-1$

  public static final String END_TIME = "endTime"; //$NON-NLS-1$

  public static final String FETCH_COUNT = "fetchCount"; //$NON-NLS-1$

  public static final String FETCH_TIME_MIN = "fetchTimeMin"; //$NON-NLS-1$

  public static final String FETCH_TIME_AVG = "fetchTimeAvg"; //$NON-NLS-1$

  public static final String FETCH_TIME_MAX = "fetchTimeMax"; //$NON-NLS-1$

  public static final String FETCH_TIME_STD_DEV = "fetchTimeStdDev"; //$NON-NLS-1$

  public static final String SKIPPED_COUNT = "skippedCount"; //$NON-NLS-1$

  public static final String ERROR_COUNT = "errorCount"; //$NON-NLS-1$

  public static final String COMMITTED = "committed"; //$NON-NLS-1$

  public static final String ERROR_INFO = "errorInfo"; //$NON-NLS-1$

  public static final String PAGE = "currentPage"; //$NON-NLS-1$

  /**
   * The names must stay in the same count and order as the parameter list, since java.beans
   * tooling pairs them by position; for example, the thirteenth name PAGE pairs with currentPage.
   */
  @ConstructorProperties( { STATUS, START_TIME, END_TIME, FETCH_COUNT, FETCH_TIME_MIN,
    FETCH_TIME_AVG, FETCH_TIME_MAX, FETCH_TIME_STD_DEV, SKIPPED_COUNT, ERROR_COUNT, COMMITTED, ERROR_INFO, PAGE })
  public BaseIndexMetrics(final String status, final long startTime, final long endTime,
      final long fetchCount, final long fetchTimeMin, final long fetchTimeAvg, final long fetchTimeMax, final long fetchTimeStdDev, final long skippedCount, final long errorCount,
      final long committed, final String errorInfo, final long currentPage) {
    try {
      put(STATUS, status);
      // Each long is boxed, so the map holds Long objects for the numeric keys.
      put(START_TIME, Long.valueOf(startTime));
      put(END_TIME, Long.valueOf(endTime));
      put(FETCH_COUNT, Long.valueOf(fetchCount));
      put(FETCH_TIME_MIN, Long.valueOf(fetchTimeMin));
      put(FETCH_TIME_AVG, Long.valueOf(fetchTimeAvg));
      put(FETCH_TIME_MAX, Long.valueOf(fetchTimeMax));
      put(FETCH_TIME_STD_DEV, Long.valueOf(fetchTimeStdDev));
      put(SKIPPED_COUNT, Long.valueOf(skippedCount));
      put(ERROR_COUNT, Long.valueOf(errorCount));
      put(COMMITTED, Long.valueOf(committed));
      // A null errorInfo leaves the key out instead of storing null, while the page is always
      // written, even when it is 0.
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
   * Copies only the known keys from obj and drops any others. Values are stored as opt returns
   * them, with no conversion to Long, so a number held as another type keeps that type.
   */
  public BaseIndexMetrics(final JSONObject obj) {
    try {
      put(STATUS, obj.opt(STATUS));
      put(START_TIME, obj.opt(START_TIME));
      put(END_TIME, obj.opt(END_TIME));
      put(FETCH_COUNT, obj.opt(FETCH_COUNT));
      put(FETCH_TIME_MIN, obj.opt(FETCH_TIME_MIN));
      put(FETCH_TIME_AVG, obj.opt(FETCH_TIME_AVG));
      put(FETCH_TIME_MAX, obj.opt(FETCH_TIME_MAX));
      put(FETCH_TIME_STD_DEV, obj.opt(FETCH_TIME_STD_DEV));
      put(SKIPPED_COUNT, obj.opt(SKIPPED_COUNT));
      put(ERROR_COUNT, obj.opt(ERROR_COUNT));
      put(COMMITTED, obj.opt(COMMITTED));
      if (obj.opt(ERROR_INFO) != null) {
        put(ERROR_INFO, obj.opt(ERROR_INFO));
      }
      // The page is copied only when obj has a non-null value for it, so a source without the key
      // gives an object without it.
      if (obj.opt(PAGE) != null) {
        put(PAGE, obj.opt(PAGE));
      }
    } catch (JSONException e) {
      // something wrong
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Maps a null page read to 0; otherwise it returns the stored number.
   */
  public long getCurrentPage() {
    try {
      Long page = optLong(PAGE);
      return (page == null) ? 0 : page.longValue();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Unlike the long getters, the optString call here is made without any try block.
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
   * The key can be missing, because both constructors skip a null error info.
   */
  public String getErrorInfo() {
    return optString(ERROR_INFO);
  }
}
