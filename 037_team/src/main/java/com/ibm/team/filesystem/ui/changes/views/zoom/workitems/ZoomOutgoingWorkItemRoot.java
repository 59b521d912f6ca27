package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomContext;
import com.ibm.team.repository.common.IAuditableHandle;

import java.util.HashSet;

/**
 * This class is the hierarchy root for work items in the changes view.  The zoom context guides the creation of its children.
 */
public class ZoomOutgoingWorkItemRoot extends ZoomWorkItemRoot implements IZoomOutgoingWorkItemRoot {
	
	/**
	 * Builds a root for one outgoing work item. The sorter orders these by their earliest change
	 * set date.
	 */
	public ZoomOutgoingWorkItemRoot(IAuditableHandle workItem, HashSet<IFileSystemWorkItem> workItems, IZoomContext context) {
		super(workItem, workItems, context);
	}
	
	/**
	 * Builds a root for outgoing activities with no work item. It has no elements, so it sorts as
	 * having no date.
	 */
	public ZoomOutgoingWorkItemRoot(HashSet<IRemoteActivity> activities, IZoomContext context) {
		super(activities, context);
	}

}
