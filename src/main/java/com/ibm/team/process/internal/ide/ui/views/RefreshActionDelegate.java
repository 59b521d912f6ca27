/*
 * init keeps the view only when it is refreshable, and run then calls refresh on it; for any other
 * view the action does nothing.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.rcp.ui.IRefreshable;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Action to refresh anything which implements IRefreshable.
 */
public class RefreshActionDelegate extends ActionDelegate implements IViewActionDelegate {

	/**
	 * Stays null when the view does not implement IRefreshable.
	 */
	private IRefreshable fRefreshable;
	
	public void init(IViewPart view) {
		if (view instanceof IRefreshable) {
			fRefreshable = (IRefreshable)view;
		}
	}
	
	public void run(IAction action) {
		if (fRefreshable != null) {
			fRefreshable.refresh();
		}
	}
}
