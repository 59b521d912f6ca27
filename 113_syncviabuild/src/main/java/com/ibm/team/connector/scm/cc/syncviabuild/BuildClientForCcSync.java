/*
 * Wraps one interop stream in the shared build-client base class so that synchronizing the stream
 * can run as a build, and can later be queried, waited on and torn down. Each static entry point
 * builds a new instance around the stream and delegates to base-class or private logic. The
 * overrides take the provider, the sync stream, the workspaces and the init-args storage from the
 * stream, and SYNC_MSG supplies the strings the base class asks for through message(). Progress is
 * read back by looking up the current build result and mapping its state and status onto the
 * stream state, or by polling it in waitForBuild.
 */
package com.ibm.team.connector.scm.cc.syncviabuild;

import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.interop.InteropStream;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.connector.scm.client.JzLocation;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.client.JzRepoResource;
import com.ibm.team.connector.scm.client.JzRepoWorkspace;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.util.ObfuscationHelper;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.wvcm.DetailedFeedback;
import javax.wvcm.Feedback;
import javax.wvcm.Resource;
import javax.wvcm.Stream;
import javax.wvcm.WvcmException;

import org.apache.commons.io.FileUtils;

public class BuildClientForCcSync extends BuildClientForCc
{
	/**
	 * Stream that every operation of this instance reads from or writes to; set once by the
	 * constructor.
	 */
	private InteropStream _interopStream;

	/**
	 * Per-instance cache filled by the first getProcessArea call; null means not looked up yet.
	 */
	private IProcessArea processArea = null;

	public BuildClientForCcSync(InteropStream interopStream)
	{
		_interopStream = interopStream;
	}

	public static void ensureSyncEnginesExist(InteropStream interopStream,
			Feedback feedback) throws WvcmException
	{
		// Static helpers create a fresh instance on each call, so the processArea cache never
		// outlives one call.
		BuildClientForCcSync me = new BuildClientForCcSync(interopStream);
		me.ensureSyncEngineExists(JzProvider.nonNullFeedback(feedback));
	}

	public static IBuildEngine lookupSyncEngine(InteropStream interopStream,
			Feedback feedback) throws WvcmException
	{
		BuildClientForCcSync me = new BuildClientForCcSync(interopStream);
		// The engine name is resolved first, and the engine is then looked up by that name.
		return me.lookupSyncBuildEngine(me.lookupSynchronizationEngineName(), JzProvider.nonNullFeedback(feedback));
	}

	public static BuildClientForCcSync synchronize(
			InteropStream interopStream, Feedback feedback) throws WvcmException
	{
		// Unlike the other static helpers, the caller's feedback is passed through without
		// nonNullFeedback; the instance is returned so the caller can query the build it
		// requested.
		BuildClientForCcSync me = new BuildClientForCcSync(interopStream);
		me.synchronize(feedback);
		return me;
	}

	public static void deleteSyncStream(
			InteropStream interopStream, String syncUserPassword, Feedback feedback) throws WvcmException
	{
		BuildClientForCcSync me = new BuildClientForCcSync(interopStream);
		me.deleteSyncStreamInternal(syncUserPassword, JzProvider.nonNullFeedback(feedback));
	}

