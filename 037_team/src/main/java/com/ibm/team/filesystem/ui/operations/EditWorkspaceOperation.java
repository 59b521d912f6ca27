/*
 * Saves a workspace working copy's pending edits to the repository workspace in two passes,
 * holding a workspace write lock throughout. repositoryRun first sorts the working copy's
 * component entries into additions, removals, replacements and property updates. A preflight pass
 * of editWorkspace only queues the replacement sources into the in-sync verification, and that
 * verification runs before anything is written. The second pass then renames the workspace,
 * changes its description, owner and visibility, applies all component operations in one server
 * call, updates component properties and collaborations, and in workspace-edit mode unshares
 * removed components, applies the collected update reports locally and loads added components. The
 * updateReports list is filled by the component operations and drained by the local update.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.operations.UpdateOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.ide.ui.internal.actions.load.LoadAction;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.actions.teamplace.UnloadAction;
import com.ibm.team.filesystem.ui.views.CollaborationEntry;
import com.ibm.team.filesystem.ui.views.ComponentEntry;
import com.ibm.team.filesystem.ui.views.TeamPlaceWorkingCopy;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.IgnoreOutOfSyncOnUpdate;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentDetails;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentDetailsFunction;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection.IComponentAdditionOp;
import com.ibm.team.scm.client.IFlowNodeConnection.IComponentOp;
import com.ibm.team.scm.client.IFlowNodeConnection.IComponentReplacementOp;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.ConnectionDescriptor;
import com.ibm.team.scm.client.internal.FlowUtils;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Operation that saves the edits of a workspace working copy to the repository.
 */
public class EditWorkspaceOperation extends RepositoryOperation {

    /**
     * Supplies both the pending edits and the UI context (shell, operation runner, load-on-save
     * flag) used when loading added components.
     */
    private TeamPlaceWorkingCopy workingCopy;

    /**
     * Filled by doComponentOps from the report of the server call; doEclipseWorkspaceUpdate copies
     * it, clears it and applies the copy to the local file system.
     */
    private List<IUpdateReport> updateReports = new ArrayList<IUpdateReport>();

    /**
     * Created in the constructor; the preflight pass queues replacement sources into it and
     * repositoryRun runs it between the two passes.
     */
    private IVerifyInSyncOperation verifyOp;

    /**
     * Never null after construction, because a null argument is replaced by the default handler.
     */
    private UpdateDilemmaHandler updateProblemHandler;

    /**
     * These four lists are built by partitionEntries, which must run before either editWorkspace
     * pass. Each list is read there and by the later local update and load steps.
     */
    private List<ComponentEntry> componentAdditions;
    private List<ComponentEntry> componentRemovals;
    private List<ComponentEntry> componentReplacements;
    private List<ComponentEntry> componentUpdates;

    /**
     * Method getAdditionOp. Handles getting the correct addition op, creating a new
     * component in the repository when the entry has no source.
     * 
     * @return IComponentOp
     */
    public static IComponentOp getAdditionOp(IWorkspaceConnection workspace, ComponentEntry entry, SubMonitor progress)
            throws TeamRepositoryException {
        // One unit of work, spent either on fetching the seed connection or on creating the new
        // component.
        progress.setWorkRemaining(1);
        // If a source component was set on the entry we can just add it
        IComponent component = getSourceComponent(entry);
        // An entry with a source baseline or source component adds that existing component, seeded
        // from the chosen configuration.
        if (component!=null) {
            // add it with the source or baseline they chose as the seed.
            IConnection seed = getSeed(entry, progress.newChild(1));
            return workspace.componentOpFactory().addComponent(component, seed, false);
        }
        
        // otherwise we ask the repo to create a brand new component and add that
        ITeamRepository repo = workspace.teamRepository();
        // The new component's owner is derived from the workspace by WorkspaceUtil rather than
        // taken from the entry.
        IAuditableHandle ownerHandle = WorkspaceUtil.getComponentOwner(workspace);
        component = SCMPlatform.getWorkspaceManager(repo).createComponent(
                entry.getName(), ownerHandle, progress.newChild(1));
        // A newly created component has no seed configuration, so it is added with the unseeded
        // factory method.
        return workspace.componentOpFactory().addComponent(component, false);
    }

