/*
 * Refreshes a list of compare-to nodes, rerunning the comparison only for nodes whose compare
 * flags or connection sync IDs have changed. For each such node, execute resets the owners, then
 * runs one of three queries (custom, active change sets or change history) to fill the outgoing
 * and incoming change set handles. It then rebuilds the child items, resolves the from and to
 * bases, and records the new flags and sync IDs so that a later run can skip the node.
 * computeItemsAndChildren must be called first to supply the nodes and the query context that
 * every step shares. Each node gets 100 progress units, split 5/85/5/5.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ChangeInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CompareInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentFlowUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncIDWorkspace;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.CompareToNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.MultiComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.WorkspaceComparisonFlags;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CompareToOperation extends FileSystemOperation {

	/**
	 * The nodes to refresh; execute casts each element to CompareToNode, so any other element type
	 * throws ClassCastException.
	 */
	List elements;
	/**
	 * Shared by every step: it supplies the cache used to fetch baselines and receives the
	 * new-state, added and removed notifications.
	 */
	IQueryContext context;

	public CompareToOperation(DilemmaHandler dilemmaHandler) {
		super(dilemmaHandler);
	}

	/**
	 * Only stores the inputs. The work happens in execute, which calls elements.size() straight
	 * away, so execute throws NullPointerException if this was never called.
	 */
	public void computeItemsAndChildren(List elements, IQueryContext context) {
		this.elements = elements;
		this.context = context;
	}

	protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		long start = 0;
		if (ModelUtil.TRACE_REFRESH) {
			start = ModelUtil.logBegin("CompareToNode.computeItemsAndChildren"//
					+ " elements size " + elements.size());
		}
		try {
			monitor.beginTask(//
					Messages.CompareToNode_4 ,//
					elements.size() * 100);

			Iterator iter = elements.iterator();
			while (iter.hasNext()) {
				CompareToNode node = (CompareToNode) iter.next();
				// Are there any new flags
				int newFlags = ((ComponentSyncModel) node.model.getComponentSyncModel()).getCompareToFlags();
				int oldFlags = node.compareToFlags;
				SyncIDWorkspace[] vTimes = refreshConnections(node);
				// A node is recomputed when its stored flags differ from the model's current ones,
				// or when refreshConnections returns an array. That happens for custom queries,
				// for an endpoint that is not a flow node connection, or for changed sync IDs.
				if (newFlags != oldFlags || vTimes != null) {
					// update workspace owners
					updateWorkspaceOwners(node, context, new SubProgressMonitor(monitor, 5));
					// A custom query takes precedence; otherwise useActiveChangeSetsQuery chooses
					// between active change sets and a full change history comparison.
					if (node.customQuery) {
						compareCustomQuery(node, context, new SubProgressMonitor(monitor, 85));
					} else if (useActiveChangeSetsQuery(node)) {
						activeChangeSetsQuery(node, context, new SubProgressMonitor(monitor, 85));
					} else {
						compareChangeHistoryQuery(node, context, new SubProgressMonitor(monitor, 85));
					}
					// Must follow the query, because it turns the handles that the query just set
					// into child items.
					update(node, context, new SubProgressMonitor(monitor, 5));
					// need to set the basis and the baselines
					updateBasis(node, context, new SubProgressMonitor(monitor, 5));
					node.fromWorkspaceNode.updateConflictItems();
					// update the vTimes and the compare to flags
					updateVTimes(node, vTimes, newFlags);
				}
			}
		} finally {
			monitor.done();
			if (ModelUtil.TRACE_REFRESH) {
				ModelUtil.logEnd("CompareToNode.computeItemsAndChildren", start);
			}
		}
	}

	/**
	 * A null vTimes means the connections are unchanged, so the previous sync IDs are kept; the
	 * flags are stored either way. Index 0 is the from side and index 1 the to side, as
	 * refreshConnections builds them.
	 */
	void updateVTimes(CompareToNode src, SyncIDWorkspace[] vTimes, int flags) {
		if (vTimes != null) {
			src.vTimeFrom = vTimes[0];
			src.vTimeTo = vTimes[1];
		}
		src.compareToFlags = flags;
	}

	/**
	 * Sets the from and to basis of the compareTo.
	 * The bases are taken from the change report if it exists.
	 * If the change report doesn't exist, the bases of the workspace connections are used.
	 * 
	 * @param src
	 * @param context
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	void updateBasis(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.CompareToNode_6, 2);
		try {
			ComponentSyncInfo info = src.model.getComponentSyncInfo();
			// With no sync info there is no component to look up, so both bases are cleared and
			// nothing is fetched.
			if (info == null) {
				src.fromBasis = null;
				src.toBasis = null;
				return;
			}
			IChangeHistorySyncReport report = src.changeHistorySyncReport;
			IBaselineHandle fromBasis = null;
			IBaselineHandle toBasis = null;
			// These default repositories are used with the report's bases; when a basis is read
			// from a workspace connection, that connection's repository replaces them.
			ITeamRepository fromRepo = ComponentSyncUtil.getTeamRepository2(src.fromWorkspaceNode);
			ITeamRepository toRepo = ComponentSyncUtil.getTeamRepository2(src.toWorkspaceNode);
			if (report == null) {
				// Only a workspace connection can supply a basis here; any other connection type,
				// or a component missing from the workspace, leaves that side null.
				if (src.teamPlaceFrom instanceof IWorkspaceConnection) {
					try {
						IWorkspaceConnection workspaceConnection = (IWorkspaceConnection) src.teamPlaceFrom;
						fromBasis = workspaceConnection.getComponentInfo(info.getComponent()).basis();
						fromRepo = workspaceConnection.teamRepository();
					} catch (ComponentNotInWorkspaceException e) {
						// ignore on purpose
					}
				}
				if (src.teamPlaceTo instanceof IWorkspaceConnection) {
					try {
						IWorkspaceConnection workspaceConnection = (IWorkspaceConnection) src.teamPlaceTo;
						toBasis = workspaceConnection.getComponentInfo(info.getComponent()).basis();
						toRepo = workspaceConnection.teamRepository();
					} catch (ComponentNotInWorkspaceException e) {
						// ignore on purpose
					}
				}
			} else {
				// The report maps are keyed by component, so a component missing from a map gives
				// a null basis on that side.
				fromBasis = (IBaselineHandle) report.localBases().get(info.getComponent());
				toBasis = (IBaselineHandle) report.remoteBases().get(info.getComponent());
			}
			// The basis handle is resolved to a full baseline through the context cache, using one
			// of the two progress units per side.
			if (fromBasis != null) {
				src.fromBasis = (IBaseline) context.getCache().fetchCurrent(fromRepo, fromBasis, progress.newChild(1));
			} else {
				src.fromBasis = null;
			}
			if (toBasis != null) {
				src.toBasis = (IBaseline) context.getCache().fetchCurrent(toRepo, toBasis, progress.newChild(1));
			} else {
				src.toBasis = null;
			}
		} finally {
			monitor.done();
		}
	}

	void updateWorkspaceOwners(CompareToNode src, IQueryContext context, IProgressMonitor monitor) {
		monitor.beginTask(Messages.CompareToNode_7, 100);
		try {
			// update owners of workspaces
			src.fromOwnerHandle = CompareToNode.getOwner(src.from);
			src.toOwnerHandle = CompareToNode.getOwner(src.to);
			// clean up the old ones
			src.clean(context.getCache(), monitor);

			src.fromWorkspaceNode.update(src.outgoingFileChangeSets, src.outgoingBaselines, src.from, src.fromOwner);
			src.toWorkspaceNode.update(src.incomingFileChangeSets, src.incomingBaselines, src.to, src.toOwner);

			// Tells the context that the node has new state, before the query changes its
			// contents.
			context.newState(src);
		} finally {
			monitor.done();
		}

	}

	void update(CompareToNode src, IQueryContext context, IProgressMonitor monitor) {
		monitor.beginTask(Messages.CompareToNode_8, 100);
		try {
			// Works on copies and assigns them back only after both CompareToNode.update calls
			// return, so an exception leaves the node's lists as they were.
			List outgoingFileChangeSets = new ArrayList(src.outgoingFileChangeSets);
			List incomingFileChangeSets = new ArrayList(src.incomingFileChangeSets);
			// Only the child items need to be updated everything else is taken care of.
			CompareToNode.update(outgoingFileChangeSets, src.outgoingChangeSetHandles, src.teamPlaceFrom,
					src.fromWorkspaceNode, context);
			CompareToNode.update(incomingFileChangeSets, src.incomingChangeSetHandles, src.teamPlaceTo, src.toWorkspaceNode, context);
			src.outgoingFileChangeSets = outgoingFileChangeSets;
			src.incomingFileChangeSets = incomingFileChangeSets;
			// Set the child items of the from and to workspaces
			src.fromWorkspaceNode.update(src.outgoingFileChangeSets, src.outgoingBaselines, src.from, src.fromOwner);
			src.toWorkspaceNode.update(src.incomingFileChangeSets, src.incomingBaselines, src.to, src.toOwner);
			// Re- create the list of the member compare objects
			List newChangeSets = new ArrayList();
			newChangeSets.addAll(src.incomingFileChangeSets);
			newChangeSets.addAll(src.outgoingFileChangeSets);
			src.children[0] = newChangeSets;
		} finally {
			monitor.done();
		}
	}

	boolean useActiveChangeSetsQuery(CompareToNode src) throws TeamRepositoryException {
		// Do not use active change sets if there is a custom query
		if (src.customQuery) {
			return false;
		}
		// Decision order: a baseline connection on either side gives false. The same connection on
		// both sides gives true, since there is nothing else to compare against. If the component
		// is missing from either side, the result is true; if both sides have it, the result is
		// false and a change history comparison is used. For example, two different workspaces
		// that both contain the component return false.
		if ((src.teamPlaceFrom instanceof IBaselineConnection) || (src.teamPlaceTo instanceof IBaselineConnection)) {
			return false;
		}
		if (src.teamPlaceFrom == src.teamPlaceTo) {
			return true;
		}
		ComponentSyncInfo info = src.model.getComponentSyncInfo();
		IComponentHandle component = info.getComponent();
		boolean existsLocal = ModelUtil.hasComponent(src.teamPlaceFrom, component);
		boolean existsRemote = ModelUtil.hasComponent(src.teamPlaceTo, component);
		if (!existsLocal || !existsRemote) {
			return true;
		}
		return false;
	}

	SyncIDWorkspace[] refreshConnections(CompareToNode src) throws TeamRepositoryException{
		// Connections can change if they are forward streams
		// The forward stream changes if the parent snapshot of the from connection changes.
		// Check if the newly computed connections are different from the current ones
		// If so then update all of the components
		IFlowNodeConnection from = null;
		IFlowNodeConnection to = null;
		if (src.teamPlaceFrom instanceof IFlowNodeConnection) {
			from = (IFlowNodeConnection) src.teamPlaceFrom;
		}
		if (src.teamPlaceTo instanceof IFlowNodeConnection) {
			to = (IFlowNodeConnection) src.teamPlaceTo;
		}

		// A sync ID snapshot is taken for each flow node connection; other connection types get
		// null.
		SyncIDWorkspace vTimeFrom = from != null ? new SyncIDWorkspace(from) : null;
		SyncIDWorkspace vTimeTo = to != null ? new SyncIDWorkspace(to) : null;

		// Returns null only for a non-custom query where both sides are flow nodes whose sync IDs
		// equal the stored ones. Otherwise the array is returned, possibly with null slots, which
		// forces a recompute.
		if (!src.customQuery //
				&& vTimeFrom != null && vTimeFrom.equals(src.vTimeFrom) //
				&& vTimeTo != null && vTimeTo.equals(src.vTimeTo)) {
			return null;
		}
		return new SyncIDWorkspace[]{vTimeFrom, vTimeTo};
	}

	/**
	 * Queries the active change sets of the from and to workspaces and
	 * stores the conflict reports of the from workspace.
	 * 
	 * @param src
	 * @param context
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	void activeChangeSetsQuery(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, Messages.CompareToNode_9, 100);
		try {
			IWorkspaceConnection teamPlaceFrom = ComponentSyncContext.checkWorkspaceConnection(src.teamPlaceFrom);
			IWorkspaceConnection teamPlaceTo = ComponentSyncContext.checkWorkspaceConnection(src.teamPlaceTo);
			// The from workspace is read-locked while its active change sets and cached sync data
			// are read; the finally block releases the lock even on failure.
			FlowNodeLock workspaceReadLock = WorkspaceLockUtil.acquireRead(teamPlaceFrom, progress.newChild(1));
			try {
				ComponentSyncInfo info = src.model.getComponentSyncInfo();
				src.componentFlowType = ComponentFlowUtil.getComponentFlowType(info);
				// use the local active changesets
				src.outgoingChangeSetHandles = teamPlaceFrom.activeChangeSets(info.getComponent());
				SyncCache.SyncDataWorkspace data = SyncCache.get().fetch(teamPlaceFrom, progress.newChild(99));
				// Save the local conflicts
				src.conflictReport = data.conflictReport;
				src.logicalConflictReport = data.logicalConflictReport;
				// Clearing the report makes updateBasis fall back to the workspace connections'
				// own bases.
				src.changeHistorySyncReport = null;
				src.freeFlightLogicalConflictReport = null;
			} finally {
				WorkspaceLockUtil.release(workspaceReadLock);
			}
			// different workspace just get all the active change sets from the other workspace
			if (teamPlaceTo != teamPlaceFrom) {
				// The instanceof check fails only for a null connection, which gives an empty
				// list.
				src.incomingChangeSetHandles = (teamPlaceTo instanceof IWorkspaceConnection) ? //
				teamPlaceTo.activeChangeSets(src.model.getComponent()) : //
						Collections.EMPTY_LIST;
			} else {
				src.incomingChangeSetHandles = Collections.EMPTY_LIST;
			}
			// The active change set view has no baseline groups, so the old groups are reported as
			// removed and replaced with empty lists.
			context.setRemoved(src.incomingBaselines);
			context.setRemoved(src.outgoingBaselines);
			src.incomingBaselines = Collections.EMPTY_LIST;
			src.outgoingBaselines = Collections.EMPTY_LIST;
		} finally {
			monitor.done();
		}
	}

	/*
	 * Whether the component is new on the from side (3) or on the to side (5) of the flow
	 */
	boolean useNewComponentQuery(CompareToNode src) throws TeamRepositoryException {
		ComponentSyncInfo info = src.model.getComponentSyncInfo();
		// With no sync info there is no flow type to test, so the answer is false.
		if (info == null) {
			return false;
		}
		int type = ComponentFlowUtil.getComponentFlowType(info);
		if (type == 3 //
				|| type == 5) {
			return true;
		}
		return false;
	}

	void newComponentQuery(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(Messages.CompareToNode_10, 100);
		try {
			ComponentSyncInfo info = src.model.getComponentSyncInfo();
			// The caller must have sync info and a flow type of 3 or 5; anything else throws
			// IllegalArgumentException.
			if (info == null) {
				throw new IllegalArgumentException();
			}
			src.componentFlowType = ComponentFlowUtil.getComponentFlowType(info);
			IConnection connection = null;
			switch (src.componentFlowType) {
				case 3:
					connection = src.teamPlaceFrom;
					break;
				case 5:
					connection = src.teamPlaceTo;
					break;
				default:
					throw new IllegalArgumentException();
			}
			List changeSets = new ArrayList();
			// Reads the recent history of the side that has the component and collects the change
			// set of each entry.
			IChangeHistory changeHistory = ModelUtil.changeHistory(connection, info.getComponent());
			List recent = changeHistory.recent(new SubProgressMonitor(monitor, 100));
			Iterator iRecent = recent.iterator();
			while (iRecent.hasNext()) {
				IChangeHistoryEntryChange entry = (IChangeHistoryEntryChange) iRecent.next();
				changeSets.add(entry.changeSet());
			}
			List outgoing;
			List incoming;
			// The change sets become outgoing when they come from the from side and incoming
			// otherwise; the other direction is left empty.
			if (connection == src.teamPlaceFrom) {
				outgoing = changeSets;
				incoming = Collections.EMPTY_LIST;
			} else {
				outgoing = Collections.EMPTY_LIST;
				incoming = changeSets;
			}
			src.outgoingChangeSetHandles = outgoing;
			src.incomingChangeSetHandles = incoming;
		} finally {
			monitor.done();
		}
	}

	void compareCustomQuery(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		long start = 0;
		if (ModelUtil.TRACE_REFRESH) {
			start = ModelUtil.logBegin(Messages.CompareToNode_11);
		}
		monitor.beginTask(Messages.CompareToNode_12, 100);
		try {
			// The parent context is assumed to be a MultiComponentSyncContext; any other type
			// throws ClassCastException.
			MultiComponentSyncContext mcsc = (MultiComponentSyncContext) src.model.getParentContext();
			ChangeInput changeInput = mcsc.getChangeInput();
			// If the input is not a CompareInput, nothing is set, and the handles keep their
			// previous values.
			if (changeInput instanceof CompareInput) {
				CompareInput input = (CompareInput) changeInput;
				if (!input.useCustomQuery()) {
					throw new IllegalArgumentException("Must be a custom query");
				}
				// Clearing the report makes updateBasis use the connections' own bases.
				src.changeHistorySyncReport = null;
				src.freeFlightLogicalConflictReport = null;
				// The boolean picks the direction: true gives the outgoing changes and false gives
				// the incoming ones.
				src.outgoingChangeSetHandles = mcsc.getCustomChanges(src.component, true);
				src.incomingChangeSetHandles = mcsc.getCustomChanges(src.component, false);
			}
		} finally {
			monitor.done();
			if (ModelUtil.TRACE_REFRESH) {
				ModelUtil.logEnd("CompareToNode.compareCustomQuery", start);
			}
		}
	}

	/*
		Once the query is computed, the following fields in the compareToNode are set:
		compareToFlags
		changeHistorySyncReport
		outgoingChangeSetHandles
		incomingChangeSetHandles
		outgoingBaselines, incomingBaselines and conflict reports if both are IWorkspaceConnections
	*/
	void compareChangeHistoryQuery(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		long start = 0;
		if (ModelUtil.TRACE_REFRESH) {
			start = ModelUtil.logBegin("CompareToNode.compareChangeHistoryQuery");
		}
		SubMonitor progress = SubMonitor.convert(monitor, Messages.CompareToNode_16, 100);
		try {
			// A pair of workspaces uses cached flow data and also gets baseline groups and
			// conflict reports. Any other pair gets a direct comparison of change sets only.
			boolean allWorkspaces = (src.teamPlaceFrom instanceof IWorkspaceConnection) && (src.teamPlaceTo instanceof IWorkspaceConnection);
			FlowNodeLock workspaceLock = null;
			// The read lock is taken only when the from side is a workspace, and it is released in
			// the inner finally only if it was acquired.
			if (src.teamPlaceFrom instanceof IWorkspaceConnection) {
				workspaceLock = WorkspaceLockUtil.acquireRead(src.teamPlaceFrom, progress.newChild(5));
			}
			try {
				ComponentSyncInfo info = src.model.getComponentSyncInfo();
				src.componentFlowType = ComponentFlowUtil.getComponentFlowType(info);
				IComponent component = src.component;

				int flags;
				SyncCache.SyncDataFlow dataFlow = null;
				IChangeHistorySyncReport report;
				if (allWorkspaces) {
					// use fetch to cache result
					flags = ((ComponentSyncModel) src.model.getComponentSyncModel()).getCompareToFlags();
					dataFlow = SyncCache.get().fetch(//
							(IWorkspaceConnection) src.teamPlaceFrom, //
							(IWorkspaceConnection) src.teamPlaceTo, //
							flags, progress.newChild(30));
					report = dataFlow.syncReport;
				} else {
					flags = WorkspaceComparisonFlags.CHANGE_SET_COMPARISON_ONLY;
					report = ModelUtil.compareTo(src.teamPlaceFrom, src.teamPlaceTo, flags, component, progress.newChild(50));
				}
				// execute later overwrites this value through updateVTimes with the model's flags.
				// That also applies when the direct comparison used the change-set-only flags.
				src.compareToFlags = flags;
				src.changeHistorySyncReport = report;
				src.incomingChangeSetHandles = new ArrayList();
				src.outgoingChangeSetHandles = new ArrayList();
				// Workspace pairs use the after-basis lists; other pairs take every change set the
				// report holds for the component.
				if (allWorkspaces) {
					src.outgoingChangeSetHandles = new ArrayList(report.outgoingChangeSetsAfterBasis(component));
					src.incomingChangeSetHandles = new ArrayList(report.incomingChangeSetsAfterBasis(component));
				} else {
					src.outgoingChangeSetHandles = new ArrayList(report.outgoingChangeSets(component));
					src.incomingChangeSetHandles = new ArrayList(report.incomingChangeSets(component));
				}
				// handle case of baseline, in which case localComponents() return nothing
				if (report.localComponents().isEmpty() && (src.teamPlaceTo instanceof IBaselineConnection)) {
					src.outgoingChangeSetHandles.addAll(report.outgoingChangeSets());
					src.incomingChangeSetHandles.addAll(report.incomingChangeSets());
				}
				if (allWorkspaces) {
					// New baseline groups are built against the common ancestor that both sides
					// share, merged with the old groups, and then swapped in. The context is told
					// which groups were removed and which were added.
					List newBaselineHandles = report.outgoingBaselines(component);
					List baselines = new ArrayList(src.outgoingBaselines);
					IBaselineHandle oldestAncestor = report.commonBaseline(component);
					List newBaselines = //
					ComponentBaselineUtil.createBaselineGroups(newBaselineHandles, //
							src.fromWorkspaceNode, //
							oldestAncestor, //
							progress.newChild(10));
					ComponentBaselineUtil.updateBaselineGroups(baselines, newBaselines);
					context.setRemoved(src.outgoingBaselines);
					src.outgoingBaselines = newBaselines;
					context.setAdded(src.outgoingBaselines);

					newBaselineHandles = report.incomingBaselines(component);
					newBaselines = //
					ComponentBaselineUtil.createBaselineGroups(newBaselineHandles, //
							src.toWorkspaceNode, //
							oldestAncestor, //
							progress.newChild(10));
					baselines = new ArrayList(src.incomingBaselines);
					ComponentBaselineUtil.updateBaselineGroups(baselines, newBaselines);
					context.setRemoved(src.incomingBaselines);
					src.incomingBaselines = newBaselines;
					context.setAdded(src.incomingBaselines);
					// Slot 1 holds the baselines, outgoing first and then incoming, alongside the
					// change sets in slot 0.
					List children = new ArrayList();
					children.addAll(src.outgoingBaselines);
					children.addAll(src.incomingBaselines);
					src.children[1] = children;
					IWorkspaceConnection wcFrom = (IWorkspaceConnection) src.teamPlaceFrom;

					// Conflict reports come from the cached data of the from workspace; the
					// free-flight report comes from the flow data fetched above, which this branch
					// always has.
					SyncCache.SyncDataWorkspace data = SyncCache.get().fetch(wcFrom, progress.newChild(20));
					src.conflictReport = data.conflictReport;
					src.logicalConflictReport = data.logicalConflictReport;
					src.freeFlightLogicalConflictReport = dataFlow.freeFlightLogicalConflictReport;
				} else {
					// For non-workspace pairs, only the free-flight report is cleared; the other
					// conflict reports keep their previous values.
					src.freeFlightLogicalConflictReport = null;
				}
			} finally {
				if (workspaceLock != null) {
					WorkspaceLockUtil.release(workspaceLock);
				}
			}
		} finally {
			monitor.done();
			if (ModelUtil.TRACE_REFRESH) {
				ModelUtil.logEnd("CompareToNode.compareChangeHistoryQuery", start);
			}
		}
	}
}
