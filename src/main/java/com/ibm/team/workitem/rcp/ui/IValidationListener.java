package com.ibm.team.workitem.rcp.ui;

import org.eclipse.core.runtime.IStatus;

/**
 * Listener for validation changes. Used to keep the creation dialog in sync with validation done by the
 * light weight work item creator.<p>
 * A validation message should contain a human-meaningful message, if a validation fails. If the validation
 * succeeds a human-meaningful message is optional.
 */
public interface IValidationListener {
	/**
	 * Invoked when the validation changes state. The status message should describe the nature of the validation failure
	 * 
	 * @param validation The new status of the validation
	 */
	public void validationChanged(IStatus validation);
}
