/*
 * Pauses the user for a number of seconds given as the first argument, 60 by default.
 */
package com.ibm.team.performance.rpp.base.tasks;

import com.ibm.team.performance.rpp.base.base.BaseTask;

public class Think extends BaseTask {

	public Think() {
		super();
		// Pauses are not recorded as timed task statistics.
		keepStats = false;
	}

	@Override
	public String run(String args[]) throws Exception {

		Integer sleepTime = 60;
		if ((args != null) && (args.length >= 1)) {
			sleepTime = new Integer(args[0]);
		}

		sleepSeconds(sleepTime);
		return null;
	}

}
