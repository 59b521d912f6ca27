package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.ContextNameUtil;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.changes.actions.AcceptChangeSetFromWildAction;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Utility class for common operations on the RTC objects involved in the pending changes context
 * 
 */
public class PendingChangesUtil {
    
    /**
     * Take a list of remote activity items and group them by repository.
     * 
     * @param remoteActivities
     *            list of remote activity items
     * @return map of team repository to remote activities which were contributed from that
     *         repository.
     */
    public static Map<ITeamRepository, List<IRemoteActivity>> groupActivitiesByRepository(
            Collection<IRemoteActivity> remoteActivities) {
        Map<ITeamRepository, List<IRemoteActivity>> resultMap = NewCollection.hashMap();
        for (final IRemoteActivity next : remoteActivities) {
            // Each activity is filed under the repository it came from. Activities from one
            // repository share a single list.
            ITeamRepository nextRepository = Repositories.getRepository(next);
            CollectionUtil.addToMapOfLists(resultMap, nextRepository, next);
        }
        return resultMap;
    }

    /**
     * Take a list of remote activity items and group them by component synchronizer.
     * 
     * @param remoteActivities
     *            list of remote activity items
     * @return map of component sync context to remote activities which were contributed into
     *         that context.
     */
    public static Map<IComponentSyncContext, List<IRemoteActivity>> groupActivitiesBySyncContext(
            Collection<IRemoteActivity> remoteActivities) {
        Map<IComponentSyncContext, List<IRemoteActivity>> resultMap = NewCollection.hashMap();
        for (final IRemoteActivity next : remoteActivities) {
            // The key is the sync context itself, not its namespace, so two contexts with equal
            // namespaces stay in separate groups.
            IComponentSyncContext nextNamespace = next.getActivitySource().getModel();
            CollectionUtil.addToMapOfLists(resultMap, nextNamespace, next);
        }
        return resultMap;
    }

    /**
     * Produce a ItemNamespace for the local part of the activity source of the activity.
     * 
     * @param next
     *            the remote activity
     * @return the local namespace of the activity's sync context
     */

    public static ItemNamespace getContributorPlace(IRemoteActivity next) {
        // The contributor place is the local (outgoing) side of the activity's sync context, not
        // its remote collaboration.
        return getLocalNamespace(next.getActivitySource().getModel());
    }

    /**
     * Get the change set id from a activity, if there is one. If it does not have an associated
     * change set the null item id for change sets is returned.
     * 
     * @param remoteActivity
     * @return the id of the change set associated with an activity.
     */
    public static ItemId<IChangeSet> getChangeSet(IRemoteActivity remoteActivity) {
        IChangeSetHandle cs = remoteActivity.getChangeSetHandle();
        // An activity without a change set maps to the null change set id, so the result is never
        // null.
        if (cs == null) {
            return ItemId.getNullItem(IChangeSet.ITEM_TYPE);
        }
        return new ItemId<IChangeSet>(cs);
    }

    
    /**
     * Get the incoming collaborator stream for a local stream and a component
     * 
     * @param contributorPlace
     *            the local stream
     * @param component
     *            the component
     * 
     * @return the incoming remote repository stream for collaborators of the local stream
     */
    public static IWorkspaceConnection getIncomingCollaboratorStream(IWorkspaceConnection contributorPlace, IComponentHandle component) {
        // Null when the component is not tracked in that workspace, in which case the method
        // returns null.
        IComponentSyncContext context =
            FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContext(contributorPlace, component);
        if (context != null) {
            return context.getRemoteIncomingTeamPlace();
        }
        return null;
    }

    /**
     * Get the outgoing collaborator stream for a local stream and a component
     * 
     * @param contributorPlace
     *            the local stream
     * @param component
     *            the component
     * @return the outgoing remote repository stream for collaborators of the local stream
     */
    public static IWorkspaceConnection getOutgoingCollaboratorStream(IWorkspaceConnection contributorPlace, IComponentHandle component) {
        // Null when the component is not tracked in that workspace, in which case the method
        // returns null.
        IComponentSyncContext context =
            FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContext(contributorPlace, component);
        if (context != null) {
            return context.getRemoteOutgoingTeamPlace();
        }
        return null;
    }

