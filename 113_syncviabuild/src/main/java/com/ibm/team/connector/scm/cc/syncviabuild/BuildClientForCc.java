package com.ibm.team.connector.scm.cc.syncviabuild;

import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcProvider;
import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.client.ITeamBuildRequestClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IBuildSchedule;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.connector.scm.client.JzLocation;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.client.JzRepoResource;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.wvcm.Feedback;
import javax.wvcm.Resource;
import javax.wvcm.WvcmException;

/**
 * Performs most client-side operations for synchronization via build.
 */
public abstract class BuildClientForCc {

	/**
	 * A message key into a file with messages in it.
	 */
	public enum MSGKEY {
		BUILDDEF_NAME_FORMAT,
		BUILDDEF_NAME_FORMAT_WITH_SUFFIX_FOR_UNIQUENESS,
		ERROR_LOOKUP_BUILDDEF_BY_NAME_FAILED,
		ERROR_COMPUTE_NEW_BUILDID_FAILED,
		WINDOWS_SYNC_ENGINE_WINDOW_TITLE,
		INFO_ENSURE_BUILDDEF_EXISTS,
		INFO_CREATE_BUILDDEF,
		INFO_ENSURE_BUILDENGINE_SUPPORTS_BUILDDEF,
		INFO_REQUEST_BUILD,
		WARN_LIST_ENGINE_NOT_SUPPORTED_ON_WINDOWS,
		WARN_STOP_ENGINE_NOT_SUPPORTED_ON_WINDOWS,
		CCCCMD,
		BUILD_PROPERTIES,
		CLIENT_BASENAME,
		SCRIPT_LOC_PREFIX
		;
	}
	
	/**
	 * Each instance is used to hold information about an operation's status. 
	 */
	public enum OPERATION_STATUS {
		OP_PENDING,
		OP_FAILED
		;
	}
	
	/**
	 * The status of the Build Engine specific to the Connector Project where it was created.
	 */
	public enum SyncEngineStatus {
		DOES_NOT_EXIST,
		INACTIVE,
		CONTACTED_OVER_TWO_MINUTES_AGO,
		CONTACTED_RECENTLY
		;
	}
	
	protected static final String DOT_PROPERTIES = ".properties"; //$NON-NLS-1$
	private static final String SCM_CONNECTORS_PATH = "ScmConnectors"; //$NON-NLS-1$
	private static final String CONNECTOR_ANT_BUILD_FILE_NAME = "synchronizeStream.xml"; //$NON-NLS-1$
	
	// property that identifies the user id to use when the Build Engine contacts Distributed SCM 
	private static final String USER_ID = "userId";		//$NON-NLS-1$
	
	// property naming the file with the sync user's encrypted password
	public static final String PASSWORD_FILE = "passwordFile";		//$NON-NLS-1$

	// This is the location of the local directory from which the DOT.cred.txt files are read from
	private static final String CONFIG_DIR = "configDir";		//$NON-NLS-1$

	// This can be used to disable the CCC Destroy Workspace Participant on the launching of the Synchronize Stream Build
	private static final String DISABLE_DESTROY_PARTICIPANT = "disableDestroyParticipant";		//$NON-NLS-1$

	private static final String DOUBLE_QUOTE = String.valueOf((char)34);
	
	protected static final String SYNCENGINE_LOG = "syncengine.log";	//$NON-NLS-1$
	
	public static final String CQ_PASSWORD_BASENAME = "admin.cq_password";

	/*
	 * File extensions
	 */
	public static final String DOT_BAT = ".bat"; //$NON-NLS-1$
	public static final String DOT_EXE = ".exe"; //$NON-NLS-1$
	
	/*
	 * Property name to store whether build results with old releases are not supported.
	 */
	protected static final String RELEASE_NOT_SUPPORTED_PROPERTY = "com.ibm.team.build.internal.release.not.supported"; //$NON-NLS-1$

	/**
	 * Used as a file extension on the file containing encrypted 
	 * credentials for the stream's synchronization user id.
	 * 
	 * User id and extension are separated by '.'
	 * <tt>userId.cred.txt</tt>.
	 */
	public static final String DOT_CRED_DOT_TEXT = ".cred.txt"; //$NON-NLS-1$

	/** Version of the sync engine software. */
	public static final int SYNC_ENGINE_VERSION = 1;
	
	/** Property name used to store sync engine version in a build engine. */
	public static final String SYNC_ENGINE_VERSION_PNAME = "syncEngineVersion"; //$NON-NLS-1$

	/** Used to indicate the the version property value in the build engine was not specified */
	public static final int SYNC_ENGINE_VERSION_UNKNOWN = -1;

	protected static final String SENTINAL_VALUE = "done";

	public static final String pathToScmConnectors = SCM_CONNECTORS_PATH + '/';
	public static final String pathToEclipseLauncherDir = "../buildsystem/buildengine/eclipse/plugins/"; //$NON-NLS-1$
		// there may be other 'launcher' jars, so match on the whole pattern
	public static final String eclipseLauncherJarPattern = "org.eclipse.equinox.launcher_(.+).jar"; //$NON-NLS-1$
	public static final String pathToJVM = "../jdk/bin/java"; //$NON-NLS-1$
	public static final String pathToJvmInZip = "../client/eclipse/jdk/bin/java"; //$NON-NLS-1$

	private static final long MILLI2NANO = 1000000;

	public static final int SANITY_MAX = 1000;

	/*
	 * Need overlap in time between one pass by the BuildEngine and when
	 * the BuildDefinition starts a BuildRequest.
	 * 
	 * This constant is the handicap in number of seconds.
	 */
	public static final int NUM_SECONDS_TO_FUDGE = 60;

	public static final int MILLIS_PER_SECOND = 1000;

	private static final String UNKNOWN = "unknown"; //$NON-NLS-1$

	// cached display name of the sync stream
	private String _repoProxyDisplayName = null;

	protected abstract String message(MSGKEY message);

	protected abstract JzProvider getProvider() throws WvcmException;

	protected abstract IProcessArea getProcessArea(Feedback fb) throws WvcmException;

	protected ITeamBuildClient getTeamBuildClient() throws WvcmException {
		return (ITeamBuildClient) getProvider().getRepo().getClientLibrary(ITeamBuildClient.class);
	}
	
	protected ITeamBuildRequestClient getTeamBuildRequestClient(ITeamRepository teamRepository) throws IllegalArgumentException {
		ITeamBuildRequestClient requestClient = (ITeamBuildRequestClient) ClientFactory.getTeamBuildRequestClient(teamRepository);
		return requestClient;
	}

	protected abstract void setOperationStatus(OPERATION_STATUS status, Feedback fb) throws WvcmException;

    /**
     * Creates the directory if it does not exist yet.
     */
    public static void ensureDirectoryExists(File directory) throws WvcmException {
    	// An existing plain file at this path is an error, not something to overwrite.
    	if (directory.exists()) {
    		if (!directory.isDirectory()) {
				throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_COULD_NOT_CREATE_SCRIPT_DIR,
						directory.getPath()),
						WvcmException.ReasonCode.FORBIDDEN);
    		}
    		
