package com.ibm.team.enterprise.automation.ant;

import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.enterprise.automation.internal.AutomationPasswordHelper;
import com.ibm.team.enterprise.build.ant.internal.utils.AuthenticationUtilities;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class RepositoryTask extends Task {
	private String repositoryAddress;
	private String userId;
	private String passwordFile;
	private ITeamRepository repository=null;
	private File certificateFile = null;
	private File repositoryFile = null;
	private boolean smartCard = false;
	private boolean kerberos = false;
	private AbstractTeamBuildTask.AuthenticationPolicy authenticationPolicy = null;

	@Override
	public void execute() throws BuildException {
		super.execute();
	}

	/**
	 * Logs in on the first call only and returns the same repository afterwards. Setters called
	 * after that have no effect on the login.
	 */
	protected ITeamRepository getTeamRepository() throws TeamRepositoryException, FileNotFoundException, IOException {
		// With no policy set, username and password login is used.
		if (authenticationPolicy == null){
			authenticationPolicy = AbstractTeamBuildTask.AuthenticationPolicy.USERNAME_PASSWORD_POLICY;
		}
		if (repository == null){
			repository = AuthenticationUtilities.getLoggedInTeamRepository(getProject(), authenticationPolicy, repositoryAddress, userId, new File(passwordFile), certificateFile, repositoryFile, smartCard, kerberos);
		}
		return repository;
	}

	/**
	 * Returns null when no password file is set. Any decryption failure is wrapped in
	 * TeamRepositoryException.
	 */
	protected String getPassword() throws TeamRepositoryException {
		String value = null;
		if (passwordFile != null){
			try {
				value = decryptPassword(new File(passwordFile));
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}
		return value;
	}

	/**
	 * Protected so a subclass can change how the password file is read.
	 */
	protected String decryptPassword(File passwordFile) throws Exception {
		return AutomationPasswordHelper.getPassword(passwordFile);
	}

	/**
	 * @param repositoryAddress the repositoryAddress to set
	 */
	public void setRepositoryAddress(String repositoryAddress) {
		this.repositoryAddress = repositoryAddress;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @param passwordFile the passwordFile to set
	 */
	public void setPasswordFile(String passwordFile) {
		this.passwordFile = passwordFile;
	}

	/**
	 * Sets the certificateFile.
	 *
	 * @param certificateFile the certificateFile to set
	 */
	public void setCertificateFile(File certificateFile) {
		this.certificateFile = certificateFile;
	}

	/**
	 * Sets the repositoryFile.
	 *
	 * @param repositoryFile the repositoryFile to set
	 */
	public void setRepositoryFile(File repositoryFile) {
		this.repositoryFile = repositoryFile;
	}

	/**
	 * Sets the smartCard.
	 *
	 * @param smartCard the smartCard to set
	 */
	public void setSmartCard(boolean smartCard) {
		this.smartCard = smartCard;
	}

	/**
	 * Sets the authenticationPolicy.
	 *
	 * @param authenticationPolicy the authenticationPolicy to set
	 */
	public void setAuthenticationPolicy(AbstractTeamBuildTask.AuthenticationPolicy authenticationPolicy) {
		this.authenticationPolicy = authenticationPolicy;
	}

	/**
	 * Sets the kervberos.
	 *
	 * @param kervberos the kervberos to set
	 */
	public void setKervberos(boolean kervberos) {
		this.kerberos = kervberos;
	}

}
