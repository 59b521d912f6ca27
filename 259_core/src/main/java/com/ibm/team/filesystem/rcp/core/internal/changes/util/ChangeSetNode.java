/*
 * Represents one change set inside a change comparison model: its handle, the fetched change set,
 * its raw changes, and the summary, work-item and folder nodes built from them. The shared QUERY
 * fills these fields through a ChangeSetOperation. clean resolves the last modifier through an
 * item cache. updateFileChanges and updateLinks merge newer data into the existing child nodes,
 * keeping the nodes for items that are still present. The subclass (outgoing, incoming or
 * suspended) decides which summary and work-item nodes are created, and any other subclass makes
 * both update methods throw IllegalStateException.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.ChangeSetOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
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

public class ChangeSetNode extends PlatformObject implements IMutate, IRemoteActivity {

    static final boolean AGGREGATE_PER_VERSIONABLE = true;

	/**
	 * Has a single slot, which starts as null; getChildren returns this array itself, so whatever
	 * a caller stores in slot 0 becomes the node's children.
	 */
	public List[] children = new List[1];
	public IChangeSetHandle handle;
	public IChangeSet changeSet;
	/**
	 * Volatile so that readers see a replaced list, and readers copy the reference to a local
	 * first. A null value makes errorChanges return true; the initial empty list makes it return
	 * false.
	 */
	public volatile List changes = Collections.EMPTY_LIST;
	public IConnection teamPlace;
	IContributor modifiedBy;
    IActivitySource activitySource;
	/**
	 * Holds ChangeSummaryNode entries. updateFileChanges replaces the whole list rather than
	 * editing it, so a view returned earlier by getChanges still shows the older list.
	 */
	public List changeSummaries = Collections.EMPTY_LIST;
	public List<IFileSystemWorkItem> links = new ArrayList<IFileSystemWorkItem>();
	public List folders = Collections.EMPTY_LIST;
	/**
	 * The local ID of this change set among all other change sets in the model.
	 */
	public int id;


	/**
	 * Shared by every node: it builds a ChangeSetOperation, lets it compute items and children for
	 * the elements into the context, then runs it under the monitor; exceptions propagate to the
	 * caller.
	 */
	static final IQuery QUERY = new IQuery() {
		public void computeItemsAndChildren(List elements, IQueryContext context, IProgressMonitor monitor)
				throws FileSystemClientException, TeamRepositoryException {
			ChangeSetOperation ccsOp = new ChangeSetOperation(null);
			ccsOp.computeItemsAndChildren(elements, context);
			ccsOp.run(monitor);
		}
	};

	public ChangeSetNode() {

	}

	public ChangeSetNode(IConnection teamPlace, IChangeSetHandle handle, IActivitySource activitySource) {
		this.teamPlace = teamPlace;
		this.handle = handle;
		this.activitySource = activitySource;
	}

	public IQuery getQuery() {
		return QUERY;
	}

	public List[] getChildren() {
		return children;
	}

	public List getItems() {
		return Collections.EMPTY_LIST;
	}


	/**
	 * Does nothing until changeSet has been fetched. A null modifier clears modifiedBy. A modifier
	 * with the same item id as the held contributor is kept without a fetch. Otherwise the current
	 * contributor is read through the cache from this node's repository.
	 */
	public void clean(IItemCache cache, IProgressMonitor monitor) {
		if (changeSet == null) {
			return;
		}
		IContributorHandle handle = changeSet.getModifiedBy();
		if (handle == null) {
			modifiedBy = null;
			return;
		}
		if (handle != null && handle.sameItemId(modifiedBy)) {
			return;
		}
		modifiedBy = (IContributor)cache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(this), handle, monitor);
	}

	public boolean errorChanges() {
		if (changes == null) {
			return true;
		}
		return false;
	}

	public List getChanges() {
		return Collections.unmodifiableList(changeSummaries);
	}

	public List<IFileSystemWorkItem> getWorkItems() {
		return Collections.unmodifiableList(links);
	}

	public IActivitySource getActivitySource() {
	    return activitySource;
	}

	public IContributor getModifiedBy() {
		return modifiedBy;
	}

	/**
	 * Reads the field once, so the null check and the date come from the same object; before a
	 * fetch, the placeholder date is returned.
	 */
	public Date getModified() {
		IChangeSet changeSet = this.changeSet;
		if (changeSet == null) {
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
	 * Returns a new, modifiable list of the summaries the folder contains, in changeSummaries
	 * order; every entry must be a ChangeSummaryNode or the cast fails.
	 */
	public List getChanges(IActivityFolder folder) {
		List result = new ArrayList();
		Iterator iter = changeSummaries.iterator();
		while (iter.hasNext()) {
			ChangeSummaryNode change = (ChangeSummaryNode) iter.next();
			if (folder.contains(change)) {
				result.add(change);
			}
		}
		return result;
	}

	public List getFolders() {
		return Collections.unmodifiableList(folders);
	}

	/**
	 * Linear search by versionable item id over a local copy of changes; returns the first match,
	 * or null when changes is null or nothing matches.
	 */
	IChange getChange(IVersionableHandle item) {
		List changes = this.changes;
		if (changes == null) {
			return null;
		}
		for (Iterator iterator = changes.iterator(); iterator.hasNext();) {
			IChange change = (IChange) iterator.next();
			if (change.item().sameItemId(item)) {
				return change;
			}
		}
		return null;
	}


	/**
	 * Works in three passes. First, an existing node whose item id matches a new summary takes
	 * that summary in place, and each unmatched node is marked removed. Second, each new summary
	 * that no node reports isSame for is marked added. Third, a copy of the list drops the removed
	 * nodes and gains one subclass-specific node per added summary. Example: nodes for A and B
	 * with summaries for B and C keep B's node, drop A's, and append one for C.
	 */
	public void updateFileChanges(List newChanges) {
		List removed = new ArrayList();
		Iterator iter = changeSummaries.iterator();
		while (iter.hasNext()) {
			ChangeSummaryNode old = (ChangeSummaryNode) iter.next();
			boolean found = false;
			Iterator iter2 = newChanges.iterator();
			while (iter2.hasNext()) {
				IChangeSummary newChangeSummary = null;
				newChangeSummary = (IChangeSummary)iter2.next();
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
		Iterator iter1 = newChanges.iterator();
		while (iter1.hasNext()) {
			IChangeSummary newChangeSummary = null;
			newChangeSummary = (IChangeSummary)iter1.next();
			boolean found = false;
			Iterator iter2 = changeSummaries.iterator();
			while (iter2.hasNext()) {
				ChangeSummaryNode old = (ChangeSummaryNode)iter2.next();
				if (old.isSame(newChangeSummary)) {
					found = true;
					break;
				}
			}
			if (!found) {
				added.add(newChangeSummary);
			}
		}
		List newChangeSummaries = new ArrayList(changeSummaries);
		newChangeSummaries.removeAll(removed);
		Iterator iter2 = added.iterator();
		while (iter2.hasNext()) {
			IChangeSummary newChangeSummary = null;
			newChangeSummary = (IChangeSummary) iter2.next();
			ChangeSummaryNode node = null;
			if (this instanceof OutgoingChangeSetNode) {
				node = new OutgoingChangeSummaryNode(newChangeSummary, (OutgoingChangeSetNode) this);
			} else if (this instanceof IncomingChangeSetNode) {
				node = new IncomingChangeSummaryNode(newChangeSummary, (IncomingChangeSetNode) this);
			} else if (this instanceof SuspendedChangeSetNode) {
				node = new SuspendedChangeSummaryNode(newChangeSummary, (SuspendedChangeSetNode) this);
			} else {
				throw new IllegalStateException("Invalid change set node " + this);
			}
			newChangeSummaries.add(node);
		}
		changeSummaries = newChangeSummaries;
		// Folders are recomputed from the final summaries on a copy, then swapped in.
		List oldFolders = new ArrayList(folders);
		ActivityFolderNode.update(oldFolders, this, changeSummaries);
		this.folders = oldFolders;
	}

	/**
	 * Only links whose target resolves to an IAuditableHandle become nodes, and their type follows
	 * this node's subclass. The copied current links and the new nodes go to
	 * ComponentConflictUtil.update. Its callback treats nodes with the same work item handle as
	 * one item and copies the new link into the existing node. The context is then told the
	 * previous list was removed and the new nodes were added, and the copy becomes links.
	 */
	public void updateLinks(List<ILink> newLinks, IQueryContext context) {
		List<IFileSystemWorkItem> oldLinks = new ArrayList<IFileSystemWorkItem>(links);
		List<IFileSystemWorkItem> updateLinks = new ArrayList<IFileSystemWorkItem>();
		for (ILink link : newLinks) {
			IReference targetRef = link.getTargetRef();
			Object item = targetRef.resolve();
			if (item != null && item instanceof IAuditableHandle) {
				WorkItemNode node;
				if (this instanceof OutgoingChangeSetNode) {
					node = new OutgoingWorkItemNode(link, (OutgoingChangeSetNode) this);
				} else if (this instanceof IncomingChangeSetNode) {
					node = new IncomingWorkItemNode(link, (IncomingChangeSetNode) this);
				} else if (this instanceof SuspendedChangeSetNode) {
					node = new SuspendedWorkItemNode(link, (SuspendedChangeSetNode) this);
				} else {
					throw new IllegalStateException("Invalid type for " + this);
				}
				updateLinks.add(node);
				context.setAdded(Collections.singletonList(node));
			}
		}
		ComponentConflictUtil.update(oldLinks, updateLinks, new ComponentConflictUtil.UpdateItem() {
			public boolean sameItem(Object object1, Object object2) {
				return ((IFileSystemWorkItem) object1).getWorkItemHandle().sameItemId(((IFileSystemWorkItem) object2).getWorkItemHandle());
			}

			public void updateSameItem(Object object1, Object object2) {
				WorkItemNode wi1 = (WorkItemNode) object1;
				WorkItemNode wi2 = (WorkItemNode) object2;
				wi1.link = wi2.link;
			}
		});
		context.setRemoved(links);
		context.setAdded(updateLinks);
		this.links = oldLinks;
	}
	
	/**
	 * Compares only the item ids of the two handles; this node's handle must be non-null.
	 */
	boolean hasSameItemIds(ChangeSetNode other) {
		return handle.sameItemId(other.handle);
	}

}
