/*
 * Holds the outcome of one restore run as a JSON object under the status, startTime, endTime and
 * details keys. The constructor writes these keys and the getters read them back. RestoreTask
 * builds it, and RestoreTaskMetricsFormatter reads the same keys.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.beans.ConstructorProperties;

public class RestoreTaskMetrics extends JSONObject {
  private static final long serialVersionUID = 1L;
  public static final String STATUS = "status";
  public static final String START_TIME = "startTime";
  public static final String END_TIME = "endTime";
  public static final String DETAILS = "details";
  
  @ConstructorProperties( {STATUS, START_TIME, END_TIME, "size", "location", DETAILS} ) //$NON-NLS-1$ //$NON-NLS-2$
  public RestoreTaskMetrics( final String status, 
      final long startTime,  final long endTime, 
      final String details) {

    put(STATUS, status);
    // Times are stored as Long, so the getters and the formatter can cast them back. A missing key
    // makes the long getters throw when unboxing null.
    put(START_TIME, new Long(startTime));
    put(END_TIME, new Long(endTime));
    put(DETAILS, details);
  }

  public String getStatus() {
    return (String)get(STATUS);
  }

  public long getStartTime() {
    return (Long)get(START_TIME);
  }
  
  public long getEndTime() {
    return (Long)get(END_TIME);
  }

  public String getDetails() {
    return (String)get(DETAILS);
  }
}
