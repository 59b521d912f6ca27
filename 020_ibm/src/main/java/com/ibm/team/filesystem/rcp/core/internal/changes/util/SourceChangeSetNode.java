/*
 * Wraps one change set inside a parent remote activity as a model node that the mutator framework
 * can refresh. The change set and the parent are fixed. The author contributor, the work item
 * nodes and the OSLC links are replaced under the object's lock and handed out as unmodifiable
 * views. clean fetches the author through the item cache. updateWorkItemLinks turns resolved links
 * into work item nodes of the parent's kind, reconciles them with the current nodes, and reports
 * the removed and added nodes to the query context. Mutator calls are delegated to the parent
 * activity.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISourceChangeSet;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

public class SourceChangeSetNode extends PlatformObject implements ISourceChangeSet, IMutate {
    
    private final IChangeSet fChangeSet;

    private final IRemoteActivity fRemoteActivity;
    
    private IContributor fModifiedBy;
    
    private List<IFileSystemWorkItem> fWorkItemLinks = new ArrayList<IFileSystemWorkItem>();
    private List<OslcLinkWrapper> fCalmLinks = new ArrayList<OslcLinkWrapper>();
    /**
     * Single-slot array: getChildren hands out the array itself and setChildren fills slot 0, so
     * callers share that slot with this node.
     */
    private List[] fChildren = new List[1];

    public SourceChangeSetNode(IChangeSet changeSet, IRemoteActivity activity) {
        fRemoteActivity = activity;    
        fChangeSet = changeSet;
    }
    
    public IChangeSet getChangeSet() {
        return fChangeSet;
    }
    
    public IRemoteActivity getRemoteActivity() {
        return fRemoteActivity;
    }
    
    public Date getModifiedDate() {
        return fChangeSet.getLastChangeDate();
    }
    
    public synchronized IContributor getModifiedBy() {
    	return fModifiedBy;
    }
    
    public synchronized void setModifiedBy(IContributor modifiedBy) {
    	fModifiedBy = modifiedBy;
    }
    
    public synchronized List<IFileSystemWorkItem> getWorkItems() {
    	return Collections.unmodifiableList(fWorkItemLinks);
    }
    
    private synchronized void setWorkItemLinks(List<IFileSystemWorkItem> workItemLinks) {
        fWorkItemLinks = workItemLinks == null ? new ArrayList<IFileSystemWorkItem>() : workItemLinks;
    }

	public void updateWorkItemLinks(List<ILink> newWorkItemLinks, IQueryContext context) {
		// Snapshot copy of the current nodes; ComponentConflictUtil.update reconciles this copy
		// with the new nodes, and it is stored as the node list at the end.
		List<IFileSystemWorkItem> oldLinks = new ArrayList<IFileSystemWorkItem>(getWorkItems());

		List<IFileSystemWorkItem> updatedLinks = new ArrayList<IFileSystemWorkItem>();
		
		for (ILink link : newWorkItemLinks) {
			IReference targetRef = link.getTargetRef();
			Object item = targetRef.resolve();
			// Links whose target does not resolve, or resolves to something other than an item
			// handle, produce no node.
			if (item != null) {
				if (item instanceof IAuditableHandle) {
					WorkItemNode node;
					IRemoteActivity parentRemoteActivity = getRemoteActivity();
					// The node subclass follows the parent's kind (outgoing, incoming or
					// suspended); any other parent type throws IllegalStateException.
					if (parentRemoteActivity instanceof OutgoingChangeSetNode) {
						node = new OutgoingWorkItemNode(link, (OutgoingChangeSetNode) parentRemoteActivity);
					} else if (parentRemoteActivity instanceof IncomingChangeSetNode) {
						node = new IncomingWorkItemNode(link, (IncomingChangeSetNode) parentRemoteActivity);
					} else if (parentRemoteActivity instanceof SuspendedChangeSetNode) {
						node = new SuspendedWorkItemNode(link, (SuspendedChangeSetNode) parentRemoteActivity);
					} else {
						throw new IllegalStateException("Invalid type for " + this);
					}
					updatedLinks.add(node);
					context.setAdded(Collections.singletonList(node));
				}
			}
		}
		
		// Work items match when their handles share an item id; on a match the existing node stays
		// and only takes over the newer link.
		ComponentConflictUtil.update(oldLinks, updatedLinks, new ComponentConflictUtil.UpdateItem() {
			public boolean sameItem(Object object, Object other) {
				return ((IFileSystemWorkItem)object).getWorkItemHandle().sameItemId(((IFileSystemWorkItem)other).getWorkItemHandle());
			}
			
			public void updateSameItem(Object object, Object other) {
				/*
				 * Keep the existing node and take over the link of the new one.
				 */
				WorkItemNode wi = (WorkItemNode)object;
				WorkItemNode wi2 = (WorkItemNode)other;
				wi.link = wi2.link;
			}
		});
		
		// The list still held before the store below is reported as removed and the freshly built
		// nodes as added; then the reconciled list replaces the old one.
		context.setRemoved(getWorkItems());
		context.setAdded(updatedLinks);
		setWorkItemLinks(oldLinks);
	}
	
	public synchronized List<OslcLinkWrapper> getOslcLinks() {
		return Collections.unmodifiableList(fCalmLinks);
	}

    public synchronized void setCalmLinks(List<OslcLinkWrapper> calmLinks) {
    	fCalmLinks = calmLinks == null ? new ArrayList<OslcLinkWrapper>() : calmLinks;
    }
	
	/**
	 * Falls back to the node itself when no change set is held.
	 */
	public Object getModelInstance() {
		return (getChangeSet() == null ? this : getChangeSet());
	}
	
	/**
	 * IAuditable, IChangeSetHandle and IChangeSet all adapt to the wrapped change set; any other
	 * type gives null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IAuditable.class) {
			return fChangeSet;
		}
		if (adapter == IChangeSetHandle.class) {
			return fChangeSet;
		}
		if (adapter == IChangeSet.class) {
			return fChangeSet;
		}
		return null;
	}

	/**
	 * Return the {@link IModelMutator} for this element
	 * 
	 * @return the {@link IModelMutator} of the parent activity
	 */
	public IModelMutator getModelMutator() {
		// The parent activity must implement IMutate, or this cast throws ClassCastException;
		// markDirty relies on the same mutator.
		IMutate parent = (IMutate)fRemoteActivity;
		return parent.getModelMutator();
	}	
	
	/**
	 * Mark this element as dirty
	 */
	public void markDirty() {
		getModelMutator().markDirty(this);
	}

	public IQuery getQuery() {
		return null;
	}

	public synchronized List[] getChildren() {
		return fChildren;
	}
	
	public synchronized void setChildren(List children) {
		fChildren[0] = children;
	}

	/**
	 * Exposes the wrapped change set as this node's single item.
	 */
	public List getItems() {
		return Collections.singletonList(fChangeSet);
	}

	public void clean(IItemCache cache, IProgressMonitor monitor) {
		// A change set without an author clears fModifiedBy. If the held contributor already has
		// the author's item id, the fetch is skipped; otherwise the current contributor is fetched
		// from the item cache for this node's repository.
		IContributorHandle contributorHandle = fChangeSet.getAuthor();
        if (contributorHandle == null) {
        	setModifiedBy(null);
        	return;
        }
		
		if (contributorHandle != null && contributorHandle.sameItemId(fModifiedBy))
			return;
		IContributor contributor = (IContributor)cache.fetchCurrent(
		                ComponentSyncUtil.getTeamRepository2(this), contributorHandle, monitor);
		setModifiedBy(contributor);
	}
}
