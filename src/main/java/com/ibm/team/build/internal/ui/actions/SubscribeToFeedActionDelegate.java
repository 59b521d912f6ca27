/*
 * Bridges a workbench object contribution to SubscribeToFeedAction. selectionChanged scans the
 * structured selection for a build definition and builds a fresh action from its id and item
 * handle, and run simply forwards to that action, so selectionChanged has to have been called
 * before run.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Create a news channel root and show it in team artifacts
 */
public class SubscribeToFeedActionDelegate extends ActionDelegate implements IObjectActionDelegate {
	
	private IBuildDefinition fDefinition;
	private IWorkbenchPartSite fPartSite;
	private IStructuredSelection fSelection;
    public static final String ACTION_ID = "build.subscribe.to.feed";
    private Action fAction;
    
	public SubscribeToFeedActionDelegate() {
		super();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		fAction.run();
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		// save this for future use
		if (sel instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) sel;
			// When several build definitions are selected, the loop keeps the last one;
			// fDefinition is never reset, so a selection without one leaves the earlier definition
			// in place.
			for (Object obj : fSelection.toArray()) {
				if (obj instanceof IBuildDefinition) {
					fDefinition = (IBuildDefinition)obj;
				}
			}
		}
		fAction = new SubscribeToFeedAction(
				fDefinition.getId(), 
				(IBuildDefinitionHandle)fDefinition.getItemHandle());
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fPartSite = targetPart.getSite();
	}

}
