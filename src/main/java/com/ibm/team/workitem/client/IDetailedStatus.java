package com.ibm.team.workitem.client;

import org.eclipse.core.runtime.IStatus;

/**
 * The status of a save, with a text that details its outcome.
 */
public interface IDetailedStatus extends IStatus {

	/**
	 * @return the text that details the outcome
	 */
	String getDetails();
}
