package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IChangeSetSourcesPage;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.IComponentHierarchyUpdateResult;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IPageDescriptor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.LineDelimiterHandlingEnum;
import com.ibm.team.scm.common.dto.IGapFillingChangeSetsReportList;
import com.ibm.team.scm.common.dto.IGenericAttributes;
import com.ibm.team.scm.common.dto.INewWorkspaceConfigurationData;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ChangeHistoryWithBaselinesResult;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceOperationResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto2.LineDelimiterHandling;
import com.ibm.team.scm.common.internal.subcomponents.SubcomponentCommonUtils;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class WorkspaceConnection extends FlowNodeConnection
implements IWorkspaceConnection, IWorkspaceOperationRunner
{
    /**
     * Starts as an empty result rather than null, so getComponentHierarchy with no parents always
     * has something to return.
     */
    private IComponentHierarchyResult cachedComponentHierarchy = ScmDtoFactory.eINSTANCE.createComponentHierarchyResult();

    private final LineDelimiterHandlingCache lineDelimiterCache = new LineDelimiterHandlingCache();

    @Override
    public void removeAcceptQueueEntries(IComponentHandle component, UUID[] pendingPorts, IProgressMonitor monitor) throws TeamRepositoryException
    {
        if (component == null)
            throw new IllegalArgumentException();
        if (pendingPorts == null)
            throw new IllegalArgumentException();

        // Every port ID must be non-null. The check runs before any lock is taken or any server
        // call is made.
        for (UUID uuid : pendingPorts)
        {
            if (uuid == null)
                throw new IllegalArgumentException();
        }

        ISynchronizationInfo syncInfo = null;
        // Progress split: 1 unit for the lock, 85 for the server call and 5 for the local refresh.
        // done() in the finally block uses up whatever is left.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle, component);
        lock.acquire(progress.newChild(1));
        progress.setWorkRemaining(95);
        try
        {
            validate();

            IScmService service = workspaceManager.getServerConfigurationService();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceOperationResult result = service.removeAcceptQueueEntries(workspace, component, pendingPorts, deltaParameter,
                    getSyncTimes(syncInfo), monitorFor(monitor));
            progress.worked(85);
            // The connection's own lock is held only while the local state is refreshed. The
            // ContextLock on the workspace and component stays held across the whole call and is
            // released in the outer finally, even when the server call throws.
            acquire();
            try
            {
                refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(5));
            }
            finally
            {
                release();
            }
        }
        catch (ItemNotFoundException e)
        {
            // Adds details to the not-found error before rethrowing it. The finally block still
            // releases the lock.
            throw expandItemNotFoundDetails(e);
        }
        finally
        {
            lock.release();
            progress.done();
        }
    }

    @Override
    public ChangeHistoryWithBaselinesResult fetchChangeHistoryWithBaselines(IComponentHandle component,
                                                                            ChangeHistoryHandle handle,
                                                                            int pageSizeHint,
                                                                            IProgressMonitor monitor)
    throws TeamRepositoryException {
        // Zero and anything above 512 are rejected here; any other value is passed to the server
        // unchanged.
        if (pageSizeHint == 0 || pageSizeHint > 512) {
            throw new IllegalArgumentException("pageSizeHint must be between 1 and IScmQueryService.MAX_PAGE_SIZE (512)"); //$NON-NLS-1$
        }
        IScmService service = workspaceManager.getServerConfigurationService();

        ServiceHistoryProvider changeHistoryProvider =
            ServiceHistoryProvider.FACTORY.create(getResolvedWorkspace(), component, handle);

        return service.getChangeHistoryWithBaselines(changeHistoryProvider, pageSizeHint, null, monitorFor(monitor));
    }

    @Override
    public IChangeSetSourcesPage fetchFromAcceptQueue(IComponentHandle component, long startIndex, int maxPageSize,
                                                      IProgressMonitor monitor) throws TeamRepositoryException {
        IPageDescriptor pageDescriptor = IPageDescriptor.FACTORY.initialize(getWorkspaceHandle(), component, startIndex, maxPageSize);
        IScmService service = workspaceManager.getServerConfigurationService();
        return service.fetchAcceptQueue(pageDescriptor, monitorFor(monitor));
    }

    @Override
    public IChangeSetSourcesPage fetchFromAcceptQueue(IPageDescriptor pageDescriptor, IProgressMonitor monitor)
            throws TeamRepositoryException {
        IScmService service = workspaceManager.getServerConfigurationService();
        return service.fetchAcceptQueue(pageDescriptor, monitorFor(monitor));
    }

    @Override
    public LineDelimiterHandlingEnum getLineDelimiterHandling(IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
        if (component == null)
            throw new IllegalArgumentException("Component must not be null"); //$NON-NLS-1$

        // After the first lookup a component's directive comes from this per-connection cache, so
        // later calls make no server request.
        if (lineDelimiterCache.contains(component)) {
            return lineDelimiterCache.getLineDelimiterHandling(component);
        }

        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IScmService service = workspaceManager().getServerConfigurationService();
        SCMClientUtil.checkMonitor(progress);

        LineDelimiterHandling delimiterHandling = service.getLineDelimiterHandling(component, monitorFor(progress));
        LineDelimiterHandlingEnum componentLineDelimiterHandling = delimiterHandling.getDirective();
        lineDelimiterCache.add(component, componentLineDelimiterHandling);

        return componentLineDelimiterHandling;
    }

    @Override
    public IGapFillingChangeSetsReportList findChangeSetsToAcceptToFillGap(
            IChangeSetHandle[] changeSets,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // This call goes to the query service, not the configuration service used elsewhere in
        // this class.
        return this.workspaceManager.getScmQueryService().
            findChangeSetsToAcceptToFillGap(this.workspaceHandle, changeSets, monitorFor(monitor));
    }

    /* IWorkspaceConnection methods */

    @Override
    public void setCustomAttributes(Map<String, Object> attributesToAdd, String[] attributesToRemove, IProgressMonitor monitor) throws TeamRepositoryException
    {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle);
        lock.acquire(progress.newChild(5));
        try
        {
            // The exclusive lock covers the whole workspace and is taken before validation, so no
            // other locked operation can change the workspace while this one runs.
            log("Workspace " + workspace.getItemId().getUuidValue() + " setCustomAttributes() begins"); //$NON-NLS-1$ //$NON-NLS-2$
            validate();
            IScmService scm = workspaceManager().getServerConfigurationService();
            IGenericAttributes attrs = IGenericAttributes.FACTORY.newInstance(attributesToAdd);
            // The server returns the updated workspace, and it replaces the connection's cached
            // copy before the lock is released.
            Workspace workspace = (Workspace) scm.setWorkspaceCustomAttributes(getWorkspaceHandle(), attrs, attributesToRemove, null, monitorFor(progress.newChild(95)));
            refreshWorkspace(workspace);
            log("Workspace " + workspace.getItemId().getUuidValue() + " setCustomAttributes() ends"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (ItemNotFoundException e)
        {
            throw expandItemNotFoundDetails(e);
        }
        finally
        {
            lock.release();
            progress.done();
        }
    }

    @Override
    public INewWorkspaceConfigurationData getNewWorkspaceConfigurationData(IProgressMonitor monitor) throws TeamRepositoryException {
        // Only streams carry this data; for a plain workspace null is returned without a server
        // call.
        if (!isStream()) {
            return null;
        }

        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IScmService service = workspaceManager().getServerConfigurationService();
        SCMClientUtil.checkMonitor(progress);

        INewWorkspaceConfigurationData data = service.getNewWorkspaceConfigurationData(getWorkspaceHandle(), monitorFor(progress));
        return data;
    }

    private IComponentHierarchyResult getComponentHierarchy(Collection<IComponentHandle> parentComponents,
                                                           IProgressMonitor monitor) throws TeamRepositoryException {
        log("WorkspaceConnection.getComponentHierarchy - " + this.getName()); //$NON-NLS-1$
        // A null collection becomes an empty array. Otherwise toArray fills the exactly sized
        // array it is given.
        IComponentHandle[] componentArray = new IComponentHandle[parentComponents == null ? 0 : parentComponents.size()];
        log("WorkspaceConnection.getComponentHierarchy(): SERVER CALL:getComponentHierarchy - " + this.getName()); //$NON-NLS-1$
        return workspaceManager.getServerConfigurationService().getComponentHierarchy(
                    getResolvedWorkspace(),
                    parentComponents == null ? componentArray : parentComponents.toArray(componentArray),
                    monitorFor(SCMClientUtil.getMonitor(monitor)));
    }

    @Override
    public IComponentHierarchyUpdateResult updateSubcomponentData(IComponentHandle component,
                                                                  Collection<? extends IComponentHandle> subcomponentsToAdd,
                                                                  Collection<? extends IComponentHandle> subcomponentsToRemove,
                                                                  IChangeSetHandle changeSet,
                                                                  IProgressMonitor monitor)
    throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        if (component == null) {
            throw new IllegalArgumentException();
        }

        //This basically just requires the user to intend to affect something.
        if (subcomponentsToAdd == null && subcomponentsToRemove == null) {
            throw new IllegalArgumentException();
        }

        //This prevents the case of the exact same component being both added and removed.
        if (subcomponentsToAdd != null && subcomponentsToRemove != null) {
            // The overlap test relies on the handles' equals and hashCode. Handles that compare
            // equal cannot be both added and removed in one call.
            Collection<IComponentHandle> overlapTest = new HashSet<IComponentHandle>(subcomponentsToAdd);
            overlapTest.retainAll(subcomponentsToRemove);
            if (!overlapTest.isEmpty()) {
                throw new IllegalArgumentException();
            }
        }

        // A null collection is sent to the server as an empty array.
        IComponentHandle[] toAdd = new IComponentHandle[subcomponentsToAdd == null ? 0 : subcomponentsToAdd.size()];
        if (subcomponentsToAdd != null) {
            toAdd =  subcomponentsToAdd.toArray(toAdd);
        }

        IComponentHandle[] toRemove = new IComponentHandle[subcomponentsToRemove == null ? 0 : subcomponentsToRemove.size()];
        if (subcomponentsToRemove != null) {
            toRemove = subcomponentsToRemove.toArray(toRemove);
        }

        WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
        IScmService scm = workspaceManager().getServerConfigurationService();
        // No ContextLock is taken here. The connection lock is acquired only after the server has
        // returned.
        IComponentHierarchyUpdateResult result = scm.updateSubcomponentData(getWorkspaceHandle(),
                                                               component,
                                                               toAdd,
                                                               toRemove,
                                                               changeSet,
                                                               deltaParameter,
                                                               null,
                                                               monitorFor(progress.newChild(50)));
        this.acquire();
        try {
            final IChangeSetHandle affectedChangeSet = result.getAffectedChangeSet();
            // A commit event is sent only when the server reports that a change set was affected.
            // The report event and the refresh follow either way.
            if (affectedChangeSet != null) {
                sendCommitEvent(affectedChangeSet);
            }
            sendEvent(result.getReport(), progress.newChild(5));
            refresh(result.getRefreshResult(), deltaParameter, false, progress.newChild(50));
        }
        finally {
            this.release();
        }
        progress.done();
        return result;
    }

    private Map<UUID, IComponentHandle> createComponentMap(Collection<IComponentHandle> components) {
        Map<UUID, IComponentHandle> result = new HashMap<UUID, IComponentHandle>();
        for (IComponentHandle componentHandle : components) {
            // Keyed by item ID. When two handles share an ID, the later one replaces the earlier
            // one.
            result.put(componentHandle.getItemId(), componentHandle);
        }
        return result;
    }

    private void pruneSubcomponents(Collection<IComponentHandle> parentComponents,
                                    Map<UUID, IComponentHandle> componentMapResult,
                                    Map<UUID, Collection<IComponentHandle>> sourceSubcomponentStructureResult,
                                    Map<UUID, Collection<IComponentHandle>> resultSubcomponentStructureResult) {
        // Parents go in first; a subcomponent handle with the same item ID found later overwrites
        // the parent's entry. Only parents reachable from the inputs end up in the result
        // structure. For example, with A->B, B->C, D->E and parents {A}, the result holds A->B and
        // B->C, and the component map holds A, B and C.
        componentMapResult.putAll(createComponentMap(parentComponents));
        // Visited is keyed by item ID, not by handle, so two handles for the same component in
        // different states are expanded only once, and a cycle in the parent-to-children map
        // cannot loop forever.
        Set<UUID> visited = new HashSet<UUID>();
        //We make sure not to visit a single ID twice, even if it's has different handles (i.e. a different state ID)
        Queue<IComponentHandle> toVisit = new ArrayDeque<IComponentHandle>();
        toVisit.addAll(parentComponents);
        while (!toVisit.isEmpty()) {
            IComponentHandle parent = toVisit.remove();
            if (visited.add(parent.getItemId())) {
                Collection<IComponentHandle> subcomponents = sourceSubcomponentStructureResult.get(parent.getItemId());
                if (subcomponents != null) {
                    toVisit.addAll(subcomponents);
                    componentMapResult.putAll(createComponentMap(subcomponents));
                    resultSubcomponentStructureResult.put(parent.getItemId(), subcomponents);
                }
            }
        }
    }

    @Override
    public IComponentHierarchyResult getComponentHierarchy(Collection<IComponentHandle> parentComponents) {
        // A null or empty argument returns the cached result object itself, not a copy.
        if (parentComponents == null || parentComponents.isEmpty()) {
            return cachedComponentHierarchy;
        }

        //First, get a "cut down" structure with just the parents we need

        Map<UUID, IComponentHandle> componentMap = new HashMap<UUID, IComponentHandle>();
        Map<UUID, Collection<IComponentHandle>> resultSubcomponentStructure = new HashMap<UUID, Collection<IComponentHandle>>();

        // The cached hierarchy's parent-to-children map is only read here; the pruned copy goes
        // into fresh maps.
        pruneSubcomponents(parentComponents, componentMap, cachedComponentHierarchy.getParentToChildrenMap(), resultSubcomponentStructure);

        //Then, determine the roots of the criteria

        Collection<UUID> roots = SubcomponentCommonUtils.determineRoots(resultSubcomponentStructure, parentComponents);

        //Then, build a structure from those roots

        IComponentHierarchyResult result = ScmDtoFactory.eINSTANCE.createComponentHierarchyResult();
        //importantly, DO NOT add a parent-child mapping in the output. We can just build it from the roots.
        Collection<IComponentHierarchyNode> rootNodes = result.getRoots();

        for (UUID root : roots) {
            // Each root starts with a fresh empty visited set, an empty ancestor path and its own
            // cycle marker, so no traversal state carries over from one root to the next.
            Set<UUID> visited = Collections.emptySet();
            List<UUID> ancestorPath = Collections.emptyList();
            // A one-element array used as an out-parameter for createHierarchyNode. It starts at
            // Integer.MAX_VALUE.
            int[] topOfCycleResult = new int[]{Integer.MAX_VALUE};
            IComponentHierarchyNode rootNode = (IComponentHierarchyNode) SubcomponentCommonUtils.createHierarchyNode(this.workspace, componentMap.get(root), ancestorPath, resultSubcomponentStructure, visited, topOfCycleResult);
            rootNodes.add(rootNode);
        }

        return result;
    }

    @Override
    public boolean isComponentAtBaseline(IComponentHandle component, IBaseline baseline) throws ItemNotFoundException, ComponentNotInWorkspaceException
    {
        // Only Baseline instances can match. Any other IBaseline, or a null, yields false.
        if (baseline instanceof Baseline)
        {
            Baseline baselineImpl = (Baseline) baseline;
            IChangeHistory changeHistory = changeHistory(component);
            // A component counts as at the baseline when the baseline's history is the current era
            // of the component's change history.
            if (baselineImpl.getHistory().getItemId().equals(changeHistory.getEraIdentifier()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isLocked() {
        return this.getResolvedWorkspace().isLocked();
    }

    @Override
    public boolean isLockedByMe() {
        IContributor contributor = teamRepository().loggedInContributor();
        if (contributor == null) {
            return false;
        }
        // The logged-in contributor's UUID string is compared with the stored owner ID. A null
        // owner ID compares unequal, so an unlocked workspace gives false.
        return contributor.getItemId().getUuidValue().equals(this.getLockOwnerItemID());
    }

    @Override
    public String getLockOwnerName() {
        return this.getResolvedWorkspace().getLockOwnerName();
    }

    @Override
    public String getLockOwnerItemID() {
        return this.getResolvedWorkspace().getLockOwnerItemID();
    }

    @Override
    public boolean isLocked(IComponentHandle component) {
        return this.getResolvedWorkspace().isLocked(component);
    }

    @Override
    public boolean isLockedByMe(IComponentHandle component) {
        IContributor contributor = teamRepository().loggedInContributor();
        if (contributor == null) {
            return false;
        }
        return contributor.getItemId().getUuidValue().equals(this.getLockOwnerItemID(component));
    }

    @Override
    public String getLockOwnerItemID(IComponentHandle component) {
        return this.getResolvedWorkspace().getLockOwnerItemID(component);
    }

    @Override
    public String getLockOwnerName(IComponentHandle component) {
        return this.getResolvedWorkspace().getLockOwnerName(component);
    }

    @Override
    public String getParentFolder()
    {
        // Gives null both when the property is absent and when it is present with a null value.
        Map<String, String> properties = workspace.getProperties();
        if (properties.containsKey("workspaceParentFolder")) { //$NON-NLS-1$
            String patternString = properties.get("workspaceParentFolder"); //$NON-NLS-1$
            if (patternString != null) {
                return patternString;
            }
        }
        return null;
    }

    @Override
    public void setParentFolder(String newFolder, IProgressMonitor mon) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(mon, 100);

        IContributor contributor = teamRepository().loggedInContributor();
        IAuditableHandle owner = this.workspace.getOwner();
        // Only workspaces owned by a contributor are checked. For any other kind of owner this
        // check is skipped and the server call proceeds.
        if (owner instanceof IContributorHandle && !contributor.getItemId().equals(owner.getItemId()))
        {
            // Sandbox is owned by someone else
            throw new PermissionDeniedException(Messages.SandboxSubfolderPermission);
        }

        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle);
        lock.acquire(progress.newChild(1));
        try {
            log("Workspace " + workspace.getItemId().getUuidValue() + " setParentFolder() begins"); //$NON-NLS-1$ //$NON-NLS-2$
            validate();

            IScmService scm = workspaceManager.getServerConfigurationService();
            IWorkspaceHandle handle = getWorkspaceHandle();
            // The local variable shadows the field from here on. The closing log line uses the
            // workspace the server returned.
            Workspace workspace = (Workspace) scm.setWorkspaceProperty(handle, "workspaceParentFolder", newFolder, getSyncTimes(null), monitorFor(progress)); //$NON-NLS-1$
            refreshWorkspace(workspace);
            log("Workspace " + workspace.getItemId().getUuidValue() + " setParentFolder() ends"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (ItemNotFoundException e)
        {
            throw expandItemNotFoundDetails(e);
        }
        finally
        {
            lock.release();
            progress.done();
        }
    }

    @Override
    public Boolean getWorkspaceParentFolderConfigurationData(IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IScmService service = workspaceManager().getServerConfigurationService();
        SCMClientUtil.checkMonitor(progress);
        // The setting is read from the flow target, not from this workspace. No target, a missing
        // target or no permission on it all give false rather than an exception.
        IWorkspaceHandle wsHandle = this.getProcessFlowTarget();
        if (wsHandle == null)
            return false;

        try
        {
            return service.getWorkspaceParentFolderConfigurationData(wsHandle,
                    monitorFor(progress));
        }
        catch (ItemNotFoundException e)
        {
            return false;
        }
        catch (PermissionDeniedException e)
        {
            return false;
        }
    }

    @Override
    public IWorkspaceHandle getProcessFlowTarget()
    {
        IFlowTable flowTable = this.getFlowTable();
        IFlowEntry useFlow;
        // The fallback order is default deliver, default accept, current deliver, current accept.
        // The first non-null entry wins.
        useFlow = flowTable.getDefaultDeliverFlow();
        if (useFlow == null)
            useFlow = flowTable.getDefaultAcceptFlow();
        if (useFlow == null)
            useFlow = flowTable.getCurrentDeliverFlow();
        if (useFlow == null)
            useFlow = flowTable.getCurrentAcceptFlow();
        if (useFlow == null)
            return null;
        // The flow node is cast to a workspace handle, so the entry chosen must point at a
        // workspace or stream.
        return (IWorkspaceHandle) useFlow.getFlowNode();
    }

    @Override
    public String toString()
    {
        // Falls back to the default form while no workspace has been resolved.
        if (workspace != null) {
            if (workspace.isStream())
                return "Stream Connection: " + workspace.getName(); //$NON-NLS-1$
            else
                return "Workspace Connection: " + workspace.getName(); //$NON-NLS-1$
        }
        return super.toString();
    }

}
