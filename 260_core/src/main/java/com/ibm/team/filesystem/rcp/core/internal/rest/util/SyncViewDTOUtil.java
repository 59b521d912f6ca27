package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientConfigurationChangeFactory;
import com.ibm.team.filesystem.client.internal.FileContentInputStreamProvider;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.era.EraSyncReport;
import com.ibm.team.filesystem.client.internal.era.EraSyncReportFragment;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.rest.util.ConflictResolutionUtil;
import com.ibm.team.filesystem.client.internal.rest.util.CoreUtil;
import com.ibm.team.filesystem.client.internal.rest.util.Pair;
import com.ibm.team.filesystem.client.internal.rest.util.PortsDTOUtil;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSetsBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContext;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveChangeSet;
import com.ibm.team.filesystem.client.restproxy.notification.IServerNotificationChannel;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.internal.FileItemHandle;
import com.ibm.team.filesystem.common.internal.FilesystemFactory;
import com.ibm.team.filesystem.common.internal.rest.client.core.ComponentHierarchyDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcoreFactory;
import com.ibm.team.filesystem.common.internal.rest.client.core.SubComponentInfoDTO;
import com.ibm.team.filesystem.common.internal.rest.client.locks.ContributorNameDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OslcLinkDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SubComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkItemSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkspaceSyncDTO;
import com.ibm.team.filesystem.common.internal.util.SubComponentUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.rcp.core.internal.patches.AbstractStateChangeOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.MoveFileOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedFilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.internal.rest.FilesystemRestClient;
import com.ibm.team.filesystem.rcp.core.patches.Patch;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.filesystem.rcp.core.patches.PatchOpHandle;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.common.collection.IFilter;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.events.IChangeHistoryEvent;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IHistoryReference;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;

public class SyncViewDTOUtil {

    /**
     * Batches contributor lookups so that each repository gets one fetchCompleteItems call instead
     * of one server round trip per locked component. Callers queue every contributor id first, run
     * performQueuedFetches once, and only then call getContributor. A lookup made before the
     * fetch, or after a failed fetch, returns null.
     */
    public static class ContributorCache {

        /**
         * The constructor is private, so only the enclosing class creates caches;
         * getWorkspaceSyncDTO makes a new one for each workspace DTO it builds.
         */
        private ContributorCache() {

        }

        /**
         * The three maps are keyed by repository UUID. The first holds the repository object
         * needed to fetch. The second holds the contributor ids waiting to be fetched. The third
         * holds the contributors that were fetched, keyed by contributor id inside each
         * repository.
         */
        Map<UUID, ITeamRepository> repositories = new HashMap<UUID, ITeamRepository>();
        Map<UUID, Set<UUID>> contributorIds = new HashMap<UUID, Set<UUID>>();
        Map<UUID, Map<UUID, IContributor>> contributors = new HashMap<UUID, Map<UUID, IContributor>>();

        /**
         * Looks in two levels of maps, first by repository id and then by contributor id. It
         * returns null when the repository was never fetched or the id was not returned, and
         * callers pass that null on to CoreUtil.getContributorNameDTO.
         */
        public IContributor getContributor(ITeamRepository teamRepository, UUID contributorId) {
            Map<UUID, IContributor> map = contributors.get(teamRepository.getId());
            if (map != null) {
                return map.get(contributorId);
            }
            return null;
        }

        /**
         * Records the repository and adds the id to that repository's pending set. Because the
         * pending ids are a HashSet, queueing the same lock owner for several components still
         * fetches it only once.
         */
        public void queueFetch(ITeamRepository teamRepository, UUID contributorId) {
            repositories.put(teamRepository.getId(), teamRepository);
            Set<UUID> set = contributorIds.get(teamRepository.getId());
            if (set == null) {
                set = new HashSet<UUID>();
                contributorIds.put(teamRepository.getId(), set);
            }
            set.add(contributorId);
        }

        /**
         * Gives one unit of progress to each queued repository and fetches them one after another.
         * With two repositories and five queued ids, for example, this makes two server calls and
         * reports two ticks.
         */
        public void performQueuedFetches(SubMonitor progress) {
            progress.setWorkRemaining(repositories.size());
            for (ITeamRepository repository : repositories.values()) {
                fetchContributors(repository, progress.newChild(1));
            }
        }

        /**
         * A TeamRepositoryException is logged and not rethrown. That repository's contributors
         * then stay missing, and the sync view is still built, only without lock owner names.
         */
        private void fetchContributors(ITeamRepository repository, SubMonitor progress) {
            Set<UUID> set = contributorIds.get(repository.getId());
            if (set != null) {
                try {
                    fetchContributors(repository, asContributorHandles(set), progress);
                } catch (TeamRepositoryException e) {
                    LoggingHelper.log("com.ibm.team.filesystem.client", e); //$NON-NLS-1$
                }
            }
        }

        /**
         * Returns early on an empty list, so no map is created for a repository that had nothing
         * to fetch. Fetched objects that are not IContributor are skipped, so the result map holds
         * only real contributors keyed by their item id.
         */
        private void fetchContributors(ITeamRepository repository, List<IContributorHandle> handles, SubMonitor progress) throws TeamRepositoryException {
            if (handles.isEmpty()) return;
            Map<UUID, IContributor> map = contributors.get(repository.getId());
            if (map == null) {
                map = new HashMap<UUID, IContributor>();
                contributors.put(repository.getId(), map);
            }
            List items = repository.itemManager().fetchCompleteItems(handles, 0, progress);
            for (Object object : items) {
                if (object instanceof IContributor) {
                    IContributor c = (IContributor) object;
                    map.put(c.getItemId(), c);
                }
            }
        }

        /**
         * Turns each pending UUID into a contributor handle. The handle is built from the id
         * alone, so the fetch resolves it by item id.
         */
        private List<IContributorHandle> asContributorHandles(Set<UUID> set) {
            List<IContributorHandle> result = new ArrayList<IContributorHandle>();
            for (UUID id : set) {
                result.add(createHandle(id));
            }
            return result;
        }

        private IContributorHandle createHandle(UUID id) {
            return (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(id, null);
        }
    }

    /**
     * Registers a single listener on the shared ComponentSyncModel for nine model properties. Any
     * change to any of them asks the notification channel to tell clients to request the sync view
     * again.
     */
    public static void startSyncViewRefreshNotification(final IServerNotificationChannel notifier) {
        final IListener listener = new IListener() {
            @Override
            public void handleEvents(List events) {
                // Queues a refresh only when the last pending notification is not already this
                // one. A burst of model events therefore collapses into one pending refresh
                // instead of flooding the channel with identical events.
                if (!notifier.isLastPendingNotification("SyncViewDTORefreshNotification")) { //$NON-NLS-1$
                    notifier.queueNotification("SyncViewDTORefreshNotification", IFilesystemRestClient.SyncViewDTORefreshEvent.TYPE, new IFilesystemRestClient.SyncViewDTORefreshEvent()); //$NON-NLS-1$
                }
            }
        };
        // The same listener instance is attached to every property, and none of them are removed
        // here, so the listener stays registered as long as the model keeps it.
        IComponentSyncModel csm = ComponentSyncModel.getInstance();
        csm.addGenericListener("currentActivity", listener); //$NON-NLS-1$
        csm.addGenericListener("loggedIn", listener); //$NON-NLS-1$
        csm.addGenericListener("refreshedRemoteCompleted", listener); //$NON-NLS-1$
        csm.addGenericListener("refreshedRemoteProgress", listener); //$NON-NLS-1$
        csm.addGenericListener("shareablesChangedRefreshed", listener); //$NON-NLS-1$
        csm.addGenericListener("loadedComponents", listener); //$NON-NLS-1$
        csm.addGenericListener("refreshedUnresolvedCompleted", listener); //$NON-NLS-1$
        csm.addGenericListener("workspaceSyncContexts", listener); //$NON-NLS-1$
        csm.addGenericListener("componentSyncContexts", listener); //$NON-NLS-1$
    }

    /**
     * Builds the root DTO. Its id is the model's hashCode so find can resolve it, and it holds one
     * workspace DTO per workspace sync context. Progress is split evenly, with one unit for each
     * workspace.
     */
    public static SyncViewDTO getSyncView(IComponentSyncModel csm, IProgressMonitor monitor) throws TeamRepositoryException {
        SyncViewDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createSyncViewDTO();
        result.setId(csm.hashCode());
        // sortByName sorts the array in place by local workspace name, then by incoming target
        // name, then by outgoing target name, so clients get a stable order between refreshes.
        IWorkspaceSyncContext[] contexts = sortByName(csm.getWorkspaceSyncContexts());
        SubMonitor progress = SubMonitor.convert(monitor, contexts.length);
        for (IWorkspaceSyncContext wsc : contexts) {
            result.getWorkspaces().add(getWorkspaceSyncDTO(wsc, progress.newChild(1)));
        }
        return result;
    }

    /**
     * Searches depth first through the model tree for the object whose DTO id equals the given id.
     * Collections are searched element by element and the first match is returned. Each model type
     * lists the children that the DTO builders walk, so any id produced by those builders can be
     * found again.
     */
    public static Object find(Object element, int id) {
        if (element instanceof Collection<?>) {
            for (Iterator<?> iterator = ((Collection<?>)element).iterator(); iterator.hasNext();) {
                Object object = iterator.next();
                Object result = find(object, id);
                if (result != null) {
                    return result;
                }
            }
            return null;
        }
        // Matches the hashCode-based ids that most DTO builders assign. The test is made before
        // any type check, so a container object can match itself.
        if (element.hashCode() == id) {
            return element;
        }
        // Conflict items are leaves. Their DTO id comes from getId rather than hashCode, so that
        // id is also tested here, and no deeper search is made below a conflict item.
        if (element instanceof IAbstractConflictItem) {
            IAbstractConflictItem ci = (IAbstractConflictItem)element;
            if (ci.getId() == id) {
                return ci;
            }
            return null;
        }
        if (element instanceof IComponentSyncModel) {
            return find((Arrays.asList(((IComponentSyncModel)element).getWorkspaceSyncContexts())), id);
        } else if (element instanceof IWorkspaceSyncContext) {
            return find((Arrays.asList(((IWorkspaceSyncContext)element).getComponentSyncContexts())), id);
        } else if (element instanceof IComponentSyncContext) {
            IComponentSyncContext csc = (IComponentSyncContext)element;
            // The children list holds whole collections, for example the activity sources and the
            // unresolved source. The recursive call enters each collection through the Collection
            // branch at the top.
            List<Object> children = new ArrayList<Object>();
            children.add(csc.getActivitySources());
            children.add(csc.getUnresolvedSource());
            return find(children, id);
        } else if (element instanceof IActivitySource) {
            IActivitySource source = (IActivitySource)element;
            List<Object> children = new ArrayList<Object>();
            children.add(source.getActivities());
            children.add(source.getBaselines());
            return find(children, id);
        } else if (element instanceof IUnresolvedSource) {
            IUnresolvedSource source = (IUnresolvedSource)element;
            return find(source.getFolders(), id);
        } else if (element instanceof IUnresolvedFolder) {
            IUnresolvedFolder u = (IUnresolvedFolder)element;
            return find(u.getChildren(true), id);
        } else if (element instanceof IBaselineGroup) {
            IBaselineGroup group = (IBaselineGroup)element;
            return find(group.getActivities(), id);
        } else if (element instanceof IRemoteActivity) {
            IRemoteActivity activity = (IRemoteActivity)element;
            List<Object> children = new ArrayList<Object>();
            children.add(activity.getFolders());
            children.add(activity.getWorkItems());
            return find(children, id);
        } else if (element instanceof IActivityFolder) {
            IActivityFolder folder = (IActivityFolder)element;
            return find(folder.getChanges(), id);
        }
        return null;
    }

