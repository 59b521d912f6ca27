/*
 * Wraps a workspace connection as a snapshot that caches the workspace name and component set, and
 * notifies change listeners when either one changes. copyValues re-reads both values from the
 * connection. It runs on connection "components" events, on refresh, before compareTo and before
 * each cached component lookup. The connection listener is registered when a change listener is
 * added while none is registered, and removed when the last one is removed; the allocated flag
 * tracks this. Per-component WorkspaceContext objects are kept in contexts, so getContextFor and
 * getContexts reuse a context while the map still holds it.
 */
package com.ibm.team.filesystem.client.internal.snapshot;

import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.repository.rcp.common.collection.WeakValueMap;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.EmptyNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.item.UIConnectionUtil;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.ContextNameUtil;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.ChangeListenerList;
import com.ibm.team.repository.rcp.ui.utils.IChangeListener;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.WorkspaceComparisonFlags;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A snapshot of a workspace.
 */
public class WorkspaceSnapshot extends ContextSnapshot {

    /**
     * Change listeners notified, with this snapshot as the source, whenever copyValues sees a new
     * name or component set.
     */
    private ChangeListenerList listeners;
    /**
     * Connection that every query delegates to; it is fixed at construction.
     */
    private IWorkspaceConnection connection;
    /** The set of components in the workspace. */
    private Set<ItemId<IComponent>> components;
    /**
     * Cached workspace name, set in the constructor and replaced by copyValues; reads and writes
     * take the instance lock.
     */
    private String name;
    /**
     * True while connectionListener is registered on the connection; changed only under the
     * instance lock.
     */
    private boolean allocated;
    /**
     * Re-reads name and components on every batch of connection events. handleEvents declares no
     * checked exceptions, so a TeamRepositoryException is logged here rather than thrown.
     */
    private IListener connectionListener = new IListener() {
        @Override
        public void handleEvents(List events) {
            try {
                copyValues();
            } catch (TeamRepositoryException e) {
                StatusUtil.log(this, e);
            }
        }
    };
    /**
     * Component id to context cache shared by getContextFor and getContexts, so both return the
     * same object for a component while it is stored.
     */
    private WeakValueMap<ItemId<IComponent>, WorkspaceContext> contexts;

    /**
     * components stays null until the first copyValues call, which lets that first load pass
     * without firing a component change event.
     */
    private WorkspaceSnapshot(IWorkspaceConnection connection) {
        super();
        listeners = new ChangeListenerList();
        allocated = false;
        contexts = new WeakValueMap<ItemId<IComponent>, WorkspaceContext>();
        this.connection = connection;
        name = connection.getName();
    }

    public ITeamRepository getRepository() {
        return connection.teamRepository();
    }

    public String getName() {
        synchronized (this) {
            return name;
        }
    }

    /**
     * Old and new values are swapped in one locked block, so a reader under the lock never sees a
     * new name paired with an old component set; fetchComponents runs while the lock is held.
     */
    private void copyValues() throws TeamRepositoryException {
        String oldName;
        Set<ItemId<IComponent>> oldComponents;
        synchronized (this) {
            oldName = name;
            oldComponents = components;
            name = connection.getName();
            components = fetchComponents();
        }
        // An event fires if the name differs, or if a previous set existed and differs by content.
        // Example: null to {A} with the same name fires nothing; {A} to {A, B} fires one event.
        if (!name.equals(oldName) || (oldComponents != null && !components.equals(oldComponents))) {
            fireChangeEvent();
        }
    }

    private void fireChangeEvent() {
        // Listeners get this snapshot as the source and null as the event data.
        listeners.notifyListeners(this, null);
    }

