/*
 * Makes the user's change task replace the file area's contents with the latest from the stream,
 * and returns null.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;

public class ReplaceWithLatestFromStream  extends RTCBaseTask implements SCMInterface  {
	public String run(String[] args) throws Exception{
		userState.getChangesTask().replaceWithLatestFromStream();
		return null;
	}
}