    private static IComponentOp getComponentRemovalOp(IWorkspaceConnection connection, ComponentEntry entry) {
        return connection.componentOpFactory()
                .removeComponent(entry.getComponent().getComponent(), false);
    }

    /**
     * Only reached for entries that partitionEntries classed as replacements, and those always
     * have a non-null source component.
     */
    private static IComponentOp getComponentReplacementOp(IWorkspaceConnection connection, ComponentEntry entry, SubMonitor progress)
            throws TeamRepositoryException {
        progress.setWorkRemaining(1);
        IComponent component = getSourceComponent(entry);
        // Fails fast if the entry has neither a source baseline nor a source component.
        Assert.isNotNull(component);
        IConnection seed = getSeed(entry, progress);
        return connection.componentOpFactory().replaceComponent(component, seed, true);
    }

    /**
     * Extracts the seed connection that will be the source for a new / replacement component.
     * @param entry the entry
     * @param progress the monitor for progress()
     * @return the source connection, could be a stream or a baseline connection.
     */
    public static IConnection getSeed(ComponentEntry entry, SubMonitor progress)
            throws TeamRepositoryException {
        // The baseline takes precedence over the source component, the same order
        // getSourceComponent uses, so the seed and the component always come from the same source.
        if (entry.getSourceBaseline() != null) {
            return entry.getSourceBaseline().getBaselineConnection(progress);
        }
        
        if (entry.getSourceComponent() != null) {
            return entry.getSourceComponent().getWorkspaceConnection();
        }
        
        // Neither source is set; callers reach here only if they skipped the getSourceComponent
        // null check, and the assertion fails.
        Assert.isTrue(false);
        return null;
    }

    /**
     * Extracts the source component from the entry.
     * @param entry the entry to look for a source component or baseline
     * @return the IComponent state we will be calculating our changes from.
     */
    public static IComponent getSourceComponent(ComponentEntry entry) {
        // Same precedence as getSeed: baseline first, then source component.
        if (entry.getSourceBaseline() != null) {
            return entry.getSourceBaseline().getComponent();
        }
        
        if (entry.getSourceComponent() != null) {
            return entry.getSourceComponent().getComponent();
        }
        // Null marks an entry for a brand-new component, which getAdditionOp creates in the
        // repository.
        return null;
    }

    /**
     * Splits the working copy's entries into the four operation lists. An added entry whose source
     * component the working copy marks as a replacement becomes a replacement instead, and any
     * removal of that same component is dropped. For example, removing component A and adding A
     * from another stream yields one replacement of A rather than a removal plus an addition.
     */
    private void partitionEntries() {

        // Copied so that later changes to the working copy's own list do not affect this save.
        componentUpdates = new ArrayList<ComponentEntry>(workingCopy.getComponentsToUpdate());

        componentAdditions = new ArrayList<ComponentEntry>();
        componentRemovals = new ArrayList<ComponentEntry>();
        componentReplacements = new ArrayList<ComponentEntry>();
        // Records replaced components so the removal loop below can skip them.
        Set<IComponent> replacedComponents = new HashSet<IComponent>();

        for (ComponentEntry entry : workingCopy.getComponentsToAdd()) {
            IComponent sourceComponent = getSourceComponent(entry);
            if (sourceComponent != null && workingCopy.isReplacement(sourceComponent)) {
                componentReplacements.add(entry);
                replacedComponents.add(sourceComponent);
            } else {
                componentAdditions.add(entry);
            }
        }
        for (ComponentEntry entry : workingCopy.getComponentsToRemove()) {
            // Removal entries are matched by the component already in the workspace.
            if (!replacedComponents.contains(entry.getComponent().getComponent())) {
                componentRemovals.add(entry);
            }
        }
    }

