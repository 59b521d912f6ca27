/*
 * Model node for a work item that a link attaches to a remote activity. The constructor resolves
 * the link's target to an auditable handle. clean() later fetches the current work item through an
 * item cache, and on failure stores a message chosen by the kind of error. Until clean succeeds,
 * getWorkItem and the IAuditable adapter return null, getModelInstance returns the node itself,
 * and the summary comes from that failure message. Mutator work is passed to the activity, which
 * must also implement IMutate.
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
        // A ClassCastException is thrown here if the link target does not resolve to an
        // IAuditableHandle.
        this.handle = (IAuditableHandle)link.getTargetRef().resolve();
        this.link = link;
    }

    /**
     * Return the {@link IModelMutator} in charge of managing the changes made to this model object
     * 
     * @return {@link IModelMutator} object.
     */
    public IModelMutator getModelMutator() {
        // The activity is cast to IMutate, so an activity that does not implement it fails here
        // with a ClassCastException.
        IMutate parent = (IMutate)activity;
        return parent.getModelMutator();
    }

    /**
     * Mark this model object as dirty.
     */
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

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate#getItems()
     */
    public List getItems() {
        // Exposes just this node's single work item handle.
        return Collections.singletonList(handle);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate#clean(com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public void clean(IItemCache cache, IProgressMonitor monitor) {
        // Each call replaces workItem, so a failed refresh clears a work item fetched earlier. A
        // null result is explained by the cache's last exception: ItemNotFoundException picks
        // WorkItemNode_1, PermissionDeniedException picks WorkItemNode_0, and anything else picks
        // WorkItemNode_2.
        workItem = cache.fetchCurrent(ComponentSyncUtil.getTeamRepository2(this), handle, monitor);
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

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        if (adapter == IAuditable.class) {
			return workItem;
		}
        return null;
    }

    public IRemoteActivity getActivity() {
        return activity;
    }

    public String getSummary() {
        // Once the work item is fetched, the link target's comment is used and any earlier failure
        // message is ignored. A null from either source becomes the empty string.
        String result = workItem == null ? summary : link.getTargetRef().getComment();
        return result == null ? "" : result; //$NON-NLS-1$
    }

    public IAuditableHandle getWorkItemHandle() {
        return handle;
    }

    public IAuditable getWorkItem() {
        return workItem;
    }

    public Object getModelInstance() {
        // Returns the fetched work item, or this node as a placeholder until a clean succeeds.
        return (getWorkItem() == null) ? this : getWorkItem();
    }
}
