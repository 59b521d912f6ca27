/*
 * Logs in with the stored user details only when SCM_UNSHARED_REPOS is true, and otherwise does
 * nothing.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

public class Login extends RTCBaseTask  {

	@Override
	public String run(String[] args) throws Exception {
		if (Configuration.getBoolean("SCM_UNSHARED_REPOS")) {
			login(userState.details); 
		}
		return null;
	}

}
