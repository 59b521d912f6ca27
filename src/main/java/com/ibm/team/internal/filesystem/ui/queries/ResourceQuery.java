/*
 * Lists the direct children of one workspace resource and keeps that list current. computeResult
 * returns the container's members. Between allocate and deallocate the query listens for
 * post-change workspace events, picks out children that were added or removed under the resource,
 * and reports each one through fireAdded or fireRemoved, posted to the display with asyncExec.
 */
package com.ibm.team.internal.filesystem.ui.queries;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.Query;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;

public class ResourceQuery extends Query implements IResourceChangeListener {
    /**
     * The watched resource, fixed at construction; its full path selects the relevant part of each
     * change delta.
     */
    final IResource resource;

    public ResourceQuery(IOperationRunner runner, IResource r) {
        super(runner);
        resource = r;
    }

    public List computeResult(IProgressMonitor monitor) throws InvocationTargetException {
        // Only containers have members. A file breaks out to the exception after the switch, and
        // so does a container whose members cannot be read, after the failure is logged.
        switch (resource.getType()) {
        case IResource.FILE:
            break;
        case IResource.FOLDER:
        case IResource.PROJECT:
        case IResource.ROOT:
            try {
                return Arrays.asList(((IContainer) resource).members());
            } catch (CoreException e) {
                StatusUtil.log("com.ibm.team.filesystem.ide.ui", IStatus.ERROR, "Could not get members of " + resource, e); //$NON-NLS-1$
                break;
            }
        default:
            // Any type other than file, folder, project or root fails at once with the type and
            // resource in the message.
            throw new RuntimeException("Unknown resource type (" + resource.getType() + ") for " + resource);
        }
        // Files, and containers whose members could not be read, end up here
        throw new RuntimeException("Asked to handle file resource: " + resource.getFullPath());
    }

    /**
     * The workspace listener is registered only while the query is allocated, and deallocate
     * removes it, so the two must stay paired.
     */
    protected void allocate() {
        super.allocate();
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
    }

    protected void deallocate() {
        super.deallocate();
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    }

    public String getName() {
        return "Children of " + resource.getFullPath();
    }

    public void resourceChanged(IResourceChangeEvent event) {
        // A null delta means nothing at or below the resource changed in this event.
        IResourceDelta delta = event.getDelta().findMember(resource.getFullPath());
        if (delta == null) return;
        // Only immediate children that were added or removed are returned; changed children are
        // not included.
        IResourceDelta[] deltas = delta.getAffectedChildren(IResourceDelta.ADDED | IResourceDelta.REMOVED, IResource.NONE);
        for (int i = 0, length = deltas.length; i < length; i++) {
            final IResourceDelta child = deltas[i];
            int flags = child.getKind();
            if ((flags & IResourceDelta.ADDED) != 0) {
                // Resource events are not guaranteed to arrive on the UI thread, so the added and
                // removed events are posted to the default display.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        fireAdded(child.getResource());
                    }
                });
            } else if ((flags & IResourceDelta.REMOVED) != 0) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        fireRemoved(child.getResource());
                    }
                });
            } else {
                // Logged rather than thrown, so one unexpected delta kind does not stop the other
                // children from being reported.
                StatusUtil.log("com.ibm.team.filesystem.ide.ui", IStatus.ERROR, "Unexpected flag: " + flags, null); //$NON-NLS-1$
            }
        }
    }
}
