/*
 * Wraps a fetched change set as a node in the change model, under a parent remote activity that
 * supplies its model mutator. It keeps mutable, synchronized state that is filled in later: the
 * contributor resolved from the change set's author in clean, the work item nodes built from links
 * by updateWorkItemLinks, the OSLC links, and a single child slot. Each work item node is created
 * with the subclass that matches the parent activity (outgoing, incoming or suspended), and added
 * and removed nodes are reported to the query context.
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
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

public class SourceChangeSetNode extends PlatformObject implements ISourceChangeSet, IMutate {
	
	private final IChangeSet fChangeSet;
	private final IRemoteActivity fRemoteActivity;
	
	/**
	 * Set by clean from the change set's author; it stays null until then, or when the change set
	 * has no author.
	 */
	private IContributor fModifiedBy;
	private List<IFileSystemWorkItem> fWorkItemLinks = new ArrayList<IFileSystemWorkItem>();
	private List<OslcLinkWrapper> fCalmLinks = new ArrayList<OslcLinkWrapper>();
	/**
	 * A one-slot array: index 0 holds the list given to setChildren, and getChildren returns the
	 * array itself.
	 */
	private List[] fChildren = new List[1];
	
	public SourceChangeSetNode(IChangeSet changeSet, IRemoteActivity remoteActivity) {
		fRemoteActivity = remoteActivity;
		fChangeSet = changeSet;
	}

	@Override
	public IChangeSet getChangeSet() {
		return fChangeSet;
	}

	@Override
	public IRemoteActivity getRemoteActivity() {
		return fRemoteActivity;
	}

	@Override
	public Date getModifiedDate() {
		return fChangeSet.getLastChangeDate();
	}

	@Override
	public synchronized IContributor getModifiedBy() {
		return fModifiedBy;
	}
	
	public synchronized void setModifiedBy(IContributor modifiedBy) {
		fModifiedBy = modifiedBy;
	}
	
	@Override
	public synchronized List<IFileSystemWorkItem> getWorkItems() {
		// A later setWorkItemLinks replaces the backing list, so views handed out earlier keep
		// showing the old list.
		return Collections.unmodifiableList(this.fWorkItemLinks);
	}
	
	private synchronized void setWorkItemLinks(List<IFileSystemWorkItem> workItemLinks) {
		// Null becomes an empty list, so getWorkItems never wraps null.
		this.fWorkItemLinks = (workItemLinks == null) ? new ArrayList<IFileSystemWorkItem>() : workItemLinks;
	}
	
	/**
	 * Only links whose target resolves to an auditable handle become nodes, and the rest are
	 * skipped. For example, three links where one target resolves to something other than a handle
	 * yield two nodes.
	 */
	public void updateWorkItemLinks(List<ILink> links, final IQueryContext context) {
		// The current nodes are copied before the rebuild so they can be matched against the new
		// ones.
		final List<IFileSystemWorkItem> oldData = new ArrayList<>(this.getWorkItems());
		final List<IFileSystemWorkItem> newData = new ArrayList<>();
		
		for (ILink link : links) {
			IReference targetRef = link.getTargetRef();
			IAuditableHandle handle = null;
			
			Object resolved = targetRef.resolve();
			if (resolved != null && resolved instanceof IAuditableHandle) {
				handle = (IAuditableHandle) resolved;
			}
			
			if (handle != null) {
				WorkItemNode node = null;
				
				IRemoteActivity parentRemoteActivity = getRemoteActivity();
				// The node type follows the parent activity, and any other kind of parent throws
				// IllegalStateException.
				if (parentRemoteActivity instanceof OutgoingChangeSetNode) {
					node = new OutgoingWorkItemNode(link, (OutgoingChangeSetNode) parentRemoteActivity);
				} else if (parentRemoteActivity instanceof IncomingChangeSetNode) {
					node = new IncomingWorkItemNode(link, (IncomingChangeSetNode) parentRemoteActivity);
				} else if (parentRemoteActivity instanceof SuspendedChangeSetNode) {
					node =  new SuspendedWorkItemNode(link, (SuspendedChangeSetNode) parentRemoteActivity);
				} else {
					throw new IllegalStateException("Invalid type for " + this);
				}
				
		      	newData.add(node);
		      	context.setAdded(Collections.singletonList(node));
		    }
		}
		
		// Find removed and updated work item links
		ComponentConflictUtil.update(oldData, newData, new ComponentConflictUtil.UpdateItem<IFileSystemWorkItem>() {
			@Override
			public Function<IFileSystemWorkItem, ?> getKeyMapper() {
				// Old and new nodes are matched by the work item's item id, so a work item that is
				// linked again counts as the same item.
				return (item) -> {
					return item.getWorkItemHandle().getItemId();
				};
			}
			@Override
			public void updateSameItem(IFileSystemWorkItem object, IFileSystemWorkItem other) {
				WorkItemNode wi = (WorkItemNode)object;
				WorkItemNode wi2 = (WorkItemNode)other;
				
				// For a matched pair, the existing node keeps its identity and takes the newer
				// link.
				wi.link = wi2.link;
			}
		});
		
		context.setRemoved(this.getWorkItems());
		context.setAdded(newData);

		this.setWorkItemLinks(oldData);		
	}
	
	@Override
	public synchronized List<OslcLinkWrapper> getOslcLinks() {
		return Collections.unmodifiableList(this.fCalmLinks);
	}
	
	public synchronized void setCalmLinks(List<OslcLinkWrapper> calmLinks) {
		this.fCalmLinks = (calmLinks == null) ? new ArrayList<OslcLinkWrapper>() : calmLinks;
	}
	
	public Object getModelInstance() {
		// Falls back to the node itself when there is no change set.
		return getChangeSet() == null ? this : getChangeSet();
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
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

	@Override
	public IModelMutator getModelMutator() {
		// The parent activity must also implement IMutate, or this cast throws ClassCastException.
		IMutate parent = (IMutate)fRemoteActivity;
		return parent.getModelMutator();
	}

	@Override
	public void markDirty() {
		getModelMutator().markDirty(this);
	}

	@Override
	public IQuery getQuery() {
		return null;
	}

	@Override
	public synchronized List[] getChildren() {
		return fChildren;
	}
	
	public synchronized void setChildren(List children) {
		fChildren[0] = children;
	}
	
	@Override
	public List getItems() {
		// The change set is the single item that this node stands for.
		return Collections.singletonList(fChangeSet);
	}

	@Override
	public void clean(IItemCache cache, IProgressMonitor monitor) {
		IContributorHandle contributorHandle = fChangeSet.getAuthor();
		
		if (contributorHandle == null) {
			setModifiedBy(null);
			return;
		}
		
		if (contributorHandle != null && contributorHandle.sameItemId(fModifiedBy)) {
			return;
		}
		
		// The contributor is fetched through the cache from the repository that ComponentSyncUtil
		// finds for this node.
		IContributor contributor = (IContributor)cache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(this), contributorHandle, monitor);
		setModifiedBy(contributor);
	}

}
