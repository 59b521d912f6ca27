/*
 * Loads the current workspace through the shared changes task. The first argument is passed as the
 * component name suffix, or null when no argument is given.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;
import com.ibm.team.performance.rtc.tasks.base.SCMLoadInterface;

public class Load extends RTCBaseTask implements SCMInterface, SCMLoadInterface {

	@Override
	public String run(String[] args) throws Exception {
		String componentNameSuffix = null;
		if ((args != null) && (args.length > 0)) {
			componentNameSuffix = args[0];
		}

		userState.getChangesTask().load(componentNameSuffix);
		return null;
	}

}
