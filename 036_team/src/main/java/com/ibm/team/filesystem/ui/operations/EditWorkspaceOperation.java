/*
 * Saves the edits held in a TeamPlaceWorkingCopy to a workspace or stream connection while holding
 * its write lock. repositoryRun sorts the component entries into additions, removals, replacements
 * and plain edits, then runs editWorkspace twice. The first, preflight pass only queues the source
 * components of replacements on verifyOp. verifyOp runs next, and then the real pass applies name,
 * description, lock patterns, component ops, component properties, unshares, flow table, local
 * update, loads, custom attributes and owner/visibility, in that order. Update reports from the
 * component ops collect in updateReports until doEclipseWorkspaceUpdate consumes them. Public
 * static helpers turn entries into component ops, seeds and configuration facades.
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
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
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
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ReadScopeUtils;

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
 * An operation to save a workspace.
 */
public class EditWorkspaceOperation extends RepositoryOperation {
  
    /**
     * The edited state that every step reads its target values from; the constructor asserts that
     * it has a workspace wrapper.
     */
    private TeamPlaceWorkingCopy workingCopy;
    /**
     * Filled by doComponentOps when applying ops yields a report, and drained by
     * doEclipseWorkspaceUpdate, which copies and then clears it so a report is applied once.
     */
    private List<IUpdateReport> updateReports=new ArrayList<IUpdateReport>();
    /**
     * Built once in the constructor, fed the replaced source components during the preflight pass,
     * and run by repositoryRun between the two passes.
     */
    private IVerifyInSyncOperation verifyOp;
    /**
     * Never null after construction. It supplies the out-of-sync handler for verifyOp and is
     * wrapped for the local update.
     */
    private UpdateDilemmaHandler updateProblemHandler;
  
    /**
     * These four lists are set only by partitionEntries and stay null until it runs, so the
     * component steps must run after it.
     */
    private List<ComponentEntry> componentAdditions;
    private List<ComponentEntry> componentRemovals;
    private List<ComponentEntry> componentReplacements;
    private List<ComponentEntry> componentUpdates;
    
    /**
     * Create a component addition operation, creating the component first if the entry
     * has no source component.
     * 
     * @param workspace The workspace connection
     * @param customOwnerHandle An optional owner handle to set on unmanaged new components
     * @param entry The component to add
     * @param progress A monitor to track progress.
     * @return The addition operation
     * @throws TeamRepositoryException if the new component could not be created.
     */
    public static IComponentOp getAdditionOp(IWorkspaceConnection workspace, IAuditableHandle customOwnerHandle, ComponentEntry entry, SubMonitor progress) throws TeamRepositoryException {
      // Two units are reserved, one for the seed lookup and one for creating a component; each
      // branch uses only one, so the create branch shrinks the remaining work to 1.
      progress.setWorkRemaining(2);
      // A non-null source means the entry comes from a baseline or an existing component and is
      // added with that seed; null means the component does not exist yet and must be created.
      IComponent component = getSourceComponent(entry);
      if (component != null) {
        // add from existing component, possibly replacing another
        IConnection seed = getSeed(entry, progress.newChild(1));
        return workspace.componentOpFactory().addComponent(component, seed, false);
      }
      
      // create the component and add to the workspace
      progress.setWorkRemaining(1);
      ITeamRepository repo = workspace.teamRepository();
      // use the custom owner if given, otherwise the default component owner of the workspace
      IAuditableHandle ownerHandle = customOwnerHandle!=null ? customOwnerHandle : WorkspaceUtil.getComponentOwner(workspace);
      // The new component is created on the repository here, while ops are still being collected
      // and before any of them is applied.
      component = SCMPlatform.getWorkspaceManager(repo).createComponent(entry.getName(), ownerHandle, progress.newChild(1));
      return workspace.componentOpFactory().addComponent(component, false);
    }
    
    /**
     * Builds only the op object from the component currently in the workspace, so no remote work
     * or progress is needed.
     */
    private static IComponentOp getComponentRemovalOp(IWorkspaceConnection connection, ComponentEntry entry) {
      return connection.componentOpFactory().removeComponent(entry.getComponent().getComponent(), false);
    }
    
    /**
     * Only entries that partitionEntries sorted as replacements reach here, and it does so only
     * when the source component is non-null, so the assertion holds for them.
     */
    private static IComponentOp getComponentReplacementOp(IWorkspaceConnection connection, ComponentEntry entry, SubMonitor progress) throws TeamRepositoryException {
      IComponent component = getSourceComponent(entry);
      Assert.isNotNull(component);
      IConnection seed = getSeed(entry, progress);
      return connection.componentOpFactory().replaceComponent(component, seed, true);
    }
    
