/*
 * Base for actions that switch the TeamAdvisorView between SWT orientations: a subclass names one
 * orientation, run applies it, and init(IViewPart) checks the action when the view already uses
 * it.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public abstract class AbstractViewOrientationAction 
	extends ActionDelegate
	implements IViewActionDelegate {

	private TeamAdvisorView fView;
	private IAction fAction;
	
	public void run(IAction action) {
		fView.setViewOrientation(getActionOrientation());
	}

	public void init(IViewPart view) {
		fView = (TeamAdvisorView) view;
		// Setting the check state needs init(IAction) to have come first.
		if (fAction != null) {
			fAction.setChecked(getActionOrientation() == fView.getViewOrientation());
		}
	}
	
	public void init(IAction action) {
		fAction = action;
	}
	
	public abstract int getActionOrientation();	

}
