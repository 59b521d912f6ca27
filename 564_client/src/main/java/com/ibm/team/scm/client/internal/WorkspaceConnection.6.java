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
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidAuthenticationTokenException;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.StreamLockedException;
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
import com.ibm.team.scm.common.internal.dto.ExternalLinkEntry;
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

/**
 * Implementation of the {@link IWorkspaceConnection} interface.
 */
public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection, IWorkspaceOperationRunner {
	private static class SaveOp implements ISaveOp {
		final IVersionable item;
		final Collection<ExternalLinkEntry> externalLinks;

		/**
		 * Keeps the given collection itself; the unchecked cast only changes its declared element
		 * type.
		 */
		SaveOp(IVersionable item, Collection<? extends ExternalLinkEntry> externalLinks) {
			this.item = item;
			this.externalLinks = (Collection<ExternalLinkEntry>) externalLinks;
		}

		@Override
		public IVersionable getItem() {
			return item;
		}

		@Override
		public IVersionableHandle getItemHandle() {
			// The versionable serves as its own handle.
			return item;
		}

		@Override
		public Collection<ExternalLinkEntry> getExternalLinks() {
			return externalLinks;
		}
	}

    List<IComponentLockReport> deliver(IWorkspaceConnection remoteWorkspaceConnection, final IChangeHistorySyncReport syncReport,
	    final List baselines, final List outgoingChangeSets, ISynchronizationInfo syncInfo,
	    final IWorkspaceOperationRunnable preConditionRunnable, IProgressMonitor m) throws TeamRepositoryException {
	// Work split: 1 for checking the local report, 4 to create the operation, 95 to run it.
	SubMonitor progress = SubMonitor.convert(m, 100);

	// Null arguments are rejected before any server call.
	if (syncReport == null)
	    throw new IllegalArgumentException();
	if (baselines == null)
	    throw new IllegalArgumentException();
	if (outgoingChangeSets == null)
	    throw new IllegalArgumentException();

	// The report must have this workspace as local and the given connection's workspace as remote.
	checkLocal(syncReport, getWorkspaceHandle(), progress.newChild(1));
	checkedGetRemote(syncReport, remoteWorkspaceConnection);

	// Both connections must be this implementation. The service comes from the target connection,
	// so the deliver runs against the target's server.
	final WorkspaceConnection remoteConnection = (WorkspaceConnection) remoteWorkspaceConnection;
	final IScmService service = remoteConnection.workspaceManager.getServerConfigurationService();

	// use the process configuration of the target workspace to obtain the actual operation
	DeliverOperationData deliverData = new DeliverOperationData(new ProcessUtils.ClientProcessProxy(teamRepository()),
		getResolvedWorkspace(), remoteConnection.getResolvedWorkspace(),
		baselines, outgoingChangeSets);
	// Runs under the target repository and workspace; the result list is filled inside the block
	// and returned after processExec.
	final RunnableAdvisableOperation operation = new ClientAdvisableOperation(remoteConnection.teamRepository(),
		"com.ibm.team.scm.client.deliver", deliverData, remoteConnection.getResolvedWorkspace(), progress.newChild(4)); //$NON-NLS-1$
	operation.setIgnoredExceptions(false);
	final List<IComponentLockReport> result = new ArrayList<IComponentLockReport>();
	operation.setBlock(new RepositoryRunnable() {
	    public Object run(IProgressMonitor p) throws TeamRepositoryException {
		return runDeliver(new IWorkspaceDeliverRunnable() {

		    public IObjectsResponse deliver(final IWorkspaceConnection workspace,
			    final IWorkspaceConnection targetWorkspace, final IBaselineHandle[] baselines,
			    final IChangeSetHandle[] outgoingChangeSets, final IProgressMonitor monitor)
			    throws TeamRepositoryException {
			SubMonitor sm = SubMonitor.convert(monitor, 100);

			// run any pre-condition operations
			if (preConditionRunnable != null && operation.isBeingRerun()) {
			    preConditionRunnable.run(sm.newChild(5));
			}

			// if this is a remote delivery, we need to close changesets before performing the delivery operation
			boolean distributed = !targetWorkspace.sameRepository(workspace);
			// Only for a cross-repository delivery that has change sets; just the active ones are
			// closed, and nothing is called when none is active.
			if (distributed && outgoingChangeSets.length > 0) {
			    List<IChangeSet> fullChangesets = workspace.teamRepository().itemManager().fetchCompleteItems(
				    Arrays.asList(outgoingChangeSets), 2, sm.newChild(5));
			    List<IChangeSetHandle> toClose = new ArrayList<IChangeSetHandle>();
			    for (IChangeSet cs : fullChangesets) {
				if (cs.isActive()) {
				    toClose.add((IChangeSetHandle) cs.getItemHandle());
				}
			    }
			    if (!toClose.isEmpty()) {
				workspace.closeChangeSets(toClose, sm.newChild(5));
			    }
			}

			// get the deliver!
			InvalidAuthenticationTokenException authEx = null;
			RemoteRepoDescriptor sourceRepoDescriptor = null;
			// Retries only after an invalid auth token on a cross-repository deliver. Each pass
			// fetches a fresh descriptor for this repository, and if its token equals the one that
			// just failed, the saved exception is thrown instead of looping forever.
			while (true) {
			    // Reset on every pass so repeated attempts do not run the monitor out of work; 85
			    // leaves room for the 5 + 5 + 5 units the pre-condition and change set closing may
			    // use.
			    sm.setWorkRemaining(85);
			    if (!remoteConnection.sameRepository(WorkspaceConnection.this)) {
				RemoteRepoDescriptor newDesc = RemoteRepoDescriptorUtils.getRemoteDescriptor(
					WorkspaceConnection.this.teamRepository(), sm.newChild(5));
				if (sourceRepoDescriptor != null
					&& newDesc.getAuthToken().getTruth().equals(
					    sourceRepoDescriptor.getAuthToken().getTruth())) {
				    // authEx is always set here, because a second pass is reached only through the
				    // InvalidAuthenticationTokenException handler, which assigns it after
				    // sourceRepoDescriptor was set.
				    throw authEx;
				}
				sourceRepoDescriptor = newDesc;
			    }
			    try {
				WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
				// Add the operation configuration info from the delivery data
				// which was created using the process configuration of the target workspace.
				deltaParameter.setOpConfigInfo(operation.getOperationConfigurationInfo());
				// Uses the target's own delta parameter, which requires the target connection to
				// be a WorkspaceConnection as well.
				WorkspaceRefreshParameter targetDeltaParameter = ((WorkspaceConnection) targetWorkspace)
					.getDeltaParameter();
				IObjectsResponse resp = service.deliverCombined((IWorkspaceHandle) workspace.getResolvedWorkspace()
					.getItemHandle(), sourceRepoDescriptor, (IWorkspaceHandle) targetWorkspace.getResolvedWorkspace()
					.getItemHandle(), baselines, outgoingChangeSets, deltaParameter,
					targetDeltaParameter, getSyncTimes(syncInfo), monitorFor(sm));
				sm.done();
				return resp;
			    } catch (InvalidAuthenticationTokenException e) {
				// A null descriptor means both workspaces share one repository, so there is no
				// token to refresh and the error propagates.
				if (sourceRepoDescriptor == null)
				    throw e;

				// if auth token was wrong force refresh
				RemoteRepoDescriptorUtils.resetRemoteDescriptor(WorkspaceConnection.this.teamRepository());
				authEx = e;
			    } catch (DeliveryIntroducesConflictsException e) {
				// May replace the conflict with a more specific exception; if it returns normally,
				// the original exception is rethrown.
				checkForHistoryReordering(workspace, targetWorkspace, baselines, outgoingChangeSets, sm, e);
				throw e;
			    } catch (NWayConflictUnsupportedException e) {
				checkForHistoryReordering(workspace, targetWorkspace, baselines, outgoingChangeSets, sm, e);
				throw e;
			    }
			}
		    }

		    // Throws only when the server names a component and the target has no incoming change
		    // sets for it. Delivering all outgoing work then gives
		    // DeliveryRequiresHistoryReorderingException carrying the component handle, and
		    // delivering part of it gives a conflict exception that asks to deliver everything and
		    // wraps the cause. With incoming change sets it returns quietly.
		    private void checkForHistoryReordering(IWorkspaceConnection workspace,
			    IWorkspaceConnection targetWorkspace, IBaselineHandle[] baselines,
			    IChangeSetHandle[] outgoingChangeSets, SubMonitor sm, IItemInfoException cause)
			    throws TeamRepositoryException, DeliveryRequiresHistoryReorderingException {
			// look for particular cases related to history reordering: incoming changesets or incoming baselines
			// require prior workspace refresh to accept
			if (cause.getInfo() != null) {
			    IComponentHandle comp = cause.getInfo().getComponent();
			    IChangeHistorySyncReport sr = workspace.compareTo(targetWorkspace, 0, Collections.EMPTY_LIST, sm
				    .newChild(5));

			    boolean hasIncoming = hasIncoming(sr, comp);
			    boolean deliveringAllOutgoing = deliveringAllOutgoing(comp, sr, baselines, outgoingChangeSets, sm
				    .newChild(20));

			    if (!hasIncoming && deliveringAllOutgoing) {
				IComponent component = (IComponent) teamRepository().itemManager().fetchCompleteItem(comp,
					0, sm.newChild(4));
				String componentName = component.getName();

				DeliveryRequiresHistoryReorderingException drhre = new DeliveryRequiresHistoryReorderingException(
					NLS.bind(Messages.WorkspaceConnection_Requires_Reordering, componentName));
				drhre.setData(comp);
				throw drhre;
			    } else if (!hasIncoming && !deliveringAllOutgoing) {
				IComponent component = (IComponent) teamRepository().itemManager().fetchCompleteItem(comp,
					0, sm.newChild(4));
				String componentName = component.getName();
				throw new DeliveryIntroducesConflictsException(NLS.bind(
					Messages.WorkspaceConnection_TRY_DELIVER_ALL_OUTGOING, componentName), (TeamRepositoryException) cause);
			    }
			}
		    }

		    private boolean hasIncoming(IChangeHistorySyncReport sr, IComponentHandle comp) {
			return !sr.incomingChangeSets(comp).isEmpty();
		    }

		    // Returns false only when a specified outgoing baseline differs from the latest one
		    // and the latest holds change sets it lacks; every other path falls back to comparing
		    // change sets.
		    private boolean deliveringAllOutgoing(IComponentHandle component, IChangeHistorySyncReport sr,
			    IBaselineHandle[] baselines, IChangeSetHandle[] outgoingChangeSets, SubMonitor monitor)
			    throws TeamRepositoryException {

			List<IBaselineHandle> outgoingBaselines = sr.outgoingBaselines(component);
			if (outgoingBaselines.isEmpty()) {
			    return checkChangesOnly(component, sr, outgoingChangeSets);
			}

			Set<UUID> outgoingBaselineIds = ConfigUtil.getItemIds(sr.outgoingBaselines(component));
			Set<UUID> specifiedBaselineIds = ConfigUtil.getItemIds(Arrays.asList(baselines));

			// are there any baselines to compare?
			specifiedBaselineIds.retainAll(outgoingBaselineIds);
			if (specifiedBaselineIds.isEmpty()) {
			    return checkChangesOnly(component, sr, outgoingChangeSets);
			}

			// take first delivered baseline and compare to last outgoing baseline
			IBaselineHandle outgoingBaseline = (IBaselineHandle) IBaseline.ITEM_TYPE.createItemHandle(
				specifiedBaselineIds.iterator().next(), null);

			// we only care about the case where there are more than 1 outgoing baselines
			if (outgoingBaselines.size() <= 1) {
			    // may still need to test for outgoing changes
			    return checkChangesOnly(component, sr, outgoingChangeSets);
			}

			// optimization: first baseline may already be latest
			IBaselineHandle latest = outgoingBaselines.get(0);
			// Index 0 of the report's outgoing baselines is taken as the latest.
			if (latest.sameItemId(outgoingBaseline)) {
			    // fallback to outgoing changesets
			    return checkChangesOnly(component, sr, outgoingChangeSets);
			}

			// compare the first outgoing baseline to latest outgoing baseline
			IBaselineConnection current = workspaceManager.getBaselineConnection(outgoingBaseline, monitor
				.newChild(5));
			// Incoming change sets here are in the latest outgoing baseline but not in the chosen
			// one.
			IChangeHistorySyncReport compareBaselines = current.compareTo(latest, monitor.newChild(5));
			if (compareBaselines.incomingChangeSets().isEmpty())
			    return checkChangesOnly(component, sr, outgoingChangeSets);

			return false;
		    }

		    // True when every outgoing change set of the component in the report is among those
		    // delivered; extra delivered change sets do not matter, and a component with no
		    // outgoing change sets gives true.
		    private boolean checkChangesOnly(IComponentHandle component, IChangeHistorySyncReport sr,
			    IChangeSetHandle[] outgoingChangeSets) {
			Set<UUID> delivering = ConfigUtil.getItemIds(Arrays.asList(outgoingChangeSets));
			Set<UUID> outgoingCs = ConfigUtil.getItemIds(sr.outgoingChangeSets(component));
			return delivering.containsAll(outgoingCs);
		    }

		}, remoteConnection, syncReport, baselines, outgoingChangeSets, result, p);
	    }
	});
	operation.processExec(progress.newChild(95));
	log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " deliver() ends"); //$NON-NLS-1$ //$NON-NLS-2$
	return result;
    }

    @Override
    public IOperationReport runDeliver(IWorkspaceDeliverRunnable runnable, IWorkspaceConnection remoteConnection,
	    IChangeHistorySyncReport syncReport, List<IBaselineHandle> baselineHandles,
	    List<IChangeSetHandle> outgoingChangeSets, List<IComponentLockReport> componentLockReports,
	    IProgressMonitor monitor) throws TeamRepositoryException {
	// Orders the change sets as in the report and rejects any not outgoing there, before any lock
	// is taken.
	List sortedChangeSetHandles = checkAgainstReport(syncReport, false, outgoingChangeSets, teamRepository());
	SubMonitor sm = SubMonitor.convert(monitor, 100);

	final ContextLock lock = new ContextLock();
	addToLock(lock, (ChangeHistorySyncReport) syncReport, baselineHandles, sortedChangeSetHandles, true,
		sm.newChild(9));

	// Held until the outer finally, covering the server call and both refreshes.
	lock.acquire(sm.newChild(1));

	log("Workspace " + workspaceHandle.getItemId().getUuidValue() + " deliver() begins"); //$NON-NLS-1$ //$NON-NLS-2$

	boolean streamLockedException = false;

	try {
	    ((WorkspaceConnection) remoteConnection).validate();

	    validate();

	    WorkspaceHandle remoteWorkspaceHandle = (WorkspaceHandle) remoteConnection.getResolvedWorkspace();

	    // delivery: first a deliver is done on the server, while abstracting away whether this is
	    // a local or remote (i.e. replicated) deliver.
	    IObjectsResponse response = runnable.deliver(this, remoteConnection, baselineHandles
		    .toArray(new BaselineHandle[baselineHandles.size()]), (IChangeSetHandle[]) sortedChangeSetHandles
		    .toArray(new ChangeSetHandle[sortedChangeSetHandles.size()]), sm.newChild(75));
	    // The first client object of the response is taken as the delivery result.
	    WorkspaceDeliveryResult result = (WorkspaceDeliveryResult) response.getClientObjects()[0];

	    if (result.getOpConfigInfo() != null) {
		remoteConnection.teamRepository().itemManager().applyItemUpdates(
			Collections.singletonList(result.getOpConfigInfo()));
	    }
	    remoteConnection.teamRepository().itemManager().applyItemUpdates(result.getItems());
	    // after items have been applied, free the memory they hold
	    result.unsetItems();

	    // Guards only the local refresh, the deliver event and the target hierarchy cache refresh;
	    // it is released before the target refresh.
	    acquire();
	    WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
	    try {
		// The local refresh result is applied only when both workspaces live in one repository.
		if (sameRepository(remoteConnection)) {
		    refresh(result.getRefreshResult(), deltaParameter, sm.newChild(3));
		}
		sendDeliverEvent("com.ibm.team.scm.ChangeHistoryEvent.Deliver", new ArrayList<IBaselineHandle>( //$NON-NLS-1$
			baselineHandles), sortedChangeSetHandles, remoteWorkspaceHandle);
		((WorkspaceConnection) remoteConnection).refreshComponentHierarchyCache(null, sm.newChild(3));
	    } finally {
		release();
	    }

	    ((WorkspaceConnection) remoteConnection).refresh(result.getTargetRefreshResult(), deltaParameter, sm
		    .newChild(2));

	    // Reports are added to the caller's list, which deliver returns after the operation has
	    // run.
	    if (result.getLocksToRelease() != null) {
		for (ComponentLocks cl : result.getLocksToRelease().getComponentLocks()) {
		    componentLockReports.add(new ComponentReport(cl));
		}
	    }

	    return response.getOperationReport();
	} catch (ItemNotFoundException e) {
	    // add more info to the exception for more troubleshooting
	    throw expandItemNotFoundDetails(e);
	} catch (StreamLockedException e) {
	    streamLockedException = true;
	    throw e;
	} finally {
	    // Released on every outcome; after a StreamLockedException the target is refreshed once
	    // the lock is gone.
	    lock.release();
	    if (streamLockedException) {
		// refresh target workspace so that its cache (if it has one) will reflect new lock state
		remoteConnection.refresh(sm);
	    }
	    sm.done();
	}
    }

    /**
     * Throws IllegalArgumentException for a null element, an element that is not an
     * IChangeSetHandle, or a second handle with the same item id; the raw iterator lets the type
     * check run on unchecked input.
     */
    private static Set<UUID> checkForDuplicates(Collection<IChangeSetHandle> changeSets) {
	Set<UUID> result = new HashSet<UUID>();
	for (Iterator it = changeSets.iterator(); it.hasNext();) {
	    Object element = it.next();
	    if ((element == null) || !(element instanceof IChangeSetHandle))
		throw new IllegalArgumentException();
	    if (!result.add(((IChangeSetHandle) element).getItemId()))
		throw new IllegalArgumentException();
	}
	return result;
    }

    /**
     * Returns the requested change sets in the order of the report list, not the request:
     * requesting [C, A] against outgoing [A, B, C] gives [A, C]. An empty request gives an empty
     * list. A requested id missing from the report fails, with ChangeSetsNotOutgoingException when
     * checking outgoing.
     */
    public static List<IChangeSetHandle> checkAgainstReport(IChangeHistorySyncReport report, boolean incoming,
	    List<IChangeSetHandle> changeSets, ITeamRepository teamRepository) throws TeamRepositoryException {
	// get the item ids for all the requested change sets and check that there are no duplicates
	Set<UUID> uniqueCsIds = checkForDuplicates(changeSets);

	// now sort out the change sets from the report that appear in the list requested
	Set<UUID> reportCsIds = new HashSet<UUID>();
	List sortedCsHandles = new ArrayList<IChangeSetHandle>(changeSets.size());
	List reportList = incoming ? report.incomingChangeSets() : report.outgoingChangeSets();
	for (Iterator it = reportList.iterator(); it.hasNext();) {
	    IChangeSetHandle csh = (IChangeSetHandle) it.next();
	    reportCsIds.add(csh.getItemId());

	    // only the change sets requested
	    if (uniqueCsIds.contains(csh.getItemId())) {
		sortedCsHandles.add(csh);
	    }
	}

	// now check that all of the ids requested appear in the report (meaning that no ids in the request list
	// were not in the report)
	if (!reportCsIds.containsAll(uniqueCsIds)) {
	    Set notContainedIds = new HashSet<UUID>(uniqueCsIds);
	    notContainedIds.removeAll(reportCsIds);
	    String msg;
        if (incoming) {
            msg = Messages.WorkspaceConnection_1;
        } else {
            msg = Messages.WorkspaceConnection_2;
        }
        if (! incoming) {            
            throw new ChangeSetsNotOutgoingException(teamRepository, msg);
        }
        else {
            throw new TeamRepositoryException(teamRepository, msg);
        }
	}

	return sortedCsHandles;
    }

    private void checkLocal(IChangeHistorySyncReport syncReport, IWorkspaceHandle localHandle, IProgressMonitor monitor)
	    throws TeamRepositoryException {
	monitor.beginTask("", 100); //$NON-NLS-1$
	IWorkspaceHandle reportLocalHandle = ((ChangeHistorySyncReport) syncReport).getLocal();
	if (reportLocalHandle == null) {
	    throw new SyncReportInappropriateException(teamRepository(), Messages.WorkspaceConnection_3);
	}
	// Both workspaces are fetched only to name them in the error, with half the monitor each.
	if (!reportLocalHandle.sameItemId(localHandle)) {
	    IWorkspace reportWorkspace = (IWorkspace) teamRepository().itemManager().fetchCompleteItem(
		    reportLocalHandle, 0, new SubProgressMonitor(monitor, 50));
	    IWorkspace workspace = (IWorkspace) teamRepository().itemManager().fetchCompleteItem(localHandle,
		    0, new SubProgressMonitor(monitor, 50));
	    String message = NLS.bind(Messages.WorkspaceConnection_4, new Object[] { reportWorkspace.getName(),
		    workspace.getName() });
	    throw new SyncReportInappropriateException(teamRepository(), message);
	}
	monitor.done();
    }

    private IWorkspaceHandle checkedGetRemote(IChangeHistorySyncReport syncReport, IWorkspaceConnection connection)
	    throws TeamRepositoryException {
	IWorkspaceHandle remote = ((ChangeHistorySyncReport) syncReport).getRemote();
	if (remote == null) {
	    throw new SyncReportInappropriateException(teamRepository(), Messages.WorkspaceConnection_5);
	}
	// The same message covers a missing and a mismatched remote.
	if (!remote.sameItemId(connection.getResolvedWorkspace())) {
	    throw new SyncReportInappropriateException(teamRepository(), Messages.WorkspaceConnection_5);
	}
	return remote;
    }

}
