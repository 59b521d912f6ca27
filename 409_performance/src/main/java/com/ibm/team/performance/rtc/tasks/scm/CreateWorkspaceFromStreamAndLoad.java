/*
 * Creates a workspace from a stream and loads it through the shared changes task, passing true as
 * the third argument. The workspace name comes from the current user and the optional first
 * argument becomes the component name suffix. A failure flags the user state as fatal and is
 * rethrown. On success it logs the file area's tree size together with the number of components.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;
import com.ibm.team.performance.rtc.tasks.base.SCMLoadInterface;
import com.ibm.team.performance.rtc.tasks.scm.utils.ICreateFileAreaChangesTask;

import java.io.File;

/**
 * create a workspace based on a stream and load it. 
 */

public class CreateWorkspaceFromStreamAndLoad extends RTCBaseTask implements SCMInterface, SCMLoadInterface  {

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

		infoLog(LogLevel.FINER, "CreateWorkspaceFromStreamAndLoad workspace: "+workspaceName+"\n     into "+details.fileArea);

		try {			
			task.createWorkspaceFromStreamAndLoad(workspaceName, componentNameSuffix, true);
		} catch (Exception e) {
			baseUserState.fatalError = true;
			throw e;
		}

		FileSystemUtils util = new FileSystemUtils();
		// A null componentIdList is logged as componentCount=0 rather than failing.
		int count = (details.componentIdList == null ? 0 : details.componentIdList.size());		
		infoLog(LogLevel.FINE,  "WorkspaceLoadSize: "+util.describeTree(new File(details.fileArea), false)+" componentCount="+count);

		return null;
	}
	
	
}