	/**
	 * Key-to-string table the base class reads through message(); filled once by the static
	 * initializer, and any key never put yields null.
	 */
	private static Map<MSGKEY,String> SYNC_MSG = new HashMap<MSGKEY,String>();
	static
	{
		SYNC_MSG.put(MSGKEY.BUILDDEF_NAME_FORMAT,
				Messages.BuildClientForCcSync_BUILDDEF_NAME_FORMAT);
		SYNC_MSG.put(MSGKEY.BUILDDEF_NAME_FORMAT_WITH_SUFFIX_FOR_UNIQUENESS,
				Messages.BuildClientForCcSync_BUILDDEF_NAME_FORMAT_WITH_SUFFIX_FOR_UNIQUENESS);
		SYNC_MSG.put(MSGKEY.ERROR_LOOKUP_BUILDDEF_BY_NAME_FAILED,
				Messages.BuildClientForCcSync_ERROR_LOOKUP_BUILDDEF_BY_NAME_FAILED);
		SYNC_MSG.put(MSGKEY.ERROR_COMPUTE_NEW_BUILDID_FAILED,
				Messages.BuildClientForCcSync_ERROR_COMPUTE_NEW_BUILDID_FAILED);
		SYNC_MSG.put(MSGKEY.WINDOWS_SYNC_ENGINE_WINDOW_TITLE,
				Messages.BuildClientForCcSync_WINDOWS_SYNC_ENGINE_WINDOW_TITLE);
		SYNC_MSG.put(MSGKEY.INFO_ENSURE_BUILDDEF_EXISTS,
				Messages.BuildClientForCcSync_STATUS_ENSURE_BUILDDEF_EXISTS);
		SYNC_MSG.put(MSGKEY.INFO_CREATE_BUILDDEF,
				Messages.BuildClientForCcSync_STATUS_CREATING_BUILDDEF);
		SYNC_MSG.put(MSGKEY.INFO_ENSURE_BUILDENGINE_SUPPORTS_BUILDDEF,
				Messages.BuildClientForCcSync_STATUS_ENSURE_ENGINE_SUPPORTS_THIS_BUILDDEF);
		SYNC_MSG.put(MSGKEY.INFO_REQUEST_BUILD,
				Messages.BuildClientForCcSync_STATUS_REQUESTING_SYNC);
		SYNC_MSG.put(MSGKEY.WARN_LIST_ENGINE_NOT_SUPPORTED_ON_WINDOWS,
				Messages.BuildClientForCcSync_WARN_LIST_ENGINE_NOT_SUPPORTED_ON_WINDOWS);
		SYNC_MSG.put(MSGKEY.WARN_STOP_ENGINE_NOT_SUPPORTED_ON_WINDOWS,
				Messages.BuildClientForCcSync_WARN_STOP_ENGINE_NOT_SUPPORTED_ON_WINDOWS);
		SYNC_MSG.put(MSGKEY.CCCCMD, "synchronizeStream");
		SYNC_MSG.put(MSGKEY.BUILD_PROPERTIES, "sync_via_build.properties");
		SYNC_MSG.put(MSGKEY.CLIENT_BASENAME, "synchronizer");
		// Script location is the user's home directory joined by File.separator to a fixed folder
		// name.
		SYNC_MSG.put(MSGKEY.SCRIPT_LOC_PREFIX,
				JzProvider.myToString(File.separator, new String[] {System.getProperty("user.home"), "ClearCaseSynchronizer" }));
	}


	/**
	 * Steps run in order: build objects, then the sync user's workspaces, then the script
	 * directory. Workspace failures become a feedback notice and script-deletion failures are
	 * logged, so neither stops the rest; the stream itself is deleted in the finally block even
	 * when an earlier step throws.
	 */
	private void deleteSyncStreamInternal(String syncUserPassword, Feedback fb) throws WvcmException
	{
		try
		{
			deleteMyBuildObjects(fb.nest(20));

			JzProvider provider = getProvider();

			try
			{
				String syncUserId = provider.getSyncUserId();
				// A null password is read from the generated script file on local disk, so the
				// sync host must be this machine.
				if (syncUserPassword == null) // not supplied, so read it from the script file
				{
					assertSyncHostIsLocalHost();
					syncUserPassword = getSyncUserPassword(syncUserId, fb.nest(30));
				}
				deleteSyncUsersWorkspaces(
					provider, syncUserId, syncUserPassword, fb.nest(40));
			}
			catch (WvcmException e)
			{
				String msg = NLS.bind(Messages.BuildClientForCcSync_ERROR_CANT_DELETE_CCSYNC_WORKSPACES,
					e.getMessage(), new Object[0]);
				fb.notifyActive(msg);
			}

			try
			{
				// getScriptDir is computed first, and any exception from it or from the deletion
				// is logged and ignored.
				FileUtils.deleteDirectory(getScriptDir(fb.nest(60)));
			}
			catch (Exception e)
			{
				provider.logIgnoredExceptionAsAlwaysVisible("BuildClientForCcSync.deleteSyncStreamInternal", e,
					Messages.BuildClientForCcSync_ERROR_DELETING_SCRIPTS);
			}
		}
		finally
		{
			_interopStream.delete(fb.nest(100));
		}
	}

