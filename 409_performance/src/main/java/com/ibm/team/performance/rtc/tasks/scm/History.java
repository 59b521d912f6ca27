package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;

/**
 * 
 * History
 * 
 * gets the history of the current workspace
 * 
 */
public class History extends RTCBaseTask implements SCMInterface {

	@Override
	public String run(String[] args) throws Exception {
		// Arguments are ignored. The change task works on the current workspace.
		userState.getChangesTask().history();
		return null;
	}
	
}