    private void doComponentOps(boolean preflight, IWorkspaceConnection connection, SubMonitor progress) throws FileSystemException,
            TeamRepositoryException {
        // The preflight pass changes nothing on the server; it only asks the verifier to check
        // that each replacement source is in sync.
        if (preflight) {
            // in preflight just make sure all our replacement sources are in sync
            for (ComponentEntry entry : componentReplacements) {
                verifyOp.addToVerify(connection, getSourceComponent(entry));
            }
            return;
        } else {
            progress.setWorkRemaining(100);
            SubMonitor collectProgress = progress.newChild(25);
            // One unit per addition and replacement, because only those can contact the server
            // while their op is built; removals are built locally.
            collectProgress.setWorkRemaining(componentAdditions.size() + componentReplacements.size());

            // A LinkedHashMap keeps the order additions, removals, replacements, both for the op
            // list sent to the server and for the later walk that maps results back to entries.
            Map<ComponentEntry, IComponentOp> opMap = new LinkedHashMap<ComponentEntry, IComponentOp>();

            // Gather up additions
            for (ComponentEntry entry : componentAdditions) {
                opMap.put(entry, getAdditionOp(connection, entry, collectProgress.newChild(1)));
            }

            // Gather up removals
            for (ComponentEntry entry : componentRemovals) {
                opMap.put(entry, getComponentRemovalOp(connection, entry));
            }

            // Gather up replacements
            for (ComponentEntry entry : componentReplacements) {
                opMap.put(entry, getComponentReplacementOp(connection, entry, collectProgress.newChild(1)));
            }

            // Apply them on the server
            IUpdateReport report = applyComponentOps(connection, opMap, progress.newChild(25));
            // applyComponentOps returns null when there were no ops, so nothing is queued for the
            // local update.
            if (report != null) {
                updateReports.add(report);
            }
        }
    }

    /**
     * Builds handles from each entry's component, which applyComponentOps has already pointed at
     * the component that is now in the workspace.
     */
    private void loadComponentsIfNeeded(IWorkspaceConnection connection, List<ComponentEntry> entriesToLoad, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        if(entriesToLoad.isEmpty()) {
            return;
        }
        
        List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>();
        for( ComponentEntry  entry: entriesToLoad) {
            componentHandles.add(entry.getComponent().getComponent());
        }
        // Checkout runs only when the working copy's load-on-save flag is set; otherwise the
        // handles go unused.
        if(workingCopy.getLoadOnSave()) {
            LoadAction.checkout(workingCopy.getShell().getDisplay(), workingCopy.getShell(), connection, componentHandles, workingCopy.getOperationRunner(), monitor);
        }
    }

    private IUpdateReport applyComponentOps(IWorkspaceConnection connection, Map<ComponentEntry, IComponentOp> opMap,
            SubMonitor progress) throws TeamRepositoryException {
        // All ops go to the server in a single applyComponentOperations call.
        if (!opMap.isEmpty()) {
            List<IComponentOp> ops = new ArrayList<IComponentOp>(opMap.values());
            IUpdateReport report = connection.applyComponentOperations(ops, progress);
            List<ComponentWrapper> wrappers = new ArrayList<ComponentWrapper>();
            for (Map.Entry<ComponentEntry, IComponentOp> e : opMap.entrySet()) {
                ComponentEntry entry = e.getKey();
                IComponentOp op = e.getValue();
                // Determine our new (added) componentHandle
                if (op instanceof IComponentAdditionOp || op instanceof IComponentReplacementOp) {
                    IComponent component = (IComponent) op.getComponent();
                    ComponentWrapper wrapper = new ComponentWrapper(connection.teamRepository(), component);
                    entry.setComponent(wrapper);
                    wrappers.add(wrapper);
                }
            }
            if (wrappers.size() > 0) {
                // Fetch the details of the additions.
                Map<ComponentWrapper, ComponentDetails> componentDetails = ComponentDetailsFunction.fetchComponentDetails(wrappers, progress.newChild(10));
                // Store in the input for our editor
                for (Map.Entry<ComponentEntry, IComponentOp> e : opMap.entrySet()) {
                    ComponentEntry entry = e.getKey();
                    // The lookup is keyed by the wrapper set on the entry above; when no details
                    // come back, the entry keeps its current details.
                    ComponentDetails details = componentDetails.get(entry.getComponent());
                    if (details != null) {
                        entry.setDetails(details);
                    }
                }
            }
            return report;
        } else {
            return null;
        }
    }