	/**
	 * Logs in as the sync user rather than the caller, then deletes the clone workspace and then
	 * the internal workspace. A TeamRepositoryException is wrapped as WvcmException, which
	 * deleteSyncStreamInternal turns into a feedback notice.
	 */
	private void deleteSyncUsersWorkspaces(JzProvider provider,
			String syncUserId, String syncUserPassword, Feedback feedback)
			throws WvcmException
	{
		ITeamRepository repo;
		try
		{
			repo = JzProvider.doLoginThrowsTRE(provider.getRepositoryURI(),
					syncUserId, syncUserPassword, false);
			
			JzLocation cloneWsLoc = (JzLocation) _interopStream.thisCloneWs().location();
			deleteWorkspace(repo, cloneWsLoc, feedback);
			
			JzLocation internalWsLoc = (JzLocation) _interopStream.thisInternalWs().location();
			deleteWorkspace(repo, internalWsLoc, feedback);
		}
		catch (TeamRepositoryException e)
		{
			throw JzProvider.wrapException(e);
		}
	}

	private void deleteWorkspace(ITeamRepository repo, JzLocation wsLoc, Feedback feedback) throws WvcmException
	{
		// The location is resolved to an item handle in the sync user's repository; the cast
		// assumes the location names a workspace.
		IWorkspaceHandle handle = (IWorkspaceHandle)JzRepoResource.getItemHandle(repo, wsLoc);
		JzRepoWorkspace.delete(repo, handle, getProvider().srvcFeedback(feedback));
	}

	/*
	 * Go get the user's password out of the script file we generated.
	 */ 
	private String getSyncUserPassword(String syncUserId, Feedback feedback) throws WvcmException
	{
		Feedback fb = JzProvider.nonNullFeedback(feedback);

		File dir = getScriptDir(fb);
		// The file sits in the script directory and its name is derived from the sync user id.
		File passwordFile = computePasswordFile(dir, syncUserId);

		// Both checked exceptions are wrapped the same way, so callers see only WvcmException.
		try {
			return getPassword(passwordFile);
		}
		catch(GeneralSecurityException e) {
			throw JzProvider.wrapException(e);
		}
		catch(IOException e){
			throw JzProvider.wrapException(e);
		}
	}


	/**
	 * Reads the whole file in 256-byte chunks, decodes each chunk with the platform charset, joins
	 * them, then re-encodes the text and decrypts it; the plaintext bytes become the returned
	 * password.
	 */
	public static String getPassword(File passwordFile) throws GeneralSecurityException, IOException
	{
		StringBuffer fileContent = new StringBuffer();
		FileInputStream inputStream = new FileInputStream(passwordFile);
		byte[] buffer = new byte[256];
		// read returns -1 at end of file, which ends the loop.
		int bytesRead = inputStream.read(buffer);
		while (bytesRead != -1)
		{
			fileContent.append(new String(buffer, 0, bytesRead));
			bytesRead = inputStream.read(buffer);
		}
		inputStream.close();

		return new String(ObfuscationHelper.decrypt(fileContent.toString().getBytes()));

	}

	public static void startSyncEngine(InteropStream stream, Feedback feedback)
	throws WvcmException
	{
		BuildClientForCcSync me = new BuildClientForCcSync(stream);
		me.startSyncEngine(JzProvider.nonNullFeedback(feedback));
	}

	public static SyncEngineStatus getBestSyncEngineStatus(
			InteropStream interopStream, Feedback feedback)
	throws WvcmException
	{
		BuildClientForCcSync me = new BuildClientForCcSync(interopStream);
		return me.getBestSyncEngineStatus(JzProvider.nonNullFeedback(feedback));
	}

	public File createStartSyncEngineFilesIfNecessary(Feedback feedback)
		throws WvcmException
	{
		Feedback fb = JzProvider.nonNullFeedback(feedback);
		File streamScriptDir = getScriptDir(fb);
		// Writes any start files into the stream's script directory and returns the File reported
		// by the base method.
		return updateStartSyncEngineFiles(streamScriptDir, true, fb);
	}

	public static IBuildDefinition ensureBuildDefinitionExists(
			InteropStream interopStream, Feedback feedback)
		throws WvcmException
	{
		BuildClientForCcSync me = new BuildClientForCcSync(interopStream);
		return me.ensureBuildDefinitionExists(JzProvider.nonNullFeedback(feedback));
	}

