/*
 * Groups file-system work items under one work-item handle for the changes tree. When built from
 * activities, a root instead holds those activities, with a null handle and an empty element set.
 * Equality and hashing use only the handle's item id and the concrete class. The static create
 * methods pick the incoming, outgoing or suspended subclass from the activity flow.
 */
package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ActivityIterator;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomContext;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.repository.common.IAuditableHandle;

import java.util.Collection;
import java.util.HashSet;

/**
 * This class is the hierarchy root for work items in the changes view.  The zoom context guides the creation of its children.
 */
@SuppressWarnings("rawtypes")
public class ZoomWorkItemRoot implements IZoomWorkItemRoot, IModelAccessor {
	
	IZoomContext context;
	/**
	 * Returned by getElements; the sorter and ZoomWorkItemUtil cast its members to
	 * IFileSystemWorkItem.
	 */
	HashSet<IFileSystemWorkItem> workItems;
	IAuditableHandle workItem;
	/**
	 * Set only by the activity-based constructor and factory; null otherwise.
	 */
	HashSet<IRemoteActivity> activities;
	
	public ZoomWorkItemRoot() {
		// does nothing
	}
	
	public ZoomWorkItemRoot(IAuditableHandle workItem, HashSet<IFileSystemWorkItem> workItems, IZoomContext context) {
		this.workItem = workItem;
		this.workItems = workItems;
		this.context = context;
	}
	
	public ZoomWorkItemRoot(HashSet<IRemoteActivity> activities, IZoomContext context) {
		// The set is empty rather than null, so callers can test getElements().isEmpty() without a
		// null check.
		this(null, new HashSet<IFileSystemWorkItem>(), context);
		this.activities = activities;
	}
	
	public IZoomContext getContext() {
		return context;
	}

	public Collection getElements() {
		return workItems;
	}
	
	public IAuditableHandle getWorkItem() {
		return workItem;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the handle feeds the hash, since equals ignores elements, context and activities; a
		// null handle hashes to 31.
		result = prime
				* result
				+ ((workItem == null) ? 0 : workItem.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The exact class must match, so an outgoing root and a suspended root for the same work
		// item are not equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ZoomWorkItemRoot other = (ZoomWorkItemRoot) obj;
		if (workItem == null) {
			if (other.workItem != null) {
				return false;
			}
		} else if (!workItem.sameItemId(other.workItem)) {
			return false;
		}
		return true;
	}

	public static ZoomWorkItemRoot create(
			IAuditableHandle workItem,
			HashSet<IFileSystemWorkItem> workItems,
			IZoomContext context,
			ActivityIterator.Flow flow) {
		
		// OUTGOING_ACTIVE and OUTGOING both yield an outgoing root; any other flow yields null.
		if (flow == ActivityIterator.Flow.INCOMING) {
			return new ZoomIncomingWorkItemRoot(workItem, workItems, context);
		} else if (flow == ActivityIterator.Flow.OUTGOING_ACTIVE) {
			return new ZoomOutgoingWorkItemRoot(workItem, workItems, context);
		} else if (flow == ActivityIterator.Flow.OUTGOING) {
			return new ZoomOutgoingWorkItemRoot(workItem, workItems, context);
		} else if (flow == ActivityIterator.Flow.SUSPENDED) {
			return new ZoomSuspendedWorkItemRoot(workItem, workItems, context);
		} else {
			return null;
		}
	}
	
	public static ZoomWorkItemRoot create(
			HashSet<IRemoteActivity> activities,
			IZoomContext context,
			ActivityIterator.Flow flow) {
		
		// The flow must be one of the four mapped ones; otherwise result is null and the next line
		// throws NullPointerException.
		ZoomWorkItemRoot result = create(null, new HashSet<IFileSystemWorkItem>(), context, flow);
		result.activities = activities;
		return result;
	}
	
	public Object getModelInstance() {
		// A root with a work item stands for that handle; a root without one stands for itself.
		return getWorkItem() == null ? this : getWorkItem();
	}
	
}
