package com.ibm.team.enterprise.deployment.taskdefs;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.internal.client.ProxyHelper;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.enterprise.automation.internal.AutomationPasswordHelper;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Ant task that decrypts the FTP password file and publishes the password, user id and host name
 * under team.deploy.common.load.ftp.calculated.* properties.
 */
public class SetFTPPropertiesTask extends Task {
	private ITeamRepository fTeamRepository = null;

	static{
		// Startup runs once per class load and only when the platform is not already running. The
		// build package is initialised before any build engine query is made.
		if (!TeamPlatform.isStarted()) {
			TeamPlatform.startup();
		}
		BuildItemFactory.initializeBuildPackage();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		Project proj = getProject();
		String password;
		
		
		// The password is resolved first. It throws BuildException on any failure, so in that case
		// none of the three calculated properties are set.
		password = getProvidedPassword();
		proj.setProperty("team.deploy.common.load.ftp.calculated.password", password);
		proj.setProperty("team.deploy.common.load.ftp.calculated.userid", proj.getProperty("team.deploy.common.load.ftp.userid"));
		proj.setProperty("team.deploy.common.load.ftp.calculated.hostname", proj.getProperty("team.deploy.common.load.ftp.hostname"));
		
	}
	
	/**
	 * Returns a {@link List} of {@link IBuildEngine}s. Any {@code null} elements are
	 * removed before returning.
	 * 
	 * @param monitor
	 *            The {@link IProgressMonitor} to use for this operation.
	 * @return The {@link List} of {@link IBuildEngine}s.
	 * @throws TeamRepositoryException
	 *             If there is a problem loading the list of {@link IBuildEngine} s.
	 */
	protected List<IBuildEngine> getBuildEngines(IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		IItemManager itemManager = getTeamRepository().itemManager();
		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(IBaseBuildEngineQueryModel.IBuildEngineQueryModel.ROOT);

		ItemQueryIterator<IBuildEngineHandle> iter = new ItemQueryIterator<IBuildEngineHandle>(getBuildClient(), itemQuery, IQueryService.EMPTY_PARAMETERS);
		LinkedList<IBuildEngine> buildEngines = new LinkedList<IBuildEngine>();

		// Iterate in blocks of 512.
		while (iter.hasNext(monitor)) {
			List<IBuildEngineHandle> engineHandles = iter.next(512, monitor);
			// Handles are fetched in blocks of up to 512 per call. Entries that come back null are
			// removed below, so the list can be shorter than the number of handles.
			buildEngines.addAll(itemManager.fetchCompleteItems(engineHandles, 1, monitor));
		}

		/* Remove any null entries from the list. */
		for (Iterator<IBuildEngine> enginesIter = buildEngines.iterator(); enginesIter.hasNext();) {
			Object next = enginesIter.next();
			if (next == null) {
				enginesIter.remove();
			}
		}

		// Done.
		return buildEngines;
	}

	/**
	 * Returns the build client.
	 * 
	 * @return The build client.
	 */
	private ITeamBuildClient getBuildClient() throws IOException, TeamRepositoryException {
		return (ITeamBuildClient) ClientFactory.getTeamBuildClient(getTeamRepository());
	}

	/**
	 * Returns the password decrypted from the password file which was provided to the task.
	 * 
	 * @return The password that was provided
	 * @throws BuildException
	 */
	protected String getProvidedPassword() throws BuildException {
		File passwordFile = getPasswordFile();
		if (passwordFile != null) {
			try {
				return decryptPassword(passwordFile);
			} catch (Exception exception) {
				// Any decryption failure becomes a BuildException that names the absolute path of
				// the file.
				throw new BuildException(NLS.bind(Messages.SetFTPPropertiesTask_CANNOT_GET_PASSWORD_FROM_PWD_FILE_ERROR_MSG, passwordFile.getAbsolutePath()), exception); 
			}
		} else {
			throw new BuildException(Messages.SetFTPPropertiesTask_PASSWORD_FILE_DOES_NOT_EXIST_ERROR_MSG); 
		}
	}

	/**
	 * Obtains the password from the special password file
	 * 
	 * @param passwordFile this is the file that contains the password to decode
	 * @return the decrypted password
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	private String decryptPassword(File passwordFile) throws GeneralSecurityException, IOException {
		return AutomationPasswordHelper.getPassword(passwordFile);
	}

	/**
	 * Obtains the password from the special password string
	 * 
	 * @param password this is the string that contains the password to decode
	 * @return the decrypted password
	 * @throws GeneralSecurityException
	 * @throws UnsupportedEncodingException
	 */
	private String decryptPassword(String password) throws GeneralSecurityException, UnsupportedEncodingException {
		return AutomationPasswordHelper.getPassword(password);
	}