    /**
     * Get a connection seed from a component entry
     * @param entry The entry
     * @param progress
     * @return A seed
     */
    public static IConnection getSeed(ComponentEntry entry, SubMonitor progress) throws TeamRepositoryException {
      // A source baseline wins over a source component when both are set. Only the baseline path
      // does remote work with the monitor.
      if (entry.getSourceBaseline() != null) {
        return entry.getSourceBaseline().getBaselineConnection(progress);
      }
      if (entry.getSourceComponent() != null) {
        return entry.getSourceComponent().getWorkspaceConnection();
      }
      // With neither source set, Eclipse's Assert.isTrue(false) throws AssertionFailedException,
      // so the null return is not reached; callers first check getSourceComponent for null.
      Assert.isTrue(false);
      return null;
    }
    
    /**
     * Get the source component (for adding or replacing) from the component entry.
     * @param entry
     * @return
     */
    public static IComponent getSourceComponent(ComponentEntry entry) {
      // Uses the same baseline-first order as getSeed, so the component and its seed always come
      // from the same source.
      if (entry.getSourceBaseline() != null) {
        return entry.getSourceBaseline().getComponent();
      }
      if (entry.getSourceComponent() != null) {
        return entry.getSourceComponent().getComponent();
      }
      // Null marks an entry with no source, which partitionEntries treats as a plain addition and
      // getAdditionOp creates from scratch.
      return null;
    }
    
    /**
     * Create a workspace operation.
     * 
     * @param workingCopy The workspace working copy
     * @param updateProblemHandler The dilemma handler for resolving update issues, or
     * null to use the default handler.
     */
    public EditWorkspaceOperation(TeamPlaceWorkingCopy workingCopy, UpdateDilemmaHandler updateProblemHandler) {
      this.workingCopy=workingCopy;
      // A null handler is replaced by the default one, so later steps never check for null.
      if (updateProblemHandler==null) {
        this.updateProblemHandler = UpdateDilemmaHandler.getDefault();
      } else {
        this.updateProblemHandler = updateProblemHandler;
      }
      // Fails fast on a working copy without a workspace wrapper, before any operation state is
      // built.
      Assert.isNotNull(workingCopy.getWorkspaceWrapper());
      // The verify op is bound to the out-of-sync part of the handler chosen above.
      verifyOp = IOperationFactory.instance.getVerifyInSyncOperation(this.updateProblemHandler.getOutOfSyncDilemmaHandler());
    }
    
    private void partitionEntries() {
      // components partitioned into adds, removes, replaces, or just edits
      componentUpdates = new ArrayList<ComponentEntry>(workingCopy.getComponentsToUpdate());
      componentAdditions = new ArrayList<ComponentEntry>();
      componentRemovals = new ArrayList<ComponentEntry>();
      componentReplacements = new ArrayList<ComponentEntry>();
      Set<IComponent> replacedComponents = new HashSet<IComponent>();
      for (ComponentEntry entry : workingCopy.getComponentsToAdd()) {
        IComponent sourceComponent = getSourceComponent(entry);
        // An added entry whose source component the working copy marks as a replacement becomes a
        // replacement. For example, adding component C from a baseline while C is being replaced
        // puts the entry in componentReplacements and C in replacedComponents.
        if (sourceComponent!=null && workingCopy.isReplacement(sourceComponent)) {
          componentReplacements.add(entry);
          replacedComponents.add(sourceComponent);
        } else {
          componentAdditions.add(entry);
        }
      }
      for (ComponentEntry entry : workingCopy.getComponentsToRemove()) {
        // Removals of replaced components are dropped, so in the example above C gets only the
        // replace op and no separate remove op.
        if (!replacedComponents.contains(entry.getComponent().getComponent())) {
          componentRemovals.add(entry);
        }
      }
    }
    
    private void doComponentOps(boolean preflight, IWorkspaceConnection connection, SubMonitor progress) throws FileSystemException, TeamRepositoryException {
      // The preflight pass makes no repository change; it only queues the sources of replacements
      // for the in-sync check.
      if (preflight) {
        for (ComponentEntry entry : componentReplacements) {
          verifyOp.addToVerify(connection, getSourceComponent(entry));
        }
        return;
      }
      // Half of the work is for building the ops and half for applying them.
      progress.setWorkRemaining(100);
      SubMonitor collectProgress = progress.newChild(50);
      // One unit for each addition and each replacement, since removal ops need no remote work to
      // build.
      collectProgress.setWorkRemaining(componentAdditions.size() + componentReplacements.size());
      // Insertion order is kept, so ops are applied as additions, then removals, then
      // replacements, and the details loop visits entries in that same order.
      Map<ComponentEntry, IComponentOp> opMap = new LinkedHashMap<ComponentEntry, IComponentOp>();
      IAuditableHandle customOwnerHandle = null;
      // Only an owner that is a contributor or process area handle is passed on to new components;
      // otherwise getAdditionOp falls back to the workspace's component owner.
      if (workingCopy!=null && (workingCopy.getOwner() instanceof IContributorHandle) || workingCopy.getOwner() instanceof IProcessAreaHandle) {
        customOwnerHandle = workingCopy.getOwner();
      }
      for (ComponentEntry entry : componentAdditions) {
        opMap.put(entry, getAdditionOp(connection, customOwnerHandle, entry, collectProgress.newChild(1)));
      }
      for (ComponentEntry entry : componentRemovals) {
        opMap.put(entry, getComponentRemovalOp(connection, entry));
      }
      for (ComponentEntry entry : componentReplacements) {
        opMap.put(entry, getComponentReplacementOp(connection, entry, collectProgress.newChild(1)));
      }
      // All ops go to the repository in one call; the result is null when there were no ops, and
      // then nothing is queued.
      IUpdateReport report = applyComponentOps(connection, opMap, progress.newChild(50));
      if (report != null) {
        // only add to the update report
        updateReports.add(report);
      }
    }
    
