package com.ibm.team.performance.rpp.base.tasks;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.utils.LogLevel;

/**
 * A task that sleeps until a certain period of time has passed since its last
 *   run under the same name.  In effect, it times the repeated execution of
 *   a group of tasks, creating a rate.
 *   
 *   Arguments: <name> <delay in seconds>
 */
public class TimeRateDelay extends BaseTask implements BaseTask.RunTimeStatisticsSuppress {
	
	@Override
	protected String run(String[] args) throws Exception {
		
		String delayName = args[0];
		Integer delayDuration = new Integer(args[1]);

		String storageName = "TimeRateDelay." + delayName;
		Long lastTime = (Long) baseUserState.objectMap.get(storageName);
		// The first run under a name does not sleep; it only records the time.
		if (lastTime != null) {
			// Remaining wait in ms. e.g. with a delay of 30 and a last run 12 s ago: 30000 - 12000
			// = 18000 ms.
			long delta = (delayDuration * 1000) - (System.currentTimeMillis() - lastTime);
			if (delta > 0) {
				infoLog(LogLevel.FINE, "TimeRateDelay is sleeping for "+(delta/1000.0)+" seconds");
				sleep(delta);
			} else {
				infoLog(LogLevel.ALWAYS, "TimeRateDelay exceeded by intermediate task duration by "+ (-1*delta/1000.0) + " seconds");
			}
		}
		
		// The time is recorded after any sleep, so the next period starts from the end of this
		// delay.
		baseUserState.objectMap.put(storageName, System.currentTimeMillis());
		return null;
	}

}