	/**
	 * Returns the password file which was provided to the build through the
	 * team.deploy.common.load.ftp.passwordFile property.
	 * 
	 * @return A password file that was supplied, never null
	 * @throws BuildException
	 */
	private File getPasswordFile() throws BuildException {
		Project proj = getProject();
		String passwordFilePath = proj.getProperty("team.deploy.common.load.ftp.passwordFile");
		// A value starting with "$" counts as unset, because Ant leaves an unresolved ${...}
		// reference as literal text.
		if (passwordFilePath == null || passwordFilePath.equals("") || passwordFilePath.startsWith("$")) //$NON-NLS-1$ //$NON-NLS-2$
			throw new BuildException(NLS.bind(Messages.SetFTPPropertiesTask_PASSWORD_FILE_PROPERTY_NOT_SET_ERROR_MSG, "team.deploy.common.load.ftp.passwordFile")); 
		else {
			File file = new File(passwordFilePath);
			// Only existence is checked, so a directory path passes this test.
			if (file.exists())
				return file;
			else
				throw new BuildException(NLS.bind(Messages.SetFTPPropertiesTask_PASSWORD_FILE_DOES_NOT_EXIST_WITH_PATH_ERROR_MSG, passwordFilePath)); 
		}
	}

	/**
	 * Returns a {@link IProgressMonitor} for use in this task.
	 * 
	 * @return The {@link IProgressMonitor} for use in this task.
	 */
	protected IProgressMonitor getProgressMonitor() {
		return new NullProgressMonitor();
	}
	
	public String getUserId() throws FileNotFoundException, IOException {
		return getProject().getProperty("env.JAZZ_USER");
	}

	/**
	 * 
	 * @return the unmanaged IRepository instance for the repository
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	protected ITeamRepository getTeamRepository() throws TeamRepositoryException, FileNotFoundException, IOException {
		// The repository object, its login handler and its proxy are set up only on the first call
		// and reused after that.
		if (fTeamRepository == null) {

			fTeamRepository = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(getRepositoryAddress());
			
			// Credentials are read once and captured as finals, so every login challenge gets the
			// same user id and password.
			final String userId = getUserId();
			final String password = getTeamRepositoryPassword();
			
			fTeamRepository.registerLoginHandler(new ITeamRepository.ILoginHandler() {
				public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repo) {
					return new ITeamRepository.ILoginHandler.ILoginInfo() {
						public String getUserId() {
							return userId;
						}

						public String getPassword() {
							return password;
						}
					};
				}
			});

			// A proxy is configured only when ProxyHelper reports a host for the repository
			// address. It uses the same credentials as the repository login.
			String host = ProxyHelper.getProxyHost(getRepositoryAddress());
			if (host != null) {
				int port = ProxyHelper.getProxyPort(getRepositoryAddress());
				String proxyType = ProxyHelper.getProxyType(getRepositoryAddress());
				fTeamRepository.setProxy(host, proxyType, port, userId, password);
			}
		}
		// The login state is checked on every call, not only on creation, so a session that is no
		// longer logged in is logged in again.
		if (!fTeamRepository.loggedIn()) { // if we don't have an existing connection then we need to login.
			fTeamRepository.login(getProgressMonitor());
		}
		return fTeamRepository;
	}
	
	protected String getTeamRepositoryPassword() throws TeamRepositoryException, FileNotFoundException, IOException {
		// The path comes from env.JAZZ_PASSWORD_FILE. If that property is unset, new File(null)
		// throws NullPointerException outside the try block.
		File passwordFile = new File(getTeamRepositoryPasswordFile());
		String password=null;
		try {
			password = decryptPassword(passwordFile);
		} catch (Exception exception) {
			// Every decryption error is rethrown as a TeamRepositoryException.
			throw new TeamRepositoryException(exception);
		}
		return password;
	}

	public String getTeamRepositoryPasswordFile() throws FileNotFoundException, IOException {
		return getProject().getProperty("env.JAZZ_PASSWORD_FILE");
	}
	
	public String getRepositoryAddress() throws FileNotFoundException, IOException {
		return getProject().getProperty("env.repositoryAddress");
	}
}
