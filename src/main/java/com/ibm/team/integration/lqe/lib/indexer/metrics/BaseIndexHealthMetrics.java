package com.ibm.team.integration.lqe.lib.indexer.metrics;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * The metrics of a base (initial) indexing task as the health pages read them back from a stored
 * metric. Beyond the {@link BaseIndexMetrics} it counts the resources of the base that are to be
 * indexed and the TRS pages fetched so far.
 */
public class BaseIndexHealthMetrics extends BaseIndexMetrics {

  private static final long serialVersionUID = 1L;

  public static final String TOTAL_RESOURCES = "totalResources"; //$NON-NLS-1$

  public static final String TRS_FETCH_COUNT = "trsFetchCount"; //$NON-NLS-1$

  public BaseIndexHealthMetrics(final JSONObject obj) {
    super(obj);
    try {
      // Copied only when present, so that a metric stored without them reads through the
      // fallbacks of the getters.
      if (obj.opt(TOTAL_RESOURCES) != null) {
        put(TOTAL_RESOURCES, obj.opt(TOTAL_RESOURCES));
      }
      if (obj.opt(TRS_FETCH_COUNT) != null) {
        put(TRS_FETCH_COUNT, obj.opt(TRS_FETCH_COUNT));
      }
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * @return the number of resources in the base; the fetch count when the metric does not hold it
   */
  public long getTotalResources() {
    if (opt(TOTAL_RESOURCES) == null) {
      return getFetchCount();
    }
    try {
      return optLong(TOTAL_RESOURCES);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @return the number of TRS pages fetched; 0 when the metric does not hold it
   */
  public long getTrsFetchCount() {
    try {
      return optLong(TRS_FETCH_COUNT, 0L);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }
}
