/*
 * Refreshes "compare to" nodes by working out which change sets, baselines and bases each node
 * shows for its source, incoming and outgoing sides. A caller stores the nodes and a query context
 * with computeItemsAndChildren, and execute then walks each node. It compares the node's recorded
 * compare flags and sync times with current ones, and redoes the work only when something differs.
 * The steps then run in order: reload owners, pick the active change sets query or the change
 * history comparison, rebuild change set nodes, resolve bases, refresh conflict items and record
 * the new times. Query results pass between the steps through fields of the CompareToNode, so
 * later steps depend on what earlier ones left there.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentFlowUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncIDWorkspace;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.BaselineGroupNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.CompareToNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.MutateException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Computes the items and children of "compare to" nodes.
 */
public class CompareToOperation extends FileSystemOperation {

	/**
	 * Only passes the dilemma handler on; the nodes and query context arrive later through
	 * computeItemsAndChildren.
	 */
	public CompareToOperation(DilemmaHandler dilemmaHandler) {
		super(dilemmaHandler);
	}

	/**
	 * Nodes to refresh. They stay null until computeItemsAndChildren sets them, and execute calls
	 * size() on them, so that call must come first.
	 */
	Collection<CompareToNode> elements;
	/**
	 * Query context used by every step: its cache fetches baselines, and it is told about added
	 * and removed nodes and about each node's new state.
	 */
	IQueryContext context;

	/**
	 * Only stores its arguments; all querying happens later in execute.
	 */
	public void computeItemsAndChildren(Collection<CompareToNode> elements, IQueryContext context) {
		this.elements = elements;
		this.context = context;
	}

