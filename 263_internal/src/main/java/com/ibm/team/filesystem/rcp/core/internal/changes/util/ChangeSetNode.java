package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.ChangeSetOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Fetched activity node. See {@link ComponentSyncContext}.
 * <p>
 * ChangeSetNode behaves differently when used on an incoming tree or an outgoing tree.
 * 
 * <p>
 * When first initialized, it is missing content (items contained within it).
 * After being marked dirty, it gathers content.
 * 
 */
public class ChangeSetNode extends PlatformObject implements IMutate, IRemoteActivity {
	
	/**
	 * Aggregate sibling changes with the same Versionable into one node
	 */
	static final boolean AGGREGATE_PER_VERSIONABLE = true;
	
	/**
	 * Single-element array. getChildren hands out this array itself, so callers see any
	 * replacement of its element.
	 */
	public List[] children = new List[1];
	public final IChangeSetHandle handle;

	public volatile IChangeSet changeSet;
	
	public volatile List changes = Collections.emptyList();

    public volatile ErrorType errorStatus = ErrorType.NONE;

	public final IConnection teamPlace; 

	volatile IContributor modifiedBy;
	final IActivitySource activitySource; 
	/**
	 * List fields are replaced by a whole new list rather than changed in place, and are volatile
	 * so readers on other threads see the latest reference.
	 */
	public volatile List changeSummaries = Collections.emptyList();
	public volatile List<IFileSystemWorkItem> links  = new ArrayList<IFileSystemWorkItem>();
	public volatile List<OslcLinkWrapper> calmLinks =  new ArrayList<OslcLinkWrapper>();
	public volatile List folders = Collections.emptyList();
	public volatile int id;
	public ChangeSetNode(IConnection teamPlace, IChangeSetHandle handle, IActivitySource activitySource) {
		this.teamPlace = teamPlace;
		this.handle = handle;
		this.activitySource = activitySource;
	}

	/**
	 * Get the mutator that handles updating all data associated with this node.  
	 * It comes either from the suspended activity source or from the 
	 * context associated with the activity source. 
	 */
public IModelMutator getModelMutator() {
	// Suspended sources carry their own mutator. Any other source must have a ComponentSyncContext
	// as its model, or the cast throws ClassCastException.
	if (activitySource instanceof SuspendedActivitySource){
		SuspendedActivitySource source = (SuspendedActivitySource)activitySource; 
		return source.mutator;
	}
	ComponentSyncContext context = (ComponentSyncContext) activitySource.getModel();
	return context.mutator;
}	

public void markDirty() {
	getModelMutator().markDirty(this);
}
	
	/**
	 * Access to the query updates all children of this node.
	 */

	static final IQuery QUERY = new IQuery() {
		// A fresh ChangeSetOperation is made per call, so no state is shared between queries.
		public void  computeItemsAndChildren(List elements, IQueryContext context , IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
			ChangeSetOperation operation = new ChangeSetOperation(null);
			operation.computeItemsAndChildren(elements,context);
			operation.run(monitor);
		}
		
	};

	public IQuery getQuery() {
		return QUERY;
	}

	public List[] getChildren() {
		return children;
	}

	public  List getItems() {
		return Collections.emptyList() ;
	}

