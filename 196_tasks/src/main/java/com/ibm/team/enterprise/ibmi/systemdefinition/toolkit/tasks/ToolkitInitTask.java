package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.repository.client.ILoginHandler2;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.tools.ant.BuildException;
import org.eclipse.osgi.util.NLS;

/**
 * Logs into the repository before the inherited platform setup runs, and hands the logged-in
 * repository to other tasks, such as ToolkitTermTask.
 */
public class ToolkitInitTask extends InitTask {

    private ITeamRepository repo;

    /**
     * Override the initialization of the repository instance, so that we can
     * log into the repository immediately to get a logged in ITeamRepository
     * object above and beyond what InitTask.initializePlatform does.
     */
    protected void initializePlatform() {
        final String userId = getUserId();
        final String password = getPassword();
        final String repoUri = getRepositoryAddress();

        // The platform has to be started before the repository service can be obtained.
        TeamPlatform.startup();

        try {
            repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoUri);

            // Answer login challenges with the user id and password given to this task.
            repo.registerLoginHandler(new ILoginHandler2() {
                public ILoginInfo2 challenge(ITeamRepository repo) {
                    return new UsernameAndPasswordLoginInfo(userId, password);
                }
            });

            repo.login(null);
        } catch (TeamRepositoryException e) {
            // A failure to get or log into the repository ends the build with a message naming the
            // repository address.
            throw new BuildException(NLS.bind(Messages.TOOLKIT_INIT_FAILED, repoUri), e);
        }
        super.initializePlatform();
    }

    @Override
    /**
     * Override with a new implementation so that other tasks can get their
     * hands on the connection made in this task's initializePlatform method.
     */
    public ITeamRepository getTeamRepository() {
        // This is null until initializePlatform has run.
        return repo;
    }

}
