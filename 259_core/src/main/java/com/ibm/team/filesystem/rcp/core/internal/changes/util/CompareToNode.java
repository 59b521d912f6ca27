/*
 * Compares two contexts for one component, each a workspace or a baseline, with the from side as
 * the outgoing source and the to side as the incoming source. The constructor resolves both
 * connections to context handles and file system views, and builds one activity-source node per
 * side. The shared QUERY fills the change set, baseline, report and owner fields through a
 * CompareToOperation. clean then resolves the owners and pushes the lists into the two source
 * nodes. The static update merges fresh handles into a list of change set nodes, and addActivity
 * appends a locally created outgoing change set.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CompareInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentFlowUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncIDWorkspace;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.CompareToOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;


public class CompareToNode implements IMutate {

	/**
	 * Exposed directly through getChildren; addActivity rebuilds slot 0 as incoming followed by
	 * outgoing change set nodes.
	 */
	public List[] children = new List[2];
	public IContextHandle from;
	public IContextHandle to;
	public List incomingFileChangeSets = new ArrayList();
	public List outgoingFileChangeSets = new ArrayList();
	public List incomingBaselines = new ArrayList();
	public List outgoingBaselines = new ArrayList();
	public OutgoingWorkspaceNode fromWorkspaceNode;
	public IncomingWorkspaceNode toWorkspaceNode;
	/**
	 * Holds the from node, then the to node; setRemote swaps in a new to node, which stays last.
	 */
	List activitySources;
	public IComponentSyncContext model;
	public IConnection teamPlaceFrom;
	public IConnection teamPlaceTo;
	public IComponent component;
	public SyncIDWorkspace vTimeFrom;
	public SyncIDWorkspace vTimeTo;
	IFileSystemView fileSystemViewFrom;
	IFileSystemView fileSystemViewTo;
	public int compareToFlags;
	public IChangeHistorySyncReport changeHistorySyncReport;
	public IUpdateReport conflictReport;
	public ILogicalConflictReport logicalConflictReport;
	public ILogicalConflictReport freeFlightLogicalConflictReport;
	public List outgoingChangeSetHandles;
	public List incomingChangeSetHandles;
	public IAuditableHandle fromOwnerHandle;
	public IAuditableHandle toOwnerHandle;
	public IAuditable fromOwner;
	public IAuditable toOwner;
	public IBaseline fromBasis;
	public IBaseline toBasis;
	public int componentFlowType;
	public boolean customQuery;


	static final IQuery QUERY = new IQuery() {
		public void computeItemsAndChildren(List elements, IQueryContext agent, IProgressMonitor monitor)
				throws FileSystemClientException, TeamRepositoryException {
			CompareToOperation cwOp = new CompareToOperation(null);
			cwOp.computeItemsAndChildren(elements, agent);
			cwOp.run(monitor);
		}
	};

	/**
	 * A connection that is neither a workspace nor a baseline connection makes construction throw
	 * IllegalArgumentException, after both file system views have been looked up. customQuery is
	 * true only when the parent context's change input is a CompareInput that asks for a custom
	 * query. A TeamRepositoryException while computing the flow type is caught and leaves the type
	 * at 0.
	 */
	public CompareToNode(IComponentSyncContext model, IConnection teamPlaceFrom, IConnection teamPlaceTo, IComponent component) {
		this.model = model;
		this.teamPlaceFrom = teamPlaceFrom;
		this.teamPlaceTo = teamPlaceTo;
		this.component = component;
		fileSystemViewFrom = FileSystemCore.getFileSystemManager(teamPlaceFrom.teamRepository()).getFileSystemView(teamPlaceFrom);
		fileSystemViewTo = FileSystemCore.getFileSystemManager(teamPlaceTo.teamRepository()).getFileSystemView(teamPlaceTo);
		if (teamPlaceFrom instanceof IWorkspaceConnection) {
			from = ((IWorkspaceConnection)teamPlaceFrom).getResolvedWorkspace();
		} else if (teamPlaceFrom instanceof IBaselineConnection) {
			from = ((IBaselineConnection)teamPlaceFrom).getResolvedBaseline();
		} else {
			throw new IllegalArgumentException("Unsupported type " + teamPlaceFrom);
		}
		if (teamPlaceTo instanceof IWorkspaceConnection) {
			to = ((IWorkspaceConnection)teamPlaceTo).getResolvedWorkspace();
		} else if (teamPlaceTo instanceof IBaselineConnection) {
			to = ((IBaselineConnection)teamPlaceTo).getResolvedBaseline();
		} else {
			throw new IllegalArgumentException("Unsupported type " + teamPlaceTo);
		}
		fromWorkspaceNode = new OutgoingWorkspaceNode(model, from);
		toWorkspaceNode = new IncomingWorkspaceNode(model, to);
		activitySources = new ArrayList(2);
		activitySources.add(fromWorkspaceNode);
		activitySources.add(toWorkspaceNode);
		CompareInput input= null;
		if (model.getParentContext().getChangeInput() instanceof CompareInput)
			input = (CompareInput) model.getParentContext().getChangeInput();
		customQuery = input != null && input.useCustomQuery() ;
		ComponentSyncInfo info = model.getComponentSyncInfo();
		try {
			componentFlowType = ComponentFlowUtil.getComponentFlowType(info);
		} catch (TeamRepositoryException e) {
			componentFlowType = 0;
		}
	}

	public IQuery getQuery() {
		return QUERY;
	}


	/**
	 * Only workspaces yield an owner here; a baseline or any other context gives null.
	 */
	public static IAuditableHandle getOwner(IContextHandle auditable) {
		if (auditable instanceof IWorkspace)
			return ((IWorkspace)auditable).getOwner();
		return null;
	}

	public List[] getChildren() {
		return children;
	}


	public List getItems() {
		return Collections.EMPTY_LIST;
	}

	/**
	 * The monitor is split into two units, one per owner fetch. An owner whose handle is null is
	 * not fetched and keeps its previous value. The source nodes are updated afterwards, so they
	 * receive the freshly fetched owners.
	 */
	public void clean(IItemCache cache, IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 2);

		if (fromOwnerHandle != null)
			fromOwner = (IAuditable)cache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(fromWorkspaceNode), fromOwnerHandle, progress.newChild(1));
		if (toOwnerHandle != null)
			toOwner = (IAuditable)cache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(toWorkspaceNode), toOwnerHandle, progress.newChild(1));

		fromWorkspaceNode.update(outgoingFileChangeSets, outgoingBaselines, from, fromOwner);
		toWorkspaceNode.update(incomingFileChangeSets, incomingBaselines, to, toOwner);
	}

	/**
	 * Retargets only the to side: it resets the sync id to null, recomputes the view and resolved
	 * context, and replaces the old incoming node in activitySources with a new one. The from side
	 * and the change set lists stay as they are. An unsupported connection throws after
	 * teamPlaceTo and the view have already been replaced.
	 */
	public void setRemote(IConnection remote) {
		teamPlaceTo = remote;
		vTimeTo = null;
		fileSystemViewTo = FileSystemCore.getFileSystemManager(teamPlaceTo.teamRepository()).getFileSystemView(teamPlaceTo);
		if (teamPlaceTo instanceof IWorkspaceConnection) {
			to = ((IWorkspaceConnection)teamPlaceTo).getResolvedWorkspace();
		} else if (teamPlaceTo instanceof IBaselineConnection) {
			to = ((IBaselineConnection)teamPlaceTo).getResolvedBaseline();
		} else {
			throw new IllegalArgumentException("Unsupported type " + teamPlaceTo);
		}
		activitySources.remove(toWorkspaceNode);
		toWorkspaceNode = new IncomingWorkspaceNode(model, to);
		activitySources.add(toWorkspaceNode);
	}

	/**
	 * Updates updateChangeSets, a mutable list of ChangeSetNode, in place against newChangeSets, a
	 * list of IChangeSetHandle, matching by item id. Nodes with no matching handle are removed and
	 * reported as removed. Handles with no node get a new node, outgoing for an
	 * IOutgoingActivitySource and incoming otherwise, and each is reported as added. The context
	 * hears nothing when nothing changed, but sorting and renumbering always run. Example: nodes A
	 * and B against handles B and C remove A and add C.
	 */
	public static void update(List updateChangeSets, List newChangeSets, IConnection teamPlace, IActivitySource activitySource, IQueryContext context) {
		List oldChangeSetsRemoved = new ArrayList();
		IChangeSetHandle[] newChangeSetHandles = (IChangeSetHandle[])newChangeSets.toArray(new IChangeSetHandle[newChangeSets.size()]);
		Iterator iter = updateChangeSets.iterator();
		while (iter.hasNext()) {
			ChangeSetNode old = (ChangeSetNode) iter.next();
			boolean found = false;
			for (int i = 0; i < newChangeSetHandles.length; i++) {
				IChangeSetHandle newChangeSetHandle = newChangeSetHandles[i];
				if (old.handle.sameItemId(newChangeSetHandle)) {
					found = true;
					break;
				}
			}
			if (!found) {
				oldChangeSetsRemoved.add(old);
			}
		}
		List newChangeSetsCreated = new ArrayList();
		for (int i = 0; i < newChangeSetHandles.length; i++) {
			IChangeSetHandle newChangeSetHandle = newChangeSetHandles[i];
			boolean found = false;
			Iterator iter1 = updateChangeSets.iterator();
			while (iter1.hasNext()) {
				ChangeSetNode old = (ChangeSetNode)iter1.next();
				if (newChangeSetHandle.sameItemId(old.handle)) {
					found = true;
					break;
				}
			}
			if (!found) {
				newChangeSetsCreated.add(newChangeSetHandle);
			}
		}
		if (!newChangeSetsCreated.isEmpty() || !oldChangeSetsRemoved.isEmpty()) {
			updateChangeSets.removeAll(oldChangeSetsRemoved);
			context.setRemoved(oldChangeSetsRemoved);
			Iterator iter1 = newChangeSetsCreated.iterator();
			while (iter1.hasNext()) {
				IChangeSetHandle newChangeSetHandle = (IChangeSetHandle)iter1.next();
				ChangeSetNode node = (activitySource instanceof IOutgoingActivitySource)
						? new OutgoingChangeSetNode(teamPlace, newChangeSetHandle, (IOutgoingActivitySource)activitySource)
						: new IncomingChangeSetNode(teamPlace, newChangeSetHandle, (IIncomingActivitySource)activitySource);
				updateChangeSets.add(node);
				context.setAdded(Collections.singletonList(node));
			}
		}
		((ComponentSyncContext)activitySource.getModel()).sort(updateChangeSets, newChangeSets);
		// After the sort, which casts the source's model to ComponentSyncContext, ids are
		// renumbered from 0 to n-1 in list order.
		int id = 0;
		for (Iterator iActivities = updateChangeSets.iterator(); iActivities.hasNext();) {
			((ChangeSetNode)iActivities.next()).id = id++;
		}
	}

	/**
	 * Copy-on-write: a new list receives the node and replaces outgoingFileChangeSets, so earlier
	 * references to the old list stay unchanged. The node is bound to the from connection and
	 * node, and takes the workspace owner as its modifier when that owner is a contributor. It is
	 * reported as added through the model's mutator, which requires the model to be a
	 * ComponentSyncContext.
	 */
	public OutgoingChangeSetNode addActivity(IChangeSetHandle changeSet) {
		List outgoingFileChangeSets = new ArrayList(this.outgoingFileChangeSets);
		OutgoingChangeSetNode node = new OutgoingChangeSetNode(this.teamPlaceFrom, changeSet, this.fromWorkspaceNode);
		IAuditable owner = this.fromWorkspaceNode.getOwner();
		if (owner instanceof IContributor)
			node.modifiedBy = (IContributor) owner;
		((ComponentSyncContext)this.model).mutator.setAdded(Collections.singletonList(node));
		// The id is the negated count before the append: with three outgoing change sets the new
		// node gets -3, and the first one added to an empty list gets 0.
		node.id = -outgoingFileChangeSets.size();
		outgoingFileChangeSets.add(node);
		this.outgoingFileChangeSets = outgoingFileChangeSets;
		// Gives the new list to the from node and rebuilds children slot 0 as incoming nodes
		// followed by outgoing ones, with the new node last.
		this.fromWorkspaceNode.update(outgoingFileChangeSets, this.outgoingBaselines, this.from, this.fromOwner);
		List newChangeSets = new ArrayList();
		newChangeSets.addAll(this.incomingFileChangeSets);
		newChangeSets.addAll(this.outgoingFileChangeSets);
		this.children[0] = newChangeSets;
		return node;
	}
}
