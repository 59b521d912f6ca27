/*
 * Wraps an InteropStreams object that pairs a Jazz stream with its ClearCase counterpart, and
 * exposes that pair's names, workspaces, provider init args, status and sync operations through
 * ISynchronizedStream. The wrapped object comes either from the constructor that takes it or from
 * populateFields, which looks up the interop stream for a Jazz clone stream and then fetches its
 * merge workspace and sync stream. Most other methods delegate straight to that object, so they
 * need it to be set first; only some getters check it for null. A few methods, such as
 * changeSyncHost and createNewJazzMergeWorkspace, run several delegated calls in a fixed order and
 * split one progress monitor among them in fixed shares. A separately held monitoring Job can be
 * attached, and attaching a new one cancels the previous one.
 */
package com.ibm.team.connector.scm.cc.ide.ui;

import com.ibm.rational.wvcm.ct.CTInitArgUtils;
import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.interop.InteropStream;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.connector.scm.cc.ide.ui.common.TripleSetStr;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.changesynchostwizard.SyncHostInfo;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.CCProvider;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.IProvider;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropStreams;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzInfo;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCc;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcSync;
import com.ibm.team.connector.scm.client.FB;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.client.JzRepoResource;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IComponentSyncManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.Resource;
import javax.wvcm.Stream;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPage;

/**
 * It represents a synchronized stream and interfaces with the Interop manager class for some of the functions.  The Synchronized Stream is in charge of keeping the synch status of a single stream.
 * 
 * 
 */
public class SynchronizedStream implements ISynchronizedStream {

	/**
	 * It represents the selected streams
	 */
	private InteropStreams m_interopStreams;
	/**
	 * Returned by the stream-name getters when there is no wrapped object or no stream, so callers
	 * always get text they can display instead of null.
	 */
	private static final String VAL_NOT_FOUND_MSG = Messages.SynchronizedStream_NO_VALUE_MSG;
	/**
	 * Background monitoring job attached to this stream. setMonJob cancels the old job before
	 * replacing it, and cancelMonitoringJob keeps the reference after cancelling, so getMonJob can
	 * still return a cancelled job.
	 */
	private Job m_monJob;

	/**
	 * It is the default constructor. It assigns default values to members.
	 */
	public SynchronizedStream() {
		// With a null wrapped object, the null-checking getters return the not-found or
		// unknown-status text, while the plain delegating methods need populateFields to have
		// succeeded first.
		m_interopStreams = null;
		m_monJob = null;
	}

	/**
	 * Constructor that assigns members that are passed in.
	 * 
	 * @param streams
	 *            It is an object that has all the info about the synch status of the two streams.
	 */
	public SynchronizedStream(InteropStreams streams) {
		m_interopStreams = streams;
		m_monJob = null;
	}

