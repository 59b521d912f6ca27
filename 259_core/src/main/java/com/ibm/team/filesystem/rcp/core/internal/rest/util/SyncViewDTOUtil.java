/*
 * Converts the component sync model into the EMF sync DTOs sent to REST clients, and builds change
 * set DTOs from change sets or parsed patches. getSyncView walks the model from workspace contexts
 * down to component contexts, activity sources, baselines, change sets, folders and single
 * changes, calling one get*SyncDTO method per level. Each of these DTOs takes as its id the
 * hashCode of the model node it came from, and find walks the same tree to turn such an id back
 * into a node. startSyncViewRefreshNotification ties model events to a client refresh
 * notification. The change set path fetches items in batches, turns each change into a
 * ParsedPatch, pairs move and content operations per file, and groups the resulting changes into
 * folders by parent item id.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.ClientConfigurationChangeFactory;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.era.EraSyncReport;
import com.ibm.team.filesystem.client.internal.era.EraSyncReportFragment;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.restproxy.notification.IServerNotificationChannel;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.internal.rest.client.sync.BaselineSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ConflictSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ItemIdDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.LocalChangeSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.SyncViewDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.UnresolvedFolderSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkItemSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.WorkspaceSyncDTO;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CopyFileAreaPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FallbackPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.patches.MoveFileOp;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedFilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.common.collection.IFilter;
import com.ibm.team.repository.rcp.core.preferences.TempFileStore;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.ClientProviderFactory;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.internal.ScmRestServiceUtil;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;

/**
 * Holds only static methods and no fields, so its methods can be called in any order; the one
 * shared object is the ComponentSyncModel singleton that the refresh listener registers on.
 */
public class SyncViewDTOUtil {
    /**
     * Registers one listener on the singleton sync model for eight model properties. Every batch
     * of events, whatever it holds, queues the same refresh notification with no details, so
     * clients must fetch the whole view again through getSyncView. Nothing here removes the
     * listener, so each call adds one more listener and each further call multiplies the
     * notifications.
     */
    public static void startSyncViewRefreshNotification(final IServerNotificationChannel notifier) {
        IListener listener= new IListener() {
            public void handleEvents(List events) {
                notifier.queueNotification(
                        "SyncViewDTORefreshNotification", //$NON-NLS-1$
                        IFilesystemRestClient.SyncViewDTORefreshEvent.TYPE,
                        new IFilesystemRestClient.SyncViewDTORefreshEvent());
            }};
        IComponentSyncModel csm= ComponentSyncModel.getInstance();
        // The property names must match the names the model fires; an event on any property not
        // listed here sends no notification.
        csm.addGenericListener("currentActivity", listener); //$NON-NLS-1$
        csm.addGenericListener("refreshedRemoteCompleted", listener); //$NON-NLS-1$
        csm.addGenericListener("refreshedRemoteProgress", listener); //$NON-NLS-1$
        csm.addGenericListener("shareablesChangedRefreshed", listener); //$NON-NLS-1$
        csm.addGenericListener("loadedComponents", listener); //$NON-NLS-1$
        csm.addGenericListener("refreshedUnresolvedCompleted", listener); //$NON-NLS-1$
        csm.addGenericListener("workspaceSyncContexts", listener); //$NON-NLS-1$
        csm.addGenericListener("componentSyncContexts", listener); //$NON-NLS-1$
    }

    /**
     * Builds the whole tree in one pass. Every DTO id is the hashCode of its model node, so a
     * client can send that number back to find; two nodes that share a hash code get the same id.
     */
    public static SyncViewDTO getSyncView(IComponentSyncModel csm) {
        SyncViewDTO result= FilesystemRestClientDTOsyncFactory.eINSTANCE.createSyncViewDTO();
        result.setId(csm.hashCode());
        // sortByName sorts the array returned by getWorkspaceSyncContexts in place, ordering
        // workspaces by local name and then remote name, ignoring case.
        for (IWorkspaceSyncContext wsc : sortByName(csm.getWorkspaceSyncContexts())) {
            result.getWorkspaces().add(getWorkspaceSyncDTO(wsc));
        }
        return result;
    }

    /**
     * Maps a DTO id back to a model node with a depth-first search. A collection is searched
     * element by element and its first hit is returned; any other object is returned if its
     * hashCode equals id, and otherwise its children are searched according to its type. Example:
     * for the hash of a component context's unresolved source, the search goes model, workspace
     * context, component context, then that context's activity sources, and only then the
     * unresolved source. Returns null when nothing matches.
     */
    public static Object find(Object element, int id) {
        if (element instanceof Collection<?>) {
            for (Object object : (Collection<?>)element) {
                Object result= find(object, id);
                if (result != null) {
                    return result;
                }
            }
            return null;
        } else {
            // A node is tested before its children, so a container whose hash equals id wins over
            // any descendant with the same hash.
            if (element.hashCode() == id) {
                return element;
            } else if (element instanceof IComponentSyncModel) {
                // Arrays from the model are wrapped as lists so the Collection branch above can
                // walk them.
                return find(Arrays.asList(((IComponentSyncModel)element).getWorkspaceSyncContexts()), id);
            } else if (element instanceof IWorkspaceSyncContext) {
                return find(Arrays.asList(((IWorkspaceSyncContext)element).getComponentSyncContexts()), id);
            } else if (element instanceof IComponentSyncContext) {
                IComponentSyncContext csc= (IComponentSyncContext)element;
                // Both child groups go into one list that is searched in order, so activity
                // sources are searched before the unresolved source.
                List<Object> children= new ArrayList<>();
                children.add(csc.getActivitySources());
                children.add(csc.getUnresolvedSource());
                return find(children, id);
            } else if (element instanceof IActivitySource) {
                IActivitySource source= (IActivitySource)element;
                List<Object> children= new ArrayList<>();
                // Activities are searched before baselines, so an activity reached directly wins
                // over one reached through a baseline group.
                children.add(source.getActivities());
                children.add(source.getBaselines());
                return find(children, id);
            } else if (element instanceof IUnresolvedSource) {
                IUnresolvedSource source= (IUnresolvedSource)element;
                return find(source.getFolders(), id);
            } else if (element instanceof IUnresolvedFolder) {
                IUnresolvedFolder folder= (IUnresolvedFolder)element;
                return find(folder.getItems(), id);
            } else if (element instanceof IUnresolvedItem) {
                IUnresolvedItem item= (IUnresolvedItem)element;
                List<Object> children= new ArrayList<>();
                // Conflict items are searched before local changes.
                children.add(item.getConflictItems());
                children.add(item.getLocalChanges());
                return find(children, id);
            } else if (element instanceof IBaselineGroup) {
                return find(((IBaselineGroup)element).getActivities(), id);
            } else if (element instanceof IRemoteActivity) {
                IRemoteActivity activity= (IRemoteActivity)element;
                List<Object> children= new ArrayList<>();
                // Changes are searched before work items.
                children.add(activity.getChanges());
                children.add(activity.getWorkItems());
                return find(children, id);
            }
            // Objects of no listed type are leaves and can match only through the hashCode test
            // above.
            return null;
        }
    }

