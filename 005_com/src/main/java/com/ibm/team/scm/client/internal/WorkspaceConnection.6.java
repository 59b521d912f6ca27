/*
 * Delivers chosen baselines and change sets from this workspace connection to a target workspace
 * connection, then reconciles both client-side copies with the server result. deliver checks its
 * inputs and the sync report, then wraps the work in a process-advisable operation whose block
 * calls runDeliver. runDeliver locks the affected components, calls a deliver runnable, applies
 * the returned items, refreshes both connections and collects released lock reports into a list
 * the caller returns. The inner runnable closes active change sets for cross-repository delivery
 * and retries when the source repository's authentication token is rejected. It turns delivery
 * conflicts into clearer exceptions when history reordering or delivering all outgoing changes is
 * the likely remedy.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.DeliveryRequiresHistoryReorderingException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceDeliverRunnable;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.client.internal.process.ClientAdvisableOperation;
import com.ibm.team.scm.client.internal.process.ProcessUtils;
import com.ibm.team.scm.common.ChangeSetsNotOutgoingException;
import com.ibm.team.scm.common.DeliveryIntroducesConflictsException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IItemInfoException;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidAuthenticationTokenException;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.SyncReportInappropriateException;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentLockReport;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.WorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.ChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto.ComponentLocks;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.WorkspaceDeliveryResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.impl.ComponentReport;
import com.ibm.team.scm.common.process.DeliverOperationData;
import com.ibm.team.scm.common.process.RepositoryRunnable;
import com.ibm.team.scm.common.process.RunnableAdvisableOperation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {

    /**
     * Returns a list containing locks (if any) released from this workspace
     * connection.
     * 
     * @throws SyncReportInappropriateException
     */
    List<IComponentLockReport> deliver(IWorkspaceConnection remoteWorkspaceConnection,
            IChangeHistorySyncReport syncReport, List baselines, List outgoingChangeSets,
            ISynchronizationInfo syncInfo, 
            final IWorkspaceOperationRunnable preConditionRunnable,
            IProgressMonitor m) throws TeamRepositoryException {

        // The 100 units are split as 1 for checkLocal, 4 for creating the operation and 95 for
        // running it.
        SubMonitor progress = SubMonitor.convert(m, 100);
        
        // Null syncReport, baselines or outgoingChangeSets are rejected before any server call;
        // empty lists are accepted.
        if (syncReport == null)
            throw new IllegalArgumentException();

        if (baselines == null)
            throw new IllegalArgumentException();

        if (outgoingChangeSets == null)
            throw new IllegalArgumentException();

        // The sync report must describe this workspace as its local side, or the delivery is
        // refused before any work on the server.
        checkLocal(syncReport, getWorkspaceHandle(), progress.newChild(1));
        
        checkedGetRemote(syncReport, remoteWorkspaceConnection);
        
        // The cast is needed to reach the remote connection's workspace manager and, inside the
        // block, its delta parameters and sameRepository check.
        final WorkspaceConnection remoteConnection = (WorkspaceConnection) remoteWorkspaceConnection;
        final IScmService service = remoteConnection.workspaceManager.getServerConfigurationService();
        
        // The process data names this workspace as the source and the remote workspace as the
        // target, along with the raw baseline and change set lists.
        DeliverOperationData deliverData = new DeliverOperationData(new ProcessUtils.ClientProcessProxy(this.teamRepository()),
                getResolvedWorkspace(), remoteConnection.getResolvedWorkspace(), baselines, outgoingChangeSets);
        
        // The operation runs against the target repository under the process id string, so advice
        // is evaluated for the target workspace.
        final RunnableAdvisableOperation operation = new ClientAdvisableOperation(remoteConnection.teamRepository(), "com.ibm.team.scm.client.deliver", deliverData, remoteConnection.getResolvedWorkspace(), progress.newChild(4)); //$NON-NLS-1$
        operation.setIgnoredExceptions(false); 
        
        // runDeliver fills this list while processExec runs the block; deliver returns it after
        // the operation completes.
        final List<IComponentLockReport> result = new ArrayList<IComponentLockReport>();
        operation.setBlock(new RepositoryRunnable() {
		   public Object run(IProgressMonitor topMonitor) throws TeamRepositoryException {
		       return runDeliver(new IWorkspaceDeliverRunnable() {
		           public IObjectsResponse deliver(IWorkspaceConnection workspace, IWorkspaceConnection targetWorkspace, IBaselineHandle[] baselines, IChangeSetHandle[] outgoingChangeSets, IProgressMonitor monitor) throws TeamRepositoryException {
		               SubMonitor sm = SubMonitor.convert(monitor, 100);
		               
		               // The precondition runnable runs only when the operation is being run
		               // again, not on its first pass.
		               if (preConditionRunnable != null && operation.isBeingRerun()) {
		            	   preConditionRunnable.run(sm.newChild(5));
		               }
		               
		               // if this is a distributed delivery, first close the changesets (if active)
		               boolean distributed = !targetWorkspace.sameRepository(workspace);
		               // When source and target are in different repositories, active change sets
		               // are closed first, and only the active ones are sent to closeChangeSets.
		               // An empty outgoing array skips both the fetch and the close.
		               if (distributed && outgoingChangeSets.length > 0) {
		                   // close each active changeset
		                   List<IChangeSet> fullChangesets = workspace.teamRepository().itemManager().fetchCompleteItems(Arrays.asList(outgoingChangeSets), 
		                            2, sm.newChild(5));
		                   List<IChangeSetHandle> toClose = new ArrayList<IChangeSetHandle>();
		                   for (IChangeSet cs: fullChangesets) {
		                       if (cs.isActive()) {
		                           toClose.add((IChangeSetHandle)cs.getItemHandle());
		                       }
		                   }
		                   if (!toClose.isEmpty())
		                       workspace.closeChangeSets(toClose, sm.newChild(5));
		               }
		               // sourceRepoDescriptor stays null for same-repository delivery, and that
		               // null is what makes an authentication failure propagate straight away.
		               RemoteRepoDescriptor sourceRepoDescriptor = null;
		               InvalidAuthenticationTokenException authEx = null;
		               // allow two checks against the remote target of the delivery, 2nd time being after reset of authToken.
		               while (true) {
		                   // Each pass resets the remaining work to 85, so a retry does not use up
		                   // progress already spent.
		                   sm.setWorkRemaining(85);
		                   if(!remoteConnection.sameRepository(WorkspaceConnection.this)) {
		                       //We have cross repo delivery and get/validate the remote descriptor
		                       RemoteRepoDescriptor newDesc = RemoteRepoDescriptorUtils.getRemoteDescriptor(WorkspaceConnection.this.teamRepository(), sm.newChild(5));
		                       // After a rejected token the descriptor was reset, so a fresh fetch
		                       // should give a new token. If the new token's truth equals the
		                       // rejected one, retrying cannot help and the stored exception is
		                       // thrown. The loop therefore ends on success, on any other
		                       // exception, or when the refetched token is unchanged.
		                       if (sourceRepoDescriptor != null && newDesc.getAuthToken().getTruth().equals(sourceRepoDescriptor.getAuthToken().getTruth())) {
		                           throw authEx;	// only a failed validated descriptor can get here
		                       }
		                       sourceRepoDescriptor = newDesc;
		                   }
		                   try {
		                       
		                       // Only the source-side delta parameter carries the operation's
		                       // configuration info; the target side sends its own delta parameter
		                       // unchanged.
		                       WorkspaceRefreshParameter deltaParameter1 = getDeltaParameter();
	                           deltaParameter1.setOpConfigInfo(operation.getOperationConfigurationInfo());
		                       WorkspaceRefreshParameter deltaParameter2 = ((WorkspaceConnection) targetWorkspace).getDeltaParameter();
		                       
		                       IObjectsResponse resp = service.deliverCombined((IWorkspaceHandle) workspace.getResolvedWorkspace().getItemHandle(), sourceRepoDescriptor,
		                               (IWorkspaceHandle) targetWorkspace.getResolvedWorkspace().getItemHandle(), baselines,
		                               outgoingChangeSets, deltaParameter1, deltaParameter2,
		                               getSyncTimes(syncInfo),
		                               monitorFor(sm));
		                       sm.done();
		                       return resp;
		                   } catch (InvalidAuthenticationTokenException e) {
		                       // With no descriptor this was a same-repository delivery, so there
		                       // is no token to reset and the failure is rethrown.
		                       if (sourceRepoDescriptor == null) {
		                           throw e;
		                       }
		                       RemoteRepoDescriptorUtils.resetRemoteDescriptor(WorkspaceConnection.this.teamRepository()); // if guess was wrong reset it
		                       authEx = e;
		                   } catch (DeliveryIntroducesConflictsException e) {
		                       checkForHistoryReordering(workspace, targetWorkspace, baselines,
                                        outgoingChangeSets, sm, e);
		                       throw e;
		                   } catch (NWayConflictUnsupportedException e) {
		                	    checkForHistoryReordering(workspace, targetWorkspace, baselines,
		                                outgoingChangeSets, sm, e);
		                        throw e;
		                    }
		               }
		           }

                // Works out the likely cause of a conflict for the component named in the
                // exception's info by comparing the two workspaces in full. No incoming changes
                // with everything outgoing delivered points to history reordering. No incoming
                // changes with only part of the outgoing work delivered produces a conflict
                // exception asking to deliver all outgoing changes, with the original as its
                // cause. If the target has incoming changes the method returns and the caller
                // rethrows.
                private void checkForHistoryReordering(IWorkspaceConnection workspace,
                        IWorkspaceConnection targetWorkspace, IBaselineHandle[] baselines,
                        IChangeSetHandle[] outgoingChangeSets, SubMonitor sm,
                        IItemInfoException e) throws TeamRepositoryException,
                        DeliveryRequiresHistoryReorderingException {
                    IComponentHandle comp = e.getInfo().getComponent();
                    IChangeHistorySyncReport sr = workspace.compareTo(targetWorkspace, 0, Collections.EMPTY_LIST, sm.newChild(5));
                    boolean hasIncoming = hasIncoming(sr, comp);
                    boolean deliveringAllOutgoing = deliveringAllOutgoing(comp, sr, baselines, outgoingChangeSets, sm.newChild(20));
                    if (!hasIncoming && deliveringAllOutgoing) {
                        // it could still be a conflict from delivering to workspace containing outgoing in another stream,
                        // but more likely is a delivery requiring history reordering
                        IComponent component = (IComponent) teamRepository().itemManager().fetchCompleteItem(comp, 0, sm.newChild(4));
                        String componentName = component.getName();
                        DeliveryRequiresHistoryReorderingException drhre = new DeliveryRequiresHistoryReorderingException(com.ibm.team.repository.common.util.NLS.bind(Messages.WorkspaceConnection_Requires_Reordering, componentName));
                        // The component handle is attached so callers can tell which component
                        // needs reordering.
                        drhre.setData(comp);
                        throw drhre;
                    } else if (!hasIncoming && !deliveringAllOutgoing) { // not delivering all outgoing changes of the component
                        IComponent component = (IComponent) teamRepository().itemManager().fetchCompleteItem(comp, 0, sm.newChild(4));
                        String componentName = component.getName();
                        throw new DeliveryIntroducesConflictsException(com.ibm.team.repository.common.util.NLS.bind(Messages.WorkspaceConnection_TRY_DELIVER_ALL_OUTGOING, componentName), (TeamRepositoryException) e);
                    }
                }

                private boolean hasIncoming(IChangeHistorySyncReport sr,
                        IComponentHandle comp) {
                    return !sr.incomingChangeSets(comp).isEmpty();
                }

                // Decides whether the delivery covers all outgoing work of the component, and
                // falls back to comparing change sets in most cases. Baselines matter only when at
                // least two are outgoing and one of the specified outgoing baselines is not the
                // first in the report's list. One such baseline is taken from a set, so which one
                // is not fixed when several match.
                private boolean deliveringAllOutgoing(IComponentHandle component, IChangeHistorySyncReport sr, IBaselineHandle[] baselines, IChangeSetHandle[] outgoingChangeSets, SubMonitor monitor) throws TeamRepositoryException {
                    List<IBaselineHandle> outgoingBaselines = sr.outgoingBaselines(component);
                    if (outgoingBaselines.isEmpty()) {
                        return checkChangesOnly(component, sr, outgoingChangeSets);
                    }
                    // only check baselines if deliver is of one or more
                    // baselines
                    Set<UUID> outgoingBaselineIds = ConfigUtil.getItemIds(sr.outgoingBaselines(component));
                    Set<UUID> specifiedBaselineIds = ConfigUtil.getItemIds(Arrays.asList(baselines));
                    // The specified baseline ids are narrowed to those the report lists as
                    // outgoing for this component; baselines of other components drop out here.
                    specifiedBaselineIds.retainAll(outgoingBaselineIds);
                    if (specifiedBaselineIds.isEmpty()) {
                        return checkChangesOnly(component, sr, outgoingChangeSets);
                    }
                    IBaselineHandle outgoingBaseline = (IBaselineHandle) IBaseline.ITEM_TYPE.createItemHandle(specifiedBaselineIds.iterator().next(), null);
                    if (outgoingBaselines.size() <= 1) {
                        return checkChangesOnly(component, sr, outgoingChangeSets);
                    }
                    // The first entry of the report's outgoing baselines is treated as the latest
                    // one.
                    IBaselineHandle latest = outgoingBaselines.get(0);
                    if (latest.sameItemId(outgoingBaseline)) {
                        return checkChangesOnly(component, sr, outgoingChangeSets);
                    }
                    // Comparing the chosen baseline with the latest: if the latest adds no change
                    // sets, delivering the chosen one counts as delivering everything, so only
                    // change sets are left to check. Otherwise outgoing work would stay behind and
                    // the answer is false.
                    IBaselineConnection current = workspaceManager.getBaselineConnection(outgoingBaseline, monitor.newChild(5));
                    IChangeHistorySyncReport compareBaselines = current.compareTo(latest, monitor.newChild(5));
                    if (compareBaselines.incomingChangeSets().isEmpty()) {
                        return checkChangesOnly(component, sr, outgoingChangeSets);
                    }
                    return false;
                }

                // True only when every outgoing change set of the component is being delivered.
                // For example, outgoing {A, B} with delivering {A} gives false, while delivering
                // {A, B, C} gives true. Extra change sets of other components do not matter.
                private boolean checkChangesOnly(IComponentHandle component, IChangeHistorySyncReport sr, IChangeSetHandle[] outgoingChangeSets) {
                    Set<UUID> delivering = ConfigUtil.getItemIds(Arrays.asList(outgoingChangeSets));
                    Set<UUID> outgoingCs = ConfigUtil.getItemIds(sr.outgoingChangeSets(component));
                    return delivering.containsAll(outgoingCs);
                }
		       }, remoteConnection, syncReport, baselines, outgoingChangeSets, result, topMonitor);
		   }
		});

        operation.processExec(progress.newChild(95));

        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " deliver() ends");
        return result;
    }

    /**
     * Adds the locks (if any) released by the delivery to lockReports.
     */
    public IOperationReport runDeliver(IWorkspaceDeliverRunnable runnable, IWorkspaceConnection remoteConnection, IChangeHistorySyncReport syncReport, List<IBaselineHandle> baselineHandles, List<IChangeSetHandle> outgoingChangeSets, List<IComponentLockReport> lockReports, IProgressMonitor monitor) throws TeamRepositoryException {
        // Change sets are checked against the report's outgoing list and put in its order before
        // locking and delivery.
        List sortedChangeSetHandles = checkAgainstReport(syncReport, false, outgoingChangeSets, teamRepository());
        SubMonitor sm = SubMonitor.convert(monitor, 100);
        // The context lock covers the components touched by the baselines and change sets and is
        // held until the finally block, even when delivery fails.
        ContextLock lock = new ContextLock();
        addToLock(lock, (ChangeHistorySyncReport) syncReport, baselineHandles, sortedChangeSetHandles, true, sm.newChild(9));
        lock.acquire(sm.newChild(1));
        log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " deliver() begins");
        try {
            ((WorkspaceConnection)remoteConnection).validate();
            validate();
            WorkspaceHandle remoteWorkspaceHandle = (WorkspaceHandle) remoteConnection.getResolvedWorkspace();
			IObjectsResponse response = runnable.deliver(this, remoteConnection, (BaselineHandle[]) baselineHandles.toArray(new BaselineHandle[baselineHandles.size()]),
					(ChangeSetHandle[]) sortedChangeSetHandles.toArray(new ChangeSetHandle[sortedChangeSetHandles.size()]), sm.newChild(75));
			
            // The first client object is expected to be the delivery result holding the updated
            // items, refresh results and released locks.
            WorkspaceDeliveryResult result = (WorkspaceDeliveryResult) response.getClientObjects()[0];
            if (result.getOpConfigInfo() != null) 
            	remoteConnection.teamRepository().itemManager().applyItemUpdates(Collections.singletonList(result.getOpConfigInfo()));
            remoteConnection.teamRepository().itemManager().applyItemUpdates(result.getItems());
            // Items are dropped from the result once applied to the target repository's item
            // manager.
            result.unsetItems();
            // The connection-level acquire guards the local refresh, the event and the remote
            // hierarchy cache refresh, and is released before the remote refresh.
            acquire();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            try {
                // The local refresh result is applied only when both workspaces share a
                // repository; across repositories the local side is not refreshed here.
                if (sameRepository(remoteConnection)) {
                    refresh(result.getRefreshResult(), deltaParameter, sm.newChild(3));
                }
                sendDeliverEvent("com.ibm.team.scm.ChangeHistoryEvent.Deliver", new ArrayList<IBaselineHandle>(baselineHandles), sortedChangeSetHandles, remoteWorkspaceHandle); //$NON-NLS-1$
                // the component hierarchy cache of the remote connection needs to know about
                // deliver changing baseline connections
                ((WorkspaceConnection)remoteConnection).refreshComponentHierarchyCache(null, sm.newChild(3));
            } finally {
                release();
            }
            ((WorkspaceConnection)remoteConnection).refresh(result.getTargetRefreshResult(), deltaParameter, sm.newChild(2));
            
            // The released locks are reported as component reports appended to the caller's list;
            // without locks the list is left unchanged.
            if (result.getLocksToRelease() != null) {
                for (ComponentLocks cl : result.getLocksToRelease().getComponentLocks()) {
                    lockReports.add(new ComponentReport(cl));
                }
            }
            return response.getOperationReport();
        } catch (ItemNotFoundException e) {
            // A missing item is rethrown with expanded details instead of the bare exception.
            throw expandItemNotFoundDetails(e);
        } finally {
            lock.release();
            sm.done();
        }
    }
    
    /**
     * Rejects null entries, non change set handles and repeated item ids with
     * IllegalArgumentException, and returns the set of unique ids.
     */
    private static Set<UUID> checkForDuplicates(Collection<IChangeSetHandle> changeSets) {
        Set<UUID> result = new HashSet<UUID>();
        for (Object element : changeSets) {
            if (element == null || !(element instanceof IChangeSetHandle)) {
                throw new IllegalArgumentException();
            }
            if (!result.add(((IChangeSetHandle) element).getItemId()))
                throw new IllegalArgumentException();
        }
        return result;
    }
    
    /**
     * Returns the requested change sets in the order of the report's incoming or outgoing list,
     * using the report's handles. For example, report list [C, A, B] and request [B, A] give [A,
     * B]. An empty request gives an empty list with no exception.
     */
    public static List<IChangeSetHandle> checkAgainstReport(IChangeHistorySyncReport report, 
                boolean incoming,
                List<IChangeSetHandle> changeSets,
                ITeamRepository teamRepository) throws TeamRepositoryException {
        Set<UUID> uniqueCsIds = checkForDuplicates(changeSets);
        Set<UUID> reportCsIds = new HashSet<UUID>();
        List sortedCsHandles = new ArrayList<IChangeSetHandle>(changeSets.size());
        List reportList = incoming ? report.incomingChangeSets() : report.outgoingChangeSets();
        for (Iterator it = reportList.iterator(); it.hasNext(); ) {
            IChangeSetHandle csh = (IChangeSetHandle) it.next();
            reportCsIds.add(csh.getItemId());
            if (uniqueCsIds.contains(csh.getItemId()))
                sortedCsHandles.add(csh);
        }
        // Any requested id missing from the chosen report list fails the whole call. Outgoing mode
        // throws ChangeSetsNotOutgoingException and incoming mode throws a plain
        // TeamRepositoryException; the missing ids are worked out but not used in the message.
        if (!reportCsIds.containsAll(uniqueCsIds)) {
            Set notContainedIds = new HashSet(uniqueCsIds);
            notContainedIds.removeAll(reportCsIds);
            String msg = incoming ? Messages.WorkspaceConnection_1 : Messages.WorkspaceConnection_2;
            if (!incoming)
                throw new ChangeSetsNotOutgoingException(teamRepository, msg);
            else
                throw new TeamRepositoryException(teamRepository, msg);
        }
        return sortedCsHandles;
    }
    
    /**
     * Makes sure the sync report was computed for the given workspace. A report with no local
     * handle is refused outright. A report for some other workspace is refused with both workspace
     * names, fetched with half the progress each.
     */
    private void checkLocal(IChangeHistorySyncReport syncReport,
            IWorkspaceHandle localHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask("", 100); //$NON-NLS-1$

        IWorkspaceHandle reportLocalHandle = ((ChangeHistorySyncReport) syncReport).getLocal();
        if (reportLocalHandle == null) {
            throw new SyncReportInappropriateException(teamRepository(), Messages.WorkspaceConnection_3);
        }
        if (!reportLocalHandle.sameItemId(localHandle)) {
            IWorkspace reportWorkspace = (IWorkspace) teamRepository().itemManager().fetchCompleteItem(
                    reportLocalHandle, 0, new SubProgressMonitor(monitor, 50));
            IWorkspace workspace = (IWorkspace) teamRepository().itemManager().fetchCompleteItem(localHandle, 0, new SubProgressMonitor(monitor, 50));
            String message = NLS.bind(Messages.WorkspaceConnection_4, new Object[] {
                    reportWorkspace.getName(), workspace.getName() });
            throw new SyncReportInappropriateException(teamRepository(), message);
        }
        monitor.done();
    }


}
