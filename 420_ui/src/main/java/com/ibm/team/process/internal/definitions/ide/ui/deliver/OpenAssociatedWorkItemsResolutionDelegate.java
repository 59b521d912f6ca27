package com.ibm.team.process.internal.definitions.ide.ui.deliver;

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
 * Opens in editors the work items already attached to a work item requirement problem, so the user
 * can fill in missing owner or target data. run does this synchronously on the UI thread in the
 * active page and returns true if at least one editor opened. mayBeApplicable offers the action
 * only when the problem reports a missing owner or target.
 */
public class OpenAssociatedWorkItemsResolutionDelegate implements IAdvisorProblemResolutionDelegate {

	public boolean run(IAdvisorInfo advisorInfo, IProgressMonitor progress) {
		Object problemObject = advisorInfo.getProblemObject();
		// One-element array so the Runnable can report success; it is read only after syncExec
		// returns.
		final boolean[] modified = new boolean[1]; 
		if (problemObject instanceof RequireWorkItemProblemObject) {
			Display display = Display.getDefault();
			final List workItems = ((RequireWorkItemProblemObject)problemObject).getWorkItems();
			display.syncExec(new Runnable() {
				public void run() {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							// Nothing opens without an active window and page, and run then
							// returns false.
							for (Iterator iter = workItems.iterator(); iter.hasNext();) {
								IWorkItemHandle workitem = (IWorkItemHandle) iter.next();
								if (WorkItemUI.openEditor(page, workitem) != null) {
									modified[0] = true;
								}
							}
						}
					}
				}
			});
		}
		return modified[0];
	}

	public boolean mayBeApplicable(IAdvisorInfo advisorInfo) {
		Object problemObject = advisorInfo.getProblemObject();
		if (problemObject instanceof RequireWorkItemProblemObject) {
			RequireWorkItemProblemObject data = (RequireWorkItemProblemObject) problemObject;
			// Either missing owner or missing target is enough to offer opening the items.
			if(data.isNeedOwner() || data.isNeedTarget()) {
				return true;
			}
		}
		return false;
	}

}