    /**
     * Builds one workspace node. The local side comes from getLocal and the target side from
     * getRemote, which is cast to IWorkspaceConnection and so must be one. Components follow,
     * sorted by component name and then incoming connection name.
     */
    static WorkspaceSyncDTO getWorkspaceSyncDTO(IWorkspaceSyncContext wsc) {
        WorkspaceSyncDTO result= FilesystemRestClientDTOsyncFactory.eINSTANCE.createWorkspaceSyncDTO();
        result.setId(wsc.hashCode());
        result.setRepositoryUrl(wsc.teamRepository().getRepositoryURI());
        result.setWorkspaceName(wsc.getLocal().getName());
        result.setWorkspaceItemId(wsc.getLocal().getResolvedWorkspace().getItemId().getUuidValue());
        IWorkspace targetWorkspace= ((IWorkspaceConnection)wsc.getRemote()).getResolvedWorkspace();
        result.setTargetWorkspaceName(targetWorkspace.getName());
        result.setTargetWorkspaceItemId(targetWorkspace.getItemId().getUuidValue());
        for (IComponentSyncContext csc : sortByName(wsc.getComponentSyncContexts())) {
            result.getComponents().add(getComponentSyncDTO(csc));
        }
        return result;
    }

    /**
     * Fills one component node: flags for its type and state, the target workspace, and five lists
     * built from the outgoing, incoming and suspended activity sources and from the unresolved
     * source.
     */
    static ComponentSyncDTO getComponentSyncDTO(IComponentSyncContext csc) {
        ComponentSyncDTO result= FilesystemRestClientDTOsyncFactory.eINSTANCE.createComponentSyncDTO();
        result.setId(csc.hashCode());
        result.setComponentName(csc.getComponent().getName());
        result.setComponentItemId(csc.getComponent().getItemId().getUuidValue());

        // The type code is spread over six booleans; for codes 1 to 6 exactly one of them is true,
        // and any other code leaves all six false.
        result.setPrivateType(csc.getType() == 1);
        result.setBothType(csc.getType() == 2);
        result.setLocalAddedType(csc.getType() == 3);
        result.setLocalRemovedType(csc.getType() == 4);
        result.setTargetAddedType(csc.getType() == 5);
        result.setTargetRemovedType(csc.getType() == 6);

        // Loaded is the negation of disconnected, so a component counts as loaded unless
        // ComponentSyncUtil reports it disconnected.
        result.setReplaced(ComponentSyncUtil.isReplaced(csc));
        result.setLoaded(!ComponentSyncUtil.isDisconnected(csc));

        // The target workspace here is read from the component's own incoming team place, not from
        // the workspace context.
        IWorkspace targetWorkspace= csc.getIncomingTeamPlace().getResolvedWorkspace();
        result.setTargetWorkspaceName(targetWorkspace.getName());
        result.setTargetWorkspaceItemId(targetWorkspace.getItemId().getUuidValue());

        // Outgoing and incoming change sets after the basis keep the order the activity source
        // returns them in; only unresolved folders are sorted in this method.
        for (IRemoteActivity activity : (List<IRemoteActivity>) csc.getOutgoingActivitySource().getActivities()) {
            result.getOutgoingChangeSetsAfterBasis().add(getChangeSetSyncDTO(activity));
        }
        // Baselines go through getBaselineSyncDTO, which lists their change sets only if the group
        // is already resolved.
        for (IBaselineGroup group : (List<IBaselineGroup>) csc.getOutgoingActivitySource().getBaselines()) {
            result.getOutgoingBaselines().add(getBaselineSyncDTO(group));
        }
        for (IRemoteActivity activity : (List<IRemoteActivity>) csc.getIncomingActivitySource().getActivities()) {
            result.getIncomingChangeSetsAfterBasis().add(getChangeSetSyncDTO(activity));
        }
        for (IBaselineGroup group : (List<IBaselineGroup>) csc.getIncomingActivitySource().getBaselines()) {
            result.getIncomingBaselines().add(getBaselineSyncDTO(group));
        }
        // The suspended source contributes change sets only; its baselines are not read.
        for (IRemoteActivity activity : (List<IRemoteActivity>) csc.getSuspendedActivitySource().getActivities()) {
            result.getSuspended().add(getChangeSetSyncDTO(activity));
        }
        // Unresolved folders are sorted by path on a copied array, so the source's collection
        // keeps its order.
        for (IUnresolvedFolder folder : sortByName(csc.getUnresolvedSource().getFolders())) {
            result.getUnresolved().add(getUnresolvedFolderSyncDTO(folder));
        }
        // The current outgoing change set id is set only when the outgoing team place has one for
        // this component; otherwise the field stays unset.
        IChangeSetHandle current= csc.getOutgoingTeamPlace().getCurrentChangeSet(csc.getComponent());
        if (current != null) {
            result.setCurrentOutgoingChangeSetItemId(current.getItemId().getUuidValue());
        }
        return result;
    }

    /**
     * Builds a baseline node with its name and id and those of its ancestor. Change sets are
     * listed only when group.getResolve() is true, and changeSetsResolved records whether that
     * happened, so a client can tell an empty baseline from an unresolved one and ask
     * getChangeSetsBaseline to resolve it.
     */
    static BaselineSyncDTO getBaselineSyncDTO(IBaselineGroup group) {
        BaselineSyncDTO result= FilesystemRestClientDTOsyncFactory.eINSTANCE.createBaselineSyncDTO();
        result.setId(group.hashCode());
        result.setBaselineName(group.getBaseline().getName());
        result.setBaselineItemId(group.getBaseline().getItemId().getUuidValue());
        result.setPreviousBaselineName(group.getAncestor().getName());
        result.setPreviousBaselineItemId(group.getAncestor().getItemId().getUuidValue());
        List<IRemoteActivity> activities= null;
        // Starts false and becomes true only after every change set DTO of the group has been
        // added.
        result.setChangeSetsResolved(false);
        if (group.getResolve()) {
            activities= group.getActivities();
            for (IRemoteActivity activity : activities) {
                result.getChangeSets().add(getChangeSetSyncDTO(activity));
            }
            result.setChangeSetsResolved(true);
            return result;
        }
        return result;
    }