    /**
     * Writes only what changed: a rename when the name differs, and an owner change when the
     * details record one. Requires entry.getDetails() to be non-null.
     */
    private void doComponentPropertyUpdate(IWorkspaceConnection connection, ComponentEntry entry, SubMonitor progress)
            throws TeamRepositoryException {
        
        IComponent component = entry.getComponent().getComponent();
        
        String oldName=component.getName();
        String name = entry.getName();
        IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(connection
                .teamRepository());
        
        if (!name.equals(oldName)) {
            mgr.renameComponent(component, name, progress);
        }
        
        ComponentDetails details = entry.getDetails();
        if( details.hasOwnerChanged() ){
            mgr.setComponentOwner(entry.getBackingComponentItem(), (IAuditableHandle) details.getOwner().getItem(), progress);
            // Resetting the details clears the owner-changed flag, so the same owner change is not
            // written again on a later save.
            details.reset();
        }
    }

    private void doWorkspaceRename(IWorkspaceConnection connection, SubMonitor progress) throws TeamRepositoryException {
        String oldName = connection.getName();
        String name = workingCopy.getPlaceName();
        // A null name in the working copy means the name is left as it is.
        if (name!=null && !name.equals(oldName)) {
            connection.setName(name, progress);
        }
    }
    
    private void doDescriptionChange(IWorkspaceConnection connection, SubMonitor progress) throws TeamRepositoryException{
        String oldDesc = connection.getDescription();
        // A missing description is treated as empty, so an empty description in the working copy
        // does not cause a write. For example, a repository value of null and a working-copy value
        // of "" make no call.
        if (oldDesc==null){
            oldDesc = "";
        }
        String desc = workingCopy.getDescription();
        if (desc!=null && !desc.equals(oldDesc)) {
            connection.setDescription(desc, progress);
        }
    }
    
    
    private void doUpdateWorkspaceOwnerAndVisibility(IWorkspaceConnection connection, SubMonitor progress) throws TeamRepositoryException{
        // Owners are compared by item id rather than by handle instance.
        ItemId<IAuditable> oldOwner = new ItemId(connection.getOwner());
        ItemId<IAuditable> newOwner = new ItemId(workingCopy.getOwner());
        IReadScope oldReadScope = connection.getReadScope();
        IReadScope newReadScope = workingCopy.getReadScope();
        
        // One call writes both owner and read scope whenever either differs.
        if( !oldOwner.equals(newOwner) ||  !sameScope(newReadScope, oldReadScope)) {            
            connection.setOwnerAndVisibility(workingCopy.getOwner(), newReadScope, progress);
        }
    }

    /**
     * Compare two read scopes
     */
    private boolean sameScope(IReadScope left, IReadScope right) {
        // Scopes of different classes are different kinds of visibility and never match.
        if (!left.getClass().equals(right.getClass())) {
            return false;
        } else if(left instanceof IContributorDeferringScope && right instanceof IContributorDeferringScope) {
            // Contributor-deferring scopes match only when they defer to the same item.
            return ((IContributorDeferringScope)left).getScope().sameItemId(((IContributorDeferringScope)right).getScope());
        } else {
            // Scopes of the same class that are not contributor-deferring are treated as equal
            // without further checks.
            return true;
        }
    }
    