	public static IBuildDefinition lookupSyncBuildDefinition(
			InteropStream interopStream, Feedback feedback)
		throws WvcmException
	{
		BuildClientForCcSync me = new BuildClientForCcSync(interopStream);
		return me.lookupSyncBuildDefinition(JzProvider.nonNullFeedback(feedback));
	}
	
	public InteropCore.InteropStreamState get_state(Feedback fb) throws WvcmException
	{
		// The stream state is derived from whichever build result the provider reports as current.
		IBuildResult currentBuildResult = lookupBuildResult(fb);
		return getBuildResultState(currentBuildResult, fb);
	}

	/**
	 * During an INITIALIZE operation the stored stream state is returned unchanged. Otherwise a
	 * missing result gives OPERATION_ERROR, NOT_STARTED gives PENDING, CANCELED or INCOMPLETE give
	 * CANCELED, and IN_PROGRESS gives ACTIVE. On COMPLETED, a stored ACTIVE or PENDING becomes
	 * ERROR; any other stored state is kept unless the build status is ERROR.
	 */
	public InteropCore.InteropStreamState getBuildResultState(IBuildResult buildResult, Feedback fb) throws WvcmException
	{
		InteropCore.InteropStreamState currentISState = null;
		currentISState = _interopStream.get_state();
		
		if (_interopStream.get_operation() != InteropCore.InteropStreamOperation.INITIALIZE)
		{
			if (buildResult == null)
			{
				currentISState = InteropCore.InteropStreamState.OPERATION_ERROR;
			}
			else
			{
				BuildState currentBuildState = buildResult.getState();
				BuildStatus currentBuildStatus = buildResult.getStatus();


				switch (currentBuildState)
				{
				case NOT_STARTED:
					currentISState = InteropCore.InteropStreamState.OPERATION_PENDING;
					break;
				case CANCELED:
				case INCOMPLETE:
					currentISState = InteropCore.InteropStreamState.OPERATION_CANCELED;
					break;
				case IN_PROGRESS:
					currentISState = InteropCore.InteropStreamState.OPERATION_ACTIVE;
					break;
				case COMPLETED:
				default:
					// Example: stored OPERATION_ACTIVE and a COMPLETED build with OK status still
					// yield OPERATION_ERROR.
					if (currentISState.equals(InteropCore.InteropStreamState.OPERATION_ACTIVE)
							|| currentISState.equals(InteropCore.InteropStreamState.OPERATION_PENDING)
						)
					{
						currentISState = InteropCore.InteropStreamState.OPERATION_ERROR;
					}
					else
					{
						if (currentBuildStatus.equals(BuildStatus.ERROR))
						{
							currentISState = InteropCore.InteropStreamState.OPERATION_ERROR;
						}
					}

					break;
				}
			}
		}
		return currentISState;
	}
	
	/**
	 * May return null when no result is current; callers such as getBuildResultState and
	 * waitForBuild check for it.
	 */
	private IBuildResult lookupBuildResult(Feedback fb)
			throws WvcmException
	{
		IBuildResult result = null;
		JzProvider provider = getProvider();
		try
		{
			result = provider.lookupBuildResultThrowsTRE(
					  provider.srvcFeedback(fb.nest(100)));
		}
		catch (TeamRepositoryException e)
		{
			// Repository failures surface as a FORBIDDEN WvcmException carrying the original
			// cause.
			throw new WvcmException(Messages.BuildClientForCcSync_ERROR_GET_RESULT_FAILED,
					null, WvcmException.ReasonCode.FORBIDDEN, e);
		}
		return result;
	}

	public String getSyncEngineNameForThisPlatform() throws WvcmException
	{
		JzProvider provider = getProvider();
		String result = provider.lookupBuildEngineBasename();
		return result;
	}

	public static void deleteBuildEngineIfItExists(
			InteropStream interopStream, Feedback feedback)
			throws WvcmException
	{
		BuildClientForCcSync me = new BuildClientForCcSync(interopStream);
		me.deleteBuildEngine(false, JzProvider.nonNullFeedback(feedback));
	}



	@Override
	protected JzProvider getProvider() throws WvcmException
	{
		return (JzProvider)_interopStream.thisProvider();
	}

