/*
 * Builds lock-report DTOs from the user lock cache and runs lock and unlock requests described by
 * REST parameter objects. getLockedResources reads UserLockCache and turns its stream reports,
 * shareable entries and owners into one LockedResourcesDTO through a chain of private converters:
 * stream report to component report to versionable lock. postLockResources and postUnlockResources
 * resolve each requested entry to a workspace connection, component and versionable, queue it on a
 * single operation, and then run that operation once. The unlock path installs a
 * DaemonLockDilemmaHandler that answers the ownership question with a fixed code and records the
 * locks it was asked about, so a cancelled run can report them back.
 * startLockedResourcesRefreshNotification links changes in the lock cache to a server notification
 * channel.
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

public class LockedResourcesDTOUtil {

    /**
     * Registers a listener under the "lock" key of the user lock cache, so that every lock change
     * becomes a queued refresh notification on the given channel.
     */
    public static void startLockedResourcesRefreshNotification(final IServerNotificationChannel notifier) {
        //Submit a notification whenever the locks change
        IListener listener = new IListener() {
            @Override
            public void handleEvents(List events) {
                // The event list is ignored: each delivered batch, however many events it holds,
                // queues one refresh event that carries no lock data, so receivers must fetch the
                // new state through getLockedResources.
                notifier.queueNotification("LockedResourcesDTORefreshNotification",
                                                    IFilesystemRestClient.LockedResourcesDTORefreshEvent.TYPE,
                                                    new IFilesystemRestClient.LockedResourcesDTORefreshEvent());
            }
        };
        UserLockCache.get().addGenericListener("lock", listener);
    }
    
    /**
     * Team locks come from the per-connection report cache, where the connection is known. User
     * locks carry only a stream handle, so their connection is looked up among the current flows
     * to fill in the stream name. Shareables from the user cache are added before those from the
     * general cache, and the two are appended without any merging.
     */
    public static LockedResourcesDTO getLockedResources(IProgressMonitor monitor) {
        LockedResourcesDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createLockedResourcesDTO();
        UserLockCache cache = UserLockCache.get();
        
        result.getTeamLocks().addAll(getStreamLockReportDTOs(cache.getStreamLockReportsCache()));
        HashSet<IWorkspaceConnection> wcs = CurrentFlowsManager.getCurrentFlows(FileSystemResourcesPlugin.getComponentSyncModel());
        for (IStreamLockReport report : cache.getStreamLockReportsUserCache()) {
            result.getUserLocks().add(getStreamLockReportDTO(findConnection(report.getStream(), wcs), report));
        }
        result.getLockedShareables().addAll(getLockedShareableDTOs(cache.getShareableUserCache()));
        result.getLockedShareables().addAll(getLockedShareableDTOs(cache.getShareableCache()));
        for (IContributor contributor : cache.getOwnersCache()) {
            result.getOwners().add(getContributorNameDTO(contributor));
        }
        
        return result;
    }
    
    /**
     * Linear search that matches on the item id of each connection's resolved workspace. It
     * returns null when no current flow targets that stream, and the caller then leaves the stream
     * name unset.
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
     * Flattens the map into one DTO per stream report in each connection's search result, named
     * after that connection. HashMap iteration order is unspecified, so the output order is not
     * stable between calls.
     */
    private static Collection<StreamLockReportDTO> getStreamLockReportDTOs 
            (HashMap<IWorkspaceConnection, ILockSearchResult> reports) {
        Collection<StreamLockReportDTO> result = new ArrayList<StreamLockReportDTO>();
        for (Map.Entry<IWorkspaceConnection, ILockSearchResult> value : reports.entrySet()) {
            for (IStreamLockReport report : value.getValue().getReports()) {
                result.add(getStreamLockReportDTO(value.getKey(), report));
            }
        }
        return result;
    }
    
    /**
     * The stream id is always set from the report, but the name is set only when a connection is
     * given, so wc may be null. Components are converted in the report's order.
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
    
    private static ComponentLockReportDTO getComponentLockReportDTO(IComponentLockReport report) {
        ComponentLockReportDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createComponentLockReportDTO();
        result.setComponentItemId(report.getComponent().getItemId().getUuidValue());
        for (IVersionableLock lock : report.getLocks()) {
            result.getVersionableLocks().add(getVersionableLockDTO(lock));
        }
        return result;
    }
    
    /**
     * Copies only UUID strings: the contributor who holds the lock and the versionable that is
     * locked.
     */
    private static VersionableLockDTO getVersionableLockDTO(IVersionableLock lock) {
        VersionableLockDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createVersionableLockDTO();
        result.setContributorItemId(lock.getContributor().getItemId().getUuidValue());
        result.setVersionableItemId(lock.getVersionable().getItemId().getUuidValue());
        return result;
    }
    
    /**
     * For each cached shareable, copies the translated shareable plus ids taken from its
     * ShareableInfo. The stream id comes from the resolved workspace of the stored connection, so
     * the info's versionable, component and stream must all be non-null.
     */
    private static Collection<LockedShareableDTO> getLockedShareableDTOs 
            (HashMap<IShareable, ShareableCache.ShareableInfo> cache) {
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
     * Pairs the contributor's UUID with its display name so clients can label lock owners.
     */
    private static ContributorNameDTO getContributorNameDTO(IContributor contributor) {
        ContributorNameDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createContributorNameDTO();
        result.setContributorItemId(contributor.getItemId().getUuidValue());
        result.setName(contributor.getName());
        return result;
    }
    
    /**
     * Progress is first sized at two ticks per lock for the resolution loop, where each
     * getWorkspaceConnection takes one tick. For example, 3 locks give 6 units of remaining work
     * and use 3 of them. setWorkRemaining(100) then reallocates whatever is left to the run.
     */
    public static void postLockResources(ParmsLockResources parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        progress.setWorkRemaining(parms.locks.length * 2);
        // Passing null parms makes the handler keep its default code of 2.
        ILockOperation lockOperation = IOperationFactory.instance.getLockOperation(getLockDilemmaHandler(null));
        for (ParmsLock lock : parms.locks) {
            IWorkspaceConnection connection = lock.workspace.getWorkspaceConnection(progress.newChild(1));
            ITeamRepository repo = CommonUtil.getTeamRepository(lock.workspace.repositoryUrl);
            IComponentHandle componentHandle = CommonUtil.createComponentHandle(repo, lock.componentItemId);
            IVersionableHandle versionableHandle = lock.versionable.getVersionableHandle(repo);
            // lock only queues the request; nothing is sent until run is called after the loop.
            lockOperation.lock(connection, componentHandle, versionableHandle);
        }
        progress.setWorkRemaining(100);
        try {
            lockOperation.run(progress.newChild(100));
        } catch (FileSystemClientException e) {
            // Wraps the client exception so callers see only TeamRepositoryException, with the
            // message built by CommonUtil.getErrorMessage.
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }
            
    }
    
    /**
     * Resolves entries in the same way as postLockResources, with an optional contributor.
     * Cancellation is not thrown to the caller: an OperationCanceledException from run produces a
     * result marked cancelled that lists the locks the handler was shown. On a normal run the
     * result comes back empty.
     */
    public static UnlockResourcesResultDTO postUnlockResources (ParmsUnlockResources parms, IProgressMonitor monitor) 
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        progress.setWorkRemaining(parms.locks.length * 2);
        // The handler is kept in a local variable so that its recorded locks can be read after run
        // ends.
        DaemonLockDilemmaHandler handler = getLockDilemmaHandler(parms.lockDilemmaHandler);
        IUnlockOperation unlockOperation = IOperationFactory.instance.getUnlockOperation(handler);
        UnlockResourcesResultDTO result = FilesystemRestClientDTOlocksFactory.eINSTANCE.createUnlockResourcesResultDTO();
        for (ParmsUnlock lock : parms.locks) {
            IWorkspaceConnection connection = lock.workspace.getWorkspaceConnection(progress.newChild(1));
            ITeamRepository repo = CommonUtil.getTeamRepository(lock.workspace.repositoryUrl);
            IComponentHandle componentHandle = CommonUtil.createComponentHandle(repo, lock.componentItemId);
            IVersionableHandle versionableHandle = lock.versionable.getVersionableHandle(repo);
            IContributorHandle contributorHandle = null;
            // A null contributorItemId passes a null contributor handle to unlock.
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
            // handler.locks holds the map from the most recent currentUserDoesntOwnLock callback.
            result.getCurrentUserDoesntOwnLocks().addAll(getLockEntryDTOs(handler.locks));
            result.setCancelled(true);
        }
        
        return result;
    }
    
    /**
     * Flattens the per-repository lists into one list. The repository field receives the
     * repository URI string rather than a UUID, and the workspace id comes from the entry's
     * stream.
     */
    private static Collection<LockEntryDTO> getLockEntryDTOs (Map<ITeamRepository, List<LockEntry>> locks) {
        List<LockEntryDTO> result = new ArrayList<LockEntryDTO>();
        for (List<LockEntry> lockEntries : locks.values()) {
            for (LockEntry lockEntry : lockEntries) {
                LockEntryDTO dto = FilesystemRestClientDTOlocksFactory.eINSTANCE.createLockEntryDTO();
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
     * Maps the request's answer string to the code the handler returns: "continue" gives 0,
     * "cancel" gives 1 and "no" gives 3, while null parms or a null answer keep 2. The comparisons
     * are case-sensitive, so "Cancel" falls through to the IllegalArgumentException. The
     * "continue" test can run before the null check because equals returns false for null.
     */
    private static DaemonLockDilemmaHandler getLockDilemmaHandler (ParmsLockDilemmaHandler lockDilemmaHandlerParms) {
        int currentUserDoesntOwnLock = 2;
        
        if (lockDilemmaHandlerParms == null) {
            // keep the default
        } else if ("continue".equals(lockDilemmaHandlerParms.currentUserDoesntOwnLock)) {
            currentUserDoesntOwnLock = 0;
        } else if (lockDilemmaHandlerParms.currentUserDoesntOwnLock == null) {
            // don't change
        } else if ("cancel".equals(lockDilemmaHandlerParms.currentUserDoesntOwnLock)) {
            currentUserDoesntOwnLock = 1;
        } else if ("no".equals(lockDilemmaHandlerParms.currentUserDoesntOwnLock)) {
            currentUserDoesntOwnLock = 3;
        } else {
            throw new IllegalArgumentException(NLS.bind("Invalid value {0} of {1} must be one of {2}, {3}, {4} or {5}", 
                            new Object[] { lockDilemmaHandlerParms.currentUserDoesntOwnLock, 
                                    "currentuserDoesntOwnLock", "cancel", "continue", "no", "fail"}, new Object[0])); //$NON-NLS-1$
        }
        
        DaemonLockDilemmaHandler lockDilemmaHandler = new DaemonLockDilemmaHandler(currentUserDoesntOwnLock);
        return lockDilemmaHandler;
    }
    
    /**
     * Answers every current-user-doesn't-own-lock dilemma with the code fixed at construction and
     * keeps the locks map it was last shown. Only this one callback is overridden; all other
     * dilemmas are handled by LockDilemmaHandler.
     */
    static class DaemonLockDilemmaHandler extends LockDilemmaHandler {
        
        /**
         * Locks that this handler was asked about.
         */
        public Map<ITeamRepository, List<LockEntry>> locks;
        
        /**
         * Set by getLockDilemmaHandler to one of 0, 1, 2 or 3.
         */
        int currentUserDoesntOwnLock;
        
        public DaemonLockDilemmaHandler(int currentUserDoesntOwnLock) {
            this.currentUserDoesntOwnLock = currentUserDoesntOwnLock;
        }
        
        @Override
        public int currentUserDoesntOwnLock(
                Map<ITeamRepository, List<LockEntry>> locks) {
            // Overwrites any earlier map, so if the callback fires several times only the last map
            // is kept.
            this.locks = locks;
            return currentUserDoesntOwnLock;
        }
        
    }
}
