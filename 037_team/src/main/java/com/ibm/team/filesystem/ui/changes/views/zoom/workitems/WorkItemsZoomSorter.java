/*
 * Orders the elements of the work-items zoom tree by a category number, then by a tie-break chosen
 * for the kind of element. category numbers unresolved folders, work-item roots, the baselines
 * root and remote activities 1 to 9, splitting outgoing and suspended items by whether the
 * logged-in user wrote their change sets and whether they are active. Any other element takes the
 * inherited category. compare settles every pair from different categories by those numbers before
 * any per-type rule runs.
 */
package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.ui.changes.configuration.ChangesSorter;
import com.ibm.team.filesystem.ui.changes.views.zoom.ZoomRootUtil;
import com.ibm.team.scm.common.IChangeSet;

import org.eclipse.jface.viewers.Viewer;

public class WorkItemsZoomSorter extends ChangesSorter {

	@Override
	public int category(Object element) {
		if (element instanceof IUnresolvedFolder) {
			return 1;
		} else if (element instanceof IZoomOutgoingWorkItemRoot || element instanceof IZoomSuspendedWorkItemRoot) {
			IZoomWorkItemRoot root = (IZoomWorkItemRoot)element;
			if (root.getWorkItem() != null) {
				// A root with a work item gets 2 when some element's change set is the logged-in
				// user's and some element's activity is active, 3 when it is the user's but
				// nothing is active, and 4 otherwise; a root without a work item gets 5.
				return ZoomWorkItemUtil.belongsToLoggedInUser(root) ? ZoomWorkItemUtil.isActive(root) ? 2 : 3 : 4; 
			} else {
				return 5;
			}
		} else if (element instanceof IZoomWorkItemRoot) {
			// Any other work-item root shares 4 or 5 with outgoing and suspended roots that are
			// not the user's.
			return ((IZoomWorkItemRoot)element).getWorkItem() != null ? 4 : 5;
		} else if (element instanceof IZoomBaselinesRoot) {
			return 6;
		} else if (element instanceof IOutgoingRemoteActivity || element instanceof ISuspendedRemoteActivity) {
			IRemoteActivity activity = (IRemoteActivity)element;
			// 7 for the user's active activity, 8 for the user's inactive one, 9 for anyone
			// else's; the sync context is looked up only for the user's activities.
			return ZoomWorkItemUtil.belongsToLoggedInUser(activity) ? ComponentSyncUtil.getContext(activity).isActive(activity) ? 7 : 8 : 9;
		}
		return super.category(element);
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int cat1 = category(e1);
		int cat2 = category(e2);
		if (cat1 != cat2) {
			// Lower categories sort first: an unresolved folder (1) against the baselines root (6)
			// gives -5.
			return cat1 - cat2;
		}
		if ((e1 instanceof IZoomOutgoingWorkItemRoot && e2 instanceof IZoomOutgoingWorkItemRoot)
				|| (e1 instanceof IZoomSuspendedWorkItemRoot && e2 instanceof IZoomSuspendedWorkItemRoot)) {
			IZoomWorkItemRoot r1 = (IZoomWorkItemRoot)e1;
			IZoomWorkItemRoot r2 = (IZoomWorkItemRoot)e2;
			
			// The root whose earliest change-set date is strictly earlier sorts first; equal
			// dates, or a root with no change set, give 1.
			return ZoomWorkItemUtil.isEarliestLastChangeDate(r1, r2) ? -1 : 1;
		} else if (e1 instanceof IZoomWorkItemRoot && e2 instanceof IZoomWorkItemRoot) {
			IZoomWorkItemRoot r1 = (IZoomWorkItemRoot)e1;
			IZoomWorkItemRoot r2 = (IZoomWorkItemRoot)e2;
			// Two such roots are ordered by one arbitrary element from each, through the inherited
			// comparison; if either root is empty they compare equal.
			if (!r1.getElements().isEmpty() && !r2.getElements().isEmpty()) {
				IFileSystemWorkItem w1 = (IFileSystemWorkItem)ZoomRootUtil.getAny(r1.getElements());
				IFileSystemWorkItem w2 = (IFileSystemWorkItem)ZoomRootUtil.getAny(r2.getElements());
				return super.compare(viewer, w1, w2);
			} else {
				return 0;
			}
		} else if ((e1 instanceof IOutgoingRemoteActivity && e2 instanceof IOutgoingRemoteActivity) 
				|| (e1 instanceof ISuspendedRemoteActivity && e2 instanceof ISuspendedRemoteActivity)) {
			IRemoteActivity a1 = (IRemoteActivity)e1;
			IRemoteActivity a2 = (IRemoteActivity)e2;
			IChangeSet cs1 = a1.getChangeSet();
			IChangeSet cs2 = a2.getChangeSet();
			if (cs1 != null && cs2 != null) {
				// The arguments are reversed so the most recently changed change set sorts first.
				return cs2.getLastChangeDate().compareTo(cs1.getLastChangeDate());
			} else {
				return 0;
			}
		} else if (e1 instanceof IRemoteActivity && e2 instanceof IRemoteActivity) {
			IRemoteActivity a1 = (IRemoteActivity)e1;
			IRemoteActivity a2 = (IRemoteActivity)e2;
			
			IComponentSyncContext c1 = ComponentSyncUtil.getContext(a1);
			IComponentSyncContext c2 = ComponentSyncUtil.getContext(a2);
			// Activities from different components sort by component name, those in one component
			// by change-set comment.
			if (!c1.getComponent().sameItemId(c2.getComponent())) {
				return c1.getComponent().getName().compareTo(c2.getComponent().getName());
			}
			
			IChangeSet cs1 = a1.getChangeSet();
			IChangeSet cs2 = a2.getChangeSet();
			if (cs1 != null && cs2 != null) {
				return cs1.getComment().compareTo(cs2.getComment());
			} else {
				return 0;
			}
		} else {
			return super.compare(viewer, e1, e2);
		}
	}

}
