/*
 * Builds the lock data sent to REST clients and runs lock, unlock and lock-transfer requests for
 * them. getLockedResources reads the shared UserLockCache and turns its team lock reports, user
 * lock reports, locked shareables and lock owners into one LockedResourcesDTO. The three post
 * methods share one pattern. Each builds a DaemonLockDilemmaHandler from the request's dilemma
 * settings, queues every requested lock on an operation from IOperationFactory, and then runs it.
 * If the run throws OperationCanceledException, the entries the handler recorded are copied into
 * the result, which is marked cancelled. startLockedResourcesRefreshNotification links lock
 * changes in the cache to a client notification.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.rest.util.CoreUtil;
import com.ibm.team.filesystem.client.operations.ILockOperation;
import com.ibm.team.filesystem.client.operations.ITransferLockOperation;
import com.ibm.team.filesystem.client.operations.IUnlockOperation;
import com.ibm.team.filesystem.client.operations.LockDilemmaHandler;
import com.ibm.team.filesystem.client.operations.LockEntry;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLock;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLockDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLockResources;
import com.ibm.team.filesystem.client.rest.parameters.ParmsTransferLock;
import com.ibm.team.filesystem.client.rest.parameters.ParmsTransferLockResources;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUnlock;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUnlockResources;
import com.ibm.team.filesystem.client.restproxy.notification.IServerNotificationChannel;
import com.ibm.team.filesystem.common.internal.rest.client.locks.FilesystemRestClientDTOlocksFactory;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockResourcesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockedResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.LockedShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.StreamLockReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.UnlockResourcesResultDTO;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.CurrentFlowsManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.ShareableCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.UserLockCache;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ILockSearchResult;
import com.ibm.team.scm.common.dto.IStreamLockReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * All members are static, so the only state shared between calls is what UserLockCache, the
 * operations and each per-request handler hold.
 */
public class LockedResourcesDTOUtil {
	
    /**
     * Registers a listener that queues a refresh notification to the client on lock changes.
     */
    public static void startLockedResourcesRefreshNotification(final IServerNotificationChannel notifier) {
    	// The listener ignores the event list it receives and queues one notification for each
    	// batch of events.
    	IListener listener = new IListener() {
             public void handleEvents(final List eventNotifications) {
                 // The queued event carries no lock data, so a receiver must read the current
                 // state again, for example through getLockedResources.
                 notifier.queueNotification("LockedResourcesDTORefreshNotification", //$NON-NLS-1$
                         IFilesystemRestClient.LockedResourcesDTORefreshEvent.TYPE,
                         new IFilesystemRestClient.LockedResourcesDTORefreshEvent());
             }
         };

    	// Each call registers a new listener object under the "lock" key, and nothing in this
    	// class removes it.
    	UserLockCache.get().addGenericListener("lock", listener); //$NON-NLS-1$
     }
    
