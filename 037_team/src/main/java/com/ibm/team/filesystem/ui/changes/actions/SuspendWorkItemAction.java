/*
 * Gathers the outgoing remote activities under every selected work-item root in the zoom view.
 * Each one is converted to a change-set wrapper, and the whole list goes to the shared suspend
 * routine in a single call. Every selected element is cast to a work-item root without a check, so
 * the selection must hold only those.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.changes.views.zoom.workitems.IZoomWorkItemRoot;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.internal.filesystem.ui.adapters.RemoteActivityAdapter;
import com.ibm.team.internal.filesystem.ui.views.history.actions.SuspendWrapperAction;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SuspendWorkItemAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		List<ChangeSetInContextWrapper> changeSets = new ArrayList<ChangeSetInContextWrapper>();
		List workItemRoots = selection.toList();
		for (Iterator iterator = workItemRoots.iterator(); iterator.hasNext();) {
			IZoomWorkItemRoot workItemRoot = (IZoomWorkItemRoot) iterator.next();
			// Children are asked of the root's own context. Children that are not outgoing remote
			// activities are skipped.
			Object[] children = workItemRoot.getContext().getChildren(workItemRoot);
			for (int i = 0; i < children.length; i++) {
				Object child = children[i];
				if (child instanceof IOutgoingRemoteActivity) {
					IRemoteActivity changeSet = (IRemoteActivity) child;
					changeSets.add(RemoteActivityAdapter.convertToChangeSetInContextWrapper(changeSet));
				}
			}
		}
		// Called even when no outgoing activities were found, in which case the list is empty.
		SuspendWrapperAction.doSuspend(getContext(), changeSets);
	}

}
