package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomContext;
import com.ibm.team.repository.common.IAuditableHandle;

import java.util.HashSet;

/**
 * This class is the hierarchy root for work items in the changes view.  The zoom context guides the creation of its children.
 */
public class ZoomIncomingWorkItemRoot extends ZoomWorkItemRoot implements IZoomIncomingWorkItemRoot {
	
	/**
	 * Builds a root for one work item. Equality with other roots depends only on this class and
	 * the work item's item id.
	 */
	public ZoomIncomingWorkItemRoot(IAuditableHandle workItem, HashSet<IFileSystemWorkItem> workItems, IZoomContext context) {
		super(workItem, workItems, context);
	}

	/**
	 * Builds a root for activities with no work item. Its work item is null and its element set
	 * starts empty.
	 */
	public ZoomIncomingWorkItemRoot(HashSet<IRemoteActivity> activities, IZoomContext context) {
		super(activities, context);
	}

}
