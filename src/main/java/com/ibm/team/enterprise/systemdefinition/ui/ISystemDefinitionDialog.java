package com.ibm.team.enterprise.systemdefinition.ui;

import org.eclipse.swt.widgets.Control;

/**
 * Interface to expose SystemDefinitionDialog methods that are of interest to UI participants
 * 
 *
 */
public interface ISystemDefinitionDialog {

	/**
	 * See if the OK button has been pressed (to determine whether or not the dialog is being closed).
	 * @return true if the dialog was closed via the OK button, false otherwise.
	 */
	boolean isOkPressed();

	/**
	 * We need to wrap the addErrorMessage method here since it is protected in SystemDefinitionDialog
	 * and we need access to it in UI participants.
	 * @param key An Object representing the error. This is needed in order to remove the error message
	 * using the convenience of the removeErrorMessage(key, control) method.</br>
	 * Note that key may be a String for no particular reason other than convenience by the calling code.
	 * @param message The error message to display.
	 */
	void addErrorMessage(Object key, String message, Control control);

	/**
	 * We need to wrap the removeErrorMessage method here since it is protected in SystemDefinitionDialog
	 * and we need access to it in UI participants.
	 * @param key The same Object that was used in calling addErrorMessage(key, message, control).
	 * @param control The Control that we are associating the error message with. Usually, since a Control is new
	 * being passed into the TranslatorEntryTab.updateStatus method, you would use the same Control as was last passed in.
	 */
	void removeErrorMessage(Object key, Control control);

	/**
	 * Simple convenience method for removing an error message associated with the originating
	 * tab folder.
	 * @param key The same Object that was used in calling addErrorMessage(key, message, control).
	 */
	void removeErrorMessage(Object key);

}
