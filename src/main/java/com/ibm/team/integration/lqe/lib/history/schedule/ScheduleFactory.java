package com.ibm.team.integration.lqe.lib.history.schedule;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Class to create a new schedule instance.
 * 
 */
public class ScheduleFactory {

  /**
   * @param json JSON schedule representation
   * @return new schedule instance, or null if the schedule type is unknown
   * @throws JSONException in case a schedule could not be instantiated.
   */
  public static ISchedule fromJson(JSONObject json) throws JSONException {
    // A type other than exactly "DAILY" returns null instead of throwing, so callers must check
    // for null.
    String type = json.getString("scheduleType"); //$NON-NLS-1$
    if (DailySchedule.TYPE.equals(type)) {
      return new DailySchedule(json);
    }
    return null;
  }
}