    private void doUpdateCollaborations(IWorkspaceConnection connection, SubMonitor progress) throws TeamRepositoryException{
        progress.setWorkRemaining(100);
        // Edits go to a working copy of the flow table, which is written back once at the end, and
        // only if something changed.
        IFlowTable flowTable = connection.getFlowTable().getWorkingCopy();        
        boolean changed = false;
        // remove collaborations.
        List collaborationsToRemove = workingCopy.getCollaborationsToRemove();
        // Removals are applied to the flow table before additions and scope updates.
        if (collaborationsToRemove.size()>0) {
            for (Iterator i = collaborationsToRemove.iterator(); i.hasNext();) {
                CollaborationEntry entry = (CollaborationEntry) i.next();
                FlowTableUtil.removeCollaboration(flowTable, entry.getHandle());
            }
            changed = true;
        }        
        
        List collaborationsToAdd = workingCopy.getCollaborationsToAdd();
        if( collaborationsToAdd.size()>0) {
            // 70 of the 100 units are split evenly across the collaborations being added, one unit
            // each to fetch the remote workspace connection.
            SubMonitor addProgress = progress.newChild(70); // 70%
            addProgress.setWorkRemaining(collaborationsToAdd.size());
            for (Iterator i = collaborationsToAdd.iterator(); i.hasNext();) {
                CollaborationEntry entry = (CollaborationEntry) i.next();
                // Entries marked deleted in the editor are skipped.
                if (!entry.isDeleted()) {
                    IWorkspaceConnection remote = entry.getCollaboration()
                            .getWorkspaceConnection(addProgress.newChild(1));
                    FlowTableUtil.addCollaboration(flowTable, connection,
                            remote);
                    // Component scopes are keyed by the collaboration's workspace in the flow
                    // table.
                    flowTable.setComponentScopes(entry.getCollaboration()
                            .getWorkspace(), entry.getComponentScopes());
                    changed = true;
                }
            }
        }
        
        List collaborationsToUpdate = workingCopy.getCollaborationsToUpdate();
        if( collaborationsToUpdate.size()>0) {
            for (Iterator i = collaborationsToUpdate.iterator(); i.hasNext();) {
                CollaborationEntry entry = (CollaborationEntry) i.next();
                if (!entry.isDeleted()) {
                    flowTable.setComponentScopes(entry.getCollaboration()
                            .getWorkspace(), entry.getComponentScopes());
                    changed = true;
                }
            }
        }
        
        CollaborationEntry defaultCollabEntry = workingCopy.getDefaultCollaboration();
        if (defaultCollabEntry!=null && !defaultCollabEntry.isDeleted()) {
            IWorkspace defaultCollabWorkspace = defaultCollabEntry.getCollaboration().getWorkspace();
            ConnectionDescriptor defaultFlowTarget = FlowUtils.getDefaultFlowTargetDescriptor(connection);
            // The default is written only when it differs from the current default flow target;
            // with no current target, the comparison is against null.
            if (!defaultCollabWorkspace.sameItemId((defaultFlowTarget==null)?null:defaultFlowTarget.connectionHandle)) {
                IWorkspaceHandle defaultWorkspaceHandle = (IWorkspaceHandle) defaultCollabWorkspace.getItemHandle();
                FlowTableUtil.setDefaultCollaboration(flowTable, defaultWorkspaceHandle);
                changed = true;
            }
        }
        
        IWorkspaceConnection newCurrentConnection = null;
        CollaborationEntry currentCollabEntry = workingCopy.getCurrentCollaboration();
        if (currentCollabEntry!=null && !currentCollabEntry.isDeleted()) {
            newCurrentConnection = currentCollabEntry.getCollaboration().getWorkspaceConnection(progress);
        }
        ConnectionDescriptor oldCurrentConnection = FlowTableUtil.getCurrentCollaborationDescriptor(connection);
        
        // Compares the old and new current collaboration by item id. Old null and new null gives
        // false; old null and new X gives true; old X and new null gives true, because
        // sameItemId(null) does not match.
        boolean currentChanged = (oldCurrentConnection==null)?(newCurrentConnection!=null):!oldCurrentConnection.connectionHandle.sameItemId(
                (newCurrentConnection==null)?null:newCurrentConnection.getContextHandle()
        );
        
        if (currentChanged) {
            FlowTableUtil.setCurrentCollaboration(flowTable, (newCurrentConnection==null)?null:newCurrentConnection.getResolvedWorkspace());
            changed=true;
        }
        
        if( changed) {
            // The remaining 30 units go to saving the flow table.
            connection.setFlowTable(flowTable, progress.newChild(30));
        }
        if (currentChanged) {
            // The local active workspace manager is told about the new current collaboration only
            // after the flow table holding it has been saved.
            FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceCollaboration(connection.getResolvedWorkspace(), newCurrentConnection, false, null);
        }
    }

