/*
 * Wraps a link to a work item as a node of a remote activity. The constructor resolves the link
 * target to a handle, and clean() fetches the current work item for it from the item cache.
 * getWorkItem(), getModelInstance() and getAdapter(IAuditable.class) all return null until clean()
 * has run.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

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

public class WorkItemNode implements IMutate, IFileSystemWorkItem, IAdaptable {

    final IAuditableHandle handle;
    IAuditable workItem;
    final IRemoteActivity activity;
    private ILink link;

    /**
     * Assumes the link's target reference resolves to an IAuditableHandle; any other target fails
     * the cast here.
     */
    public WorkItemNode(ILink link, IRemoteActivity activity) {
        this.activity = activity;
        this.handle = (IAuditableHandle) link.getTargetRef().resolve();
        this.link = link;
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

    /**
     * The one handle this node depends on, the same one clean() fetches.
     */
    public List getItems() {
        return Collections.singletonList(handle);
    }

    public void clean(IItemCache cache, IProgressMonitor monitor) {
        workItem = cache.fetchCurrent(handle, monitor);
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
        return ""; //$NON-NLS-1$
    }

    public IAuditableHandle getWorkItemHandle() {
        return handle;
    }

    public IAuditable getWorkItem() {
        return workItem;
    }

    public Object getModelInstance() {
        return getWorkItem();
    }
}
