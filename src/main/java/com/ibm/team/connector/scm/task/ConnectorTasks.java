/*
 * Publisher task subclass whose build-result update hook performs no work at all.
 */
package com.ibm.team.connector.scm.task;

import com.ibm.team.build.ant.task.AbstractPublisherTask;

public class ConnectorTasks extends AbstractPublisherTask {

	@Override
	protected void updateBuildResult() throws Exception {
		
	}

}