    private void doComponentPropertyUpdates(IWorkspaceConnection connection, SubMonitor progress) throws FileSystemException,
            TeamRepositoryException {
        // One unit per updated component.
        progress.setWorkRemaining(componentUpdates.size());
        for (ComponentEntry entry : componentUpdates) {
            doComponentPropertyUpdate(connection, entry, progress.newChild(1));
        }
    }

    private void doProjectUnshares(IWorkspaceConnection connection, SubMonitor progress) throws FileSystemException,
            TeamRepositoryException {
        progress.setWorkRemaining(100);
        List<ConfigurationFacade> configurationsToUnshare = new ArrayList<ConfigurationFacade>();
        // Each removed component's configuration in this workspace is queued for unsharing.
        for (ComponentEntry entry : componentRemovals) {
            configurationsToUnshare.add(new ConfigurationFacade(connection, entry.getBackingComponentItem()));
        }
        if (!configurationsToUnshare.isEmpty()) {
            IUnshareOperation op = IOperationFactory.instance.getUnshareOperation(UnloadAction.getUnshareDilemmaHandler(), IRepositoryResolver.EXISTING_SHARED);
            op.requestUnshare(configurationsToUnshare);
            // Unsharing leaves the files on disk.
            op.setDeleteContent(false);
            op.run(progress.newChild(50));
        } else {
            // Keeps the progress accounting the same when there is nothing to unshare.
            progress.worked(50);
        }
    }

    public EditWorkspaceOperation(TeamPlaceWorkingCopy workingCopy, UpdateDilemmaHandler updateProblemHandler) {
        this.workingCopy = workingCopy;

        // Use the default handler if none was provided
        if (updateProblemHandler == null) {
            this.updateProblemHandler = UpdateDilemmaHandler.getDefault();
        } else {
            this.updateProblemHandler = updateProblemHandler;
        }

        // A working copy without a workspace wrapper cannot be edited.
        Assert.isNotNull(workingCopy.getWorkspaceWrapper());
        // Create verification operation
        verifyOp = IOperationFactory.instance.getVerifyInSyncOperation(this.updateProblemHandler.getOutOfSyncDilemmaHandler());
    }

    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
            FileSystemException {
        // 105 units: 5 for the lock, 20 for preflight, 10 for verification, 60 for the edits and
        // 10 for the final fetch.
        SubMonitor progress = SubMonitor.convert(monitor, Messages.EditWorkspaceOperation_saving, 105);

        IWorkspaceConnection connection = workingCopy.getWorkspaceConnection();
        Assert.isNotNull(connection);

        // a workspace without components needs the component sync model refreshed afterwards
        boolean refresh = connection.getComponents().size()==0;

        // Hold a write lock on the workspace while editing it
        FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(connection, progress.newChild(5));
        try {
            // Must come before both passes, since both read the partitioned lists.
            partitionEntries();
            editWorkspace(true, progress.newChild(20), connection);
            // Runs after preflight has queued the replacement sources and before any write, so
            // out-of-sync sources are handled through the dilemma handler while the workspace is
            // still unchanged.
            verifyOp.run(progress.newChild(10));

            // Check for cancelation
            if (monitor.isCanceled()) {
                // Cancelling here aborts the save before anything has been written, and the
                // finally block still releases the lock.
                throw new OperationCanceledException();
            }

            editWorkspace(false, progress.newChild(60), connection);
            // Refetches the complete workspace item so that cached state reflects the edits.
            connection.teamRepository().itemManager().fetchCompleteItem(connection.getResolvedWorkspace(), 1, progress.newChild(10));
        } finally {
            // Released in finally so that a failure or cancellation never leaves the workspace
            // locked.
            WorkspaceLockUtil.release(workspaceLock);
        }
        
        if( refresh ) {
            // Runs after the lock is released, and only for a workspace that had no components
            // when the save started.
            FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncManager().update(progress);
        }
    }

