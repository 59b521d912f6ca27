package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IItemCustomAttributes;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IGenericQueryNode;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.VersionablePermissionDeniedException;
import com.ibm.team.scm.common.dto.IConsolidatedChangeSetsPathReport;
import com.ibm.team.scm.common.dto.IConsolidatedChangesReport;
import com.ibm.team.scm.common.dto.ICustomAttributeList;
import com.ibm.team.scm.common.dto.IGenericAttributes;
import com.ibm.team.scm.common.dto.IPagedFetchDescriptor;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.ComponentOwnerHandle;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceEnum;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides key workspace and workspace component operations.
 */
@SuppressWarnings("unchecked")
public class WorkspaceManager extends EventSource implements IWorkspaceManager {

    private static final Log log = LogFactory.getLog(WorkspaceManager.class);
    private final IClientLibraryContext context;
    /**
     * Monitor for knownComponents, which is not synchronized by itself.
     */
    protected final Object lock = new Object();
    /**
     * Guarded by "lock". Keys are weakly held and values are WeakReferences, so entries can
     * disappear once nothing else refers to the UUID or the handle.
     */
    protected final Map<UUID, WeakReference<IComponentHandle>> knownComponents = new WeakHashMap<UUID, WeakReference<IComponentHandle>>();

    public ConfigurationHandle getConfigurationForHistory(
            final ChangeHistoryHandle chh, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // The runnable is handed to callCancelableService together with the caller's monitor.
        return (ConfigurationHandle) context.callCancelableService(
              new IClientLibraryContext.IServiceRunnable() {
                        public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                            return getServerConfigurationService().historyGetConfiguration(chh);
                        }
                   }, monitor);
    }
    
    /**
     * The runnable runs through callCancelableService with the caller's monitor. The component is
     * passed to the server unchecked.
     */
    public ComponentOwnerHandle getOwnerRecord(final Component component, IProgressMonitor monitor) throws TeamRepositoryException {
        return (ComponentOwnerHandle) context.callCancelableService(
                                                                    new IClientLibraryContext.IServiceRunnable() {
                                                                        public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                                                                            return getServerConfigurationService().getComponentOwnerRecord(component);
                                                                        }
                                                                    }, monitor);
    }
    

    public void setComponentOwnerAndVisibility(IComponentHandle component, IAuditableHandle newOwnerHandle, IReadScope newScope, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // The work is split as 5 before and 80 after the server call, out of 100.
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            ensureInitialized(monitor);
            if (component == null) {
                throw new IllegalArgumentException();
            }
            IScmService service = getServerConfigurationService();
            monitor.worked(5);
            IComponent c = service.setComponentOwnerAndVisibility(component, newOwnerHandle, newScope, null, getRepoMonitor(monitor));
            monitor.worked(80);
            boolean sendEvent = false;
            synchronized (lock) {

                // sendEvent is true only when the component was already tracked. The entry is then
                // replaced with a handle that carries the new state id, so the map never holds the
                // stale state.
                sendEvent = knownComponents.remove(c.getItemId()) != null;
                knownComponents.put(c.getItemId(), new WeakReference<IComponentHandle>((IComponentHandle) c.getItemType().createItemHandle(c.getItemId(), c.getStateId())));
            }
            // The event is sent outside the lock, so listeners never run while knownComponents is
            // held.
            if (sendEvent) {
                sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "components", null, c);
            }
            // The owner and visibility events carry the handle the caller supplied, not the
            // updated item, and are queued even when no "components" event was sent.
            queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertySet", component, "component_owner", null, newOwnerHandle, 0, teamRepository()));
            queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertySet", component, "component_visibility", null, newScope, 0, teamRepository()));
            // The returned item is pushed into the item manager so cached copies pick up the new
            // owner and scope.
            teamRepository().itemManager().applyItemUpdates(Collections.singletonList(c));
            
        } finally {
            monitor.done();
        }

    }
    
    public void setPermissions(IVersionableHandle[] versionables, IComponentHandle componentHandle, IPermissionContextProvider contextProvider,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Same as the full overload with no synchronization times.
        setPermissions(versionables, componentHandle, contextProvider, null, monitor);
    }

    public void setPermissions(IVersionableHandle[] versionables, IComponentHandle componentHandle, IPermissionContextProvider contextProvider, 
            ISynchronizationTimes[] syncTimes, IProgressMonitor monitor) throws TeamRepositoryException {
        // Every argument and every array element is checked before the monitor is set up and
        // before any server call.
        if (versionables == null)
            throw new IllegalArgumentException();
        if (componentHandle == null)
            throw new IllegalArgumentException();
        if (contextProvider == null)
            throw new IllegalArgumentException();
        for (IVersionableHandle vh : versionables)
            if (vh == null)
                throw new IllegalArgumentException();
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {

            IScmService service = getServerConfigurationService();
            service.setPermissions(versionables, componentHandle, contextProvider, syncTimes, getRepoMonitor(monitor));
            // The event reports the caller's handles and the provider's read context once the
            // server call has returned. A failing call throws before the event is queued.
            queueEvent(new ItemPermissionChangeEvent(this, "item_permission_change_event", versionables, contextProvider.getReadContext()));            
        } finally {
            monitor.done();
        }
    }

    public IPermissionContextProvider getPermissions(IVersionableHandle versionable, IComponentHandle componentHandle, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (versionable == null)
            throw new IllegalArgumentException();
        if (componentHandle == null)
            throw new IllegalArgumentException();
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            IScmService service = getServerConfigurationService();
            // The single handle is wrapped so that the bulk server call can be used.
            IVersionablePermissionsReport[] permissions = service.getPermissions(new IVersionableHandle[]{versionable}, componentHandle, getRepoMonitor(monitor));
            // With a single handle, an empty server answer yields null rather than an exception.
            if (permissions.length == 0) {
                return null;
            }
            
            // A lone report marking the item as inaccessible means the caller may not read it, so
            // this throws instead of returning a context.
            if (permissions.length == 1 && permissions[0].isReportOfInaccessible()) {
                throw VersionablePermissionDeniedException.exceptionFor(
                        Messages.WorkspaceManager_0, context.teamRepository().getId(), null, componentHandle, versionable);
            }
            return ((IVersionablePermissionsReport)permissions[0]).getContext();
        } finally {
            monitor.done();
        }
    }
    
    public IVersionablePermissionsReport[] getPermissions(IVersionableHandle[] versionables, IComponentHandle componentHandle, IProgressMonitor monitor)
    throws TeamRepositoryException {
        if (versionables == null)
            throw new IllegalArgumentException();
        // An empty array returns at once, before componentHandle is checked, so a null component
        // is accepted in that case.
        if (versionables.length == 0)
            return new IVersionablePermissionsReport[0];
        if (componentHandle == null)
            throw new IllegalArgumentException();
        for (IVersionableHandle vh : versionables)
            if (vh == null)
                throw new IllegalArgumentException();
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            IScmService service = getServerConfigurationService();
            // Up to 2048 handles go to the server in one call, and that result is returned as is.
            if (versionables.length > 2048) {
                // Fetch in chunks and merge the reports by read context
                int left = versionables.length;
                Set<UUID> hiddenItems = new HashSet<UUID>();
                Map<UUID, IVersionablePermissionsReport> reports = new HashMap<UUID, IVersionablePermissionsReport>();
                // Requests go out in slices of at most 2048 handles. For example, 5000 handles
                // become calls of 2048, 2048 and 904, with "from" advancing by 2048 each time and
                // "left" shrinking until it reaches zero.
                for (int i = 0; left > 0; i++)     {
                    int from = i * 2048;
                    int size = Math.min(2048, left);
                    IVersionableHandle[] toFetch = new IVersionableHandle[size];
                    System.arraycopy(versionables, from, toFetch, 0, size);
                    IVersionablePermissionsReport[] permissions = service.getPermissions(toFetch, componentHandle, getRepoMonitor(monitor));
                    for (IVersionablePermissionsReport vpr : permissions) {
                        if (vpr.isReportOfInaccessible())
                            hiddenItems.addAll(vpr.getItemsIds());
                        else {
                            IAuditableHandle readContext = vpr.getContext().getReadContext();
                            if (readContext != null) {
                                // Reports from different slices that share a read context are
                                // folded into the first one seen, keyed by the context's item id.
                                // Reports whose read context is null are dropped on this path,
                                // though the unsliced path below returns them unchanged.
                                IVersionablePermissionsReport evpr = reports.get(readContext.getItemId());
                                if (evpr == null) {
                                    reports.put(readContext.getItemId(), vpr);
                                } else {
                                    // This adds ids into the item-id collection of the report kept
                                    // from an earlier slice, so that collection must accept
                                    // additions.
                                    evpr.getItemsIds().addAll(vpr.getItemsIds());
                                }
                            }
                        }
                    }
                    left -= size;
                }
                IVersionablePermissionsReport[] result;
                if (hiddenItems.isEmpty())
                    result = reports.values().toArray(new IVersionablePermissionsReport[reports.size()]);
                else {
                    // Every inaccessible id from every slice is gathered into one report at index
                    // 0. The remaining reports follow in HashMap order, so their order is not tied
                    // to the input order.
                    result = new IVersionablePermissionsReport[reports.size() + 1];
                    result[0] = IVersionablePermissionsReport.FACTORY.createReportOfInaccessible(hiddenItems);
                    int i = 1;
                    for (IVersionablePermissionsReport vpr : reports.values())
                        result[i++] = vpr;
                }
                return result;
            } else
                return service.getPermissions(versionables, componentHandle, getRepoMonitor(monitor));
        } finally {
            monitor.done();
        }
    }

    public IConsolidatedChangesReport getConsolidatedChanges(IChangeSetHandle[] changeSets, IPagedFetchDescriptor pageDescriptor, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            if (changeSets == null)
                throw new IllegalArgumentException();
            for (int i = 0; i < changeSets.length; i++) {
                IChangeSetHandle element = changeSets[i];
                if (element == null)
                    throw new IllegalArgumentException();
            }
            // Runs only after every change set handle has been checked, immediately before the
            // server call.
            SCMClientUtil.checkMonitor(monitor);
            IScmService service = getServerConfigurationService();
            return service.getConsolidatedChanges(changeSets, pageDescriptor, getRepoMonitor(monitor));
        } finally {
            monitor.done();
        }
    }

    /**
     * The parameter "context" hides the field of the same name, so inside this method it refers to
     * the argument. It is passed on without a null check.
     */
    public IConsolidatedChangeSetsPathReport calculateParentPaths(IContextHandle context, IChangeSetHandle[] changeSets, UUID[] parentIds, IVersionableHandle[] changedParentItems, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            if (changeSets == null || parentIds == null || changedParentItems == null)
                throw new IllegalArgumentException();
            for (IChangeSetHandle changeSet : changeSets)
                if (changeSet == null)
                    throw new IllegalArgumentException();
            for (UUID parentId : parentIds)
                if (parentId == null)
                    throw new IllegalArgumentException();
            for (IVersionableHandle changedParentItem : changedParentItems)
                if (changedParentItem == null)
                    throw new IllegalArgumentException();
            // Runs only after every argument has been validated, immediately before the server
            // call.
            SCMClientUtil.checkMonitor(monitor);
            IScmService service = getServerConfigurationService();
            return service.calculateParentPaths(context, changeSets, parentIds, changedParentItems, getRepoMonitor(monitor));
        } finally {
            monitor.done();
        }
    }
    
    public ConfigurationHandle getConfiguration(final ComponentEntryHandle entry, IProgressMonitor monitor) throws TeamRepositoryException {
        // The runnable receives the monitor from callCancelableService and forwards it to the
        // server through getRepoMonitor.
        return (ConfigurationHandle) context.callCancelableService(
                new IClientLibraryContext.IServiceRunnable() {
                    public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                        return getServerConfigurationService().getConfigurationForComponentEntry(entry, getRepoMonitor(monitor));
                    }
                }, monitor);
    }
    
    public void removeChangeSetLinks(List<IChangeSetHandle> changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        // Called before the try block, so an exception thrown here skips monitor.done().
        ensureInitialized(monitor);
        try {
            if (changeSets == null) {
                throw new IllegalArgumentException();
            }

            IScmService service = getServerConfigurationService();
            monitor.worked(5);
            // An empty list still reaches the server, as an empty array.
            WorkspaceItemListResult result = service.removeChangeSetLinks(changeSets.toArray(new IChangeSetHandle[changeSets.size()]), null, SCMClientUtil.monitorFor(monitor));
            monitor.worked(75);
            // The updated items returned by the server are applied so that cached copies reflect
            // the removed links.
            teamRepository().itemManager().applyItemUpdates(result.getItems());
            log("Workspace Manager setComment finished applyItemUpdates");
        } catch (StaleDataException sde) {
            throw sde;
        } finally {
            monitor.done();
        }

    }
    
    public IVersionableIdentifier[] getVersionableIdentifiers(IVersionableHandle[] versionableStates, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor);
        // Every handle must carry a state id. A null element fails with NullPointerException on
        // hasStateId() rather than through Assert.
        Assert.isLegal(versionableStates != null);
        for (IVersionableHandle versionableState : versionableStates) {
            Assert.isLegal(versionableState.hasStateId());
        }
        return getServerConfigurationService().getVersionableIdentifiers(versionableStates, SCMClientUtil.monitorFor(monitor));
    }
    
	public IItemCustomAttributes[] getCustomAttributes(IVersionableHandle[] state, IProgressMonitor monitor)
			throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor);

		Assert.isLegal(state != null);
		// An empty array is rejected here, before any server call.
		Assert.isLegal(state.length > 0);

		ICustomAttributeList[] extendedPropertiesList = getServerConfigurationService()
				.fetchCustomAttributesForVersionable(state, SCMClientUtil.monitorFor(monitor));

		VersionableCustomAttributes[] returnedList = new VersionableCustomAttributes[extendedPropertiesList.length];
		for (int i = 0; i < extendedPropertiesList.length; i++){
			// Each attribute list is paired with the handle at the same index. The server result
			// must therefore be in the order of "state" and no longer than it, or this loop throws
			// ArrayIndexOutOfBoundsException.
			returnedList[i] = new VersionableCustomAttributes(state[i], extendedPropertiesList[i], this);
		}

		return returnedList;
	}

    

    public IVersionable[] findVersionablesQuery(IGenericQueryNode query, int expectedMaxResults,
            IProgressMonitor monitor) throws TeamRepositoryException {
        if (query == null) {
            throw new IllegalArgumentException();
        }
        // A non-positive limit is rejected before any server call is made.
        if (expectedMaxResults <= 0) {
            throw new IllegalArgumentException();
        }
        monitor = SCMClientUtil.getMonitor(monitor);
        try {
            IVersionableHandle[] result = getScmQueryService().findVersionablesQuery(query, expectedMaxResults, getRepoMonitor(monitor));
            if (result.length > 0) {
                List<IVersionable> versionablesResult = new ArrayList<IVersionable>();
                // States are fetched in slices of at most 2048 handles, in query order. For
                // example, 4100 handles are fetched as 2048, 2048 and then 4.
                if (result.length > 2048) {
                    int fetchedStates = 0;
                    while (fetchedStates < result.length) {
                        int size = Math.min(result.length - fetchedStates, 
                                            2048);
                        IVersionableHandle[] partResult = new IVersionableHandle[size];
                        int partStates = 0;
                        while (partStates < size)
                            partResult[partStates++] = result[fetchedStates++];
                        // The per-slice state fetches are given no progress monitor.
                        IVersionable[] states = getServerConfigurationService().fetchStates(partResult, null, null);
                        for (int i = 0; i < states.length; i++) 
                            versionablesResult.add(states[i]);
                    }
                } else {
                    IVersionable[] states = getServerConfigurationService().fetchStates(result, null, null);
                    for (int i = 0; i < states.length; i++) 
                        versionablesResult.add(states[i]);
                }
                List<IVersionable> versionables = new ArrayList<IVersionable>();
                // Only entries passed by addToList reach the returned array, bounded by
                // expectedMaxResults.
                expectedMaxResults -= addToList(versionables, versionablesResult, expectedMaxResults);
                return (IVersionable[])Collections.unmodifiableList(versionables).toArray(new IVersionable[versionables.size()]);
            } else
                return new IVersionable[0];
        } finally {
            monitor.done();
        }
    }
    
	public void setCustomAttributes(IBaselineSetHandle snapshot, Map<String, Object> attributesToAdd, String[] attributesToRemove, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = SCMClientUtil.getMonitor(monitor, 100);
		ensureInitialized(monitor);

		try {
			IScmService service = getServerConfigurationService();
			monitor.worked(5);
			IGenericAttributes attrs = IGenericAttributes.FACTORY.newInstance(attributesToAdd);
			// Removals and additions go to the server in a single call. The returned baseline set
			// is then applied to the item manager.
			IBaselineSet newBaselineSet = service.setBaselineSetCustomAttributes(snapshot, attrs, attributesToRemove, null, SCMClientUtil.monitorFor(monitor));
			monitor.worked(75);
			teamRepository().itemManager().applyItemUpdates(Collections.singletonList(newBaselineSet));
		} finally {
			monitor.done();
		}
	}

    /**
     * "type" selects whether workspaces or streams are searched. The result is always a new array,
     * and it is empty when nothing matches.
     */
    private IWorkspaceHandle[] findWorkspaceOrStreamQuery(IGenericQueryNode query, int expectedMaxResults,
                                                        IProgressMonitor monitor, WorkspaceEnum type) throws TeamRepositoryException {
        if (query == null) {
            throw new IllegalArgumentException();
        }
        if (expectedMaxResults <= 0) {
            throw new IllegalArgumentException();
        }
        monitor = SCMClientUtil.getMonitor(monitor);
        try {
            ItemQueryResult queryResult = getScmQueryService().
                findWorkspaces2(query, expectedMaxResults, type, false, getRepoMonitor(monitor));
            // A non-empty result is copied into a fresh array so the caller never shares the query
            // result's list.
            if (queryResult.getItemHandles().size() > 0) {
                List<IWorkspaceHandle> wsResult = new ArrayList<IWorkspaceHandle>();
                wsResult.addAll(queryResult.getItemHandles());
                return (IWorkspaceHandle[])Collections.unmodifiableList(wsResult).toArray(new IWorkspaceHandle[wsResult.size()]);
            }
            return new IWorkspaceHandle[0];
        } finally {
            monitor.done();
        }
    }
    
    public IWorkspaceHandle[] findWorkspacesQuery(IGenericQueryNode query, int expectedMaxResults,
            IProgressMonitor monitor) throws TeamRepositoryException {
        return findWorkspaceOrStreamQuery(query, expectedMaxResults, monitor, WorkspaceEnum.WORKSPACES_LITERAL);
    }
    
    public IWorkspaceHandle[] findStreamsQuery(IGenericQueryNode query, int expectedMaxResults,
            IProgressMonitor monitor) throws TeamRepositoryException {
        return findWorkspaceOrStreamQuery(query, expectedMaxResults, monitor, WorkspaceEnum.STREAMS_LITERAL);
    }
    
}