    /**
     * Find the component sync context whose local namespace equals the given one.
     * 
     * @param contributorPlace
     *            the local namespace
     * @return the matching component sync context, or <code>null</code> if there is none
     */
    private static IComponentSyncContext getCurrentCollaboration(ItemNamespace contributorPlace) {
        IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        // Scans every context and returns the first whose local namespace equals the argument.
        // With duplicate matches, the order of the model's array decides which one wins.
        for (int i = 0; i < contexts.length; i++) {
            IComponentSyncContext componentSyncContext = contexts[i];
            ItemNamespace outgoing = getLocalNamespace(componentSyncContext);
            if (outgoing.equals(contributorPlace)) {
                return componentSyncContext;
            }
        }
        return null;
    }

    /**
     * Get the incoming destination namespace for a local namespace.
     * 
     * @param contributorPlace
     *            the local namespace
     * @return the remote incoming namespace of the matching sync context, or <code>null</code>
     *         if no sync context matches.
     */
    public static ItemNamespace getCurrentIncomingCollaboration(ItemNamespace contributorPlace) {
        IComponentSyncContext context = getCurrentCollaboration(contributorPlace);
        if (context != null) {
            return getRemoteIncomingNamespace(context);
        }
        return null;
    }

    /**
     * Get the outgoing destination namespace for a local namespace.
     * 
     * @param contributorPlace
     *            the local namespace
     * @return the remote outgoing namespace of the matching sync context, or <code>null</code>
     *         if no sync context matches.
     */
    public static ItemNamespace getCurrentOutgoingCollaboration(ItemNamespace contributorPlace) {
        IComponentSyncContext context = getCurrentCollaboration(contributorPlace);
        if (context != null) {
            return getRemoteOutgoingNamespace(context);
        }
        return null;
    }

