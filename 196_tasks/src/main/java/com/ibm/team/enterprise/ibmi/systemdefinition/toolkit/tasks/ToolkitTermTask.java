package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractTranslatorTask;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import org.apache.tools.ant.BuildException;

/**
 * ToolkitTerm stops the SCC platform.
 *
 * 
 */
public class ToolkitTermTask extends AbstractTranslatorTask {

    private ITeamRepository repo;
    private ToolkitInitTask primary;

    /**
     * Execute the task to log out of the repository and stop the SCC platform.
     * 
     * @throws BuildException
     */
    @Override
    public void execute() {
        try {
            // The registered InitTask instance must be a ToolkitInitTask. If it is not, the cast
            // fails and, like any other error here, becomes a BuildException.
            primary = (ToolkitInitTask) InitTask.getInstance();
            repo = primary.getTeamRepository();
            // Logout runs before platform shutdown, so if logout throws, the shutdown is skipped.
            repo.logout();

            TeamPlatform.shutdown();
        } catch (Exception e) {
            throw new BuildException(Messages.TOOLKIT_TERM_FAILED, e);
        }
    }
}
