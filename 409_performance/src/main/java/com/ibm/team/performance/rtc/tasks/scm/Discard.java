/*
 * Discards the current workspace's change sets for the component held in the repository details,
 * through the shared changes task. The arguments are not used.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;
import com.ibm.team.performance.rtc.tasks.scm.utils.ICreateFileAreaChangesTask;

public class Discard extends RTCBaseTask implements SCMInterface {

	@Override
	public String run(String[] args) throws Exception {
		RTCUserState.RepositoryDetails details = getRepositoryDetails();
		ICreateFileAreaChangesTask task = userState.getChangesTask();

		task.discardChangeSets(details.workspaceId, details.componentId);
		return null;
	}

}
