/*
 * Models a tree node for suspended change sets. The node has no items of its own and keeps its
 * child change-set nodes in a one-slot array. The shared QUERY fills the query elements by running
 * a SuspendOperation. update reconciles the existing ChangeSetNode entries against a fresh list of
 * suspended change-set handles, matched by item id. It reports removals and additions to the query
 * context, re-sorts the list through the source's model, and then renumbers the node ids in list
 * order.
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

	/**
	 * One query instance is shared by every node. The operation must compute the items and
	 * children for the elements before run is called, because run works on what that call
	 * collected.
	 */
	static final IQuery QUERY = new IQuery() {
		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery#computeItemsAndChildren(java.util.List, com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext, org.eclipse.core.runtime.IProgressMonitor)
		 */
		public void computeItemsAndChildren(List elements, IQueryContext context, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
			SuspendOperation suspendOperation= new SuspendOperation(null);
			suspendOperation.computeItemsAndChildren(elements, context);
			suspendOperation.run(monitor);
		}
	};

	public IQuery getQuery() {
		return QUERY;
	}

	SuspendedActivitySource source;
	
	public IComponentSyncContext model;
	public IWorkspaceConnection teamPlace;

	public volatile List suspendedChangeSets= new ArrayList();

	/**
	 * This is a single-slot array of child lists, returned as is by getChildren, so callers see
	 * and fill the same array object.
	 */
	public List[] children= new List[1];

	public SuspendedNode(IComponentSyncContext model, IWorkspaceConnection teamPlace, SuspendedActivitySource source) { 
		this.model= model;
		this.teamPlace= teamPlace;
		this.source= source;
	}

	List suspendedChangeSetHandles;

	public List[] getChildren() {
		return children;
	}

	public List getItems() {
		return Collections.EMPTY_LIST;
	}

	public void clean(IItemCache cache, IProgressMonitor monitor) {
		// do nothing
	}

	/**
	 * updateChangeSets holds ChangeSetNode objects and newChangeSets holds IChangeSetHandle
	 * objects. Nodes are matched to handles only by sameItemId, in two nested passes that cost
	 * about n*m comparisons.
	 */
	public void update(List updateChangeSets, List newChangeSets, IWorkspaceConnection teamPlace, IQueryContext context) {
		// collect nodes whose change sets are no longer suspended
		List oldChangeSetsRemoved= new ArrayList();
		// The new handles are copied into an array once, so both passes can walk them by index
		// without casting each element again.
		IChangeSetHandle[] newChangeSetHandles= (IChangeSetHandle[]) newChangeSets.toArray(new IChangeSetHandle[newChangeSets.size()]);
		for (Iterator iter= updateChangeSets.iterator(); iter.hasNext();) {
			ChangeSetNode old= (ChangeSetNode) iter.next();
			boolean found= false;
			for (int i= 0; i < newChangeSetHandles.length; i++) {
				IChangeSetHandle newChangeSetHandle= newChangeSetHandles[i];
				if (old.handle.sameItemId(newChangeSetHandle))  {
					found= true;
					break;
				}
			}
			if (!found) {
				oldChangeSetsRemoved.add(old);
			}
		}

		// collect newly suspended change sets
		List newChangeSetsCreated= new ArrayList();
		for (int i= 0; i < newChangeSetHandles.length; i++) {
			IChangeSetHandle newChangeSetHandle= newChangeSetHandles[i];
			boolean found= false;
			for (Iterator iter= updateChangeSets.iterator(); iter.hasNext();) {
				ChangeSetNode old= (ChangeSetNode) iter.next();
				if (newChangeSetHandle.sameItemId(old.handle))  {
					found= true;
					break;
				}
			}
			if (!found) {
				newChangeSetsCreated.add(newChangeSetHandle);
			}
		}

		// The list and the context are changed only when some handle was added or some node
		// dropped. The sort and the renumbering below still run in every case.
		if (!newChangeSetsCreated.isEmpty() || !oldChangeSetsRemoved.isEmpty()) {
			updateChangeSets.removeAll(oldChangeSetsRemoved);
			context.setRemoved(oldChangeSetsRemoved);

			for (Iterator iter= newChangeSetsCreated.iterator(); iter.hasNext();) {
				IChangeSetHandle newChangeSetHandle= (IChangeSetHandle) iter.next();
				ChangeSetNode node= new SuspendedChangeSetNode(teamPlace, newChangeSetHandle, source);
				updateChangeSets.add(node);
				// setAdded is called once for each new node, each time with a singleton list,
				// rather than once with all the new nodes.
				context.setAdded(Collections.singletonList(node));
			}
		}

		((ComponentSyncContext)source.getModel()).sort(updateChangeSets, newChangeSets);

		// Ids are reassigned from zero after sorting, so they follow the sorted order. For
		// example, three nodes in sorted order get ids 0, 1 and 2.
		int id= 0;
		for (Iterator iActivities= updateChangeSets.iterator(); iActivities.hasNext();) {
			ChangeSetNode node= (ChangeSetNode) iActivities.next();
			node.id= id++;
		}
	}
}