	@Override
	protected Resource getRepoProxy() throws WvcmException
	{
		// A null sync stream throws the unchecked IllegalStateException rather than WvcmException.
		Stream result = _interopStream.thisSyncStream();
		if (result == null)
		{
			throw new IllegalStateException("Synchronization Stream object is null");
		}
		return result;
	}

	@Override
	protected IProcessArea getProcessArea(Feedback feedback) throws WvcmException
	{
		// Reads the process-area id property from the sync stream and resolves its owner once;
		// later calls on this instance return the cached area.
		if (processArea == null)
		{
			JzProvider provider = getProvider();
			Resource syncStream = getRepoProxy();
			
			String processAreaLocString =
				(String) InteropUtilities.doReadProperty(syncStream,
						JzProvider.PN_PROCESS_AREA_ID, feedback.nest(50) );

			processArea =
				provider.getOwnerProcessArea(processAreaLocString,
					  provider.srvcFeedback(feedback));
		}
		return processArea;
	}


	private void synchronize(Feedback fb)
	throws WvcmException
	{
		// Without sync-via-build support the stream runs its operation directly; otherwise a build
		// is requested with detailed feedback.
		if (!providerSupportsSyncViaBuild(getProvider())) 	
		{
			_interopStream.doOperation(fb);
		}
		else 
		{
		    this.requestBuild(DetailedFeedback.fb(fb));
		}
	}

	@Override
	protected void setOperationStatus(OPERATION_STATUS st, Feedback feedback)
	throws WvcmException
	{
		// Only pending and failed map to stream calls; every other status is ignored here.
		switch (st)
		{
		case OP_PENDING:
			_interopStream.setSyncPending(feedback);
			break;
		case OP_FAILED:
			_interopStream.setSyncFailed(feedback);
			break;
		}
	}

	@Override
	public boolean isImportOnly() throws WvcmException
	{
		return _interopStream.isImportOnly();
	}

	@Override
	protected void updateThisInitArgsInRepo(Map<String,String> newInitArgs, Feedback fb)
	throws WvcmException
	{
		_interopStream.updateThisInitArgs(newInitArgs, fb);
	}

	@Override
	protected void updateThatInitArgsInRepo(Map<String,String> newInitArgs, Feedback fb)
	throws WvcmException
	{
		_interopStream.updateThatInitArgs(newInitArgs, fb);
	}

	@Override
	protected void updateSyncUserWs(Feedback fb) throws WvcmException
	{
        // Replaces the clone workspace recorded on the stream.
        _interopStream.newThisCloneWs(fb);
	}

	private String lookupCurrentActivityLabel(Feedback fb) throws TeamRepositoryException, WvcmException {

			IBuildActivity activity = lookupCurrentActivity(fb.nest(100));

			// Null when no activity of the current build is incomplete.
			return activity == null ? null : activity.getLabel();
	}

	/**
	 * Scans from the last activity back to the first and returns the first incomplete one found.
	 * Example: with 3 activities, j=1 reads index 2 and j=3 reads index 0.
	 */
	private IBuildActivity lookupCurrentActivity(Feedback fb) throws TeamRepositoryException, IllegalArgumentException, WvcmException
	{
		IBuildActivity[] activities = (IBuildActivity[])
				getTeamBuildClient().getBuildActivities
				(getCurrentBuildResult(fb.nest(50)), JzProvider.getMonitor(fb,100));

		int count = activities.length;
		for (int j=1; j<=count; j++)
		{
			IBuildActivity activity = activities[count-j]/*most recent*/;
			if (!activity.isComplete()) { return activity; }
		}
		return null;
	}

	/**
	 * Unlike lookupBuildResult, a missing result becomes a NOT_FOUND WvcmException.
	 */
	private IBuildResult getCurrentBuildResult( Feedback feedback) throws WvcmException
	{
		IBuildResult result = null;
		result = lookupBuildResult(feedback);
		if (result == null) {
			throw new WvcmException(Messages.BuildClientForCcSync_ERROR_CURRENT_BUILD_RESULT_NOT_FOUND,
					null, WvcmException.ReasonCode.NOT_FOUND);
		}
		return result;
	}

	/**
	 * Only COMPLETED and INCOMPLETE count as terminal; CANCELED does not, so isFinished reports
	 * false for a canceled build.
	 */
	private boolean isTerminalBuildState(BuildState buildState) {
		if (buildState == BuildState.COMPLETED || buildState == BuildState.INCOMPLETE) {
			return true;
		}
		return false;		
	}
	
