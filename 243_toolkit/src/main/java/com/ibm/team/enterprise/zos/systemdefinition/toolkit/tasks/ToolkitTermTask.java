/*
 * Logs out of the repository held by the shared init instance, then shuts down the team platform.
 * The init instance must be a ToolkitInitTask, or the cast fails. Any failure, including a failed
 * cast, becomes a BuildException.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractTranslatorTask;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import org.apache.tools.ant.BuildException;

public class ToolkitTermTask extends AbstractTranslatorTask {
	private ITeamRepository repo;
	private ToolkitInitTask primary;	
	/**
	 * Logout from the repository and shutdown the Platform
	 */
	public void execute() {		
		try {
			primary = (ToolkitInitTask)InitTask.getInstance(); 
			repo = primary.getTeamRepository();
			repo.logout();
			TeamPlatform.shutdown();
		} catch (Exception e) {
            throw new BuildException(Messages.TOOLKIT_TERM_FAILED, e);			
		}
	}
}