    /**
     * Determine the difference between two snapshots. If the other snapshot is a workspace snapshot then a change history report is returned using the
     * two workspace connections. Otherwise the superclass implementation is used.
     *
     * @param other
     *            The other snapshot.
     */
    @Override
    public SnapshotSyncReport compareTo(ISnapshot other, IProgressMonitor monitor) throws TeamRepositoryException {
        // Refreshes the cached values first, so listeners hear of a rename or component change
        // before the comparison runs.
        copyValues();
        // Progress has 100 units; 80 go to the workspace-to-workspace comparison.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (other instanceof WorkspaceSnapshot) {
            WorkspaceSnapshot ws = (WorkspaceSnapshot)other;
            // The server-side comparison runs between the two connections, includes baseline info,
            // and is given an empty list for its remaining argument.
            IChangeHistorySyncReport syncReport = connection.compareTo(ws.connection,
                WorkspaceComparisonFlags.INCLUDE_BASELINE_INFO, Collections.EMPTY_LIST, progress.newChild(80));
            return SnapshotSyncReport.createFrom(syncReport);
        }
        // Any other snapshot kind falls back to the ContextSnapshot comparison.
        return super.compareTo(other, progress);
    }

    @Override
    public IContextHandle getContextHandle() {
        return connection.getContextHandle();
    }

    /**
     * Get the underlying workspace connection that this snapshot represents.
     *
     * @return the workspace connection
     */
    public IWorkspaceConnection getWorkspaceConnection() {
        return connection;
    }

    /**
     * Create a snapshot for the given workspace connection
     *
     * @param connection
     *            the workspace
     * @return a workspace snapshot
     */
    public static WorkspaceSnapshot create(IWorkspaceConnection connection) {
        return new WorkspaceSnapshot(connection);
    }

    /**
     * Create a snapshot for the given workspace locator
     *
     * @param workspace
     *            the workspace locator
     * @param monitor
     *            a progress monitor
     * @return a snapshot on the workspace
     * @throws TeamRepositoryException
     */
    public static WorkspaceSnapshot create(ItemLocator<IWorkspace> workspace, IProgressMonitor monitor) throws TeamRepositoryException {
        // Resolves the locator to a workspace connection with the monitor, then wraps it like the
        // connection overload.
        return create(UIConnectionUtil.getConnection(workspace, monitor));
    }

    /**
     * This is basically a view context for the component.
     *
     * @param monitor
     * @throws TeamRepositoryException
     */
    @Override
    public IItemContext getContextFor(ItemId<IComponent> componentId, IProgressMonitor monitor) throws TeamRepositoryException {
        // A cached context is returned as is. Otherwise a new one is created with the monitor and
        // stored, so later calls for the same component reuse it.
        WorkspaceContext result = contexts.get(componentId);
        if (result != null) {
            return result;
        }
        result = WorkspaceContext.create(connection, componentId, monitor);
        contexts.put(componentId, result);
        return result;
    }

    /**
     * Refreshes the component set, then fetches every component in one batch. The fetched
     * components only supply names for contexts that are not cached yet; cached contexts keep
     * their existing name.
     */
    public Map<ItemId<IComponent>, IItemContext> getContexts(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Set<ItemId<IComponent>> components = getComponents();
        // The whole 100 units of progress go to this batch fetch.
        Map<ItemId<IComponent>, IComponent> fetchedComponents = RepoFetcher.fetchCurrents(connection.teamRepository(), components, false, progress.newChild(100));
        Map<ItemId<IComponent>, IItemContext> result = new HashMap<ItemId<IComponent>, IItemContext>();
        for (ItemId<IComponent> next : components) {
            IComponent cmp = fetchedComponents.get(next);
            WorkspaceContext nextContext = contexts.get(next);
            if (nextContext == null) {
                String contextName = ContextNameUtil.getContextName(connection, cmp);
                nextContext = new WorkspaceContext(connection, next, contextName);
                contexts.put(next, nextContext);
            }
            result.put(next, nextContext);
        }
        return result;
    }

    public Set<ItemNamespace> getNamespaces(IProgressMonitor monitor) throws TeamRepositoryException {
        // Reads the component list straight from the connection, not through copyValues, so the
        // cached set and listeners are not updated here.
        List<ItemId<IComponent>> components = ConnectionUtil.getComponents(connection);
        Set<ItemNamespace> result = NewCollection.hashSet();
        for (ItemId<IComponent> next : components) {
            // One namespace per component, all tied to the same resolved workspace id.
            result.add(WorkspaceNamespace.create(connection.teamRepository(), connection.getResolvedWorkspace().getItemId(), next.getItemUUID()));
        }
        return result;
    }

    /**
     * Get the namespace for the given component id.
     *
     * @param component
     *            The component id.
     * @param monitor
     *            A progress monitor.
     * @return The namespace for the component id. If the component is not a component in the workspace, an empty namespace.
     * @throws TeamRepositoryException
     */
    public ItemNamespace getNamespaceFor(ItemId<IComponent> component, IProgressMonitor monitor) throws TeamRepositoryException {
        // getComponents refreshes the cached set, so membership is checked against current data. A
        // component outside the workspace gets an EmptyNamespace instead of an error.
        Set<ItemId<IComponent>> components = getComponents();
        if (components.contains(component)) {
            return WorkspaceNamespace.create(connection.teamRepository(), connection.getResolvedWorkspace().getItemId(), component.getItemUUID());
        }
        return EmptyNamespace.create(connection.teamRepository(), component);
    }

    /**
     * Returns the set object stored in the field. copyValues always replaces it with a new set
     * rather than changing it, so callers keep a stable copy.
     */
    private Set<ItemId<IComponent>> getComponents() throws TeamRepositoryException {
        copyValues();
        synchronized (this) {
            return components;
        }
    }

    /**
     * Copies the list into a new HashSet, so duplicates collapse and the equals check in
     * copyValues compares contents regardless of order.
     */
    private Set<ItemId<IComponent>> fetchComponents() throws TeamRepositoryException {
        Set<ItemId<IComponent>> newComponents = new HashSet<ItemId<IComponent>>();
        newComponents.addAll(ConnectionUtil.getComponents(connection));
        return newComponents;
    }

    @Override
    public void refresh(IProgressMonitor monitor) throws TeamRepositoryException {
        // The connection is refreshed before copyValues so the re-read picks up the new server
        // state.
        connection.refresh(monitor);
        copyValues();
    }

    @Override
    public void addChangeListener(IChangeListener changeListener) {
        // The listener is added before the allocation check, so it is in the list once connection
        // events start arriving.
        listeners.add(changeListener);
        synchronized (this) {
            if (!allocated) {
                allocated = true;
                allocate();
            }
        }
    }

    private void allocate() {
        // Only the connection's "components" events are listened to.
        connection.addGenericListener("components", connectionListener);
    }

    @Override
    public void removeChangeListener(IChangeListener changeListener) {
        listeners.remove(changeListener);
        // Emptiness is read before taking the lock; deregistration happens only if the flag is
        // still set.
        boolean listenersEmpty = listeners.isEmpty();
        synchronized (this) {
            if (allocated && listenersEmpty) {
                allocated = false;
                deallocate();
            }
        }
    }

    private void deallocate() {
        // Mirrors allocate using the same property key and listener instance.
        connection.removeGenericListener("components", connectionListener);
    }

}
