/*
 * Ends the session opened by ToolkitInitTask by logging out of its repository and shutting the
 * team platform down; any failure becomes a BuildException.
 */
package team.ant.task;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractTranslatorTask;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import org.apache.tools.ant.BuildException;

public class ToolkitTermTask extends AbstractTranslatorTask {

	private ITeamRepository repo;
	private ToolkitInitTask primary;

	public void execute() {
		try {
			// The cast requires the InitTask singleton to be a ToolkitInitTask; otherwise the
			// exception is wrapped in the BuildException below.
			primary = (ToolkitInitTask) InitTask.getInstance();
			repo = primary.getTeamRepository();
			
			repo.logout();
			TeamPlatform.shutdown();
		} catch (Exception e) {
			throw new BuildException(Messages.TOOLKIT_TERM_FAILED, e);
		}
		
	}
}