    /**
     * Builds one change set node: comment, id, active flag and author id come from the change set,
     * the author name from activity.getModifiedBy when that is not null, then its work items and
     * one folder entry per activity folder.
     */
    static ChangeSetSyncDTO getChangeSetSyncDTO(IRemoteActivity activity) {
        IChangeSet changeSet= activity.getChangeSet();
        ChangeSetSyncDTO result= FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSetSyncDTO();
        result.setId(activity.hashCode());
        result.setChangeSetComment(changeSet != null ? changeSet.getComment() : ""); //$NON-NLS-1$
        result.setChangeSetItemId(changeSet.getItemId().getUuidValue());
        result.setIsActive(changeSet.isActive());
        result.setAuthorContributorItemId(changeSet.getAuthor().getItemId().getUuidValue());
        IContributor contributor= activity.getModifiedBy();
        if (contributor != null) {
            result.setAuthorContributorName(contributor.getName());
        }
        for (IFileSystemWorkItem wi : activity.getWorkItems()) {
            result.getWorkItems().add(getWorkItemSyncDTO(wi));
        }
        for (IActivityFolder folder : (List<IActivityFolder>) activity.getFolders()) {
            result.getChanges().add(getChangeFolderSyncDTO(folder));
        }
        return result;
    }

    /**
     * Builds a work item node whose label summarises the work item fetched from the repository of
     * its activity source's model. A new ClientProviderFactory is made on each call, so each work
     * item costs its own fetch. If fetching throws TeamRepositoryException the label stays unset,
     * but the item id is still filled in.
     */
    static WorkItemSyncDTO getWorkItemSyncDTO(IFileSystemWorkItem wi) {
        WorkItemSyncDTO result= FilesystemRestClientDTOsyncFactory.eINSTANCE.createWorkItemSyncDTO();
        result.setId(wi.hashCode());
        ITeamRepository repo= wi.getActivity().getActivitySource().getModel().teamRepository();
        ClientProviderFactory providerFactory= new ClientProviderFactory(repo);
        try {
            List<IManagedItem> items= providerFactory.getItemProvider().fetchItems(Collections.singletonList(wi.getWorkItemHandle()), null);
            String label= ChangeSetLinks.summarizeItems(providerFactory, items, null);
            result.setLabel(label);
        } catch (TeamRepositoryException e) {
        }
        result.setWorkItemItemId(wi.getWorkItemHandle().getItemId().getUuidValue());
        return result;
    }

    /**
     * Builds a folder node holding the changes the folder's activity reports for this folder, in
     * the order they are returned.
     */
    static ChangeFolderSyncDTO getChangeFolderSyncDTO(IActivityFolder folder) {
        ChangeFolderSyncDTO result= FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeFolderSyncDTO();
        result.setId(folder.hashCode());
        result.setPath(folder.getPath());
        for (IRemoteChangeSummary rcs : (List<IRemoteChangeSummary>) folder.getActivity().getChanges(folder)) {
            result.getChanges().add(getChangeSyncDTO(rcs));
        }
        return result;
    }

    /**
     * Builds one change node. Each of the five type flags copies a separate isChangeType query,
     * path hints are joined into strings by ComponentSyncUtil.toString, and the new path hint is
     * set only when the summary has one.
     */
    static ChangeSyncDTO getChangeSyncDTO(IRemoteChangeSummary rcs) {
        ChangeSyncDTO result= FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSyncDTO();
        result.setId(rcs.hashCode());
        result.setVersionableName(rcs.getResourceName());
        result.setVersionableItemId(rcs.getItem().getItemId().getUuidValue());
        IChangeSummary changeSummary= rcs.getChangeSummary();
        result.setAddType(changeSummary.isChangeType(1));
        result.setDeleteType(changeSummary.isChangeType(2));
        result.setModifyType(changeSummary.isChangeType(4));
        result.setMoveType(changeSummary.isChangeType(8));
        result.setNoopType(changeSummary.isChangeType(16));
        result.setPathHint(ComponentSyncUtil.toString(changeSummary.getPathHint(), false));
        String[] newPathHint= changeSummary.getNewPathHint();
        if (newPathHint != null) {
            result.setNewPathHint(ComponentSyncUtil.toString(newPathHint, false));
        }
        // Before and after state ids are set only when a change object exists and the matching
        // state is not null.
        if (rcs.getChange() != null) {
            IChange change= rcs.getChange();
            if (change.beforeState() != null) {
                result.setBeforeStateId(change.beforeState().getStateId().getUuidValue());
            }
            if (change.afterState() != null) {
                result.setAfterStateId(change.afterState().getStateId().getUuidValue());
            }
        }
        // Potential conflict is true when the component context reports at least one conflict for
        // this change.
        IComponentSyncContext context= rcs.getActivity().getActivitySource().getModel();
        result.setPotentialConflict(!context.hasConflict(rcs).isEmpty());
        return result;
    }

    /**
     * Flattens the folder's unresolved items into two lists. Items are taken in resource-name
     * order, and for each item its conflicts, sorted by name, are appended to conflicts, and its
     * local changes, sorted by file name, to localChanges. The DTO keeps no link from a conflict
     * or local change back to the item it belongs to.
     */
    static UnresolvedFolderSyncDTO getUnresolvedFolderSyncDTO(IUnresolvedFolder folder) {
        UnresolvedFolderSyncDTO result= FilesystemRestClientDTOsyncFactory.eINSTANCE.createUnresolvedFolderSyncDTO();
        result.setId(folder.hashCode());
        result.setPath(folder.getPath());
        for(IUnresolvedItem ui : sortItemsByName(folder.getItems())) {
            for(IConflictItem ci : sortConflictItemsByName(ui.getConflictItems())) {
                result.getConflicts().add(getConflictSyncDTO(ci));
            }
            for(ILocalChange lc : sortLocalChangesByName(ui.getLocalChanges())) {
                result.getLocalChanges().add(getLocalChangeSyncDTO(lc));
            }
        }
        return result;
    }

