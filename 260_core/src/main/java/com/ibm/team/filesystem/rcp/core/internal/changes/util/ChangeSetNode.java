/*
 * Model node for one change set, with outgoing, incoming and suspended subtypes; methods here use
 * instanceof to pick the matching child node class. The shared QUERY runs a ChangeSetOperation
 * over a batch of nodes. The update methods replace the change summaries, folders, work item
 * links, OSLC links and subcomponent changes, while clean fetches the author into modifiedBy. The
 * update methods assign a new list to a volatile field instead of editing it in place. Readers
 * therefore take the field once and get a stable list, and most getters hand out read-only views
 * of it.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISourceChangeSet;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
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
import com.ibm.team.repository.common.UUID;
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
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Model node class for a changeset/activity.  This class represents a changeset/activity that
 * is visible in the model.
 * 
 */
public class ChangeSetNode extends PlatformObject implements IMutate, IRemoteActivity {
	
	static final boolean AGGREGATE_PER_VERSIONABLE = true;

	/**
	 * Single-slot array returned as-is by getChildren.
	 */
	public List children[] = new List[1];
	public final IChangeSetHandle handle;
	public volatile IChangeSet changeSet;
	/**
	 * Raw IChange list of the change set, searched by getChange, which also copes with a null
	 * value here.
	 */
	public volatile List changes = Collections.emptyList();
	public volatile IRemoteActivity.ErrorType errorStatus = IRemoteActivity.ErrorType.NONE;
	public final IConnection teamPlace;
	volatile IContributor modifiedBy;
	final IActivitySource activitySource;
	/**
	 * ChangeSummaryNode entries, replaced as a whole by updateFileChanges, which also rebuilds
	 * folders from them.
	 */
	public volatile List changeSummaries = Collections.emptyList();
	
	public volatile List<ISubcomponentChange> subcomponentChanges = new ArrayList<>();
	public volatile List<IFileSystemWorkItem> links = new ArrayList<>();
	public volatile List<OslcLinkWrapper> calmLinks = new ArrayList<>();
	
	private volatile ISourceChangeSet sourceChangeSet;
	private volatile ISourceChangeSet originalSourceChangeSet;
	/**
	 * ActivityFolderNode entries grouping changeSummaries by parent path.
	 */
	public volatile List folders = Collections.emptyList();
	
	public volatile int id;

	public ChangeSetNode(IConnection teamPlace, IChangeSetHandle handle, IActivitySource activitySource) {
		this.teamPlace = teamPlace;
		this.handle = handle;
		this.activitySource = activitySource;
	}
	
	@Override
	public IModelMutator getModelMutator() {
		// Suspended change sets keep their own mutator on the source. All others use the mutator
		// of the ComponentSyncContext model, and a model of another type fails the cast.
		if(activitySource instanceof SuspendedActivitySource) {
			SuspendedActivitySource source = (SuspendedActivitySource)activitySource;
			return source.mutator;
		} else {
			ComponentSyncContext context = (ComponentSyncContext)activitySource.getModel();
			return context.mutator;
		}
	}

	@Override
	public void markDirty() {
		getModelMutator().markDirty(this);
	}

	/**
	 * Stateless and shared by every node; each call builds a new ChangeSetOperation over the whole
	 * batch and runs it under the given monitor.
	 */
	static final IQuery QUERY = new IQuery() {
		
		@Override
		public void computeItemsAndChildren(List<? extends IMutate> elements, IQueryContext context, IProgressMonitor monitor)
		throws FileSystemException, TeamRepositoryException {
			final ChangeSetOperation operation = new ChangeSetOperation(null);
			operation.computeItemsAndChildren(elements, context);
			operation.run(monitor);
		}
		
		@Override
		public String getProgressLabel() {
			return Messages.ChangeSetNode_ProcessingChangeSets;
		}
	};
	
	@Override
	public IQuery getQuery() {
		return QUERY;
	}
	
	@Override
	public List[] getChildren() {
		return children;
	}

	@Override
	public List getItems() {
		return Collections.emptyList();
	}