	/**
	 * Gives each node 100 ticks. Of those, 1 goes to refreshConnections, 5 to owners, 1 to the
	 * query choice, 85 to the query, 5 to update and 5 to updateBasis. When nothing has changed,
	 * only the single refreshConnections tick is used for that node.
	 */
	protected void execute(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {

		// Timing is taken and logged only when refresh tracing is on.
		long t1 = 0;
		if (ModelUtil.TRACE_REFRESH) {
			t1 = ModelUtil.logBegin("CompareToNode.computeItemsAndChildren elements size " + elements.size());
		}
		try {

			// Total work scales with the node count, e.g. 3 nodes give 300 ticks.
			monitor.beginTask(Messages.CompareToNode_4, elements.size() * 100);

			for (CompareToNode src : elements) {

				try {

					// Current flags come from the shared sync model; the old ones are those
					// recorded on the node by updateVTimes at the end of its last refresh.
					int newCompareToFlags = ((ComponentSyncModel) src.model.getComponentSyncModel()).getCompareToFlags();
					int oldCompareToFlags = src.compareToFlags;

					// A null result means all three sync times equal the recorded ones; otherwise
					// the array holds the new from, incoming and outgoing times.
					SyncIDWorkspace[] tt = refreshConnections(src, new SubProgressMonitor(monitor, 1));

					// has arguments or sync times changed since last retrieve
					if (newCompareToFlags != oldCompareToFlags || tt != null) {

						IQueryContext lcontext = context;

						// Runs first because it cleans the node and points the workspace nodes at
						// the current connections before the queries fill in handles.
						updateWorkspaceOwners(src, lcontext, new SubProgressMonitor(monitor, 5));

						// True selects the active change sets query; false selects the change
						// history comparison.
						boolean b = useActiveChangeSetsQuery(src, new SubProgressMonitor(monitor, 1));
						if (b) {

							// Fills outgoing and incoming handles and conflict reports, and clears
							// the history sync reports and baseline nodes.
							activeChangeSetsQuery(src, lcontext, new SubProgressMonitor(monitor, 85));

							// prefetch basis
							SyncCache.get().prefetchBasis((IWorkspaceConnection) src.getSourceConnection(), new SubProgressMonitor(monitor, 1));

						} else {
							// Fills the handles, the sync reports, the baseline groups and the
							// conflict reports from comparisons of the source with each target.
							compareChangeHistoryQuery(src, lcontext, new SubProgressMonitor(monitor, 85));
						}

						// Must follow the query, since it turns the handles the query just stored
						// into change set nodes.
						update(src, lcontext, new SubProgressMonitor(monitor, 5));

						// Reads the sync reports the query left on the node. They are null after
						// the active query, so the bases then come from the connections.
						updateBasis(src, lcontext, new SubProgressMonitor(monitor, 5));

						// update conflict items set for
						// inconflict indicators
						src.fromWorkspaceNode.updateConflictItems();

						// Stored last, so a failure earlier leaves the old flags and times in
						// place and the next execute still sees a difference and retries.
						updateVTimes(src, tt, newCompareToFlags);

					}
				} catch (TeamRepositoryException e) {
					// Wrapping with the node's mutator lets the caller tell which node failed; the
					// exception leaves the loop, so later nodes are not refreshed in this run.
					throw new MutateException(src.getModelMutator(), e);
				}
			}

		} finally {
			// Runs even when a node fails, so the monitor is always closed and a started trace
			// always ends.
			monitor.done();
			if (ModelUtil.TRACE_REFRESH)
				ModelUtil.logEnd("CompareToNode.computeItemsAndChildren", t1);
		}
	}

	/**
	 * Indexes 0, 1 and 2 follow the from, incoming, outgoing order built in refreshConnections.
	 * Flags are stored even when tt is null, since a flag change alone also triggers a refresh.
	 */
	void updateVTimes(CompareToNode src, SyncIDWorkspace[] tt, int newCompareToFlags) {
		if (tt != null) {
			src.vTimeFrom = tt[0];
			src.vTimeToIncoming = tt[1];
			src.vTimeToOutgoing = tt[2];
		}
		src.compareToFlags = newCompareToFlags;
	}

	/**
	 * Resolves a baseline handle for each of the three sides, then fetches each non-null handle
	 * through the context cache. Handles come from the change history sync reports when they
	 * exist, and otherwise from the component info of the matching workspace connection.
	 */
	void updateBasis(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {

		SubMonitor progress = SubMonitor.convert(monitor, Messages.CompareToNode_6, 2);

		try {

			ComponentSyncInfo csi = src.model.getComponentSyncInfo();
			// Without component sync info there is no component to look up, so all three bases are
			// cleared.
			if (csi == null) {
				src.fromBasis = null;
				src.toIncomingBasis = null;
				src.toOutgoingBasis = null;
				return;
			}

			// sync reports from the change history query, if it was run
			IChangeHistorySyncReport cr = src.incomingChangeHistorySyncReport;
			IChangeHistorySyncReport co = src.outgoingChangeHistorySyncReport;

			IBaselineHandle fromHandle = null;
			IBaselineHandle toIncomingHandle = null;
			IBaselineHandle toOutgoingHandle = null;

			// Default repositories come from the workspace nodes; whenever a basis is read from a
			// connection, that connection's repository replaces the default.
			ITeamRepository fromRepository = ComponentSyncUtil.getTeamRepository2(src.fromWorkspaceNode);
			ITeamRepository toIncomingRepository = ComponentSyncUtil.getTeamRepository2(src.toIncomingWorkspaceNode);
			ITeamRepository toOutgoingRepository = ComponentSyncUtil.getTeamRepository2(src.toOutgoingWorkspaceNode);

			// changesets not queried
			if (cr == null) {

				// if WorkspaceA==>WorkspaceB;

				// from workspace A current basis
				if (src.getSourceConnection() instanceof IWorkspaceConnection) {
					// A component missing from the source workspace leaves fromHandle null, so
					// fromBasis ends up null.
					try {
						IWorkspaceConnection wc = (IWorkspaceConnection) src.getSourceConnection();
						fromHandle = wc.getComponentInfo(csi.getComponentHandle()).basis();
						fromRepository = wc.teamRepository();
					} catch (ComponentNotInWorkspaceException e) {
						/* do nothing */
					}
				}

				// incoming workspace current basis
				IConnection incomingConnection = null;
				// Login or permission failures leave the connection null, so the instanceof test
				// below fails and the handle stays null.
				try {
					incomingConnection = src.getIncomingConnectionDescriptor() == null ? null : src.getIncomingConnectionDescriptor().getConnection(
							progress.newChild(1));
				} catch (NotLoggedInException e) {
					/* ignore */
				} catch (PermissionDeniedException e) {
					/* ignore */
				}
				if (incomingConnection instanceof IWorkspaceConnection) {
					try {
						IWorkspaceConnection wc = (IWorkspaceConnection) incomingConnection;
						toIncomingHandle = wc.getComponentInfo(csi.getComponentHandle()).basis();
						toIncomingRepository = wc.teamRepository();
					} catch (ComponentNotInWorkspaceException e) {
						/* do nothing */
					}
				}

				// The outgoing basis read here is read again in the co == null branch below, which
				// runs whenever cr is null here as well.
				IConnection outgoingConnection = null;
				try {
					outgoingConnection = src.getOutgoingConnectionDescriptor() == null ? null : src.getOutgoingConnectionDescriptor().getConnection(
							progress.newChild(1));
				} catch (NotLoggedInException e) {
					/* ignore */
				} catch (PermissionDeniedException e) {
					/* ignore */
				}
				if (outgoingConnection instanceof IWorkspaceConnection) {
					try {
						IWorkspaceConnection wc = (IWorkspaceConnection) outgoingConnection;
						toOutgoingHandle = wc.getComponentInfo(csi.getComponentHandle()).basis();
						toOutgoingRepository = wc.teamRepository();
					} catch (ComponentNotInWorkspaceException e) {
						/* do nothing */
					}
				}

			} else {
				// With a report, the from and incoming bases come from the report's local and
				// remote bases for this component; the outgoing side is handled next from co.
				fromHandle = cr.getLocalBasis(csi.getComponentHandle());
				toIncomingHandle = cr.getRemoteBases(csi.getComponentHandle());
			}

			// Without an outgoing report, the outgoing basis comes from the outgoing workspace's
			// component info, replacing any value set above.
			if (co == null) {
				IConnection consoleConnection = null;
				try {
					consoleConnection = src.getOutgoingConnectionDescriptor() == null ? null : src.getOutgoingConnectionDescriptor().getConnection(
							progress.newChild(1));
				} catch (NotLoggedInException e) {
					/* ignore */
				} catch (PermissionDeniedException e) {
					/* ignore */
				}

				if (consoleConnection instanceof IWorkspaceConnection) {
					try {
						IWorkspaceConnection wc = (IWorkspaceConnection) consoleConnection;
						toOutgoingHandle = wc.getComponentInfo(csi.getComponentHandle()).basis();
						toOutgoingRepository = wc.teamRepository();
					} catch (ComponentNotInWorkspaceException e) {
						/* do nothing */
					}
				}
			} else {
				// The outgoing report's remote bases give the outgoing basis.
				toOutgoingHandle = co.getRemoteBases(csi.getComponentHandle());
			}

			// retrieve corresponding baseline
			if (fromHandle != null) {
				// Each side is fetched through the context cache with its own repository; a side
				// whose handle is null gets a null basis.
				src.fromBasis = (IBaseline) context.getCache().fetchCurrent(fromRepository, fromHandle, progress.newChild(1));
			} else
				src.fromBasis = null;

			if (toIncomingHandle != null) {
				src.toIncomingBasis = (IBaseline) context.getCache().fetchCurrent(toIncomingRepository, toIncomingHandle, progress.newChild(1));
			} else
				src.toIncomingBasis = null;

			if (toOutgoingHandle != null) {
				src.toOutgoingBasis = (IBaseline) context.getCache().fetchCurrent(toOutgoingRepository, toOutgoingHandle, progress.newChild(1));
			} else
				src.toOutgoingBasis = null;
		} finally {
			monitor.done();
		}
	}

	// for compareChangeHistoryQuery and activeChangeSetsQuery
	void updateWorkspaceOwners(CompareToNode src, IQueryContext context, IProgressMonitor monitor) {

		// Records the owner handle of each side, cleans the node, then gives the three workspace
		// nodes their current lists and connections before the context is told of the new state.
		monitor.beginTask(Messages.CompareToNode_7, 100);

		try {
			// Owners are looked up from the node's from, toIncoming and toOutgoing values.
			src.fromOwnerHandle = CompareToNode.getOwner(src.from);
			src.toIncomingOwnerHandle = CompareToNode.getOwner(src.toIncoming);
			src.toOutgoingOwnerHandle = CompareToNode.getOwner(src.toOutgoing);

			// clean
			src.clean(context.getCache(), monitor);

			// The from node takes the outgoing change sets and baselines, and the incoming node
			// the incoming ones. The outgoing target node gets empty lists, so change sets and
			// baselines appear only under the first two.
			src.fromWorkspaceNode.update(src.outgoingFileChangeSets, src.outgoingBaselines, src.from, src.fromOwner);

			src.toIncomingWorkspaceNode.update(src.incomingFileChangeSets, src.incomingBaselines, src.getIncomingConnectionDescriptor(), src.toIncomingOwner);

			src.toOutgoingWorkspaceNode.update(new ArrayList<ChangeSetNode>(), new ArrayList<BaselineGroupNode>(), src.getOutgoingConnectionDescriptor(),
					src.toOutgoingOwner);

			// Called after the workspace nodes are updated, so the context records the node with
			// its new connections and owners.
			context.newState(src);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Rebuilds the change set nodes from the handles the query stored, then gives the workspace
	 * nodes the new lists and fills children[0].
	 */
	void update(CompareToNode src, IQueryContext context, IProgressMonitor monitor) {

		monitor.beginTask(Messages.CompareToNode_8, 100);

		try {
			// create changesets from the incoming and outgoing changesets
			// reuse
			// existing changeset node objects if possible
			List<ChangeSetNode> outgoingChangeSets = new ArrayList<ChangeSetNode>(src.outgoingFileChangeSets);
			// Works on copies of the current node lists, which ComponentSyncContext.update
			// reconciles against the handles; existing nodes are reused where possible.
			List<ChangeSetNode> incomingChangeSets = new ArrayList<ChangeSetNode>(src.incomingFileChangeSets);

			// Outgoing change set nodes are resolved through the source connection and hang under
			// the from workspace node.
			ComponentSyncContext.update(outgoingChangeSets, src.outgoingChangeSetHandles, src.getSourceConnection(), src.fromWorkspaceNode, context);
			try {
				// On login or permission failure the incoming copy stays as it was; other
				// repository errors are logged and also leave it unchanged.
				ComponentSyncContext.update(incomingChangeSets, src.incomingChangeSetHandles, src.getIncomingConnectionDescriptor().getConnection(monitor),
						src.toIncomingWorkspaceNode, context);
			} catch (NotLoggedInException e) {
				/* do nothing */
			} catch (PermissionDeniedException e) {
				/* do nothing */
			} catch (TeamRepositoryException e) {
				StatusUtil.log(this, e);
			}

			// The fields are replaced only after both lists have been reconciled.
			src.outgoingFileChangeSets = outgoingChangeSets;
			src.incomingFileChangeSets = incomingChangeSets;

			src.fromWorkspaceNode.update(src.outgoingFileChangeSets, src.outgoingBaselines, src.from, src.fromOwner);

			src.toIncomingWorkspaceNode.update(src.incomingFileChangeSets, src.incomingBaselines, src.getIncomingConnectionDescriptor(), src.toIncomingOwner);

			src.toOutgoingWorkspaceNode.update(new ArrayList<ChangeSetNode>(), new ArrayList<BaselineGroupNode>(), src.getOutgoingConnectionDescriptor(),
					src.toOutgoingOwner);

			// Change set children list incoming sets first and outgoing sets after; baseline
			// children go in children[1], set by compareChangeHistoryQuery.
			List children = new ArrayList();
			children.addAll(src.incomingFileChangeSets);
			children.addAll(src.outgoingFileChangeSets);
			src.children[0] = children;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Returns true for the active change sets query and false for the change history comparison.
	 * The decision rests on which targets are usable, their connection kinds and where the
	 * component exists.
	 */
	boolean useActiveChangeSetsQuery(CompareToNode src, IProgressMonitor monitor) throws TeamRepositoryException {

		// One tick for each target connection lookup.
		SubMonitor progress = SubMonitor.convert(monitor, 2);

		IConnection incomingConnection = null;
		IConnection outgoingConnection = null;

		try {
			incomingConnection = src.getIncomingConnectionDescriptor() == null ? null : src.getIncomingConnectionDescriptor().getConnection(progress.newChild(1));
			// A target that is missing, logged out or in a non-zero error state is treated as
			// absent, and its recorded sync time is cleared.
			if (incomingConnection == null || !incomingConnection.teamRepository().loggedIn() || incomingConnection.teamRepository().getErrorState() != 0) {
				src.vTimeToIncoming = null;
				incomingConnection = null;
			}
		} catch (NotLoggedInException e) {
			/* do nothing */
		} catch (PermissionDeniedException e) {
			/* do nothing */
		}

		try {
			outgoingConnection = src.getOutgoingConnectionDescriptor() == null ? null : src.getOutgoingConnectionDescriptor().getConnection(progress.newChild(1));
			if (outgoingConnection == null || !outgoingConnection.teamRepository().loggedIn() || outgoingConnection.teamRepository().getErrorState() != 0) {
				src.vTimeToOutgoing = null;
				outgoingConnection = null;
			}
		} catch (NotLoggedInException e) {
			/* do nothing */
		} catch (PermissionDeniedException e) {
			/* do nothing */
		}

		// With no usable target there is nothing to compare against, so the active query is used.
		if (incomingConnection == null && outgoingConnection == null)
			return true;

		if (incomingConnection != null && !incomingConnection.teamRepository().loggedIn() && outgoingConnection != null && !outgoingConnection.teamRepository().loggedIn())
			return true;

		// reasons for using the changeHistory query
		if (src.getSourceConnection() instanceof IBaselineConnection)
			return false;

		// Baseline connections, on the source or on both targets, force the change history
		// comparison.
		if (incomingConnection instanceof IBaselineConnection && outgoingConnection instanceof IBaselineConnection)
			return false;

		// comparing the source with itself
		if (src.getSourceConnection() == incomingConnection && src.getSourceConnection() == outgoingConnection)
			return true;

		// check where the component is present
		ComponentSyncInfo csi = src.model.getComponentSyncInfo();
		// Example: the component is in the source and the incoming workspace but not the outgoing
		// one, so local and incoming are true and the result is false. A component missing from
		// the source always gives true.
		IComponentHandle component = csi.getComponentHandle();
		boolean local = ModelUtil.hasComponent(src.getSourceConnection(), component);
		boolean incoming = incomingConnection != null && ModelUtil.hasComponent(incomingConnection, component);
		boolean outgoing = outgoingConnection != null && ModelUtil.hasComponent(outgoingConnection, component);

		// if component is missing locally or remotely, just use active change sets query
		if (local && (incoming || outgoing))
			return false;

		return true;
	}

	// vtimes
	SyncIDWorkspace[] refreshConnections(CompareToNode src, IProgressMonitor monitor) throws TeamRepositoryException {

		// Builds the current sync time of each side. One tick goes to each target connection
		// lookup.
		SubMonitor progress = SubMonitor.convert(monitor, 2);

		IFlowNodeConnection from = null;
		IFlowNodeConnection toIncoming = null;
		IFlowNodeConnection toOutgoing = null;

		// The source takes part only when it is a flow node connection; otherwise its time stays
		// null.
		if (src.getSourceConnection() instanceof IFlowNodeConnection) {
			from = (IFlowNodeConnection) src.getSourceConnection();
		}

		IConnection incomingConnection = null;
		try {
			incomingConnection = src.getIncomingConnectionDescriptor() == null ? null : src.getIncomingConnectionDescriptor().getConnection(progress.newChild(1));
		} catch (NotLoggedInException e) {
			// Login and permission failures are logged and leave the connection null, so that
			// side's time is null.
			StatusUtil.log(this, e);
		} catch (PermissionDeniedException e) {
			StatusUtil.log(this, e);
		}

		if (incomingConnection instanceof IFlowNodeConnection) {
			// Logged-out targets are skipped, so their time is null.
			if (RepositoryUtils.isRepositoryLoggedIn(incomingConnection.teamRepository())) {
				toIncoming = (IFlowNodeConnection) incomingConnection;
			}
		}

		IConnection outgoingConnection = null;
		try {
			outgoingConnection = src.getOutgoingConnectionDescriptor() == null ? null : src.getOutgoingConnectionDescriptor()
					.getConnection(progress.newChild(1));
		} catch (NotLoggedInException e) {
			StatusUtil.log(this, e);
		} catch (PermissionDeniedException e) {
			StatusUtil.log(this, e);
		}

		if (outgoingConnection instanceof IFlowNodeConnection) {
			if (RepositoryUtils.isRepositoryLoggedIn(outgoingConnection.teamRepository())) {
				toOutgoing = (IFlowNodeConnection) outgoingConnection;
			}
		}

		// SyncCache supplies the updated sync time for each connection.
		SyncIDWorkspace tf = from != null ? SyncCache.get().getUpdatedSyncTime(from) : null;
		SyncIDWorkspace tii = toIncoming != null ? SyncCache.get().getUpdatedSyncTime(toIncoming) : null;
		SyncIDWorkspace tio = toOutgoing != null ? SyncCache.get().getUpdatedSyncTime(toOutgoing) : null;

		// Returns null only when all three times are non-null and equal to the recorded ones. For
		// example, with no outgoing descriptor, tio is null and a new array is returned on every
		// call.
		if (tf != null && tf.equals(src.vTimeFrom) && tii != null && tii.equals(src.vTimeToIncoming) && tio != null && tio.equals(src.vTimeToOutgoing))
			return null;

		return new SyncIDWorkspace[] { tf, tii, tio };
	}

	/**
	 * Takes outgoing handles from the source workspace's active change sets and conflict reports
	 * from its cached sync data. Incoming handles come from the incoming workspace's active change
	 * sets, and any baseline nodes are dropped.
	 */
	void activeChangeSetsQuery(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {

		SubMonitor progress = SubMonitor.convert(monitor, Messages.CompareToNode_9, 100);

		try {
			// The source is checked to be a workspace connection before it is locked and queried.
			IWorkspaceConnection teamPlaceFrom = ComponentSyncContext.checkWorkspaceConnection(src.getSourceConnection());
			IWorkspaceConnection teamPlaceTo = null;

			try {
				// A login or permission failure leaves teamPlaceTo null, which later gives an
				// empty incoming list.
				IConnection incomingConnection = src.getIncomingConnectionDescriptor().getConnection(progress.newChild(1));
				if (incomingConnection != null) {
					teamPlaceTo = ComponentSyncContext.checkWorkspaceConnection(incomingConnection);
				}
			} catch (NotLoggedInException e) {
				// leave null
			} catch (PermissionDeniedException e) {
				// leave null
			}

			// The source workspace stays read-locked while its active change sets and sync data
			// are read, and is released in the finally block even on failure.
			FlowNodeLock readLock = WorkspaceLockUtil.acquireRead(teamPlaceFrom, progress.newChild(1));
			try {

				ComponentSyncInfo csi = src.model.getComponentSyncInfo();
				src.componentFlowType = ComponentFlowUtil.getComponentFlowType(csi);
				src.outgoingChangeSetHandles = teamPlaceFrom.activeChangeSets(csi.getComponentHandle());

				// The fetch gets 99 of the 100 ticks.
				SyncCache.SyncDataWorkspace r = SyncCache.get().fetch(teamPlaceFrom, progress.newChild(99));

				src.conflictReport = r.conflictReport;
				src.logicalConflictReport = r.logicalConflictReport;

				// Clearing the history reports makes updateBasis read bases from the connections
				// and keeps stale comparison data off the node.
				src.incomingChangeHistorySyncReport = null;
				src.outgoingChangeHistorySyncReport = null;
				src.freeFlightLogicalConflictReport = null;
				src.nWayConflictReports = null;

			} finally {
				WorkspaceLockUtil.release(readLock);
			}

			// Reference comparison: when the incoming target is the source itself, nothing counts
			// as incoming. Flow type 32 and a null target also give an empty list; otherwise the
			// target's active change sets are used.
			if (teamPlaceTo != teamPlaceFrom) {
				if (src.componentFlowType == 32) {
					src.incomingChangeSetHandles = Collections.EMPTY_LIST;
				} else {
					src.incomingChangeSetHandles = teamPlaceTo != null ? teamPlaceTo.activeChangeSets(src.model.getComponent()) : Collections.EMPTY_LIST;
				}
			} else {
				src.incomingChangeSetHandles = Collections.EMPTY_LIST;
			}

			// remove current baselines
			context.setRemoved(src.incomingBaselines);
			context.setRemoved(src.outgoingBaselines);

			// remove baseline nodes from active changeset query
			src.incomingBaselines = Collections.EMPTY_LIST;
			src.outgoingBaselines = Collections.EMPTY_LIST;

		} finally {
			monitor.done();
		}
	}

	/**
	 * True when the component flow type is 16 or 64, the two types newComponentQuery accepts;
	 * false without component sync info.
	 */
	boolean useNewComponentQuery(CompareToNode src) throws TeamRepositoryException {
		ComponentSyncInfo csi = src.model.getComponentSyncInfo();
		if (csi == null)
			return false;

		int type = ComponentFlowUtil.getComponentFlowType(csi);
		if (type == 16 || type == 64)
			return true;

		return false;
	}

	/**
	 * Fills handles from the recent change history of one side, chosen by flow type. Type 16 reads
	 * the source and the handles count as outgoing; type 64 reads the incoming connection and they
	 * count as incoming.
	 */
	void newComponentQuery(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {

		SubMonitor progress = SubMonitor.convert(monitor, Messages.CompareToNode_10, 1);

		try {

			ComponentSyncInfo csi = src.model.getComponentSyncInfo();
			// Missing sync info, like any flow type other than 16 or 64, raises
			// IllegalArgumentException.
			if (csi == null)
				throw new IllegalArgumentException();

			src.componentFlowType = ComponentFlowUtil.getComponentFlowType(csi);
			IConnection c = null;

			switch (src.componentFlowType) {
			case 16:
				// change history of the source
				c = src.getSourceConnection();
				break;
			case 64:
				// change history of the incoming side
				progress.setWorkRemaining(2);
				try {
					c = src.getIncomingConnectionDescriptor().getConnection(progress.newChild(1));
				} catch (NotLoggedInException e) {
					/* do nothing */
				} catch (PermissionDeniedException e) {
					/* do nothing */
				}
				break;
			default:
				throw new IllegalArgumentException();
			}

			// When no connection could be opened, sets stays empty.
			List<IChangeSetHandle> sets = new ArrayList<IChangeSetHandle>();
			if (c != null) {
				IChangeHistory ch = ModelUtil.changeHistory(c, csi.getComponentHandle());
				List recent = ch.recent(progress.newChild(1));
				for (Iterator i = recent.iterator(); i.hasNext();) {
					IChangeHistoryEntryChange cc = (IChangeHistoryEntryChange) i.next();
					sets.add(cc.changeSet());
				}
			}

			List<IChangeSetHandle> out;
			List<IChangeSetHandle> in;
			// Identity with the source decides the side. A failed incoming connection leaves c
			// null, so the empty sets become the incoming list.
			if (c == src.getSourceConnection()) {
				out = sets;
				in = Collections.emptyList();
			} else {
				in = sets;
				out = Collections.emptyList();
			}

			src.outgoingChangeSetHandles = out;
			src.incomingChangeSetHandles = in;

		} finally {
			progress.done();
		}
	}

	/**
	 * Compares the source with each target and stores the resulting sync reports, change set
	 * handles, baseline groups and conflict reports. All-workspace comparisons go through
	 * SyncCache with the model's flags; any other mix uses ModelUtil.compareTo with flags 0.
	 */
	void compareChangeHistoryQuery(CompareToNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {

		long t1 = 0;
		if (ModelUtil.TRACE_REFRESH) {
			t1 = ModelUtil.logBegin("CompareToNode.compareChangeHistoryQuery");
		}

		SubMonitor progress = SubMonitor.convert(monitor, Messages.CompareToNode_16, 100);

		try {

			IConnection sourceConnection = src.getSourceConnection();

			IConnection toIncomingConnection = null;
			// Descriptors are null-checked here, and login or permission failures leave the target
			// null.
			if (src.getIncomingConnectionDescriptor() != null) {
				try {
					toIncomingConnection = src.getIncomingConnectionDescriptor().getConnection(progress.newChild(1));
				} catch (NotLoggedInException e) {
					/* do nothing */
				} catch (PermissionDeniedException e) {
					/* do nothing */
				}
			}

			IConnection toOutgoingConnection = null;
			if (src.getOutgoingConnectionDescriptor() != null) {
				try {
					toOutgoingConnection = src.getOutgoingConnectionDescriptor().getConnection(progress.newChild(1));
				} catch (NotLoggedInException e) {
					/* do nothing */
				} catch (PermissionDeniedException e) {
					/* do nothing */
				}
			}

			// Example: a workspace source with a baseline incoming target gives false, so the
			// ModelUtil.compareTo path runs. A workspace source with no targets gives true.
			boolean allWorkspaces = sourceConnection instanceof IWorkspaceConnection
					&& (toIncomingConnection == null || toIncomingConnection instanceof IWorkspaceConnection)
					&& (toOutgoingConnection == null || toOutgoingConnection instanceof IWorkspaceConnection);

			IChangeHistorySyncReport incomingReport = null;
			IChangeHistorySyncReport outgoingReport = null;
			FlowNodeLock cllock = null;
			// Only a workspace source is read-locked; cllock stays null otherwise and is released
			// only if it was taken.
			if (sourceConnection instanceof IWorkspaceConnection) {
				cllock = WorkspaceLockUtil.acquireRead(sourceConnection, progress.newChild(5));
			}
			try {

				ComponentSyncInfo csi = src.model.getComponentSyncInfo();
				src.componentFlowType = ComponentFlowUtil.getComponentFlowType(csi);

				IComponent component = src.component;

				SyncCache.SyncDataFlow sdf0 = null;
				SyncCache.SyncDataFlow sdf1 = null;

				// Flags stay 0 unless all sides are workspaces.
				int flags = 0;
				if (allWorkspaces) {

					flags = ((ComponentSyncModel) src.model.getComponentSyncModel()).getCompareToFlags();

					// No comparison is made against the source itself or a logged-out target, so
					// incomingReport stays null.
					if (toIncomingConnection != null && !sourceConnection.equals(toIncomingConnection) && toIncomingConnection.teamRepository().loggedIn()) {
						sdf0 = SyncCache.get().fetch(((IWorkspaceConnection) sourceConnection), (IWorkspaceConnection) toIncomingConnection, flags,
								progress.newChild(25));
						incomingReport = sdf0.syncReport;
					}

					if (toOutgoingConnection != null) {
						// When the outgoing target equals the incoming one, the incoming report is
						// reused rather than fetched twice.
						if (toOutgoingConnection.equals(toIncomingConnection)) {
							outgoingReport = incomingReport;
						} else if (!sourceConnection.equals(toOutgoingConnection) && toOutgoingConnection.teamRepository().loggedIn()) {
							sdf1 = SyncCache.get().fetch(((IWorkspaceConnection) sourceConnection), (IWorkspaceConnection) toOutgoingConnection, flags,
									progress.newChild(25));
							outgoingReport = sdf1.syncReport;
						}
					}

					// When neither comparison was fetched, the source basis is prefetched instead.
					if (sdf0 == null && sdf1 == null) {
						// prefetch basis
						SyncCache.get().prefetchBasis((IWorkspaceConnection) sourceConnection, progress.newChild(1));
					}
				} else {
					flags = 0;

					if (toIncomingConnection != null && !sourceConnection.equals(toIncomingConnection) && toIncomingConnection.teamRepository().loggedIn()) {
						incomingReport = ModelUtil.compareTo(sourceConnection, toIncomingConnection, flags, component, progress.newChild(25));
					}

					if (toOutgoingConnection != null) {
						if (toOutgoingConnection.equals(toIncomingConnection)) {
							outgoingReport = incomingReport;
						} else if (!sourceConnection.equals(toOutgoingConnection) && toOutgoingConnection.teamRepository().loggedIn()) {
							outgoingReport = ModelUtil.compareTo(sourceConnection, toOutgoingConnection, flags, component, progress.newChild(25));
						}
					}
				}

				// Records the flags used here; execute's updateVTimes later replaces them with the
				// model's flags.
				src.compareToFlags = flags;

				src.incomingChangeHistorySyncReport = incomingReport;
				src.outgoingChangeHistorySyncReport = outgoingReport;

				// Fresh mutable lists, because change sets may be appended to them further down.
				src.incomingChangeSetHandles = new ArrayList<IChangeSetHandle>();
				src.outgoingChangeSetHandles = new ArrayList<IChangeSetHandle>();

				// The workspace path takes change sets after the basis. Without an outgoing
				// report, it falls back to the source's active change sets.
				if (allWorkspaces) {
					if (outgoingReport != null) {
						src.outgoingChangeSetHandles = new ArrayList<IChangeSetHandle>(outgoingReport.outgoingChangeSetsAfterBasis(component));
					} else {
						src.outgoingChangeSetHandles = ((IWorkspaceConnection) sourceConnection).activeChangeSets(component);
					}

					if (incomingReport != null) {
						src.incomingChangeSetHandles = new ArrayList<IChangeSetHandle>(incomingReport.incomingChangeSetsAfterBasis(component));
					}
				} else {
					if (outgoingReport != null) {
						src.outgoingChangeSetHandles = new ArrayList<IChangeSetHandle>(outgoingReport.outgoingChangeSets(component));
					}

					if (incomingReport != null) {
						src.incomingChangeSetHandles = new ArrayList<IChangeSetHandle>(incomingReport.incomingChangeSets(component));
					}

				}

				// If there are no local components then show the changesets to
				// be received.
				if (incomingReport != null && incomingReport.localComponents().isEmpty() && (toIncomingConnection instanceof IBaselineConnection)) {
					// These report calls take no component argument, and their results are
					// appended after the lists built above for this component.
					if (outgoingReport != null)
						src.outgoingChangeSetHandles.addAll(outgoingReport.outgoingChangeSets());
					if (incomingReport != null)
						src.incomingChangeSetHandles.addAll(incomingReport.incomingChangeSets());
				}

				if (allWorkspaces) {
					// create baseline groups
					List<IBaselineHandle> bh1 = outgoingReport != null ? outgoingReport.outgoingBaselines(component) : new ArrayList<IBaselineHandle>();
					// The old outgoing groups are copied before the field is replaced. New groups
					// are built from the report's baselines and common baseline, then passed to
					// updateBaselineGroups with the old ones.
					List<BaselineGroupNode> c1 = new ArrayList<BaselineGroupNode>(src.outgoingBaselines);
					IBaselineHandle bl = outgoingReport != null ? outgoingReport.commonBaseline(component) : null;

					List<BaselineGroupNode> child = ComponentBaselineUtil.createBaselineGroups(bh1, src.fromWorkspaceNode, bl, progress.newChild(10));
					ComponentBaselineUtil.updateBaselineGroups(c1, child);

					// The context is told the old groups were removed and the new ones added, in
					// that order, so it sees a replacement.
					context.setRemoved(src.outgoingBaselines);

					src.outgoingBaselines = child;

					context.setAdded(src.outgoingBaselines);

					// incoming baseline groups
					bh1 = incomingReport != null ? incomingReport.incomingBaselines(component) : new ArrayList<IBaselineHandle>();
					bl = incomingReport != null ? incomingReport.commonBaseline(component) : null;
					List<BaselineGroupNode> cn = ComponentBaselineUtil.createBaselineGroups(bh1, src.toIncomingWorkspaceNode, bl, progress.newChild(10));

					c1 = new ArrayList<BaselineGroupNode>(src.incomingBaselines);
					ComponentBaselineUtil.updateBaselineGroups(c1, cn);

					context.setRemoved(src.incomingBaselines);

					src.incomingBaselines = cn;

					context.setAdded(src.incomingBaselines);

					// Baseline children list outgoing groups first, the reverse of the change set
					// order in children[0].
					List baselines = new ArrayList();
					baselines.addAll(src.outgoingBaselines);
					baselines.addAll(src.incomingBaselines);
					src.children[1] = baselines;

					IWorkspaceConnection wc = (IWorkspaceConnection) src.getSourceConnection();
					// Conflict reports come from the source workspace's cached sync data. The
					// free-flight and n-way reports come only from the incoming fetch and are null
					// when none was made.
					SyncCache.SyncDataWorkspace r = SyncCache.get().fetch(wc, progress.newChild(20));
					src.conflictReport = r.conflictReport;
					src.logicalConflictReport = r.logicalConflictReport;

					src.freeFlightLogicalConflictReport = sdf0 != null ? sdf0.freeFlightLogicalConflictReport : null;
					src.nWayConflictReports = sdf0 != null ? sdf0.nWayConflictReports : null;

				} else {
					// The non-workspace path clears these two reports but leaves conflictReport
					// and logicalConflictReport as they were.
					src.freeFlightLogicalConflictReport = null;
					src.nWayConflictReports = null;
				}
			} finally {
				// Released only when a lock was taken, which happens only for a workspace source.
				if (cllock != null) {
					WorkspaceLockUtil.release(cllock);
				}
			}

		} finally {
			// Closes the monitor and ends the trace even when the comparison fails.
			monitor.done();
			if (ModelUtil.TRACE_REFRESH)
				ModelUtil.logEnd("CompareToNode.compareChangeHistoryQuery", t1);
		}
	}

}
