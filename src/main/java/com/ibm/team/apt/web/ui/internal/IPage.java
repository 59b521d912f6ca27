package com.ibm.team.apt.web.ui.internal;

import com.ibm.jdojo.jazz.ajax.ui.IWorkspaceAction;
import com.ibm.team.rtc.foundation.api.ui.IViewPart;

/**
 * A view part shown as a page, with activation hooks, view options and a label.
 */
public interface IPage extends IViewPart {
	
	/**
	 * Thrown by setViewOptions; keeps the action parameters that were rejected.
	 */
	public class InvalidOptionsException extends Exception {
		private final IWorkspaceAction.ActionParams fParams;
		public InvalidOptionsException(IWorkspaceAction.ActionParams params) {
			fParams = params;
		}
	}
	
	public void onActivatePage();

	public void onDeactivatePage();
	
	/**
	 * Sets the view parameters. Implementers may throw an {@link InvalidOptionsException}.
	 * @param viewParams
	 * @throws InvalidOptionsException
	 */
	public void setViewOptions(IWorkspaceAction.ActionParams viewParams) throws InvalidOptionsException;

	/**
	 * Returns the current view option parameters.
	 * @return Returns the current view option parameters as an {@link IWorkspaceAction.ActionParams} object.
	 */
	public IWorkspaceAction.ActionParams getViewOptions();
	
	/**
	 * Returns the label for this page.
	 * @return Returns the label for this page.
	 */
	public String getPageLabel();

}