    		// It exists and is a directory. That's good enough
    		return;
    	}
    	
		// mkdirs also creates any missing parent directories.
		boolean success = directory.mkdirs();
		if (!success) {
			throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_COULD_NOT_CREATE_SCRIPT_DIR_UNKNOWN,
					directory.getPath()),
					WvcmException.ReasonCode.FORBIDDEN);
		}
	}
    
	/**
	 * Copies a file after a couple sanity checks.
	 */
	public static void copy(File inputFile, File outputFile) throws WvcmException, IOException
	{
		FileInputStream fis;
		try {
			fis = new FileInputStream(inputFile);	
		} catch (FileNotFoundException e) {
			throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_COULD_NOT_OPEN_SOURCE_FOR_COPY,
					inputFile),
					(String)null,
					WvcmException.ReasonCode.FORBIDDEN,
					e);
		}
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(outputFile);
		} catch (FileNotFoundException e) {
			throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_COULD_NOT_OPEN_TARGET_FOR_COPY,
					inputFile),
					(String)null,
					WvcmException.ReasonCode.FORBIDDEN,
					e);
		}
		
		FileChannel fcin = fis.getChannel();
		FileChannel fcout = fos.getChannel();
		try {
			// The whole source is copied from position 0, and all four streams and channels are
			// closed even when the transfer throws.
			fcin.transferTo(0, fcin.size(), fcout);
		} finally {
			fcin.close();
			fcout.close();
			fis.close();
			fos.close();
		}
	}
	
	/**
	 * Assert the sync host type is compatible with this host type
	 * 
	 * @throws WvcmException
	 *             FORBIDDEN if the the sync host type is different than this host type
	 */
	public void assertSyncHostTypeIsLocalHostType() throws WvcmException {
		boolean isThisHostTypeCompatibleWithSyncHostType = isThisHostTypeCompatibleWithTheSyncHostType();
		if (!isThisHostTypeCompatibleWithSyncHostType) {
			throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_HOST_TYPE_PLATFORM_CHANGE_PROHIBITED,
					getProvider().getSyncHost(),
					JzProvider.getLocalHostname()), 
					(String) null, 
					WvcmException.ReasonCode.FORBIDDEN);
		}
	}

	
	/**
	 * Determine whether the sync host type is compatible with this host type
	 * 
	 * @return true if sync host and this host are running the same OS Platform, otherwise return false
	 * 
	 * @throws WvcmException
	 *             if the sync host type is not defined 
	 */
	public boolean isThisHostTypeCompatibleWithTheSyncHostType() throws WvcmException {
		String syncHostIsWindows = getProvider().getSyncHostIsWindows();
		// The comparison ignores case. A null sync host flag compares unequal, which yields false
		// rather than an exception.
		boolean isCompatible = JzProvider
				.getIsThisHostWindows()
				.equalsIgnoreCase(syncHostIsWindows) ? true : false;
		return isCompatible;
	}

	/**
	 * Assert this host is the sync host
	 * 
	 * @throws WvcmException
	 *             FORBIDDEN if the sync host is different than this host
	 */
	public void assertSyncHostIsLocalHost() throws WvcmException {
		boolean isThisTheSyncHost = isThisHostTheSyncHost();
		if (!isThisTheSyncHost) {
			throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_WRONG_HOST_WITH_EXPECTED_AND_ACTUAL,
					getProvider().getSyncHost(),
					JzProvider.getLocalHostname()), 
					(String) null, 
					WvcmException.ReasonCode.FORBIDDEN); 
		}
	}

	/**
	 * Determine whether this host is the sync host
	 * 
	 * @throws WvcmException
	 *             if the sync host is not defined 
	 */
	public boolean isThisHostTheSyncHost() throws WvcmException {
		// This is an exact, case-sensitive match of host names, so "Host" and "host" count as
		// different hosts.
		boolean isThisTheSyncHost = JzProvider.getLocalHostname().equals(getProvider().getSyncHost());
		return isThisTheSyncHost;
	}
	
	protected Output execute(File directory, List<String> cmd) throws WvcmException 
	{
		ProcessBuilder builder = new ProcessBuilder(cmd);
		// Because stderr is merged into stdout, Output.stdout holds both streams, in the order the
		// child wrote them.
		builder.redirectErrorStream(true);	// combine stdout and stderr streams in one.
		builder.directory(directory);

		Integer rval = null;
		Long completion = null;
		List<String> finalStdout = null;
		// This is never assigned, so Output.stderr is always null.
		List<String> finalStderr = null;	//TBD
		Exception e = null;

		long start = System.nanoTime();
		try {
			Process child = builder.start();
			List<String> _stdOut = Collections.synchronizedList(new ArrayList<String>());
			//Streaming approach is needed to prevent blocked IO.
			BufferedReader inStream = new BufferedReader(new InputStreamReader(child.getInputStream()));
			ReadToList osRead = new ReadToList(inStream, SENTINAL_VALUE, _stdOut);
			Thread stdReader = new Thread(osRead);
			stdReader.start() ;

			rval = child.waitFor();
			//Wait for stdOut thread to complete - seems better than close, join and interrupt
			//so that we get full I/O.
			stdReader.join();
		
			completion = System.nanoTime();

			// The array itself is synchronized, but this is a snapshot view and
			// iterating over a snapshot view requires separate synchronization.
			// SEE ALSO Collections.synchronizedList
			synchronized(_stdOut) {
				finalStdout = new ArrayList<String>(_stdOut);
				_stdOut.clear();
			}

		} catch (Exception ex) {
			completion = System.nanoTime();
			e = ex;
		}
		// calculate complete time
	
		long durationMillis = (completion-start) / MILLI2NANO;
		Output result = new Output(directory,
				cmd.toArray(new String[cmd.size()]),
				rval,
				durationMillis,
				finalStdout,
				finalStderr,
				e);
		return result;
	}

	public static class Output 
	{			
		final File cwd;
		final String[] args;
		final Integer retval;
		final Long duration;
		final List<String> stdout;
		final List<String> stderr;
		final Exception exception;

		Output(
				File cwd,
				String[] args,
				Integer retval,
				Long duration,
				List<String> stdout,
				List<String> stderr,
				Exception e ) 
		{
			this.cwd = cwd;		
			this.args = args;
			this.retval = retval;
			this.duration = duration;
			this.stdout = stdout;
			this.stderr = stderr;
			this.exception = e;
		}
	}

	public class ReadToList implements Runnable  
	{
		BufferedReader reader = null;
		String sentinalValue;
		List<String> results;

		public ReadToList(BufferedReader reader, String sentinalValue, List<String> result) {
			this.reader = reader;
			this.sentinalValue = sentinalValue;
			this.results = result;
		}

		@Override
		public void run() {

			// Streaming approach provides nonblocking IO on reads and writes
			String sLine = new String();
			try
			{
				try
				{
					// Reading ends at end of stream or at the first line equal to "done". That
					// line and anything after it are not added to the results.
					while ((sLine = reader.readLine()) != null && !(SENTINAL_VALUE.equals(sLine))) 
						results.add(sLine);
				}
				finally
				{
					reader.close();
				}
			}
			catch (IOException ioExc)
			{
				ioExc.printStackTrace();
			}
		}

	}

    protected static IBuildProperty createBuildProperty(String name, String value, boolean editAllowed) {
    	IBuildProperty buildProp = BuildItemFactory.createBuildProperty();
    	buildProp.setName(name);
    	buildProp.setValue(value);
    	buildProp.setGenericEditAllowed(editAllowed);
    	return buildProp;
    }

	public void setInstallLocation(String installLoc, Feedback feedback) throws WvcmException {
		Map<String, String> newMap = new HashMap<String, String>();
		JzProvider.setInstallLocation(newMap, installLoc);
		updateThisInitArgs(newMap, feedback);
	}

    protected String getRepoProxyDisplayName(Feedback feedback) throws WvcmException {
    	// The display name is read once and cached for this object's lifetime, so a stream renamed
    	// later is not seen here.
    	if (_repoProxyDisplayName == null) {
    		_repoProxyDisplayName = (String) InteropUtilities.getOrReadProperty(getRepoProxy(), Resource.DISPLAY_NAME, feedback);
    	}
    	return _repoProxyDisplayName;
    }

    /**
     * @param provider
     * @param syncUserId
     * @param isImportOnlyStream
     * @param processAreaHandle
     * @param password Optional. If null, won't be checked. 
     * @param feedback
     * @throws WvcmException
     */
	public static void validateSyncUser(JzProvider provider,
			String syncUserId, boolean isImportOnlyStream,
			IProcessAreaHandle processAreaHandle, String password,
			Feedback feedback) throws WvcmException {
		SrvcFeedback srvcFeedback = provider.srvcFeedback(feedback);
		IContributor contributor = provider.getContributor(syncUserId, srvcFeedback.nest(10));
		// The checks run in order: the user exists, belongs to the process area, has a suitable
		// license, and finally the password logs in. The first failure stops the rest.
		validateContributorInProcessArea(provider, contributor, processAreaHandle, feedback.nest(50));
		provider.assertLicenseForSyncUser(contributor, isImportOnlyStream, feedback);
		try {
			validateBuildUserPw(password, provider, feedback);
		} catch (TeamRepositoryException except) {
			// Any login failure is reported as an invalid password, whatever its cause.
			throw new WvcmException(Messages.BuildClientForCcSync_ERROR_PASSWORD_INVALID,
					WvcmException.ReasonCode.FORBIDDEN);
		}
	}

	public static void validateBuildUserIdAndPw(String userid, String password, JzProvider provider,
			Feedback feedback) throws TeamRepositoryException {
		   Map<String,String> map = provider.initArgs(); // just for connection info - don't depend on anything here
		   String repoUri = JzProvider.getRepositoryURI(map);
		   // A null userid means the stream's configured sync user is checked.
		   String userId = (userid == null ?
				   JzProvider.getSyncUserId(map) :
					userid);

	   boolean bExceptCaught = false;
	   ITeamRepository repo = null;
	   try {
		   repo = JzProvider.doLoginThrowsTRE(repoUri, userId, password, false);
		   feedback.notifyPercentComplete(100);
	   } catch (TeamRepositoryException except) {
		   bExceptCaught = true;
		   throw except;
	   } finally {
		   // The session is logged out only after a successful login. A failed login leaves
		   // nothing open, and the exception is rethrown.
		   if (!bExceptCaught && repo != null) {
			   // the login only served to verify user id and password
			   repo.logout(); 
			} // if
		} // finally
	}

	public static void validateBuildUserPw(String password, JzProvider provider,
			Feedback feedback) throws TeamRepositoryException {
		   // With a null password no login is attempted and validation passes.
		   if (password == null) {
			   return;
		   }
		   validateBuildUserIdAndPw(null, password, provider, feedback);
	}

	public static void validateContributorInProcessArea(JzProvider provider,
			IContributor contributor, IProcessAreaHandle processAreaHandle,
			Feedback feedback) throws WvcmException {
		IProcessArea projectArea;
		try {
			projectArea = provider.fetchCompleteProcessArea(processAreaHandle, provider.srvcFeedback(feedback));
		} catch (Exception e) {
			throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_COULD_NOT_VALIDATE_SYNC_USER,
					contributor.getUserId()),
					(String) null,
					WvcmException.ReasonCode.FORBIDDEN, 
					e);
		}
		boolean contributorInProcessArea = projectArea.hasMember(contributor);
		if (!contributorInProcessArea) {
			String errorMsg = (projectArea instanceof ITeamArea) ?
					Messages.BuildClientForCcSync_ERROR_SYNC_USER_NOT_IN_SYNC_STREAMS_TEAM_AREA :
					Messages.BuildClientForCcSync_ERROR_SYNC_USER_NOT_IN_SYNC_STREAMS_PROJECT_AREA;
			throw new WvcmException(NLS.bind(errorMsg,
					contributor.getUserId(),
					projectArea.getName()),
					WvcmException.ReasonCode.FORBIDDEN);
		}
	}

	/**
	 * Test whether a user resource referenced by a given user id is in this repository and whether that 
	 * user resource has an acceptable license.
	 * 
	 * @param newSyncUserId The user resource id
	 * @throws WvcmException if the invoking user does not have permission to read the user resource,
	 *            if the user id unknown to the repository, or if its license is not acceptable
	 */
	public void validateSyncUser(String newSyncUserId, boolean isImportOnlyStream, Feedback fb) throws WvcmException {
		try {
			validateSyncUser(getProvider(), newSyncUserId, isImportOnlyStream, getProcessArea(fb), null, fb);
		} catch (WvcmException e) {
			WvcmException.ReasonCode reasonCode = e.getReasonCode();
			// For NOT_FOUND the cause's message is shown, so that exception is expected to carry a
			// cause. The original reason code is kept in the rethrown exception.
			String msg =
					WvcmException.ReasonCode.NOT_FOUND.equals(reasonCode) ?
					e.getCause().getMessage() :
					e.getMessage();
			throw new WvcmException(
				NLS.bind(Messages.BuildClientForCcSync_ERROR_PROPERTY_VALUE_INVALID,
					"SYNC_USER_ID", //$NON-NLS-1$
					new Object[] {newSyncUserId, msg} // parameter substitutions
				),
				(String)null,
				reasonCode
			);
		}
	}
	
	private void validateBuildKindValue(Map<String,String> newInitArgs) throws WvcmException
	{
		String newValue = JzProvider.getBuildKindValue(newInitArgs);
		// null means the build kind is not being set. Any other value must match a BuildKind
		// constant name exactly, including case.
		if (newValue == null)
			return;
		
		try {
			JzProvider.BuildKind.valueOf(newValue);
		} catch (IllegalArgumentException e) {
			throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_INVALID_BUILDKIND_STRING,
					newValue),
					(String)null,
					WvcmException.ReasonCode.FORBIDDEN);
		}
	}	
	
	private void redoSyncViaBuildFiles(JzProvider oldProvider, boolean startupFileCreationFailureAreFatal,
			String newInstallLoc, String newScriptLocPrefix, String oldScriptLocPrefix, Feedback fb) throws WvcmException {
		String scriptLoc = (newScriptLocPrefix != null) ? newScriptLocPrefix : oldScriptLocPrefix;
		File streamScriptDir = getScriptDir(new File(scriptLoc), fb);
		try {
			updateStartSyncEngineFiles(streamScriptDir, false/*don't create CQ password*/, fb);
		} catch (WvcmException e) {
			// When failures are not fatal, the other provider's init args are still updated after
			// the warning.
			if (startupFileCreationFailureAreFatal) {
				throw e;
			} else {
				fb.notifyWarning(e.getMessage());
			}
		}
		updateOtherProvider(streamScriptDir.getPath(), newInstallLoc, fb);
	}
	
	private void updateOtherProvider(String newStreamScriptDir, String newInstallLoc, Feedback feedback) throws WvcmException
	{
		Map<String,String> otherInitArgs = new HashMap<String,String>(2);
		// Only non-null values are sent, and nothing is written when both are null.
		if (newStreamScriptDir != null) {
			otherInitArgs.put("STREAM_SCRIPT_DIR", newStreamScriptDir); //$NON-NLS-1$
		}
		if (newInstallLoc != null) {
			otherInitArgs.put("INSTALL_LOCATION", newInstallLoc); //$NON-NLS-1$
		}
		if (otherInitArgs.keySet().size() > 0) {
			updateThatInitArgsInRepo(otherInitArgs, feedback);
		}
	}

	private static void maybeCopyPwFiles(File oldFolder, String oldSyncUserId, File newFolder, String newId) throws WvcmException {
		File oldSyncUserPwFile = computePasswordFile(oldFolder, oldSyncUserId);
		if (oldSyncUserPwFile.exists ()) {
			File newSyncUserPwFile = computePasswordFile(newFolder, newId);
			if (!newSyncUserPwFile.exists()) {
				try {
					copy(oldSyncUserPwFile, newSyncUserPwFile);
				} catch (IOException e) {
					throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_CANT_COPY_PW_FILE_WITH_FROM_AND_TO_PATHNAMES,
							oldSyncUserPwFile.getPath(),
							newSyncUserPwFile.getPath()),
							(String)null,
							WvcmException.ReasonCode.FORBIDDEN,
							e);
				}
			}
		}
		
		File oldCqAdminPwFile =  new File (oldFolder, CQ_PASSWORD_BASENAME);
		File newCqAdminPwFile =  new File (newFolder, CQ_PASSWORD_BASENAME);

		maybeCopyFile(
				oldCqAdminPwFile,
				newCqAdminPwFile, 
				Messages.BuildClientForCcSync_ERROR_CANT_COPY_CQ_ADMIN_PW_FILE_WITH_FROM_AND_TO);
	}

	/**
	 * Copies the source file to the target if the source exists and the target
	 * does not exist yet. Otherwise does nothing.
	 */
	public static void maybeCopyFile(File source, File target, String cannotCopyFilesMsg) throws WvcmException {
		// An existing target is never overwritten, and a missing source is silently skipped.
		if (source.exists() && !target.exists()) {
			try {
				copy(source, target);
			} catch (IOException e) {
				throw new WvcmException(NLS.bind(cannotCopyFilesMsg,
						source.getPath(),
						target.getPath()),
						(String)null,
						WvcmException.ReasonCode.FORBIDDEN,
						e);
			}
		}
	}

	/**
	 * Returns true if the current stream is an import only stream
	 * @return 
	 * @throws WvcmException 
	 */
	public abstract boolean isImportOnly() throws WvcmException;

	protected abstract void updateThisInitArgsInRepo(Map<String, String> initArgs, Feedback feedback) throws WvcmException;

	abstract protected void updateThatInitArgsInRepo(Map<String,String> initArgs, Feedback feedback) throws WvcmException;

	abstract protected void updateSyncUserWs(Feedback feedback) throws WvcmException;

	abstract protected Resource getRepoProxy() throws WvcmException;

	public void updateThisInitArgs(Map<String,String> newInitArgs, boolean startupFileCreationFailureAreFatal, Feedback feedback) throws WvcmException {

		JzProvider provider = getProvider();
		
		String newId = JzProvider.getSyncUserId(newInitArgs);
		String oldSyncUserId = provider.getSyncUserId();
		// A null value in newInitArgs means the setting is not being changed. All the *Changed
		// flags below follow this rule.
		boolean syncUserIdChanged = newId != null && !newId.equals(oldSyncUserId);
		Feedback fb = JzProvider.nonNullFeedback(feedback);
		if (syncUserIdChanged) {
			// These test sync user permissions on client side.
			validateSyncUser(newId, isImportOnly(), fb);
		}
		validateBuildKindValue(newInitArgs);
		String oldSyncHost = provider.getSyncHost();
		String newSyncHost = JzProvider.getSyncHost(newInitArgs);
		boolean syncHostChanged = newSyncHost != null && !newSyncHost.equals(oldSyncHost);
		if (syncHostChanged) {
			assertSyncHostTypeIsLocalHostType();
		}

		String oldLoc = provider.getInstallLocation();
		String newLoc = JzProvider.getInstallLocation(newInitArgs);
		String newScriptLoc = JzProvider.getScriptLocationPrefix(newInitArgs);
		String newTime = JzProvider.getBuildEngineSleepTime(newInitArgs);
		String oldScriptLocationPrefix = provider.getScriptLocationPrefix();
		boolean scriptLocChanged = newScriptLoc != null && !newScriptLoc.equals(oldScriptLocationPrefix);
		boolean installLocationChanged = newLoc != null && !newLoc.equals(oldLoc);
		// Any repository URI in the new arguments forces the files to be redone, even when it
		// equals the current one.
		boolean repoUriChanged = (JzProvider.getRepositoryURI(newInitArgs) != null);
		boolean redoFiles =
				syncUserIdChanged                                          ||
				scriptLocChanged                                           ||
				newTime != null && !newTime.equals(provider.getBuildEngineSleepTime()) ||
				installLocationChanged                                     ||
				repoUriChanged;

		// Redoing files writes into the local script directory, so this host must be the sync
		// host. When the sync host itself changes, the type check above stands in for that test.
		if (redoFiles) {
			if (!syncHostChanged) {
				// a changed sync host has already been checked by assertSyncHostTypeIsLocalHostType()
				assertSyncHostIsLocalHost();
			}
		}

		// Change client-side bundles' copies of the init params.
		updateThisInitArgsInRepo(newInitArgs, fb);

		if (redoFiles) {
			redoSyncViaBuildFiles(provider, startupFileCreationFailureAreFatal, newLoc, newScriptLoc, oldScriptLocationPrefix, fb);
		}
		if (scriptLocChanged) {
			// carry the password files over to the new script directory
			File oldFolder = getScriptDir(new File(oldScriptLocationPrefix), fb);
			File newFolder = computeScriptDir(new File(newScriptLoc), fb);
			// Files are copied for the new sync user id when one was given, otherwise for the
			// current one. Existing target files are never overwritten.
			maybeCopyPwFiles(oldFolder, oldSyncUserId, newFolder, (newId != null) ? newId : oldSyncUserId);
		}
		
		if (syncUserIdChanged) {
			updateSyncUserWs(fb);
		}
		String buildCliPath = JzProvider.getBuildCliPath(newInitArgs);
		// A new CLI path alone also triggers a check of the build definition, because it changes
		// the command stored in it.
		if (installLocationChanged||scriptLocChanged||buildCliPath!=null) {
			ensureCorrectBuildDefinitionExists(newLoc, scriptLocChanged, buildCliPath, fb);
		}
	}
    
	/**
	 * Return a string which uniquely identifies a resource within a repository.
	 */
	protected String getItemIdString(IItemHandle resultHandle) {
		return resultHandle.getItemId().getUuidValue();
	}

	public String requestBuild(Feedback feedback) throws WvcmException {
		boolean succeed = false;
		Feedback fb = JzProvider.nonNullFeedback(feedback);
		try {
			IBuildResultHandle resultHandle = requestBuildInternal(fb);
			String result = getItemIdString(resultHandle);
			succeed = true;
			return result;
		} finally {
			// Any exception escaping the request marks the operation as failed before it
			// propagates.
			if (!succeed) {
				setOperationStatus(OPERATION_STATUS.OP_FAILED, fb);
			}
		}
	}
    
	private IBuildResultHandle requestBuildInternal(Feedback fb) throws WvcmException {
		IBuildResultHandle result;
		ITeamRepository teamRepository = getProvider().getRepo();
		JzProvider.validateNotNull("syncStream", getRepoProxy()); //$NON-NLS-1$
		ITeamBuildRequestClient requestClient = getTeamBuildRequestClient(teamRepository);
		IBuildDefinition buildDef = ensureCorrectBuildDefinitionExists(null, false, null, fb.nest(30));
		JzProvider.validateNotNull("buildDef", buildDef); //$NON-NLS-1$
		ensureBuildEnginesSupportBuild(buildDef, fb.nest(50));
		try {
			fb.notifyActive(message(MSGKEY.INFO_REQUEST_BUILD));

			IBuildRequest request = requestClient.requestBuild(
					buildDef, null,
					true, JzProvider.getMonitor(fb, 80)
				);
			
			if (request == null) {
				throw new WvcmException(
						NLS.bind(
								Messages.BuildClientForCcSync_ERROR_COULD_NOT_SCHEDULE_SYNC_BUILD,
								getRepoProxyDisplayName(fb),
								buildDef.getId()
						), 
						(String)null,
						WvcmException.ReasonCode.FORBIDDEN
					);
			}
			
			try {
				setOperationStatus(OPERATION_STATUS.OP_PENDING, fb.nest(90));
			} catch (WvcmException e) {
				// A CONFLICT status aborts the request. Any other failure only warns, because the
				// build has already been requested at this point.
				if (WvcmException.ReasonCode.CONFLICT.equals(e.getReasonCode())) {
					throw e;
				} else {
					fb.notifyWarning (
							NLS.bind(
									Messages.BuildClientForCcSync_ERROR_COULD_NOT_SET_PENDING_STATUS,
									e.getMessage()
							)
					);
				}
			}
			
			// The build is already queued. Failing to store its result id only warns and leaves
			// result null.
			try {
				IBuildResultHandle buildResultHandle = request.getBuildResult();
				persistCurrentBuildResultId(buildResultHandle, fb.nest(100));
				result = buildResultHandle;
			} catch (WvcmException e) {
				fb.notifyWarning(
						NLS.bind(
								Messages.BuildClientForCcSync_WARN_FAILED_TO_STORE_BUILD_RESULT_ID,
								e.getMessage()
						)
				);
				result = null;
			}

		} catch (TeamRepositoryException e) {
			throw new WvcmException(Messages.BuildClientForCcSync_ERROR_COULD_NOT_WAIT_FOR_BUILD_RESULT,
					(String)null, WvcmException.ReasonCode.FORBIDDEN, e);
		}
		return result;
	}

	public void persistCurrentBuildResultId(IBuildResultHandle buildResultHandle, Feedback fb) throws WvcmException {
		// The location is stored relative to the repository, without its URI, so it stays valid
		// when combined with the current repository URI.
		String relativeLocationString = Location.itemLocation(buildResultHandle, null).toRelativeUri().toString();
		Map<String, String> newArgs = new HashMap<String, String>(1);
		JzProvider.setBuildResultLocationString(newArgs, relativeLocationString); 
		updateThisInitArgs(newArgs, fb);
	}

	public IBuildEngine ensureSyncEngineExists(Feedback feedback) throws WvcmException {
		IBuildEngine result = null;
		Feedback fb = JzProvider.nonNullFeedback(feedback);
		String engineName = lookupSynchronizationEngineName();   // might be null
		if (engineName == null) {
			result = createBuildEngine(fb.nest(55));
		} else {
			result = lookupSyncBuildEngine(engineName, fb.nest(65));
			Feedback remainingWorkFeedback = fb.nest(100);
			if (result == null) {
				result = createCcSyncEngine(engineName, remainingWorkFeedback);
			} else {
				// there is an engine, but maybe we created it with an older version of software
				// that lacks the desired op
				result = maybeUpdateVersion(result, SYNC_ENGINE_VERSION, remainingWorkFeedback);
			}
		}
		return result;
	}
	
	/**
	 * @return the version of the sync-via-build engine's software, or SYNC_ENGINE_VERSION_UNKNOWN if not assigned.
	 */
	private int getVersion(IBuildEngine engine) throws WvcmException {
		int result = SYNC_ENGINE_VERSION_UNKNOWN;
		IBuildProperty versionProperty = engine.getProperty(SYNC_ENGINE_VERSION_PNAME);
		if (versionProperty != null) {
			String value = versionProperty.getValue();
			if (value != null) {
				try {
					result = Integer.valueOf(value);
				} catch (NumberFormatException e) {
					// A malformed value is treated as an unknown version; just log it.
					getProvider().logIgnoredExceptionAsNotAlwaysVisible("BuildClientForCcSync.getVersion", e, "Problem getting sync engine version."); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return result;
	}

	public SyncEngineStatus getBestSyncEngineStatus(Feedback feedback)
			throws WvcmException {
		SyncEngineStatus result = SyncEngineStatus.DOES_NOT_EXIST;
		Feedback fb = JzProvider.nonNullFeedback(feedback);
		IBuildEngine buildEngine = lookupSyncBuildEngine(lookupSynchronizationEngineName(), fb);
		if (buildEngine == null) {
			return result;
		}
		
		SyncEngineStatus engineStatus = SyncEngineStatus.DOES_NOT_EXIST;
		if (buildEngine != null) {						
			engineStatus = SyncEngineStatus.INACTIVE;
			try {
				if (buildEngine.isActive()) {
					engineStatus = SyncEngineStatus.CONTACTED_OVER_TWO_MINUTES_AGO;										
					ITeamBuildClient client = getTeamBuildClient();
					long timeSinceLastContact = client.getTimeSinceLastContact(buildEngine, null);				
					// A value of -1 means no contact time is known. The status then stays at
					// CONTACTED_OVER_TWO_MINUTES_AGO.
					if (timeSinceLastContact != -1) {
						// The threshold in milliseconds is the engine sleep time plus the fudge.
						// With a 30 second sleep it is (60 + 30) * 1000 = 90000, so an engine last
						// heard from 89 seconds ago counts as recent.
						int contactedRecentlyThreshold = (NUM_SECONDS_TO_FUDGE + getBuildEngineSleepTimeSeconds()) * MILLIS_PER_SECOND;
						if (timeSinceLastContact <= contactedRecentlyThreshold) { 					
							engineStatus = SyncEngineStatus.CONTACTED_RECENTLY;
						}
					}
				} 
			}  catch (TeamRepositoryException e) {
				throw new WvcmException(Messages.BuildClientForCcSync_ERROR_COULD_NOT_GET_ENGINE, (String)null, WvcmException.ReasonCode.FORBIDDEN, e);
			}
		}
		
		// result is always DOES_NOT_EXIST at this point, so the status of any engine that was
		// found replaces it.
		int comparison = engineStatus.compareTo(result);
		if (comparison > 0) {
			result = engineStatus;
		}

		return result;
	}

	protected Integer getBuildEngineSleepTimeSeconds() throws WvcmException {
		// Throws NumberFormatException when the stored sleep time is null or not a whole number.
		return Integer.valueOf(getProvider().getBuildEngineSleepTime()); 
	}

	public IBuildEngine lookupSyncBuildEngine(String buildEngineName, Feedback feedback) throws WvcmException {
		IBuildEngine result = null;
		if (buildEngineName != null) {
			try {
				ITeamBuildClient teamBuildClient = (ITeamBuildClient) ClientFactory.getTeamBuildClient(getProvider().getRepo());
				IBuildEngine ccSyncEngine = teamBuildClient.getBuildEngine(
						buildEngineName,
						JzProvider.getMonitor(feedback, 10) 
					);
				result = ccSyncEngine;
			} catch (TeamRepositoryException e) {
				throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_FETCH_ENGINE_FAILED,
						buildEngineName), 
						(String)null, WvcmException.ReasonCode.FORBIDDEN, e); 
			}
		}
		return result;
	}
 
	public static boolean providerSupportsSyncViaBuild(SrvcProvider provider) {
		boolean result = false;
		if (provider instanceof JzProvider) {
			JzProvider jazzProvider = (JzProvider)provider;
			// Only the exact lowercase string "true" enables sync via build.
			result = "true".equals(jazzProvider.getSyncViaBuild()); //$NON-NLS-1$
		}
		return result;
	}
	
	protected void ensureBuildEnginesSupportBuild(IBuildDefinitionHandle buildHandle, Feedback fb) throws WvcmException {
		fb.notifyActive(message(MSGKEY.INFO_ENSURE_BUILDENGINE_SUPPORTS_BUILDDEF)); 
		ITeamBuildClient buildClient = (ITeamBuildClient) ClientFactory.getTeamBuildClient(getProvider().getRepo());
		try {
			IBuildEngine buildEngine = ensureSyncEngineExists(fb.nest(30));
			List<IBuildDefinitionHandle> buildDefs = buildEngine.getSupportedBuildDefinitions();
			// The engine is saved only when the definition is missing from its supported list.
			// Repeated calls change nothing.
			if (!ItemUtil.itemInCollection(buildHandle, buildDefs)) {
				IBuildEngine workingCopy = (IBuildEngine) buildEngine.getWorkingCopy();
				workingCopy.getSupportedBuildDefinitions().add(buildHandle);
				buildClient.save(workingCopy, JzProvider.getMonitor(fb, 100));
			}
		} catch (TeamRepositoryException e) {
			throw new WvcmException(Messages.BuildClientForCcSync_ERROR_ENGINE_CHECK_FAILED,
					(String)null, WvcmException.ReasonCode.FORBIDDEN, e); 
		}
	}

	protected IBuildEngine getSyncEngine(Feedback fb) throws WvcmException {
		IBuildEngine result = lookupSyncBuildEngine(lookupSynchronizationEngineName(), fb);
		if (result == null) {
			throw new WvcmException(
				NLS.bind(
					Messages.BuildClientForCcSync_ERROR_NO_SYNC_ENGINES_CREATED,
					getRepoProxyDisplayName(fb)
				),
				WvcmException.ReasonCode.FORBIDDEN
			);
		}
		return result;
	}

	/**
	 * @param fb
	 * @return The newly created engine, or null if no free name was found
	 * @throws WvcmException 
	 */
	private IBuildEngine createBuildEngine(Feedback fb) throws WvcmException {
		IBuildEngine result = null;
		String streamDisplayName = getRepoProxyDisplayName(fb);
		// Candidate names are tried in order. i = 0 is "<name>.<CLIENT_BASENAME>", i = 1 adds a
		// timestamp, and later values add a random number. If all 1000 names are taken, nothing is
		// created and null is returned.
		for (int i = 0; i < SANITY_MAX; i++) {
			String basename = createBasename(streamDisplayName, i);
			IBuildEngine buildEngine = lookupSyncBuildEngine(basename, fb.nest(40));
			if (buildEngine == null) {
				result = createCcSyncEngine(basename, fb.nest(60));
				setBuildEngineBasename(basename, fb.nest(100));
				break;
			}
		}
		return result;
	}

	protected void setBuildEngineBasename(String basename, Feedback fb) throws WvcmException {
		Map<String,String> newInitArgs = new HashMap<String,String>();
		// All current init args are copied so that only the engine name differs in what is written
		// back.
		newInitArgs.putAll(getInitArgs());
		JzProvider.setBuildEngineName(newInitArgs, basename);
		updateThisInitArgsInRepo(newInitArgs, fb);
	}

	protected Map<String, String> getInitArgs() throws WvcmException {
		return getProvider().initArgs();
	}

	public String lookupSynchronizationEngineName() throws WvcmException {
		return getProvider().lookupBuildEngineBasename();
	}

	/**
	 * @param engine
	 * @param softwareVersion The version of this software that is presently using this build engine.
	 * @return A possibly new IBuildEngine after the version label is applied in the context of this software version. 
	 * @throws WvcmException
	 */
	private IBuildEngine maybeUpdateVersion(IBuildEngine engine, int softwareVersion, Feedback fb) throws WvcmException {
		int engineVersion = getVersion(engine);
		// Any version other than SYNC_ENGINE_VERSION is overwritten, including a higher one. An
		// engine labelled "0" is updated silently to "1".
		if (engineVersion != SYNC_ENGINE_VERSION) {
			getProvider().logDebug(String.format("updating engine ''%s'' from version %d to %d", engine.getId(), engineVersion, softwareVersion)); //$NON-NLS-1$
			// The property is changed on a working copy, and the saved copy returned by the server
			// replaces the caller's engine.
			engine = updateVersion((IBuildEngine) engine.getWorkingCopy(), SYNC_ENGINE_VERSION);
			engine = saveBuildEngine(engine.getId(), engine, fb);
			// The engine is saved with the new version before this throws. The next call therefore
			// sees version 1 and passes, and only the first call on an unlabelled engine reports
			// the upgrade instructions.
			if (engineVersion == SYNC_ENGINE_VERSION_UNKNOWN) {
				throw new WvcmException(
					Messages.BuildClientForCcSync_UPGRADE_STREAM_INSTRUCTIONS,
					WvcmException.ReasonCode.FORBIDDEN
				);
			}
		}
		return engine;
	}

	/**
	 * @param engine An engine that should be new and unsaved.
	 * @param softwareVersion
	 * @return The given build engine possibly with its version stamped as required by the given properties
	 * @throws WvcmException
	 */
	private IBuildEngine updateVersion(IBuildEngine engine, int softwareVersion) throws WvcmException {
		IBuildProperty property = engine.getProperty(SYNC_ENGINE_VERSION_PNAME);
		String newValueString = String.valueOf(softwareVersion);
		if (property == null) {
			engine.getProperties().add(createBuildProperty(SYNC_ENGINE_VERSION_PNAME, newValueString, true));
		} else {
			property.setValue(newValueString);
		}
		return engine;
	}

	/**
	 * @param id
	 * @return The new engine
	 * @throws WvcmException If build engine already exists or it couldn't be created.
	 */
	private IBuildEngine createCcSyncEngine(String id, Feedback fb) throws WvcmException {
		IProcessArea processArea = getProcessArea(fb);
		IBuildEngine result = BuildItemFactory.createBuildEngine(processArea);
		result.setId(id);
		result.setActive(true);
		result.setRequestProcessingEnabled(true);
		result.setMonitoringThreshold(1);
		// The version property is stamped before the first save, so a newly created engine never
		// goes through the upgrade path in maybeUpdateVersion.
		updateVersion(result, SYNC_ENGINE_VERSION); // get engine software version into the outgoing version of the engine
		result = saveBuildEngine(id, result, fb);
		// This guards against a save that returned null instead of throwing.
		if (result == null) {
			// Can occur if save should have thrown, but didn't.
			throw new IllegalStateException("build engine creation failed without an exception(?): " + id); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * @param id Id must identify given engine in order to be a legit call.
	 * @param engine
	 * @return The saved build engine
	 * @throws WvcmException
	 */
	private IBuildEngine saveBuildEngine(String id, IBuildEngine engine, Feedback fb) throws WvcmException {
		try {
			ITeamBuildClient client = getTeamBuildClient();
			engine = client.save(engine, JzProvider.getMonitor(fb, 100));
			getProvider().logDebug("created build engine: " + id); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			throw new WvcmException(
					NLS.bind(
							Messages.BuildClientForCcSync_ERROR_SAVE_ENGINE_FAILED,
							id
					), 
					(String)null, WvcmException.ReasonCode.FORBIDDEN, e
			);
		}
		return engine;
	}

	public void startSyncEngine(Feedback fb) throws WvcmException {
		assertSyncHostIsLocalHost();
		// This fails before any file is written if the sync user's password file is missing, so
		// the engine is never started without credentials.
		requirePasswordFileExists(fb);
		File streamScriptDir = getScriptDir(fb);
		// The startup script is rewritten on every start, so it always reflects the current
		// install location, engine, user and sleep time.
		File script = updateStartSyncEngineFiles(streamScriptDir, true/*create CQ password*/, fb.nest(20));
		List<String> command = new ArrayList<String>(3);
		// The script is written without being made executable, so on Unix it is run through sh. A
		// .bat file is run directly.
		if (!JzProvider.isThisHostWindows()) {
			command.add("sh"); //$NON-NLS-1$
		}
		command.add(getPathWithForwardSlashes(script));
		Output result = execute (streamScriptDir,command);
		if (result.exception != null) {
			throw JzProvider.wrapException(result.exception);
		} else {
			for (String line: result.stdout) {
				fb.notifyActive(
					NLS.bind(
						Messages.BuildClientForCcSync_DIAG_BUILD_ENG_SUBPROC_OUTPUT,
						line
					)
				);
			}
		}
	}

	public void stopSyncEngine(Feedback fb) throws WvcmException {
		if (JzProvider.isThisHostWindows()) {
			fb.notifyWarning(message(MSGKEY.WARN_STOP_ENGINE_NOT_SUPPORTED_ON_WINDOWS));
			return;
		}
		assertSyncHostIsLocalHost();
		File dir = getScriptDir(fb);
		if (!dir.exists()) {
			fb.notifyWarning(Messages.BuildClientForCcSync_INFO_NO_SCRIPT_DIR);
			return;
		}
		File log = new File (dir,SYNCENGINE_LOG);
		if (!log.exists()) {
			fb.notifyWarning(Messages.BuildClientForCcSync_INFO_NO_SCRIPT_FILE);
			return;
		}
		// "lsof -t" prints only process ids, one per line, and these become the kill arguments.
		// Only processes holding syncengine.log open are signalled.
		Output PIDs = execute(dir,Arrays.asList("/usr/sbin/lsof", "-t", log.getAbsolutePath()));
		List<String> stdout = PIDs.stdout;
		List<String> cmd = new ArrayList<String>(1+stdout.size());
		cmd.add("/bin/kill");
		cmd.addAll(stdout);
		execute(dir, cmd);
	}

	public List<String> listSyncEngines(Feedback fb) throws WvcmException {
		if (JzProvider.isThisHostWindows()) {
			fb.notifyWarning(message(MSGKEY.WARN_LIST_ENGINE_NOT_SUPPORTED_ON_WINDOWS));
			// Callers must handle null. It is returned on Windows, when the script directory is
			// missing, and when there is no log.
			return null;
		}
		assertSyncHostIsLocalHost();
		File dir = getScriptDir(fb);
		if (!dir.exists()) {
			fb.notifyWarning(Messages.BuildClientForCcSync_INFO_NO_SCRIPT_DIR);
			return null;
		}
		File log = new File (dir,SYNCENGINE_LOG);
		if (!log.exists()) {
			fb.notifyWarning(Messages.BuildClientForCcSync_INFO_NO_SCRIPT_FILE);
			return null;
		}
		Output PIDs = execute(dir, Arrays.asList("/usr/sbin/lsof", "-t", log.getAbsolutePath()));
		List<String> pids = PIDs.stdout;
		return pids;
	}

	private void requirePasswordFileExists(Feedback fb) throws WvcmException {
		File pwFile = computePasswordFile(true, fb);
		if (!pwFile.exists()) {
			throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_PW_FILE_NOENT,
					pwFile.getPath()),
					WvcmException.ReasonCode.FORBIDDEN);
		}
	}

	private void createCqAdminPasswordFileIfNecessary(Feedback feedback) throws WvcmException {
		File cqAdminPasswordFile = computeCqAdminPasswordFile(feedback);
		// by design - if this file exists, then it was by user and we need not create it.
		if (cqAdminPasswordFile.exists()) {
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(cqAdminPasswordFile);
			PrintWriter writer = new PrintWriter(fos);
			try {
				// The file holds only the option prefix, with no value after it.
				String arg="-password=";           // plain text
				writer.write(arg);
			} finally {
				writer.close();
				fos.close();
			}
		} catch (Exception e) {
			throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_CANT_CREATE_CQ_PW_FILE_WITH_PATHNAME,
					cqAdminPasswordFile.getPath()),
					(String)null,
					WvcmException.ReasonCode.FORBIDDEN,
					e);
		}
	}

	public File computeCqAdminPasswordFile(Feedback feedback) throws WvcmException{
		File parent = getScriptDir(feedback);
		getScriptLocationPrefixFile(getProvider());
		return new File(parent,CQ_PASSWORD_BASENAME);
	}

	/**
	 * @param newStreamScriptDir
	 * @param createCqAdminPwFile
	 * @return path to the start up script file
	 * @throws WvcmException. 
	 */
	protected File updateStartSyncEngineFiles(File newStreamScriptDir, boolean createCqAdminPwFile, Feedback fb) throws WvcmException {
		assertSyncHostIsLocalHost();
		JzProvider provider = getProvider();
		// Let's get on with our lives if folder already exists
		ensureDirectoryExists(newStreamScriptDir);
		String currentScriptDir = provider.lookupStreamScriptDir();
		String newStreamScriptDirPath = newStreamScriptDir.getPath();
		// The new directory is written to the repository only when it differs from the stored one,
		// which avoids an update on every start.
		if (currentScriptDir == null || !currentScriptDir.equals(newStreamScriptDirPath)) {  
	    	provider.setStreamScriptDir(newStreamScriptDirPath);
	    	Map<String,String> updateArg = new HashMap<String,String>(1);
	    	JzProvider.setStreamScriptDir(updateArg, newStreamScriptDirPath); 
			updateThisInitArgsInRepo(updateArg,fb);
		}
		if (createCqAdminPwFile) {
			createCqAdminPasswordFileIfNecessary(fb.nest(10));
		}
		String syncUserId = provider.getSyncUserId();
		// getSyncEngine throws when the engine does not exist, so a script is never written
		// without an engine UUID.
		String engineUuid = getSyncEngine(fb.nest(100)).getItemId().getUuidValue(); 
		String installationLocation = provider.getInstallLocation();
		String launcherJarCanonicalPath = null;
		try {
			File eclipseLauncherDir = new File(new File(installationLocation),pathToEclipseLauncherDir);
			File[] launcherJars = eclipseLauncherDir.listFiles(
					new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return name.matches(eclipseLauncherJarPattern);
						}
					}
				);
			if (launcherJars == null || launcherJars.length == 0) {
				throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_CANT_COMPUTE_CPATH_TO_JBE,
						installationLocation,
						eclipseLauncherJarPattern
					), 
					(String)null,
					WvcmException.ReasonCode.FORBIDDEN 
				);
			}
			// There may be several jars matching the pattern; choose the last one.
			File target = launcherJars[launcherJars.length - 1];
			launcherJarCanonicalPath = target.getCanonicalPath();
		} catch (IOException e) {
			throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_CANT_COMPUTE_CPATH_TO_JBE,
					installationLocation,
					eclipseLauncherJarPattern
				), 
				(String)null,
				WvcmException.ReasonCode.FORBIDDEN, 
				e
			);
		}
		String jvmPath = getJvmPath(installationLocation);
		String passwordFileBasename = computePasswordFileBasename(syncUserId);

		// The password file is passed by basename only, so the engine resolves it against its
		// working directory. execute runs the script with the stream script directory as its
		// working directory, and the Windows "start /D" sets the same directory. The format ends
		// in a space so the Unix redirect that follows stays a separate token.
		String jbeSegment = String.format(
				"\"%s\" -jar \"%s\" -repository \"%s\" -userId \"%s\" -passwordFile \"%s\" -engineUUID \"%s\" -sleepTime %s ",  //$NON-NLS-1$
				jvmPath,
				launcherJarCanonicalPath,
				provider.getRepo().getRepositoryURI(),
				syncUserId,
				passwordFileBasename,
				engineUuid,
				getBuildEngineSleepTimeSeconds()
			);
		File script = createScript(newStreamScriptDir, jbeSegment, JzProvider.isThisHostWindows(),
				getRepoProxyDisplayName(fb));
		return script;
	}

	/**
	 * Finds the JVM path under the given installation location. 
	 * @param installationLocation Installation location
	 * @return an existing JVM path in the installation location as a String.
	 * @throws WvcmException if no JVM was found
	 */
	private String getJvmPath(String installationLocation) throws WvcmException {
		// pair of pathnames to report
		File[] paths = new File[] {null, null};
		File path = lookupJvmPath(installationLocation, paths);
		// Both tried pathnames go into the message. paths[1] is null when only the first was
		// tried.
		if (path == null) {
			throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_9,
					paths[0],
					paths[1]
				), 
				(String)null,
				WvcmException.ReasonCode.FORBIDDEN 
			);
		}
		try {
			String result = path.getCanonicalPath();
			return result;
		} catch (IOException e) {
			throw new WvcmException(NLS.bind(Messages.BuildClientForCcSync_ERROR_CANT_COMPUTE_CPATH_TO_JVM,
					path.getPath()),
					(String)null,
					WvcmException.ReasonCode.FORBIDDEN,
					e
				);
		}
	}

	/**
	 * @param installationLocation
	 * @param paths Pair to be provided by caller. If installation location is bad, paths[0] and paths[1] will contain the failed pathnames.
	 * 
	 * @return existing JVM path and the path names set, or null if no JVM could be found and pathnames in paths[0..1].
	 */
	private File lookupJvmPath(String installationLocation, File[] paths) {
		File result = null;
		if (paths == null) {
			paths = new File[] {null, null};
		}
		// The JDK beside the install location is tried first, then the one under client/eclipse.
		// When the first is found, paths[1] stays null.
		String relativeJvmPath = qualifyForPlatform(pathToJVM);
		paths[0] = new File(installationLocation,relativeJvmPath);
		if (paths[0].exists()) {
			result = paths[0];
		} else {
			relativeJvmPath = qualifyForPlatform(pathToJvmInZip);
			paths[1] = new File(installationLocation, relativeJvmPath);		
			if (paths[1].exists()) {
				result = paths[1];
			}
		}
		return result;
	}

	/**
	 * Computes a platform-dependent ('.exe' on Windows) pathname.
	 * 
	 * @return "Qualified" pathname
	 */
	public static String qualifyForPlatform(String executable) {
		if (JzProvider.isThisHostWindows()) {
			executable = executable + DOT_EXE; 
		}
		return executable;
	}

	public IBuildDefinition lookupSyncBuildDefinition(Feedback fb) throws WvcmException {
		IBuildDefinition result = null;
		ITeamRepository teamRepository = getProvider().getRepo();
		String buildDefinitionLocationString = getProvider().lookupBuildDefinitionLocationString();
		if (buildDefinitionLocationString != null) {
			try {
				URI buildDefUri = new URI(buildDefinitionLocationString);
				// Only a relative location is stored (see saveBuildDef and
				// persistCurrentBuildResultId). It is resolved here against the URI of the
				// repository currently connected.
				Location usableLoc = Location.location(
						Location.location(buildDefUri),
						teamRepository.getRepositoryURI(), null
					);
				result = (IBuildDefinition) teamRepository.itemManager().fetchCompleteItem(
						usableLoc,
						0,
						JzProvider.getMonitor(fb, 55));
			} catch (ItemNotFoundException e) {
				// no such build definition: result stays null
			} catch (TeamRepositoryException e) {
				throw new WvcmException(NLS.bind(
						Messages.BuildClientForCcSync_ERROR_CANT_FETCH_BUILD_DEF_WITH_STREAM_NAME,
						getRepoProxyDisplayName(fb)
					),
					(String)null,
					WvcmException.ReasonCode.FORBIDDEN,
					e);
			} catch (URISyntaxException e) {
				throw new IllegalStateException("Could not convert buildDefinitionLocationString to a URI: " + buildDefinitionLocationString, e); //$NON-NLS-1$
			}
		} 
		return result;
	}

	/**
	 * Create the User ID property to be set on the Build Definition that drives the
	 * synchronization via Build process.
	 * 
	 * @return an IBuildProperty that maps the USER_ID property name to the
	 * sync user id assigned to this stream. 
	 * @throws WvcmException
	 */
	private IBuildProperty createUserIdProperty() throws WvcmException {
		return createBuildProperty(USER_ID, getProvider().getSyncUserId(), true);
	}

	/**
	 * Create the config directory property to be set on the Build Definition that drives the
	 * synchronization via Build process.
	 * 
	 * @return an IBuildProperty that maps the CONFIG_DIR property name to the given
	 * stream script directory.
	 */
	private IBuildProperty createConfigDirProperty(String streamScriptDir) {
		return createBuildProperty(CONFIG_DIR, streamScriptDir, true);
	}

	private IBuildDefinition createSyncBuildDefinition(Feedback feedback) throws WvcmException {

		Feedback fb = JzProvider.nonNullFeedback(feedback);
		fb.notifyActive(message(MSGKEY.INFO_CREATE_BUILDDEF)); 

		// find process area containing stream and build definition will be created in it
		IProcessArea processArea = getProcessArea(fb);
		IBuildDefinition buildDef = BuildItemFactory.createBuildDefinition(processArea);
		setComputedBuildId(buildDef, fb);
		buildDef.setDescription(NLS.bind(Messages.BuildClientForCcSync_VALUE_BUILDDEF_DESCRIPTION,
				getRepoProxyDisplayName(fb)));
		// The schedule is disabled; builds are requested explicitly.
		IBuildSchedule sched = BuildItemFactory.createBuildSchedule();
		// Builds are only requested explicitly, so the hour, minute and weekdays below have no
		// effect while the schedule is disabled.
		sched.setScheduleEnabled(false);
		sched.setBuildHourLocalTime(0);
		sched.setBuildMinute(30);
		sched.setBuildOnMonday(true);
		sched.setBuildOnTuesday(true);
		sched.setBuildOnWednesday(true);
		sched.setBuildOnThursday(true);
		sched.setBuildOnFriday(true);
		sched.setBuildOnSaturday(true);
		sched.setBuildOnSunday(true);
		buildDef.setBuildSchedule(sched);
		// This must run before addCcSyncProperties. For CLI builds, setConfigDirProperty resolves
		// the script directory from the script location prefix, and that prefix must not be empty.
		initScriptLocationPrefixIfNecessary(fb);
		addCcSyncProperties(buildDef, getRepoProxy().location().string(), fb);
		buildDef = saveBuildDef(UNKNOWN, buildDef, fb);
		return buildDef;
	}

	private String setComputedBuildId(IBuildDefinition buildDef, Feedback feedback) throws WvcmException {
		String buildId = computeNewBuildId(feedback);
		buildDef.setId(buildId);
		return buildId;
	}


	private IBuildDefinition saveBuildDef(String buildId, IBuildDefinition buildDef, Feedback fb) throws WvcmException {
		IBuildDefinition result;
		try {
			ITeamBuildClient buildClient = (ITeamBuildClient) ClientFactory.getTeamBuildClient(getProvider().getRepo());
			getProvider().logDebug("about to save build definition: " + buildId + " for stream: " + getRepoProxyDisplayName(fb));
			result = buildClient.save(buildDef, JzProvider.getMonitor(fb, 50));
			String relativeLocationString = Location.itemLocation(result, null).toRelativeUri().toString();
			getProvider().setBuildDefinitionLocationString(relativeLocationString);
			updateThisInitArgsInRepo(getProvider().initArgs(), fb.nest(100));
			return result;
		} catch (TeamRepositoryException e) {
			throw new WvcmException(NLS.bind(
					Messages.BuildClientForCcSync_ERROR_SAVE_BUILDDEF_FAILED,
					buildId
				), 
				(String)null, 
				WvcmException.ReasonCode.FORBIDDEN, 
				e
			);
		}
	}

	private boolean setAuthenticationProperties(IBuildDefinition buildDef, Feedback fb)
			throws WvcmException {
		boolean anyChanges = false;
		IBuildProperty userIdProp = buildDef.getProperty(USER_ID);
		if (userIdProp != null) {
			// the stream's sync user id may have changed
			String newSyncUserId = getProvider().getSyncUserId();
			// A null sync user id leaves the existing property value as it is.
			if ((newSyncUserId != null) && !newSyncUserId
					.equals(userIdProp.getValue())) {
				userIdProp.setValue(newSyncUserId);
				anyChanges = true;
			}
		} else {
			buildDef.getProperties().add(createUserIdProperty());
			anyChanges = true;
		}
		IBuildProperty pwFileProp = buildDef.getProperty(PASSWORD_FILE);
		// canWrite is false here, so building the definition on another host neither asserts the
		// sync host nor creates directories.
		String pathname = getPathWithForwardSlashes(computePasswordFile(false, fb));
		if (pwFileProp != null) {
			if (!pathname.equals(pwFileProp.getValue())) {
				pwFileProp.setValue(pathname);
				anyChanges = true;
			}
		} else {
			buildDef.getProperties().add(createBuildProperty(
					PASSWORD_FILE,
					pathname,
					true));
			anyChanges = true;
		}
		return anyChanges;
	}

	private void addCcSyncPropertiesForAntBuild(IBuildDefinition buildDef,
			String syncStreamLocationString) throws WvcmException {
		setAntBuildFileProperty(buildDef);
		List<IBuildProperty> props = buildDef.getProperties();
		props.add(createBuildProperty(
				"syncStreamLocationString", //$NON-NLS-1$
				syncStreamLocationString,
				false
				)); //$NON-NLS-1$
	}

	private void addCcSyncPropertiesForCliBuild(IBuildDefinition buildDef,
			String syncStreamLocationString, Feedback fb) throws WvcmException {
		// CCCCMD is appended into the format string itself, so a '%' in that message would be read
		// by String.format. The two %s take the stream location and the properties file name.
		// ${configDir}, ${repositoryAddress}, ${userId} and ${passwordFile} pass through as
		// literal text, to be filled in from build properties.
		String args = String.format(
				new StringBuilder(
						"--config \"${configDir}\" ").append(message(MSGKEY.CCCCMD)).append(' ').append("--location \"%s\" ")  //$NON-NLS-1$//$NON-NLS-2$
							.append("--repository-uri \"${repositoryAddress}\" ") //$NON-NLS-1$
							.append("--username \"${userId}\" ") //$NON-NLS-1$
							.append("--passwordFile \"${passwordFile}\" ") //$NON-NLS-1$
							.append("--propertiesFile \"%s\" ").toString(), //$NON-NLS-1$
				syncStreamLocationString, message(MSGKEY.BUILD_PROPERTIES));

		IBuildConfigurationElement cliElement = buildDef
				.getConfigurationElement("com.ibm.team.build.cmdline"); //$NON-NLS-1$

		setCommand(buildDef, getProvider().getInstallLocation());
		maybeSetPropertyToValue(cliElement, "com.ibm.team.build.cmdline.arguments", args); //$NON-NLS-1$
		maybeSetPropertyToValue(cliElement, "com.ibm.team.build.cmdline.propertiesFile", //$NON-NLS-1$
				message(MSGKEY.BUILD_PROPERTIES));
		setConfigDirProperty(buildDef, fb);
		buildDef.getProperties().add(
				createBuildProperty(DISABLE_DESTROY_PARTICIPANT, "true", false)); //$NON-NLS-1$
	}

	private boolean setCommand(IBuildDefinition buildDef, String installLocation) throws WvcmException  {
		IBuildConfigurationElement cliElement = buildDef.getConfigurationElement("com.ibm.team.build.cmdline"); //$NON-NLS-1$
		if (installLocation == null) {
			installLocation = getProvider().getInstallLocation();
		}
		// The command path is wrapped in double quotes so that an install location with spaces
		// stays a single token.
		boolean result = maybeSetPropertyToValue(cliElement, "com.ibm.team.build.cmdline.command", DOUBLE_QUOTE + computeCliPath(installLocation) + DOUBLE_QUOTE); //$NON-NLS-1$
		return result;
	}

	private boolean setConfigDirProperty(IBuildDefinition buildDef, Feedback fb) throws WvcmException {
		String streamScriptDir = getPathWithForwardSlashes(ensureStreamScriptDirExists(fb));
		IBuildProperty configDir = buildDef.getProperty(CONFIG_DIR);
		boolean changed = false;
		if (configDir != null) {
			// Paths are compared after slash normalization, so the same directory written with
			// backslashes does not count as a change.
			if (!configDir.getValue().equals(streamScriptDir)) {
				configDir.setValue(streamScriptDir);
				changed = true;
			}
		} else {
			buildDef.getProperties().add(
					createConfigDirProperty(streamScriptDir));
			changed = true;
		}
		return changed;
	}

	private File ensureStreamScriptDirExists(Feedback fb) throws WvcmException {
		File dir = getScriptDir(fb);
		ensureDirectoryExists(dir);
		return dir;
	}

	/**
	 * Computes a build definition id that is not yet used in the repository:
	 * first the base name, then the name with a numeric suffix, and as a last
	 * resort the name with a random UUID suffix.
	 */
	protected String computeNewBuildId(Feedback fb) throws WvcmException {
		String newBuildId = null;
		ITeamBuildClient buildClient = (ITeamBuildClient) ClientFactory.getTeamBuildClient(getProvider().getRepo());

		String syncStreamDisplayName = getRepoProxyDisplayName(fb);
		String baseName = NLS.bind(message(MSGKEY.BUILDDEF_NAME_FORMAT), syncStreamDisplayName); 

		int i;
		// i = 1 tries the plain base name, i = 2 to 999 add the number i, and i = 1000 adds a
		// random UUID. The loop breaks at the first id for which no build definition exists.
		for (i = 1; i < SANITY_MAX+1; i++) {
			if (i == 1) {
				newBuildId = baseName;
			} else if (i < SANITY_MAX) {			
				newBuildId = NLS.bind(message(MSGKEY.BUILDDEF_NAME_FORMAT_WITH_SUFFIX_FOR_UNIQUENESS), syncStreamDisplayName, String.valueOf(i)); 
			} else {
				newBuildId = NLS.bind(message(MSGKEY.BUILDDEF_NAME_FORMAT_WITH_SUFFIX_FOR_UNIQUENESS), syncStreamDisplayName, UUID.randomUUID().toString()); 
			}

			try {
				if (buildClient.getBuildDefinition(newBuildId, JzProvider.getMonitor(fb, 90)) == null) {
					break;
				}
			} catch (ItemNotFoundException e) {			
				throw new WvcmException(NLS.bind (
						message(MSGKEY.ERROR_LOOKUP_BUILDDEF_BY_NAME_FAILED), 
						newBuildId), 
						(String)null, WvcmException.ReasonCode.NOT_FOUND, e); 
			} catch (TeamRepositoryException e) {
				throw new WvcmException(NLS.bind (
						message(MSGKEY.ERROR_LOOKUP_BUILDDEF_BY_NAME_FAILED),
						newBuildId), 
						(String)null, WvcmException.ReasonCode.FORBIDDEN, e);
			}
		}
		// i only reaches SANITY_MAX + 1 (1001) when all 1000 candidate ids were already taken.
		if (i >= SANITY_MAX+1)  {			
			throw new WvcmException(NLS.bind (
					message(MSGKEY.ERROR_COMPUTE_NEW_BUILDID_FAILED), 
					syncStreamDisplayName, String.valueOf(i) 
				), 
				WvcmException.ReasonCode.FORBIDDEN);
		}
		return newBuildId;
	}

	private IBuildDefinition addCcSyncProperties(IBuildDefinition buildDef, String syncStreamLocationString, Feedback fb) throws WvcmException  {
		JzProvider.BuildKind kind = getProvider().getBuildKind(JzProvider.DEFAULT_BUILD_KIND);
		String templateId = getBuildDefTemplateId(kind);
		IBuildDefinitionTemplate template = BuildConfigurationRegistry
				.getInstance().getBuildDefinitionTemplate(templateId);
		buildDef.initializeConfiguration(template);
		IBuildProperty property = createBuildProperty(
				RELEASE_NOT_SUPPORTED_PROPERTY, "true", false); //$NON-NLS-1$
		buildDef.getProperties().add(property);
		setAuthenticationProperties(buildDef, fb);
		switch (kind) {
			case ANT:
				addCcSyncPropertiesForAntBuild(buildDef, syncStreamLocationString);
				break;
			case CLI:
				addCcSyncPropertiesForCliBuild(buildDef, syncStreamLocationString, fb);
				break;
			// getBuildDefTemplateId has already thrown for any kind missing from KindToTemplateId,
			// so only ANT and CLI reach this switch.
			default:
				break;
		}

		// clean up the new IBuildDefinition
		// remove expectedContributions - we don't need to wait for any contributions
		IBuildConfigurationElement ecElement = buildDef.getConfigurationElement("com.ibm.team.build.expectedContributions"); //$NON-NLS-1$
		if (ecElement != null) {
			buildDef.getConfigurationElements().remove(ecElement);
		}

		if (kind.equals(JzProvider.BuildKind.CLI)) {
			// remove the properties element
			IBuildConfigurationElement propsElement = buildDef.getConfigurationElement("com.ibm.team.build.properties"); //$NON-NLS-1$
			if (propsElement != null) {
				buildDef.getConfigurationElements().remove(propsElement);
			}
		}

		return buildDef;
	}
	
	private static String getBuildDefTemplateId(JzProvider.BuildKind kind) {
		String templateId = KindToTemplateId.get(kind);
		if (templateId == null) {
			throw new IllegalStateException(
					"unknown build kind:" + kind.toString());
		}
		return templateId;
	}
	
	/**
	 * Determines the whether the Sync Stream's build definition exists. If not, creates it based
	 * upon next available build number. Returns the build definition
	 * 
	 * @throws WvcmException
	 */
	protected IBuildDefinition ensureCorrectBuildDefinitionExists(
			String newInstallLocation, boolean scriptLocChanged, String buildCliPath, Feedback feedback) throws WvcmException {
		Feedback fb = JzProvider.nonNullFeedback(feedback);
		fb.notifyActive(message(MSGKEY.INFO_ENSURE_BUILDDEF_EXISTS)); 
		IBuildDefinition buildDef = lookupSyncBuildDefinition(fb);
		if (buildDef == null) {
			buildDef = createSyncBuildDefinition(fb);
		} else {
			JzProvider.BuildKind kind = getProvider().getBuildKind(
					JzProvider.DEFAULT_BUILD_KIND);
			String templateId = getBuildDefTemplateId(kind);
			IBuildConfigurationElement temp = buildDef.getConfigurationElement(templateId);
			// Template ids double as configuration element ids (see KindToTemplateId). A missing
			// element means the definition was built for the other build kind.
			if (temp == null) {
				/*
				 * If the build type is changing, we must replace the
				 * template entirely. We can't simply set properties.
				 */
				IBuildDefinition oldDef = (IBuildDefinition) buildDef
						.getWorkingCopy();
				// The existing definition moves to a fresh unused id and is kept, not deleted. Its
				// save points the stored build definition location at the old definition, and the
				// save inside createSyncBuildDefinition then points it at the new one.
				setComputedBuildId(oldDef, fb);
				saveBuildDef(UNKNOWN, oldDef, fb);
				// The old definition has just left its id, so computeNewBuildId can give the new
				// definition the plain base name again.
				buildDef = createSyncBuildDefinition(fb);
			} else {
				/*
				 * Here we know the kind hasn't changed, so we can just set
				 * property values in the saved variant.
				 * 
				 * We have to be willing to get a new working copy, so as to
				 * save the new userid.
				 */
				buildDef = (IBuildDefinition) buildDef.getWorkingCopy();
				boolean anyChanges = false;
				anyChanges = setAuthenticationProperties(
						buildDef, fb);
				// |= is used so that a later step returning false cannot clear a change found
				// earlier. The definition is saved only when some step changed it.
				anyChanges |= updateBuildDefName(buildDef, fb);
				switch (kind) {
				case CLI:
					// installLocation has changed, so must change the build definition
					if ((newInstallLocation != null) ||
							(buildCliPath != null)) {
						anyChanges |= setCommand(buildDef, newInstallLocation);
					}
					if (scriptLocChanged) {
						anyChanges |= setConfigDirProperty(buildDef, fb);
					}
					break;
				default:
					break;
				}
				if (anyChanges) {
					buildDef = saveBuildDef(UNKNOWN, buildDef, fb);
				}
			}
		}
		return buildDef;
	}

	private boolean updateBuildDefName(IBuildDefinition buildDef, Feedback fb) throws WvcmException {
		boolean changed = false;
		String currentStreamName = getRepoProxyDisplayName(fb);
		String curDesc = buildDef.getDescription();
		String newDesc = NLS.bind(Messages.BuildClientForCcSync_VALUE_BUILDDEF_DESCRIPTION, currentStreamName);
		if (!newDesc.equals(curDesc)) {
			// The description embeds the stream display name, so a differing description means the
			// stream was renamed. The definition then also gets a new id computed from the current
			// name.
			setComputedBuildId(buildDef, fb);
			buildDef.setDescription(newDesc);
			changed = true;
		}
		return changed;
	}

	private String computeCliPath(String installLocation) throws WvcmException {
		String buildCliPathSuffix = getProvider().getBuildCliPath();
		// The suffix follows the stored sync host flag, not the local host, because the command in
		// the build definition runs on the sync host. qualifyForPlatform, by contrast, uses the
		// local host.
		if (isSyncHostWindows()) {
			buildCliPathSuffix = buildCliPathSuffix + DOT_EXE;
		}
		File cliFile = new File(installLocation, buildCliPathSuffix);

		return getPathWithForwardSlashes(cliFile);
	}

	/**
	 * @return True if the sync host is Windows
	 * @throws WvcmException 
	 */
	private boolean isSyncHostWindows() throws WvcmException {
		String syncHostIsWindows = getProvider().getSyncHostIsWindows();
		// Unlike providerSupportsSyncViaBuild, this comparison ignores case.
		boolean isWindows = "true".equalsIgnoreCase(syncHostIsWindows);  //$NON-NLS-1$
		return isWindows;
	}

	private void setAntBuildFileProperty(IBuildDefinition result)
			throws WvcmException {
		IBuildConfigurationElement antElement = result
				.getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$
		String buildFilePathname = computeBuildFilePathname();
		maybeSetPropertyToValue(antElement,
				"com.ibm.team.build.ant.buildFile", buildFilePathname); //$NON-NLS-1$
	}

	/**
	 * @param element
	 * @param propertyId
	 * @param propertyValue Desired property value
	 * @return true if the property value was changed
	 */
	private static boolean maybeSetPropertyToValue(IBuildConfigurationElement element, String propertyId, String propertyValue) {
		boolean updateRequired = false;
		// A null value or a missing element leaves the definition untouched and reports no change.
		if (propertyValue != null && element != null) {
			String currentValue = element.getConfigurationProperty(propertyId).getValue();
			updateRequired = !propertyValue.equals(currentValue);
			if (updateRequired) {
				element.getConfigurationProperty(propertyId).setValue(propertyValue);
			}
		}
		return updateRequired;
	}	

	private String computeBuildFilePathname() throws WvcmException {
		File buildFile = new File(getScmConnectors(getProvider()),
				CONNECTOR_ANT_BUILD_FILE_NAME);
		return getPathWithForwardSlashes(buildFile);
	}

	/**
	 * @param provider
	 * @return The scm connectors directory computed from its install location.
	 */
	public static File getScmConnectors(JzProvider provider) {
		return new File(provider.getInstallLocation(), SCM_CONNECTORS_PATH);
	}

	/**
	 * Delete all of my Build Definitions which are associated with the
	 * given stream. Since there should be only one Build Definition which
	 * is associated with a given stream and with this BuildEngine, there should
	 * only be one BuildDefinition. However, we use the word <strong>s</strong>
	 * just to be on the safe side.
	 * 
	 * This method should be used with caution as it first deletes all of a 
	 * build definition's results.
	 * 
	 * @throws WvcmException
	 */
	protected void deleteMyBuildDefinitions(Feedback fb) throws WvcmException
	{
		IBuildDefinitionHandle buildDefinitionHandle = 
				lookupSyncBuildDefinition(fb.nest(30));
		if (buildDefinitionHandle != null) {
			deleteBuildDefinitonWithItsResults(buildDefinitionHandle, fb.nest(100));
		}
	}

	private void deleteBuildDefinitonWithItsResults(
			IBuildDefinitionHandle buildDefinitionHandle, Feedback fb) throws WvcmException {
		ITeamBuildClient client = getTeamBuildClient();
		ITeamBuildRequestClient requestClient = getTeamBuildRequestClient(getProvider().getRepo());
		fb.notifyActive(Messages.BuildClientForCcSync_INFO_DELETING_BUILD_DEF_AND_ITS_RESULTS);

		/*
		 * Step 1: query for all of the build results
		 */
		final IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
		final IItemQuery query = 
				(IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(queryModel.buildDefinition()._eq(query.newItemHandleArg()));

		// Results are fetched 512 at a time. Each page is deleted before the next one is fetched.
		try {
			IItemQueryPage queryPage = client.queryItems(
					query,
					new Object[]{buildDefinitionHandle},
					512,
					JzProvider.getMonitor(fb, 10)
					);
			int totalResultsToDelete = queryPage.getResultSize();

			// With no results there is nothing to page through, and only the definition itself is
			// deleted.
			if (totalResultsToDelete > 0) {
				int actualPageSize = queryPage.getSize();
				// This is integer division: 1300 results at 512 per page gives 2.
				int totalPages = totalResultsToDelete / actualPageSize;

				/*
				 * Step 2: delete the build results
				 */
				int count = 0;		
				while (true) {
					int percentDone = JzProvider.FB_BASE(20, 90, count++, totalPages);
					// Each result is marked incomplete or has its requests cancelled before it is
					// deleted.
					delete(client, requestClient, queryPage, fb.nest(percentDone));

					if (queryPage.hasNext()) {
						queryPage = (IItemQueryPage)client.fetchPage(queryPage.getToken(),
								queryPage.getNextStartPosition(),
								512,
								JzProvider.getMonitor(fb, percentDone+1)
								);
					} else {
						break;
					}
				}
			}

			/*
			 * Step 3: delete the build definition
			 */
			client.delete(buildDefinitionHandle, JzProvider.getMonitor(fb, 100));

		} catch (TeamRepositoryException e) {
			throw new WvcmException(
					Messages.BuildClientForCcSync_ERROR_COULD_NOT_DELETE_BUILD_DEF_AND_RESULTS,
					(String)null,
					WvcmException.ReasonCode.FORBIDDEN,
					e);
		}
	}
	
	private void delete (ITeamBuildClient client,
			ITeamBuildRequestClient requestClient, 
			IItemQueryPage queryPage,
			Feedback fb) throws TeamRepositoryException, WvcmException {
		IItemHandle[] itemHandles = queryPage.handlesAsArray();
		final int itemHandlesLen = itemHandles.length;
		
		for (int count = 0; count < itemHandlesLen; count++) {
			IItemHandle itemHandle = itemHandles[count];
			IBuildResultHandle handle = (IBuildResultHandle)itemHandle;
			maybeMarkIncomplete(requestClient, handle, fb);
			client.delete(handle, JzProvider.getMonitor(fb,
							JzProvider.FB_BASE(0, 100, count, queryPage.getSize())));
		}
	}

	public void deleteMyBuildObjects(Feedback fb) {
		JzProvider provider = null;
		try {
			provider = getProvider();
		} catch (WvcmException e1) {
			// The provider is only needed for logging; go on without it.
		}
		try {
			// Each cleanup step has its own try block, so a failure is logged and the next step
			// still runs. Definitions and their results go before the engine, and files before the
			// directory.
			deleteMyBuildDefinitions(fb.nest(75));
		} catch (WvcmException e) {
			if (provider != null) {
				provider.logIgnoredExceptionAsAlwaysVisible("BuildClientForCcSync.deleteMyBuildObjects", e, //$NON-NLS-1$
					Messages.BuildClientForCcSync_ERROR_DELETING_BUILD_DEFINITION);
			}
		}
		try {
			deleteBuildEngine(true, fb.nest(90));
		} catch (WvcmException e) {
			if (provider != null) {
				provider.logIgnoredExceptionAsNotAlwaysVisible("BuildClientForCcSync.deleteMyBuildObjects", e, //$NON-NLS-1$
					"Exception received while deleting build objects.");//$NON-NLS-1$
			}
		}
		try {
			File passwordFile = computePasswordFile(false, fb.nest(92));
			passwordFile.delete();
		} catch (WvcmException e) {
			if (provider != null) {
				provider.logIgnoredExceptionAsNotAlwaysVisible("BuildClientForCcSync.deleteMyBuildObjects", e, //$NON-NLS-1$
					"Exception received while deleting password file.");//$NON-NLS-1$
			}
		}
		try {
			File passwordFile = computeCqAdminPasswordFile(fb.nest(95));
			passwordFile.delete();
		} catch (WvcmException e) {
			if (provider != null) {
				provider.logIgnoredExceptionAsNotAlwaysVisible("BuildClientForCcSync.deleteMyBuildObjects", e, "Exception received while deleting CQ password file.");//$NON-NLS-1$//$NON-NLS-2$
			}
		}
		try {
			File scriptFile = computeSyncEngineStartupScriptFile(fb.nest(95));
			scriptFile.delete();
		} catch (WvcmException e) {
			if (provider != null) {
				provider.logIgnoredExceptionAsNotAlwaysVisible("BuildClientForCcSync.deleteMyBuildObjects", e, "Exception received while deleting script file.");//$NON-NLS-1$//$NON-NLS-2$
			}
		}
		try {
			File scriptDir = getScriptDir(fb.nest(100));
			// File.delete removes a directory only when it is empty. Anything left in it, such as
			// syncengine.log, keeps the directory in place.
			scriptDir.delete();
		} catch (WvcmException e) {
			if (provider != null) {
				provider.logIgnoredExceptionAsNotAlwaysVisible("BuildClientForCcSync.deleteMyBuildObjects", e, "Exception received while deleting script directory.");//$NON-NLS-1$//$NON-NLS-2$
			}
		}
	}

	/**
	 * Deletes the build engine associated with the current stream, if any,
	 * and then clears the stored build engine name.
	 * 
	 * @throws WvcmException if it cannot delete the build engine and
	 *             exceptions are not ignored
	 */
	protected void deleteBuildEngine(boolean ignoreExceptions, Feedback fb) throws WvcmException {
		IBuildEngine buildEngine = lookupSyncBuildEngine(lookupSynchronizationEngineName(), fb);
		if (buildEngine != null) {
			ITeamBuildClient client = getTeamBuildClient();
			fb.notifyActive(Messages.BuildClientForCcSync_INFO_DELETING_SYNC_ENGINE);
			try {
				client.delete(buildEngine, JzProvider.getMonitor(fb, 50));
			} catch (TeamRepositoryException e) {
				String msg = NLS.bind(
						Messages.BuildClientForCcSync_ERROR_COULD_NOT_DELETE_ENGINE_WITH_NAME,
						buildEngine.getId());
				if (!ignoreExceptions) {
					throw new WvcmException(msg, 
							(String)null, WvcmException.ReasonCode.FORBIDDEN, e);
				}
				getProvider().logIgnoredExceptionAsAlwaysVisible("BuildClientForCcSync.deleteBuildEngine", e, msg);//$NON-NLS-1$
			}
		}
		// The stored engine name is cleared even when deletion failed and the failure was ignored.
		setBuildEngineBasename(null, fb.nest(100));
	}

	private void maybeMarkIncomplete(ITeamBuildRequestClient requestClient,
			IBuildResultHandle handle, Feedback fb) throws WvcmException {
		try {
			IBuildResult result = getBuildResult(handle, fb);
			BuildState state = result.getState();
			// Only unfinished results need handling. IN_PROGRESS results are marked incomplete,
			// and NOT_STARTED results have their pending requests cancelled.
			if (state == BuildState.IN_PROGRESS || state == BuildState.NOT_STARTED) {
				if (state == BuildState.NOT_STARTED) {
					IBuildResult buildResult = getBuildResult(
							new String[] {
								IBuildResult.PROPERTY_BUILD_STATE,
								IBuildResult.PROPERTY_BUILD_REQUESTS },
							handle, fb);
					if (buildResult != null) {
						List<IBuildResultHandle> buildRequests = buildResult
								.getBuildRequests();
						// The state is read again from a fresh fetch, and requests are cancelled
						// only if that copy shows IN_PROGRESS.
						if (buildRequests.size() > 0
								&& buildResult.getState() == BuildState.IN_PROGRESS) {
							Collection<String> requestProperties = Arrays.asList(
									new String[] {
										IBuildRequest.PROPERTY_BUILD_ACTION,
										IBuildRequest.PROPERTY_HANDLER });
							for (Iterator<IBuildResultHandle> iter = buildRequests
									.iterator(); iter.hasNext();) {
								IBuildRequestHandle buildRequestHandle = (IBuildRequestHandle) iter
										.next();
								IBuildRequest buildRequest = (IBuildRequest) getProvider()
										.getRepo()
										.itemManager()
										.fetchPartialItem(buildRequestHandle,
												1, requestProperties,
												JzProvider.getMonitor(fb, 5));
								// Only plain build requests that already have a handler are
								// cancelled.
								if (buildRequest.getBuildAction()
										.getAction()
										.equals(
												"com.ibm.team.build.action.requestBuild") //$NON-NLS-1$
										&& buildRequest.getHandler() != null) {
									requestClient.cancelPendingRequest(buildRequest,
											IBuildRequest.PROPERTIES_COMPLETE,
											JzProvider.getMonitor(fb, 5));
								}
							}
						}
					}
				} else {
					requestClient.makeBuildIncomplete(
							handle,
							IBuildResult.PROPERTIES_COMPLETE,
							JzProvider.getMonitor(fb, 5)
							);
				}
			}
		} catch (TeamRepositoryException e) {
			throw new WvcmException(
					Messages.BuildClientForCcSync_ERROR_GET_RESULT_FAILED,
					(String) null, WvcmException.ReasonCode.FORBIDDEN, e);
		}
	}

	/**
	 * Retrieves specific properties from a IBuildResult. If the build result
	 * cannot be found then null is returned;
	 * 
	 * @param resultHandle
	 * @return an IBuildResult which is not safe for changing
	 * @throws WvcmException
	 * @see #getBuildResult(IBuildResultHandle, Feedback)
	 */
	protected final IBuildResult getBuildResult(String[] properties,
			IBuildResultHandle resultHandle, Feedback fb) throws WvcmException {
		IBuildResult result = null;
		try {
			result = (IBuildResult) getProvider()
					.getRepo()
					.itemManager()
					.fetchPartialItem(resultHandle, 1,
							Arrays.asList(properties),
							JzProvider.getMonitor(fb, 5));
		} catch (ItemNotFoundException e2) {
			result = null;
		} catch (TeamRepositoryException e) {
			throw new WvcmException(
					Messages.BuildClientForCcSync_ERROR_GET_RESULT_FAILED,
					(String) null, WvcmException.ReasonCode.FORBIDDEN, e);
		}
		return result;
	}

	private IBuildResult getBuildResult(IBuildResultHandle result, Feedback fb)
			throws TeamRepositoryException, WvcmException {
		return (IBuildResult) getProvider()
				.getRepo()
				.itemManager()
				.fetchCompleteItem(result,
						1,
						JzProvider.getMonitor(fb, 20));
	}

	/**
	 * Serializes the password so it can be read in by getting the
	 * contents out of the file and using ObfuscationHelper.decrypt
	 * 
	 * @param passwordFile
	 * @param password
	 * @throws WvcmException
	 */
	public static void createPasswordFile(File passwordFile, String password) throws WvcmException {
		try {
			FileOutputStream outputStream = new FileOutputStream(passwordFile);
			// getBytes uses the platform default charset, so the bytes written depend on the
			// host's encoding.
			outputStream.write(ObfuscationHelper.encrypt(password.getBytes()));
			outputStream.close ();
		} catch (Exception e) {
			throw new WvcmException(NLS.bind(
					Messages.BuildClientForCcSync_ERROR_COULD_NOT_CREATE_PW_FILE,
					passwordFile.getPath()), 
					(String) null,
					WvcmException.ReasonCode.FORBIDDEN,
					e);
		}
	}

	/**
	 * Creates the password file for storing the Sync User's credentials, 
	 * which the sync engine uses to run as the Sync User.
	 * 
	 * @param password
	 * @throws WvcmException
	 */
	public File createPasswordFile(String password, Feedback feedback) throws WvcmException {
		assertSyncHostIsLocalHost();
		JzProvider.validateNotNull("password", password); //$NON-NLS-1$
		File passwordFile = computePasswordFile(true, JzProvider.nonNullFeedback(feedback));
		createPasswordFile(passwordFile, password);
		return passwordFile;
	}

	public File computePasswordFile(boolean canWrite, Feedback fb) throws WvcmException {
		File dir = getScriptDir(fb);
		// The read path neither checks the host nor creates the directory. Only callers that will
		// write get those steps.
		if (canWrite) {
			assertSyncHostIsLocalHost();
			ensureDirectoryExists(dir);
		}
		return computePasswordFile(dir);
	}
	
	private File computePasswordFile(File streamScriptDir) throws WvcmException {
		String syncUserId = getProvider().getSyncUserId();
		JzProvider.validateNotNull("sync user id", syncUserId); //$NON-NLS-1$
		File passwordFile = computePasswordFile(streamScriptDir, syncUserId);
		return passwordFile;
	}

	protected static File computePasswordFile(File dir, String userId) {
		return new File(dir, computePasswordFileBasename(userId));
	}

	protected static String computePasswordFileBasename(String userId) {
		// A user id "syncuser" gives "syncuser.cred.txt".
		return userId + DOT_CRED_DOT_TEXT;
	}

	public String createBasename(String base, int i) throws WvcmException {
		String result = base + "." + message(MSGKEY.CLIENT_BASENAME); //$NON-NLS-1$
		// i = 0 gets no third segment. computeScriptDir and getScriptDir rely on this to get a
		// stable directory name.
		if (i == 1) {
			result += "." + JzProvider.timeFormatter.format(new Date());  //$NON-NLS-1$
		} else if (i > 1) {
			// nextInt() % 99999 lies between -99998 and 99998, so the suffix may start with '-'.
			result += "." + String.valueOf(generator.nextInt() % 99999); //$NON-NLS-1$
		}
		return result;
	}

	protected File getScriptLocationPrefixFile(JzProvider provider) {
		String scriptLocationPrefix = provider.getScriptLocationPrefix();
		JzProvider.validateNotEmpty("script location prefix", scriptLocationPrefix); //$NON-NLS-1$
		File cccDir = new File(scriptLocationPrefix);
		return cccDir;
	}

	public void initScriptLocationPrefixIfNecessary(Feedback fb) throws WvcmException {
		// Only a value equal to the empty string is replaced by the default prefix. A null value
		// is left alone.
		if (JzProvider.EMPTY_STRING.equals(JzProvider.getScriptLocationPrefix(getProvider().initArgs()))) {
	    	Map<String, String> newArgs = new HashMap<String, String>(1);
			JzProvider.setScriptLocationPrefix(
					newArgs,
					message(MSGKEY.SCRIPT_LOC_PREFIX));
			updateThisInitArgsInRepo(newArgs, fb);
			
		}
	}

	public void setup(String installLoc, String password, String buildEngineSleepTime, boolean startJBE, Feedback fb) throws WvcmException
	{
		// The engine must exist before the script directory and password file are set up, because
		// startSyncEngine needs its UUID.
		ensureSyncEngineExists(fb.nest(20));
    	Map<String, String> newArgs = new HashMap<String, String>(4);
		// This must run before computeScriptDir, which needs a non-empty script location prefix.
		initScriptLocationPrefixIfNecessary(fb.nest(25));
    	File streamScriptDir = computeScriptDir(fb.nest(40));
    	streamScriptDir.mkdirs();
    	String streamScriptDirPath = streamScriptDir.getPath();
    	JzProvider.setStreamScriptDir(newArgs, streamScriptDirPath);
    	JzProvider.setBuildEngineSleepTime(newArgs, buildEngineSleepTime);
    	JzProvider.setInstallLocation(newArgs, installLoc );

		updateThisInitArgs(newArgs, fb.nest(50));
    	// The password file is created before any start, because startSyncEngine refuses to run
    	// without it.
    	createPasswordFile(password, fb);
    	if (startJBE) {
    		startSyncEngine(fb.nest(100));
    	}
	}
	public void updateThisInitArgs(Map<String, String> newMap, Feedback feedback) throws WvcmException
	{
		updateThisInitArgs(newMap, true, feedback);
	}

	static final SecureRandom generator = new SecureRandom() ;

	/**
	 * These ids are used both to look up the template and as the configuration element id checked
	 * in ensureCorrectBuildDefinitionExists.
	 */
	final static Map<JzProvider.BuildKind, String> KindToTemplateId = new HashMap<JzProvider.BuildKind, String>(2);
	static {
		KindToTemplateId.put(JzProvider.BuildKind.ANT,
				"com.ibm.team.build.ant");
		KindToTemplateId.put(JzProvider.BuildKind.CLI,
				"com.ibm.team.build.cmdline");
	}

	protected static String getPathWithForwardSlashes(File file) {
		return file.getPath().replace(
				JzProvider.BACKSLASH,
				JzProvider.FWDSLASH);
	}

    public File getScriptDir(Feedback fb) throws WvcmException {
    	JzProvider provider = getProvider();
		// A stored script directory always wins. The prefix-based lookup is only used when none is
		// stored.
		String resultPathname = provider.lookupStreamScriptDir();
		if (resultPathname != null) {
			return new File(resultPathname);
		} else {
			File prefixFile = getScriptLocationPrefixFile(getProvider());
			return getScriptDir(prefixFile, fb);
		}
    }

	protected File getScriptDir(File folder, Feedback fb) throws WvcmException {
		String streamScriptDirPath = getProvider().lookupStreamScriptDir();
    	if (streamScriptDirPath != null) {
    		File result = new File (streamScriptDirPath);
    		result.exists();
    	}

		String basename = createBasename(getRepoProxyDisplayName(fb), 0);
		// With no stored script directory, an existing directory named after the stream display
		// name is reused. A new directory is named after the stream's item UUID, which does not
		// change when the stream is renamed.
		if (streamScriptDirPath == null) {
			// fall back to an existing directory named after the stream's display name
			File oldNameBasedResult = new File(folder,basename);
			if (oldNameBasedResult.exists()) {
				return oldNameBasedResult;
			}
		}
		return computeScriptDir(folder, fb);
	}

    /**
     * Create the script file that is used to start the 
     * Connector's Sync via Build Engine.
     * 
     * @param streamScriptDirFile the stream script directory
     * @param jbeSegment the build engine command line, whose arguments specify the passwordFile
     * @return the script file
     * @throws WvcmException
     */
    protected File createScript(File streamScriptDirFile,
            String jbeSegment, boolean isWindows, String syncStreamDisplayName) throws WvcmException {
    	// The script name is CLIENT_BASENAME plus ".bat" on Windows and no extension elsewhere.
    	File script = computeSyncEngineStartupScriptFile(streamScriptDirFile, isWindows);
		try {
			FileOutputStream fos = new FileOutputStream(script);
	    	PrintWriter writer = new PrintWriter(fos);
			if (isWindows) {
				writer.println("@echo off"); //$NON-NLS-1$
				String windowTitle = NLS.bind(
						message(MSGKEY.WINDOWS_SYNC_ENGINE_WINDOW_TITLE),
						syncStreamDisplayName);
				// "start" opens a separate minimized window titled after the stream and runs the
				// engine from the stream script directory, so the batch file itself ends right
				// away.
				writer.printf("start \"%s\" /D\"%s\" /MIN ",
						windowTitle, //$NON-NLS-1$
						streamScriptDirFile.getPath()); //$NON-NLS-1$
			} else {
		    	writer.write("#!/bin/sh\n"); //$NON-NLS-1$
				// nohup keeps the engine running after the starting shell ends
				writer.write("nohup "); //$NON-NLS-1$
			}
			writer.write(jbeSegment);
			if (isWindows) {
				// The Windows script echoes the sentinel as its last output line. ReadToList stops
				// reading at that line, and the line itself is not collected.
				writer.printf("\necho %s\n",SENTINAL_VALUE);//$NON-NLS-1$
				writer.printf("exit");//$NON-NLS-1$
			} else {
				// A finished Unix script has two lines: "#!/bin/sh" and "nohup <jbeSegment> >
				// syncengine.log 2>&1 &". The engine runs in the background, so the shell returns
				// at once. Its output goes to the log that stopSyncEngine and listSyncEngines look
				// for.
				writer.printf(" > %s 2>&1 &",SYNCENGINE_LOG);//$NON-NLS-1$		
			}
			writer.write('\n');
			writer.flush();
			writer.close();
			fos.close();
		} catch (IOException e) {
			throw new WvcmException(NLS.bind(
					Messages.BuildClientForCcSync_ERROR_COULD_NOT_CREATE_SCRIPT_WITH_PATHNAME,
					script.getPath()),
					(String) null,
					WvcmException.ReasonCode.FORBIDDEN,
					e);
		}
		return script;
    }


	public File computeSyncEngineStartupScriptFile(Feedback feedback) throws WvcmException {
		Feedback fb = JzProvider.nonNullFeedback(feedback);
		File streamScriptDir = getScriptDir(fb);
		return computeSyncEngineStartupScriptFile(streamScriptDir, JzProvider.isThisHostWindows());
	}
	
    private File computeSyncEngineStartupScriptFile(File ourDir, boolean isWindows) {
    	return new File(
    			ourDir,
    			message(MSGKEY.CLIENT_BASENAME) +
    			getScriptExtension(isWindows));
    }

    /**
     * @param isWindows
     * @return ".bat" if the is a windows script, otherwise the empty string
     */
	private static String getScriptExtension(boolean isWindows) {
		return (isWindows) ? DOT_BAT : JzProvider.EMPTY_STRING; 
	}

	/**
	 * @return A child directory of the script location prefix, named after the stream's item UUID
	 * @throws WvcmException 
	 */
	private File computeScriptDir(Feedback fb) throws WvcmException {
		File folder = getScriptLocationPrefixFile(getProvider());
		return computeScriptDir(folder, fb);
	}

	/**
	 * @param folder
	 * @return A child directory of the folder, named after the stream's item UUID
	 */
	protected File computeScriptDir(File folder, Feedback fb) throws WvcmException {
		// the directory name is based on the sync stream's item UUID
		IItemHandle handle = JzRepoResource.lookupItemHandle(
			getProvider(),
			JzLocation.create(getRepoProxy().location())
		);
		String uuidValue = handle.getItemId().getUuidValue();
		// The name is "<uuid>.<CLIENT_BASENAME>", built with index 0 so that no timestamp or
		// random part is added.
		String basename = createBasename(uuidValue, 0);
    	File result = new File(folder, basename);
		return result;
	}

}