    /**
     * Checkout the components in a bulk operation.
     * @param connection The connection
     * @param entriesToLoad List of ComponentEntry objects to load
     * @param monitor The progress monitor
     * @throws FileSystemException
     * @throws TeamRepositoryException
     */
    private void loadComponentsIfNeeded(IWorkspaceConnection connection, List<ComponentEntry> entriesToLoad, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
      // With nothing to load, no handles are gathered and no checkout is attempted.
      if (entriesToLoad.isEmpty()) {
        return;
      }
      List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>();
      for (ComponentEntry entry : entriesToLoad) {
        componentHandles.add(entry.getComponent().getComponent());
      }

      // The checkout runs only when the working copy asks to load on save, using its shell,
      // display and operation runner.
      if (workingCopy.getLoadOnSave()) {
        LoadAction.checkout(workingCopy.getShell().getDisplay(), workingCopy.getShell(), connection, componentHandles, workingCopy.getOperationRunner(), monitor);
      }
    }
    
    /**
     * Applies all ops at once and then points the added and replaced entries at their new
     * components, attaching fetched details. Returns the update report, or null for an empty map.
     */
    private IUpdateReport applyComponentOps(IWorkspaceConnection connection, Map<ComponentEntry, IComponentOp> opMap, SubMonitor progress) throws TeamRepositoryException {
      if (!opMap.isEmpty()) {
        // Ten units for applying the ops and ten for fetching details.
        progress.setWorkRemaining(20);
        List<IComponentOp> ops = new ArrayList<IComponentOp>(opMap.values());
        // update selected
        IUpdateReport report = connection.applyComponentOperations(ops, true, progress.newChild(10));
        List<ComponentWrapper> wrappers = new ArrayList<ComponentWrapper>();
        
        // set the backing component items on the new or replaced components and gather details
        for (Map.Entry<ComponentEntry, IComponentOp> e : opMap.entrySet()) {
          ComponentEntry entry = e.getKey();
          IComponentOp op = e.getValue();
          // Only addition and replacement ops bring a different component into the workspace, so
          // only their entries get a new wrapper; removal entries keep their old one.
          if (op instanceof IComponentAdditionOp || op instanceof IComponentReplacementOp) {
            IComponent component = (IComponent)op.getComponent();
            ComponentWrapper wrapper = new ComponentWrapper(connection.teamRepository(), component);
            // From here on the entry refers to the component now in the workspace, which the
            // details lookup, loadComponentsIfNeeded and doEclipseWorkspaceUpdate read through
            // getComponent.
            entry.setComponent(wrapper);
            wrappers.add(wrapper);
          }
        }
        
        if (wrappers.size() > 0) {
          // Details for all new wrappers are fetched in one call rather than one per component.
          Map<ComponentWrapper, ComponentDetails> componentDetails = ComponentDetailsFunction.fetchComponentDetails(wrappers, progress.newChild(10));
          for (Map.Entry<ComponentEntry, IComponentOp> e : opMap.entrySet()) {
            ComponentEntry entry = e.getKey();
            // The key is the entry's current wrapper. A removal entry's old wrapper was not
            // fetched, so its lookup yields null and the entry is left unchanged.
            ComponentDetails details = componentDetails.get(entry.getComponent());
            if (details != null) {
              // store the fetched details on the entry
              entry.setDetails(details);
            }
          }
        }
        progress.done();
        return report;
      }
      return null;
    }
        
    /**
     * Applies the name and owner edits of one component that stays in the workspace.
     */
    private void doComponentPropertyUpdate(IWorkspaceConnection connection, ComponentEntry entry, SubMonitor progress) throws TeamRepositoryException {
      // update the name
      IComponent component = entry.getComponent().getComponent();
      String oldName = component.getName();
      String name = entry.getName();
      IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(connection.teamRepository());
      // The rename call is made only when the name differs, so an unchanged name costs no
      // repository call.
      if (!name.equals(oldName)) {
        mgr.renameComponent(component, name, progress);
      }
      // if owner was explicitly set by the user
      ComponentDetails details = entry.getDetails();
      // The owner is set only when the details hold an owner and report it as changed; the details
      // are reset after the call.
      if (details.getOwner()!=null && details.hasOwnerChanged()) {
        // The owner is set on the backing component item, and the owner's item is cast to
        // IAuditableHandle.
        mgr.setComponentOwner(entry.getBackingComponentItem(), (IAuditableHandle)details.getOwner().getItem(), progress);
        details.reset();
      }
    }
    