    /**
     * Fills in a workspace DTO: the local workspace, its incoming and outgoing flow targets with
     * their login state and workspace type, the component hierarchies of every flow target, and
     * one component DTO per component context. Lock owners of outgoing targets are fetched in one
     * batch before any component DTO is built.
     */
    static WorkspaceSyncDTO getWorkspaceSyncDTO(IWorkspaceSyncContext wsc, IProgressMonitor monitor) throws TeamRepositoryException {
        WorkspaceSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createWorkspaceSyncDTO();
        result.setId(wsc.hashCode());
        ITeamRepository teamRepository = wsc.teamRepository();
        result.setRepositoryId(CoreUtil.translateRepositoryId(teamRepository));
        result.setRepositoryUrl(teamRepository.getRepositoryURI());
        result.setRepositoryLoggedIn(teamRepository.loggedIn());
        result.setWorkspaceName(wsc.getLocal().getName());
        result.setWorkspaceItemId(wsc.getLocal().getResolvedWorkspace().getItemId().getUuidValue());
        result.setIsStream(wsc.getLocal().isStream());

        SubMonitor progress;
        {

            // The incoming target's name, repository and workspace item id come from the
            // connection descriptor, so they are filled in even when the repository cannot be
            // reached.
            ConnectionFacade remoteIncomingConnectionDescriptor = wsc.getRemoteIncomingConnectionDescriptor();
            result.setTargetIncomingWorkspaceName(remoteIncomingConnectionDescriptor.getName());
            result.setTargetIncomingRepositoryId(remoteIncomingConnectionDescriptor.id.getUuidValue());
            result.setTargetIncomingRepositoryUrl(remoteIncomingConnectionDescriptor.getRepositoryURI());
            // A repository that cannot be resolved is reported as not logged in, so the DTO is
            // still produced.
            try {
                result.setTargetIncomingRepositoryLoggedIn(remoteIncomingConnectionDescriptor.getTeamRepository().loggedIn());
            } catch (TeamRepositoryException e) {
                result.setTargetIncomingRepositoryLoggedIn(false);
            }
            result.setTargetIncomingWorkspaceItemId(remoteIncomingConnectionDescriptor.getContextHandle().getItemId().getUuidValue());
            // Progress is split into four units: one for the incoming connection, one for the
            // outgoing connection, one for an optional lock owner fetch, and the rest is re-split
            // per component below.
            progress = SubMonitor.convert(monitor, 4);
            IConnection incomingConnection = null;
            // A failure to open the incoming connection is swallowed, and the incoming workspace
            // type is then left unset. The same failure on the outgoing side below is not caught
            // and ends the whole call.
            try {
                incomingConnection = remoteIncomingConnectionDescriptor.getConnection(progress.newChild(1));
                if (incomingConnection instanceof IWorkspaceConnection) {
                    IWorkspaceConnection wc = (IWorkspaceConnection) incomingConnection;
                    result.setTargetIncomingWorkspaceType(wc.isStream() ? "stream" : "workspace"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } catch (TeamRepositoryException e) {

            }


        }

        {

            ConnectionFacade remoteOutgoingConnectionDescriptor = wsc.getRemoteOutgoingConnectionDescriptor();
            result.setTargetOutgoingWorkspaceName(remoteOutgoingConnectionDescriptor.getName());
            result.setTargetOutgoingRepositoryId(remoteOutgoingConnectionDescriptor.id.getUuidValue());
            result.setTargetOutgoingRepositoryUrl(remoteOutgoingConnectionDescriptor.getRepositoryURI());
            try {
                result.setTargetOutgoingRepositoryLoggedIn(remoteOutgoingConnectionDescriptor.getTeamRepository().loggedIn());
            } catch (TeamRepositoryException e) {
                result.setTargetOutgoingRepositoryLoggedIn(false);
            }

            result.setTargetOutgoingWorkspaceItemId(remoteOutgoingConnectionDescriptor.getContextHandle().getItemId().getUuidValue());
            // A stream or workspace type is recorded only when the target is a workspace
            // connection; for other kinds of connection the outgoing type stays unset.
            IConnection outgoingConnection = remoteOutgoingConnectionDescriptor.getConnection(progress.newChild(1));
            if (outgoingConnection instanceof IWorkspaceConnection) {
                IWorkspaceConnection wc = (IWorkspaceConnection) outgoingConnection;
                result.setTargetOutgoingWorkspaceType(wc.isStream() ? "stream" : "workspace"); //$NON-NLS-1$ //$NON-NLS-2$
                // For a locked outgoing workspace, the lock owner is fetched from the repository
                // directly, without the cache, and flagged as the current user when it matches the
                // logged-in contributor.
                if (wc.isLocked()) {
                    UUID contributorId = UUID.valueOf(wc.getResolvedWorkspace().getLockOwnerItemID());
                    IContributorHandle contributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(contributorId, null);
                    IContributor contributor = (IContributor) wc.teamRepository().itemManager().fetchCompleteItem(contributorHandle, 0, progress.newChild(1));
                    // Stays false when no one is logged in, so a lock is never attributed to the
                    // current user without a logged-in contributor to compare against.
                    boolean isCurrentUser = false;
                    if (wc.teamRepository().loggedInContributor() != null) {
                        isCurrentUser = wc.teamRepository().loggedInContributor().getItemId().equals(contributorId);
                    }
                    ContributorNameDTO contributorDTO = CoreUtil.getContributorNameDTO(contributorId, contributor, isCurrentUser);
                    result.setTargetOutgoingWorkspaceLockedBy(contributorDTO);
                }
            }
        }

        // The local workspace's own component hierarchies are added first, followed by those of
        // each distinct incoming target.
        List<ComponentHierarchyDTO> hiers = makeComponentHierarchyDTO(wsc.getLocal());
        result.getFlowTargetHierarchies().addAll(hiers);

        // Holds the workspace item ids of incoming targets already added, so several components
        // that flow to the same target add its hierarchies only once.
        HashSet<UUID> visitedTargets = new HashSet<UUID>();

        IComponentSyncContext [] componentSyncContexts = wsc.getComponentSyncContexts();

        // Collect the component hierarchies of each distinct incoming flow target
        progress.setWorkRemaining(componentSyncContexts.length * 2);
        // Each component gets two progress units, used by the two getConnection calls made for
        // workspace connections.
        for (IComponentSyncContext csc : componentSyncContexts) {
            IConnection connection = csc.getRemoteIncomingConnection().getConnection(progress.newChild(1));
            if (connection != null) {
                if (connection instanceof IWorkspaceConnection) {
                    IWorkspaceConnection wsConn = (IWorkspaceConnection) csc.getRemoteIncomingConnection().getConnection(progress.newChild(1));

                    // HashSet.add returns false for an id that was already seen. For example,
                    // three components flowing to one stream add that stream's hierarchies once
                    // and skip them twice.
                    boolean isNew = visitedTargets.add(wsConn.getContextHandle().getItemId());
                    if (isNew) {
                        try {
                            List<ComponentHierarchyDTO> compHiers = makeComponentHierarchyDTO(wsConn);
                            result.getFlowTargetHierarchies().addAll(compHiers);
                        } catch (NotLoggedInException e) {
                            // noop
                        }
                    }
                }
            }
        }

        // First pass: queue the lock owner of every locked component on the outgoing target, so
        // performQueuedFetches makes one fetch per repository instead of one per component.
        ContributorCache contributorCache = new ContributorCache();
        for (IComponentSyncContext csc : componentSyncContexts) {
            IWorkspaceConnection remoteOutgoingWorkspaceConnection = csc.getRemoteOutgoingTeamPlace();
            if (remoteOutgoingWorkspaceConnection != null) {
                if (remoteOutgoingWorkspaceConnection.isLocked(csc.getComponent())) {
                    UUID contributorId = UUID.valueOf(remoteOutgoingWorkspaceConnection.getLockOwnerItemID(csc.getComponent()));
                    contributorCache.queueFetch(remoteOutgoingWorkspaceConnection.teamRepository(), contributorId);
                }
            }
        }
        contributorCache.performQueuedFetches(progress.newChild(1));

        // Second pass: component DTOs are built in sorted order and read lock owners from the
        // filled cache.
        for (IComponentSyncContext csc : sortByName(componentSyncContexts)) {
            ComponentSyncDTO dto = getComponentSyncDTO(csc, contributorCache);
            result.getComponents().add(dto);
        }
        return result;
    }

    /**
     * Reads the component hierarchy of a workspace and turns each root node into a
     * ComponentHierarchyDTO flagged as a root. Components in the workspace are fetched in one
     * call. Components that appear in the hierarchy but not in the workspace are collected
     * separately by CoreUtil, so the translator can name both kinds.
     */
    private static List<ComponentHierarchyDTO> makeComponentHierarchyDTO(IWorkspaceConnection conn) throws TeamRepositoryException {
        IComponentHierarchyResult hierarchy = conn.getComponentHierarchy(null);
        Map<UUID, IComponent> components = new HashMap<UUID, IComponent>();
        List<IComponentHandle> handles = conn.getComponents();
        List<IComponent> fullComponents = conn.teamRepository().itemManager().fetchCompleteItems(handles, 0, null);
        for (IComponent comp : fullComponents) {
            components.put(comp.getItemId(), comp);
        }
        Map<UUID, IComponent> componentsNotInWorkspace = new HashMap<UUID, IComponent>();
        // Fills componentsNotInWorkspace, which starts empty, with the hierarchy nodes whose
        // components were not among the workspace's own components.
        CoreUtil.fetchComponentsNotInWorkspace(conn.teamRepository(), components, hierarchy, componentsNotInWorkspace, null);
        List<ComponentHierarchyDTO> hiers = new ArrayList<ComponentHierarchyDTO>();

        for (IComponentHierarchyNode node : hierarchy.getRoots()) {
            ComponentHierarchyDTO componentHierarchyDto = CoreUtil.translateComponentHierarchy(conn.getResolvedWorkspace(), node, components, componentsNotInWorkspace);
            componentHierarchyDto.setRoot(true);
            hiers.add(componentHierarchyDto);
        }
        return hiers;
    }



    /**
     * Builds the DTO for one component context: type flags, the local and target workspaces, the
     * baselines, the outgoing, incoming and suspended change sets, unresolved folders, the current
     * change set, the current patch and the accept queue size. contributorCache may be null, in
     * which case lock owner names are left out and only ids are sent.
     */
    public static ComponentSyncDTO getComponentSyncDTO(IComponentSyncContext csc, ContributorCache contributorCache) {
        ComponentSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createComponentSyncDTO();
        result.setId(csc.hashCode());
        result.setComponentName(csc.getComponent().getName());
        result.setComponentItemId(csc.getComponent().getItemId().getUuidValue());
        // Each flag copies the result of isOfType for one fixed constant; this method does not
        // interpret the constants.
        result.setPrivateType(csc.isOfType(1));
        result.setLocal(csc.isOfType(2));
        result.setTargetIncoming(csc.isOfType(4));
        result.setTargetOutgoing(csc.isOfType(8));
        result.setReplaced(ComponentSyncUtil.isReplaceIncoming(csc));
        result.setReplacedLocal(ComponentSyncUtil.isReplaceOutgoing(csc));
        result.setLoaded(!ComponentSyncUtil.isDisconnected(csc));

        {
            // The local section reads the outgoing connection's repository and workspace. The
            // stream flag is false when there is no outgoing workspace connection.
            IConnection outgoingConnection = csc.getOutgoingConnection();
            result.setLocalAddedType(csc.isOfType(16));
            result.setLocalRemovedType(csc.isOfType(32));

            result.setLocalRepositoryId(outgoingConnection.teamRepository().getId().getUuidValue());
            result.setLocalRepositoryUrl(outgoingConnection.teamRepository().getRepositoryURI());
            result.setLocalRepositoryLoggedIn(outgoingConnection.teamRepository().loggedIn());
            IWorkspaceConnection outgoingWorkspaceConnection = csc.getOutgoingTeamPlace();
            result.setLocalWorkspaceItemId(outgoingConnection.getContextHandle().getItemId().getUuidValue());
            result.setLocalWorkspaceName(outgoingConnection.getName());
            result.setIslocalStream(outgoingWorkspaceConnection != null && outgoingWorkspaceConnection.isStream());
            // getBaselineSyncDTO(IBaseline) returns null for a missing baseline, so the local and
            // remote baseline fields can be left empty.
            result.setLocalBaseline(getBaselineSyncDTO(csc.getLocalBaseline()));
            result.setAtLocalBaseline(csc.isAtLocalBaseline());
            result.setDivergedFromBasis(csc.isDivergedFromBasis());
        }


        result.setTargetAddedType(csc.isOfType(64));
        result.setTargetRemovedType(csc.isOfType(128));
        result.setRemoteIncomingBaseline(getBaselineSyncDTO(csc.getRemoteIncomingBaseline()));
        result.setIncomingTargetAtIncomingBaseline(csc.isIncomingTargetAtIncomingBaseline());
        result.setIncomingTargetDivergedFromBasis(csc.isIncomingTargetDivergedFromBasis());
        result.setRemoteOutgoingBaseline(getBaselineSyncDTO(csc.getRemoteOutgoingBaseline()));
        result.setOutgoingTargetAtOutgoingBaseline(csc.isOutgoingTargetAtOutgoingBaseline());
        result.setOutgoingTargetDivergedFromBasis(csc.isOutgoingTargetDivergedFromBasis());

        {
            ConnectionFacade remoteIncomingConnection = csc.getRemoteIncomingConnection();
            result.setTargetIncomingWorkspaceName(remoteIncomingConnection.getName());
            result.setTargetIncomingRepositoryId(remoteIncomingConnection.id.getUuidValue());
            result.setTargetIncomingRepositoryUrl(remoteIncomingConnection.getRepositoryURI());
            try {
                result.setTargetIncomingRepositoryLoggedIn(remoteIncomingConnection.getTeamRepository().loggedIn());
            } catch (TeamRepositoryException e) {
                result.setTargetIncomingRepositoryLoggedIn(false);
            }
            result.setTargetIncomingWorkspaceItemId(remoteIncomingConnection.getContextHandle().getItemId().getUuidValue());
            // The incoming stream flag is only set when a workspace connection exists; otherwise
            // the DTO keeps its default.
            IWorkspaceConnection remoteIncomingWorkspaceConnection = csc.getRemoteIncomingTeamPlace();
            if (remoteIncomingWorkspaceConnection != null) {
                result.setIsTargetIncomingStream((remoteIncomingWorkspaceConnection != null && remoteIncomingWorkspaceConnection.isStream()));
            }
        }

        {
            ConnectionFacade remoteOutgoingConnection = csc.getRemoteOutgoingConnection();
            result.setTargetOutgoingWorkspaceName(remoteOutgoingConnection.getName());
            result.setTargetOutgoingRepositoryId(remoteOutgoingConnection.id.getUuidValue());
            result.setTargetOutgoingRepositoryUrl(remoteOutgoingConnection.getRepositoryURI());
            try {
                result.setTargetOutgoingRepositoryLoggedIn(remoteOutgoingConnection.getTeamRepository().loggedIn());
            } catch (TeamRepositoryException e) {
                result.setTargetOutgoingRepositoryLoggedIn(false);
            }
            result.setTargetOutgoingWorkspaceItemId(remoteOutgoingConnection.getContextHandle().getItemId().getUuidValue());
            IWorkspaceConnection remoteOutgoingWorkspaceConnection = csc.getRemoteOutgoingTeamPlace();
            if (remoteOutgoingWorkspaceConnection != null) {
                result.setIsTargetOutgoingStream((remoteOutgoingWorkspaceConnection != null && remoteOutgoingWorkspaceConnection.isStream()));
                // Lock owners come from the cache filled in by getWorkspaceSyncDTO. A missing
                // entry still yields a name DTO built from the contributor id alone.
                if (remoteOutgoingWorkspaceConnection.isLocked(csc.getComponent())) {
                    UUID contributorId = UUID.valueOf(remoteOutgoingWorkspaceConnection.getLockOwnerItemID(csc.getComponent()));
                    IContributor contributor = null;
                    if (contributorCache != null) {
                        contributor = contributorCache.getContributor(remoteOutgoingWorkspaceConnection.teamRepository(), contributorId);
                    }
                    boolean isCurrentUser = false;
                    if (remoteOutgoingWorkspaceConnection.teamRepository().loggedInContributor() != null) {
                        isCurrentUser = remoteOutgoingWorkspaceConnection.teamRepository().loggedInContributor().getItemId().equals(contributorId);
                    }
                    result.setTargetOutgoingLockedBy(CoreUtil.getContributorNameDTO(contributorId, contributor, isCurrentUser));
                }
            }
        }


        // Activities without a change set yield a null DTO from getChangeSetSyncDTO and are left
        // out of the list.
        for (IRemoteActivity activity : (List<IRemoteActivity>) csc.getOutgoingActivitySource().getActivities()) {
            ChangeSetSyncDTO changeSetSyncDTO = getChangeSetSyncDTO(activity);
            if (changeSetSyncDTO != null) {
                result.getOutgoingChangeSetsAfterBasis().add(changeSetSyncDTO);
            }
        }

        // Baseline groups become DTOs whose change sets are filled in only if the group has been
        // resolved.
        for (IBaselineGroup group : (List<IBaselineGroup>) csc.getOutgoingActivitySource().getBaselines()) {
            result.getOutgoingBaselines().add(getBaselineSyncDTO(group));
        }

        for (IRemoteActivity activity : (List<IRemoteActivity>) csc.getIncomingActivitySource().getActivities()) {
            ChangeSetSyncDTO changeSetSyncDTO = getChangeSetSyncDTO(activity);
            if (changeSetSyncDTO != null) {
                result.getIncomingChangeSetsAfterBasis().add(changeSetSyncDTO);
            }
        }
        for (IBaselineGroup group : (List<IBaselineGroup>) csc.getIncomingActivitySource().getBaselines()) {
            result.getIncomingBaselines().add(getBaselineSyncDTO(group));
        }

        // Suspended change sets go through the same conversion and null filtering as the outgoing
        // and incoming ones.
        for (IRemoteActivity activity : (List<IRemoteActivity>) csc.getSuspendedActivitySource().getActivities()) {
            ChangeSetSyncDTO changeSetSyncDTO = getChangeSetSyncDTO(activity);
            if (changeSetSyncDTO != null) {
                result.getSuspended().add(changeSetSyncDTO);
            }
        }

        // Unresolved folders are sorted case-insensitively by path before they are converted.
        for (IUnresolvedFolder folder : sortUnresolvedFoldersByName(csc.getUnresolvedSource().getFolders())) {
            result.getUnresolved().add(getUnresolvedFolderSyncDTO(folder));
        }

        // The current change set is looked up on the outgoing workspace for this component, and
        // the field stays unset when there is none.
        IChangeSetHandle current = csc.getOutgoingTeamPlace().getCurrentChangeSet(csc.getComponent());
        if (current != null) {
            result.setCurrentOutgoingChangeSetItemId(current.getItemId().getUuidValue());
        }

        // The current patch is converted only when one exists; otherwise the DTO has none.
        ICurrentPatch currentPatch = csc.getCurrentPatch();
        if (currentPatch != null) {
            CurrentPatchDTO dto = PortsDTOUtil.asCurrentPortDTO(currentPatch);
            result.setCurrentPatch(dto);
        }

        result.setAcceptQueueSize(csc.getAcceptQueueSize());
        result.setIsScopedToCurrentIncomingTarget(ComponentSyncUtil.hasComponentIncomingFlow(csc));
        result.setIsScopedToCurrentOutgoingTarget(ComponentSyncUtil.hasComponentOutgoingFlow(csc));

        return result;
    }


    /**
     * Converts a baseline group. Its id is the group's hashCode so find and getChangeSetsBaseline
     * can locate it again. The group's change sets are listed only when the group has been
     * resolved, and changeSetsResolved tells the client whether the list is complete or must be
     * requested through getChangeSetsBaseline.
     */
    static BaselineSyncDTO getBaselineSyncDTO(IBaselineGroup group) {
        BaselineSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createBaselineSyncDTO();
        result.setId(group.hashCode());
        result.setBaselineName(group.getBaseline().getName());
        result.setBaselineId(group.getBaseline().getId());
        result.setBaselineItemId(group.getBaseline().getItemId().getUuidValue());
        result.setPreviousBaselineName(group.getAncestor().getName());
        result.setPreviousBaselineItemId(group.getAncestor().getItemId().getUuidValue());

        List<IRemoteActivity> activities = null;
        // Set to false first, so an unresolved group reports an empty, incomplete change set list.
        result.setChangeSetsResolved(false);

        result.setCreationDate(HistoryBin.formatDif(group.getBaseline().getCreationDate(), true, true));
        // Only resolved groups walk their activities. Activities without a change set are skipped,
        // as in the component lists.
        if (group.getResolve()) {
            activities = group.getActivities();
            for (Iterator<IRemoteActivity> iterator = activities.iterator(); iterator.hasNext();) {
                IRemoteActivity activity = iterator.next();
                ChangeSetSyncDTO changeSetSyncDTO = getChangeSetSyncDTO(activity);
                if (changeSetSyncDTO != null) {
                    result.getChangeSets().add(changeSetSyncDTO);
                }
            }
            result.setChangeSetsResolved(true);
        }
        return result;
    }

    /**
     * Converts a bare baseline that has no group. Unlike the group form, the DTO id is the
     * baseline's own numeric id rather than a hashCode, and the change sets are always reported as
     * not resolved.
     */
    static BaselineSyncDTO getBaselineSyncDTO(IBaseline baseline) {
        if (baseline == null) {
            return null;
        }
        BaselineSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createBaselineSyncDTO();
        result.setId(baseline.getId());
        result.setBaselineName(baseline.getName());
        result.setBaselineId(baseline.getId());
        result.setBaselineItemId(baseline.getItemId().getUuidValue());
        result.setChangeSetsResolved(false);

        result.setCreationDate(HistoryBin.formatDif(baseline.getCreationDate(), true, true));
        return result;
    }

    /**
     * Converts an activity into a change set DTO and returns null when the activity has no change
     * set, which every caller tests for. It fills in the comment, repository, counts of hidden and
     * inaccessible changes, author and date, sorted work items, OSLC links, changes grouped by
     * folder, subcomponent changes and port source data.
     */
    static ChangeSetSyncDTO getChangeSetSyncDTO(IRemoteActivity activity) {
        IChangeSet changeSet = activity.getChangeSet();
        if (changeSet == null) {
            return null;
        }

        ChangeSetSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSetSyncDTO();
        result.setId(activity.hashCode());
        result.setChangeSetComment(changeSet.getComment());
        result.setChangeSetItemId(changeSet.getItemId().getUuidValue());
        // Repository fields are set only when the change set's origin is a team repository.
        if (changeSet.getOrigin() instanceof ITeamRepository) {
            ITeamRepository teamRepository = (ITeamRepository)changeSet.getOrigin();
            result.setRepositoryId(CoreUtil.translateRepositoryId(teamRepository));
            result.setRepositoryUrl(teamRepository.getRepositoryURI());
        }
        // When the activity reports errors in its changes, every change in the set is counted as
        // hidden. For example, a set of 7 changes with errors reports 7, and one without errors
        // reports 0.
        result.setHiddenChanges(activity.errorChanges() ? changeSet.changes().size() : 0);
        // Counts the summaries whose change type 32 test is true and reports that count as the
        // inaccessible changes.
        int missingChanges = 0;
        List<IRemoteChangeSummary> changes = activity.getChanges();
        for (IRemoteChangeSummary summary : changes) {
            if (summary.getChangeSummary().isChangeType(32)) {
                missingChanges++;
            }
        }
        result.setInaccessibleChanges(missingChanges);
        result.setIsActive(changeSet.isActive());
        result.setAuthorContributorItemId(changeSet.getAuthor().getItemId().getUuidValue());
        // The numeric date is set only when a modification date exists; the formatted date is
        // computed either way.
        if (activity.getModified() != null) {
            result.setLastChangeDate(activity.getModified().getTime());
        }
        result.setLastChangeFormattedDate(HistoryBin.formatDif(activity.getModified(), true, true));
        IContributor contributor = activity.getModifiedBy();
        if (contributor != null) {
            result.setAuthorContributorName(contributor.getName());
        }

        // The work items are copied into a new list, so sorting does not reorder the activity's
        // own list.
        List<IFileSystemWorkItem> workItemList = new ArrayList<IFileSystemWorkItem>();
        workItemList.addAll(activity.getWorkItems());

        // Sort work items by the modification date of their links
        if (!workItemList.isEmpty()) {
            // Work items are ordered by the modification date of their links, from oldest to
            // newest, so the client shows them in the order they were linked.
            workItemList.sort(Comparator.comparing(link -> link.getLink().getModified()));
        }

        for (IFileSystemWorkItem wi : workItemList) {
            result.getWorkItems().add(getWorkItemSyncDTO(wi));
        }
        for (OslcLinkWrapper wrapper : activity.getOslcLinks()) {
            result.getOslcLinks().add(getOslcLinkDTO(wrapper));
        }
        for (IActivityFolder folder : (List<IActivityFolder>) activity.getFolders()) {
            result.getChanges().add(getChangeFolderSyncDTO(folder));
        }
        for (ISubcomponentChange comp : activity.getSubcomponentChanges()) {
            result.getSubComponentInfo().add(getSubcomponentSyncDTO(comp));
        }

        // Port data is filled in only for change sets that have an original change set. In that
        // case the DTO also records whether the model has a matching activity in the other
        // direction.
        if (changeSet.getOriginalChangeSet() != null) {
            result.setSource(PortsDTOUtil.asPortSourceDTO(changeSet.getSourceChangeSet()));
            result.setOriginalSource(PortsDTOUtil.asPortSourceDTO(changeSet.getOriginalChangeSet()));
            IComponentSyncContext context = activity.getActivitySource().getModel();
            result.setLinkedToChangeSetInOtherDirection(context.hasCorrespondingActivity(activity));
        }

        return result;
    }


    /**
     * Classifies a subcomponent change into one of three states. It is inaccessible when its
     * component could not be read, not in the workspace when the change says so, and otherwise
     * loaded when the local synchronization manager reports that component as shared in the
     * containing workspace. The id, item id and change type are set in every case.
     */
    private static SubComponentSyncDTO getSubcomponentSyncDTO(ISubcomponentChange comp) {
        SubComponentSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createSubComponentSyncDTO();

        IComponent component = comp.getComponent();
        if (component != null) {
            result.setName(component.getName());
            if (comp.isComponentMissingFromWorkspace()) {
                result.setIsNotInWorkspaceOrStream(true);
            } else {
                // Without a synchronization manager or a containing workspace connection, isLoaded
                // stays false.
                ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
                IWorkspaceConnection wc = comp.getContainingWorkspaceConnection();
                if (wc != null && mgr != null) {
                    if (mgr.isShared(wc.getResolvedWorkspace(), component)) {
                        result.setIsLoaded(true);
                    }
                }
            }
        } else {
            result.setIsInaccessible(true);
        }
        result.setId(comp.hashCode());
        result.setItemId(comp.getComponentHandle().getItemId().getUuidValue());
        result.setChangeType(comp.getChangeType().toString());
        return result;
    }

    /**
     * The work item may be unreadable. In that case only its item id is sent and the label is left
     * unset.
     */
    static WorkItemSyncDTO getWorkItemSyncDTO(IFileSystemWorkItem wi) {
        WorkItemSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createWorkItemSyncDTO();
        result.setId(wi.hashCode());
        IAuditable workItem = wi.getWorkItem();
        if (workItem != null) {
            // ChangeSetLinks.describe returns XML-marked-up text, which is reduced to plain text
            // for the client.
            String label =XMLString.createFromXMLText(ChangeSetLinks.describe(workItem)).getPlainText();
            result.setLabel(label);
        }
        result.setWorkItemItemId(wi.getWorkItemHandle().getItemId().getUuidValue());
        return result;
    }

    /**
     * Only links whose target is a URI reference get their description, content type, URI, icon
     * and repository fields. Any other link carries just its link type id.
     */
    static OslcLinkDTO getOslcLinkDTO(OslcLinkWrapper wrapper) {
        OslcLinkDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createOslcLinkDTO();
        result.setLinkTypeId(wrapper.getLink().getLinkTypeId());
        if (wrapper.getTargetRef().isURIReference()) {
            IURIReference targetRef = wrapper.getTargetRef();
            result.setLocalDescription(wrapper.getLocalDescription());
            result.setTargetContentType(targetRef.getContentType());
            result.setTargetExtraInfo(targetRef.getExtraInfo());
            result.setTargetUri(targetRef.getURI().toString());

            URI uri = wrapper.getResolvedIconUri();
            result.setResolvedDescription(wrapper.getResolvedDescription());
            if (uri != null) {
                result.setResolvedIconUri(uri.toString());
            }
            ITeamRepository repositorySource = wrapper.getRepositorySource();
            result.setRepositoryId(CoreUtil.translateRepositoryId(repositorySource));
            result.setRepositoryUrl(repositorySource.getRepositoryURI());
            // The target repository is optional; when the wrapper cannot resolve it, only the
            // source repository is reported.
            ITeamRepository repo = wrapper.getRepositoryTarget();
            if (repo != null) {
                result.setTargetRepositoryId(CoreUtil.translateRepositoryId(repo));
                result.setTargetRepositoryUrl(repo.getRepositoryURI());

            }
        }

        return result;
    }

    /**
     * A folder DTO gets its path and one change DTO per change summary, in the folder's own order.
     */
    static ChangeFolderSyncDTO getChangeFolderSyncDTO(IActivityFolder folder) {
        ChangeFolderSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeFolderSyncDTO();
        result.setId(folder.hashCode());
        result.setPath(folder.getPath());
        for (IRemoteChangeSummary rcs : folder.getChanges()) {
            result.getChanges().add(getChangeSyncDTO(rcs));
        }
        return result;
    }

    /**
     * Converts one remote change summary. The add, delete, modify, move and no-op flags are read
     * from the summary's change-type tests, the parent ids that do not apply are left out, and the
     * before, after and merge state ids are taken from the underlying change when it is available.
     */
    static ChangeSyncDTO getChangeSyncDTO(IRemoteChangeSummary rcs) {
        ChangeSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSyncDTO();
        result.setId(rcs.hashCode());
        result.setVersionableName(rcs.getResourceName());
        result.setVersionableItemId(rcs.getItem().getItemId().getUuidValue());
        result.setVersionableItemType(CoreUtil.getVersionableItemType(rcs.getItem()));
        IChangeSummary changeSummary = rcs.getChangeSummary();
        result.setAddType(changeSummary.isChangeType(1));
        result.setDeleteType(changeSummary.isChangeType(2));
        result.setModifyType(changeSummary.isChangeType(4));
        IVersionableHandle beforeParent = changeSummary.oldParent();
        IVersionableHandle afterParent = changeSummary.parent();

        // An added item has no meaningful previous parent and a deleted item has no meaningful new
        // parent, so each id is only set when its flag does not rule it out.
        if (beforeParent != null && result.isAddType() == false) {
            result.setBeforeParentItemId(beforeParent.getItemId().getUuidValue());
        }
        if (afterParent != null && result.isDeleteType() == false) {
            result.setAfterParentItemId(afterParent.getItemId().getUuidValue());
        }

        result.setMissingDetails(changeSummary.isChangeType(32));
        // Content change tests modification kind 4 alone, while property change is true when any
        // of four other modification kinds is present.
        result.setContentChange(changeSummary.isModificationChange(4));
        result.setPropertyChange(changeSummary.isModificationChange(2) || changeSummary.isModificationChange(8)
                || changeSummary.isModificationChange(1) || changeSummary.isModificationChange(16));
        result.setMoveType(changeSummary.isChangeType(8));
        result.setNoopType(changeSummary.isChangeType(16));

        result.setPathHint(ComponentSyncUtil.toString(changeSummary.getPathHint(), false));
        String[] newPathHint = changeSummary.getNewPathHint();
        if (newPathHint != null) {
            result.setNewPathHint(ComponentSyncUtil.toString(newPathHint, false));
        }

        IChange change = rcs.getChange();
        if (change != null) {
            if (change.beforeState() != null) {
                result.setBeforeStateId(change.beforeState().getStateId().getUuidValue());
            }
            if (change.afterState() != null) {
                result.setAfterStateId(change.afterState().getStateId().getUuidValue());
            }
            // The last merge state is recorded separately, and then every non-null merge state is
            // added in order. For example, merge states [s1, null, s3] give lastMergeState s3 and
            // the list [s1, s3].
            if (change.mergeStates().size() > 0) {
                IVersionableHandle lastMergeState = change.mergeStates().get(change.mergeStates().size() - 1);
                if (lastMergeState != null && lastMergeState.getStateId() != null) {
                    result.setLastMergeState(lastMergeState.getStateId().getUuidValue());
                }
                for (IVersionableHandle mergeState : change.mergeStates()) {
                    if (mergeState != null && mergeState.getStateId() != null) {
                        result.getMergeStates().add(mergeState.getStateId().getUuidValue());
                    }
                }
            }
        }
        // Potential conflict is asked of the component context that owns this change's activity.
        IComponentSyncContext context = rcs.getActivity().getActivitySource().getModel();
        result.setPotentialConflict(context.hasConflict(rcs));
        return result;
    }

    /**
     * Builds an unresolved folder DTO. Its conflicts, local changes and local conflicts are each
     * sorted by name before conversion, so clients see a stable order.
     */
    static UnresolvedFolderSyncDTO getUnresolvedFolderSyncDTO(IUnresolvedFolder folder) {
        UnresolvedFolderSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createUnresolvedFolderSyncDTO();
        result.setId(folder.hashCode());
        result.setPath(folder.getPath());
        for (IConflictItem ci : sortConflictItemsByName(folder.getConflictItems())) {
            result.getConflicts().add(getConflictSyncDTO(ci));
        }
        for (ILocalChange lc : sortLocalChangesByName(folder.getLocalChanges())) {
            result.getLocalChanges().add(getLocalChangeSyncDTO(lc));
        }
        for (ILocalConflictItem ci : sortLocalConflictItemsByName(folder.getLocalConflictItems())) {
            result.getLocalConflicts().add(getLocalConflictSyncDTO(ci));
        }
        return result;
    }

    /**
     * Copies the collection into an array and sorts it by name without case. The source collection
     * is not reordered.
     */
    static ILocalConflictItem[] sortLocalConflictItemsByName(Collection<ILocalConflictItem> localConflictsItems) {
        ILocalConflictItem[] result = localConflictsItems.toArray(new ILocalConflictItem[localConflictsItems.size()]);
        Arrays.sort(result, new Comparator<ILocalConflictItem>() {
            @Override
            public int compare(ILocalConflictItem o1, ILocalConflictItem o2) {
                return o1.getName(false).compareToIgnoreCase(o2.getName(false));
            }

        });
        return result;
    }

    /**
     * Converts a conflict item. The DTO id is the item's own getId, which find also matches. The
     * conflict descriptions, kind and type come from the logical change, and the four state ids
     * come from the item conflict report, each only when that state is present.
     */
    static ConflictSyncDTO getConflictSyncDTO(IConflictItem ci) {
        ConflictSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createConflictSyncDTO();
        result.setId(ci.getId());
        result.setName(ci.getName(true));
        ILogicalChange logicalChange = ci.getLogicalChange();
        result.setPathHint(ComponentSyncUtil.toString(logicalChange.getPathHint(), false));
        String[] newPathHint = logicalChange.getNewPathHint();
        if (newPathHint != null) {
            result.setNewPathHint(ComponentSyncUtil.toString(newPathHint, false));
        }
        // The same logical change is described twice: once from the outgoing side (true) and once
        // from the proposed side (false).
        result.setConflictTypeOutgoing(LabelsUtil.getConflictInformation(logicalChange, true));
        result.setConflictTypeProposed(LabelsUtil.getConflictInformation(logicalChange, false));
        result.setVersionableItemId(ci.getItem().getItemId().getUuidValue());
        result.setVersionableItemType(CoreUtil.getVersionableItemType(ci.getItem().getItemType()));
        if (ci.getParent() != null) {
            result.setParentItemId(ci.getParent().getItemId().getUuidValue());
        }

        result.setKind(ConflictResolutionUtil.getKind(logicalChange));
        result.setConflictType(ConflictResolutionUtil.getConflictType(logicalChange));
        // Content and property conflict flags are only computed when the logical change is a real
        // conflict; otherwise both keep their defaults.
        if (logicalChange instanceof ILogicalConflict) {
            ILogicalConflict conflict = (ILogicalConflict)logicalChange;
            result.setContentConflict(conflict.isModificationConflict(4));
            result.setPropertyConflict(conflict.isModificationConflict(2) || conflict.isModificationConflict(8)
                    || conflict.isModificationConflict(1) || conflict.isModificationConflict(16));
        }

        // Each state may be absent, for example when there is no common ancestor, so each id is
        // copied only when its state exists.
        IItemConflictReport icr = ci.getItemConflictReport();
        if (icr.getProposedContributorState() != null) {
            result.setProposedContributorVersionableStateId(icr.getProposedContributorState().getStateId().getUuidValue());
        }
        if (icr.getCommonAncestorState() != null) {
            result.setCommonAncestorVersionableStateId(icr.getCommonAncestorState().getStateId().getUuidValue());
        }
        if (icr.getOriginalSelectedContributorState() != null) {
            result.setOriginalSelectedContributorVersionableStateId(icr.getOriginalSelectedContributorState().getStateId().getUuidValue());
        }
        if (icr.getSelectedContributorState() != null) {
            result.setSelectedContributorVersionableStateId(icr.getSelectedContributorState().getStateId().getUuidValue());
        }

        return result;
    }

    /**
     * Converts a pending local change. The five type flags each test one isType constant. The
     * sandbox path is set only when the change has a shareable. The original and resulting paths
     * are set only when they exist, while the current path is always set.
     */
    static LocalChangeSyncDTO getLocalChangeSyncDTO(ILocalChange lc) {
        LocalChangeSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createLocalChangeSyncDTO();
        result.setId(lc.hashCode());
        result.setAdditionType(lc.isType(2));
        result.setAttributesType(lc.isType(32));
        result.setContentType(lc.isType(1));
        result.setDeletionType(lc.isType(4));
        result.setMoveType(lc.isType(8));
        IShareable shareable = lc.getShareable();
        if (shareable != null) {
            result.setSandboxPath(shareable.getSandbox().getRoot().toOSString());
        }
        result.setName(lc.getPath().getName());
        result.setTargetVersionableItemId(lc.getTarget().getItemId().getUuidValue());
        result.setVersionableItemType(CoreUtil.getVersionableItemType(lc.getTarget()));
        // A target with no state id, for example a newly added item, leaves the state id unset.
        if (lc.getTarget().getStateId() != null) {
            result.setTargetVersionableStateId(lc.getTarget().getStateId().getUuidValue());
        }
        if (lc.getOriginalPath() != null) {
            result.setOriginalPath(lc.getOriginalPath().toString());
        }
        result.setPath(lc.getPath().toString());
        if (lc.getResultingPath() != null) {
            result.setResultingPath(lc.getResultingPath().toString());
        }

        return result;
    }

    /**
     * Converts a local conflict and picks a pair of outgoing and proposed labels from the
     * change-type tests and whether an item was deleted during replay. For example, when type
     * tests 4 and 8 are both true and nothing was deleted during replay, the labels are
     * SyncViewDTOUtil_5 and SyncViewDTOUtil_6. When neither test is true and nothing was deleted,
     * both labels are FilesystemHTMLGenerator_133.
     */
    public static LocalConflictSyncDTO getLocalConflictSyncDTO(ILocalConflictItem ci) {
        LocalConflictSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createLocalConflictSyncDTO();
        result.setId(ci.getId());
        result.setName(ci.getName(false));
        result.setVersionableItemId(ci.getItem().getItemId().getUuidValue());
        result.setVersionableItemType(CoreUtil.getVersionableItemType(ci.getItem().getItemType()));
        result.setLocalPath(ci.getLocalPath().toString());
        result.setAttributesType(ci.isModificationChange(16));
        result.setContentType(ci.isModificationChange(4));
        result.setDeletionType(ci.isChangeType(2));
        result.setMoveType(ci.isChangeType(8));
        if (ci.getDeletedDuringReplay() != null) {
            result.setDeletedDuringReplayVersionableItemId(ci.getDeletedDuringReplay().getItemId().getUuidValue());
        }
        // The combined case must be tested first; otherwise the single-type branches below would
        // catch it.
        if (ci.isChangeType(4) && ci.isChangeType(8)) {
            if (ci.getDeletedDuringReplay() == null) {
                result.setConflictTypeOutgoing(Messages.SyncViewDTOUtil_5);
            } else {
                result.setConflictTypeOutgoing(Messages.SyncViewDTOUtil_7);
            }
            result.setConflictTypeProposed(Messages.SyncViewDTOUtil_6);
        } else if (ci.isChangeType(8)) {
            if (ci.getDeletedDuringReplay() == null) {
                result.setConflictTypeOutgoing(Messages.SyncViewDTOUtil_4);
            } else {
                result.setConflictTypeOutgoing(Messages.SyncViewDTOUtil_8);
            }
            result.setConflictTypeProposed(Messages.FilesystemHTMLGenerator_131);
        } else if (ci.isChangeType(4)) {
            if (ci.getDeletedDuringReplay() == null) {
                result.setConflictTypeOutgoing(Messages.SyncViewDTOUtil_3);
            } else {
                result.setConflictTypeOutgoing(Messages.SyncViewDTOUtil_9);
            }
            result.setConflictTypeProposed(Messages.FilesystemHTMLGenerator_127);
        } else if (ci.getDeletedDuringReplay() != null) {
            result.setConflictTypeOutgoing(Messages.SyncViewDTOUtil_10);
            result.setConflictTypeProposed(Messages.FilesystemHTMLGenerator_118);
        } else {
            result.setConflictTypeOutgoing(Messages.FilesystemHTMLGenerator_133);
            result.setConflictTypeProposed(Messages.FilesystemHTMLGenerator_133);
        }
        // The sandbox root and proposed state are optional and are only copied when present.
        ISandbox sandbox = ci.getSandbox();
        if (sandbox != null) {
            result.setSandboxPath(sandbox.getRoot().toOSString());
        }
        IVersionableHandle proposedContributorState = ci.getProposedContributorState();
        if (proposedContributorState != null) {
            result.setProposedContributorVersionableStateId(proposedContributorState.getStateId().getUuidValue());
        }
        if (ci.getCommonAncestorState() != null) {
            result.setCommonAncestorVersionableStateId(ci.getCommonAncestorState().getStateId().getUuidValue());
        }

        // The path hint is joined from the local path's segments, using the same formatting as the
        // remote change hints.
        if (ci.getLocalPath() != null) {
            result.setPathHint(ComponentSyncUtil.toString(ci.getLocalPath().segments(), false));
        }

        return result;
    }

    /**
     * Sorts the given array in place and returns the same array. Ties on the local workspace name
     * are broken by the incoming target name and then by the outgoing target name, all compared
     * without case.
     */
    static IWorkspaceSyncContext [] sortByName(IWorkspaceSyncContext [] wscs) {
        Arrays.sort(wscs, new Comparator<IWorkspaceSyncContext>() {
            @Override
            public int compare(IWorkspaceSyncContext o1, IWorkspaceSyncContext o2) {
                IWorkspaceConnection wc1 = o1.getLocal();
                IWorkspaceConnection wc2 = o2.getLocal();
                int compare = wc1.getName().compareToIgnoreCase(wc2.getName());
                compare = (compare != 0 ? compare : o1.getRemoteIncomingConnectionDescriptor().getName().compareToIgnoreCase(o2.getRemoteIncomingConnectionDescriptor().getName()));
                compare = (compare != 0 ? compare : o1.getRemoteOutgoingConnectionDescriptor().getName().compareToIgnoreCase(o2.getRemoteOutgoingConnectionDescriptor().getName()));
                return compare;
            }
        });
        return wscs;
    }

    /**
     * Sorts in place by component name, then by incoming and outgoing connection names, so two
     * contexts for the same component but different flow targets still have a fixed order.
     */
    static IComponentSyncContext [] sortByName(IComponentSyncContext [] cscs) {
        Arrays.sort(cscs, new Comparator<IComponentSyncContext>() {
            @Override
            public int compare(IComponentSyncContext o1, IComponentSyncContext o2) {
                IComponent component1 = o1.getComponent();
                IComponent component2 = o2.getComponent();
                int compareComponent = component1.getName().compareToIgnoreCase(component2.getName());
                compareComponent = (compareComponent != 0 ? compareComponent : o1.getRemoteIncomingConnection().getName().compareToIgnoreCase(o2.getRemoteIncomingConnection().getName()));
                compareComponent = (compareComponent != 0 ? compareComponent : o1.getRemoteOutgoingConnection().getName().compareToIgnoreCase(o2.getRemoteOutgoingConnection().getName()));
                return compareComponent;
            }
        });
        return cscs;
    }

    /**
     * Copies into a new array sorted by path without case, leaving the source collection
     * unchanged.
     */
    static IUnresolvedFolder [] sortUnresolvedFoldersByName(Collection<IUnresolvedFolder> ufs) {
        IUnresolvedFolder [] result = ufs.toArray(new IUnresolvedFolder[ufs.size()]);
        Arrays.sort(result, new Comparator<IUnresolvedFolder>() {
            @Override
            public int compare(IUnresolvedFolder o1, IUnresolvedFolder o2) {
                return o1.getPath().compareToIgnoreCase(o2.getPath());
            }
        });
        return result;
    }

    /**
     * Uses the same name form as getConflictSyncDTO (getName(true)), so the sorted order matches
     * the labels the client shows.
     */
    static IConflictItem [] sortConflictItemsByName(Collection<IConflictItem> cis) {
        IConflictItem [] result = cis.toArray(new IConflictItem[cis.size()]);
        Arrays.sort(result, new Comparator<IConflictItem>() {
            @Override
            public int compare(IConflictItem o1, IConflictItem o2) {
                return o1.getName(true).compareToIgnoreCase(o2.getName(true));
            }
        });
        return result;
    }

    /**
     * Local changes are ordered by the last segment of their path only, so two files with the same
     * name in different folders may appear in either order.
     */
    static ILocalChange [] sortLocalChangesByName(Collection<ILocalChange> lcs) {
        ILocalChange [] result = lcs.toArray(new ILocalChange[lcs.size()]);
        Arrays.sort(result, new Comparator<ILocalChange>() {
            @Override
            public int compare(ILocalChange o1, ILocalChange o2) {
                return o1.getPath().getName().compareToIgnoreCase(o2.getPath().getName());
            }
        });
        return result;
    }


    /**
     * Finds the baseline group named by the parameters and returns its DTO with change sets,
     * resolving the group first if needed. The workspace is matched by item id, then the component
     * by item id together with either its incoming or its outgoing target, then the baseline by
     * item id. If any step finds nothing, the empty DTO created at the start is returned instead
     * of null.
     */
    public static BaselineSyncDTO getChangeSetsBaseline(IComponentSyncModel model, ParmsChangeSetsBaseline parms, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
        BaselineSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createBaselineSyncDTO();

        IWorkspaceSyncContext wscResult = null;
        for (IWorkspaceSyncContext wsc : model.getWorkspaceSyncContexts()) {
            if (parms.activeWorkspace.workspaceItemId.equals(wsc.getLocal().getResolvedWorkspace().getItemId().getUuidValue())) {
                wscResult = wsc;
                break;
            }
        }
        IComponentSyncContext cscResult = null;
        if (wscResult != null) {
            for (IComponentSyncContext csc : wscResult.getComponentSyncContexts()) {
                if (!parms.componentItemId.equals(csc.getComponent().getItemId().getUuidValue())) {
                    continue;
                }
                // A component context qualifies when the requested target workspace is either its
                // incoming or its outgoing team place; a context without a team place on one side
                // is only tested on the other.
                if ((csc.getRemoteIncomingTeamPlace() != null && (parms.targetWorkspace.workspaceItemId.equals(csc.getRemoteIncomingTeamPlace().getResolvedWorkspace().getItemId().getUuidValue()))
                        || ((csc.getRemoteOutgoingTeamPlace() != null && (parms.targetWorkspace.workspaceItemId.equals(csc.getRemoteOutgoingTeamPlace().getResolvedWorkspace().getItemId().getUuidValue())))))) {
                    cscResult = csc;
                    break;
                }
            }
        }
        IBaselineGroup bgResult = null;
        if (cscResult != null) {
            for (IBaselineGroup bg : (List<IBaselineGroup>) cscResult.getIncomingActivitySource().getBaselines()) {
                if (parms.baseline.baselineItemId.equals(bg.getBaseline().getItemId().getUuidValue())) {
                    bgResult = bg;
                    break;
                }
            }
            // The outgoing baselines are searched after the incoming ones, so when both contain
            // the requested baseline, the outgoing group is the one used.
            for (IBaselineGroup bg : (List<IBaselineGroup>) cscResult.getOutgoingActivitySource().getBaselines()) {
                if (parms.baseline.baselineItemId.equals(bg.getBaseline().getItemId().getUuidValue())) {
                    bgResult = bg;
                    break;
                }
            }
        }

        if (bgResult != null) {
            // An unresolved group is resolved and the component context refreshed before
            // conversion, so getBaselineSyncDTO sees resolved activities and fills the change set
            // list.
            if (!bgResult.getResolve()) {
                ComponentBaselineUtil.syncResolve(bgResult);
                cscResult.refresh(true, monitor);
            }
            result = getBaselineSyncDTO(bgResult);
        }
        return result;
    }


    /**
     * Create a collection of ChangeSetSyncDTO for the supplied change set item ids. This does the same operation as
     * {@link #createChangeSetDTOs(ITeamRepository, List, ParmsResolveChangeSet, IProgressMonitor)} taking in change set item ids instead of
     * Pair&lt;ConfigurationChange, ChangeDescription&gt;
     * @param repo The repository viewed by this operation
     * @param itemIds The item ids of the change sets to fetch and evaluate
     * @param settings The resolver settings
     * @param includeLinked Whether or not we should also fetch change sets sharing an original change set with the input change sets
     * @param monitor A progress monitor
     * @return A list of change set DTOs for the supplied item ids
     * @throws TeamRepositoryException An exception occurs
     */
    public static List<ChangeSetSyncDTO> createChangeSetDTOsFromChangeSets(ITeamRepository repo,
            List<ItemId<IChangeSet>> itemIds, ParmsResolveChangeSet settings, boolean includeLinked, IProgressMonitor monitor) throws TeamRepositoryException {
        // Progress budget: 20 for fetching the change sets, one unit per linked-set query and
        // extra fetch, 20 for configuration changes, 20 for descriptions, and 40 for building the
        // DTOs.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Map<ItemId<IChangeSet>, IChangeSet> fetchedChangeSets = RepoFetcher.fetchCurrents(repo, itemIds, progress.newChild(20));
        // With includeLinked, change sets sharing an original change set with an input are found
        // through a search on that original and fetched in one more call, so the result also
        // covers linked change sets.
        if (includeLinked) {
            Set<UUID>queriedOriginals = new HashSet<UUID>();
            IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
            List<ItemId<IChangeSet>> extrasToFetch = new ArrayList<ItemId<IChangeSet>>();
            for (IChangeSet changeSet : fetchedChangeSets.values()) {
                IChangeSetHandle originalChangeSet = changeSet.getOriginalChangeSet();
                // Each original change set is queried once, even when several inputs share it. For
                // example, three ports of one original lead to one search, not three.
                if (originalChangeSet != null && !queriedOriginals.contains(originalChangeSet.getItemId())) {
                    IChangeSetSearchCriteria criteria = IChangeSetSearchCriteria.FACTORY.newInstance();
                    criteria.setComponent(changeSet.getComponent());
                    criteria.setSourceId(originalChangeSet.getItemId());
                    // Results already fetched are not queued again, so an input change set found
                    // by its own search is not fetched twice.
                    List<IChangeSetHandle> result = manager.findChangeSets(criteria, Integer.MAX_VALUE, progress.newChild(1));
                    for (IChangeSetHandle csh : result) {
                        ItemId<IChangeSet> id = new ItemId<IChangeSet>(csh);
                        if (!fetchedChangeSets.containsKey(id)) {
                            extrasToFetch.add(id);
                        }
                    }
                    queriedOriginals.add(originalChangeSet.getItemId());
                }
            }
            if (! extrasToFetch.isEmpty()) {
                Map<ItemId<IChangeSet>, IChangeSet> extras = RepoFetcher.fetchCurrents(repo, extrasToFetch, progress.newChild(1));
                for (Map.Entry<ItemId<IChangeSet>, IChangeSet> entry : extras.entrySet()) {
                    fetchedChangeSets.put(entry.getKey(), entry.getValue());
                }
            }
        }
        Map<ItemId<IChangeSet>, ConfigurationChange> fetchedChanges = null;
        // A null includeChanges setting counts as false. In that case no configuration changes are
        // built, and each pair below carries a null change next to its description.
        boolean includeChanges = settings.includeChanges == null ? false : settings.includeChanges;
        if (includeChanges) {
            fetchedChanges = ClientConfigurationChangeFactory.createChanges(repo, fetchedChangeSets.values(), progress.newChild(20));
        }
        Map<ItemId<IChangeSet>, ChangeDescription> fetchedDescriptions = ConfigurationChangeFactory.getDescriptions(repo, fetchedChangeSets.values(), progress.newChild(20));
        List<Pair<ConfigurationChange, ChangeDescription>> toCompute = new ArrayList<Pair<ConfigurationChange, ChangeDescription>>();
        // One pair is built per fetched change set, with the change and description looked up by
        // the same id, so pairs match the change sets one for one.
        for (ItemId<IChangeSet> next : fetchedChangeSets.keySet()) {
            ConfigurationChange change = null;
            if (includeChanges) {
                change = fetchedChanges.get(next);
            }
            ChangeDescription description = fetchedDescriptions.get(next);
            toCompute.add(Pair.create(change, description));
        }
        List<ChangeSetSyncDTO> changeSetDTOs = createChangeSetDTOs(repo, toCompute, settings, progress.newChild(40));
        if (includeChanges) {
            fixMerges(fetchedChangeSets, changeSetDTOs);
        }
        return changeSetDTOs;
    }

    /**
     * Corrects the change DTOs of change sets whose changes have merge states. It builds a map
     * from change set id to versionable id to change, then rewrites each matching change DTO's
     * before state and appends its non-null merge states. Entries are removed as they are used, so
     * the loops can stop as soon as nothing is left to fix.
     */
    private static void fixMerges(Map<ItemId<IChangeSet>, IChangeSet> fetchedChangeSets,
            List<ChangeSetSyncDTO> changeSetDTOs) {
        Map<String, Map<String, IChange>> merges = new HashMap<String, Map<String,IChange>>();
        for (IChangeSet cs : fetchedChangeSets.values()) {
            String csUuid = null;
            for (IChange change : cs.changes()) {
                // Changes without merge states need no correction and are never added to the map.
                // A change set with no merged changes therefore gets no entry at all.
                if (change.mergeStates().isEmpty()) {
                    continue;
                }
                if (csUuid == null) {
                    csUuid = cs.getItemId().getUuidValue();
                }
                Map<String, IChange> changeToStateMap = merges.get(csUuid);
                if (changeToStateMap == null) {
                    changeToStateMap = new HashMap<String, IChange>();
                    merges.put(csUuid, changeToStateMap);
                }
                changeToStateMap.put(change.item().getItemId().getUuidValue(), change);
            }
        }
        for (ChangeSetSyncDTO csDto : changeSetDTOs) {
            // Once every change set with merges has been handled, the rest of the DTOs are
            // skipped.
            if (merges.isEmpty()) {
                break;
            }
            // Removing the entry means each change set's corrections are applied once, even if the
            // same id appears in two DTOs.
            Map<String, IChange> changeMerges = merges.remove(csDto.getChangeSetItemId());
            if (changeMerges == null) {
                continue;
            }
            for (ChangeFolderSyncDTO folder : csDto.getChanges()) {
                for (ChangeSyncDTO changeDto : folder.getChanges()) {
                    IChange change = changeMerges.remove(changeDto.getVersionableItemId());
                    if (change == null) {
                        continue;
                    }
                    // A missing before state clears the before state id, so the DTO no longer
                    // carries the merge state that the patch path put there.
                    if (change.beforeState() == null) {
                        changeDto.setBeforeStateId(null);
                    } else {
                        changeDto.setBeforeStateId(change.beforeState().getStateId().getUuidValue());
                    }
                    for (IVersionableHandle state : change.mergeStates()) {
                        if (state == null) {
                            continue;
                        }
                        if (state.hasStateId()) {
                            changeDto.getMergeStates().add(state.getStateId().getUuidValue());
                        }
                    }
                }
                // The folder loop stops once every merged change of this change set has been
                // found.
                if (changeMerges.isEmpty()) {
                    break;
                }
            }
        }
    }


    /**
     * Create a collection of ChangeSetSyncDTO for the supplied parsed patches
     * @param repo Repository viewed by this operation
     * @param changes The parsed patches keyed by change set id (must not be <code>null</code>). To start from configuration changes, consider using
     * {@link #createChangeSetDTOs(ITeamRepository, List, ParmsResolveChangeSet, IProgressMonitor)}
     * @param csIdToSubCompAdded The ids of the subcomponents added per change set id
     * @param csIdToSubCompRemoved The ids of the subcomponents removed per change set id
     * @param settings The resolver settings
     * @param monitor A progress monitor
     * @return A list of change set DTOs for the supplied patches
     * @throws TeamRepositoryException Any problems encountered while fetching items
     * @throws CoreException Any problems encountered while reading the patches
     */
    public static List<ChangeSetSyncDTO> createChangeSetDTOsFromPatches(ITeamRepository repo, Map<UUID, ParsedPatch> changes,
            Map<UUID, List<String>> csIdToSubCompAdded, Map<UUID, List<String>> csIdToSubCompRemoved, ParmsResolveChangeSet settings, IProgressMonitor monitor) throws TeamRepositoryException, CoreException {
        // Progress budget: 20 for fetching items, then up to 10 per component for permission
        // queries plus 40 for building the DTOs.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Preprocessing: Based on settings, we may decide to prefetch a bunch of data, and keep that in memory
        // to make computation of the actual values faster
        {
            boolean includeChanges = settings.includeChanges == null ? false : settings.includeChanges;
            boolean includeOslcLinks = settings.includeOslcLinks == null ? false : settings.includeOslcLinks;
            boolean includeFoldersTwice = settings.includeFoldersInChangeLists == null ? false : settings.includeFoldersInChangeLists;

            // Fetch components, work items, authors and change sets, skipping null ids
            Set<ItemId<IAuditable>> toFetch = new HashSet<ItemId<IAuditable>>(changes.size());
            for (Map.Entry<UUID, ParsedPatch> nextEntry : changes.entrySet()) {
                ParsedPatch next = nextEntry.getValue();
                ChangeDescription description = next.getDescription();
                ItemId<IAuditable> component = ItemId.upcast(description.getComponent());
                toFetch.add(component);
                toFetch.addAll(description.getWorkItems());
                // Author and change set ids are prefetched only when a description names exactly
                // one of each; descriptions with several authors or change sets get no author name
                // or active flag below.
                if (description.getAuthors().size() == 1) {
                    @SuppressWarnings("unchecked")
                    ItemId<IAuditable> authorId = ItemId.upcast((ItemId<IContributor>) description.getAuthors().iterator().next());
                    toFetch.add(authorId);
                }
                if (description.getChangeSets().size() == 1) {
                    @SuppressWarnings("unchecked")
                    ItemId<IAuditable> changeSetId = ItemId.upcast((ItemId<IChangeSet>) description.getChangeSets().iterator().next());
                    toFetch.add(changeSetId);
                }
            }
            // Null ids, for example a description without a component, are removed before the
            // fetch, so the fetch only receives real items.
            Iterator<ItemId<IAuditable>> iToFetch = toFetch.iterator();
            while (iToFetch.hasNext()) {
                ItemId<IAuditable> itemid = iToFetch.next();
                if (itemid.isNull()) {
                    iToFetch.remove();
                }
            }
            Map<ItemId<IAuditable>, IAuditable> fetchedItems = RepoFetcher.fetchCurrents(repo, toFetch, progress.newChild(20));
            progress.setWorkRemaining(40);

            // Fetch all permission data at this stage
            Map<UUID, /* The components for which there is inaccessible */ Set<UUID>> inaccessibleVersionables = new HashMap<UUID, Set<UUID>>();
            // Permission data is only needed when changes are listed. It is gathered as one
            // permissions call per component over all versionables changed in that component's
            // change sets.
            if (includeChanges) {
                // Grab the states of all affected resources
                Map<UUID, /* Component */ List<IVersionableHandle>> permissionsToRetrieve = new HashMap<UUID, List<IVersionableHandle>>();
                Map<UUID, /* Component UUID to handle */ IComponentHandle> componentUuidToHandle = new HashMap<UUID, IComponentHandle>();
                // Only fetched change sets add versionables, so descriptions whose change set was
                // not prefetched get no inaccessible-change marks.
                for (IItem item : fetchedItems.values()) {
                    if (item instanceof IChangeSet) {
                        IChangeSet cs = (IChangeSet) item;

                        IComponentHandle componentHandle = cs.getComponent();
                        UUID componentUuid = componentHandle.getItemId();
                        componentUuidToHandle.put(componentUuid, componentHandle);
                        List<IVersionableHandle> versionablesByComponent = permissionsToRetrieve.get(componentUuid);
                        if (versionablesByComponent == null) {
                            versionablesByComponent = new ArrayList<IVersionableHandle>();
                            permissionsToRetrieve.put(componentUuid, versionablesByComponent);
                        }

                        for (IChange change : cs.changes()) {
                            versionablesByComponent.add(change.item());
                        }
                    }
                }
                progress.setWorkRemaining(10 * permissionsToRetrieve.size() + 40);
                for (Map.Entry<UUID, /* Component Uuid */ List<IVersionableHandle>> entry : permissionsToRetrieve.entrySet()) {
                    UUID componentUuid = entry.getKey();
                    List<IVersionableHandle> versionablesByComponent = entry.getValue();
                    IComponentHandle componentHandle = componentUuidToHandle.get(componentUuid);

                    IVersionablePermissionsReport[] permissions = SCMPlatform.getWorkspaceManager(repo).getPermissions(versionablesByComponent.toArray(new IVersionableHandle[versionablesByComponent.size()]), componentHandle, progress.newChild(1));
                    for (IVersionablePermissionsReport report : permissions) {
                        // Only reports of inaccessible items that actually list ids are kept,
                        // grouped by component so each change can be checked against its own
                        // component.
                        if (report.isReportOfInaccessible() && ! report.getItemsIds().isEmpty()) {
                            Set<UUID> inaccessibleByComponent = inaccessibleVersionables.get(componentUuid);
                            if (inaccessibleByComponent == null) {
                                inaccessibleByComponent = new HashSet<UUID>();
                                inaccessibleVersionables.put(componentUuid, inaccessibleByComponent);
                            }
                            inaccessibleByComponent.addAll(report.getItemsIds());
                        }
                    }
                }
            }

            // Now fill in all of the property values
            List<ChangeSetSyncDTO> result = new ArrayList<ChangeSetSyncDTO>();
            // Each patch gets one progress unit, and inside it 100 sub-units, so per-hunk progress
            // stays bounded however many hunks a patch has.
            SubMonitor loopProgress = progress.newChild(40).setWorkRemaining(changes.size());
            List<IChangeSetHandle> csHandles = new ArrayList<IChangeSetHandle>();
            Map<String, ChangeSetSyncDTO> idToDTOs = new HashMap<String, ChangeSetSyncDTO>();
            // Collects the work items of every change set so the planned-for values can be looked
            // up after the loop.
            PlannedForResolver plannedForResolver = new PlannedForResolver(repo);
            for (Map.Entry<UUID, ParsedPatch> nextEntry : changes.entrySet()) {
                SubMonitor iterationProgress = loopProgress.newChild(1).setWorkRemaining(100);
                ParsedPatch next = nextEntry.getValue();
                ChangeDescription description = next.getDescription();
                ChangeSetSyncDTO nextDTO = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSetSyncDTO();
                if (description.getAuthors().size() == 1) {
                    ItemId<IContributor> authorId = description.getAuthors().iterator().next();
                    nextDTO.setAuthorContributorItemId(authorId.getItemUUID().getUuidValue());

                    IContributor author = (IContributor) fetchedItems.get(authorId);
                    if (author != null) {
                        nextDTO.setAuthorContributorName(author.getName());
                    }
                }
                nextDTO.setChangeSetComment(description.getComment());
                // The change set id comes from the map key, not from the description, so DTO ids
                // line up with the keys used for subcomponent data and OSLC links.
                String csId = nextEntry.getKey().getUuidValue();
                ChangeSetHandle csh = ScmFactory.eINSTANCE.createChangeSetHandle();
                csh.setItemId(UUID.valueOf(csId));
                csHandles.add(csh);
                nextDTO.setChangeSetItemId(csId);
                idToDTOs.put(csId, nextDTO);
                nextDTO.setRepositoryId(CoreUtil.translateRepositoryId(repo));
                nextDTO.setRepositoryUrl(repo.getRepositoryURI());

                // A null component id leaves the component fields unset, and it also turns off the
                // inaccessible check below.
                ItemId<IComponent> componentId = description.getComponent();
                if (! componentId.isNull()) {
                    nextDTO.setComponentItemId(componentId.getItemUUID().getUuidValue());
                    IComponent component = (IComponent) fetchedItems.get(componentId);
                    if (component != null) {
                        nextDTO.setComponentName(component.getName());
                    }
                }

                // The active flag needs the single change set fetched above; otherwise it keeps
                // its default.
                if (description.getChangeSets().size() == 1) {
                    ItemId<IChangeSet> changeSetId = description.getChangeSets().iterator().next();
                    IChangeSet changeSet = (IChangeSet) fetchedItems.get(changeSetId);
                    if (changeSet != null) {
                        nextDTO.setIsActive(changeSet.isActive());
                    }
                }
                // Timestamp of the change description
                if (description.getDate() != null) {
                    nextDTO.setLastChangeDate(description.getDate().getTime());
                }
                nextDTO.setLastChangeFormattedDate(HistoryBin.formatDif(description.getDate(), true, true));

                // Port source and original port source are each converted only when the
                // description carries them.
                if (description.getPortSource() != null) {
                    nextDTO.setSource(PortsDTOUtil.asPortSourceDTO((IChangeSetHandle)description.getPortSource().toHandle()));
                }

                if (description.getOriginalPortSource() != null) {
                    nextDTO.setOriginalSource(PortsDTOUtil.asPortSourceDTO((IChangeSetHandle)description.getOriginalPortSource().toHandle()));
                }
                // Work Item Changes
                Collection<ItemId<IAuditable>> nextWorkItems = description.getWorkItems();
                for (ItemId<IAuditable> nextWorkItem : nextWorkItems) {
                    IItem wi = fetchedItems.get(nextWorkItem);
                    // Only fetched managed items become work item DTOs. Ids that could not be
                    // fetched, or that are not managed items, are dropped without notice.
                    if (wi instanceof IManagedItem) {
                        IManagedItem mi = (IManagedItem)wi;
                        String label = XMLString.createFromXMLText(ChangeSetLinks.describe(mi)).getPlainText();
                        plannedForResolver.add(nextDTO.getChangeSetItemId(), wi);
                        WorkItemSyncDTO addToWorkItems = FilesystemRestClientDTOsyncFactory.eINSTANCE.createWorkItemSyncDTO();
                        addToWorkItems.setLabel(label);
                        addToWorkItems.setWorkItemItemId(mi.getItemId().getUuidValue());
                        nextDTO.getWorkItems().add(addToWorkItems);
                    }
                }
                // Subcomponent lists and per-file changes are only filled in when changes were
                // requested.
                if (includeChanges) {
                    if (csIdToSubCompAdded != null && csIdToSubCompAdded.get(UUID.valueOf(csId)) != null) {
                        nextDTO.getSubComponentsAdded().addAll(csIdToSubCompAdded.get(UUID.valueOf(csId)));
                    }
                    if (csIdToSubCompRemoved != null && csIdToSubCompRemoved.get(UUID.valueOf(csId)) != null) {
                        nextDTO.getSubComponentsRemoved().addAll(csIdToSubCompRemoved.get(UUID.valueOf(csId)));
                    }

                    // Change Changes within components (configuration change)
                    Map<ItemId, /* folder */ List<ChangeSyncDTO>> mapParentIdOntoChildChanges = new HashMap<ItemId, List<ChangeSyncDTO>>();
                    int inaccessibleChanges = 0;

                    // Iterate over available changes
                    SubMonitor filePatchProgress = iterationProgress.newChild(1).setWorkRemaining(next.getFilePatchSet().size());
                    for (ParsedFilePatch change : next.getFilePatchSet()) {
                        SubMonitor changeProgress = filePatchProgress.newChild(1);
                        // The operations of a file patch are split into moves and all other
                        // operations, because a move changes the path while the other operations
                        // change state.
                        List<PatchOp> ops = change.getAllOps(null);
                        LinkedList<MoveFileOp> moves = new LinkedList<MoveFileOp>();
                        LinkedList<PatchOp> mods = new LinkedList<PatchOp>();
                        for (PatchOp nextOp : ops) {
                            if (nextOp instanceof MoveFileOp) {
                                MoveFileOp move = (MoveFileOp)nextOp;
                                moves.add(move);

                            } else {
                                mods.add(nextOp);
                            }
                        }

                        // Basically, for every event generated by move and state change operations, we're going to
                        // think of it as a separate change.
                        changeProgress.setWorkRemaining(Math.max(moves.size(), mods.size()));
                        // The nth move is paired with the nth other operation, and each pair
                        // becomes one change DTO. For example, one move and two state changes give
                        // two DTOs: the move with the first state change, then the second state
                        // change alone, whose unchanged path means it is not a move.
                        while (! moves.isEmpty() || ! mods.isEmpty()) {
                            SubMonitor hunkProgress = changeProgress.newChild(1).setWorkRemaining(100);

                            MoveFileOp nextMove = moves.isEmpty() ? null : moves.removeFirst();
                            PatchOp nextMod = mods.isEmpty() ? null : mods.removeFirst();

                            // The parent id comes from the last segment of the patch's own path,
                            // which is also used as the before path below.
                            VersionablePath vp = change.getVersionablePath();
                            SiloedItemId sid = vp.getSiloedItemId();
                            ItemId parentId = vp.segment(vp.segmentCount() - 1).getParent();
                            ChangeSyncDTO changeSync = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSyncDTO();
                            VersionablePath beforePath = change.getVersionablePath();
                            VersionablePath afterPath = beforePath;
                            // Without a move in this pair the after path stays equal to the before
                            // path, which is how isMove is decided below.
                            if (nextMove != null) {
                                afterPath = nextMove.getTargetVersionablePath();
                            }
                            boolean isNoOp = false;
                            if (nextMod != null) {

                                StateId mergeState = nextMod.getBeforeState();
                                StateId beforeState = mergeState;
                                StateId afterState = nextMod.getAfterState();
                                // A deleted-state marker on any side leaves that state id unset. A
                                // no-op is only possible when the before state exists and equals
                                // the after state.
                                if (!mergeState.getStateUUID().equals(StateId.STATE_DELETED)) {
                                    changeSync.setLastMergeState(mergeState.getStateUUID().getUuidValue());
                                }
                                if (!afterState.getStateUUID().equals(StateId.STATE_DELETED)) {
                                    changeSync.setAfterStateId(afterState.getStateUUID().getUuidValue());
                                }
                                if (!beforeState.getStateUUID().equals(StateId.STATE_DELETED)) {
                                    changeSync.setBeforeStateId(beforeState.getStateUUID().getUuidValue());
                                    isNoOp = beforeState.equals(afterState);
                                }

                                // We want to add an indication of whether or not this patch is currently
                                // being potentially conflicting
                                {
                                    // A change is marked as a potential conflict when the matching
                                    // patch in the default PatchModel has any operation whose
                                    // result status is present and not OK.
                                    UUID patchId = UUID.valueOf(csId);
                                    PatchModel model = PatchModel.getDefault();
                                    changeSync.setPotentialConflict(false);
                                    // The labelled break leaves both loops at the first failing
                                    // operation; the plain break stops after the one matching
                                    // patch has been checked.
                                    patchesloop: for (Patch patchNext : model.getPatches()) {
                                        if (patchId.equals(patchNext.getId())) {
                                            Collection<PatchOpHandle> fileOp = patchNext.getOpHandles();
                                            for (PatchOpHandle opHandle : fileOp) {
                                                IStatus status = opHandle.getModel().getResult(opHandle);
                                                if (status != null) {
                                                    if (! status.isOK()) {
                                                        changeSync.setPotentialConflict(true);
                                                        break patchesloop;
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                changeSync.setAddType(nextMod.isCreate());
                                changeSync.setDeleteType(nextMod.isDelete());
                                // Property and content flags are only known for state change
                                // operations, and each check gets 5 of this hunk's 100 progress
                                // units.
                                if (nextMod instanceof AbstractStateChangeOp) {
                                    changeSync.setPropertyChange(!((AbstractStateChangeOp)nextMod).getPropertyDelta(hunkProgress.newChild(5)).isEmpty());
                                    changeSync.setContentChange(((AbstractStateChangeOp)nextMod).hasContentChange(hunkProgress.newChild(5)));
                                }
                            } else if (nextMove != null) {
                                // Just a move
                                changeSync.setBeforeStateId(nextMove.getBeforeState().getStateUUID().getUuidValue());
                                changeSync.setAfterStateId(nextMove.getAfterState().getStateUUID().getUuidValue());
                            }

                            changeSync.setVersionableItemId(sid.getItemUUID().getUuidValue());
                            changeSync.setVersionableItemType(CoreUtil.getVersionableItemType(sid.getItemType()));

                            // Inaccessible changes
                            if (! componentId.isNull()) {
                                // The change is marked as missing details when its versionable is
                                // in the inaccessible set of this patch's component, and each such
                                // change adds to the change set's inaccessible count.
                                Set<UUID> inaccessible = inaccessibleVersionables.get(componentId.getItemUUID());
                                if (inaccessible != null && inaccessible.contains(sid.getItemUUID())) {
                                    changeSync.setMissingDetails(true);
                                    inaccessibleChanges++;
                                }
                            }

                            // If this is a move, remember the move path
                            boolean isMove = beforePath.equals(afterPath) == false;
                            // Move, modify and no-op are exclusive: a move is never a modify, and
                            // a pair whose states are equal counts as a no-op only when it is not
                            // a move.
                            boolean isModify = !isMove && !isNoOp;
                            changeSync.setModifyType(isModify);
                            changeSync.setMoveType(isMove);
                            changeSync.setNoopType(isNoOp);
                            // For a move, the name and new path hint come from the after path, the
                            // path hint from the before path, and the before parent from the
                            // before path's last segment.
                            if (isMove) {
                                changeSync.setVersionableName(afterPath.getFileName());
                                changeSync.setPathHint(beforePath.toString());
                                if (beforePath.segmentCount() > 0) {
                                    ItemId previousParentId = beforePath.segment(beforePath.segmentCount() - 1).getParent();
                                    if (previousParentId != null) {
                                        changeSync.setBeforeParentItemId(previousParentId.getItemUUID().getUuidValue());
                                    }
                                }

                                changeSync.setNewPathHint(afterPath.toString());
                                if (! parentId.isNull()) {
                                    String parentItemId = parentId.getItemUUID().getUuidValue();
                                    changeSync.setAfterParentItemId(parentItemId);
                                }
                            } else {
                                // If this is not a move, remember only the after path
                                changeSync.setVersionableName(beforePath.getFileName());
                                // For other changes, only the parent that applies is set: the
                                // after parent for an add, the before parent for a delete, and
                                // both for a modification.
                                changeSync.setPathHint(afterPath.toString());
                                if (! parentId.isNull()) {
                                    String parentItemId = parentId.getItemUUID().getUuidValue();
                                    if (changeSync.isAddType()) {
                                        changeSync.setAfterParentItemId(parentItemId);
                                    } else if (changeSync.isDeleteType()) {
                                        changeSync.setBeforeParentItemId(parentItemId);
                                    } else {
                                        changeSync.setBeforeParentItemId(parentItemId);
                                        changeSync.setAfterParentItemId(parentItemId);
                                    }
                                }
                            }

                            // Changes are grouped by the parent id found above, so all changes in
                            // one folder end up in one folder DTO.
                            CollectionUtil.addToMapOfLists(mapParentIdOntoChildChanges, parentId, changeSync);
                        }
                    }

                    // Folder DTOs are built after every file patch of this change set has been
                    // processed, so a folder's own change can be found among its children's
                    // siblings.
                    List<ChangeFolderSyncDTO> folders = groupIntoFolders(mapParentIdOntoChildChanges, includeFoldersTwice);
                    nextDTO.getChanges().addAll(folders);
                    nextDTO.setInaccessibleChanges(inaccessibleChanges);
                }
                result.add(nextDTO);
            }

            // Fetch OSLC Links
            if (includeOslcLinks) {
                // All change sets' links are fetched in one call. If that call fails, the links
                // are left out and the DTOs are still returned.
                Map<String, List<ILink>> oslcLinks = null;
                try {
                    oslcLinks = OslcLinkUtil.fetchOslcLinks(repo, csHandles, null);
                } catch (TeamRepositoryException e) {
                    // Can't fetch oslc links, just move on
                }
                if (oslcLinks != null) {
                    for (Map.Entry<String, List<ILink>> entry : oslcLinks.entrySet()) {
                        List<ILink> links = entry.getValue();
                        // Links are matched to DTOs by change set id string; links for ids without
                        // a DTO are ignored.
                        ChangeSetSyncDTO changeSetSyncDTO = idToDTOs.get(entry.getKey());
                        if (changeSetSyncDTO != null) {
                            for (ILink link : links) {
                                changeSetSyncDTO.getOslcLinks().add(getOslcLinkDTO(new OslcLinkWrapper(repo, link)));
                            }
                        }
                    }
                }
            }

            // Fetch "Planned for" data at this stage
            for (ChangeSetSyncDTO changeSetSyncDTO : result) {
                // Planned-for values are added last, from the work items the resolver collected
                // during the main loop.
                List<String> plannedFor = plannedForResolver.getPlannedFor(changeSetSyncDTO.getChangeSetItemId());
                if (plannedFor != null) {
                    changeSetSyncDTO.getPlannedFor().addAll(plannedFor);
                }
            }

            return result;
        }
    }

    /**
     * Returns a copy of first with every element of second removed, or null when first is null.
     * For example, [A, B, C] minus [B] gives [A, C], and a null second returns an unchanged copy
     * of first.
     */
    private static List<String> removeComponentIdsOfSecondListFromFirstList(List<String> first, List<String> second) {
        List<String> diffOfCompIds = null;
        if (first != null) {
            diffOfCompIds = new ArrayList<>(first);
            if (second != null) {
                diffOfCompIds.removeAll(second);
            }
        }
        return diffOfCompIds;
    }

    /**
     * For each pair with a configuration change, finds the subcomponent info file, reads the
     * component ids before and after the change, and records the added and removed ids under the
     * change set id. Pairs without a change still consume their two progress units so the total
     * stays balanced.
     */
    private static void populateSubComponentInfo(List<Pair<ConfigurationChange, ChangeDescription>> changes,
            Map<UUID, List<String>> csIdToSubCompAdded, Map<UUID, List<String>> csIdToSubCompRemoved,
            IProgressMonitor monitor) {

        SubMonitor loopProgress = SubMonitor.convert(monitor, 100);
        loopProgress.setWorkRemaining(changes.size() * 2);
        for (Pair<ConfigurationChange, ChangeDescription> nextChange : changes) {
            ConfigurationChange change = nextChange.getFirst();
            if (change != null) {
                ChangeDescription description = nextChange.getSecond();
                UUID id = null;
                // The single change set's id is used as the key so createChangeSetDTOsFromPatches
                // can find the lists by change set id; any other description gets a newly
                // generated UUID.
                if (description.getChangeSets().size() == 1) {
                    ItemId<IChangeSet> changeSetID = description.getChangeSets().iterator().next();
                    id = changeSetID.getItemUUID();
                } else {
                    id = UUID.generate();
                }

                // Change sets that do not touch the subcomponent info file add no entries, so
                // their DTOs get no subcomponent lists.
                FileChange subCompInfoFileChange = SubComponentUtil.getSubComponentInfoFile(change.getChanges());
                if (subCompInfoFileChange != null) {
                    try {
                        FileState before = subCompInfoFileChange.getInitial();
                        List<String> beforeSubCompIds = new ArrayList<>();
                        // A missing before state means the file was created, so its before list
                        // stays empty and every after id counts as added.
                        if (before != null) {
                            beforeSubCompIds = SubComponentUtil.extractComponentItemIds(before, loopProgress.newChild(1));
                        }

                        FileState after = subCompInfoFileChange.getFinal();
                        List<String> afterSubCompIds = new ArrayList<>();
                        if (after != null) {
                            afterSubCompIds = SubComponentUtil.extractComponentItemIds(after, loopProgress.newChild(1));
                        }

                        // Both lists are created before the difference is computed, so a change
                        // set that touched the file but changed no ids still has empty lists.
                        csIdToSubCompAdded.put(id, new ArrayList<>());
                        List<String> subCompAdded = removeComponentIdsOfSecondListFromFirstList(afterSubCompIds,
                                beforeSubCompIds);
                        if (subCompAdded != null) {
                            csIdToSubCompAdded.get(id).addAll(subCompAdded);
                        }

                        csIdToSubCompRemoved.put(id, new ArrayList<>());
                        List<String> subCompRemoved = removeComponentIdsOfSecondListFromFirstList(beforeSubCompIds,
                                afterSubCompIds);
                        if (subCompRemoved != null) {
                            csIdToSubCompRemoved.get(id).addAll(subCompRemoved);
                        }
                    } catch (IOException e) {
                        // An unreadable subcomponent file is logged and its change set gets
                        // whatever lists were stored before the failure.
                        StatusUtil.log(FileSystemResourcesPlugin.class, e);
                    } finally {
                        loopProgress.worked(2);
                    }
                }
            } else {
                loopProgress.worked(2);
            }
        }
    }

    /**
     * Compares the subcomponent ids stored in two states of one file. For example, old ids [X, Y]
     * and new ids [Y, Z] give added [Z] and removed [X]. A null or empty state id stands for no
     * file on that side, which gives an empty id list.
     */
    public static SubComponentInfoDTO getSubComponentInfo(ITeamRepository repo, String fileItemId, String oldStateId,
            String newStateId, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // The item id is required because both file handles are built from it.
        if (fileItemId == null) {
            throw new TeamRepositoryException("itemId must not be null"); //$NON-NLS-1$
        }

        List<String> beforeSubCompIds = null;
        if (oldStateId != null && !oldStateId.isEmpty()) {
            IFileItemHandle oldFile = makeFileHandle(fileItemId, oldStateId);
            beforeSubCompIds = extractComponentItemIds(repo, oldFile, progress.newChild(50));
        } else {
            beforeSubCompIds = new ArrayList<>();
        }

        List<String> afterSubCompIds = null;
        if (newStateId != null && !newStateId.isEmpty()) {
            IFileItemHandle newFile = makeFileHandle(fileItemId, newStateId);
            afterSubCompIds = extractComponentItemIds(repo, newFile, progress.newChild(50));
        } else {
            afterSubCompIds = new ArrayList<>();
        }

        List<String> subCompAdded = removeComponentIdsOfSecondListFromFirstList(afterSubCompIds, beforeSubCompIds);
        List<String> subCompRemoved = removeComponentIdsOfSecondListFromFirstList(beforeSubCompIds, afterSubCompIds);

        SubComponentInfoDTO subCompDTO = FilesystemRestClientDTOcoreFactory.eINSTANCE.createSubComponentInfoDTO();

        if (subCompAdded != null) {
            subCompDTO.getSubComponentsAdded().addAll(subCompAdded);
        }
        if (subCompRemoved != null) {
            subCompDTO.getSubComponentsRemoved().addAll(subCompRemoved);
        }

        return subCompDTO;
    }

    /**
     * Fetches the complete file state, copies its content into a local temporary buffer, and
     * parses the component item ids from that buffer. If the state cannot be found, an empty list
     * is returned.
     */
    public static List<String> extractComponentItemIds(ITeamRepository repo, IFileItemHandle fileHandle,
            IProgressMonitor monitor) throws IOException, TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        try {
            IFileItem fileItem = (IFileItem) SCMPlatform.getWorkspaceManager(repo).versionableManager()
                    .fetchCompleteState(fileHandle, monitor);

            if (fileItem != null) {
                FileContentInputStreamProvider streamProvider = new FileContentInputStreamProvider(repo, fileItem,
                        fileItem.getContent());

                // The content is buffered locally before parsing, splitting the remaining progress
                // evenly between download and parse.
                DisposableInputStreamProvider fileBuffer = TemporaryOutputStream.createLocalBuffer(streamProvider,
                        progress.newChild(50));

                return SubComponentUtil.extractComponentItemIds(fileBuffer, progress.newChild(50));
            }
        } finally {
            // done runs in finally, so the monitor finishes even when fetching or parsing throws.
            progress.done();
        }

        return new ArrayList<String>();
    }

    /**
     * Builds a file handle with both item id and state id set, so the fetch reads that exact state
     * rather than the current one. Malformed id strings fail inside UUID.valueOf.
     */
    private static IFileItemHandle makeFileHandle(String itemId, String stateId) {
        FileItemHandle fileHandle = FilesystemFactory.eINSTANCE.createFileItemHandle();
        fileHandle.setStateId(UUID.valueOf(stateId));
        fileHandle.setItemId(UUID.valueOf(itemId));
        return fileHandle;
    }

    /**
     * Compute the sync dtos for each input change set
     * @param repo The Repository associated to these change sets
     * @param changes The list of input config changes and change descriptions
     * @param settings The input settings
     * @param monitor A progress monitor
     * @return A list of change set DTOs for the input changes and descriptions
     * @throws TeamRepositoryException Any problems encountered while parsing change sets
     */
    public static List<ChangeSetSyncDTO> createChangeSetDTOs(ITeamRepository repo, List<Pair<ConfigurationChange, ChangeDescription>> changes, ParmsResolveChangeSet settings, IProgressMonitor monitor) throws TeamRepositoryException {
        // Turns configuration changes into patches, optionally derives subcomponent lists, and
        // then delegates to createChangeSetDTOsFromPatches. Progress is split 60 for parsing, 20
        // for subcomponent data and 20 for building the DTOs.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        SnapshotId snapshot = getSnapshotId(repo, settings.context);
        // Without a snapshot no path resolver is created, and ParsedPatch receives null.
        IPathResolver pr = snapshot == null ? null : SnapshotPathResolver.create(snapshot);
        // The empty map lets the finally block run safely when parsing throws before any patch is
        // created.
        Map<UUID, ParsedPatch> patches = Collections.emptyMap();
        try {
            boolean includeUnchangedFiles = settings.includeUnchangedFiles == null ? false : settings.includeUnchangedFiles;
            boolean skipSubcomponentInfoFile = settings.skipSubcomponentInfoFile == null ? false : settings.skipSubcomponentInfoFile;

            // Parse the subcomponent info file separately unless it is skipped
            boolean parseSubComponentsSeparately = !skipSubcomponentInfoFile;
            // When the subcomponent info file is not skipped, it is parsed separately from the
            // other file patches.
            patches = ParsedPatch.createFromConfigurationChange(changes, pr, false, includeUnchangedFiles, parseSubComponentsSeparately, progress.newChild(60));

            Map<UUID, List<String>> csIdToSubCompAdded = new HashMap<UUID, List<String>>();
            Map<UUID, List<String>> csIdToSubCompRemoved = new HashMap<UUID, List<String>>();
            boolean includeSubComponentIds = settings.includeSubComponentIds == null ? false : settings.includeSubComponentIds;
            // The subcomponent maps stay empty when ids are not requested, so the DTOs get no
            // subcomponent lists.
            if (includeSubComponentIds) {
                populateSubComponentInfo(changes, csIdToSubCompAdded, csIdToSubCompRemoved, progress.newChild(20));
            }

            return createChangeSetDTOsFromPatches(repo, patches, csIdToSubCompAdded, csIdToSubCompRemoved, settings, progress.newChild(20));
        } catch (IOException e) {
            // IO and core exceptions from parsing are wrapped, so callers only handle
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        } catch (CoreException e) {
            throw new TeamRepositoryException(e);
        } finally {
            // Every parsed patch is disposed after the DTOs are built or after a failure, since
            // the DTOs keep copies of the values they need.
            for (ParsedPatch next : patches.values()) {
                next.dispose();
            }
        }
    }

    /**
     * Turns the map from parent id to changes into one folder DTO per parent. If the folder itself
     * changed in this change set, its own change DTO is used as the folder's change; otherwise a
     * no-op folder change is made up from a child's path. Unless folders are included twice,
     * folder-type children are left out of each folder's change list.
     */
    private static List<ChangeFolderSyncDTO> groupIntoFolders(Map<ItemId, List<ChangeSyncDTO>> mapParentIdOntoChildChanges, boolean includeFoldersTwice) {
        // Build a map of ChangeSyncDTOs per item id
        Map<String, ChangeSyncDTO> mapItemIdOntoChange = new HashMap<String, ChangeSyncDTO>();
        // Indexes every change by versionable id so a parent folder that was itself changed can be
        // found.
        for (Map.Entry<ItemId, List<ChangeSyncDTO>> next : mapParentIdOntoChildChanges.entrySet()) {
            for (ChangeSyncDTO nextSync : next.getValue()) {
                mapItemIdOntoChange.put(nextSync.getVersionableItemId(), nextSync);
            }
        }

        // For each folder, find its change, then add that change to the folder DTO
        List<ChangeFolderSyncDTO> result = new ArrayList<ChangeFolderSyncDTO>();
        for (Map.Entry<ItemId, List<ChangeSyncDTO>> next : mapParentIdOntoChildChanges.entrySet()) {
            ItemId itemId = next.getKey();
            String itemIdString = itemId.getItemUUID().getUuidValue();
            ChangeSyncDTO folderChange = mapItemIdOntoChange.get(itemIdString);
            // Builds a no-op change for an unchanged folder. For example, a child with new path
            // hint "/a/b/c.txt" gives folder path "/a/b" and name "b".
            if (folderChange == null) {
                // OK, determine the path for the folder by checking any of its children
                folderChange = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSyncDTO();
                folderChange.setNoopType(true);
                // Each map value holds at least one change because addToMapOfLists only creates a
                // list when it adds to it, so the first child always exists.
                ChangeSyncDTO value = next.getValue().iterator().next();
                String pathHint = value.getNewPathHint() != null ? value.getNewPathHint() : value.getPathHint();
                IPath path = new Path(pathHint).removeLastSegments(1);

                folderChange.setPathHint(path.toString());
                folderChange.setVersionableItemId(itemIdString);
                folderChange.setVersionableItemType(CoreUtil.getVersionableItemType(itemId.getItemType()));
                folderChange.setVersionableName(path.lastSegment());
            }
            ChangeFolderSyncDTO folderDTO = FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeFolderSyncDTO();
            // The folder DTO keeps a copy so it does not share one EObject with the child change
            // lists, where the same change may also be listed under its own parent.
            folderDTO.setFolderChange((ChangeSyncDTO)EcoreUtil.copy((EObject) folderChange));
            // The folder path prefers the new path hint, so a moved folder is shown at its new
            // place.
            String path = folderChange.isSetNewPathHint() ? folderChange.getNewPathHint() : folderChange.getPathHint();
            folderDTO.setPath(path);
            if (! includeFoldersTwice) {
                for (ChangeSyncDTO nextChange : next.getValue()) {
                    if (! "folder".equals(nextChange.getVersionableItemType())) { //$NON-NLS-1$
                        folderDTO.getChanges().add(nextChange);
                    }
                }
            } else {
                folderDTO.getChanges().addAll(next.getValue());
            }
            result.add(folderDTO);
        }
        return result;
    }

    /**
     * Resolves both snapshots, giving each half of the progress, and formats their names into the
     * comparison title.
     */
    public static String computeComparisonName(SnapshotId snapshot1, SnapshotId snapshot2, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ISnapshot s1 = snapshot1.getSnapshot(progress.newChild(50));
        ISnapshot s2 = snapshot2.getSnapshot(progress.newChild(50));
        return computeComparisonName(s1, s2);
    }

    public static String computeComparisonName(ISnapshot s1, ISnapshot s2) {
        return NLS.bind(Messages.SyncViewDTOUtil_0, s1.getName(), s2.getName());
    }

    /**
     * A single change set is described by its full context label, or by a fallback message when it
     * cannot be fetched. Any other count, including zero, is described by a message with the
     * count, for example "3".
     */
    public static String computeChangeSetInputDescription(List<ItemId<IChangeSet>> changeSets, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
        if (changeSets.size() == 1) {
            // Retrieve current and determine a full name
            Map<ItemId<IItem>, IItem> currents = RepoFetcher.fetchCurrents(repo, monitor, new ItemId[] {changeSets.iterator().next()});
            if (currents.isEmpty()) {
                return Messages.SyncViewDTOUtil_2;
            }
            IChangeSet changeSet = (IChangeSet) currents.values().iterator().next();
            return ChangeSetLocationFactory.getFullContextLabel(changeSet);
        }
        return NLS.bind(Messages.SyncViewDTOUtil_1, Integer.toString(changeSets.size()));
    }

    /**
     * Compute a reasonable name for a change set port exploration input
     */
    public static String computeChangeSetPortExplorationInputDescription(List<ItemId<IChangeSet>> changeSets, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
        // Follows the same rules as computeChangeSetInputDescription but uses the port exploration
        // messages, wrapping the single change set's label in a detailed message.
        if (changeSets.size() == 1) {
            // Retrieve current and determine a full name
            Map<ItemId<IItem>, IItem> currents = RepoFetcher.fetchCurrents(repo, monitor, new ItemId[] {changeSets.iterator().next()});
            if (currents.isEmpty()) {
                return Messages.SyncViewDTOUtil_CHANGE_SETS_RELATED_TO_DESCRIPTION_SINGULAR;
            }
            IChangeSet changeSet = (IChangeSet) currents.values().iterator().next();
            return NLS.bind(Messages.SyncViewDTOUtil_CHANGE_SETS_RELATED_TO_DESCRIPTION_SINGLE_DETAILED, ChangeSetLocationFactory.getFullContextLabel(changeSet));
        }
        return NLS.bind(Messages.SyncViewDTOUtil_CHANGE_SETS_RELATED_TO_DESCRIPTION_PLURAL, Integer.toString(changeSets.size()));
    }

    /**
     * Fetch change sets included in current baseline's configuration, but not in another baseline's configuration
     * @param repo The repository of both baselines
     * @param current The current baseline's item id
     * @param previous The previous baseline's item id
     * @param permittedChangeSets The change sets that may be returned
     * @param progress A progress monitor
     * @return The permitted change sets that are in the current baseline but not in the previous one
     * @throws TeamRepositoryException Any exception that can happen while we search for this set of change sets
     */
    public static List<ItemId<IChangeSet>> fetchDifferentChangeSets(ITeamRepository repo,
            final ItemId<IBaseline> current, final ItemId<IBaseline> previous, final Set<ItemId<IChangeSet>> permittedChangeSets,
            SubMonitor progress) throws TeamRepositoryException {
        // Prepare to fetch current
        BaselineNamespace currentNamespace = BaselineNamespace.create(repo, current);
        // Spends 80 units of the caller's progress: 15 for each namespace context, 15 for each
        // era, and 20 for the comparison.
        BaselineNamespace previousNamespace = BaselineNamespace.create(repo, previous);

        // Fetch each item context (needed to get the eras)
        IItemContext currentContext = currentNamespace.getContext(progress.newChild(15));
        IItemContext previousContext = previousNamespace.getContext(progress.newChild(15));

        // Fetch eras
        EraDescriptor currentEra = currentContext.getChangeSets(progress.newChild(15));
        EraDescriptor previousEra = previousContext.getChangeSets(progress.newChild(15));

        // Get the different change sets
        EraSyncReport syncReport = currentEra.compare(previousEra, progress.newChild(20));
        // Outgoing ids of the comparison are the change sets in the current baseline that are
        // missing from the previous one; only those in the permitted set are kept.
        List<ItemId<IChangeSet>> changeSets = CollectionUtil.filter(syncReport.getOutgoingIds(), new IFilter<ItemId<IChangeSet>>() {
            @Override
            public boolean select(ItemId<IChangeSet> toTest) {
                return permittedChangeSets.contains(toTest);
            }
        });
        return changeSets;

    }

    /**
     * Get a snapshot id for the input context
     */
    public static SnapshotId getSnapshotId(ITeamRepository repo, ParmsContext context) {
        // Same as the three-argument form without a progress monitor.
        return getSnapshotId(repo, context, null);
    }

    /**
     * Get a snapshot id for the input context
     */
    public static SnapshotId getSnapshotId(ITeamRepository repo, ParmsContext context, IProgressMonitor monitor) {
        // Picks a snapshot source from the context shape. A null context gives an empty id. A
        // history reference is resolved through FilesystemRestClient. A chain of subcontexts is
        // resolved from all its handles. Anything else uses the context's own handle. Resolution
        // failures fall back to an empty id.
        if (context == null) {
            return SnapshotId.createEmptyId(repo);
        } else if (context.type != null && context.type.equals("historyreference")) { //$NON-NLS-1$
            try {
                IHistoryReference reference = FilesystemRestClient.createHistoryReference(context);
                return SnapshotId.getSnapshotId(reference, repo);
            } catch (TeamRepositoryException e) {
                return SnapshotId.createEmptyId(repo);
            }
        } else if (context.subContext != null) {
            // Handles are keyed by item type name, so when two levels of the chain have the same
            // type, the deeper one replaces the earlier one.
            Map<String, IItemHandle> handles = new HashMap<String, IItemHandle>();
            ParmsContext c = context;
            // A level whose handle cannot be read is skipped, and the remaining levels are still
            // collected.
            while (c != null) {
                try {
                    IItemHandle handle = c.getContextHandle();
                    if (handle != null) {
                        handles.put(handle.getItemType().getName(), handle);
                    }
                } catch (TeamRepositoryException e) {
                }
                c = c.subContext;
            }
            try {
                return SnapshotId.getSnapshotId(repo, handles, monitor);
            } catch (TeamRepositoryException e) {
                return SnapshotId.createEmptyId(repo);
            }
        }

        // A context whose handle cannot be read passes null to SnapshotId.getSnapshotId.
        IItemHandle contextHandle = null;
        try {
            contextHandle = context.getContextHandle();
        } catch (TeamRepositoryException e) {
            // Will have no contextHandle
        }
        return SnapshotId.getSnapshotId(contextHandle);
    }

    /**
     * Spends 20 of its 40 progress units on collecting the net change sets and 20 on building a
     * single configuration change from them in era order.
     */
    public static ConfigurationChange getConfigurationChange(ITeamRepository repo, ComponentSyncReportFragment syncReport,
            boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 40);
        List<IChangeSet> orderedChangeSets = getChangeSets(repo, syncReport, needsRefresh, progress);

        // Unpack the changes and change descriptions
        ConfigurationChange change = ClientConfigurationChangeFactory.createChange(repo, orderedChangeSets, progress.newChild(20));
        return change;
    }

    /**
     * Computes the net change of the sync report as one era, fetches its change sets, and returns
     * them in the era's order. Change sets that could not be fetched are dropped, since
     * reorderValues leaves nulls for missing ids.
     */
    public static List<IChangeSet> getChangeSets(ITeamRepository repo, ComponentSyncReportFragment syncReport,
            boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 20);
        EraSyncReportFragment oneBigEra = syncReport.computeNetChange(repo, progress.newChild(10));

        // Retrieve change sets
        Map<ItemId<IChangeSet>, IChangeSet> changeSets = RepoFetcher.fetchCurrents(repo, oneBigEra.getChangeSets(), needsRefresh, progress.newChild(10));
        List<IChangeSet> orderedChangeSets = CollectionUtil.removeNulls(CollectionUtil.reorderValues(changeSets, oneBigEra.getChangeSets()));
        return orderedChangeSets;
    }

    /**
     * Returns a listener that the caller must later pass to stopNewChangesetNotification. When
     * workspace contexts are added to the model, the listener attaches itself to each local
     * workspace's change set creation events and queues an activation notice. When contexts are
     * removed, it detaches and queues a deactivation notice. Each change set creation event queues
     * one notice for each created change set.
     */
    public static IListener startNewChangesetNotification(IServerNotificationChannel notifier) {
        IListener listener = new IListener() {

            @Override
            public void handleEvents(List events) {
                for(Object o : events) {
                    if(o instanceof PropertyChangeEvent) {
                        PropertyChangeEvent pce = (PropertyChangeEvent)o;
                        // Only the workspaceSyncContexts property is handled here; other property
                        // events are ignored.
                        if("workspaceSyncContexts".equals(pce.getProperty())) { //$NON-NLS-1$
                            if("com.ibm.team.repository.PropertyAddMany".equals(pce.getEventType())) { //$NON-NLS-1$
                                Iterable<IWorkspaceSyncContext> ctxs = (Iterable<IWorkspaceSyncContext>)pce.getNewValue();
                                for(IWorkspaceSyncContext ctx : ctxs) {
                                    IWorkspaceConnection ws = ctx.getLocal();
                                    // The same listener object is reused on every workspace, so
                                    // one instance gets both model and workspace events and tells
                                    // them apart by event type.
                                    ws.addGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this); //$NON-NLS-1$
                                    IFilesystemRestClient.NewChangeSetInSyncViewEvent notifierEvent = new IFilesystemRestClient.NewChangeSetInSyncViewEvent();
                                    notifierEvent.state = "activated"; //$NON-NLS-1$
                                    notifierEvent.changeSetId = null;
                                    notifierEvent.workspaceId = ws.getContextHandle().getItemId().getUuidValue();
                                    notifierEvent.componentId = null;
                                    notifier.queueNotification("NewChangeSetDTORefreshNotification", IFilesystemRestClient.NewChangeSetInSyncViewEvent.TYPE, notifierEvent); //$NON-NLS-1$
                                }
                            } else if("com.ibm.team.repository.PropertyRemoveMany".equals(pce.getEventType())) { //$NON-NLS-1$
                                // Removed contexts are taken from the old value, so the listener
                                // detaches from exactly the workspaces it was attached to.
                                Iterable<IWorkspaceSyncContext> ctxs = (Iterable<IWorkspaceSyncContext>)pce.getOldValue();
                                for(IWorkspaceSyncContext ctx : ctxs) {
                                    IWorkspaceConnection ws = ctx.getLocal();
                                    ws.removeGenericListener("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", this); //$NON-NLS-1$
                                    IFilesystemRestClient.NewChangeSetInSyncViewEvent notifierEvent = new IFilesystemRestClient.NewChangeSetInSyncViewEvent();
                                    notifierEvent.state = "deactived"; //$NON-NLS-1$
                                    notifierEvent.changeSetId = null;
                                    notifierEvent.workspaceId = ws.getContextHandle().getItemId().getUuidValue();
                                    notifierEvent.componentId = null;
                                    notifier.queueNotification("NewChangeSetDTORefreshNotification", IFilesystemRestClient.NewChangeSetInSyncViewEvent.TYPE, notifierEvent); //$NON-NLS-1$
                                }
                            }
                        }
                    } else if(o instanceof IChangeHistoryEvent && ((IChangeHistoryEvent)o).getEventType() == "com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet") { //$NON-NLS-1$
                        // A creation event can carry several change sets, and each one gets its
                        // own notice with the workspace and component ids.
                        IChangeHistoryEvent e = (IChangeHistoryEvent)o;
                        @SuppressWarnings("unchecked")
                        List<IChangeSetHandle> changesets = e.getChangeSets();
                        for(IChangeSetHandle cs : changesets) {
                            IFilesystemRestClient.NewChangeSetInSyncViewEvent notifierEvent = new IFilesystemRestClient.NewChangeSetInSyncViewEvent();
                            notifierEvent.state = "running"; //$NON-NLS-1$
                            notifierEvent.changeSetId = cs.getItemId().getUuidValue();
                            notifierEvent.workspaceId = e.getWorkspaceConnection().getContextHandle().getItemId().getUuidValue();
                            notifierEvent.componentId = e.getComponent().getItemId().getUuidValue();
                            notifier.queueNotification("NewChangeSetDTORefreshNotification", IFilesystemRestClient.NewChangeSetInSyncViewEvent.TYPE, notifierEvent); //$NON-NLS-1$
                        }
                    }
                }
            }
        };
        // Only the model property listener is registered here; workspace listeners are added later
        // as contexts appear.
        FileSystemResourcesPlugin.getComponentSyncModel().addGenericListener("workspaceSyncContexts", listener); //$NON-NLS-1$
        return listener;
    }

    /**
     * Removes the listener from the shared component sync model, so it stops receiving
     * workspaceSyncContexts events.
     */
    public static void stopNewChangesetNotification(IListener listener) {
        FileSystemResourcesPlugin.getComponentSyncModel().removeGenericListener(listener);
    }
}
