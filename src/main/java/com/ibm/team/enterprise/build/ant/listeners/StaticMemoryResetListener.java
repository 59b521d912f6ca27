/*
 * Ant build listener that resets static state through StaticMemoryReset when a build starts and,
 * when it finishes, passes the project's com.ibm.pjvmLog property to StaticMemoryReset.debug;
 * every other event is ignored.
 */
package com.ibm.team.enterprise.build.ant.listeners;

import com.ibm.team.enterprise.build.ant.internal.utils.StaticMemoryReset;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.SubBuildListener;

public class StaticMemoryResetListener implements SubBuildListener {

	private final String LOG = "com.ibm.pjvmLog";
	
	public void buildFinished(BuildEvent event) {
		// Null when the property is not set on the project.
		String log = event.getProject().getProperty(LOG);
		
		StaticMemoryReset.debug(log);
	}

	public void buildStarted(BuildEvent buildEvent) {
		StaticMemoryReset.reset();
	}

	public void messageLogged(BuildEvent event) {}

	public void targetFinished(BuildEvent event) {}

	public void targetStarted(BuildEvent event) {}

	public void taskFinished(BuildEvent event) {}

	public void taskStarted(BuildEvent event) {}

	public void subBuildFinished(BuildEvent event) {}

	public void subBuildStarted(BuildEvent event) {}

}