    /**
     * A null place name means no rename, and an equal name is skipped.
     */
    private void doWorkspaceRename(IWorkspaceConnection connection, SubMonitor progress) throws TeamRepositoryException {
      String oldName = connection.getName();
      String name = workingCopy.getPlaceName();
      if (name!=null && !name.equals(oldName)) {
        connection.setName(name, progress);
      }
    }
    
    private void doDescriptionChange(IWorkspaceConnection connection, SubMonitor progress) throws TeamRepositoryException {
      String oldDesc = connection.getDescription();
      // A stored null description is treated as empty. A stored null with an edited "" makes no
      // call, while an edited "x" calls setDescription("x").
      if (oldDesc==null) {
        oldDesc="";
      }
      String desc = workingCopy.getDescription();
      // A null edited description leaves the stored one unchanged.
      if (desc!=null && !desc.equals(oldDesc)) {
        connection.setDescription(desc, progress);
      }
    }
    
    /**
     * Update the workspace owner and/or visibility
     * @param connection
     * @param progress
     * @throws TeamRepositoryException
     */
    private void doUpdateWorkspaceOwnerAndVisibility(IWorkspaceConnection connection, SubMonitor progress) throws TeamRepositoryException {
      // Owners are compared by item id, so two handles to the same item count as equal.
      ItemId<IAuditable> oldOwner = new ItemId<IAuditable>(connection.getOwner());
      ItemId<IAuditable> newOwner = new ItemId<IAuditable>(workingCopy.getOwner());
      IReadScope oldReadScope = connection.getReadScope();
      IReadScope newReadScope = workingCopy.getReadScope();
      // One call sets both values when either differs. With the same owner and a new read scope,
      // the current owner is passed again together with the new scope.
      if (!oldOwner.equals(newOwner) ||
          !ReadScopeUtils.equals(newReadScope, oldReadScope)) {
        connection.setOwnerAndVisibility(workingCopy.getOwner(), newReadScope, progress);
      }
    }
    
    private void doAutoLockPatternsChange(IWorkspaceConnection connection, SubMonitor progress) throws TeamRepositoryException {
      String oldPattern = connection.getExclusiveFileLockPatterns();
      // Uses the same null-to-empty rule as doDescriptionChange, so a stored null and an edited ""
      // make no call.
      if (oldPattern==null) {
        oldPattern="";
      }
      String pattern = workingCopy.getAutoLockPatterns();
      if (pattern!=null && !pattern.equals(oldPattern)) {
        connection.setExclusiveFileLockPatterns(pattern, progress);
      }
    }
    
