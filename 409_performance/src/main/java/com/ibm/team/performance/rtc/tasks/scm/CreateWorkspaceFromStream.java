/*
 * Creates a workspace from a stream through the shared changes task, named from the current user,
 * passing false as the third argument where the loading variant passes true. The optional first
 * argument becomes the component name suffix, and any failure flags the user state as fatal before
 * being rethrown.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;
import com.ibm.team.performance.rtc.tasks.scm.utils.ICreateFileAreaChangesTask;

/**
 * create a workspace based on a stream. 
 * The newly created workspace should be empty.
 */

public class CreateWorkspaceFromStream extends RTCBaseTask implements SCMInterface  {

	@Override
	protected String run(String[] args) throws Exception {
		RTCUserState.RepositoryDetails details = getRepositoryDetails();
		ICreateFileAreaChangesTask task = userState.getChangesTask();

		String workspaceName = task.generateWorkspaceName(details.username);
		
		String componentNameSuffix = null;
		if ((args != null) && (args.length > 0)) {
			componentNameSuffix = args[0];
		}

		try {
			task.createWorkspaceFromStreamAndLoad(workspaceName, componentNameSuffix, false );
		} catch (Exception e) {
			baseUserState.fatalError = true;
			throw e;
		}

		return null;
	}
	
}
