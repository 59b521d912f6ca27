/*
 * Loads SCM content through the inherited Load task, using the configured SCM_COMPONENT_STABLE
 * component when args is null or empty, and returns null.
 */
package com.ibm.team.performance.rtc.tasks.build;

import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.scm.Load;

public class BuildLoad extends Load {

	@Override
	public String run(String[] args) throws Exception {
		super.run(args != null && args.length > 0 ? args : new String[] { RTCConfiguration.getString("SCM_COMPONENT_STABLE") });
		return null;
	}

}