    /**
     * Change the collaborations and update the workspace connection accordingly
     * 
     * @param progress
     * @param connection
     * @throws TeamRepositoryException 
     */
    private void doUpdateCollaborations(IWorkspaceConnection connection, SubMonitor progress) throws TeamRepositoryException {
      // Of the 100 units, 55 cover fetching remote connections for additions, 5-unit chunks cover
      // flow removals and the current-collaboration connections, and 25 cover writing the flow
      // table.
      progress.setWorkRemaining(100);
      // All flow edits go to a working copy of the flow table; the repository sees nothing until
      // setFlowTable near the end, and only if something changed.
      IFlowTable flowTable = connection.getFlowTable().getWorkingCopy();
      boolean changed = false;
        
      List collaborationsToRemove = workingCopy.getCollaborationsToRemove();
      // Removals are applied before additions and updates on the same flow table copy.
      if(collaborationsToRemove.size() > 0){
        for(Iterator i = collaborationsToRemove.iterator(); i.hasNext();){
          CollaborationEntry entry = (CollaborationEntry)i.next();
          FlowTableUtil.removeCollaboration(flowTable, entry.getHandle());
        }
        changed = true;
      }
      
      // flow direction: 1 = incoming, 2 = outgoing, 3 = both
      List collaborationsToAdd = workingCopy.getCollaborationsToAdd();
      if(collaborationsToAdd.size() > 0){
        SubMonitor addProgress = progress.newChild(55);
        // One unit per entry to add; a deleted entry skips its fetch and so leaves its unit
        // unused.
        addProgress.setWorkRemaining(collaborationsToAdd.size());
        
        for(Iterator i = collaborationsToAdd.iterator(); i.hasNext();){
          CollaborationEntry entry = (CollaborationEntry)i.next();
          // Entries marked deleted are skipped and leave changed untouched.
          if(!entry.isDeleted()) {
            IWorkspaceConnection remote = 
                      entry.getCollaboration().getWorkspaceConnection(addProgress.newChild(1));
            
            // Only the low four bits are compared, so a direction of 0x13 counts as 3 and adds
            // both flows. A value such as 0 or 4 adds no flow, though the scopes are still set and
            // changed becomes true.
            if((entry.getFlowDirection() & 0xf) == 3){
              FlowTableUtil.addCollaboration(flowTable, connection, remote);
            } else {
              if((entry.getFlowDirection() & 0xf) == 1){
                FlowTableUtil.addIncomingCollaboration(flowTable, connection, remote);
              }
              if((entry.getFlowDirection() & 0xf) == 2){
                FlowTableUtil.addOutgoingCollaboration(flowTable, connection, remote);
              }
            }
            // Component scopes are set for each non-deleted added entry, whatever its direction.
            flowTable.setComponentScopes(entry.getCollaboration().getWorkspace(), entry.getComponentScopes());
            changed = true;
          }
        }
      }
      
      List collaborationsToUpdate = workingCopy.getCollaborationsToUpdate();
      if(collaborationsToUpdate.size() > 0){
        for(Iterator i = collaborationsToUpdate.iterator(); i.hasNext();){
          CollaborationEntry entry = (CollaborationEntry)i.next();
          if(!entry.isDeleted()) {
            // Existing accept and deliver flows are looked up so the update adds only missing
            // flows and removes flows the new direction no longer includes.
            IFlowEntry acceptFlowEntry = flowTable.getAcceptFlow(entry.getCollaboration().getWorkspace());
            IFlowEntry deliverFlowEntry = flowTable.getDeliverFlow(entry.getCollaboration().getWorkspace());
            
            // Both directions add whichever of the two flows is missing and remove neither.
            if((entry.getFlowDirection() & 0xf) == 3){
              if (acceptFlowEntry == null) {
                flowTable.addAcceptFlow(entry.getCollaboration().getWorkspace(), 
                                                                                   entry.getCollaboration().getRepository().getId(), 
                                                                                   entry.getCollaboration().getRepository().getRepositoryURI(), 
                                                                                   entry.getComponentScopes(), 
                                                                                   null);
              }
              if (deliverFlowEntry == null) {
                flowTable.addDeliverFlow(entry.getCollaboration().getWorkspace(), 
                                                                                   entry.getCollaboration().getRepository().getId(), 
                                                                                   entry.getCollaboration().getRepository().getRepositoryURI(), 
                                                                                   entry.getComponentScopes(), 
                                                                                   null);
              }
            } else if((entry.getFlowDirection() & 0xf) == 1){
              if (acceptFlowEntry == null) {
                flowTable.addAcceptFlow(entry.getCollaboration().getWorkspace(), 
                                                                                   entry.getCollaboration().getRepository().getId(), 
                                                                                   entry.getCollaboration().getRepository().getRepositoryURI(), 
                                                                                   entry.getComponentScopes(), 
                                                                                   null);
              }
              // Incoming only: an existing deliver flow is removed.
              if (deliverFlowEntry != null) {
                FlowTableUtil.removeOutgoingCollaboration(flowTable, entry.getCollaboration().getWorkspace(), progress.newChild(5));
              }
            } else if((entry.getFlowDirection() & 0xf) == 2){
              if (deliverFlowEntry == null) {
                flowTable.addDeliverFlow(entry.getCollaboration().getWorkspace(), 
                                                                                   entry.getCollaboration().getRepository().getId(), 
                                                                                   entry.getCollaboration().getRepository().getRepositoryURI(), 
                                                                                   entry.getComponentScopes(), 
                                                                                   null);
              }
              // Outgoing only: an existing accept flow is removed.
              if (acceptFlowEntry != null) {
                FlowTableUtil.removeIncomingCollaboration(flowTable, entry.getCollaboration().getWorkspace(), progress.newChild(5));
              }
            }
            // Scopes are rewritten for every non-deleted updated entry, even when no flow was
            // added or removed.
            flowTable.setComponentScopes(entry.getCollaboration().getWorkspace(), entry.getComponentScopes());
            changed = true;
          }
        }
      }
      
      // The wanted default incoming target is compared with the current default in the flow table
      // copy, which already includes the edits above.
      CollaborationEntry defaultCollabEntry = workingCopy.getDefaultIncomingCollaboration();
      ConnectionDescriptor defaultFlowTarget = FlowTableUtil.getDefaultIncomingCollaborationDescriptor(flowTable, connection.teamRepository());
      if (defaultCollabEntry != null && !defaultCollabEntry.isDeleted()) {
        IWorkspace defaultCollabWorkspace = defaultCollabEntry.getCollaboration().getWorkspace();
        // Item ids are compared. With no current default the comparison is against null, so any
        // live entry counts as a change.
        if (!defaultCollabWorkspace.sameItemId(defaultFlowTarget == null ? null : defaultFlowTarget.connectionHandle)) {
          IWorkspaceHandle defaultWorkspaceHandle = (IWorkspaceHandle)defaultCollabWorkspace.getItemHandle();
          FlowTableUtil.setDefaultIncomingCollaboration(flowTable, defaultWorkspaceHandle);
          // An entry that is present but marked deleted matches neither branch, so the current
          // default is left as it is.
          changed = true;
        }
      } else if (defaultCollabEntry == null && defaultFlowTarget != null) {
        // clear current default
        FlowTableUtil.setDefaultIncomingCollaboration(flowTable, null);
        changed = true;
      }
      
      // The same check as for incoming is repeated for the default outgoing collaboration, reusing
      // the two variables.
      defaultCollabEntry = workingCopy.getDefaultOutgoingCollaboration();
      defaultFlowTarget = FlowTableUtil.getDefaultOutgoingCollaborationDescriptor(flowTable, connection.teamRepository());
      if (defaultCollabEntry != null && !defaultCollabEntry.isDeleted()) {
        IWorkspace defaultCollabWorkspace = defaultCollabEntry.getCollaboration().getWorkspace();
        if (!defaultCollabWorkspace.sameItemId(defaultFlowTarget == null ? null : defaultFlowTarget.connectionHandle)) {
          IWorkspaceHandle defaultWorkspaceHandle = (IWorkspaceHandle)defaultCollabWorkspace.getItemHandle();
          FlowTableUtil.setDefaultOutgoingCollaboration(flowTable, defaultWorkspaceHandle);
          changed = true;
        }
      } else if (defaultCollabEntry == null && defaultFlowTarget != null) {
        // clear current default
        FlowTableUtil.setDefaultOutgoingCollaboration(flowTable, null);
        changed = true;
      }

      // set the current incoming collaboration
      boolean currentIncomingChanged = false;
      IWorkspace newCurrentIncomingWorkspace = null;
      CollaborationEntry currentIncomingCollabEntry = workingCopy.getCurrentIncomingCollaboration();
      if (currentIncomingCollabEntry != null && !currentIncomingCollabEntry.isDeleted()) {
        newCurrentIncomingWorkspace = currentIncomingCollabEntry.getCollaboration().getWorkspace();
      }
      ConnectionDescriptor oldCurrentConnection = FlowTableUtil.getCurrentIncomingCollaborationDescriptor(connection);
      // The old current value is read from the connection, not the flow table. With no old value
      // it counts as changed only if a new workspace exists, so null and null is no change;
      // otherwise it changes when the old handle's item differs from the new workspace.
      currentIncomingChanged = oldCurrentConnection == null ? (newCurrentIncomingWorkspace != null) : !oldCurrentConnection.connectionHandle.sameItemId(newCurrentIncomingWorkspace);
      if (currentIncomingChanged) {
        // A null workspace clears the current incoming collaboration.
        FlowTableUtil.setCurrentIncomingCollaboration(flowTable, newCurrentIncomingWorkspace);
        changed = true;
      }

      // set the current outgoing collaboration
      boolean currentOutgoingChanged = false;
      IWorkspace newCurrentOutgoingWorkspace = null;
      CollaborationEntry currentOutgoingCollabEntry = workingCopy.getCurrentOutgoingCollaboration();
      if (currentOutgoingCollabEntry != null && !currentOutgoingCollabEntry.isDeleted()) {
        newCurrentOutgoingWorkspace = currentOutgoingCollabEntry.getCollaboration().getWorkspace();
      }
      oldCurrentConnection = FlowTableUtil.getCurrentOutgoingCollaborationDescriptor(connection);
      // Same rule as for incoming: null and null is no change; otherwise compare the old handle's
      // item with the new workspace.
      currentOutgoingChanged = oldCurrentConnection == null ? (newCurrentOutgoingWorkspace != null) : !oldCurrentConnection.connectionHandle.sameItemId(newCurrentOutgoingWorkspace);
      if (currentOutgoingChanged) {
        FlowTableUtil.setCurrentOutgoingCollaboration(flowTable, newCurrentOutgoingWorkspace);
        changed = true;
      }
      
      if (changed) {
        // All flow table edits are written in this single call, and only when at least one step
        // changed something.
        connection.setFlowTable(flowTable, progress.newChild(25));
      }
      // done after setting the workspace flow table
      if (currentIncomingChanged) {
        // A connection to the new current workspace is fetched only when one exists. Null is
        // passed to clear it in the active workspace manager.
        IWorkspaceConnection newCurrentIncomingConnection = (newCurrentIncomingWorkspace == null) ? null : currentIncomingCollabEntry.getCollaboration().getWorkspaceConnection(progress.newChild(5));
        FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceIncomingCollaboration(connection.getResolvedWorkspace(), newCurrentIncomingConnection, false, progress.newChild(5));
      }
      if (currentOutgoingChanged) {
        // Same as incoming: a connection to the new outgoing workspace is fetched only when one
        // exists, and null clears it.
        IWorkspaceConnection newCurrentOutgoingConnection = (newCurrentOutgoingWorkspace == null) ? null : currentOutgoingCollabEntry.getCollaboration().getWorkspaceConnection(progress.newChild(5));
        FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceOutgoingCollaboration(connection.getResolvedWorkspace(), newCurrentOutgoingConnection, false, progress.newChild(5));
      }
    }
    
