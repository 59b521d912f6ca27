package com.ibm.team.process.internal.ide.ui.settings.text;

/**
 * Participate in the document reconcile operation.
 */
public interface IReconcilingParticipant {

	/**
	 * Called after the reconcile has been performed.
	 */
	public void reconciled();
}
