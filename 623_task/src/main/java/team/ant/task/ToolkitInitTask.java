/*
 * Starts the team platform, logs into the repository at the configured address using the task's
 * user ID and password, and only then runs the inherited platform initialization. The logged-in
 * repository is kept in a field and returned by getTeamRepository, which the termination task
 * reads back to log out.
 */
package team.ant.task;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.repository.client.ILoginHandler2;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.tools.ant.BuildException;
import org.eclipse.osgi.util.NLS;

public class ToolkitInitTask extends InitTask {

	private ITeamRepository repo;

	@Override
	protected void initializePlatform() {
		final String userId = getUserId();
		final String password = getPassword();
		final String repoUri = getRepositoryAddress();
		// The platform is started before the repository service is asked for a repository.
		TeamPlatform.startup();
		try {
			repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoUri);
			// On each login challenge the handler answers with the credentials captured at the
			// start of the method.
			repo.registerLoginHandler(new ILoginHandler2() {
				
				@Override
				public ILoginInfo2 challenge(ITeamRepository repo) {
					return new UsernameAndPasswordLoginInfo(userId, password);			
				}
			});
			repo.login(null);
		} catch (TeamRepositoryException e) {
			// Any repository failure stops the build, and the message names the repository
			// address.
			throw new BuildException(NLS.bind(Messages.TOOLKIT_INIT_FAILED, repoUri), e);
		}
		super.initializePlatform();
	}

	@Override
	public ITeamRepository getTeamRepository() {
		return repo;
	}

}
