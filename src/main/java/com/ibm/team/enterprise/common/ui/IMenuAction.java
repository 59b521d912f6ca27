package com.ibm.team.enterprise.common.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 *  Interface for defining Enterprise Extension Menu and Context items
 */
public interface IMenuAction extends IAction {

	/**
	 * Provides the current IWorkbenchPartSite to the
	 * IMenuAction.
	 * 
	 * @param partSite The IWorkbenchPartSite that should be assigned to the IMenuAction.
	 */
	public void setPartSite(IWorkbenchPartSite partSite);

	/**
	 * Determines if the MenuContributions should be added to a popup or
	 * views/editors menu.
	 * 
	 * @return A filter where the supported values are: "MENU", "POPUP"
	 */
	public String getActionForID();
}
