package com.ibm.team.integration.lqe.lib.history.schedule;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * When a recurring history job runs.
 */
public interface ISchedule {

	/** @return whether the job runs at all */
	boolean enabled();

	/**
	 * @param lastTimeRun when the job last ran (milliseconds since the epoch)
	 * @return when it runs next (milliseconds since the epoch)
	 */
	long nextTime(long lastTimeRun);

	/** @return the schedule in the JSON form that {@link ScheduleFactory} reads back */
	JSONObject toJson() throws JSONException;
}