    /**
     * Returns null when the item no longer exists or when the namespace connects to something
     * other than a workspace. Any other TeamRepositoryException still reaches the caller.
     */
    private static IWorkspaceConnection getConnection(ItemNamespace contributorPlace, IProgressMonitor monitor)
        throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IConnection connection = null;
        try {
            // Only half of the 100 ticks are handed on; the rest are never reported from this
            // method.
            connection = contributorPlace.getConnection(progress.newChild(50));
        } catch (ItemNotFoundException e) {
            return null;
        }
        if (connection instanceof IWorkspaceConnection) {
            return (IWorkspaceConnection)connection;
        }
        return null;
    }

    /**
     * Get the incoming collaboration namespace for a local stream and its component.
     * 
     * @param contributorPlace
     *            the local stream
     * @param monitor
     *            the progress monitor
     * @return the incoming remote repository stream for the local stream on its component, or
     *         <code>null</code> if there is none.
     * @throws TeamRepositoryException
     *             if there was an exception during the call to the server
     */
    public static ItemNamespace getCurrentIncomingCollaboration(ItemNamespace contributorPlace, IProgressMonitor monitor)
        throws TeamRepositoryException {
        // The work is split 50/50 between opening the connection and fetching the component id.
        // When there is no workspace connection, the component fetch and its ticks are skipped.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IWorkspaceConnection connection = getConnection(contributorPlace, progress.newChild(50));
        if (connection != null) {
            IComponentHandle component =
                (IComponentHandle)contributorPlace.fetchComponentId(progress.newChild(50)).toHandle();
            IWorkspaceConnection collaboratorStream = getIncomingCollaboratorStream(connection, component);
            if (collaboratorStream != null) {
                return WorkspaceNamespace.create(collaboratorStream, component);
            }
        }
        return null;
    }

    /**
     * Get the outgoing collaboration namespace for a local stream and its component.
     * 
     * @param contributorPlace
     *            the local stream
     * @param monitor
     *            the progress monitor
     * @return the outgoing remote repository stream for the local stream on its component, or
     *         <code>null</code> if there is none.
     * @throws TeamRepositoryException
     *             if there was an exception during the call to the server
     */
    public static ItemNamespace getCurrentOutgoingCollaboration(ItemNamespace contributorPlace, IProgressMonitor monitor)
        throws TeamRepositoryException {
        // Same 50/50 split as the incoming variant. This returns null when there is no workspace
        // connection, no sync context, or no outgoing collaborator.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IWorkspaceConnection connection = getConnection(contributorPlace, progress.newChild(50));
        if (connection != null) {
            IComponentHandle component =
                (IComponentHandle)contributorPlace.fetchComponentId(progress.newChild(50)).toHandle();
            IWorkspaceConnection collaboratorStream = getOutgoingCollaboratorStream(connection, component);
            if (collaboratorStream != null) {
                return WorkspaceNamespace.create(collaboratorStream, component);
            }
        }
        return null;
    }

    /**
     * Get the ItemId of the item of a remote change summary.
     * 
     * @param changeSummary
     *            the remote change summary
     * @return the ItemId of the item of the remote change summary
     */
    public static ItemId getItem(IRemoteChangeSummary changeSummary) {
        return new ItemId(changeSummary.getItem());
    }

    /**
     * Get the WorkspaceNamespace of the tracked stream for the given component. If more than one
     * workspace tracks the component, the user is prompted to choose one.
     * 
     * @param shell
     *            the shell from which to parent any dialogs
     * @param component
     *            the ID of the component
     * @param checkLocal
     *            <code>true</code> if local workspaces should be checked.
     * @param checkShared
     *            <code>true</code> if shared workspaces should be checked.
     * @param dialogMessage
     *            the message to show in the dialog to prompt for workspace context selection.
     * 
     * @return the workspace namespace, or <code>null</code> if none was found or chosen
     */
    public static WorkspaceNamespace getTrackedWorkspaceForComponent(Shell shell, ItemId<IComponent> component, boolean checkLocal, boolean checkShared, String dialogMessage) {
        // Only contexts tracking this component are considered, and the two flags limit the search
        // to local workspaces, shared ones, or both. An empty result shows an information dialog
        // and returns null, so callers must not show their own "not found" message as well.
        Collection<IComponentSyncContext> contexts = ComponentSyncUtil.getTrackedContexts((IComponentHandle)component.toHandle(), checkLocal, checkShared);
        if (contexts.isEmpty()) {
            MessageDialogFactory.showMessage(shell, 1, Messages.PendingChangesUtil_0, Messages.PendingChangesUtil_1);
            return null;
        } else {
            // The first context is the default. The user is asked to choose only when the contexts
            // belong to more than one workspace sync context. Several component contexts in the
            // same workspace therefore use the first one without asking.
            IComponentSyncContext context = contexts.iterator().next();
            Set<IWorkspaceSyncContext> workspaceContexts = ComponentSyncUtil.getWorkspaceContexts(contexts);
            if (workspaceContexts.size() > 1) {
                // The prompt can return null when nothing is chosen. The null check below turns
                // that into a null result instead of a failure.
                context = AcceptChangeSetFromWildAction.promptForContext(shell,
                   context.getComponent(), dialogMessage, checkLocal, checkShared);
             }
            if (context == null) {
                return null;
            } else {
                // The outgoing team place is the tracking workspace itself, not its remote
                // collaboration, so the namespace names the local side.
                return WorkspaceNamespace.create(context.getOutgoingTeamPlace(), context.getComponent());
            }
        }
    }

    /**
     * Get the component sync contexts of the given namespaces, skipping those without one.
     * 
     * @throws TeamRepositoryException
     */
    public static List<IComponentSyncContext> getSyncContexts(
            Collection<ItemNamespace> namespaces, IProgressMonitor monitor)
        throws TeamRepositoryException {
        List<IComponentSyncContext> result = NewCollection.arrayList();
        // One tick per namespace, so three namespaces give three ticks. An empty collection
        // returns an empty list without any work.
        SubMonitor progress = SubMonitor.convert(monitor, namespaces.size());
        for (Iterator<ItemNamespace> iterator = namespaces.iterator(); iterator.hasNext();) {
            ItemNamespace next = iterator.next();
            IComponentSyncContext context = getComponentSyncContext(next, progress.newChild(1));
            // Namespaces without a sync context, whether not tracked, not a workspace, or deleted,
            // are left out silently. The result can therefore be shorter than the input.
            if (context != null) {
                result.add(context);
            }
        }
        return result;
    }

    /**
     * Get the component sync context of a workspace namespace; <code>null</code> for other
     * namespaces.
     * 
     * @throws TeamRepositoryException
     */
    public static IComponentSyncContext getComponentSyncContext(
            ItemNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Only workspace namespaces can have a component sync context. Any other kind returns null
        // without using progress or calling the server.
        if (namespace instanceof WorkspaceNamespace) {
            WorkspaceNamespace wn = (WorkspaceNamespace)namespace;
            try {
                IWorkspaceConnection connection = wn.getWorkspaceConnection(progress.newChild(50));
                // The connection is fetched before the component, so a deleted workspace ends the
                // lookup before the component id is requested.
                ItemId<IComponent> component = wn.fetchComponentId(progress.newChild(50));
                return getComponentSyncContext(connection, component);
            } catch (ItemNotFoundException e) {
                // stream or component or was deleted
                return null;
            }
        }
        return null;
    }

    public static IComponentSyncContext getComponentSyncContext(WorkspaceContext workspace) {
        // Looks up the sync context of the workspace and component held by the given context.
        return getComponentSyncContext(workspace.getWorkspace(), workspace.getComponentId());
    }

    public static IComponentSyncContext getComponentSyncContext(IWorkspaceConnection connection, ItemId<IComponent> component) {
        // Returns whatever the shared component sync model holds for this workspace and component,
        // including null when nothing is tracked.
        return FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContext(connection, (IComponentHandle)component.toHandle());
    }

    /**
     * Falls back to the local namespace when the remote connection is not cached.
     */
    public static ItemNamespace getRemoteIncomingNamespace(IComponentSyncContext context) {
        ConnectionFacade desc = context.getRemoteIncomingConnection();
        IConnection cachedConnection = desc.getCachedConnection();
        // No connection is opened here, so this never calls the server. An uncached remote side
        // makes the result equal to getLocalNamespace(context).
        if (cachedConnection == null) {
            return getLocalNamespace(context);
        }
        return ItemNamespace.getNamespace(cachedConnection, context.getComponent());
    }

    /**
     * Falls back to the local namespace when the remote connection is not cached.
     */
    public static ItemNamespace getRemoteOutgoingNamespace(IComponentSyncContext context) {
        ConnectionFacade desc = context.getRemoteOutgoingConnection();
        IConnection cachedConnection = desc.getCachedConnection();
        // Same fallback as the incoming case: an uncached outgoing remote yields the local
        // namespace, not null.
        if (cachedConnection == null) {
            return getLocalNamespace(context);
        }
        return ItemNamespace.getNamespace(cachedConnection, context.getComponent());
    }

    public static ItemNamespace getLocalNamespace(IComponentSyncContext context) {
        // The outgoing connection is the local workspace of the context. The incoming and outgoing
        // remote lookups above fall back to this value.
        return ItemNamespace.getNamespace(context.getOutgoingConnection(), context.getComponent());
    }

    public static String getContextName(IComponentSyncContext context) {
        // The name is derived from the local workspace and component, not from either remote
        // collaboration.
        return ContextNameUtil.getContextName(context.getOutgoingConnection(), context.getComponent());
    }

    public static IWorkspaceHandle getCurrentIncomingCollaboration(IWorkspaceHandle local, IComponentHandle component) {
        for (IWorkspaceSyncContext workspaceSyncContext : FileSystemResourcesPlugin.getComponentSyncModel().getWorkspaceSyncContexts()) {
            // Workspaces are matched by item id of the resolved local workspace, not by object
            // identity. The first matching workspace sync context decides the result; later ones
            // are never looked at.
            if (workspaceSyncContext.getLocal().getResolvedWorkspace().sameItemId(local)) {
                for (IComponentSyncContext componentSyncContext : workspaceSyncContext.getComponentSyncContexts()) {
                    if (componentSyncContext.getComponent().sameItemId(component)) {
                        IWorkspaceConnection incomingTeamPlace = componentSyncContext.getRemoteIncomingTeamPlace();
                        // A component context with no incoming collaborator gives null. It does
                        // not fall back to the workspace-level descriptor below.
                        if (incomingTeamPlace == null) {
                            return null;
                        }
                        return incomingTeamPlace.getResolvedWorkspace();
                    }
                }
                // no sync context for the component: use the workspace's incoming target
                IContextHandle contextHandle = workspaceSyncContext.getRemoteIncomingConnectionDescriptor().getContextHandle();
                // The workspace-level target may be a context that is not a workspace. Only a
                // workspace handle is returned; anything else gives null.
                if (contextHandle instanceof IWorkspaceHandle) {
                    return (IWorkspaceHandle)contextHandle;
                }
                return null;
            }
        }
        return null;
    }

    public static IWorkspaceHandle getCurrentOutgoingCollaboration(IWorkspaceHandle local, IComponentHandle component) {
        for (IWorkspaceSyncContext workspaceSyncContext : FileSystemResourcesPlugin.getComponentSyncModel().getWorkspaceSyncContexts()) {
            // Same matching as the incoming variant: item id of the resolved local workspace, and
            // the first match ends the search.
            if (workspaceSyncContext.getLocal().getResolvedWorkspace().sameItemId(local)) {
                for (IComponentSyncContext componentSyncContext : workspaceSyncContext.getComponentSyncContexts()) {
                    if (componentSyncContext.getComponent().sameItemId(component)) {
                        IWorkspaceConnection outgoingTeamPlace = componentSyncContext.getRemoteOutgoingTeamPlace();
                        // A component context with no outgoing collaborator gives null. It does
                        // not fall back to the workspace-level descriptor below.
                        if (outgoingTeamPlace == null) {
                            return null;
                        }
                        return outgoingTeamPlace.getResolvedWorkspace();
                    }
                }
                // no sync context for the component: use the workspace's outgoing target
                IContextHandle contextHandle = workspaceSyncContext.getRemoteOutgoingConnectionDescriptor().getContextHandle();
                // Only a workspace handle is returned from the workspace-level outgoing target;
                // any other context kind gives null.
                if (contextHandle instanceof IWorkspaceHandle) {
                    return (IWorkspaceHandle)contextHandle;
                }
                return null;
            }
        }
        return null;
    }

    public static ItemId<IComponent> getComponent(IComponentSyncContext model) {
        IComponent component = model.getComponent();
        // A context without a component yields the null component id rather than null, so callers
        // can compare or store the result without a null check.
        if (component == null) {
            return ItemId.getNullItem(IComponent.ITEM_TYPE);
        }
        return ItemId.forItem(component);
    }

    public static boolean isLoaded(IComponentSyncContext context) {
        // Loaded is simply the opposite of disconnected; no other state is checked.
        return !ComponentSyncUtil.isDisconnected(context);
    }

    public static ItemNamespace getCurrentIncomingCollaboration(WorkspaceNamespace next, IProgressMonitor monitor) throws TeamRepositoryException {
        // Returns null for a deleted workspace or component, or when the component is not tracked.
        // Otherwise the remote lookup may still fall back to the local namespace.
        IComponentSyncContext context = getComponentSyncContext(next, monitor);
        if (context == null) { 
            return null;
        }
        return getRemoteIncomingNamespace(context);
    }

    public static ItemNamespace getCurrentOutgoingCollaboration(WorkspaceNamespace next, IProgressMonitor monitor) throws TeamRepositoryException {
        // Returns null for a deleted workspace or component, or when the component is not tracked.
        // Otherwise the remote lookup may still fall back to the local namespace.
        IComponentSyncContext context = getComponentSyncContext(next, monitor);
        if (context == null) { 
            return null;
        }
        return getRemoteOutgoingNamespace(context);
    }

    public static SnapshotId getSnapshot(IComponentSyncContext componentSyncContext) {
        // The snapshot identifies the local workspace in the local repository, never the remote
        // collaboration.
        return WorkspaceId.create(componentSyncContext.localTeamRepository(), componentSyncContext.getOutgoingTeamPlace().getResolvedWorkspace());
    }

    public static SnapshotId getLocalSnapshot(IWorkspaceSyncContext wcs) {
        // Identifies the local workspace of a whole workspace sync context, using that context's
        // repository.
        return WorkspaceId.create(wcs.teamRepository(), wcs.getLocal().getResolvedWorkspace());
    }

}
