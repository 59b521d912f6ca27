/*
 * Represents a work item linked to a remote activity as a node in the change model. The
 * constructor resolves the link's target reference to an item handle. When `clean` runs, it
 * fetches the current item state through the item cache. If the fetch fails, it records a fallback
 * summary chosen by the kind of failure. Until `clean` succeeds, `getSummary` returns that
 * fallback, and `getModelInstance` returns the node itself instead of the item.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

public class WorkItemNode implements IMutate, IFileSystemWorkItem, IAdaptable {

	final IAuditableHandle handle;
	volatile IAuditable workItem;
	private String summary;

	final IRemoteActivity activity;
	volatile ILink link;

	public WorkItemNode(ILink link, IRemoteActivity activity) {
		this.activity = activity;
		// The target reference is resolved once at construction and cast to an auditable handle,
		// so a link whose target resolves to anything else fails here with a ClassCastException.
		handle = (IAuditableHandle) link.getTargetRef().resolve();
		this.link = link;
	}

	public IModelMutator getModelMutator() {
		// The activity doubles as this node's parent in the mutation tree and must implement
		// IMutate, otherwise this cast throws.
		final IMutate parent = (IMutate) activity;
		return parent.getModelMutator();
	}

	public void markDirty() {
		getModelMutator().markDirty(this);
	}

	public ILink getLink() {
		return link;
	}

	public IQuery getQuery() {
		return null;
	}

	public List[] getChildren() {
		return NO_CHILDREN;
	}

	public List getItems() {
		// The node asks the cache for exactly one item, its own handle.
		return Collections.singletonList(handle);
	}

	public void clean(IItemCache cache, IProgressMonitor monitor) {
		// A null result means the fetch failed, and the cache's last exception is then used to
		// pick the message.
		workItem = cache.fetchCurrent(
				ComponentSyncUtil.getTeamRepository2(this), handle, monitor);
		if (workItem == null) {
			if (cache.lastException() instanceof ItemNotFoundException) {
				summary = Messages.WorkItemNode_1;
			} else if (cache.lastException() instanceof PermissionDeniedException) {
				summary = Messages.WorkItemNode_0;
			} else {
				summary = Messages.WorkItemNode_2;
			}
		}
	}

	public Object getAdapter(Class adapter) {
	    if (adapter == IAuditable.class)
	        return workItem;
		return null;
	}

	public IRemoteActivity getActivity() {
		return activity;
	}

	public String getSummary() {
		if (workItem == null) {
			return summary;
		}
		// Once the item is loaded, the summary comes from the link's target reference comment, not
		// from the fetched item; before any `clean`, both fields are null and this method returns
		// null.
		return link.getTargetRef().getComment();
	}

	public IAuditableHandle getWorkItemHandle() {
		return handle;
	}

    public IAuditable getWorkItem() {
        return workItem;
    }
    
    public Object getModelInstance() {
        // Callers get the fetched item when available, falling back to this node so there is
        // always a non-null model object.
        return getWorkItem() == null ? this : getWorkItem();
    }
}