	/**
	 * Populates the fields of its member m_interopStreams.
	 * 
	 * 
	 * @param jazzCloneStream
	 *            It is the jazz stream.
	 * @param info
	 *            assumed to be an initialized JazzIfnfo.
	 * @param monitor
	 *            It is a progress monitor for both children.
	 * @return bRetVal Whether it succeeded or failed.
	 */
	public boolean populateFields(StreamWrapper jazzCloneStream, JazzInfo info, IProgressMonitor monitor) {
		// reset m_interopStreams member in case we fail in the middle. In that case we don't want to have
		// a half-initialized object.
		m_interopStreams = null;
		// Holds the description of the step in progress, so the catch block can name the step that
		// failed; it stays empty if reading the clone stream's display name throws.
		String task;
		InteropStream stream = null;
		WorkspaceProvider jazzProvider = null;

		boolean bRetVal = false;
		// A null monitor is replaced here so that the SubMonitor conversion and the cancel checks
		// below can run without null tests.
		monitor = normalizeMonitor(monitor);
		// The 100 units are split as 5 for the lookup, 5 for building the InteropStreams, then 45
		// for the merge workspace and 45 for the sync stream.
		SubMonitor subMon = SubMonitor.convert(monitor, 100);
		// lookup the other stream.
		task = InteropConstants.EMPTY_STRING;
		try {
			String cloneStreamName = jazzCloneStream.getDisplayName();
			task = NLS.bind(Messages.SynchronizedStream_FETCHING_INTEROP_TASK_MSG, cloneStreamName);
			subMon.setTaskName(task);
			// The lookup of the matching interop stream for the Jazz clone stream takes the first
			// 5 of the 100 units.
			stream = InteropStream.lookupInteropStream(jazzCloneStream.getStream(), new FB(5, subMon));

			// check cancelation
			if (subMon.isCanceled()) {
				// Cancellation is raised as an exception, so the shared catch block reports it and
				// the method returns false; at this point m_interopStreams is still null from the
				// reset above.
				throw new OperationCanceledException();
			}

			task = NLS.bind(Messages.SynchronizedStream_FETCHING_JAZZ_PROVIDER_TASK_MSG, cloneStreamName);
			subMon.setTaskName(task);
			jazzProvider = stream.thisProvider();
			final Map<String, String> initArgs = jazzProvider.initArgs();
			// Puts the URI of info's Jazz repository into the map returned by initArgs, under the
			// connector's repository key, before the InteropStreams object is built from this
			// provider.
			initArgs.put("com.ibm.team.connector.scm.REPOSITORY_URI", info.getJazzRepo().getRepositoryURI());

			// check cancelation
			if (subMon.isCanceled()) {
				throw new OperationCanceledException();
			}

			// create the InteropStreams object

			m_interopStreams = new InteropStreams(jazzProvider, null, stream, subMon.newChild(5));

			// check cancelation
			if (subMon.isCanceled()) {
				// Once the field has been assigned, each later cancel check clears it again, so a
				// cancelled run does not leave a half-initialized object behind.
				m_interopStreams = null;
				throw new OperationCanceledException();
			}

			m_interopStreams.getInteropStreamObject().thatProvider();

			task = NLS.bind(Messages.SynchronizedStream_FETCHING_CC_WORKSPACE_TASK_MSG, cloneStreamName);
			subMon.setTaskName(task);
			// Fetches the Jazz merge workspace on 45 units and discards the result; the call is
			// made here so that a failure is reported under this step's task name.
			m_interopStreams.getJazzMergeWorkspace(subMon.newChild(45));

			// check cancelation
			if (subMon.isCanceled()) {
				m_interopStreams = null;
				throw new OperationCanceledException();
			}

			task = NLS.bind(Messages.SynchronizedStream_FETCHING_JAZZ_STREAM_TASK_MSG, cloneStreamName);
			subMon.setTaskName(task);
			// Fetches the sync stream on the last 45 units; as with the merge workspace, only
			// success or failure matters here.
			m_interopStreams.getThisSyncStream(subMon.newChild(45));

			// check cancelation
			if (subMon.isCanceled()) {
				m_interopStreams = null;
				throw new OperationCanceledException();
			}

			bRetVal = true;
		} catch (Exception except) {
			// Any failure, including a cancellation, is shown to the user with the running step's
			// name bound into the message, and turns into a false return rather than an exception.
			MessageController.showMessages(NLS.bind(Messages.SynchronizedStream_ERROR_OCCURRED_WHILE_TASK_ERROR, task), 2, 4, except);
			bRetVal = false;
		}

		return bRetVal;
	}

