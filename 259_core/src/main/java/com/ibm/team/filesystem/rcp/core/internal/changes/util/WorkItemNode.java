/*
 * Leaf node for a work item linked to a remote activity. The handle is resolved from the link
 * target when the node is built. clean fetches the current work item through the item cache. Until
 * then, getWorkItem and getAdapter return null, getSummary returns a placeholder message, and
 * getModelInstance returns the node itself.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

public class WorkItemNode implements IMutate, IFileSystemWorkItem, IAdaptable{
	final IAuditableHandle handle;
	
	IAuditable workItem;
	
	final IRemoteActivity activity;

	ILink link;
	
	public WorkItemNode(ILink link, IRemoteActivity activity) {
		this.activity = activity;
		// The link target must resolve to an IAuditableHandle, or the cast throws
		// ClassCastException.
		this.handle =  (IAuditableHandle) link.getTargetRef().resolve();
		this.link = link;
	}
	
	public ILink getLink() {
		return link;
	}

	public IQuery getQuery() {
		// With no query and no children, the node is a leaf; its only item is the handle, which
		// clean fetches.
		return null;
	}

	public List[] getChildren() {
		return NO_CHILDREN;
	}

	public List getItems() {
		return Collections.singletonList(handle);
	}

	public void clean(IItemCache cache, IProgressMonitor monitor) {
		// Each call overwrites the fetched work item. The repository is looked up from this node
		// through ComponentSyncUtil.
		workItem = cache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(this), handle, monitor);
	}

	public Object getAdapter(Class adapter) {
		// Only IAuditable is supported, and it yields null before clean has fetched the work item.
		if (adapter == IAuditable.class) {
			return workItem;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem#getActivity()
	 */
	public IRemoteActivity getActivity() {
		return activity;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem#getSummary()
	 */
	public String getSummary() {
		if (workItem == null) {
			return  Messages.WorkItemNode_0; 
		}
		// Once the work item is fetched, the summary is the link reference's comment, not a field
		// of the fetched work item.
		return link.getTargetRef().getComment();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem#getWorkItemHandle()
	 */
	public IAuditableHandle getWorkItemHandle() {
		return handle;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem#getWorkItem()
	 */
	public IAuditable getWorkItem() {
		return workItem;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem#getModelInstance()
	 */
	public Object getModelInstance() {
		// Returns the fetched work item once clean has run; before that it returns this node.
		return getWorkItem() == null ? (Object)this : (Object)getWorkItem();
	}

}
