/*
 * Static helpers for work-item zoom roots and remote activities. They collect component sync
 * contexts, compute decoration flag bits, build component-name labels and find the roots holding
 * an activity's work items. They also supply the ownership, activity and date tests that
 * WorkItemsZoomSorter uses for categories and ordering. isActive, belongsToLoggedInUser and
 * getEarliestLastChangeDate cast every element of a root to IFileSystemWorkItem, so such roots
 * must hold only those.
 */
package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

import com.ibm.team.filesystem.rcp.core.internal.changes.locks.LockQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedWorkItem;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomRoot;
import com.ibm.team.filesystem.ui.changes.views.zoom.ZoomRootUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class ZoomWorkItemUtil {

	public static Collection<IComponentSyncContext> getContexts(IZoomWorkItemRoot root) {
		// An empty root, such as one built from activities, takes its contexts from the children
		// its zoom context produces for it.
		if (!root.getElements().isEmpty()) {
			return ComponentSyncUtil.getContexts(root.getElements());
		} else {
			return ComponentSyncUtil.getContexts(Arrays.asList(root.getContext().getChildren(root)));
		}
	}
	
	public static Collection<IComponentSyncContext> getContexts(IZoomRoot root) {
		if (root instanceof IZoomWorkItemRoot) {
			return getContexts((IZoomWorkItemRoot)root);
		} else {
			// Any other zoom root takes its contexts straight from its elements.
			return ComponentSyncUtil.getContexts(root.getElements());
		}
	}
	
	@SuppressWarnings("rawtypes")
	public static BitSet getDecorationFlags(IZoomWorkItemRoot root) {
		boolean incoming = false;
		boolean outgoing = false;
		boolean active = false;
		// Every element is scanned; there is no early exit once a flag is found.
		for (Object element : root.getElements()) {
			if (element instanceof IIncomingWorkItem) {
				incoming = true;
			} 
			if (element instanceof IOutgoingWorkItem || element instanceof ISuspendedWorkItem) {
				outgoing = true;
				IFileSystemWorkItem node = (IFileSystemWorkItem)element;
				IRemoteActivity activity = node.getActivity();
				if (ComponentSyncUtil.getContext(activity).isActive(activity)) {
					active = true;
				}
			}
		}
		BitSet flags = new BitSet();
		// At most one of bits 14, 13 and 12 is set; one incoming and one suspended element
		// together give bit 14.
		if (outgoing && incoming) {
			flags.set(14);
		} else if (outgoing) {
			flags.set(13);
		} else if (incoming) {
			flags.set(12);
		}
		// Bit 3 marks a non-empty root in which no outgoing or suspended activity is active, so an
		// incoming-only root also gets it.
		if (!active && !root.getElements().isEmpty()) {
			flags.set(3);
		}
		return flags;
	}
	
	public static BitSet getDecorationFlags(IRemoteActivity activity) {
		// The context comes from the activity's own source model here, not from ComponentSyncUtil.
		IComponentSyncContext context = activity.getActivitySource().getModel();
		BitSet flags = new BitSet();
		if (context.hasConflict(activity)) {
			flags.set(10);
		}
		if (context.isCurrent(activity)) {
			flags.set(2);
		}
		// Bit 15 is tested only for active activities, so bits 3 and 15 are never both set.
		if (!context.isActive(activity)) {
			flags.set(3);
		} else if (context.isCheckinIn(activity)) {
			flags.set(15);
		}
		// With no work items neither bit 16 nor 17 is set; with three, bit 17.
		int nDefects = activity.getWorkItems().size();
		if (nDefects == 1) {
			flags.set(16);
		} else if (nDefects > 1) {
			flags.set(17);
		}
		LockQuery.LockCount lockCount = LockQuery.countLocks(activity);
		// Blocking locks take precedence: with both kinds only bit 19 is set.
		if (lockCount.locksBlocking > 0) {
			flags.set(19);
		} else if (lockCount.locksOwned > 0) {
			flags.set(20);
		}
		// Activities that are neither outgoing nor incoming get neither bit 13 nor 12.
		if (activity instanceof IOutgoingRemoteActivity) {
			flags.set(13);
		} else if (activity instanceof IIncomingRemoteActivity) {
			flags.set(12);
		}
		return flags;
	}

	public static String getComponentsDecoration(Collection<IComponentSyncContext> contexts) {
		String result = null;
		if (contexts.size() == 1) {
			IComponentSyncContext context = (IComponentSyncContext)ZoomRootUtil.getAny(contexts);
			result = NLS.bind(Messages.ZoomWorkItemUtil_0, context.getComponent().getName());
		} else if (contexts.size() == 2) {
			// The two names are put in lexical order, so "b" and "a" become "a", "b" and the label
			// does not depend on collection order.
			IComponentSyncContext[] cscs = contexts.toArray(new IComponentSyncContext[contexts.size()]);
			String name1 = cscs[0].getComponent().getName();
			String name2 = cscs[1].getComponent().getName();
			if (name1.compareTo(name2) > 0) {
				String name = name1;
				name1 = name2;
				name2 = name;
			}
			result = NLS.bind(Messages.ZoomWorkItemUtil_1, name1, name2);
		} else {
			// Three or more contexts, or none, fall here and show only the count.
			result = NLS.bind(Messages.ZoomWorkItemUtil_2, contexts.size());
		}
		return result;
	}

	public static String decorateText(IRemoteActivity activity) {
		IComponentSyncContext context = ComponentSyncUtil.getContext(activity);
		return NLS.bind(Messages.ZoomWorkItemUtil_0, context.getComponent().getName());
	}

	public static List<IZoomWorkItemRoot> getParents(IRemoteActivity activity, WorkItemsZoomContext context) {
		List<IFileSystemWorkItem> workItems = activity.getWorkItems();
		
		List<IZoomWorkItemRoot> result = new ArrayList<IZoomWorkItemRoot>();
		// Only the zoom context's top-level children are searched; a root is added once even when
		// several of the activity's work items are in it.
		for (Object child : context.getChildren(context)) {
			if (child instanceof IZoomWorkItemRoot) {
				IZoomWorkItemRoot root = (IZoomWorkItemRoot)child;
				for (IFileSystemWorkItem workItem : workItems) {
					if (root.getElements().contains(workItem)) {
						result.add(root);
						break;
					}
				}
			}
		}
		return result;
	}

	public static boolean isActive(IZoomWorkItemRoot root) {
		// The first active activity ends the scan; an empty root is not active.
		for (Object element : root.getElements()) {
			IFileSystemWorkItem node = (IFileSystemWorkItem)element;
			IRemoteActivity activity = node.getActivity();
			if (ComponentSyncUtil.getContext(activity).isActive(activity)) {
				return true;
			}
		}
		return false;
	}

	public static boolean belongsToLoggedInUser(IZoomWorkItemRoot root) {
		// True as soon as any one element's activity belongs to the user; false for an empty root.
		for (Object element : root.getElements()) {
			IFileSystemWorkItem node = (IFileSystemWorkItem)element;
			if (belongsToLoggedInUser(node.getActivity())) {
				return true;
			}
		}
		return false;
	}

	public static boolean belongsToLoggedInUser(IRemoteActivity activity) {
		ITeamRepository repo = ComponentSyncUtil.getTeamRepository(activity);
		IChangeSet changeSet = activity.getChangeSet();
		// An activity without a change set never belongs to the user; the repository is still
		// looked up first.
		if (changeSet != null && changeSet.getAuthor().sameItemId(repo.loggedInContributor())) {
			return true;
		}
		return false;
	}

	public static boolean isEarliestLastChangeDate(IZoomWorkItemRoot root1, IZoomWorkItemRoot root2) {
		Date date1 = getEarliestLastChangeDate(root1);
		Date date2 = getEarliestLastChangeDate(root2);
		
		// The comparison is strict, and a root without a dated change set never counts as earlier.
		return (date1 != null && date2 != null) ? date1.compareTo(date2) < 0 : false;
	}
	
	@SuppressWarnings("rawtypes")
	public static Date getEarliestLastChangeDate(IZoomWorkItemRoot root) {
		Date result = null;
		for (Object element : root.getElements()) {
			IFileSystemWorkItem node = (IFileSystemWorkItem)element;
			IRemoteActivity activity = node.getActivity();
			IChangeSet changeSet = activity.getChangeSet();
			// Elements without a change set are skipped; if every element is skipped, or the root
			// is empty, the result stays null.
			if (changeSet == null) {
				continue;
			}
			if (result == null) {
				result = changeSet.getLastChangeDate();
			} else if (changeSet.getLastChangeDate().compareTo(result) < 0) {
				result = changeSet.getLastChangeDate();
			}
		}
		return result;
	}

}
