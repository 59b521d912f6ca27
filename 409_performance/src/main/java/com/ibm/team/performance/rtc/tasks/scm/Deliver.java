/*
 * Delivers the current workspace's changes for one component to the stream recorded in the
 * repository details. The result is recorded through setDeliver, and the context folder and file
 * area are then logged.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;
import com.ibm.team.performance.rtc.tasks.scm.utils.ICreateFileAreaChangesTask;

/**
 * 
 * Deliver
 * 
 * 
 */
public class Deliver extends RTCBaseTask implements SCMInterface {

	@Override
	protected String run(String[] args) throws Exception {
		RTCUserState.RepositoryDetails details = getRepositoryDetails();
		
		ICreateFileAreaChangesTask task = userState.getChangesTask();
		
		// The target is the stream id from the details, so delivery goes from the workspace to
		// that stream.
		String targetWorkspaceId = details.streamdId;

		setDeliver(task.deliver(details.workspaceId, targetWorkspaceId, details.componentId));

		// The parts are joined with no separators, e.g. "DeliverTask" + folder + "FA" + file area
		// path.
		infoLog(LogLevel.FINER,
		new StringBuilder("DeliverTask").append(details.contextFolderName).append("FA").append(
						details.fileArea).toString());

		return null;
	}
	
	
}