    private void doComponentPropertyUpdates(IWorkspaceConnection connection, SubMonitor progress) throws FileSystemException, TeamRepositoryException {
      // One unit per edited component.
      progress.setWorkRemaining(componentUpdates.size());
      // now process renames and set owner
      for (ComponentEntry entry : componentUpdates) {
        doComponentPropertyUpdate(connection, entry, progress.newChild(1));
      }
    }
    
    private void doProjectUnshares(IWorkspaceConnection connection, SubMonitor progress) throws FileSystemException, TeamRepositoryException {
      progress.setWorkRemaining(100);
      List<ConfigurationFacade> configurationsToUnshare = new ArrayList<ConfigurationFacade>();
      for (ComponentEntry entry : componentRemovals) {
        // Each removed component's configuration is built from its backing component item.
        configurationsToUnshare.add(new ConfigurationFacade(connection, entry.getBackingComponentItem()));
      }
      // unshare the projects of removed components
      if (!configurationsToUnshare.isEmpty()) {
        IUnshareOperation op = IOperationFactory.instance.getUnshareOperation(UnloadAction.getUnshareDilemmaHandler(), IRepositoryResolver.EXISTING_SHARED);
        op.requestUnshare(configurationsToUnshare);
        // Projects are unshared but their content is kept on disk.
        op.setDeleteContent(false);
        op.run(progress.newChild(100));
      } else {
        // The work is still reported when there is nothing to unshare, so the monitor advances the
        // same either way.
        progress.worked(100);
      }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.rcp.ui.operations.RepositoryOperation#repositoryRun(org.eclipse.core.runtime.IProgressMonitor, com.ibm.team.repository.rcp.ui.operations.IStatusCollector)
     */
    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException {

      IWorkspaceConnection connection = workingCopy.getWorkspaceConnection();
      Assert.isNotNull(connection);
      String jobName = connection.isStream() ? Messages.EditWorkspaceOperation_savingStream : Messages.EditWorkspaceOperation_saving;
      SubMonitor progress = SubMonitor.convert(monitor, jobName, 100);
      // Captured before any edit: true only if the workspace had no components at the start, which
      // triggers the component sync refresh at the end.
      boolean refresh = connection.getComponents().size()==0;

      // get the write lock for the stream or workspace
      FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(connection, progress.newChild(5));
      try {
        // 1) Partition the components to add, remove, replace, or edit
        partitionEntries();

        // 2) Perform a pre-check on out-of-sync components, then apply the changes
        editWorkspace(true, progress.newChild(15), connection);
        // Runs after the preflight pass and before the real pass, so no change is written until
        // the queued replacements have been checked.
        verifyOp.run(progress.newChild(10));
        // Checks the caller's monitor. A cancel here aborts before any write, and the finally
        // block still releases the lock.
        if (monitor.isCanceled()) {
          throw new OperationCanceledException();
        }
        // The real pass applies every change under the same lock.
        editWorkspace(false, progress.newChild(55), connection);

        // refresh the cached workspace item
        connection.teamRepository().itemManager().fetchCompleteItem(
            connection.getResolvedWorkspace(), 1, progress.newChild(5));
      } finally {
        // release the lock
        WorkspaceLockUtil.release(workspaceLock);
        // Whether or not the edits finished, the last 10 units are kept for the sync refresh.
        progress.setWorkRemaining(10);
      }
      
      // refresh the component sync model
      if (refresh) {
        // The refresh runs after the lock is released.
        FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncManager().update(progress.newChild(10));
      }
      progress.done();
    }
      
    private void editWorkspace(boolean preflight, SubMonitor progress, IWorkspaceConnection connection) throws TeamRepositoryException, FileSystemException {
      // In workspace mode the real pass's children add up to 3+2+2+20+5+10+5+7+3+3 = 60; other
      // modes use fewer. Preflight spends all 20 units on doComponentOps.
      progress.setWorkRemaining(preflight ? 20 : 60);

      if (!preflight) {
        // Name, description and lock patterns are set first, before any component change.
        doWorkspaceRename(connection, progress.newChild(3));
        doDescriptionChange(connection, progress.newChild(2));
        doAutoLockPatternsChange(connection, progress.newChild(2));
      }
      
      // Perform in-sync verify or component ops
      doComponentOps(preflight, connection, progress.newChild(20));
      
      if (!preflight) {
        // Update component properties
        doComponentPropertyUpdates(connection, progress.newChild(5));
      }
      
      // Only EDIT_WORKSPACE mode unshares, updates local content and loads. Any other mode sets
      // custom attributes instead.
      boolean isWorkspace = workingCopy.isInMode(TeamPlaceWorkingCopy.MODE.EDIT_WORKSPACE); 
      if (isWorkspace && !preflight) {
        // Unshare projects of removed components
        doProjectUnshares(connection, progress.newChild(10));
      }
      
      // update collaborations if needed
      if (!preflight) {
        doUpdateCollaborations(connection, progress.newChild(5));
      }
      
      if (isWorkspace && !preflight) {
        // Update a real eclipse workspace
        doEclipseWorkspaceUpdate(connection, progress.newChild(7));
      
        // Load any added components
        loadComponentsIfNeeded(connection, componentAdditions, progress.newChild(3));
      }
      
      //  After the adds and removes, set custom attributes only if they changed in the working copy
      if (!isWorkspace && !preflight ) {
        doUpdateCustomAttributes(connection, progress.newChild(1));
      }
      
      if (!preflight) {
        // Update the workspace owner and visibility if needed
        doUpdateWorkspaceOwnerAndVisibility(connection, progress.newChild(3));
      }
      
      progress.done();
    }
   
    /**
     * Helper method to add and/or remove custom attributes of the workspace or stream
     * @param connection is the connection to be modified
     * @param monitor is the progress monitor to use
     * @throws TeamRepositoryException 
     */
    private void doUpdateCustomAttributes(IWorkspaceConnection connection, SubMonitor monitor) throws TeamRepositoryException {
        // Attributes are written only when the working copy flags a change, in one call with both
        // the added and removed sets.
        if( workingCopy.isCustomAttributesChanged() ){
          connection.setCustomAttributes(workingCopy.getCustomAttributesToAdd(), workingCopy.getCustomAttributesToRemove(), monitor);
        }
    }

    /**
     * Do the cumulative update after all flow and attribute changes have been applied.
     * 
     * @param connection
     * @throws FileSystemException
     * @throws TeamRepositoryException
     */
    private void doEclipseWorkspaceUpdate(IWorkspaceConnection connection, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException{
      // With no reports there is nothing to update locally, and the method returns before building
      // any exclusions.
      if(updateReports.isEmpty()) {
        return;
      }
      try {
        // added and removed components are excluded from the update
        List<IComponentHandle> toExclude = new ArrayList<IComponentHandle>();
        for (ComponentEntry entry : componentAdditions) {
          toExclude.add(entry.getComponent().getComponent());
        }
        for (ComponentEntry entry : componentRemovals) {
          toExclude.add(entry.getComponent().getComponent());
        }
        // now update from the merged list of update reports, ignoring out of sync local changes
        IgnoreOutOfSyncOnUpdate ignoreSyncs = new IgnoreOutOfSyncOnUpdate(updateProblemHandler);
        // clear the reports so they are not applied twice
        List<IUpdateReport> reportsToApply = new ArrayList<IUpdateReport>(updateReports);
        updateReports.clear();
        UpdateOperation op = new UpdateOperation(connection, reportsToApply, toExclude, 3, ignoreSyncs, null);
        op.run(monitor);
      } catch(FileSystemStatusException e){
        // warnings are only logged
        if(e.getStatus().getSeverity() > IStatus.WARNING){
          throw e;
        }
        StatusUtil.log(this, Messages.EditWorkspaceOperation_updateWarning, e);
      }
    }
    
    /**
     * Collect configuration descriptors from a list of ComponentEntry objects
     * @param componentEntries
     * @param monitor
     * @return a list of configuration descriptors
     * @throws TeamRepositoryException
     */
    public static Collection<ConfigurationFacade> getComponentSources(List<ComponentEntry> componentEntries, IProgressMonitor monitor) throws TeamRepositoryException {
      // One unit per entry, whether or not the entry yields a facade.
      SubMonitor progress = SubMonitor.convert(monitor, componentEntries.size());
      ArrayList<ConfigurationFacade> descriptors = new ArrayList<ConfigurationFacade>(componentEntries.size());
      
      for (ComponentEntry entry : componentEntries) {
        IComponent component = getSourceComponent(entry);
        // An entry with no source adds nothing but still uses up its unit.
        if (component!=null) {
          IConnection seed = getSeed(entry, progress.newChild(1));
          // A workspace seed gives a facade of the seed and its component, and a baseline seed
          // gives a facade of the baseline alone; any other seed type is skipped.
          if (seed instanceof IWorkspaceConnection) {
            // use the source component config
            descriptors.add(new ConfigurationFacade(seed, component));
          } else if (seed instanceof IBaselineConnection) {
            // use the baseline config
            descriptors.add(new ConfigurationFacade((IBaselineConnection)seed));
          }
        } else {
          progress.worked(1);
        }
      }
      // The result can be shorter than the input, since entries without a source or with another
      // seed type are left out.
      return descriptors;
    }

}