	@Override
	public void clean(IItemCache cache, IProgressMonitor monitor) {
		// Nothing is resolved until the change set has been fetched. A null author clears
		// modifiedBy. An author with the same item id as the cached contributor skips the fetch,
		// so a lookup happens only when the author differs.
		if (changeSet == null) {
			return;
		}
		final IContributorHandle handle = changeSet.getAuthor();
		if (handle == null) {
			modifiedBy = null;
			return;
		}
		if (handle != null && handle.sameItemId(modifiedBy)) {
			return;
		}
		modifiedBy = (IContributor)cache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(this), handle, monitor);
	}
	
	@Override
	public boolean errorChanges() {
		if (errorStatus != IRemoteActivity.ErrorType.NONE) {
			return true;
		}
		return false;
	}
	
	@Override
	public ErrorType errorType() {
		return errorStatus;
	}
	
	@Override
	public List<ISubcomponentChange> getSubcomponentChanges() {
		// Each view wraps the list current at call time, so a later replacement of the field is
		// not seen through a view already handed out.
		return Collections.unmodifiableList(subcomponentChanges);
	}
	
	@Override
	public List getChanges() {
		return Collections.unmodifiableList(changeSummaries);
	}
	
	@Override
	public List<IFileSystemWorkItem> getWorkItems() {
		return Collections.unmodifiableList(links);
	}
	
	@Override
	public List<OslcLinkWrapper> getOslcLinks() {
		return Collections.unmodifiableList(calmLinks);
	}

	@Override
	public ISourceChangeSet getSourceChangeSet() {
		return sourceChangeSet;
	}
	
	public void setSourceChangeSet(ISourceChangeSet sourceChangeSet) {
		this.sourceChangeSet = sourceChangeSet;
	}
	
    @Override
	public ISourceChangeSet getOriginalSourceChangeSet() {
	    return originalSourceChangeSet;
	}
	
	public void setOriginalSourceChangeSet(ISourceChangeSet originalSourceChangeSet) {
	    this.originalSourceChangeSet = originalSourceChangeSet;
	}

	@Override
	public IActivitySource getActivitySource() {
		return activitySource;
	}

	@Override
	public IContributor getModifiedBy() {
		return modifiedBy;
	}

	@Override
	public Date getModified() {
		// Reads the volatile field once, so a concurrent reset cannot turn it null between the
		// check and the use; DATE_NOT_AVAILABLE is returned until the change set is fetched.
		final IChangeSet changeSet = this.changeSet;
		if (changeSet == null) {
			return ModelUtil.DATE_NOT_AVAILABLE;
		}
		return changeSet.getLastChangeDate();
	}

	@Override
	public IChangeSetHandle getChangeSetHandle() {
		return handle;
	}

	@Override
	public IChangeSet getChangeSet() {
		return changeSet;
	}

	@Override
	public List getChanges(IActivityFolder folder) {
		List result = new ArrayList();
		for (Iterator iter = changeSummaries.iterator(); iter.hasNext();) {
			ChangeSummaryNode change = (ChangeSummaryNode) iter.next();
			// When the change set is not active, summaries with change type 32 are left out of
			// every folder; the rest are kept only when the folder contains them.
			if (changeSet != null && ! changeSet.isActive() && change.changeSummary.isChangeType(32)) {
				continue;
			}
			if (folder.contains(change))
				result.add(change);
		}
		return result;
	}

	@Override
	public List getFolders() {
		return Collections.unmodifiableList(folders);
	}

	IChange getChange(IVersionableHandle item) {
		List changes = this.changes;// defend against clear called from another thread
		// Linear search by item id; returns the first match, or null when the list is null or
		// holds no change for the item.
		if (changes == null) {
			return null;
		}
		for (Iterator iterator = changes.iterator(); iterator.hasNext(); ) {
			final IChange change = (IChange) iterator.next();
			if (((IChange) change).item().sameItemId(item)) {
				return change;
			}
		}
		return null;
	}
	
	/**
	 * Reconciles the summary nodes with a freshly fetched summary list in three passes while
	 * keeping existing node objects. Example: nodes for A and B against new summaries for A and C
	 * keep A's node with its new summary, drop B's node and append a node for C, provided isSame
	 * recognises A. Folders are then rebuilt.
	 */
	public void updateFileChanges(List newChanges) {
		List removed = new ArrayList();
		// First pass: a node whose item id is still present takes the new summary in place; the
		// rest are marked removed.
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
			if (!found)
				removed.add(old);
		}
		List added = new ArrayList();
		// Second pass runs after the in-place updates, so isSame compares against each kept node's
		// new summary; summaries that no node claims are marked added.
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
			if (!found)
				added.add(newChangeSummary);
		}
		List newChangeSummaries = new ArrayList(changeSummaries);
		newChangeSummaries.removeAll(removed);
		for (Iterator iter2 = added.iterator(); iter2.hasNext();) {
			IChangeSummary newChangeSummary = null;
			newChangeSummary = (IChangeSummary) iter2.next();
			ChangeSummaryNode node = null;
			// The node class follows this change set's subtype; any other subtype raises
			// IllegalStateException before changeSummaries is replaced.
			if(this instanceof OutgoingChangeSetNode) {
				node = new OutgoingChangeSummaryNode(newChangeSummary, (OutgoingChangeSetNode)this);
			} else if (this instanceof IncomingChangeSetNode) {
				node = new IncomingChangeSummaryNode(newChangeSummary, (IncomingChangeSetNode)this);
			} else if (this instanceof SuspendedChangeSetNode) {
				node = new SuspendedChangeSummaryNode(newChangeSummary, (SuspendedChangeSetNode)this);
			} else {
				throw new IllegalStateException("Invalid change set node " + this); //$NON-NLS-1$
			}
			newChangeSummaries.add(node);
		}
		changeSummaries = newChangeSummaries;
		// Works on a copy of the folders and publishes it only after ActivityFolderNode.update has
		// merged the rebuilt folders into it.
		List oldFolders = new ArrayList(folders);
		ActivityFolderNode.update(oldFolders, this, changeSummaries);
		folders = oldFolders;
	}
	public void updateLinks(List<ILink> newLinks, IQueryContext context) {
		List<IFileSystemWorkItem> oldLinks = new ArrayList<>(links);
		List<IFileSystemWorkItem> updateLinks = new ArrayList<>();
		// Only links whose target resolves to an item handle become work item nodes; others are
		// skipped. Each new node is reported to the context as added right away.
		for (ILink link : newLinks) {
			IReference targetRef = link.getTargetRef();
			Object item = targetRef.resolve();
			if (item != null && item instanceof IAuditableHandle) {
				WorkItemNode node = null;
				if(this instanceof OutgoingChangeSetNode) {
					node = new OutgoingWorkItemNode(link, (OutgoingChangeSetNode)this);
				} else if (this instanceof IncomingChangeSetNode) {
					node = new IncomingWorkItemNode(link, (IncomingChangeSetNode)this);
				} else if (this instanceof SuspendedChangeSetNode) {
					node = new SuspendedWorkItemNode(link, (SuspendedChangeSetNode)this);
				} else {
					throw new IllegalStateException("Invalid type for " + this); //$NON-NLS-1$
				}
				updateLinks.add(node);
				context.setAdded(Collections.singletonList(node));
			}
			
		}
		// Merges the new nodes into the copy of the old list, keyed by work item id. For an id
		// present in both lists, the existing node takes the new link, so that node object
		// survives the refresh.
		ComponentConflictUtil.update(oldLinks, updateLinks, new ComponentConflictUtil.UpdateItem<IFileSystemWorkItem>() {

			@Override
			public Function<IFileSystemWorkItem, UUID> getKeyMapper() {
				return w -> w.getWorkItemHandle().getItemId();
			}

			@Override
			public void updateSameItem(IFileSystemWorkItem object, IFileSystemWorkItem other) {
				WorkItemNode wi = (WorkItemNode)object;
				WorkItemNode wi2 = (WorkItemNode)other;
				wi.link = wi2.link;
			}
		});
		// Reports the previous list as removed and the newly built nodes as added, then publishes
		// the merged copy.
		context.setRemoved(links);
		context.setAdded(updateLinks);
		links = oldLinks;
	}
	
	public void updateCalmLinks(List<OslcLinkWrapper> newCalmLinks) {
		// Stores the caller's list without copying, so later edits to that list show through
		// getOslcLinks; the same holds for updateSubcomponentChanges.
		calmLinks = newCalmLinks;
	}
	
	public void updateSubcomponentChanges(List<ISubcomponentChange> newSubcomponentChanges) {
		subcomponentChanges = newSubcomponentChanges;
	}
	
	/**
	 * Compares change sets by handle item id only, ignoring any fetched state.
	 */
	boolean hasSameItemIds(ChangeSetNode other) {
		return handle.sameItemId(other.handle);
	}
}
