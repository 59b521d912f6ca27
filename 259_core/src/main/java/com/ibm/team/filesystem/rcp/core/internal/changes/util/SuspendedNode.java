/*
 * Tree node for the suspended change sets of a component, plugged into the mutator framework
 * through IMutate. Its shared query runs a SuspendOperation over the elements. update reconciles a
 * list of ChangeSetNode children with the expected change set handles, matching them by item id.
 * It reports removed and added nodes to the query context, then sorts the list and renumbers the
 * ids. The node has no items of its own, and clean does nothing.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.SuspendOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class SuspendedNode implements IMutate {
	
	public SuspendedNode(IComponentSyncContext model, IWorkspaceConnection teamPlace, SuspendedActivitySource source) {
		this.model = model;
		this.teamPlace = teamPlace;
		this.source = source;
	}

	/**
	 * One slot. getChildren hands out this array itself, so whatever fills slot 0 sets this node's
	 * children.
	 */
	public List[] children = new List[1];
	SuspendedActivitySource source;
	public List suspendedChangeSets = new ArrayList();
	public IComponentSyncContext model;
	public IWorkspaceConnection teamPlace;
	List suspendedChangeSetHandles;

	/**
	 * A single instance is shared by every node, since it keeps no per-node state.
	 */
	static final IQuery QUERY = new IQuery() {

		public void computeItemsAndChildren(List elements, IQueryContext context,
				IProgressMonitor monitor) throws FileSystemClientException,
				TeamRepositoryException {
			// A new operation is made per call; computeItemsAndChildren must run before run so the
			// operation has its elements.
			SuspendOperation operation = new SuspendOperation(null);
			operation.computeItemsAndChildren(elements, context);
			operation.run(monitor);
		}
		
	};
	
	public IQuery getQuery() {
		return QUERY;
	}

	public List[] getChildren() {
		return children;
	}

	public List getItems() {
		return Collections.EMPTY_LIST;
	}

	public void clean(IItemCache cache, IProgressMonitor monitor) {
	}

	/**
	 * Determine the differences between the current change set nodes and
	 * the expected change sets and perform only the necessary modifications.
	 * 
	 * @param updateChangeSets - change set nodes from the last refresh, updated in place
	 * @param newChangeSets - expected change set handles
	 * @param teamPlace - workspace connection for newly created nodes
	 * @param context - context used to report added and removed nodes
	 */
	public void update(List updateChangeSets, List newChangeSets,
			IWorkspaceConnection teamPlace, IQueryContext context) {
		// compute the removed ChangeSets
		List oldChangeSetsRemoved = new ArrayList();
		// Handles are compared by item id via sameItemId, not by object identity. The nested loops
		// cost old count times new count comparisons.
		IChangeSetHandle[] newChangeSetHandles = (IChangeSetHandle[]) newChangeSets.toArray(new IChangeSetHandle[newChangeSets.size()]); 
		for (Iterator iter = updateChangeSets.iterator(); iter.hasNext();) {
			ChangeSetNode old = (ChangeSetNode) iter.next();
			boolean found = false;
			for (int i = 0; i < newChangeSetHandles.length; i++) {
				IChangeSetHandle newChangeSetHandle = newChangeSetHandles[i];
				if (old.handle.sameItemId(newChangeSetHandle)) {
					found = true;
					break;
				}
			}
			// For example, old nodes A, B and new handles B, C: A is marked removed here, and C is
			// marked added below.
			if (!found) {
				oldChangeSetsRemoved.add(old);
			}
		}
	
		// compute the added ChangeSets
		List newChangeSetsCreated = new ArrayList();
		for (int i = 0; i < newChangeSetHandles.length; i++) {
			IChangeSetHandle newChangeSetHandle = newChangeSetHandles[i];
			boolean found = false;
			for (Iterator iter = updateChangeSets.iterator(); iter.hasNext();) {
				ChangeSetNode old = (ChangeSetNode) iter.next();
				if (newChangeSetHandle.sameItemId(old.handle)) {
					found = true;
					break;
				}
			}
			if (!found) {
				newChangeSetsCreated.add(newChangeSetHandle);
			}
		}
		// When nothing changed, the context gets no notification, but sorting and renumbering
		// below still happen.
		if (!newChangeSetsCreated.isEmpty() || !oldChangeSetsRemoved.isEmpty()) {
			updateChangeSets.removeAll(oldChangeSetsRemoved);
			// Removals are reported once as a list; each added node is reported on its own.
			context.setRemoved(oldChangeSetsRemoved);
			// add the new change set nodes
			for (Iterator iter = newChangeSetsCreated.iterator(); iter.hasNext();) {
				IChangeSetHandle newChangeSetHandle = (IChangeSetHandle) iter.next();
				// New nodes take the teamPlace argument rather than the field, and share this
				// node's source.
				ChangeSetNode node = new SuspendedChangeSetNode(teamPlace, newChangeSetHandle, source);
				updateChangeSets.add(node);
				context.setAdded(Collections.singletonList(node));
			}
		}
		((ComponentSyncContext)(((SuspendedActivitySource)source).getModel())).sort(updateChangeSets, newChangeSets);
		// Ids are reassigned 0..n-1 after the sort, so each id equals the node's position. For
		// example, a sorted [B, C] gives B 0 and C 1.
		int id = 0;
		for (Iterator iActivities = updateChangeSets.iterator(); iActivities.hasNext(); id++) {
			ChangeSetNode activity = (ChangeSetNode) iActivities.next();
			activity.id = id;
		}
	}
}
