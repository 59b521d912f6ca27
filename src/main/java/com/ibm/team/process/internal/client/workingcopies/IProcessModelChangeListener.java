package com.ibm.team.process.internal.client.workingcopies;

/**
 * A listener which is notified when the process model changes
 */
public interface IProcessModelChangeListener {

	/**
	 * Notifies that the model has changed.
	 *
	 * @param event the model change event
	 */
	void modelChanged(ProcessModelChangeEvent event);
	
}
