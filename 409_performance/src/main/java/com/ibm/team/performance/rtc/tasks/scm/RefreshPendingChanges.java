package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;
import com.ibm.team.performance.rtc.tasks.scm.utils.ICreateFileAreaChangesTask;

/**
 * <b>RefreshPendingChanges</b> refreshes a user's pending changes.
 * <p>
 * Fetches the synchronisation view for the user's workspace and cleans up.
 *
 */
public class RefreshPendingChanges extends RTCBaseTask implements SCMInterface {

	protected String run(String[] args) throws Exception {
		RTCUserState.RepositoryDetails repoDetails = getRepositoryDetails();

		ICreateFileAreaChangesTask changesTask = userState.getChangesTask();
		// Works on this user's workspace id only; the file generator and pathsToCheckin are not
		// touched by this task.
		changesTask.getSyncViewAndCleanUp(repoDetails.workspaceId);
		
		return null;
	}



}
