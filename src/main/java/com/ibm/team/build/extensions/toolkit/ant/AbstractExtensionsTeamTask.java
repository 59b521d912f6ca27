package com.ibm.team.build.extensions.toolkit.ant;

import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.internal.PasswordHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Base of the toolkit's Ant tasks that work against a team repository. It holds the repository
 * attributes (repositoryAddress, userId, password, passwordFile), logs in on the first call of
 * {@link #getTeamRepository()}, runs {@link #doProcess()} and logs out when the task ends.
 */
public abstract class AbstractExtensionsTeamTask extends AbstractExtensionsTask {

	public static final String REPOSITORY_ADDRESS = "repositoryAddress"; //$NON-NLS-1$
	public static final String USER_ID = "userId"; //$NON-NLS-1$

	/** Progress monitor for the client operations of the task. */
	protected IProgressMonitor monitor = new NullProgressMonitor();

	private ITeamRepository teamRepository;
	private String repositoryAddress;
	private String userId;
	private String password;
	private File passwordFile;

	protected AbstractExtensionsTeamTask() {
		super();
	}

	/**
	 * Runs {@link #doProcess()}; a repository failure fails the task. The repository, if one was
	 * logged in, is logged out afterwards, so the next execution logs in afresh.
	 */
	@Override
	protected final void doExecute() throws BuildException {
		try {
			doProcess();
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		} finally {
			if (teamRepository != null) {
				try {
					if (teamRepository.loggedIn()) {
						teamRepository.logout();
					}
				} finally {
					teamRepository = null;
				}
			}
		}
	}

	/**
	 * The work of the task.
	 * 
	 * @throws TeamRepositoryException
	 *             if the repository work fails
	 */
	protected abstract void doProcess() throws TeamRepositoryException;

	/**
	 * Returns the repository of the repositoryAddress attribute, logged in with the userId and the
	 * password (or the password file). The team platform is started if it is not running yet.
	 * 
	 * @return the logged in repository
	 * @throws TeamRepositoryException
	 *             if an attribute is missing, the password file can't be read or the login fails
	 */
	protected ITeamRepository getTeamRepository() throws TeamRepositoryException {
		if (teamRepository == null) {
			if (!Verification.isNonBlank(getRepositoryAddress())) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, REPOSITORY_ADDRESS));
			}
			if (!Verification.isNonBlank(getUserId())) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, USER_ID));
			}
			final String loginUserId = getUserId();
			final String loginPassword = getProvidedPassword();
			if (!TeamPlatform.isStarted()) {
				TeamPlatform.startup();
			}
			final ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(
					getRepositoryAddress());
			repository.registerLoginHandler(new ITeamRepository.ILoginHandler() {
				@Override
				public ILoginInfo challenge(final ITeamRepository repo) {
					return new ILoginInfo() {
						@Override
						public String getUserId() {
							return loginUserId;
						}

						@Override
						public String getPassword() {
							return loginPassword;
						}
					};
				}
			});
			teamRepository = repository;
		}
		// A session that is no longer logged in is logged in again.
		if (!teamRepository.loggedIn()) {
			teamRepository.login(monitor);
		}
		return teamRepository;
	}

	/**
	 * The password to log in with: read from the password file when one is given, else the password
	 * attribute (empty when not set).
	 * 
	 * @return the password
	 * @throws TeamRepositoryException
	 *             if the password file can't be read
	 */
	protected String getProvidedPassword() throws TeamRepositoryException {
		final File file = getPasswordFile();
		if (file != null) {
			try {
				return PasswordHelper.getPassword(file);
			} catch (Exception e) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_DECRYPT, file.getAbsolutePath(),
						e.getMessage()), e);
			}
		}
		// No password attribute logs in with an empty password.
		return password == null ? "" : password; //$NON-NLS-1$
	}

	public String getRepositoryAddress() {
		return repositoryAddress;
	}

	public void setRepositoryAddress(final String repositoryAddress) {
		this.repositoryAddress = repositoryAddress;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public File getPasswordFile() {
		return passwordFile;
	}

	public void setPasswordFile(final File passwordFile) {
		this.passwordFile = passwordFile;
	}
}