	/**
	 * Inner, non-static class because isFinished calls the enclosing instance's
	 * isTerminalBuildState.
	 */
	public class ActivityInfo {
		private String m_message;
		private int m_percentComplete;
		private BuildState m_buildState;

		public ActivityInfo(String message, int percentComplete, BuildState currState) {
			m_message = message;
			m_percentComplete = percentComplete;
			m_buildState = currState;
		}

		public String getMessage() {
			return m_message;
		}
		public int getPercentComplete() {
			return m_percentComplete;
		}
		public boolean isFinished() {
			return isTerminalBuildState(m_buildState);
		}
	}


	/**
	 * In progress, the message names the current activity label, which may be null; in any other
	 * state it names the state. The percentage is always -1 here.
	 */
	public ActivityInfo getCurrentActivityInfo(Feedback feedback) throws WvcmException {
		try
		{
			String statusString = new String();

			// Build-result lookup goes through nested feedback at 50 and the activity label at
			// 100.
			Feedback fb = JzProvider.nonNullFeedback(feedback);
			BuildState currentState = getCurrentBuildResult(fb.nest(50)).getState();
			if (currentState == BuildState.IN_PROGRESS) {
				String activityLabel = lookupCurrentActivityLabel(fb.nest(100));

				statusString = NLS.bind(Messages.BuildClientForCcSync_STATUS_SYNC_IN_PROGRESS_WITH_ACTIVITY,
						activityLabel, new Object[0]);
			}
			else {
				statusString = NLS.bind(Messages.BuildClientForCcSync_STATUS_SYNC_STATE, currentState.toString(), new Object[0]);
			}
			int percentComplete = -1;

			return new ActivityInfo(statusString,  percentComplete, currentState);	
		}
		catch (TeamRepositoryException e) {
			throw new WvcmException(
							Messages.BuildClientForCcSync_ERROR_GET_RESULT_FAILED,
							null, WvcmException.ReasonCode.FORBIDDEN, e);
		}
	}

	public static void deleteBuildDefinitionIfExists(InteropStream interopStream, Feedback feedback)
			throws WvcmException
	{
		BuildClientForCcSync me = new BuildClientForCcSync(interopStream);
		me.deleteMyBuildDefinitions(JzProvider.nonNullFeedback(feedback));
	}

	private IBuildDefinition ensureBuildDefinitionExists(Feedback feedback)
			throws WvcmException
	{
		IBuildDefinition result = null;

		// Returns null without touching the repository when the provider lacks sync-via-build
		// support.
		if (providerSupportsSyncViaBuild(getProvider())) {
			result =
				ensureCorrectBuildDefinitionExists
				  (null, false, null, feedback);
		}

		return result;
	}

	@Override
	protected  String message(MSGKEY key)
	{
		return SYNC_MSG.get(key);
	}

	/**
	 * Static twin of message() for callers that have no instance.
	 */
	public static String syncMessage(MSGKEY key)
	{
		return SYNC_MSG.get(key);
	}

	/**
	 * Falls back to the unknown-engine name when lookup fails, storing the exception in childEx
	 * when one is supplied; a message is produced in every case.
	 */
	public String getNotContactedRecentlyMsg(InteropUtilities.ChildException childEx) {
		String name =  Messages.InteropStatus_UNKNOWN_SYNC_ENGINE_NAME;
		try {
			name = getSyncEngineNameForThisPlatform();
		} catch (WvcmException e) {
			// swallow exception in this case
			if (childEx != null) {
				childEx.ex  = e;
			}
		}
		String result =
			NLS.bind(Messages.InteropStatus_SYNC_ENGINE_NOT_ACTIVE_MSG, name, new Object[0]);

		return result;
	}

	/**
	 * Package-private fields read by waitForBuild. A null maxLoops gives SANITY_MAX_LOOPS and a
	 * null sleep gives 60 seconds, so the default wait is bounded at 36000 × 60 s = 2,160,000 s,
	 * or 600 hours.
	 */
	public static class WaitForBuildDescriptor {
		Integer maxLoops;
		Integer sleepTimeSeconds;	
		boolean verbose;
		
