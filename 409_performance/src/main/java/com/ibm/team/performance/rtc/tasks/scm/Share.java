package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;

/**
 * Share content, i.e. newly created folders and files.
 * 
 *
 */
public class Share extends RTCBaseTask implements SCMInterface {


	/**
	 * Arguments are not used; sharing is done by the user's changes task.
	 */
	@Override
	public String run(String[] args) throws Exception{
		userState.getChangesTask().share();
		return null;
	}
}
