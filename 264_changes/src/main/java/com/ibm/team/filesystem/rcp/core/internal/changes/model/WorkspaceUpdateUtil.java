/*
 * Turns a selection of sync-model elements into one batched workspace update, and works out which
 * component contexts lie under a selection in the component hierarchy. The public accept method
 * first reduces baseline groups to one per component. It then sends each element, by its runtime
 * type, to a private accept overload that adds an accept or replace request to one shared
 * IWorkspaceUpdateOperation, and runs that operation once at the end.
 * getComponentHierarchyChildren groups component contexts by local workspace and then by flow
 * target, expands the roots through the repository hierarchy, and reports conflicting and multiply
 * participating contexts through lists the caller passes in.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyNode;
import com.ibm.team.scm.common.IComponentHierarchyResult;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Stateless helper; every method is static and shares state only through the update operation and
 * the lists passed between calls.
 */
public class WorkspaceUpdateUtil {
    

    /**
     * Registers requests for the whole selection first and runs the update only once afterwards.
     * The type checks below are separate ifs with no else, so an element that implements several
     * of these interfaces is registered once for each match. An element that matches none of them
     * is skipped without error.
     */
    public static void accept(final Collection selection, WorkspaceUpdateDilemmaHandler workspaceDilemmaHandler, boolean replace, boolean forceReplace, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {

        // don't accept redundant older baselines
        Collection nonredundantSelection = excludeOlderBaselines(selection);
        
        // Reserves ten ticks per element, but each element's child monitor takes only one tick;
        // the remainder is reset before the run.
        SubMonitor progress = SubMonitor.convert(monitor, Messages.ComponentBaselineUtil_ProgressMessage, nonredundantSelection.size() * 10);
        
        IWorkspaceUpdateOperation updateOperation = IOperationFactory.instance.getWorkspaceUpdateOperation(workspaceDilemmaHandler);
        // Boolean.getBoolean is true only when the JVM system property is set to "true". The
        // plugin preference can enable the same behaviour, so either source turns it on.
        boolean reportDeleteDeleteConflicts =
            Boolean.getBoolean("com.ibm.team.filesystem.rcp.core.reportDeleteDeleteConflicts") || FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("report_delete_delete_conflicts");
        updateOperation.setReportDeleteDeleteConflicts(reportDeleteDeleteConflicts);
        // Elements that are not baseline groups keep their selection order, and surviving baseline
        // groups come after them, because excludeOlderBaselines builds its result in that order.
        for (Object element : nonredundantSelection) {
            if (element instanceof IWorkspaceSyncContext) {
                final IWorkspaceSyncContext wsc = (IWorkspaceSyncContext) element;
                accept(wsc, updateOperation, replace, forceReplace, progress.newChild(1));
            }
            if (element instanceof IComponentSyncContext) {
                final IComponentSyncContext context = (IComponentSyncContext) element;
                accept(context, updateOperation, replace, forceReplace, progress.newChild(1));
            }
            if (element instanceof IIncomingActivitySource) {
                final IIncomingActivitySource source = (IIncomingActivitySource) element;
                IComponentSyncContext context = source.getModel();
                // An activity source goes through the same path as a directly selected component,
                // using the component context that backs it.
                accept(context, updateOperation, replace, forceReplace, progress.newChild(1));
            }
            if (element instanceof IIncomingBaselineGroup){
                IIncomingBaselineGroup bg = (IIncomingBaselineGroup)element;
                accept(bg, updateOperation, progress.newChild(1));
            }
            if (element instanceof IIncomingRemoteActivity){
                IIncomingRemoteActivity activity = (IIncomingRemoteActivity)element;
                accept(activity, updateOperation, progress.newChild(1));
            }
        }
        // Rescales the work that is left, so the run gets 100 ticks however many were reserved
        // above. For example, three elements reserve 30 ticks and use 3, and the remaining 27 are
        // replaced by 100.
        progress.setWorkRemaining(100);
        updateOperation.run(progress.newChild(100));
        // The operation keeps a failure to read Eclipse metadata instead of throwing it, so it is
        // checked and rethrown only after run returns.
        if (updateOperation.isEclipseMetadataReadFailure()) {
            throw updateOperation.getSavedEclipseReadException();
        }
    }
    
    /*
     * Iterate over the specified selection and return a subset that references every
     * selected element that is not an IIncomingBaselineGroup plus, per component, only
     * the most recent selected IIncomingBaselineGroup (or all of them if none can be chosen).
     */
    private static Collection excludeOlderBaselines(Collection selection) {
        // Groups are keyed by the context returned from their activity source, so the grouping
        // depends on that context's equals and hashCode.
        Map<IComponentSyncContext, Set<IIncomingBaselineGroup>> baselines = new HashMap<IComponentSyncContext, Set<IIncomingBaselineGroup>>();
        // Raw list that holds the non-baseline elements in selection order, followed by the chosen
        // baseline groups in HashMap iteration order.
        List result = new ArrayList();

        // gather up the baselines by changemodel component
        for (Object elt : selection) {
            if (elt instanceof IIncomingBaselineGroup) {
                IIncomingBaselineGroup bg = (IIncomingBaselineGroup) elt;
                IComponentSyncContext csc = bg.getActivitySource().getModel();
                Set<IIncomingBaselineGroup> bgs = baselines.get(csc);
                if (bgs == null) {
                    bgs = new HashSet<IIncomingBaselineGroup>();
                    baselines.put(csc, bgs);
                }
                bgs.add(bg);
            } else
                result.add(elt);
        }

        // for each of the changemodel components with IIncomingBaselineGroups,
        // find the most recent from the team model if possible
        Set<Entry<IComponentSyncContext, Set<IIncomingBaselineGroup>>> cbgs = baselines.entrySet();
        for (Entry<IComponentSyncContext, Set<IIncomingBaselineGroup>> entry : cbgs) {
            IComponentSyncContext csc = entry.getKey();
            Set<IIncomingBaselineGroup> value = entry.getValue();
            // With zero or one group for a component there is nothing to choose, so the set is
            // passed through unchanged.
            if (value.size() <= 1) {
                result.addAll(value);
            } else {
                // Example: for component C the groups A and B are selected, and the model lists
                // [B, X, A]. B is found first and becomes the only group kept for C.
                IIncomingBaselineGroup mostRecent = mostRecentBaseline(csc, value);
                if (mostRecent != null) {
                    result.add(mostRecent);
                } else {
                    // we couldn't choose; just add all and let accept sort it out
                    result.addAll(value);
                }
            }
        }

        return result;
    }
    
    /**
     * Walks the component's incoming baselines in model order and returns the first one found in
     * the selected set. It returns null when none of the selected groups appear in that list, and
     * the caller then keeps all of them.
     */
    private static IIncomingBaselineGroup mostRecentBaseline(IComponentSyncContext context, Set<IIncomingBaselineGroup> baselines) {
        List<IIncomingBaselineGroup> incoming = context.getIncomingActivitySource().getBaselines();
        for (IIncomingBaselineGroup baseline : incoming) {
            // the model has the most recent first
            if (baselines.contains(baseline)) {
                return baseline;
            }
        }
        return null;
    }

    /**
     * Expands a workspace context into its component contexts, each with one tick of a monitor
     * sized to the number of contexts. An empty array registers nothing.
     */
    private static void accept(final IWorkspaceSyncContext wsc, IWorkspaceUpdateOperation updateOperation, boolean replace, boolean forceReplace, IProgressMonitor monitor) throws TeamRepositoryException {
        IComponentSyncContext contexts[] = wsc.getComponentSyncContexts();

        SubMonitor progress = SubMonitor.convert(monitor, contexts.length);
        for (IComponentSyncContext context : contexts) {
            accept(context, updateOperation, replace, forceReplace, progress.newChild(1));
        }
    }

    /**
     * Only contexts that match one of the three isOfType checks are registered; any other context
     * is ignored without error.
     */
    private static void accept(final IComponentSyncContext context, IWorkspaceUpdateOperation updateOperation, boolean replace, boolean forceReplace, IProgressMonitor monitor) throws TeamRepositoryException {
        if (context.isOfType(6) || context.isOfType(64)
            || context.isOfType(128)) {
            IWorkspaceConnection source = context.getOutgoingTeamPlace();
            IWorkspaceConnection target = context.getRemoteIncomingTeamPlace();
            // Casts the plugin's sync model to ComponentSyncModel to read its compare flags, so
            // the model must be that class.
            int mask = ((ComponentSyncModel) FileSystemResourcesPlugin.getComponentSyncModel()).getCompareToFlags();            
            // The sync report is fetched from SyncCache before the accept-or-replace decision, so
            // it is fetched even when a replace follows.
            IChangeHistorySyncReport syncReport = SyncCache.get().fetch(source, target, mask, monitor).syncReport;
            IComponentHandle component = context.getComponent();
            // The replaced state is checked only for type 6 contexts; other types always count as
            // not replaced.
            boolean replaced = context.isOfType(6) && ComponentSyncUtil.isReplaced(context);
            // forceReplace alone is enough to replace. Otherwise both replace and the replaced
            // state are needed. Example: forceReplace false, replace true, type 64 context →
            // replaced is false → accept.
            if (forceReplace || (replaced && replace)) {
                updateOperation.replace(source, target, Collections.singletonList(component));
            } else {
                updateOperation.accept(source, target, syncReport, Collections.singletonList(component));
            }
        }
    }

    /*
     * Accept the specified incoming IComponentBaseline from the respective remote component change model context
     */

    private static void accept(final IIncomingBaselineGroup bg, IWorkspaceUpdateOperation updateOperation, IProgressMonitor monitor) throws TeamRepositoryException {
        // The team places come from the component context behind the group's activity source, the
        // same context excludeOlderBaselines grouped by.
        IComponentSyncContext context = bg.getActivitySource().getModel();
        IWorkspaceConnection source = context.getOutgoingTeamPlace();
        IWorkspaceConnection target = context.getRemoteIncomingTeamPlace();
        int mask = ((ComponentSyncModel) FileSystemResourcesPlugin.getComponentSyncModel()).getCompareToFlags();
        IChangeHistorySyncReport syncReport = SyncCache.get().fetch(source, target, mask, monitor).syncReport;
        // Requests only this baseline, with empty lists in the change-set and last positions.
        updateOperation.accept(source, target, syncReport, Collections.singletonList(bg.getBaseline()), Collections.EMPTY_LIST, Collections.EMPTY_LIST);
    }

    /*
     * Accept the specified incoming IIncomingRemoteActivity from the respective remote component change model context
     */

    private static void accept(final IIncomingRemoteActivity activity, IWorkspaceUpdateOperation updateOperation, IProgressMonitor monitor) throws TeamRepositoryException {
        // Unlike the baseline case, the context is resolved through ComponentSyncUtil rather than
        // from the element itself.
        IComponentSyncContext context = ComponentSyncUtil.getContext(activity);
        IWorkspaceConnection source = context.getOutgoingTeamPlace();
        IWorkspaceConnection target = context.getRemoteIncomingTeamPlace();
        int mask = ((ComponentSyncModel) FileSystemResourcesPlugin.getComponentSyncModel()).getCompareToFlags();
        IChangeHistorySyncReport syncReport = SyncCache.get().fetch(source, target, mask, monitor).syncReport;
        // Requests the single change set of this activity, with empty baseline and last lists.
        updateOperation.accept(source, target, syncReport, Collections.EMPTY_LIST, Collections.singletonList(activity.getChangeSetHandle()), Collections.EMPTY_LIST);
    }

   

    /**
     * Selects which connection of a component context partitionByTeamPlace uses as the grouping
     * key.
     */
    public enum TeamPlace {
        Local, IncomingFlowTarget, OutgoingFlowTarget;
    }

    /**
     * Returns the hierarchy children for each local workspace, with one context per component item
     * ID in each workspace. Both list parameters may be null, and contexts are appended to them
     * only when they are not.
     */
    public static Collection<IComponentSyncContext> getComponentHierarchyChildren(
                    final Collection selection, boolean forDeliver, List<IComponentSyncContext> conflictingComponents,
                    List<IComponentSyncContext> multipleParticipants) {
        List<IComponentSyncContext> result = new ArrayList<IComponentSyncContext>();

        // Step 1: Partition by outgoing team place
        Map<IWorkspaceConnection, List<IComponentSyncContext>> componentsByWorkspace = partitionByTeamPlace(selection, TeamPlace.Local);

        // Every workspace starts a fresh workspaceResult, so duplicate checks never cross
        // workspaces.
        for (Entry<IWorkspaceConnection, List<IComponentSyncContext>> workspaceEntry : componentsByWorkspace.entrySet()) {
            IWorkspaceConnection workspace = workspaceEntry.getKey();
            
            //Step 2: partition by flow target (remote outgoing for deliver, remote incoming otherwise)
            Map<IWorkspaceConnection, List<IComponentSyncContext>> componentsByFlowTarget = partitionByTeamPlace(workspaceEntry.getValue(), forDeliver ? TeamPlace.OutgoingFlowTarget : TeamPlace.IncomingFlowTarget);
            
            Map<UUID, IComponentSyncContext> workspaceResult = new HashMap<UUID,IComponentSyncContext>();
            
            // workspaceResult grows only after each flow target is handled, so later flow targets
            // see the components already reached through earlier ones.
            for(Entry<IWorkspaceConnection, List<IComponentSyncContext>> flowTargetEntry: componentsByFlowTarget.entrySet()){
                IWorkspaceConnection flowTarget = flowTargetEntry.getKey();
                Collection<IComponentSyncContext> components = flowTargetEntry.getValue();
                
                List<IComponentSyncContext> rootContexts = new ArrayList<IComponentSyncContext>(components.size());
                //Step 3: find roots
                for (IComponentSyncContext context : components) {
                    // A selected component already reached through an earlier flow target of this
                    // workspace is reported as conflicting and is not used as a root again.
                    if (workspaceResult.containsKey(context.getComponent().getItemId())) {
                        if (conflictingComponents != null)
                            conflictingComponents.add(context);
                    } else
                        rootContexts.add(context);
                }
                
                List<IComponentHandle> rootComponents = new ArrayList<IComponentHandle>(rootContexts.size());
                for (IComponentSyncContext context : rootContexts)
                    rootComponents.add(context.getComponent());
                
                
                //Step 4: Get all the children
                Collection<IComponentSyncContext> children = getComponentSyncContextHierarchy(workspace, flowTarget, rootComponents, forDeliver, conflictingComponents);
                
                //Step 5: Find Multi-participants
                Map<UUID, IComponentSyncContext> childContextsInFlowTarget = new HashMap<UUID, IComponentSyncContext>();
                // Keyed by component item ID, so if two child contexts share a component, the
                // later one wins.
                for (IComponentSyncContext child : children)
                    childContextsInFlowTarget.put(child.getComponent().getItemId(), child);
                
                if (multipleParticipants != null) {
                    // Passes the workspace's whole selection, not just this flow target's part, so
                    // selected components served by other flow targets also mark where the walk
                    // stops.
                    multipleParticipants.addAll(findMultipleParticipants(workspaceEntry.getKey(), flowTargetEntry.getKey(), workspaceEntry.getValue(), childContextsInFlowTarget, forDeliver));
                }

                // Later flow targets overwrite entries for the same component ID, so the last flow
                // target's context is kept in the result.
                workspaceResult.putAll(childContextsInFlowTarget);
                
            }
            result.addAll(workspaceResult.values());
        }
        return result;
    }

    /**
     * Breadth-first walk over the full hierarchy that collects non-root, non-selected components
     * which are among the selected components' children and have changes. Results are keyed by
     * item ID, so a node reached from several roots is returned once.
     */
    private static Collection<IComponentSyncContext> findMultipleParticipants(IWorkspaceConnection workspace, IWorkspaceConnection flowTarget, List<IComponentSyncContext> selectedComponents, Map<UUID, IComponentSyncContext> childrenOfSelected, boolean forDelivery) {
        Map<UUID, IComponentSyncContext> result = new HashMap<UUID, IComponentSyncContext>();
        HashSet<UUID> selectionSet = new HashSet<UUID>();
        for(IComponentSyncContext componentSyncContext : selectedComponents){
            selectionSet.add(componentSyncContext.getComponent().getItemId());
        }
        
        //Since multiple participation occurs when a component A depends on B and C but B depends on C B's contexts will be returned.
        
        IComponentHierarchyResult hierarchy;
        // Reads the hierarchy from the flow target when delivering and from the workspace
        // otherwise, the opposite of getComponentSyncContextHierarchy.
        if(forDelivery)
            hierarchy = flowTarget.getComponentHierarchy(null);
        else
            hierarchy = workspace.getComponentHierarchy(null);
        
        for(IComponentHierarchyNode root: hierarchy.getRoots()){
            Queue<IComponentHierarchyNode> toVisit = NewCollection.arrayQueue();
            toVisit.add(root);
            
            while(!toVisit.isEmpty()){
                IComponentHierarchyNode node = toVisit.remove();
                // A selected node is skipped before its children are queued, so the walk does not
                // go below any selected component.
                if(selectionSet.contains(node.getComponentHandle().getItemId())) {
                    continue;
                }
                // An empty ancestor path marks a root, and roots are never collected.
                if(!node.getAncestorPath().isEmpty()){
                    //Only look at non roots
                    IComponentSyncContext hierachyChild = childrenOfSelected.get(node.getComponentHandle().getItemId());
                    if(hierachyChild != null && hierachyChild.hasChanges()){
                        result.put(hierachyChild.getComponent().getItemId(), hierachyChild);
                    }
                }
                toVisit.addAll(node.getChildren());
            }
        }
        return result.values();
    }

    /**
     * Groups only IComponentSyncContext elements by the chosen team place; other elements and
     * contexts whose team place is null are dropped. Each list keeps selection order, and keys are
     * compared with the connection's equals.
     */
    private static Map<IWorkspaceConnection, List<IComponentSyncContext>> partitionByTeamPlace(Collection selection, TeamPlace teamPlaceType) {
        Map<IWorkspaceConnection, List<IComponentSyncContext>> result = new HashMap<IWorkspaceConnection, List<IComponentSyncContext>>();
        for (Object element : selection) {
            if (element instanceof IComponentSyncContext) {
                IComponentSyncContext context = (IComponentSyncContext) element;
                IWorkspaceConnection teamPlace = null;
                switch (teamPlaceType) {
                case Local:
                    teamPlace = context.getOutgoingTeamPlace();
                    break;
                case IncomingFlowTarget:
                    teamPlace = context.getRemoteIncomingTeamPlace();
                    break;
                case OutgoingFlowTarget:
                    teamPlace = context.getRemoteOutgoingTeamPlace();
                    break;
                default:
                    break;
                }
                if (teamPlace != null) {
                    List<IComponentSyncContext> contexts = result.get(teamPlace);
                    if (contexts == null) {
                        contexts = new ArrayList<IComponentSyncContext>();
                        result.put(teamPlace, contexts);
                    }
                    contexts.add(context);
                }
            }
        }
        return result;
    }

    /**
     * Collects, for every component in the roots' hierarchy, the sync contexts whose remote place
     * is this flow target. Contexts for the same components that flow elsewhere go to
     * conflictingComponents.
     */
    private static Collection<IComponentSyncContext> getComponentSyncContextHierarchy(
                    IWorkspaceConnection workspace, IWorkspaceConnection flowTarget, List<IComponentHandle> roots, boolean forDelivery,
                    List<IComponentSyncContext> conflictingComponents) {
        Collection<IComponentSyncContext> result = new ArrayList<IComponentSyncContext>();
        
        IComponentHierarchyResult hierarchy;
        // For delivery the hierarchy comes from the local workspace; otherwise it comes from the
        // incoming flow target.
        if(forDelivery)
            hierarchy = workspace.getComponentHierarchy(roots);
        else
            hierarchy = flowTarget.getComponentHierarchy(roots);

        Map<UUID, IComponentHandle> subComponents = hierarchy.getFlattenedElementsMap();

        IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
        // The model can return several contexts per component, one for each flow, so each inner
        // list is checked entry by entry.
        Map<UUID, List<IComponentSyncContext>> componentSyncContexts = model.getComponentSyncContexts(workspace, subComponents.values());
        for (List<IComponentSyncContext> allFlows : componentSyncContexts.values()) {
            for (IComponentSyncContext childSyncContext : allFlows) {
                // Matches on the remote outgoing place for delivery and on the remote incoming
                // place otherwise, the same side partitionByTeamPlace grouped by in step 2.
                if (flowTarget.equals(forDelivery ? childSyncContext.getRemoteOutgoingTeamPlace() : childSyncContext.getRemoteIncomingTeamPlace()))
                    result.add(childSyncContext);
                else
                    // something didn't match; possibly multiple participants
                    if (conflictingComponents != null)
                        conflictingComponents.add(childSyncContext);
            }
        }
        return result;
    }
}
