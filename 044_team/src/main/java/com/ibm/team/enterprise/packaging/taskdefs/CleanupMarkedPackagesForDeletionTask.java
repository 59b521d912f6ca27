package com.ibm.team.enterprise.packaging.taskdefs;

import com.ibm.team.enterprise.automation.internal.AutomationPasswordHelper;
import com.ibm.team.enterprise.build.ant.internal.utils.AuthenticationUtilities;
import com.ibm.team.enterprise.build.client.packaging.IPackageJFSClient;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This task is responsible for cleaning up marked packages for deletion.
 * Parameter used in property file: 
 * env.JAZZ_USER
 * team.package.common.isAutoClean 
 * env.repositoryAddress
 * env.JAZZ_PASSWORD_FILE
 */
public class CleanupMarkedPackagesForDeletionTask extends Task {

	/**
	 * This caches the logged-in repository, so one task instance logs in at most once.
	 */
	private ITeamRepository fTeamRepository = null;
	
	static {
		// This runs once per class load, so the platform is started before any repository login.
		if (!TeamPlatform.isStarted())
			TeamPlatform.startup();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 */
	@Override
	public void execute() throws BuildException {
		
		try {
		// The property must be set, since equals on null throws. Any value but exactly "true"
		// makes the task do nothing.
		if (getProject().getProperty("team.package.common.isAutoClean").equals("true")) { //$NON-NLS-1$ //$NON-NLS-2$ 
			
			// check if we are testing autoclean process
			boolean isAutocleanTest = Boolean.valueOf(
			        getProject().getProperty("team.package.common.testAutoclean")).booleanValue(); //$NON-NLS-1$
			
			// check if autoclean is intended to remove just records 
			// from Package Repository repository
 			boolean isJustCleaningRecords = Boolean.valueOf(
 			        getProject().getProperty("team.package.common.justCleanPkgRepoRecords")).booleanValue(); //$NON-NLS-1$
			
			// This fills fTeamRepository, which the next line relies on.
			getTeamRepository();			

			IPackageJFSClient client = (IPackageJFSClient) fTeamRepository.getClientLibrary(IPackageJFSClient.class);
			String packageDefinitionUUID = getProject().getProperty("team.deploy.packageDefinitionUUID"); //$NON-NLS-1$
			
			autocleanTestLog("AutocleanTest: getting deleted package records for package definition: " + //$NON-NLS-1$
			        packageDefinitionUUID, isAutocleanTest);
			// A null result and an empty list both lead to no deletions.
			List<SelectResult> results = client.getPackagesMarkedForDeletion(packageDefinitionUUID);
			
			if (results == null) {
				autocleanTestLog("AutocleanTest: no packages to delete", isAutocleanTest); //$NON-NLS-1$
			} else {
				autocleanTestLog("AutocleanTest: total packages to delete: " + results.size(), isAutocleanTest); //$NON-NLS-1$
			}
			
			int i = 0;
			// count how many deleted records are
			int numDeletedRecords = 0;
			
			if (results != null) {
			for (SelectResult selectResult : results) {
				List<Binding> bindings = selectResult.getBindings();
				String packageResultUUID = null;
				String location = null;
				autocleanTestLog("AutocleanTest: binding [" + i + "] -------", isAutocleanTest); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Each result is expected to carry "location" and "packageResultUUID". A missing
				// location leaves it null, and new File then throws a NullPointerException. Other
				// binding names are ignored.
				for( Binding binding : bindings ) {
					String bindingName = binding.getName();
					if( bindingName.equals( "location" ) ) { //$NON-NLS-1$
						location = binding.getValue();
					}
					else if( bindingName.equals("packageResultUUID") ){ //$NON-NLS-1$
						packageResultUUID = binding.getValue();
					}
				}				
				// delete the package from the directory this doesn't delete if 
				// only records have to be removed from the repository
				File file = new File(location);
				// Files are removed only when records-only mode is off. In test mode,
				// recursiveDelete just logs the paths.
				if (!isJustCleaningRecords) {
					recursiveDelete(file, isAutocleanTest);
				}
				// delete the database record when 1. we really need to delete the record, 2. not just testing
				if (!isAutocleanTest || isJustCleaningRecords) {
					client.deletePackage(UUID.valueOf(packageResultUUID), UUID.valueOf(packageDefinitionUUID));					
					numDeletedRecords++;
				}
				i++;
			}
			}
			// output how many deleted records are
			autocleanTestLog("AutocleanTest: total package records deleted from repository: " + //$NON-NLS-1$
			        numDeletedRecords, isAutocleanTest);
		}
		} catch (IOException e) {
		    // Only IOException and TeamRepositoryException are wrapped. Runtime exceptions
		    // propagate unchanged.
		    throw new BuildException(e);
		} catch (TeamRepositoryException t) {
		    throw new BuildException(t);
		}

	}
	
	/**
	 * Delete the given file or directory together with its entire contents.
	 * @param file file or directory to delete.
	 * @param isAutocleanTest when true, only log what would be deleted
	 */
	protected void recursiveDelete(File file, boolean isAutocleanTest) {
		// Children are deleted before their parent, because File.delete does not remove a
		// non-empty directory.
		if(file.isDirectory()) {
			File[] childfiles= file.listFiles();
			for(File childFile : childfiles) {
				recursiveDelete(childFile, isAutocleanTest);
			}
		}
		// Paths are logged deepest first, in the same order a real run would delete them.
		autocleanTestLog("AutocleanTest: file or dir which would be deleted: " + //$NON-NLS-1$
		        file.getAbsolutePath(), isAutocleanTest);
		if (!isAutocleanTest) {
			file.delete();
		}
	}

	
	/**
	 * Get the repository address.
	 *
	 * @return repository address needed to connect to the Build Team Server
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public String getRepositoryAddress() throws FileNotFoundException, IOException {
		return getProject().getProperty("env.repositoryAddress"); //$NON-NLS-1$
	}

	/**
	 * Get the repository object through which you can access all the repository java client libs.
	 * The user to log on and the password file must be specified in env.JAZZ_USER and env.JAZZ_PASSWORD_FILE properties.
	 *
	 * @return team repository object
	 * @throws TeamRepositoryException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	protected ITeamRepository getTeamRepository() throws TeamRepositoryException, FileNotFoundException, IOException {
		if (fTeamRepository == null) {
			// The repository is logged in lazily on first use, with the address, user and password
			// file taken from the env.* properties.
			fTeamRepository = AuthenticationUtilities.getLoggedInTeamRepository(getProject(), getRepositoryAddress(), getUserId(),	new File(getPasswordFile()));
		}
		return fTeamRepository;
	}

	/**
	 * @return a NullProgressMonitor
	 */
	protected IProgressMonitor getProgressMonitor() {
		return new NullProgressMonitor();
	}

	/**
	 * Get the user id to log on to the Build Team Server.
	 *
	 * @return Build Team Server user id
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public String getUserId() throws FileNotFoundException, IOException {
		return getProject().getProperty("env.JAZZ_USER"); //$NON-NLS-1$
	}

	/**
	 * Get the fully qualified path of file containing the encrypted user password.
	 * 
	 * @return path of file containing the encrypted user password
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public String getPasswordFile() throws FileNotFoundException, IOException {
		return getProject().getProperty("env.JAZZ_PASSWORD_FILE"); //$NON-NLS-1$
	}

	/**
	 * Get the user password to log on to the Build Team Server.
	 *
	 * @return password required to access any repository
	 * @throws TeamRepositoryException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	protected String getProvidedPassword() throws TeamRepositoryException, FileNotFoundException, IOException {
		// The password file property must be set, since new File(null) throws a
		// NullPointerException.
		File passwordFile = new File(getPasswordFile());
		try {
			return decryptPassword( passwordFile );
		} catch( Exception exception ) {
			// Any decryption failure is rethrown as a TeamRepositoryException.
			throw new TeamRepositoryException(exception);
		}
	}

	/**
	 * Decrypt the password located in the specified password file.
	 * 
	 * @param passwordFile
	 * @return decrypted password
	 * 
	 * @throws Exception
	 */
	protected String decryptPassword(File passwordFile) throws Exception {
		return getPassword(passwordFile);
	}


	/**
	 * Resolve the specified (encrypted) password file and return the decrypted
	 * password.
	 * @param passwordFile
	 * 
	 * @return password
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public static String getPassword(File passwordFile) throws GeneralSecurityException, IOException {
		return AutomationPasswordHelper.getPassword(passwordFile);
	}
	
	/**
	 * Log the message only when testing the autoclean process through the use of 
	 * the autoclean test property
	 * 
	 * @param logMessage the message to be logged
	 * @param isAutocleanTest boolean used to verify whether this test has the test property set
	 */
	private void autocleanTestLog(String logMessage, boolean isAutocleanTest){
		if (isAutocleanTest) {			
			// This logs at debug level, so the messages appear only when the test flag is set and
			// Ant prints debug output.
			log(logMessage, Project.MSG_DEBUG);
		}
	}
}
