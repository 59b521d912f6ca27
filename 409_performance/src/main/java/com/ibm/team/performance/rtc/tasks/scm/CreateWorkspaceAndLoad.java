/*
 * Creates a workspace named from the current user through the shared changes task, loads it, then
 * logs the size of the loaded file area. An optional first argument is passed on as a component
 * name suffix, and a failure marks the user state fatal before the exception is rethrown.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;
import com.ibm.team.performance.rtc.tasks.scm.utils.ICreateFileAreaChangesTask;

import java.io.File;

/**
 * create a workspace containing the context folder and load the workspace
 */

public class CreateWorkspaceAndLoad extends RTCBaseTask implements SCMInterface {

	@Override
	protected String run(String[] args) throws Exception {
		RTCUserState.RepositoryDetails details = getRepositoryDetails();
		ICreateFileAreaChangesTask task = userState.getChangesTask();

		String workspaceName = task.generateWorkspaceName(details.username);
		// Stays null when no argument is given.
		String componentNameSuffix = null;
		if ((args != null) && (args.length > 0)) {
			componentNameSuffix = args[0];
		}


		try {
			task.createWorkspaceAndLoad(workspaceName, componentNameSuffix);
		} catch (Exception e) {
			// The fatal flag is set before rethrowing, so the user state records the failure even
			// though the exception still propagates.
			baseUserState.fatalError = true;
			throw e;
		}

		FileSystemUtils util = new FileSystemUtils();
		// Reached only after a successful create and load, so the logged tree is the freshly
		// loaded file area.
		infoLog(LogLevel.FINE,  "WorkspaceLoadSize: "+util.describeTree(new File(details.fileArea), false));
		return null;
	}


}