    /**
     * Builds the result in a fixed order: team locks, then user locks with their stream
     * connections, then locked shareables, then owners. Building user locks first matters because
     * it fills the set of current users that the owner entries are checked against.
     */
    public static LockedResourcesDTO getLockedResources(IProgressMonitor monitor) {
    	LockedResourcesDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createLockedResourcesDTO();
    	
    	UserLockCache cache = UserLockCache.get();
    	// Every report of every cached search result becomes one DTO, paired with the connection
    	// that is its map key.
    	result.getTeamLocks().addAll(getStreamLockReportDTOs(cache.getStreamLockReportsCache()));
    	
    	//todo: need to be sure there are no cases where the current flows list doesn't have the workspace (i.e. stream was closed, delivered, etc.)
    	Set<IWorkspaceConnection> wcs = CurrentFlowsManager.getOutgoingCurrentStreamFlows(FileSystemResourcesPlugin.getComponentSyncModel());
    	// Item ids of contributors logged in on repositories whose streams matched a user lock
    	// report; used to flag owners as the current user.
    	Set<UUID> currentUsers = new HashSet<UUID>();
    	
    	// A report whose stream matches no outgoing flow connection is still added below, with a
    	// null connection, and contributes no current user.
    	for (IStreamLockReport report: cache.getStreamLockReportsUserCache()) {
    		IWorkspaceConnection connection = findConnection(report.getStream(), wcs);
    		if (connection != null) {
	    		// Skips repositories with no logged-in contributor, so the item id is read only
	    		// when one exists.
	    		if (connection.teamRepository().loggedInContributor() != null) {
	    			currentUsers.add(connection.teamRepository().loggedInContributor().getItemId());
	    		}
    		}
    		result.getUserLocks().add(CoreUtil.getStreamLockReportDTO(connection, report));
    	}
    	
    	// User-cache shareables come before team-cache shareables, and nothing merges them, so a
    	// shareable present in both maps yields two DTOs.
    	result.getLockedShareables().addAll(getLockedShareableDTOs(cache.getShareableUserCache()));
    	result.getLockedShareables().addAll(getLockedShareableDTOs(cache.getShareableCache()));
    	
    	// An owner is flagged as current only if its id was collected above. For example, if owner
    	// A is logged in on the repository of a matched stream but owner B appears only in team
    	// locks, A is flagged true and B false.
    	for (IContributor contributor : cache.getOwnersCache()) {
    		result.getOwners().add(CoreUtil.getContributorNameDTO(contributor.getItemId(), contributor, currentUsers.contains(contributor.getItemId())));
    	}
    	
        return result;
    }
    
