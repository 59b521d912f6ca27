/*
 * Offers and runs a resolution for work-item advisor problems that opens each work item carried by
 * a RequireWorkItemProblemObject in an editor. mayBeApplicable accepts the problem only when that
 * object reports it needs an owner or a target. run then opens the editors on the UI thread and
 * reports whether any of them opened.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor;

import com.ibm.team.filesystem.common.workitems.internal.process.RequireWorkItemProblemObject;
import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the work items associated with the advisor problem in editors.
 */
public class OpenAssociatedWorkItemsResolutionDelegate implements IAdvisorProblemResolutionDelegate {
	
	@Override
	public boolean run(IAdvisorInfo info, IProgressMonitor monitor) {
		Object problemObject = info.getProblemObject();
		// A one-element array lets the anonymous Runnable write the outcome, since it may only
		// capture final locals; it stays false for any other kind of problem object.
		final boolean[] result = new boolean[1];
		if (problemObject instanceof RequireWorkItemProblemObject) {
			Display display = Display.getDefault();
			final List workItems = ((RequireWorkItemProblemObject) problemObject).getWorkItems();
			// syncExec blocks until the Runnable finishes on the UI thread, so result[0] is
			// settled by the time it is returned below.
			display.syncExec(new Runnable() {

				@Override
				public void run() {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							for (Iterator iter = workItems.iterator(); iter.hasNext();) {
								IWorkItemHandle workitem = (IWorkItemHandle) iter.next();
								if (WorkItemUI.openEditor(page, workitem) != null) {
									// Success needs only one editor to open; for example, three
									// handles where only one opens still return true.
									result[0] = true;
								}
							}
						}
					}
				}

			});
		}
		return result[0];

	}

	@Override
	public boolean mayBeApplicable(IAdvisorInfo info) {
		Object object = info.getProblemObject();
		if (object instanceof RequireWorkItemProblemObject) {
			RequireWorkItemProblemObject problemObject = (RequireWorkItemProblemObject) object;
			if ((problemObject.isNeedOwner()) || (problemObject.isNeedTarget())) {
				return true;
			}
		}
		return false;
	}
	
}
