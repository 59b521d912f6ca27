/*
 * Ant task that shuts the team platform down and clears the team.extensions.startup.complete
 * project property, the flag the startup task sets. It proceeds only when the property is exactly
 * true and the platform reports that it is running. Afterwards the property is set to false so a
 * later startup task can run, and the shutdown time is logged.
 */
package com.ibm.team.build.extensions.toolkit.ant.utilities.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.util.NLS;

import java.text.DateFormat;
import java.util.Date;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class TeamPlatformShutdownTask extends AbstractExtensionsTask implements IDebugAnt {

	private String	started;
	private Project	project;

	@Override
	public void doExecute() throws BuildException {
		String mnm = (dbg.isOn()) ? new Mnm() {
		}.get() : null;
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { cls, mnm });
		}
		this.project = getProject();
		started = project.getProperty("team.extensions.startup.complete");
		// An unset property, or any value other than true, means the startup task did not run in
		// this project.
		if (!"true".equals(started)) {
			// Attempt to shutdown where there was no start
			throw new BuildException(Common.COMMON_EXCEPTION_PLATFORM_SHUTDOWN_INVALID);
		}
		if (!TeamPlatform.isStarted()) {
			// Attempt to shutdown where the platform is not running
			throw new BuildException(Common.COMMON_EXCEPTION_PLATFORM_SHUTDOWN_INACTIVE);
		}
		TeamPlatform.shutdown();
		// setProperty, unlike setNewProperty, overwrites the existing true value.
		project.setProperty("team.extensions.startup.complete", "false");
		DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		String date = formatter.format(new Date());
		log(NLS.bind(Common.COMMON_STATUS_PLATFORM_SHUTDOWN, date));
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { cls, mnm });
		}
	}
}
