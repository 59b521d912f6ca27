/*
 * Turns the client's lock caches into REST DTOs and runs lock and unlock requests on behalf of
 * REST callers. Reads take a snapshot of UserLockCache: stream lock reports are nested into
 * stream, component and versionable DTOs, cached shareables become locked-shareable DTOs, and
 * cached owners become contributor name DTOs. Writes resolve each request entry to a workspace
 * connection, component handle and versionable handle. They queue it on a lock or unlock operation
 * and run that operation once, with a DaemonLockDilemmaHandler that answers the owner dilemma with
 * a fixed code taken from the request.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.operations.ILockOperation;
import com.ibm.team.filesystem.client.operations.IUnlockOperation;
import com.ibm.team.filesystem.client.operations.LockDilemmaHandler;
import com.ibm.team.filesystem.client.operations.LockEntry;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLock;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLockDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLockResources;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUnlock;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUnlockResources;
import com.ibm.team.filesystem.client.restproxy.notification.IServerNotificationChannel;
import com.ibm.team.filesystem.common.internal.rest.client.locks.ComponentLockReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.ContributorNameDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.FilesystemRestClientDTOlocksFactory;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockedResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockedShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.StreamLockReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.UnlockResourcesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.VersionableLockDTO;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.CurrentFlowsManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.ShareableCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.UserLockCache;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentLockReport;
import com.ibm.team.scm.common.dto.ILockSearchResult;
import com.ibm.team.scm.common.dto.IStreamLockReport;
import com.ibm.team.scm.common.dto.IVersionableLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class LockedResourcesDTOUtil {

	/**
	 * Registers a listener on the cache's "lock" topic so that every batch of lock events queues
	 * one payload-free refresh event on the notification channel; clients are expected to re-fetch
	 * with getLockedResources.
	 */
	public static void startLockedResourcesRefreshNotification(final IServerNotificationChannel notifier) {
		IListener listener = new IListener() {
			public void handleEvents(List events) {
				notifier.queueNotification("LockedResourcesDTORefreshNotification", IFilesystemRestClient.LockedResourcesDTORefreshEvent.TYPE, new IFilesystemRestClient.LockedResourcesDTORefreshEvent()); //$NON-NLS-1$
			}
		};
		UserLockCache.get().addGenericListener("lock", listener); //$NON-NLS-1$
	}
	
	/**
	 * Builds the DTO from cache contents only, with no server call, which is why the monitor goes
	 * unused.
	 */
	public static LockedResourcesDTO getLockedResources(@SuppressWarnings("unused") IProgressMonitor monitor) {
		LockedResourcesDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createLockedResourcesDTO();
		UserLockCache cache = UserLockCache.get();
		
		result.getTeamLocks().addAll(getStreamLockReportDTOs(cache.getStreamLockReportsCache()));
		
		// The current flows supply names for user-lock streams; a report whose stream has no
		// matching connection is still included, only without a stream name.
		HashSet<IWorkspaceConnection> wcs = CurrentFlowsManager.getCurrentFlows(FileSystemResourcesPlugin.getComponentSyncModel());
		for (IStreamLockReport report : cache.getStreamLockReportsUserCache()) {
			result.getUserLocks().add(getStreamLockReportDTO(findConnection(report.getStream(), wcs), report));
		}
		
		// The user cache and the general shareable cache are appended one after the other with no
		// merging, so the result's list holds the entries of both.
		result.getLockedShareables().addAll(getLockedShareableDTOs(cache.getShareableUserCache()));
		result.getLockedShareables().addAll(getLockedShareableDTOs(cache.getShareableCache()));
		
		for (IContributor contributor : cache.getOwnersCache()) {
			result.getOwners().add(getContributorNameDTO(contributor));
		}
		return result;
	}


	/**
	 * Linear scan matching on item id of the resolved workspace; returns the first match or null
	 * when no connection refers to the workspace.
	 */
	private static IWorkspaceConnection findConnection(IWorkspaceHandle workspace,
			Collection<IWorkspaceConnection> connections) {
		for (IWorkspaceConnection wc : connections) {
			if (wc.getResolvedWorkspace().sameItemId(workspace)) {
				return wc;
			}
		}
		return null;
	}

	/**
	 * Flattens a map of connection to search result into one list, producing one DTO per report;
	 * every report under a key is labelled with that key's connection.
	 */
	private static Collection<StreamLockReportDTO> getStreamLockReportDTOs(HashMap<IWorkspaceConnection, ILockSearchResult> reports) {
		Collection<StreamLockReportDTO> result = new ArrayList<StreamLockReportDTO>();
		for (Map.Entry<IWorkspaceConnection, ILockSearchResult> value : reports.entrySet()) {
			for (IStreamLockReport report : value.getValue().getReports()) {
				result.add(getStreamLockReportDTO(value.getKey(), report));
			}
		}
		return result;
	}
	
	/**
	 * The stream item id always comes from the report, while the name needs a connection; callers
	 * may pass null, which leaves the name unset.
	 */
	public static StreamLockReportDTO getStreamLockReportDTO(IWorkspaceConnection wc, IStreamLockReport report) {
		StreamLockReportDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createStreamLockReportDTO();
		result.setStreamItemId(report.getStream().getItemId().getUuidValue());
		if (wc != null) {
			result.setStreamName(wc.getName());
		}
		for (IComponentLockReport clr : report.getComponentLocks()) {
			result.getComponentLockReports().add(getComponentLockReportDTO(clr));
		}
		return result;
	}

	/**
	 * Copies the component id and converts each versionable lock in report order.
	 */
	private static ComponentLockReportDTO getComponentLockReportDTO(IComponentLockReport report) {
		ComponentLockReportDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createComponentLockReportDTO();
		result.setComponentItemId(report.getComponent().getItemId().getUuidValue());
		for (IVersionableLock lock : report.getLocks()) {
			result.getVersionableLocks().add(getVersionableLockDTO(lock));
		}
		return result;
	}

	private static VersionableLockDTO getVersionableLockDTO(IVersionableLock lock) {
		VersionableLockDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createVersionableLockDTO();
		result.setContributorItemId(lock.getVersionable().getItemId().getUuidValue());
		result.setVersionableItemId(lock.getVersionable().getItemId().getUuidValue());
		return result;
	}
	
	/**
	 * Each map entry becomes one DTO that carries the shareable plus the ids of its versionable,
	 * component and stream from the cached info.
	 */
	private static Collection<LockedShareableDTO> getLockedShareableDTOs(HashMap<IShareable, ShareableCache.ShareableInfo> cache) {
		Collection<LockedShareableDTO> result = new ArrayList<LockedShareableDTO>();
		for (Map.Entry<IShareable, ShareableCache.ShareableInfo> entry : cache.entrySet()) {
			LockedShareableDTO dto = FilesystemRestClientDTOlocksFactory.eINSTANCE.createLockedShareableDTO();
			dto.setLockedShareable(CoreUtil.translateShareable(entry.getKey()));
			dto.setVersionableItemId(entry.getValue().versionable.getItemId().getUuidValue());
			dto.setComponentItemId(entry.getValue().component.getItemId().getUuidValue());
			// The stream id is read from the connection's resolved workspace, so the cached info
			// must hold a live connection here.
			dto.setStreamItemId(entry.getValue().stream.getResolvedWorkspace().getItemId().getUuidValue());
			result.add(dto);
		}
		return result;
	}
	
	private static ContributorNameDTO getContributorNameDTO(IContributor contributor) {
		ContributorNameDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createContributorNameDTO();
		result.setContributorItemId(contributor.getItemId().getUuidValue());
		result.setName(contributor.getName());
		return result;
	}
	
	/**
	 * Validates the request, queues every lock on one operation, then runs it once; a client
	 * failure is rethrown as a TeamRepositoryException with the client's error message.
	 */
	public static void postLockResources(ParmsLockResources parms, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		parms.validate("lockResources"); //$NON-NLS-1$
		// Progress is budgeted at two units per lock but only one is consumed per lock for
		// connection lookup; for example 3 locks give 6 units, 3 used, then the budget is reset
		// for the run.
		progress.setWorkRemaining(parms.locks.length * 2);
		
		// A null handler configuration selects the default dilemma code 2.
		ILockOperation lockOperation = IOperationFactory.instance.getLockOperation(getLockDilemmaHandler(null));
		
		for (ParmsLock lock : parms.locks) {
			IWorkspaceConnection connection = lock.workspace.getWorkspaceConnection(progress.newChild(1));
			ITeamRepository repo = CommonUtil.getTeamRepository(lock.workspace.repositoryUrl);
			IComponentHandle componentHandle = CommonUtil.createComponentHandle(repo, lock.componentItemId);
			IVersionableHandle versionableHandle = lock.versionable.getVersionableHandle(repo);
			// Only queues the request; nothing reaches the server until run is called below.
			lockOperation.lock(connection, componentHandle, versionableHandle);
		}
		
		// The run gets its own fresh budget of 100 units regardless of how many locks were queued.
		progress.setWorkRemaining(100);
		try {
			lockOperation.run(progress.newChild(100));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		}
	}
	
	/**
	 * Same flow as postLockResources, but the dilemma answer comes from the request and a
	 * cancelled run is reported in the result instead of thrown.
	 */
	public static UnlockResourcesResultDTO postUnlockResources(ParmsUnlockResources parms, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		parms.validate("unlockResources"); //$NON-NLS-1$
		progress.setWorkRemaining(parms.locks.length * 2);
		
		// The handler is kept in a local so its captured lock entries can be read if the run is
		// cancelled.
		DaemonLockDilemmaHandler handler = getLockDilemmaHandler(parms.lockDilemmaHandler);
		IUnlockOperation unlockOperation = IOperationFactory.instance.getUnlockOperation(handler);
		
		UnlockResourcesResultDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createUnlockResourcesResultDTO();
		
		for (ParmsUnlock lock : parms.locks) {
			IWorkspaceConnection connection = lock.workspace.getWorkspaceConnection(progress.newChild(1));
			ITeamRepository repo = CommonUtil.getTeamRepository(lock.workspace.repositoryUrl);
			IComponentHandle componentHandle = CommonUtil.createComponentHandle(repo, lock.componentItemId);
			IVersionableHandle versionableHandle = lock.versionable.getVersionableHandle(repo);
			// The contributor is optional; it stays null unless the request names one.
			IContributorHandle contributorHandle = null;
			if (lock.contributorItemId != null) {
				contributorHandle = CommonUtil.createContributorHandle(repo, lock.contributorItemId);
			}
			unlockOperation.unlock(connection, componentHandle, versionableHandle, contributorHandle);
		}
		
		progress.setWorkRemaining(100);
		try {
			unlockOperation.run(progress.newChild(100));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch (OperationCanceledException e) {
			result.getCurrentUserDoesntOwnLocks().addAll(getLockEntryDTOs(handler.locks));
			result.setCancelled(true);
		}
		
		return result;
	}

	/**
	 * Flattens the per-repository lists into one DTO list, one DTO per entry.
	 */
	private static Collection<LockEntryDTO> getLockEntryDTOs(Map<ITeamRepository, List<LockEntry>> locks) {
		List<LockEntryDTO> result = new ArrayList<LockEntryDTO>();
		for (List<LockEntry> lockEntries : locks.values()) {
			for (LockEntry lockEntry : lockEntries) {
				LockEntryDTO dto = FilesystemRestClientDTOlocksFactory.eINSTANCE.createLockEntryDTO();
				// The repository field is filled with the repository URI, not an item UUID.
				dto.setRepositoryItemId(lockEntry.getRepository().getRepositoryURI());
				dto.setWorkspaceItemId(lockEntry.getStream().getItemId().getUuidValue());
				dto.setComponentItemId(lockEntry.getComponent().getItemId().getUuidValue());
				dto.setVersionableItemId(lockEntry.getVersionable().getItemId().getUuidValue());
				result.add(dto);
			}
		}
		return result;
	}
	
	/**
	 * Maps the request's text answer to an int code: missing parms or a null value give 2,
	 * "continue" gives 0, "cancel" gives 1 and "no" gives 3. Any other string throws
	 * IllegalArgumentException.
	 */
	private static DaemonLockDilemmaHandler getLockDilemmaHandler(ParmsLockDilemmaHandler lockDilemmaHandlerParms) {
		int currentUserDoesntOwnLock = 2;
		if (lockDilemmaHandlerParms == null) {
			currentUserDoesntOwnLock = 2;
		} else if ("continue".equals(lockDilemmaHandlerParms.currentUserDoesntOwnLock)) { //$NON-NLS-1$
			currentUserDoesntOwnLock = 0;
		} else if (lockDilemmaHandlerParms.currentUserDoesntOwnLock == null) {
			currentUserDoesntOwnLock = 2;
		} else if ("cancel".equals(lockDilemmaHandlerParms.currentUserDoesntOwnLock)) { //$NON-NLS-1$
			currentUserDoesntOwnLock = 1;
		} else if ("no".equals(lockDilemmaHandlerParms.currentUserDoesntOwnLock)) { //$NON-NLS-1$
			currentUserDoesntOwnLock = 3;
		} else {
			throw new IllegalArgumentException(NLS.bind("Invalid value {0} of {1} must be one of {2}, {3}, {4} or {5}", //$NON-NLS-1$
					new Object[] {lockDilemmaHandlerParms.currentUserDoesntOwnLock,
										"currentuserDoesntOwnLock", //$NON-NLS-1$
										"cancel", "continue", "no", "fail"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		DaemonLockDilemmaHandler lockDilemmaHandler = new DaemonLockDilemmaHandler(currentUserDoesntOwnLock);
		return lockDilemmaHandler;
	}
	
	/**
	 * Lock dilemma handler that answers every owner dilemma with the code chosen at construction
	 * and remembers what it was asked about.
	 */
	static class DaemonLockDilemmaHandler extends LockDilemmaHandler {
		public Map<ITeamRepository, List<LockEntry>> locks;
		int currentUserDoesntOwnLock;

		public DaemonLockDilemmaHandler(int currentUserDoesntOwnLock) {
			this.currentUserDoesntOwnLock = currentUserDoesntOwnLock;
		}

		@Override
		public int currentUserDoesntOwnLock(Map<ITeamRepository, List<LockEntry>> locks) {
			// Overwrites any earlier value, so only the map from the most recent callback is kept.
			this.locks = locks;
			return currentUserDoesntOwnLock;
		}
	}
}
