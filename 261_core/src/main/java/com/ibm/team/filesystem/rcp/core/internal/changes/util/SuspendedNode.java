/*
 * Mutator node that keeps one component's suspended change sets in step with the server. The
 * shared QUERY asks the workspace connection for the component's suspended change sets, fetches
 * current copies through the query context's cache, and hands them to update(), which reconciles
 * the existing SuspendedChangeSetNode list by item id, reports removals and additions to the
 * context, then sorts and renumbers the list. The single child slot is set to that same list.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class SuspendedNode implements IMutate {

	/**
	 * One slot; after a query it references suspendedChangeSets itself, not a copy.
	 */
	List[] children = new List[1];
	SuspendedActivitySource source;
	/**
	 * Long-lived list of SuspendedChangeSetNode objects; update() edits it in place so existing
	 * nodes keep their identity across refreshes.
	 */
	List suspendedChangeSets = new ArrayList();
	IComponentSyncContext model;
	IWorkspaceConnection teamPlace;
	List suspendedChangeSetHandles;
	static final IQuery QUERY = new IQuery() {
		
		public void computeItemsAndChildren(List elements, IQueryContext context, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
			try {
				// One unit of work per node, each handed to a SubProgressMonitor of size 1.
				monitor.beginTask(Messages.SuspendedNode_0, elements.size());
				for (Iterator iter = elements.iterator(); iter.hasNext(); ) {
					computeItemsAndChildren((SuspendedNode)iter.next(), context, new SubProgressMonitor(monitor, 1));
				}
			} finally {
				monitor.done();
			}
		}
		
		void computeItemsAndChildren(SuspendedNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
	          Collection newChangeSets = src.teamPlace.suspendedChangeSets(src.model.getComponent());
	          // A null result from the cache is treated as no suspended change sets, so every
	          // existing node is then removed.
	          List<IChangeSet> changeSets = context.getCache().fetchCurrent(new ArrayList(newChangeSets), 0, monitor);
	          if (changeSets == null) {
	        	  changeSets = Collections.EMPTY_LIST;
	          }
			  src.update(src.suspendedChangeSets, changeSets, src.teamPlace, context);
			  src.children[0] = src.suspendedChangeSets;
		}
	};
	public SuspendedNode(IComponentSyncContext model, IWorkspaceConnection teamPlace, SuspendedActivitySource source) {
		this.model = model;
		this.teamPlace = teamPlace;
		this.source = source;
	}

	public IQuery getQuery() {
		return QUERY;
	}
	
	public List[] getChildren() {
		return children;
	}

	public List getItems() {
		// This node holds no items of its own; everything lives in its child list.
		return Collections.EMPTY_LIST;
	}

	public void clean(IItemCache cache, IProgressMonitor monitor) {		
	}

	/**
	 * Matching is by item id with nested loops, so cost grows with old times new. Example: nodes
	 * for A and B, fetched A's replaced by B and C: A is removed, C gets a new node, B keeps its
	 * node, and after sorting ids run 0 and 1.
	 */
	void update(List updateChangeSets, List newChangeSets, IWorkspaceConnection teamPlace, IQueryContext context) {
	      List oldChangeSetsRemoved = new ArrayList();
	      IChangeSetHandle[] newChangeSetHandles = (IChangeSetHandle[])newChangeSets.toArray(new IChangeSetHandle[newChangeSets.size()]);
	      for (Iterator iter = updateChangeSets.iterator(); iter.hasNext();) {
	         ChangeSetNode old = (ChangeSetNode)iter.next();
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
		     for (Iterator iter = updateChangeSets.iterator(); iter.hasNext(); ) {
	         	ChangeSetNode old = (ChangeSetNode)iter.next();
	         	if (newChangeSetHandle.sameItemId(old.handle)) {
	        	    found = true;
	        	    break;
	         	}
	         }
	         if (!found) {
	        	 newChangeSetsCreated.add(newChangeSetHandle);
	         }
	      }
	      // The list edits and context notifications happen only when something changed; sorting
	      // and renumbering below still run every time.
	      if (!(newChangeSetsCreated.isEmpty() && oldChangeSetsRemoved.isEmpty())) {
	         updateChangeSets.removeAll(oldChangeSetsRemoved);
		     // All removals go out in one call, while each added node is announced separately in a
		     // singleton list.
		     context.setRemoved(oldChangeSetsRemoved);
	         for (Iterator iter = newChangeSetsCreated.iterator(); iter.hasNext(); ) {
	        	 IChangeSetHandle newChangeSetHandle = (IChangeSetHandle)iter.next();
	        	 ChangeSetNode node = new SuspendedChangeSetNode(teamPlace, newChangeSetHandle, source);
	        	 updateChangeSets.add(node);
			     context.setAdded(Collections.singletonList(node));
	         }
	      }
		  ((ComponentSyncContext)source.getModel()).sort(updateChangeSets, newChangeSets);
		  {
			  // Ids are reassigned from 0 after sorting so they follow the sorted order.
			  int id = 0;
			  for (Iterator iterator=updateChangeSets.iterator(); iterator.hasNext();) {
				  ((ChangeSetNode)iterator.next()).id = id++;
			  }
		  }  
	}

}
