/*
 * Logs out of the user's team repository only when SCM_UNSHARED_REPOS is true, and otherwise does
 * nothing.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

public class Logout extends RTCBaseTask {

	@Override
	public String run(String[] args) throws Exception {
		if (Configuration.getBoolean("SCM_UNSHARED_REPOS")) {
			userState.teamRepository.logout();
		}
		return null;
	}

}
