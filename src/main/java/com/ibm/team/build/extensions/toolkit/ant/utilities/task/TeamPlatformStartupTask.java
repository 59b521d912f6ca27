/*
 * Ant task that starts the team platform and marks this in the team.extensions.startup.complete
 * project property. Startup is refused if the property holds anything other than false, or if the
 * platform is already running. After startup the property becomes true, which the shutdown task
 * requires, and the start time is logged.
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

public class TeamPlatformStartupTask extends AbstractExtensionsTask implements IDebugAnt {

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
		// An unset property or false allows a start, so a project that was shut down can start
		// again. Any other value blocks the start, not just true.
		if (started != null && !started.equals("false")) {
			// Attempt to start already started
			throw new BuildException(Common.COMMON_EXCEPTION_PLATFORM_STARTUP_INVALID);
		}
		if (TeamPlatform.isStarted()) {
			throw new BuildException(Common.COMMON_EXCEPTION_PLATFORM_STARTUP_ACTIVE);
		}
		TeamPlatform.startup();
		// setProperty overwrites an earlier false left by a shutdown, whereas setNewProperty would
		// keep it.
		project.setProperty("team.extensions.startup.complete", "true");
		DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		String date = formatter.format(new Date());
		log(NLS.bind(Common.COMMON_STATUS_PLATFORM_STARTUP, date));
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { cls, mnm });
		}
	}
}
