/*
 * Starts the team platform and logs in to the repository with the task's user id and password.
 * Only then does it run the z/OS platform setup from InitTask. The logged-in repository stays in a
 * field, where ToolkitTermTask reads it to log out.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.repository.client.ILoginHandler2;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.tools.ant.BuildException;
import org.eclipse.osgi.util.NLS;

/** Initialization task that starts the team platform and logs in to the
 * repository before initializing the z/OS platform.
 */
public class ToolkitInitTask extends InitTask {

    private ITeamRepository repo;

    @Override
    protected void initializePlatform() {
        final String userId   = getUserId();
        final String password = getPassword();
        String repoUri  = getRepositoryAddress();
        
        TeamPlatform.startup();

        try {
            // Establish repository protocol connection 
            repo= TeamPlatform.getTeamRepositoryService().getTeamRepository(repoUri);
            // The handler returns the captured user id and password whenever the repository asks.
            // The login call below triggers that request.
            repo.registerLoginHandler(new ILoginHandler2() {
                public ILoginInfo2 challenge(ITeamRepository shouldBeSameAsRepo) {
                    return new UsernameAndPasswordLoginInfo(userId, password);
                }
            });

            repo.login(null);
        } catch (TeamRepositoryException e) {
            // Any repository failure stops the build, and the message names the repository address
            // that was used.
            throw new BuildException(
            		NLS.bind(Messages.TOOLKIT_INIT_FAILED, 
            		repoUri), e);
        }
        
        // Reached only after a successful login, because a failure above throws first.
        super.initializePlatform();
    }

    public ITeamRepository getTeamRepository() {
        // Stays null until initializePlatform has run.
        return repo;
    }

}