	/**
	 * Resolves the author into modifiedBy. With no change set yet, nothing changes. With no
	 * author, modifiedBy is cleared. If the author id matches the contributor already held, the
	 * fetch is skipped.
	 */
	public void clean(IItemCache cache, IProgressMonitor monitor) { 
		if (changeSet==null) {
			return;
		}
		IContributorHandle handle = changeSet.getAuthor();
		if (handle==null) {
			modifiedBy=null;
			return;
		}
		if (handle!=null&&handle.sameItemId(modifiedBy)){
			return;
		}
		modifiedBy = (IContributor) cache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(this), handle, monitor);
	}

	/**
	 * @return true if there is an error condition, false if all OK.
	 */
	public boolean errorChanges() {
		// Any status other than NONE counts as an error.
		if (errorStatus!=ErrorType.NONE) {
			return true;
		}
		return false;
	}
	
	public ErrorType errorType() {
		return errorStatus;
	}

	/**
	 * For outgoing
	 * Call on modified thread
	 */

	public List getChanges() {
		// A read-only view of the current list. updateFileChanges replaces the list instead of
		// changing it.
		return Collections.unmodifiableList(changeSummaries);
	}
	
	public List<IFileSystemWorkItem> getWorkItems() {

		return Collections.unmodifiableList(links);
		
	}
	public List<OslcLinkWrapper> getOslcLinks() {
		return Collections.unmodifiableList(calmLinks);
	}
	
	public IActivitySource getActivitySource() {
		return activitySource;
	}
    /**
     * Scanner needs access to this
     */
	public IContributor getModifiedBy() {
		return modifiedBy;
	}


	/**
	 * for getting at server process logic.. Needed during progressive scanning
	 */
	public Date getModified() {
		// XXX widget thread problem.... (could be null...)
		IChangeSet changeSet = this.changeSet;
		// The field is read once into a local, so the null check and the call use the same value.
		// DATE_NOT_AVAILABLE stands in until the change set is fetched.
		if (changeSet==null) {
			return ModelUtil.DATE_NOT_AVAILABLE;
		}
		return changeSet.getLastChangeDate();
	}
	
	public IChangeSetHandle getChangeSetHandle() {
		return handle;
	}

    public IChangeSet getChangeSet() {
        return changeSet;
    }

    /**
	 * The change summaries of this node that are contained in the given folder.
	 * @param folder
	 * @return
	 */
	public List getChanges(IActivityFolder folder) {
		// Membership is decided by folder.contains. The result is a new list that the caller may
		// change.
		List result = new ArrayList();
		Iterator iter = changeSummaries.iterator();
		while (iter.hasNext()) {
			ChangeSummaryNode change = (ChangeSummaryNode)iter.next();
			if (folder.contains(change)) {
				result.add(change);
			}
		}
		return result;
	}

	/**
	 * For outgoing and incoming
	 * Call on modified thread
	 */
	public List getFolders() {
		return Collections.unmodifiableList(folders);
	}
	
	IChange getChange(IVersionableHandle item) {
		// Read once into a local. A null list means no match.
		List changes = this.changes;
		if (changes==null) return null;
		for (Iterator iterator = changes.iterator(); iterator.hasNext();) {
			IChange change = (IChange) iterator.next();
			// Matched by item id; the first matching change wins.
			if (change.item().sameItemId(item)) {
				return change;
			}
		}
		return null;
	}
	
	
	/**
	 * Update the file changes.
	 * <p>
	 * Could occur on the modified thread.
	 * 
	 * @param newChanges
	 */
	public void updateFileChanges(List newChanges) {
		// Merges in three passes. An existing node whose item id matches a new summary keeps its
		// identity and takes the new summary. Nodes with no match are removed. New summaries with
		// no node for which isSame holds get a new node. The two passes use different tests:
		// sameItemId first, then isSame.
		List removed = new ArrayList();

		for (Iterator iter = changeSummaries.iterator(); iter.hasNext();) {
			ChangeSummaryNode old = (ChangeSummaryNode) iter.next();
			boolean found = false;
			for (Iterator iter2 = newChanges.iterator(); iter2.hasNext();) {
				IChangeSummary newChangeSummary = null;
				newChangeSummary = (IChangeSummary) iter2.next();
				if (newChangeSummary.item().sameItemId(old.getItem())) {
					old.changeSummary = newChangeSummary;
					found = true;
					break;
				}
			}
			if (!found) {
				removed.add(old);
			}

		}
		
		List added = new ArrayList();
		for (Iterator iter = newChanges.iterator(); iter.hasNext();) {
			IChangeSummary newChangeSummary = null;
			newChangeSummary = (IChangeSummary) iter.next();
			boolean found = false;
			for (Iterator iter2 = changeSummaries.iterator(); iter2.hasNext();) {
				ChangeSummaryNode old = (ChangeSummaryNode) iter2.next();
				if (old.isSame(newChangeSummary)) {
					found = true;
					break;
				}
			}
			if (!found) {
				added.add(newChangeSummary);
			}

		}
		
        // Built on a copy and published in one assignment, so readers never see a half-merged
        // list.
        List newChangeSummaries = new ArrayList(changeSummaries);
		newChangeSummaries.removeAll(removed);
		
		for (Iterator iter2 = added.iterator(); iter2.hasNext();) {
			IChangeSummary newChangeSummary = null;
			newChangeSummary = (IChangeSummary) iter2.next();
			
			ChangeSummaryNode node = null;
			// The summary node type must match this node's subclass. Any other subclass throws
			// IllegalStateException.
			if (this instanceof OutgoingChangeSetNode) {
		    node =  new OutgoingChangeSummaryNode(newChangeSummary,(OutgoingChangeSetNode)this);
			}
			else if (this instanceof IncomingChangeSetNode){
				node =  new IncomingChangeSummaryNode(newChangeSummary,(IncomingChangeSetNode)this);
			}
			else if (this instanceof SuspendedChangeSetNode){
				node =  new SuspendedChangeSummaryNode(newChangeSummary,(SuspendedChangeSetNode)this);
			}
			else  {
				throw new IllegalStateException("Invalid change set node " + this);
			}
			newChangeSummaries.add(node);
		}
		
		changeSummaries = newChangeSummaries;
		// always update folders which describe aggregation
		List oldFolders = new ArrayList(folders);
		// Folders describing aggregation are recomputed on a copy, then published by one
		// assignment.
		ActivityFolderNode.update(oldFolders,this,changeSummaries);
		folders = oldFolders;
		
	}
	
	/**
	 * Get updated links during clean state. 
	 * @param newLinks
	 * @param context - context to notify of delta.
	 */
	public void updateLinks(List<ILink> newLinks, IQueryContext context){
		// Works on a copy so the published list stays untouched until the final assignment.
		final List<IFileSystemWorkItem> oldLinks = new ArrayList<IFileSystemWorkItem>(this.links);
		final List<IFileSystemWorkItem> updateLinks = new ArrayList<IFileSystemWorkItem>();
		for (Iterator<ILink> newLinksIter = newLinks.iterator(); newLinksIter.hasNext();) {
			ILink link = newLinksIter.next();
			// We do not require the resolved link to be a file system WI.
			IReference targetRef = link.getTargetRef();
			Object item = targetRef.resolve();
			// Only links whose target resolves to an auditable handle are kept. The target need
			// not be a file-system work item.
			if (item == null || !(item instanceof IAuditableHandle))
				continue;


			// The node type must match this node's subclass. Any other subclass throws
			// IllegalStateException.
			WorkItemNode node;
			if (this instanceof OutgoingChangeSetNode) {
				node =  new OutgoingWorkItemNode(link,(OutgoingChangeSetNode)this);
			}
			else if (this instanceof IncomingChangeSetNode){

				node =  new IncomingWorkItemNode(link,(IncomingChangeSetNode)this);
			}
			else if (this instanceof SuspendedChangeSetNode){

				node =  new SuspendedWorkItemNode(link,(SuspendedChangeSetNode)this);
			}
			else 
			{
				throw new IllegalStateException("Invalid type for " + this);
			}
			updateLinks.add(node);
			
			// new link. notify delta at this point.
			context.setAdded(Collections.singletonList(node));
		}


		// Work items match by work item handle id. A matched node stays and takes the link of its
		// newer counterpart.
		ComponentConflictUtil.UpdateItem updater = new ComponentConflictUtil.UpdateItem() {
           
			public boolean sameItem(Object object, Object other) {
				return ((IFileSystemWorkItem)object).getWorkItemHandle().sameItemId(((IFileSystemWorkItem)other).getWorkItemHandle());
			}

			public void updateSameItem(Object object,Object other) {
				WorkItemNode wi = (WorkItemNode) object;
				WorkItemNode wi2 = (WorkItemNode) other;
				wi.link = wi2.link;			
			}						
		};
		
		// Update the links
		ComponentConflictUtil.update(oldLinks, updateLinks, updater );

		// The delta reports the whole previous list as removed and the whole new list as added.
		context.setRemoved(links);
		context.setAdded(updateLinks);
		// update a ready for publishing 
		links=oldLinks;
	}

	/**
	 * Replace the OSLC links.
	 * @param newCalmLinks
	 */
	public void updateCalmLinks(List<OslcLinkWrapper> newCalmLinks) {
		// The given list is stored as is, with no copy. getOslcLinks wraps it read-only.
		this.calmLinks = newCalmLinks;
	}

	
	/**
	 * Test if the node has same item ids
	 * @param other - another change set node.
	 * @return true source node and other node have same item ids
	 */
	boolean hasSameItemIds(ChangeSetNode other) {
		// Compares only the item ids of the change set handles.
		return handle.sameItemId(other.handle);		
	}


}
