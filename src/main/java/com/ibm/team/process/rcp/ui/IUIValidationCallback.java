package com.ibm.team.process.rcp.ui;

/**
 * This is a callback interface used by login UI provider classes to ask whether they are in a valid
 * state (ie, any changes in the UI change the validity state of the user input).
 */
public interface IUIValidationCallback {
	/**
	 * This is a method called by the ILoginInfoUIProvider whenever a change triggers the ability to
	 * create a valid user login
	 */
	public void validate();
}