    /**
     * Builds a conflict node. The two conflict-type labels come from LabelsUtil, with the first
     * flag true for the outgoing side and false for the proposed side; kind and conflict type come
     * from ConflictResolutionUtil. Each of the four state ids from the item conflict report is
     * copied only if that state is present.
     */
    static ConflictSyncDTO getConflictSyncDTO(IConflictItem ci) {
        ConflictSyncDTO result= FilesystemRestClientDTOsyncFactory.eINSTANCE.createConflictSyncDTO();
        result.setId(ci.hashCode());
        result.setName(ci.getName(true));
        ILogicalChange logicalChange= ci.getLogicalChange();
        result.setPathHint(ComponentSyncUtil.toString(logicalChange.getPathHint(), false));
        String[] newPathHint= logicalChange.getNewPathHint();
        if (newPathHint != null) {
            result.setNewPathHint(ComponentSyncUtil.toString(newPathHint, false));
        }
        result.setConflictTypeOutgoing(LabelsUtil.getConflictInformation(logicalChange, true, false));
        result.setConflictTypeProposed(LabelsUtil.getConflictInformation(logicalChange, false, false));
        result.setVersionableItemId(ci.getItem().getItemId().getUuidValue());
        result.setKind(ConflictResolutionUtil.getKind(logicalChange));
        result.setConflictType(ConflictResolutionUtil.getConflictType(logicalChange));
        IItemConflictReport icr= ci.getItemConflictReport();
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
     * Builds a local change node. Unlike the other builders it sets no id. The four type flags
     * each copy one isType query, and the name is the last segment of the current path.
     */
    static LocalChangeSyncDTO getLocalChangeSyncDTO(ILocalChange lc) {
        LocalChangeSyncDTO result= FilesystemRestClientDTOsyncFactory.eINSTANCE.createLocalChangeSyncDTO();
        result.setAdditionType(lc.isType(2));
        result.setAttributesType(lc.isType(32));
        result.setContentType(lc.isType(1));
        result.setDeletionType(lc.isType(4));
        result.setName(lc.getPath().lastSegment());
        result.setTargetVersionableItemId(lc.getTarget().getItemId().getUuidValue());
        // The target's state id is looked up in the default copy file area for the change's
        // component and connection, and is set only when the item info, its versionable handle and
        // that handle's state id all exist.
        FileItemInfo fii= CopyFileAreaStore.getDefaultCopyFileArea().getItemInfo(lc.getTarget(), lc.getComponent(), lc.getConnection());
        if (fii != null
                && fii.getVersionableHandle() != null
                && fii.getVersionableHandle().getStateId() != null) {
            result.setTargetVersionableStateId(fii.getVersionableHandle().getStateId().getUuidValue());
        }
        // Original and resulting paths are optional and are set only when the local change has
        // them; the current path is always set.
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
     * Sorts the given array in place and returns it, so the caller's array is reordered. Order is
     * by local workspace name ignoring case, then by remote name ignoring case; for example
     * "alpha" and "Alpha" tie on the first key and fall through to the second.
     */
    static IWorkspaceSyncContext[] sortByName(IWorkspaceSyncContext[] wscs) {
        Arrays.sort(wscs, new Comparator<IWorkspaceSyncContext>() {
            public int compare(IWorkspaceSyncContext o1, IWorkspaceSyncContext o2) {
                IWorkspaceConnection wc1= o1.getLocal();
                IWorkspaceConnection wc2= o2.getLocal();
                int compare= wc1.getName().compareToIgnoreCase(wc2.getName());
                return compare != 0 ? compare : o1.getRemote().getName().compareToIgnoreCase(o2.getRemote().getName());
            }
        });
        return wscs;
    }

    /**
     * Sorts in place like the workspace version: by component name ignoring case, then by incoming
     * connection name ignoring case, so one component listed for two incoming connections is
     * ordered by connection name.
     */
    static IComponentSyncContext[] sortByName(IComponentSyncContext[] cscs) {
        Arrays.sort(cscs, new Comparator<IComponentSyncContext>() {
            public int compare(IComponentSyncContext o1, IComponentSyncContext o2) {
                IComponent component1= o1.getComponent();
                IComponent component2= o2.getComponent();
                int compareComponent= component1.getName().compareToIgnoreCase(component2.getName());
                return compareComponent != 0 ? compareComponent : o1.getIncomingConnection().getName().compareToIgnoreCase(o2.getIncomingConnection().getName());
            }
        });
        return cscs;
    }

    /**
     * Copies the collection into a new array and sorts that, leaving the collection untouched;
     * order is the natural order of getPath.
     */
    static IUnresolvedFolder[] sortByName(Collection<IUnresolvedFolder> ufs) {
        IUnresolvedFolder[] result= ufs.toArray(new IUnresolvedFolder[ufs.size()]);
        Arrays.sort(result, new Comparator<IUnresolvedFolder>() {
            public int compare(IUnresolvedFolder o1, IUnresolvedFolder o2) {
                return o1.getPath().compareTo(o2.getPath());
            }
        });
        return result;
    }

    /**
     * Same copy-then-sort pattern, ordered by compareTo on each item's resource name.
     */
    static IUnresolvedItem[] sortItemsByName(Collection<IUnresolvedItem> uis) {
        IUnresolvedItem[] result= uis.toArray(new IUnresolvedItem[uis.size()]);
        Arrays.sort(result, new Comparator<IUnresolvedItem>() {
            public int compare(IUnresolvedItem o1, IUnresolvedItem o2) {
                return o1.getResourceName().compareTo(o2.getResourceName());
            }
        });
        return result;
    }

    /**
     * Same copy-then-sort pattern, ordered by the conflict item's name as given by getName(true),
     * the same name that getConflictSyncDTO sends.
     */
    static IConflictItem[] sortConflictItemsByName(Collection<IConflictItem> cis) {
        IConflictItem[] result= cis.toArray(new IConflictItem[cis.size()]);
        Arrays.sort(result, new Comparator<IConflictItem>() {
            public int compare(IConflictItem o1, IConflictItem o2) {
                return o1.getName(true).compareTo(o2.getName(true));
            }
        });
        return result;
    }

    /**
     * Sorts local changes by the last segment of their path, a String, with case-sensitive
     * compareTo, so "B.java" comes before "a.java". Ties keep the collection's iteration order,
     * because Arrays.sort on objects is stable.
     */
    static ILocalChange[] sortLocalChangesByName(Collection<ILocalChange> lcs) {
        ILocalChange[] result= lcs.toArray(new ILocalChange[lcs.size()]);
        Arrays.sort(result, new Comparator<ILocalChange>() {
            public int compare(ILocalChange o1, ILocalChange o2) {
                return o1.getPath().lastSegment().compareTo(o2.getPath().lastSegment());
            }
        });
        return result;
    }

    /**
     * Finds one baseline group from four ids in the parameters and returns it as a DTO, resolving
     * it first if needed. The search narrows step by step: the workspace by local workspace id,
     * the component context by component id and target workspace id, then the baseline by id. If
     * any step finds nothing, an empty BaselineSyncDTO is returned instead of an error.
     */
    public static BaselineSyncDTO getChangeSetsBaseline(IComponentSyncModel model,
            IFilesystemRestClient.ParmsChangeSetsBaseline parms,
            IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
        BaselineSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createBaselineSyncDTO();
        // settings: ParmsChangeSetsBaseline
        // activeWorkspaceItemId, componentItemId, targetWorkspaceItemId, baselineItemid
        IWorkspaceSyncContext wscResult = null;
        for (IWorkspaceSyncContext wsc : model.getWorkspaceSyncContexts()) {
            if (parms.activeWorkspaceItemId.equals(wsc.getLocal().getResolvedWorkspace().getItemId().getUuidValue())) {
                wscResult = wsc;
                break;
            }
        }
        IComponentSyncContext cscResult = null;
        if (wscResult != null) {
            for (IComponentSyncContext csc : wscResult.getComponentSyncContexts()) {
                if (parms.componentItemId.equals(csc.getComponent().getItemId().getUuidValue())
                    && parms.targetWorkspaceItemId
                            .equals(csc.getIncomingTeamPlace().getResolvedWorkspace().getItemId().getUuidValue())) {
                    cscResult = csc;
                    break;
                }
            }
        }
        IBaselineGroup bgResult = null;
        if (cscResult != null) {
            for (IBaselineGroup bg : (List<IBaselineGroup>) cscResult.getIncomingActivitySource().getBaselines()) {
                if (parms.baselineItemid.equals(bg.getBaseline().getItemId().getUuidValue())) {
                    bgResult = bg;
                    break;
                }
            }
            // The outgoing baselines are searched after the incoming ones, whatever the first loop
            // found, so when the id is in both lists the outgoing group is returned.
            for (IBaselineGroup bg : (List<IBaselineGroup>) cscResult.getOutgoingActivitySource().getBaselines()) {
                if (parms.baselineItemid.equals(bg.getBaseline().getItemId().getUuidValue())) {
                    bgResult = bg;
                    break;
                }
            }
        }
        if (bgResult != null) {
            // A group not yet resolved is resolved synchronously and its component context is
            // refreshed with the caller's monitor before the group is converted.
            if (bgResult.getResolve() == false) {
                ComponentBaselineUtil.syncResolve(bgResult);
                cscResult.refresh(true, monitor);
            }
            result = getBaselineSyncDTO(bgResult);
        }
        return result;
    }

    /**
     * Fetches the given change sets and, for each, its configuration change and description, then
     * hands them to createChangeSetDTOs. Progress is split 20 for the change sets, 20 for the
     * changes, 20 for the descriptions and 40 for building DTOs.
     */
    public static List<ChangeSetSyncDTO> createChangeSetDTOsFromChangeSets(ITeamRepository repo, List<ItemId<IChangeSet>> itemIds, IFilesystemRestClient.ParmsResolveChangeSet settings, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress= SubMonitor.convert(monitor, 100);
        Map<ItemId<IChangeSet>, IChangeSet> fetchedChangeSets= RepoFetcher.fetchCurrents(repo, itemIds, progress.newChild(20));
        Map<ItemId<IChangeSet>, ConfigurationChange> fetchedChanges= ClientConfigurationChangeFactory.createChanges(repo, fetchedChangeSets.values(), progress.newChild(20));
        Map<ItemId<IChangeSet>, ChangeDescription> fetchedDescriptions= ConfigurationChangeFactory.getDescriptions(repo, fetchedChangeSets.values(), progress.newChild(20));
        List<Pair<ConfigurationChange, ChangeDescription>> toCompute= new ArrayList<>();
        // Pairs are built in the order of itemIds, not of the fetched maps, so DTOs come out in
        // request order; an id missing from a map gives a null in its pair.
        for (ItemId<IChangeSet> next : itemIds) {
            ConfigurationChange change= fetchedChanges.get(next);
            ChangeDescription description= fetchedDescriptions.get(next);
            toCompute.add(Pair.create(change, description));
        }
        return createChangeSetDTOs(repo, toCompute, settings, progress.newChild(40));
    }

    /**
     * Builds one change set DTO per parsed patch. A first pass gathers every component, work item,
     * sole author and sole change set id so they can be fetched in one batch. A second pass fills
     * each DTO from the patch description and the fetched items and, when includeChanges is set,
     * adds the per-file changes grouped into folders. A fileStatesPath also saves before and after
     * file contents under that path and records the stream ids.
     */
    public static List<ChangeSetSyncDTO> createChangeSetDTOsFromPatches(ITeamRepository repo, List<ParsedPatch> changes, IFilesystemRestClient.ParmsResolveChangeSet settings, IProgressMonitor monitor) throws TeamRepositoryException, CoreException {
        SubMonitor progress= SubMonitor.convert(monitor, 100);
        IFilesystemRestClient.ParmsContext context= settings.context;
        // Unset Boolean settings count as false.
        boolean includeChanges= settings.includeChanges == null ? false : settings.includeChanges.booleanValue();
        boolean includeFoldersTwice= settings.includeFoldersInChangeLists == null ? false : settings.includeFoldersInChangeLists.booleanValue();
        boolean includeFileStates= settings.fileStatesPath != null;
        TempFileStore fileStore= null;
        // The temp store exists only when file states are wanted; every later use of fileStore is
        // guarded by the same flag.
        if (includeFileStates) {
            fileStore= new TempFileStore(new Path(settings.fileStatesPath));
        }
        Set<ItemId<IAuditable>> toFetch= new HashSet<>();
        for (ParsedPatch next : changes) {
            ChangeDescription description= next.getDescription();
            ItemId<IAuditable> component= ItemId.upcast(description.getComponent());
            toFetch.add(component);
            toFetch.addAll(description.getWorkItems());
            // Author and change set ids are fetched only when the description names exactly one of
            // each; with several, the DTO leaves those fields empty.
            if (description.getAuthors().size() == 1) {
                ItemId<IAuditable> authorId= ItemId.upcast(description.getAuthors().iterator().next());
                toFetch.add(authorId);
            }
            if (description.getChangeSets().size() == 1) {
                ItemId<IAuditable> changeSet= ItemId.upcast(description.getChangeSets().iterator().next());
                toFetch.add(changeSet);
            }
        }
        // The fetch takes 20 of 100 units; the remaining 80 are rescaled to 40, and all 40 go to
        // the loop below, one unit per patch.
        Map<ItemId<IAuditable>, IAuditable> fetchedItems= RepoFetcher.fetchCurrents(repo, toFetch, progress.newChild(20));
        progress.setWorkRemaining(40);

        List<ChangeSetSyncDTO> result= new ArrayList<>();
        SubMonitor loopProgress= progress.newChild(40).setWorkRemaining(changes.size());
        for (ParsedPatch next : changes) {
            SubMonitor iterationProgress= loopProgress.newChild(1).setWorkRemaining(100);
            ChangeDescription description= next.getDescription();
            ChangeSetSyncDTO nextDTO= FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSetSyncDTO();
            if (description.getAuthors().size() == 1) {
                ItemId<IContributor> authorId= description.getAuthors().iterator().next();
                nextDTO.setAuthorContributorItemId(authorId.getItemUUID().getUuidValue());
                // An author that was not fetched leaves the name unset but keeps the id.
                IContributor author = (IContributor) fetchedItems.get(authorId);
                if (author != null) {
                    nextDTO.setAuthorContributorName(author.getName());
                }
            }
            nextDTO.setChangeSetComment(description.getComment());
            if (description.getChangeSets().size() == 1) {
                nextDTO.setChangeSetItemId(description.getChangeSets().iterator().next().getItemUUID().getUuidValue());
            }
            ItemId<IComponent> componentId= description.getComponent();
            // A null component id leaves both component fields unset; a component that was not
            // fetched still gives its id but no name.
            if (!componentId.isNull()) {
                nextDTO.setComponentItemId(componentId.getItemUUID().getUuidValue());
                IComponent component= (IComponent) fetchedItems.get(componentId);
                if (component != null) {
                    nextDTO.setComponentName(component.getName());
                }
            }
            if (description.getChangeSets().size() == 1) {
                ItemId<IChangeSet> changeSetId= description.getChangeSets().iterator().next();
                IChangeSet changeSet= (IChangeSet) fetchedItems.get(changeSetId);
                if (changeSet != null) {
                    nextDTO.setIsActive(changeSet.isActive());
                }
            }
            // The description date is sent as milliseconds since the epoch.
            nextDTO.setLastChangeDate(description.getDate().getTime());
            // One provider factory per patch builds the work item labels below.
            ClientProviderFactory providerFactory= new ClientProviderFactory(repo);
            Collection<ItemId<IAuditable>> nextWorkItems= description.getWorkItems();
            // A null work item collection is treated as empty.
            if (nextWorkItems == null) {
                nextWorkItems= Collections.<ItemId<IAuditable>>emptyList();
            }
            for (ItemId<IAuditable> nextWorkItem : nextWorkItems) {
                IAuditable wi= (IAuditable) fetchedItems.get(nextWorkItem);
                // Only fetched items that are IManagedItem get an entry; ids that were not
                // fetched, or came back as another type, produce no DTO.
                if (wi instanceof IManagedItem) {
                    IManagedItem mi= (IManagedItem)wi;
                    String label= ChangeSetLinks.summarizeItems(providerFactory, Collections.<IManagedItem>singletonList(mi), null);
                    WorkItemSyncDTO wiDto= FilesystemRestClientDTOsyncFactory.eINSTANCE.createWorkItemSyncDTO();
                    wiDto.setLabel(label);
                    wiDto.setWorkItemItemId(mi.getItemId().getUuidValue());
                    nextDTO.getWorkItems().add(wiDto);
                }
            }
            if (includeChanges) {
                // Changes are grouped by the item id of each file's parent folder and then turned
                // into folder entries by groupIntoFolders.
                Map<ItemId, List<ChangeSyncDTO>> mapParentIdOntoChildChanges= new HashMap<>();
                SubMonitor filePatchProgress= iterationProgress.newChild(1).setWorkRemaining(next.getFilePatchSet().size());
                for (ParsedFilePatch change : next.getFilePatchSet()) {
                    SubMonitor changeProgress= filePatchProgress.newChild(1);
                    // Each file patch's operations are split into moves and all other operations,
                    // each list keeping the original order.
                    List<PatchOp> ops= change.getAllOps(null);
                    LinkedList<MoveFileOp> moves= new LinkedList<>();
                    LinkedList<PatchOp> mods= new LinkedList<>();
                    for (PatchOp nextOp : ops) {
                        if (nextOp instanceof MoveFileOp) {
                            MoveFileOp move= (MoveFileOp)nextOp;
                            moves.add(move);
                        } else {
                            mods.add(nextOp);
                        }
                    }

                    // pair up moves and content changes of the same file into one entry each
                    changeProgress.setWorkRemaining(Math.max(moves.size(), mods.size()));
                    // The i-th move goes with the i-th other operation of the same file, and when
                    // one list runs out its side is null. Example: two moves and one content
                    // change give two entries, the first holding the first move and the content
                    // change, the second holding only the second move.
                    while (!moves.isEmpty() || !mods.isEmpty()) {
                        SubMonitor hunkProgress= changeProgress.newChild(1).setWorkRemaining(100);
                        MoveFileOp nextMove= moves.isEmpty() ? null : moves.removeFirst();
                        PatchOp nextMod= mods.isEmpty() ? null : mods.removeFirst();
                        VersionablePath vp= change.getVersionablePath();
                        SiloedItemId sid= vp.getSiloedItemId();
                        // The parent comes from the last segment of the before path, so a moved
                        // file is grouped under the folder it came from.
                        ItemId parentId= vp.segment(vp.segmentCount() - 1).getParent();
                        ChangeSyncDTO changeSync= FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSyncDTO();

                        VersionablePath beforePath= change.getVersionablePath();
                        VersionablePath afterPath= beforePath;
                        // Without a move the after path stays equal to the before path, which
                        // later marks the entry as not a move.
                        if (nextMove != null) {
                            afterPath= nextMove.getTargetVersionablePath();
                        }
                        boolean isNoOp= false;
                        if (nextMod != null) {
                            // The operation's before state serves both as the last merge state and
                            // as the before state id.
                            StateId mergeState= nextMod.getBeforeState();
                            StateId beforeState= mergeState;
                            StateId afterState= nextMod.getAfterState();

                            // UNKNOWN_STATE is a marker compared by reference; any field whose
                            // state is that marker stays unset.
                            if (mergeState != ParsedFilePatch.UNKNOWN_STATE) {
                                changeSync.setLastMergeState(mergeState.getItemUUID().getUuidValue());
                            }
                            if (afterState != ParsedFilePatch.UNKNOWN_STATE) {
                                changeSync.setAfterStateId(afterState.getStateUUID().getUuidValue());
                            }
                            if (beforeState != ParsedFilePatch.UNKNOWN_STATE) {
                                changeSync.setBeforeStateId(beforeState.getStateUUID().getUuidValue());
                                // No-op is decided only when the before state is known: equal
                                // before and after states mean the operation leaves the content as
                                // it was.
                                isNoOp= beforeState.equals(afterState);
                            }
                            changeSync.setAddType(nextMod.isCreate());
                            changeSync.setDeleteType(nextMod.isDelete());

                            // Each of the five steps gets 20 of the entry's 100 units; the ids
                            // returned by the temp store for the before and after contents are
                            // recorded, and the start line comes from the operation.
                            if (includeFileStates) {
                                IInputStreamProvider beforeStream= nextMod.getBeforeStream(hunkProgress.newChild(20));
                                changeSync.setBeforeStreamId(fileStore.saveStream(beforeStream, hunkProgress.newChild(20)));
                                IInputStreamProvider afterStream= nextMod.getAfterStream(hunkProgress.newChild(20));
                                changeSync.setAfterStreamId(fileStore.saveStream(afterStream, hunkProgress.newChild(20)));
                                changeSync.setStartLine(nextMod.getStartLine(hunkProgress.newChild(20)));
                            }
                        }
                        changeSync.setVersionableItemId(sid.getItemUUID().getUuidValue());
                        changeSync.setVersionable(createItemIdDto(sid.getItemId()));
                        // Changes built from patches never report a potential conflict, since no
                        // component context is consulted here.
                        changeSync.setPotentialConflict(false);

                        // Move wins over modify: a file that is both moved and edited is flagged
                        // only as a move, and modify is set only when the paths match and the
                        // states differ or are unknown. Example: equal paths with a known before
                        // state equal to the after state give noop only; equal paths with an
                        // unknown before state give modify.
                        boolean isMove= !beforePath.equals(afterPath);
                        boolean isModify= !isMove && !isNoOp;

                        changeSync.setModifyType(isModify);
                        changeSync.setMoveType(isMove);
                        changeSync.setNoopType(isNoOp);

                        // The name always comes from the before path. A move records the old path
                        // as pathHint and the new one as newPathHint; any other change records
                        // only pathHint.
                        changeSync.setVersionableName(beforePath.getFileName());
                        if (isMove) {
                            changeSync.setPathHint(beforePath.toString());
                            changeSync.setNewPathHint(afterPath.toString());
                        } else {
                            changeSync.setPathHint(afterPath.toString());
                        }
                        CollectionUtil.addToMapOfLists(mapParentIdOntoChildChanges, parentId, changeSync);
                    }
                }
                // Folders are built per patch, so changes from different patches are never merged
                // into one folder.
                List<ChangeFolderSyncDTO> folders= groupIntoFolders(mapParentIdOntoChildChanges, includeFoldersTwice);
                nextDTO.getChanges().addAll(folders);
            }
            result.add(nextDTO);
        }
        return result;
    }

    /**
     * Turns each configuration change and its description into a ParsedPatch, then builds DTOs
     * with createChangeSetDTOsFromPatches. Patch creation gets 20 progress units, one share per
     * change, and DTO building gets 80. IOException and CoreException are rethrown wrapped in
     * TeamRepositoryException.
     */
    public static List<ChangeSetSyncDTO> createChangeSetDTOs(ITeamRepository repo, List<Pair<ConfigurationChange, ChangeDescription>> changes, IFilesystemRestClient.ParmsResolveChangeSet settings, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress= SubMonitor.convert(monitor, 100);
        List<ParsedPatch> patches= new ArrayList<>();
        try {
            SubMonitor loopProgress= progress.newChild(20).setWorkRemaining(changes.size());
            for (Pair<ConfigurationChange, ChangeDescription> nextChange : changes) {
                patches.add(ParsedPatch.createFromConfigurationChange(nextChange.getSecond(), nextChange.getFirst(), null, loopProgress.newChild(1)));
            }
            return createChangeSetDTOsFromPatches(repo, patches, settings, progress.newChild(80));
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        } catch (CoreException e) {
            throw new TeamRepositoryException(e);
        } finally {
            // Every created patch is disposed whether building succeeded or threw, including
            // patches made before a failure partway through the loop.
            for (ParsedPatch next : patches) {
                next.dispose();
            }
        }
    }

    /**
     * Describes an item id by its UUID string, item type name and type namespace; isFolderChange
     * relies on the last two to recognise folders.
     */
    public static ItemIdDTO createItemIdDto(ItemId id) {
        ItemIdDTO result= FilesystemRestClientDTOsyncFactory.eINSTANCE.createItemIdDTO();
        result.setId(id.getItemUUID().getUuidValue());
        result.setItemType(id.getItemType().getName());
        result.setNamespace(id.getItemType().getNamespaceURI());
        return result;
    }

    /**
     * Same as the ItemId overload, starting from a handle.
     */
    public static ItemIdDTO createItemIdDto(IItemHandle handle) {
        return createItemIdDto(ItemId.create(handle));
    }

    /**
     * Turns the parent-id map into folder entries. First every change is indexed by its
     * versionable item id; then, for each parent, the parent folder's own change from the same
     * patch becomes the folder header when there is one, and otherwise a header is made from a
     * child's path. Folder order follows HashMap iteration and is unspecified.
     */
    private static List<ChangeFolderSyncDTO> groupIntoFolders(Map<ItemId, List<ChangeSyncDTO>> mapParentIdOntoChildChanges, boolean includeFoldersTwice) {
        Map<String, ChangeSyncDTO> mapItemIdOntoChange= new HashMap<>();
        for (Map.Entry<ItemId, List<ChangeSyncDTO>> next : mapParentIdOntoChildChanges.entrySet()) {
            for (ChangeSyncDTO nextSync : next.getValue()) {
                // If the same item id appears twice, the later change replaces the earlier one in
                // this index.
                mapItemIdOntoChange.put(nextSync.getVersionableItemId(), nextSync);
            }
        }
        List<ChangeFolderSyncDTO> result= new ArrayList<>();
        for (Map.Entry<ItemId, List<ChangeSyncDTO>> next : mapParentIdOntoChildChanges.entrySet()) {
            String itemIdString= next.getKey().getItemUUID().getUuidValue();
            ChangeSyncDTO folderChange= mapItemIdOntoChange.get(itemIdString);
            if (folderChange == null) {
                // the parent folder itself is unchanged, so describe it by a no-op change
                folderChange= FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeSyncDTO();
                folderChange.setNoopType(true);
                // The folder path is the first child's path hint with its last segment removed.
                // Example: a child hint /proj/src/A.java gives the path /proj/src and the name
                // src.
                String pathHint= next.getValue().iterator().next().getPathHint();
                IPath path= new Path(pathHint).removeLastSegments(1);
                folderChange.setPathHint(path.toString());
                folderChange.setVersionableItemId(itemIdString);
                folderChange.setVersionableName(path.lastSegment());
            }
            ChangeFolderSyncDTO folderDTO= FilesystemRestClientDTOsyncFactory.eINSTANCE.createChangeFolderSyncDTO();
            // The header is a copy, so it is a separate object from the same change listed among
            // another folder's children.
            folderDTO.setFolderChange((ChangeSyncDTO) EcoreUtil.copy((EObject) folderChange));
            // A moved folder is placed at its new path hint; any other folder at its path hint.
            String path= folderChange.isSetNewPathHint() ? folderChange.getNewPathHint() : folderChange.getPathHint();
            folderDTO.setPath(path);
            // Without includeFoldersTwice, changes whose versionable is a folder are left out of
            // the child lists; with it every change of the group is listed.
            if (!includeFoldersTwice) {
                for (ChangeSyncDTO nextChange : next.getValue()) {
                    if (!isFolderChange(nextChange)) {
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
     * True when the change's versionable has the folder item type, matched on both namespace and
     * type name; it needs setVersionable to have been called, as createChangeSetDTOsFromPatches
     * does for every entry.
     */
    private static boolean isFolderChange(ChangeSyncDTO nextChange) {
        ItemIdDTO vdto= nextChange.getVersionable();
        if (vdto.getNamespace().equals(IFolder.ITEM_TYPE.getNamespaceURI()) &&
                vdto.getItemType().equals(IFolder.ITEM_TYPE.getName())) {
            return true;
        }
        return false;
    }

    /**
     * Builds a resolver that tries the copy file area first and the optional backup second; a null
     * backup leaves a one-element list.
     */
    private static FallbackPathResolver getPathResolver(IPathResolver optionalBackupPathResolver) {
        List<IPathResolver> pathResolvers= new ArrayList<>();
        pathResolvers.add(CopyFileAreaPathResolver.create());
        if (optionalBackupPathResolver != null) {
            pathResolvers.add(optionalBackupPathResolver);
        }
        FallbackPathResolver fpr= new FallbackPathResolver(pathResolvers);
        return fpr;
    }

    /**
     * A null versionable maps to the null folder id instead of a null reference.
     */
    private static ItemId<IFolder> getParent(IVersionable before) {
        if (before == null) {
            return ItemId.getNullItem(IFolder.ITEM_TYPE);
        }
        return ItemUtil.getParent(before);
    }

    /**
     * Fills the REST parameter form of an item id with the same three values as createItemIdDto.
     */
    public static IFilesystemRestClient.ParmsItemId createParmsId(IItemHandle handle) {
        IFilesystemRestClient.ParmsItemId result= new IFilesystemRestClient.ParmsItemId();
        result.itemId= handle.getItemId().getUuidValue();
        result.itemTypeName= handle.getItemType().getName();
        result.itemTypeNamespace= handle.getItemType().getNamespaceURI();
        return result;
    }

    /**
     * Loads both snapshots, giving each half of the progress, and names the comparison after them.
     */
    public static String computeComparisonName(SnapshotId snapshot1, SnapshotId snapshot2, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress= SubMonitor.convert(monitor, 100);
        ISnapshot s1= snapshot1.getSnapshot(progress.newChild(50));
        ISnapshot s2= snapshot2.getSnapshot(progress.newChild(50));
        return computeComparisonName(s1, s2);
    }

    public static String computeComparisonName(ISnapshot s1, ISnapshot s2) {
        // The two snapshot names are bound, in this order, into the localized message.
        return NLS.bind(Messages.SyncViewDTOUtil_0, s1.getName(), s2.getName());
    }

    /**
     * For exactly one change set, fetches it and returns its full context label, which costs a
     * repository call. For any other count, including zero, returns a localized message with the
     * count and fetches nothing.
     */
    public static String computeChangeSetInputDescription(List<ItemId<IChangeSet>> changeSets, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
        if (changeSets.size() == 1) {
            IChangeSet changeSet= (IChangeSet) RepoFetcher.fetchCurrent(repo, changeSets.iterator().next(), monitor);
            return ChangeSetLocationFactory.getFullContextLabel(changeSet);
        } else {
            return NLS.bind(Messages.SyncViewDTOUtil_1, Integer.toString(changeSets.size()));
        }
    }

    /**
     * Lists the change sets that the comparison of the current baseline's era with the previous
     * one reports as outgoing, keeping only those in permittedChangeSets. It consumes 80 units of
     * the caller's progress: four steps of 15 and the comparison of 20.
     */
    public static List<ItemId<IChangeSet>> fetchDifferentChangeSets(ITeamRepository repo, ItemId<IBaseline> current, ItemId<IBaseline> previous, final Set<ItemId<IChangeSet>> permittedChangeSets, SubMonitor progress) throws TeamRepositoryException {
        BaselineNamespace currentNamespace= BaselineNamespace.create(repo, current);
        BaselineNamespace previousNamespace= BaselineNamespace.create(repo, previous);
        IItemContext currentContext= currentNamespace.getContext(progress.newChild(15));
        IItemContext previousContext= previousNamespace.getContext(progress.newChild(15));
        EraDescriptor currentEra= currentContext.getChangeSets(progress.newChild(15));
        EraDescriptor previousEra= previousContext.getChangeSets(progress.newChild(15));
        EraSyncReport syncReport= currentEra.compare(previousEra, progress.newChild(20));
        // Any id not in permittedChangeSets is dropped, so an empty permitted set gives an empty
        // list.
        List<ItemId<IChangeSet>> changeSets= CollectionUtil.filter(syncReport.getOutgoingIds(), new IFilter<ItemId<IChangeSet>>() {
            public boolean select(ItemId<IChangeSet> toTest) {
                return permittedChangeSets.contains(toTest);
            }
        });
        return changeSets;
    }

    /**
     * A null context is passed on as a null handle instead of being rejected.
     */
    public static SnapshotId getSnapshotId(ITeamRepository repo, IFilesystemRestClient.ParmsContext context) {
        SnapshotId snapshot= SnapshotId.getSnapshotId(repo, context == null ? null : ScmRestServiceUtil.createContextHandle(context.type, context.itemId));
        return snapshot;
    }

    /**
     * Builds one configuration change from the net change of the sync report fragment, with change
     * sets in the order getChangeSets returns; 20 of its 40 units go to creating the change.
     */
    public static ConfigurationChange getConfigurationChange(ITeamRepository repo, ComponentSyncReportFragment syncReport, boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress= SubMonitor.convert(monitor, 40);
        List<IChangeSet> orderedChangeSets= getChangeSets(repo, syncReport, needsRefresh, progress);
        ConfigurationChange change= ClientConfigurationChangeFactory.createChange(repo, orderedChangeSets, progress.newChild(20));
        return change;
    }

    /**
     * Computes the net change as a single era and fetches its change sets, passing needsRefresh on
     * to the fetch; the two steps take 10 units each.
     */
    public static List<IChangeSet> getChangeSets(ITeamRepository repo, ComponentSyncReportFragment syncReport, boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress= SubMonitor.convert(monitor, 20);
        // merged change set as originally ordered
        EraSyncReportFragment oneBigEra= syncReport.computeNetChange(repo, progress.newChild(10));
        Map<ItemId<IChangeSet>, IChangeSet> changeSets= RepoFetcher.fetchCurrents(repo, oneBigEra.getChangeSets(), needsRefresh, progress.newChild(10));
        // reorderValues lines the fetched map up with the era's id list; ids missing from the map
        // become nulls that removeNulls drops, so the result can be shorter than the era's list.
        List<IChangeSet> orderedChangeSets= CollectionUtil.removeNulls(CollectionUtil.reorderValues(changeSets, oneBigEra.getChangeSets()));
        return orderedChangeSets;
    }
}
