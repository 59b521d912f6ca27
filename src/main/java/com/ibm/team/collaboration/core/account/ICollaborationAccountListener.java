package com.ibm.team.collaboration.core.account;

/**
 * Provides notification of account changes.
 */
public interface ICollaborationAccountListener {

	/**
	 * Notifies the listener of an account event.
	 * 
	 * @param event
	 *            The event that occurred.
	 */
	void accountNotification(CollaborationAccountEvent event);
}
