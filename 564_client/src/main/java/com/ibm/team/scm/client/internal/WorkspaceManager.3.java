package com.ibm.team.scm.client.internal;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidAuthenticationTokenException;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.dto.BaselineSetSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Client-side manager for workspaces, baselines, baseline sets and components. Connections and
 * component handles are cached by item id in weak maps guarded by lock, and additions and removals
 * are announced as property change events.
 */
public class WorkspaceManager extends EventSource implements IWorkspaceManager {
    private static final Log log = LogFactory.getLog(WorkspaceManager.class);
    protected final Object lock = new Object();
    /**
     * These caches are weak on both sides. An entry can vanish once its UUID key is unreferenced,
     * and a WeakReference value does not keep a connection alive. All access must hold lock.
     */
    protected final Map<UUID, WeakReference<WorkspaceConnection>> knownWorkspaceConnections = new WeakHashMap<>();
    protected final Map<UUID, WeakReference<BaselineConnection>> knownBaselineConnections = new WeakHashMap<>();
    protected final Map<UUID, WeakReference<IComponentHandle>> knownComponents = new WeakHashMap<>();

    @Override
    public IBaselineConnection getBaselineConnection(IBaseline baseline, IProgressMonitor unused)  throws TeamRepositoryException {
        if (baseline == null)
            throw new IllegalArgumentException ();

        if (!baseline.isComplete())
            throw new IllegalArgumentException ();

        // The connection wraps the item returned by the item manager, not the caller's instance.
        IBaseline b = (IBaseline) teamRepository().itemManager().applyItemUpdates(Collections.singletonList(baseline)).get(0);

        boolean added = false;
        BaselineConnection conn = null;
        synchronized (lock) {
            WeakReference<BaselineConnection> ref = knownBaselineConnections.get(b.getItemId());
            if (ref != null) {
                conn = ref.get();
                // The reference was cleared, so the entry is dropped before a replacement is
                // created.
                if (conn == null) knownBaselineConnections.remove(b.getItemId());
            }
            if (conn == null) {
                conn = new BaselineConnection(this, b);
                knownBaselineConnections.put(getBaselineId(conn), new WeakReference<BaselineConnection>(conn));
                added = true;
            }
        }
        // Fired outside the lock and only when a new connection was created, so listeners never
        // run while lock is held.
        if (added) sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "baselines", null, b);
        return conn;
    }

    @Override
    public IWorkspaceConnection copyWorkspace(IAuditableHandle scopeHandle, IWorkspaceConnection peerWorkspaceConnection, String workspaceName, String description, IProgressMonitor monitor) throws TeamRepositoryException {
        return copyWorkspace(scopeHandle, peerWorkspaceConnection, workspaceName, description, null, monitor);
    }

    public IWorkspaceConnection copyWorkspace(IAuditableHandle scopeHandle, IWorkspaceConnection peerWorkspaceConnection, String workspaceName, String description, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor sm = SubMonitor.convert(monitor, 100);
        try {
            if (scopeHandle == null)
                throw new IllegalArgumentException ();

            if (peerWorkspaceConnection == null)
                throw new IllegalArgumentException ();

            // An empty workspace name is rejected the same way as null.
            if (workspaceName == null || workspaceName.equals(""))
                throw new IllegalArgumentException ();

            // A stream copy must be scoped to a process area and a workspace copy to a
            // contributor. Any other handle type is rejected before contacting the server.
            if (peerWorkspaceConnection.isStream() && !(scopeHandle instanceof IProcessAreaHandle))
                throw new IllegalArgumentException ();

            if (!peerWorkspaceConnection.isStream() && !(scopeHandle instanceof IContributorHandle))
                throw new IllegalArgumentException ();

            IScmService service = getServerConfigurationService();

            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException authEx = null;

            // Retry loop for copying from another repository. When the server rejects the remote
            // auth token, the cached descriptor is reset and fetched again. If the refetched token
            // matches the one that just failed, the loop stops by rethrowing that failure. For a
            // peer on this repository there is no descriptor, so a token failure is rethrown at
            // once.
            for (;;) {
                if(!sameRepository(peerWorkspaceConnection)) {
                    RemoteRepoDescriptor newDescriptor = RemoteRepoDescriptorUtils
                        .getRemoteDescriptor(peerWorkspaceConnection.teamRepository(), sm.newChild(5));
                    // this is our terminating condition... a) if we just fetched the descriptor again and it did not 
                    // change, throw the retained authentication exception
                    if (remoteDescriptor != null &&
                        newDescriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth())) {
                        // authEx is never null here: a descriptor is only compared on a repeat
                        // pass, and a repeat pass is reached only through the catch that sets
                        // authEx.
                        throw authEx;
                    }
                    remoteDescriptor = newDescriptor;
                }
                WorkspaceRefreshResult refreshResult;
                try {
                    refreshResult = service.copyWorkspace(scopeHandle,
                                                          peerWorkspaceConnection.getResolvedWorkspace(),
                                                          remoteDescriptor, workspaceName, description,
                                                          Connection.getSyncTimes(syncInfo),
                                                          SCMClientUtil.monitorFor(sm));
                } catch (InvalidAuthenticationTokenException e) {
                    // terminating condition...
                    if (remoteDescriptor == null) {
                        throw e;
                    }
                    // problem with the token: get another (hopefully fresh token) from the repo
                    RemoteRepoDescriptorUtils.resetRemoteDescriptor(peerWorkspaceConnection.teamRepository());
                    authEx = e;
                    // Each retry gets a fresh 100-unit budget, so repeated descriptor fetches (5
                    // units each) do not use up the progress meant for the copy.
                    sm.setWorkRemaining(100);
                    continue;
                }

                // The server call accounts for 90 units; the rest goes to building the connection.
                sm.worked(90);
                // The one refresh result is turned into a workspace connection, and that single
                // connection is returned.
                IWorkspaceConnection conn = getWorkspaceConnections(new WorkspaceRefreshResult[] { refreshResult }, sm).get(0);
                return conn;
            }
        } finally {
            sm.done();
        }
    }

    @Override
    public void setComment(IChangeSetHandle changeSet, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
    	setComment(changeSet, comment, null, monitor);
    }

    public void setComment(IChangeSetHandle changeSet, String comment, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ensureInitialized(monitor);
        try {
            if (changeSet == null)
                throw new IllegalArgumentException ();
            if (comment == null)
                throw new IllegalArgumentException ();
            
            // Checked on the client against the change set comment attribute rules, so an
            // unacceptable comment fails before any server call.
            IStatus check = IItemValidator.INSTANCE.validateAttribute(
                    IChangeSet.ITEM_TYPE, IChangeSet.COMMENT_PROPERTY, comment);
            if (!check.isOK()) throw new IllegalArgumentException("Comment is not appropriate");

            IScmService service = getServerConfigurationService();
            monitor.worked(5);
            IChangeSet newChangeSet = service.setComment(changeSet, comment, Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor));
            monitor.worked(75);
            log("Workspace Manager setComment about to applyItemUpdates - refreshing change set " + newChangeSet.getItemId().getUuidValue() + " to stateId " + newChangeSet.getStateId().getUuidValue());
            // Merges the server's updated change set into the item manager cache, so other holders
            // of this item see the new comment and state id.
            teamRepository().itemManager().applyItemUpdates(Collections.singletonList(newChangeSet));
            log("Workspace Manager setComment finished applyItemUpdates");
        } catch (StaleDataException sde) {
            throw sde;
        } finally {
            monitor.done();
        }
    }

    @Override
    public void setName(IBaselineSetHandle baselineSet, String name, IProgressMonitor monitor) throws TeamRepositoryException {
    	setName(baselineSet, name, null, monitor);
    }

    public void setName(IBaselineSetHandle baselineSet, String name, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ensureInitialized(monitor);
        try {
            if (name == null)
                throw new IllegalArgumentException ();

            IScmService service = getServerConfigurationService();
            monitor.worked(5);
            IBaselineSet newBaselineSet = service.setBaselineSetName(baselineSet, name, Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor));
            monitor.worked(75);
            teamRepository().itemManager().applyItemUpdates(Collections.singletonList(newBaselineSet));
        } catch (StaleDataException sde) {
            throw sde;
        } finally {
            monitor.done();
        }
    }

    @Override
    public void setComment(IBaselineSetHandle baselineSet, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
    	setComment(baselineSet, comment, null, monitor);
    }

    public void setComment(IBaselineSetHandle baselineSet, String comment, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ensureInitialized(monitor);
        try {
            if (comment == null)
                throw new IllegalArgumentException ();

            IScmService service = getServerConfigurationService();
            monitor.worked(5);
            IBaselineSet newBaselineSet = service.setBaselineSetComment(baselineSet, comment, Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor));
            monitor.worked(75);
            teamRepository().itemManager().applyItemUpdates(Collections.singletonList(newBaselineSet));
        } catch (StaleDataException sde) {
            throw sde;
        } finally {
            monitor.done();
        }
    }

    @Override
    @Deprecated
    public List findWorkspaceAcceptRelationships(IWorkspaceHandle workspaceHandle,
            IAuditableHandle ownerFilter, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ensureInitialized(monitor);
        try {
            if (workspaceHandle == null)
                throw new IllegalArgumentException ();

            IScmQueryService service = getScmQueryService();
            IWorkspaceHandle [] wsHandles = service.findWorkspaceAcceptFlows(workspaceHandle, SCMClientUtil.monitorFor(monitor));
            SCMClientUtil.checkMonitor(monitor);
            monitor.worked(50);
            // Items are fetched in full. Null entries are skipped below.
            List workspaces = teamRepository().itemManager().fetchCompleteItems(Arrays.asList(wsHandles), 0, new SubProgressMonitor(monitor, 50));
            List matching = new ArrayList();
            Iterator i = workspaces.iterator();
            while (i.hasNext()) {
                IWorkspace workspace = (IWorkspace) i.next();
                if (workspace == null) continue;
                // With no owner filter every fetched workspace is kept.
                if (ownerFilter != null && !ownerFilter.sameItemId(workspace.getOwner())) continue;
                matching.add(workspace);
            }
            return Collections.unmodifiableList(matching);
        } finally {
            monitor.done();
        }
    }

    @Override
    public void deleteWorkspace(IWorkspaceHandle workspaceHandle, IProgressMonitor monitor) throws TeamRepositoryException {
    	deleteWorkspace(workspaceHandle, null, monitor);
    }

    @Override
    public IBaselineSetHandle safelyDeleteStream(IWorkspaceHandle streamHandle,
            IWorkspaceConnection peerWorkspaceConnection, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ensureInitialized(monitor);
        try {
            if (streamHandle == null)
                throw new IllegalArgumentException ();

            if (peerWorkspaceConnection == null)
                throw new IllegalArgumentException ();

            if (!peerWorkspaceConnection.teamRepository().getId().equals(teamRepository().getId()))
                throw new IllegalArgumentException ();

            if (peerWorkspaceConnection.getResolvedWorkspace().sameItemId(streamHandle))
                throw new IllegalArgumentException ();

            IScmService service = getServerConfigurationService();
            // The server records the stream in a baseline set before deleting it. The peer must be
            // a different workspace on this repository, as checked above.
            IBaselineSet bs = service.backupAndDeleteStream(streamHandle, (IWorkspaceHandle) peerWorkspaceConnection.getResolvedWorkspace().getItemHandle(), Connection.getSyncTimes(null), SCMClientUtil.monitorFor(monitor));
            monitor.worked(25);
            // Local state is updated only after the server call succeeds. First the cached
            // connection is dropped, then the item is deleted from the item manager, then the
            // baseline set is merged, and finally listeners are notified.
            synchronized (lock) {
                knownWorkspaceConnections.remove(streamHandle.getItemId());
            }
            IItemManager itemManager = teamRepository().itemManager();
            itemManager.applyItemDeletes(Collections.singletonList(streamHandle));
            List updates = itemManager.applyItemUpdates(Collections.singletonList(bs));
            // applyItemUpdates was given one item, so the first result is the item manager's copy
            // of the new baseline set.
            IBaselineSet shared = (IBaselineSet) updates.iterator().next();
            sendPropertyChangeEvent("com.ibm.team.repository.PropertyRemove", "workspaces", streamHandle, null);
            return shared;
        } finally {
            monitor.done();
        }
    }

    public void deleteWorkspace(IWorkspaceHandle workspaceHandle, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        ensureInitialized(monitor);
        try {
            if (workspaceHandle == null)
                throw new IllegalArgumentException ();

            IScmService service = getServerConfigurationService();
            service.deleteWorkspace(workspaceHandle, Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor));
            monitor.worked(25);
            synchronized (lock) {
                // Removed before the item manager delete and the event, so a later lookup cannot
                // return a connection to the deleted workspace.
                knownWorkspaceConnections.remove(workspaceHandle.getItemId());
            }
            teamRepository().itemManager().applyItemDeletes(Collections.singletonList(workspaceHandle));
            sendPropertyChangeEvent("com.ibm.team.repository.PropertyRemove", "workspaces", workspaceHandle, null);
        } finally {
            monitor.done();
        }
    }

    @Override
    public List findComponents(String namePattern, IAuditableHandle owner, boolean exact, IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            if (namePattern == null)
                throw new IllegalArgumentException();

            monitor = SCMClientUtil.getMonitor(monitor, 100);
            ensureInitialized(monitor);
            SCMClientUtil.checkMonitor(monitor);

            IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
            if (owner != null)
                criteria.getFilterByOwnerOptional().add(owner);
            // An empty pattern adds no name restriction, so every component visible to the owner
            // filter matches. The exact flag decides between exact and partial name matching.
            if (!namePattern.equals("")) {
                if (exact) {
                    criteria.setExactName(namePattern);
                } else {
                    criteria.setPartialName(namePattern);
                }
            }
            // Integer.MAX_VALUE asks for all matches.
            List<IComponentHandle> result = findComponents(criteria, Integer.MAX_VALUE, monitor);

            List<IComponentHandle> newComponents = new ArrayList(result.size());
            List previouslyExistingComponents;
            // New components are determined and registered under one lock hold, so two concurrent
            // searches cannot both register the same id.
            synchronized (lock) {
                previouslyExistingComponents = knownComponents();
                Set<UUID> knownComponentIds = ConfigUtil.getItemIds(previouslyExistingComponents);
                for (IComponentHandle component : result) {
                    if (!knownComponentIds.contains(component.getItemId())) {
                        newComponents.add(component);
                    }
                }
                for (IComponentHandle c : newComponents) {
                    knownComponents.put(c.getItemId(), new WeakReference(c));
                }
            }
            // Sent outside the lock with the lists from before and after the search. It is sent
            // even when no component was new.
            sendPropertyChangeEvent("com.ibm.team.repository.PropertyAddMany", "components", previouslyExistingComponents, knownComponents());
            return result;
        } finally {
            monitor.done();
        }
    }

    @Override
    public List findBaselineSets(String namePattern, IProcessAreaHandle teamScope, boolean exact, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor);
        try {
            if (namePattern == null)
                throw new IllegalArgumentException();

            IBaselineSetSearchCriteria criteria = IBaselineSetSearchCriteria.FACTORY.newInstance();

            if (!namePattern.equals("")) {
                if (exact) {
                    criteria.setExactName(namePattern);
                } else {
                    criteria.setPartialName(namePattern);
                }
            }

            if (teamScope != null)
                criteria.setProcessArea(teamScope);

            List<IBaselineSetHandle> handles = findBaselineSets(criteria, Integer.MAX_VALUE, monitor);
            // Returns full baseline set items, not the handles found by the query.
            return teamRepository().itemManager().fetchCompleteItems(handles, 0, monitor);
        } finally {
            monitor.done();
        }
    }

    @Override
    public List findBaselineSets(IBaselineSetSearchCriteria criteria, int expectedMaxResults, IProgressMonitor monitor) throws TeamRepositoryException {
        if (criteria == null)
            throw new IllegalArgumentException();

        // The count must be positive. Integer.MAX_VALUE is used by callers to mean no practical
        // limit.
        if (expectedMaxResults <= 0)
            throw new IllegalArgumentException();

        // Oldest-first ordering is refused because the paging below only moves toward older
        // timestamps.
        if (criteria.isOldestFirst())
            throw new IllegalArgumentException();

        monitor = SCMClientUtil.getMonitor(monitor);
        try {
            ItemQueryResult result = getScmQueryService().findBaselineSets(criteria, expectedMaxResults, getRepoMonitor(monitor));
            List<IBaselineSetHandle> baselineSets = new ArrayList<IBaselineSetHandle>();
            // The count still wanted drops by the number of handles added. For example, 50 wanted
            // and a 20-handle first page leave 30, and the next query asks for 30.
            expectedMaxResults -= addToList(baselineSets, result.getItemHandles(), expectedMaxResults);
            Timestamp prevLastTimestamp = result.getLastTimestamp(); //can be null if handles are empty
            // Pages backwards by modification time. The loop stops when the requested count is
            // reached or the server returns no last timestamp, which happens for an empty page.
            while (expectedMaxResults != 0 && result.getLastTimestamp() != null) {
                // The criteria are copied so the caller's object is never changed. Only the copy
                // gets the "modified before" bound, taken from the previous page's last timestamp.
                BaselineSetSearchCriteria crit = (BaselineSetSearchCriteria) EcoreUtil.copy((EObject) criteria);
                crit.setModifiedBeforeOptional(result.getLastTimestamp());
                result = getScmQueryService().findBaselineSets(crit, expectedMaxResults, getRepoMonitor(monitor));
                expectedMaxResults -= addToList(baselineSets, result.getItemHandles(), expectedMaxResults);
                // Guards against paging that makes no progress. A later page whose last timestamp
                // is equal to or newer than the first page's last timestamp throws instead of
                // looping.
                if (result.getLastTimestamp() != null &&
                    (prevLastTimestamp.equals(result.getLastTimestamp()) || prevLastTimestamp.before(result.getLastTimestamp())))
                    throw new IllegalArgumentException(); // infinite loop... client is doing something wrong
            }
            return Collections.unmodifiableList(baselineSets);
        } finally {
            monitor.done();
        }
    }

    @Override
    public IComponent createComponent(String componentName, IAuditableHandle ownerHandle, IProgressMonitor monitor) throws TeamRepositoryException {
    	return createComponent(componentName, ownerHandle, null, monitor);
    }

    public IComponent createComponent(String componentName, IAuditableHandle ownerHandle, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            ensureInitialized(monitor);

            if (componentName == null || componentName.equals(""))
                throw new IllegalArgumentException();

            if (ownerHandle == null)
                throw new IllegalArgumentException();

            IScmService service = getServerConfigurationService ();
            IComponent component = service.createComponent (componentName, ownerHandle, Connection.getSyncTimes(syncInfo), getRepoMonitor(monitor));

            // The cache stores a handle carrying the item id and state id of the item manager's
            // copy, not the full component.
            IComponent result = (IComponent) teamRepository().itemManager().applyItemUpdates(Collections.singletonList(component)).iterator().next();
            synchronized (lock) {
                knownComponents.put(result.getItemId(),
                    new WeakReference(result.getItemType().createItemHandle(result.getItemId(), result.getStateId())));
            }
            // Only a successful create reaches this event; a server failure skips it.
            sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "components", null, result);
            return result;
        } finally {
            monitor.done();
        }
    }

}
