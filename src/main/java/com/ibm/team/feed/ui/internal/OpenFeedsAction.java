/*
 * Routes an open request on selected feeds to one of two delegates, depending on how many channels
 * are selected. Part and selection changes are forwarded to both delegates so either is ready to
 * run. A single channel goes to OpenFeedAction, two or more go to OpenFeedsAggregatedAction as one
 * merged view, and none does nothing.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.model.Channel;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class OpenFeedsAction implements IObjectActionDelegate {
	
	/**
	 * Both delegates live as long as this action and receive every forwarded notification.
	 */
	private IObjectActionDelegate fOpenFeedsAction = new OpenFeedAction();
	private IObjectActionDelegate fOpenAggregatedFeedsAction = new OpenFeedsAggregatedAction();
	
	private IStructuredSelection fSelection = null;

	public OpenFeedsAction() {
		// simple constructor for registered actions
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fOpenFeedsAction.setActivePart(action, targetPart);
		fOpenAggregatedFeedsAction.setActivePart(action, targetPart);
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fOpenFeedsAction.selectionChanged(action, selection);
		fOpenAggregatedFeedsAction.selectionChanged(action, selection);
		if (selection instanceof IStructuredSelection) {
			this.fSelection = (IStructuredSelection) selection;
		} else {
			this.fSelection = null;
		}
	}

	/**
	 * Action run() is called only if the corresponding menuitem in the menu is 
	 * selected.
	 */
	public void run(IAction action) {
		// Only Channel elements count: a selection of one channel and two other objects gives cnt
		// 1, so the single-feed delegate runs.
		int cnt = 0;
		Object[] objects = fSelection.toArray();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof Channel) {
				cnt++;
			}
		}
		if (cnt == 1) {
			// only one news feed selected
			fOpenFeedsAction.run(action);
		} else if (cnt > 1) {
			// many news feeds selected
			fOpenAggregatedFeedsAction.run(action);
		}
	}
}