    /**
     * Linear search that returns the first connection whose resolved workspace has the same item
     * id as the handle, or null when none matches or the collection is empty.
     */
    private static IWorkspaceConnection findConnection(IWorkspaceHandle workspace, Collection<IWorkspaceConnection> connections) {
    	for (IWorkspaceConnection wc : connections) {
    		if (wc.getResolvedWorkspace().sameItemId(workspace)) {
    			return wc;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Flattens the map, so a connection with three reports yields three DTOs, each built with that
     * connection.
     */
    private static Collection<StreamLockReportDTO> getStreamLockReportDTOs(Map<IWorkspaceConnection, ILockSearchResult> map) {
    	Collection<StreamLockReportDTO> result = new ArrayList<StreamLockReportDTO>();
    	
    	for (Map.Entry<IWorkspaceConnection, ILockSearchResult> value: map.entrySet()) {
    		for (IStreamLockReport report : value.getValue().getReports()) {
    			result.add(CoreUtil.getStreamLockReportDTO(value.getKey(), report));
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Each entry becomes one DTO that holds the translated shareable plus the versionable,
     * component and stream item ids as UUID strings. This relies on the ShareableInfo's
     * versionable, component and stream all being set.
     */
    private static Collection<LockedShareableDTO> getLockedShareableDTOs(Map<IShareable, ShareableCache.ShareableInfo> cache) {
    	Collection<LockedShareableDTO> result = new ArrayList<LockedShareableDTO>();
    	
    	for (Map.Entry<IShareable, ShareableCache.ShareableInfo> entry : cache.entrySet()) {
    		LockedShareableDTO dto = FilesystemRestClientDTOlocksFactory.eINSTANCE.createLockedShareableDTO();
    		dto.setLockedShareable(CoreUtil.translateShareable(entry.getKey()));
    		dto.setVersionableItemId(entry.getValue().versionable.getItemId().getUuidValue());
    		dto.setComponentItemId(entry.getValue().component.getItemId().getUuidValue());
    		dto.setStreamItemId(entry.getValue().stream.getResolvedWorkspace().getItemId().getUuidValue());
    		
    		result.add(dto);
    	}
    	
    	return result;
    }
    
	/**
	 * Progress is split 25/75 between resolving the requested transfers and running the operation.
	 * Only OperationCanceledException is turned into a result; a TeamRepositoryException from
	 * resolving or running the operation propagates to the caller.
	 */
	public static LockResourcesResultDTO postTransferLockResources(ParmsTransferLockResources parms, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
    	DaemonLockDilemmaHandler handler = getLockDilemmaHandler(parms.lockDilemmaHandler);
    	ITransferLockOperation transferLockOperation = IOperationFactory.instance.getTransferLockOperation(handler);
    	LockResourcesResultDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createLockResourcesResultDTO();
    	
    	// for each lock, resolve stuff and add to operation
    	SubMonitor loopProgress = progress.newChild(25).setWorkRemaining(parms.locks.length * 10);
    	for (ParmsTransferLock lock : parms.locks) {
    		IWorkspaceConnection connection = lock.workspace.getWorkspaceConnection(loopProgress.newChild(5));
    		ITeamRepository repo = CommonUtil.getTeamRepository(lock.workspace.repositoryUrl);
    		IComponentHandle componentHandle = CommonUtil.createComponentHandle(repo, lock.componentItemId);
    		IVersionableHandle versionableHandle = lock.versionable.getVersionableHandle(repo);
    		// The source contributor stays null when the id is null or empty, while a target
    		// contributor handle is always created from targetContributorItemId.
    		IContributorHandle sourceContributorHandle = null;
    		IContributorHandle targetContributorHandle = CommonUtil.createContributorHandle(repo, lock.targetContributorItemId);
    		if (lock.contributorItemId != null && lock.contributorItemId.length() > 0) {
    			sourceContributorHandle = CommonUtil.createContributorHandle(repo, lock.contributorItemId);
    		}
    		
    		// A source workspace selects the six-argument transfer overload; without one, only the
    		// target connection is passed.
    		if (lock.sourceWorkspace != null) {
    			IWorkspaceConnection sourceWorkspace = lock.sourceWorkspace.getWorkspaceConnection(loopProgress.newChild(5));
    			transferLockOperation.transfer(sourceWorkspace, connection, componentHandle, versionableHandle, sourceContributorHandle, targetContributorHandle);
    		} else {
	    		transferLockOperation.transfer(connection, componentHandle, versionableHandle, sourceContributorHandle, targetContributorHandle);
    		}
    	}
    	
    	// Fixes the run's share at the 75 units that remain after the 25-unit resolution child.
    	progress.setWorkRemaining(75);
    	try {
    		transferLockOperation.run(progress.newChild(75));
    	} catch (OperationCanceledException e) {
    		// Each map is null unless the handler's matching callback ran before cancellation, so
    		// the result lists only what the handler recorded.
    		if (handler.locks != null) {
    			result.getCurrentUserDoesntOwnLocks().addAll(getLockEntryDTOs(handler.locks));
    		}
    		if (handler.incomingChanges != null) {
    			result.getIncomingChangesToLockedFiles().addAll(getLockEntryDTOs(handler.incomingChanges));
    		}
    		result.setCancelled(true);
    	}
    	
    	return result;
	}

	/**
	 * Each requested lock takes one of three forms: the whole workspace when neither versionable
	 * nor component is given, a component (optionally with its hierarchy) when only the component
	 * is given, or a single versionable in a component.
	 */
	public static LockResourcesResultDTO postLockResources(
			ParmsLockResources parms, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Replaces the initial 100 with 2 units per lock, one for the workspace connection and one
		// for an optional source connection; for example, 3 locks give 6 units.
		progress.setWorkRemaining(parms.locks.length * 2);
    	DaemonLockDilemmaHandler handler = getLockDilemmaHandler(parms.lockDilemmaHandler);
    	ILockOperation lockOperation = IOperationFactory.instance.getLockOperation(handler);
    	LockResourcesResultDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createLockResourcesResultDTO();
    	
    	// for each lock, resolve stuff and add to operation
    	for (ParmsLock lock : parms.locks) {
    		IWorkspaceConnection connection = lock.workspace.getWorkspaceConnection(progress.newChild(1));
    		ITeamRepository repo = CommonUtil.getTeamRepository(lock.workspace.repositoryUrl);
    		
    		// The versionable is checked first, so a versionable lock always uses the component id
    		// as well.
    		if (lock.versionable == null) {
    			if (lock.componentItemId == null) {
    				lockOperation.lock(connection);
    			} else {
    				IComponentHandle component = CommonUtil.createComponentHandle(repo, lock.componentItemId);
    				lockOperation.lock(connection, component);
    				// Besides the component itself, queues a lock for every component in the
    				// flattened hierarchy map; this hierarchy call is not given a progress
    				// monitor.
    				if (lock.lockComponentHierarchy) {
    					IComponentHierarchyResult hierarchy = connection.getComponentHierarchy(Collections.singleton(component));
    					Collection<IComponentHandle> handles = hierarchy.getFlattenedElementsMap().values();
    					for (IComponentHandle handle : handles) {
    						lockOperation.lock(connection, handle);
    					}
    				}
    			}
    		} else {
    			// In the versionable case componentItemId is always turned into a handle, so the
    			// request must supply it.
    			IComponentHandle componentHandle = CommonUtil.createComponentHandle(repo, lock.componentItemId);
    			IVersionableHandle versionableHandle = lock.versionable.getVersionableHandle(repo);
    			if (lock.sourceWorkspace != null) {
    				IWorkspaceConnection sourceWorkspace = lock.sourceWorkspace.getWorkspaceConnection(progress.newChild(1));
    				lockOperation.lock(sourceWorkspace, connection, componentHandle, versionableHandle);
    			} else {
    				lockOperation.lock(connection, componentHandle, versionableHandle);
    			}
    		}
    	}
    	
    	// Rescales whatever parent progress is left after the loop to 100 units and gives all of
    	// it to the run.
    	progress.setWorkRemaining(100);
    	try {
    		lockOperation.run(progress.newChild(100));
    	} catch (OperationCanceledException e) {
    		if (handler.locks != null) {
    			result.getCurrentUserDoesntOwnLocks().addAll(getLockEntryDTOs(handler.locks));
    		}
    		if (handler.incomingChanges != null) {
    			result.getIncomingChangesToLockedFiles().addAll(getLockEntryDTOs(handler.incomingChanges));
    		}
    		result.setCancelled(true);
    	}
    	
    	return result;
	}

	/**
	 * Mirrors postLockResources, except that a contributor can be named for versionable unlocks
	 * and the result reports only lock-ownership entries.
	 */
	public static UnlockResourcesResultDTO postUnlockResources(
			ParmsUnlockResources parms, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Two units per lock, as in postLockResources: one for the workspace connection and one
		// for an optional source connection.
		progress.setWorkRemaining(parms.locks.length * 2);
    	DaemonLockDilemmaHandler handler = getLockDilemmaHandler(parms.lockDilemmaHandler);
    	IUnlockOperation unlockOperation = IOperationFactory.instance.getUnlockOperation(handler);
    	UnlockResourcesResultDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createUnlockResourcesResultDTO();
    	
    	// for each lock, resolve stuff and add to operation
    	for (ParmsUnlock lock : parms.locks) {
    		IWorkspaceConnection connection = lock.workspace.getWorkspaceConnection(progress.newChild(1));
    		ITeamRepository repo = CommonUtil.getTeamRepository(lock.workspace.repositoryUrl);
    		if (lock.versionable == null) {
    			if (lock.componentItemId == null) {
    				unlockOperation.unlock(connection);
    			} else {
    				IComponentHandle component = CommonUtil.createComponentHandle(repo, lock.componentItemId);
    				unlockOperation.unlock(connection, component);
    				// Queues an unlock for every component in the flattened hierarchy map, in
    				// addition to the component itself.
    				if (lock.unlockComponentHierarchy) {
    					IComponentHierarchyResult hierarchy = connection.getComponentHierarchy(Collections.singleton(component));
    					Collection<IComponentHandle> handles = hierarchy.getFlattenedElementsMap().values();
    					for (IComponentHandle handle : handles) {
    						unlockOperation.unlock(connection, handle);
    					}
    				}
    				unlockOperation.unlock(connection, CommonUtil.createComponentHandle(repo, lock.componentItemId));
    			}
    		} else {
    			IComponentHandle componentHandle = CommonUtil.createComponentHandle(repo, lock.componentItemId);
    			IVersionableHandle versionableHandle = lock.versionable.getVersionableHandle(repo);
    			IContributorHandle contributorHandle = null;
    			// A null or empty contributor id leaves the contributor handle null.
    			if (lock.contributorItemId != null && lock.contributorItemId.length() > 0) {
    				contributorHandle = CommonUtil.createContributorHandle(repo, lock.contributorItemId);
    			}
    			
    			if (lock.sourceWorkspace != null) {
    				IWorkspaceConnection sourceWorkspace = lock.sourceWorkspace.getWorkspaceConnection(progress.newChild(1));
    				unlockOperation.unlock(sourceWorkspace, connection, componentHandle, versionableHandle, contributorHandle);
    			} else {
    				unlockOperation.unlock(connection, componentHandle, versionableHandle, contributorHandle);
    			}
    		}
    	}
    	
    	progress.setWorkRemaining(100);
    	try {
    		unlockOperation.run(progress.newChild(100));
    	} catch (OperationCanceledException e) {
    		// Only entries from the currentUserDoesntOwnLock callback are reported; entries from
    		// incomingChangesToLockedFiles are not copied into this result.
    		if (handler.locks != null) {
    			result.getCurrentUserDoesntOwnLocks().addAll(getLockEntryDTOs(handler.locks));
    		}
    		result.setCancelled(true);
    	}
    	
    	return result;
	}	
    
    /**
     * Flattens the per-repository lists into one list in map iteration order. Every DTO gets the
     * repository id and URI and the stream's item id, while the component and versionable ids are
     * set only when present. As a result, an entry for a whole-workspace lock carries no component
     * or versionable id.
     */
    private static Collection<LockEntryDTO> getLockEntryDTOs(Map<ITeamRepository, List<LockEntry>> locks) {    	
    	List<LockEntryDTO> result = new ArrayList<LockEntryDTO>();
    	
    	for (List<LockEntry> lockEntries : locks.values()) {
    		for (LockEntry lockEntry : lockEntries) {
    			LockEntryDTO dto = FilesystemRestClientDTOlocksFactory.eINSTANCE.createLockEntryDTO();
    			dto.setRepositoryId(CoreUtil.translateRepositoryId(lockEntry.getRepository()));
    			dto.setRepositoryItemId(lockEntry.getRepository().getRepositoryURI());
    			dto.setWorkspaceItemId(lockEntry.getStream().getItemId().getUuidValue());
    			if (lockEntry.getComponent() != null) {
    				dto.setComponentItemId(lockEntry.getComponent().getItemId().getUuidValue());
    			}
    			if (lockEntry.getVersionable() != null) {
        			dto.setVersionableItemId(lockEntry.getVersionable().getItemId().getUuidValue());
    			}
    			
    			result.add(dto);
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Maps the request's string choices to the integer codes the handler returns; the comparisons
     * are case-sensitive. For example, currentUserDoesntOwnLock "no" with
     * incomingChangeAffectsFileToLock null gives (3, 1), and any unlisted string throws
     * IllegalArgumentException before an operation is created.
     */
    private static DaemonLockDilemmaHandler getLockDilemmaHandler(ParmsLockDilemmaHandler lockDilemmaHandlerParms) {
    	// These initial values are overwritten on every path that does not throw.
    	int currentUserDoesntOwnLock = 0, incomingChangeAffectsFileToLock = 0;    	
    	// When no dilemma parameters are sent, the codes are the same as for an explicit
    	// "continue" and "cancel".
    	if (lockDilemmaHandlerParms == null) {
    		currentUserDoesntOwnLock = 0;
    		incomingChangeAffectsFileToLock = 1;
    		
    	} else {
	    	if ("continue".equals(lockDilemmaHandlerParms.currentUserDoesntOwnLock)) //$NON-NLS-1$
	    		currentUserDoesntOwnLock = 0;
	    	else if (lockDilemmaHandlerParms.currentUserDoesntOwnLock == null)
	    		currentUserDoesntOwnLock = 0;
	    	else if ("cancel".equals(lockDilemmaHandlerParms.currentUserDoesntOwnLock)) //$NON-NLS-1$
	    		currentUserDoesntOwnLock = 1;
	    	else if ("no".equals(lockDilemmaHandlerParms.currentUserDoesntOwnLock)) //$NON-NLS-1$
	    		currentUserDoesntOwnLock = 3;
	    	else if ("fail".equals(lockDilemmaHandlerParms.currentUserDoesntOwnLock)) //$NON-NLS-1$
	    		currentUserDoesntOwnLock = 2;
	    	else
	    		throw new IllegalArgumentException(NLS.bind("Invalid value {0} of {1} must be one of {2}, {3}, {4} or {5}", new Object[]{lockDilemmaHandlerParms.currentUserDoesntOwnLock, "currentuserDoesntOwnLock", "cancel", "continue", "no", "fail"})); //$NON-NLS-1$//$NON-NLS-2$
        	
			// A null value gives the same code as "cancel" and as omitted parameters, while
			// currentUserDoesntOwnLock treats null as "continue".
			if ("continue".equals(lockDilemmaHandlerParms.incomingChangeAffectsFileToLock)) //$NON-NLS-1$
				incomingChangeAffectsFileToLock = 0;
			else if ("cancel".equals(lockDilemmaHandlerParms.incomingChangeAffectsFileToLock)) //$NON-NLS-1$
				incomingChangeAffectsFileToLock = 1;
			else if (lockDilemmaHandlerParms.incomingChangeAffectsFileToLock != null)
				throw new IllegalArgumentException(NLS.bind("Invalid value {0} of {1} must be {2} or {3}", new Object[]{lockDilemmaHandlerParms.incomingChangeAffectsFileToLock, "incomingChangeAffectsFileToLock", "cancel", "continue"})); //$NON-NLS-1$//$NON-NLS-2$
			else
				incomingChangeAffectsFileToLock = 1;
    	}
    	
    	DaemonLockDilemmaHandler lockDilemmaHandler = new DaemonLockDilemmaHandler(currentUserDoesntOwnLock, incomingChangeAffectsFileToLock);
    	return lockDilemmaHandler;
    }

    /**
     * Never prompts. Each callback returns the code chosen when the handler was built and stores
     * the entries it was given in a public field, so the post methods can report them after a
     * cancelled run.
     */
    static class DaemonLockDilemmaHandler extends LockDilemmaHandler {
    	int currentUserDoesntOwnLock;
    	int incomingChangeAffectsFileToLock;
    	
    	/**
    	 * Null until currentUserDoesntOwnLock is called; each call replaces the previous map, so
    	 * only the latest entries are kept.
    	 */
    	public Map<ITeamRepository, List<LockEntry>> locks;    	
    	/**
    	 * Null until incomingChangesToLockedFiles is called, and replaced on each call.
    	 */
    	public Map<ITeamRepository, List<LockEntry>> incomingChanges;    	
    	
    	public DaemonLockDilemmaHandler(int currentUserDoesntOwnLock, int incomingChangeAffectsFileToLock) {
    		this.currentUserDoesntOwnLock = currentUserDoesntOwnLock;
    		this.incomingChangeAffectsFileToLock = incomingChangeAffectsFileToLock;
    	}
		
		@Override
		public int currentUserDoesntOwnLock(Map<ITeamRepository, List<LockEntry>> currentUserDoesntOwnLock) {
			// Keeps the caller's map itself rather than a copy.
			this.locks = currentUserDoesntOwnLock;
			return this.currentUserDoesntOwnLock;
		}

		@Override
		public int incomingChangesToLockedFiles(Map<ITeamRepository, ? extends Collection<LockEntry>> affectedLockEntries) {
			
			// All we have to do here is persist the data; the user is not prompted.
			Map<ITeamRepository, List<LockEntry>> result = new HashMap<ITeamRepository, List<LockEntry>>();

			// The callback's values may be any Collection, so each one is copied into a new
			// ArrayList to fit the List-typed field that getLockEntryDTOs reads.
			for (Map.Entry<ITeamRepository, ? extends Collection<LockEntry>> entry: affectedLockEntries.entrySet()) {
				List<LockEntry> listValues = new ArrayList<LockEntry>();
				listValues.addAll(entry.getValue());
				result.put(entry.getKey(), listValues);
			}
			
			this.incomingChanges = result;
			return incomingChangeAffectsFileToLock;
		}
    }

}