	/**
	 * Returns the good display name for a given resource. It tries to return the display name, but if that fails it tries to return the last segment of the path location
	 * 
	 * @param resource
	 *            It is a generic resource from which we need to extract the name for.
	 * @return the resource display name or the last segment of the resource path location.
	 */
	private static String getDisplayNameForResource(Resource resource) {
		if (resource == null) {
			return InteropConstants.EMPTY_STRING;
		}

		String displayName;

		try {
			displayName = resource.getDisplayName();
		} catch (WvcmException e) {
			displayName = InteropConstants.EMPTY_STRING;
		}
		// An empty or unreadable display name falls back to the last path segment; for example, a
		// resource at a path ending in mergeWs with no display name yields mergeWs. If both reads
		// fail, the result is the empty string.
		if (displayName.equals(InteropConstants.EMPTY_STRING)) {
			try {
				displayName = resource.getPathnameLocation().lastSegment();
			} catch (WvcmException e) {
				displayName = InteropConstants.EMPTY_STRING;
			}
		}
		return displayName;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getThatSyncStreamName(IProgressMonitor monitor) {
		String retVal = VAL_NOT_FOUND_MSG;

		if (m_interopStreams != null) {
			// The ClearCase side is reported by its fully qualified name, unlike
			// getThisSyncStreamName, which uses the display name.
			final StreamWrapper otherStream = m_interopStreams.getCCStreamFromInterop(monitor);

			if (otherStream != null) {
				retVal = otherStream.getFullyQualifiedName();
			}
		}

		return retVal;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getThatSyncWorkspaceName(IProgressMonitor monitor) {
		// Needs m_interopStreams to be set; a null workspace coming back from it gives the empty
		// string through getDisplayNameForResource.
		return getDisplayNameForResource(m_interopStreams.getClearCaseSyncWorkspace(monitor));
	}

	/**
	 * {@inheritDoc}
	 */
	public String getThisCloneWorkspaceName(IProgressMonitor monitor) {
		return getDisplayNameForResource(m_interopStreams.getJazzCloneWorkspace(monitor));
	}

	/**
	 * {@inheritDoc}
	 */
	public String getStatusMsg() {
		// getStatus dereferences the wrapped object directly, so it is called only when that
		// object exists; a null status also falls back to the unknown-status text.
		IInteropStatus status = (m_interopStreams != null) ? getStatus() : null;

		if (m_interopStreams != null && status != null) {
			return status.getStatusMsg();
		}
		return Messages.SynchronizedStream_UNKNOWN_STATUS_MSG;
	}

	/**
	 * {@inheritDoc}
	 */
	public IInteropStatus getStatus() {
		return m_interopStreams.getStatus();
	}

	/**
	 * {@inheritDoc}
	 */
	public Map<String, String> getPaths(boolean bOtherRoots, IProgressMonitor monitor) {
		return m_interopStreams.getCloneRoots(bOtherRoots, monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDisplayName() {
		// Passes a null monitor, so the name is the sync stream's display name or the not-found
		// text when nothing is wrapped.
		return this.getThisSyncStreamName(null);
	}

	/**
	 * {@inheritDoc}
	 */
	public IInteropStatus synchronizeStreamsNow(boolean clearNewRoots, IProgressMonitor monitor) throws InteropWrappedException {
		// Returns null instead of throwing when nothing is wrapped, so callers must handle a null
		// status.
		IInteropStatus status = null;

		if (m_interopStreams != null) {
			status = m_interopStreams.synchronizeStreams(clearNewRoots, monitor);
		}

		return status;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setNewClearCaseStream(final String value, final IProgressMonitor monitor) {
		m_interopStreams.setNewClearCaseStream(value, monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public void createNewThatSyncWorkspace(final Map<String, String> newInitArgs, final IProgressMonitor monitor) {
		m_interopStreams.newThatSyncWs(newInitArgs, monitor);
	}

	/**
	 * It represents the init arguments of the CC provider (aka thatProvider).
	 * 
	 * @return the init arguments.
	 */
	public Map<String, String> getThatProviderInitArgs() {

		return m_interopStreams.getThatProviderInitArgs();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getThisSyncStreamName(IProgressMonitor monitor) {
		String retVal = VAL_NOT_FOUND_MSG;

		if (m_interopStreams != null) {
			final StreamWrapper thisStream = m_interopStreams.getThisSyncStream(monitor);

			if (thisStream != null) {
				retVal = thisStream.getDisplayName();
			}
		}

		return retVal;
	}

	/**
	 * {@inheritDoc}
	 */
	public void unreseveCCStream(final IProgressMonitor monitor) {
		m_interopStreams.unreserveCCStream(monitor);
	}

	/**
	 * It represents the init arguments of the jazz provider (aka thisProvider).
	 * 
	 * @return the init arguments.
	 */
	public Map<String, String> getThisProviderInitArgs() {
		return m_interopStreams.getThisProviderInitArgs();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setThatProviderInitArgs(Map<String, String> map, IProgressMonitor monitor) {
		m_interopStreams.setThatProviderInitArgs(map, monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setThisProviderInitArgs(Map<String, String> map, IProgressMonitor monitor) {
		m_interopStreams.setThisProviderInitArgs(map, monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getThisInternalWorkspaceName(final IProgressMonitor monitor) {
		return getDisplayNameForResource(m_interopStreams.getJazzInternalWorkspace(monitor));
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] getChildren(Object element) {

		// None of these tree callbacks supplies children, an image or a parent; only getLabel
		// returns content, and it ignores its element.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public ImageDescriptor getImageDescriptor(Object element) {

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLabel(Object element) {
		return getDisplayName();
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public Workspace getThatSyncWorkspace(IProgressMonitor monitor) {
		return m_interopStreams.getClearCaseSyncWorkspace(monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public IInteropStatus getUpdatedStatus(IProgressMonitor monitor) {
		return m_interopStreams.getUpdatedStatus(monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public void showSyncHistory(final IProgressMonitor monitor) {
		if (m_interopStreams != null) {
			m_interopStreams.showSyncHistory(monitor);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void openBuildDefinition(final IWorkbenchPage page, final IProgressMonitor monitor) {
		if (m_interopStreams != null) {
			m_interopStreams.openBuildDefinition(page, monitor);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void openLatestBuildDetails(final IWorkbenchPage page, final IProgressMonitor monitor) {
		if (m_interopStreams != null) {
			m_interopStreams.openLatestBuildDetails(page, monitor);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Workspace getThisSyncWorkspace() {
		return m_interopStreams.getJazzSyncWorkspace();
	}

	/**
	 * {@inheritDoc}
	 */
	public Workspace getThisInternalWorkspace(final IProgressMonitor monitor) {
		return m_interopStreams.getJazzInternalWorkspace(monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public Workspace getThisMergeWorkspace(final IProgressMonitor monitor) {
		return m_interopStreams.getJazzMergeWorkspace(monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getThisMergeWorkspaceName(IProgressMonitor monitor) {
		return getDisplayNameForResource(getThisMergeWorkspace(monitor));
	}

	/**
	 * Replaces a null monitor with a NullProgressMonitor so that SubMonitor conversion and
	 * progress calls work for callers that pass null.
	 */
	private static IProgressMonitor normalizeMonitor(IProgressMonitor monitor) {
		if (monitor == null) {
			return new NullProgressMonitor();
		}
		return monitor;
	}

	/**
	 * {@inheritDoc}
	 */
	public void createNewJazzMergeWorkspace(String newMergeWsName, IProgressMonitor monitor) {

		monitor = normalizeMonitor(monitor);
		SubMonitor subMon = SubMonitor.convert(monitor);
		// Creating the workspace gets 90 of the 100 units and loading it gets 10. The workspace is
		// then loaded by the name just given, through the Jazz provider's repository.
		subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
		m_interopStreams.newThisMergeWorkspace(newMergeWsName, subMon.newChild(90));
		loadWorkspace(this.getJzProvider().getRepo(), newMergeWsName, this.getJazzProvider(), subMon.newChild(10));
		// After loading, listeners receive an UPDATE_VIEW event with this stream as its source.
		ClearCaseInteropManager.getInstance().fireNotifyEvent(new NotifyEvents(EventTypes.UPDATE_VIEW, this));
		subMon.done();
	}

	/**
	 * {@inheritDoc}
	 */
	public void importRoots(final Collection<String> rootPaths, final IProgressMonitor monitor) {
		m_interopStreams.importRoots(rootPaths, monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public void exportRoots(final Collection<String> rootPaths, final IProgressMonitor monitor) {
		m_interopStreams.exportRoots(rootPaths, monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public InteropCore.InteropStreamOperation getLastOperation() {
		return m_interopStreams.getLastOperation();
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<String> getUnprocessedArguments(IProgressMonitor monitor) {
		return m_interopStreams.getUnprocessedArguments(monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public int hashCode() {
		// Hashing and equality depend only on the wrapped object; the monitoring job plays no
		// part. Two wrappers around equal InteropStreams are therefore equal, and so are two empty
		// wrappers.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_interopStreams == null) ? 0 : (m_interopStreams.hashCode()));
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares exact classes, so an instance of a subclass never equals a plain
		// SynchronizedStream.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SynchronizedStream other = (SynchronizedStream) obj;
		if (m_interopStreams == null) {
			if (other.m_interopStreams != null) {
				return false;
			}
		} else if (!m_interopStreams.equals(other.m_interopStreams)) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void refreshInteropStreams(final ISynchronizedStream synchronizedStream) {
		// Takes over the other stream's wrapped object by reference, so both wrappers then share
		// it and, because equality uses it, compare equal.
		m_interopStreams = synchronizedStream.getInteropStreamsObject();
	}

	public InteropStreams getInteropStreamsObject() {
		return m_interopStreams;
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeRoots(ArrayList<String> list, boolean bImporting, IProgressMonitor monitor) {
		m_interopStreams.removeRoots(list, bImporting, monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getThisSyncWorkspaceName() {
		return getDisplayNameForResource(m_interopStreams.getJazzSyncWorkspace());
	}

	/**
	 * {@inheritDoc}
	 */
	public void restartSyncEngine(IProgressMonitor monitor) {
		m_interopStreams.restartSyncEngine(monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public void createBuildPasswordFile(String password, IProgressMonitor monitor) {
		m_interopStreams.createBuildPasswordFile(password, monitor);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean deleteSyncStream(IProgressMonitor monitor) {
		return m_interopStreams.deleteSyncStream(monitor);
	}

	public void setMonJob(Job monJob) {
		// The previous job is cancelled before the reference is overwritten, because afterwards
		// this object can no longer reach it.
		this.cancelMonitoringJob();
		this.m_monJob = monJob;
	}

	public Job getMonJob() {
		return m_monJob;
	}

	public void cancelMonitoringJob() {
		if (m_monJob != null) {
			m_monJob.cancel();
		}
	}

	public IProvider getCtProvider() {
		return (m_interopStreams != null) ? m_interopStreams.getCtProvider() : null;
	}

	public IProvider getJazzProvider() {
		return (m_interopStreams != null) ? m_interopStreams.getJazzProvider() : null;
	}

	/**
	 * Narrows the Jazz provider's workspace provider to JzProvider, or returns null when it is
	 * another type. It needs getJazzProvider to return non-null, which in turn needs the wrapped
	 * object. The sync-host, install-location and template getters below all go through it.
	 */
	private JzProvider getJzProvider() {
		final IProvider provider = this.getJazzProvider();
		final WorkspaceProvider wProvider = provider.getWProvider();
		if (wProvider instanceof JzProvider) {
			return (JzProvider) wProvider;
		} else {
			return null;
		}
	}

	public String getBuildEngineSleepTime() {
		return getJzProvider().getBuildEngineSleepTime();
	}

	public String getInstallLocation() {
		return getJzProvider().getInstallLocation();
	}

	public void setInstallLocation(String installLocation, IProgressMonitor monitor) throws WvcmException {
		// Delegates to the static overload, so the same update can also be applied to an
		// InteropStreams that has no wrapper.
		SynchronizedStream.setInstallLocation(m_interopStreams, installLocation, monitor);
	}

	/**
	 * This method gets the BuildClient object associated with this InteropStream object.
	 */
	static public BuildClientForCcSync getBuildClientObject(InteropStreams stream) {
		// Builds a new build client around the interop stream object on every call; nothing is
		// cached between calls.
		return new BuildClientForCcSync(stream.getInteropStreamObject());
	}

	static public void setInstallLocation(InteropStreams stream, String installLocation, IProgressMonitor monitor) throws WvcmException {
		getBuildClientObject(stream).setInstallLocation(installLocation, new FB(100, monitor));
	}

	public String getClearCaseCIComment() {
		// The checkin comment is read from the ClearCase-side provider init args rather than
		// stored in this object.
		final Map<String, String> map = m_interopStreams.getThatProviderInitArgs();
		final String retVal = CTInitArgUtils.getCheckinComment(map);

		return retVal;
	}

	public void setClearCaseCIComment(Map<String, String> map, String comment) {
		// Does not touch m_interopStreams; the caller decides where the updated map is applied.
		CTInitArgUtils.setCheckinComment(map, comment);
	}

	public boolean isSyncStreamLocked(IProgressMonitor monitor) {
		return m_interopStreams.isInteropStreamLocked(monitor);
	}

	public String getSyncUserId(IProgressMonitor monitor) {
		return getJzProvider().getSyncUserId();
	}

	public boolean isImportOnly() {
		return m_interopStreams.isImportOnly();
	}

	public void validateBuildUserPassword(String password) throws InteropWrappedException {
		m_interopStreams.validateBuildUserPw(password);
	}

	public String getWorkItemTemplateId(final IProgressMonitor monitor) {
		final JzProvider jzProvider = getJzProvider();
		String workItemId = jzProvider.getTemplateId();
		// A template id that is still at its initial value is reported as null, so callers can
		// tell an unset template from a configured one.
		if (jzProvider.templateIdHasInitialValue()) {
			workItemId = null;
		}
		return workItemId;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getNumSyncRoots() {
		return m_interopStreams.getNumSyncRoots();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isThatStreamUCM() {
		boolean bIsUCM = false;
		final Map<String, String> map = getThatProviderInitArgs();

		// The IS_UCM_STREAM init arg wins when it is present. Boolean.valueOf gives true only for
		// "true" in any letter case, so "yes" gives false. The wrapped object is asked only when
		// the key is missing.
		if (map.containsKey(CCProvider.providerInitArgs.IS_UCM_STREAM.getKeyString())) {
			bIsUCM = Boolean.valueOf(map.get(CCProvider.providerInitArgs.IS_UCM_STREAM.getKeyString()));
		} else {
			bIsUCM = m_interopStreams.isThatStreamUCM();
		}

		return bIsUCM;
	}

	public String getSyncHostMachineName() {
		return getJzProvider().getSyncHost();
	}

	public String getScriptLocationPrefix() {
		return getJzProvider().getScriptLocationPrefix();
	}

	public String getDefaultScriptLocationPrefix() {
		// The default comes from the build client's message for the script-location-prefix key,
		// not from this stream's settings.
		return BuildClientForCcSync.syncMessage(BuildClientForCc.MSGKEY.SCRIPT_LOC_PREFIX);
	}

	public void changeSyncHost(SyncHostInfo syncHostInfo, IProgressMonitor monitor) throws InteropWrappedException {
		monitor = normalizeMonitor(monitor);
		SubMonitor subMon = SubMonitor.convert(monitor);
		// Validation takes the first 10 of 100 units and runs before anything is changed. The
		// remaining steps follow in order, each on its own share, and a failure in a later step
		// leaves the earlier ones applied.
		subMon.beginTask(InteropConstants.EMPTY_STRING, 100);

		// validate user id and password. 
		// if successful, change the sync host.
		m_interopStreams.validateBuildUserPw(syncHostInfo.getUserId(), syncHostInfo.getUserIdPw(), subMon.newChild(10));
		// user id and password validated successfully..
		Map<String, String> jzMap = new HashMap<String, String>();
		// Only the four sync-host keys go into a fresh map, which is then passed to
		// setThisProviderInitArgs.
		JzProvider.setSyncHost(jzMap, syncHostInfo.getNewSyncHost());
		JzProvider.setInstallLocation(jzMap, syncHostInfo.getInstallLoc());
		JzProvider.setScriptLocationPrefix(jzMap, syncHostInfo.getScriptLoc());
		JzProvider.setSyncUserId(jzMap, syncHostInfo.getUserId());

		Map<String, String> ccMap = new HashMap<String, String>();

		// for alternate storage loc of format: triple set(host:hpath:gpath) stg-selector.
		// examples: triple: host1:D:\ccstg_hi\hi:\\host1\v\vobs_hi stg-selector: host1:hstgloc-110802-090002
		// single: \\host1\v\vobs_hi\stgloc\hidbm\hi.vbs

		if (TripleSetStr.isTripleSetStr(syncHostInfo.getStorageLoc())) {
			// For an alternate storage loc of format: triple set(host:hpath:gpath) stg-selector
			TripleSetStr tripleSet = new TripleSetStr(syncHostInfo.getStorageLoc());
			// For a triple-set string, the stg-selector pathname becomes the storage location, and
			// host, hpath and gpath are stored separately with the triple-set flag turned on.
			CTInitArgUtils.setStgLoc(ccMap, tripleSet.getStgPathname());
			CTInitArgUtils.setUseTripleSet(ccMap, true);
			CTInitArgUtils.setHost(ccMap, tripleSet.getHost());
			CTInitArgUtils.setHpath(ccMap, tripleSet.getHpath());
			CTInitArgUtils.setGpath(ccMap, tripleSet.getGpath());
		} else {
			// just storage loc
			CTInitArgUtils.setStgLoc(ccMap, syncHostInfo.getStorageLoc());
		}

		// The Jazz-side settings are written on 20 units, then the password file on 5, then the
		// new ClearCase sync workspace is created from ccMap on 55.
		setThisProviderInitArgs(jzMap, subMon.newChild(20));

		// write build user password to the new sync host machine.
		createBuildPasswordFile(syncHostInfo.getUserIdPw(), subMon.newChild(5));

		// set new stgloc of alternate storage loc and recreate the ClearCase provider.
		createNewThatSyncWorkspace(ccMap, subMon.newChild(55));

		// The engine restarts only when the host info asks for it; otherwise those 10 units are
		// never used.
		if (syncHostInfo.getStartJBELater()) {
			restartSyncEngine(subMon.newChild(10));
		}
	}

	public void refreshInteropStreamObject(IProgressMonitor monitor) {
		m_interopStreams.refreshInteropStreamObject(monitor);
	}

	public void validateBuildUserIdAndPassword(String userId, String password, IProgressMonitor monitor) throws InteropWrappedException {
		m_interopStreams.validateBuildUserPw(userId, password, monitor);
	}

	public static void loadWorkspace(final ITeamRepository repo, final String workspaceName, final IProvider jazzProvider, IProgressMonitor monitor) {

		monitor = normalizeMonitor(monitor);
		final SubMonitor subMon = SubMonitor.convert(monitor, 100);
		// The connection lookup gets 10 of the 100 units before the loading bracket starts.
		final IWorkspaceConnection connection = getWorkspaceConnection(repo, workspaceName, jazzProvider, subMon.newChild(10));
		final IComponentSyncManager syncMgr = FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncManager();
		final Throwable exception = null;
		try {
			subMon.setTaskName(Messages.ClearCaseInteropManager_LOADING_WORKSPACE_MSG);
			// loading and loadingDone are a pair: the finally block clears the sync manager's
			// loading state for this connection even if activation throws.
			syncMgr.loading(connection);
			FileSystemResourcesPlugin.getActiveWorkspaceManager().activate(connection.getResolvedWorkspace());
		} finally {
			syncMgr.loadingDone(connection);
			subMon.done();
		}

		if (exception != null) {
			MessageController.showError(NLS.bind(Messages.ClearCaseInteropManager_LOADING_WORKSPACE_ERROR, workspaceName), exception);
		}
	}

	private static IWorkspaceConnection getWorkspaceConnection(final ITeamRepository repo, final String workspaceName, final IProvider jazzProvider,
			IProgressMonitor monitor) {
		// Returns null unless exactly one stream or workspace matches the name. For example, two
		// workspaces with the same name give a list size of 2 and no connection. A failed search
		// is shown to the user and leaves the list empty, which also gives null.
		IWorkspaceConnection wsConn = null;
		monitor = normalizeMonitor(monitor);
		final SubMonitor subMon = SubMonitor.convert(monitor, 100);
		subMon.setTaskName(Messages.ClearCaseInteropManager_FETCHING_WORKSPACE_CONN_MSG);
		final IWorkspaceManager wsMan = SCMPlatform.getWorkspaceManager(repo);
		List<IWorkspaceHandle> result = new ArrayList<IWorkspaceHandle>();
		try {
			// The cast expects the Jazz provider's workspace provider to be a JzProvider; a
			// ClassCastException is not caught here.
			final JzProvider jzWProvider = (JzProvider) jazzProvider.getWProvider();
			result = JzRepoResource.findAllStreamsOrWorkspacesByName(jzWProvider, workspaceName, false, subMon.newChild(50));
		} catch (WvcmException except) {
			MessageController.showError(NLS.bind(Messages.ClearCaseInteropManager_SEARCHING_WORKSPACE_ERROR, workspaceName), except);
		}

		if (result.size() == 1) {
			final IWorkspaceHandle workspaceHandle = result.get(0);

			try {
				// The connection fetch takes the other 50 units; a TeamRepositoryException is
				// shown to the user and leaves wsConn null.
				wsConn = wsMan.getWorkspaceConnection(workspaceHandle, subMon.newChild(50));
			} catch (TeamRepositoryException except) {
				MessageController.showError(NLS.bind(Messages.ClearCaseInteropManager_FETCHING_WORKSPACE_CONN_ERROR, workspaceName), except);
			} finally {
				subMon.done();
			}
		}
		subMon.done();
		return wsConn;
	}

	public boolean validateCCStreamName(final String ccStreamName, IProgressMonitor monitor) throws InteropWrappedException {

		monitor = normalizeMonitor(monitor);
		final SubMonitor subMon = SubMonitor.convert(monitor);
		subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
		// The ClearCase-side provider is fetched on 10 units, and the name counts as valid exactly
		// when a lookup by that name on the remaining 90 units returns a stream.
		final IProvider ccProvider = m_interopStreams.fetchCtProviderAlways(subMon.newChild(10));

		final Stream ccStream = ccProvider.lookupStreamFromName(ccStreamName, subMon.newChild(90));

		subMon.done();
		if (ccStream != null) {
			return true;
		}
		return false;
	}

	public boolean isSynchronizationActive(final IProgressMonitor monitor) {
		// Active means the freshly fetched status from getUpdatedStatus is not in a finished
		// state.
		return !getUpdatedStatus(monitor).isFinishedState();
	}

	public boolean isCurrMachineCurrSyncHost() {
		// compare the sync host name from the jazz provider init args with the current machine name.
		return this.getSyncHostMachineName().equals(InteropPlugin.getLocalHost());
	}

	public boolean isCurrMachineCompatibleWithSyncHost() {
		boolean bRetVal = false;

		try {
			// A WvcmException from the compatibility check counts as not compatible.
			bRetVal = getBuildClientObject(this.getInteropStreamsObject()).isThisHostTypeCompatibleWithTheSyncHostType();
		} catch (WvcmException e) {
			bRetVal = false;
		}

		return bRetVal;
	}

	public boolean isRepoIdentical(final ITeamRepository repo) {
		// Uses the equals method of the stored repository to compare it with repo.
		return this.getJzProvider().getRepo().equals(repo);
	}

	public String getStreamLabelFast() {
		return m_interopStreams.getThatStreamLabelFast();
	}

	public void setWorkItemTemplate(final String workItemStr, IProgressMonitor monitor) {
		monitor = normalizeMonitor(monitor);
		final SubMonitor subMon = SubMonitor.convert(monitor);
		subMon.beginTask(InteropConstants.EMPTY_STRING, 100);

		// Blank input leaves the init args unchanged; otherwise only the template id goes into a
		// fresh map, which is passed on.
		if (!TextWithLabelsPart.isStringEmpty(workItemStr)) {
			final Map<String, String> newJazzMap = new HashMap<String, String>();
			JzProvider.setTemplateId(newJazzMap, workItemStr);
			this.setThisProviderInitArgs(newJazzMap, monitor);
		}
		subMon.done();
	}

}