		public WaitForBuildDescriptor(boolean verboseRequested,
												 Integer maxLoopsRequested,
												 Integer sleepTimeSecondsRequested) {
			verbose = verboseRequested;
			maxLoops = (maxLoopsRequested == null)
							? SANITY_MAX_LOOPS
							: maxLoopsRequested.intValue();
							
			if (sleepTimeSecondsRequested == null) {
				sleepTimeSeconds	 = 60;						
			}
			else {
				sleepTimeSeconds	 = sleepTimeSecondsRequested.intValue();
		   }	
		}
	}
	

	public static final int SANITY_MAX_LOOPS = 36000;
	
	/**
	 * TIMED_OUT is also returned when polling stops early because another build result became
	 * current.
	 */
	public enum WaitForBuildResult {
		CANCELED, 
		COMPLETED_OK,
		COMPLETED_WITH_A_WARNING,
		COMPLETED_WITH_AN_ERROR,
		TIMED_OUT}

	/*
	 * Returns when the build completes or is canceled, when a different
	 * build result becomes current, or after desc.maxLoops polls.
	 */
	public WaitForBuildResult waitForBuild(String buildResultId, WaitForBuildDescriptor desc, Feedback fb)
					throws WvcmException
	{
		WaitForBuildResult result = null;
		boolean notifiedStarted = false;
		boolean onNewLine = true;
		IBuildResult buildResult = null;
		// Polls up to maxLoops times while no result is set; an iteration whose lookup finds no
		// result does not sleep.
		for (int i=1; i<(1+desc.maxLoops) && result == null; i++) {
			buildResult = lookupBuildResult(fb);

			if (buildResult != null) {
				String currentId = getItemIdString(buildResult);
				// This break leaves the for loop, so result stays null and the method reports
				// TIMED_OUT.
				if (!currentId.equals(buildResultId)) {
					// stop waiting once a different build result is current
					break;
				}
				BuildState buildState = buildResult.getState();

				switch (buildState) {
				case NOT_STARTED:
				case IN_PROGRESS:
					// The started message prints once, on the first IN_PROGRESS poll; NOT_STARTED
					// polls only sleep.
					if (!notifiedStarted && buildState == BuildState.IN_PROGRESS)
					{
						if (!onNewLine)
						{
							System.out.println();
						}
						System.out.println(Messages.BuildClientForCcSync_INFO_JOB_STARTED);
						onNewLine = true;
						notifiedStarted = true;
					}
					try {
						// Seconds are converted to milliseconds, e.g. 60 gives a 60000 ms pause.
						Thread.sleep(1000 * desc.sleepTimeSeconds);
						if (desc.verbose)
						{
							System.out.print(".");
							// One dot per poll with a line break on every 63rd iteration;
							// onNewLine records whether output is at line start so later messages
							// begin on a fresh line.
							if ((i % 63) == 0)
							{
								System.out.println();
								onNewLine = true;
							}
							else
							{
								System.out.flush();
								onNewLine = false;
							}
						}
					} catch (InterruptedException e) {
						// This break leaves only the switch, so polling continues with the next
						// iteration.
						break;
					}
					break;
				case CANCELED:
				case INCOMPLETE: 
				case COMPLETED:
					if (!onNewLine)
					{
						System.out.println();
						onNewLine = true;
					}
					// CANCELED and INCOMPLETE both map to the CANCELED result; only COMPLETED
					// consults the status.
					if (buildState == BuildState.COMPLETED)
					{
						BuildStatus status = buildResult.getStatus();
						// WARNING and ERROR map to their own results; any other status counts as
						// success.
						switch (status) {
						case WARNING:
							result = WaitForBuildResult.COMPLETED_WITH_A_WARNING;
							break;
						case ERROR:
							result = WaitForBuildResult.COMPLETED_WITH_AN_ERROR;
							break;
						default:
							result = WaitForBuildResult.COMPLETED_OK;
							break;
						}
					}
					else
					{
						result = WaitForBuildResult.CANCELED;
					}
					break;
				default:
					// Any build state not listed above throws.
					throw new IllegalStateException(
							        NLS.bind("unexpected build state: ''{0}''",
							        buildState.toString(), new Object[0]));
				}
			}
		}
		if (result == null)
		{
			result = WaitForBuildResult.TIMED_OUT;
		}
		return result;
	}

}