    private void editWorkspace(boolean preflight, SubMonitor progress, IWorkspaceConnection connection) throws TeamRepositoryException, FileSystemException {

        // Preflight gives its whole 20-unit budget to the component op check; the real pass splits
        // 60 units among the steps below.
        progress.setWorkRemaining(preflight?20:60);

        if (!preflight) {
            doWorkspaceRename(connection, progress.newChild(3));
            doDescriptionChange(connection, progress.newChild(2));
            doUpdateWorkspaceOwnerAndVisibility(connection, progress.newChild(3));
        }

        // Component ops run before property updates and unshares, so the later steps see the
        // workspace with components already added, removed or replaced.
        doComponentOps(preflight, connection, progress.newChild(20));

        if (!preflight) {
            doComponentPropertyUpdates(connection, progress.newChild(5));
        }
        
        // Unshares, the local update and loading happen only when the working copy is in
        // workspace-edit mode.
        boolean isWorkspace = workingCopy.isInMode(TeamPlaceWorkingCopy.MODE.EDIT_WORKSPACE);
        if( isWorkspace && !preflight) {
            doProjectUnshares(connection, progress.newChild(10));
        }

        if (!preflight) {
            doUpdateCollaborations(connection, progress.newChild(5));
        }

        if(isWorkspace) {
            if (!preflight) {
                // The local update runs before loading, and it excludes added components so that
                // they are not downloaded twice.
                doEclipseWorkspaceUpdate(connection, progress.newChild(7));
                loadComponentsIfNeeded(connection, componentAdditions, progress.newChild(3));
            }
        }
        progress.done();
    }

    private void doEclipseWorkspaceUpdate(IWorkspaceConnection connection, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        // Skip eclipse update if there are none
        if (!updateReports.isEmpty()) {
            try {
                // Components that have been added or removed shouldn't
                // be downloaded if the user is going to choose to load them
                List<IComponentHandle> toExclude = new ArrayList<IComponentHandle>();
                // Added and removed components are excluded from the local update, because loading
                // added components is handled separately by loadComponentsIfNeeded.
                for (ComponentEntry entry : componentAdditions) {
                    toExclude.add(entry.getComponent().getComponent());
                }
                for (ComponentEntry entry : componentRemovals) {
                    toExclude.add(entry.getComponent().getComponent());
                }
                
                IgnoreOutOfSyncOnUpdate ignoreSyncs = new IgnoreOutOfSyncOnUpdate(updateProblemHandler);
                // The reports are copied and the shared list cleared before the run, so the same
                // reports are not applied again later.
                List<IUpdateReport> reportsToApply = new ArrayList<IUpdateReport>(updateReports);
                updateReports.clear();
                UpdateOperation op = new UpdateOperation(connection, reportsToApply, toExclude, 3, ignoreSyncs, null);
                op.run(monitor);
            } catch (FileSystemStatusException e) {
                // Errors are rethrown and fail the save; warnings and lower severities are logged
                // and the save continues.
                if (e.getStatus().getSeverity() > IStatus.WARNING) {
                    throw e;
                } else {
                    // Log the warning and go on
                    StatusUtil.log(this, Messages.EditWorkspaceOperation_updateWarning, e);
                }
            }
        }
    }

    /**
     * Collects the source configurations (workspace or baseline) of the given entries.
     * Entries without a source component are skipped.
     */
    public static Collection<ConfigurationFacade> getComponentSources(List<ComponentEntry> componentEntries,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // One unit per entry, though entries without a source component use none of theirs.
        SubMonitor progress = SubMonitor.convert(monitor, componentEntries.size());
        ArrayList<ConfigurationFacade> descriptors = new ArrayList<ConfigurationFacade>(componentEntries.size());
        for (ComponentEntry entry : componentEntries) {
            IComponent component = getSourceComponent(entry);
            if (component != null) {
                IConnection seed = getSeed(entry, progress.newChild(1));
                // A workspace seed is paired with the source component; a baseline seed is wrapped
                // from its connection alone. A seed of any other type is not collected.
                if (seed instanceof IWorkspaceConnection) {
                    descriptors.add(new ConfigurationFacade((IWorkspaceConnection) seed, component));
                } else if (seed instanceof IBaselineConnection) {
                    descriptors.add(new ConfigurationFacade((IBaselineConnection) seed));
                }
            }
        }
        return descriptors;
    }
}
