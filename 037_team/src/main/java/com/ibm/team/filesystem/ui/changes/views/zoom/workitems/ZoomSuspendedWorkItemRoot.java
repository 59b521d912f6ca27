package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomContext;
import com.ibm.team.repository.common.IAuditableHandle;

import java.util.HashSet;

/**
 * This class is the hierarchy root for suspended work items in the changes view.  The zoom context guides the creation of its children.
 */
public class ZoomSuspendedWorkItemRoot extends ZoomWorkItemRoot implements IZoomSuspendedWorkItemRoot {

	/**
	 * Builds a root for one suspended work item. The sorter orders these by their earliest change
	 * set date, like outgoing roots.
	 */
	public ZoomSuspendedWorkItemRoot(IAuditableHandle workItem, HashSet<IFileSystemWorkItem> workItems, IZoomContext context) {
		super(workItem, workItems, context);
	}

	/**
	 * Builds a root for suspended activities with no work item. Its work item is null and its
	 * element set starts empty.
	 */
	public ZoomSuspendedWorkItemRoot(HashSet<IRemoteActivity> activities, IZoomContext context) {
		super(activities, context);
	}

}
