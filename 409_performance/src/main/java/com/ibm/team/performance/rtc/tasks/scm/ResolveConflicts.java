/*
 * Resolves SCM conflicts for the user's component between the user's workspace and its stream on
 * the same repository. The direction comes from getDeliver(), and the work is handed to the user's
 * ICreateFileAreaChangesTask.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;
import com.ibm.team.performance.rtc.tasks.scm.utils.ICreateFileAreaChangesTask;

/**
 * Resolve any conflicts
 * 
 *
 */
public class ResolveConflicts extends RTCBaseTask implements SCMInterface {

	protected String run(String[] args) throws Exception {
		RTCUserState.RepositoryDetails repoDetails = getRepositoryDetails();
		
		ParmsWorkspace fromWS = new ParmsWorkspace();
		fromWS.repositoryUrl = repoDetails.repoUrl;
		fromWS.workspaceItemId = repoDetails.workspaceId;
		// The target's item id is the stream id, so the stream itself acts as the second
		// workspace.
		ParmsWorkspace toWS = new ParmsWorkspace();
		toWS.repositoryUrl = repoDetails.repoUrl;
		toWS.workspaceItemId = repoDetails.streamdId;
		
		ICreateFileAreaChangesTask changesTask = userState.getChangesTask();

		changesTask.resolveConflicts(getDeliver(), repoDetails.componentId, fromWS,toWS);

		return null;
	}



}
