/*
 * Marks the selected work items as read. Enablement is recomputed on every selection change. Run
 * collects the work item handles, and a background job resolves each one with the small profile.
 * It then marks the item read through its read state tracker adapter when one exists, and through
 * the default read state manager otherwise.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.IReadStateTracker;
import com.ibm.team.foundation.rcp.core.readstate.IReadStateManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class MarkReadAction implements IObjectActionDelegate {

	private ISelection fSelection;
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {}
	
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection= selection;
		if (action != null) {
			action.setEnabled(isEnabled(selection));
		}
	}

	private boolean isEnabled(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return false;
		}
		for (Iterator<?> iterator= ((IStructuredSelection)selection).iterator(); iterator.hasNext();) {
			// Each element is cast without a check, so this scan requires a selection made only of
			// work item handles.
			IWorkItemHandle handle= (IWorkItemHandle) iterator.next();
			if (handle.hasFullState()) {
				IWorkItem workitem= (IWorkItem)handle.getFullState();
				// A new item disables the action outright, but only if it is reached before an
				// unread item ends the scan.
				if (workitem != null && workitem.isNewItem()) {
					return false;
				}
			}
			// Returns true at the first item not marked read; for example, [read, unread] is
			// enabled at the second item, and all read gives false.
			if (!IReadStateManager.DEFAULT.isMarkedRead(handle, null)) {
				return true;
			}
		}
		return false;
	}
	
	public void run(IAction action) {
		// Run assumes a structured selection, but unlike isEnabled it skips elements that are not
		// work item handles.
		final Iterator<?> iterator= ((IStructuredSelection)fSelection).iterator();
		final List<IWorkItemHandle> handles= new ArrayList<IWorkItemHandle>();
		while (iterator.hasNext()) {
			Object o= iterator.next();
			if (o instanceof IWorkItemHandle) {
				handles.add((IWorkItemHandle)o);
			}
		}
		new FoundationJob(Messages.MarkReadAction_RESOLVING_WORKITEMS_READSTATE) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				for (IWorkItemHandle handle : handles) {
					final ITeamRepository repo = (ITeamRepository) handle.getOrigin();
					final IAuditableClient auditableClient= (IAuditableClient)repo.getClientLibrary(IAuditableClient.class);
					try {
						final IWorkItem workitem= (IWorkItem)auditableClient.resolveAuditable(handle, IWorkItem.SMALL_PROFILE, monitor);
						final IReadStateTracker readStateTracker = (IReadStateTracker) Adapters.getAdapter(workitem, IReadStateTracker.class);
						// The tracker adapter is preferred; a resolved item without one is marked
						// through the default manager instead.
						if (readStateTracker != null) {
							readStateTracker.markRead();
						} else {
							IReadStateManager.DEFAULT.markRead(workitem);
						}
					} catch (TeamRepositoryException e) {
						// When resolving fails, the handle itself is marked read with the current
						// time, so every collected handle still gets marked.
						IReadStateManager.DEFAULT.markRead(handle, new Date());
					}
				}
				// Returns OK whatever happened to individual items.
				return Status.OK_STATUS;
			}
		}.schedule();
	}

}
