package com.ibm.team.filesystem.rcp.core.internal;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implemented by participants that might need to intercept the 
 * user's commit request and do additional work before or after the
 * commit actually happens.
 * 
 */
public interface IAutoCommitParticipant {
	
	/**
	 * Handed to a participant in install; calling commit asks for an auto commit to actually be
	 * performed.
	 */
	interface IAutoCommitController {
		void commit(IProgressMonitor monitor);
	}
	
	/**
	 * Passed to autocommitRequested; every request must end in a call to either allow or deny, or
	 * participation does not work properly.
	 */
	interface IAutoCommitRequest {
		void allow();
		void deny();
	}

	/**
	 * Called by the auto commit service to ask that this
	 * participant intercept a user initiated commit.  It is 
	 * up to the implementation to call the {@link IAutoCommitController#commit(IProgressMonitor)}. Note
	 * that for the participation implementation to work properly
	 * they must be sure to call allow/deny on the request.
	 * 
	 * Once the call to {@link IAutoCommitController#commit(IProgressMonitor)} returns the participant
	 * can return from this method to allow the UI to finish processing
	 * 
	 * @param commitRequest the request to call the commit
	 */
	void autocommitRequested(IAutoCommitRequest commitRequest);
	
	/**
	 * Force the participant to install itself.  When installing the
	 * participant must call {@link IAutoCommitController#commit(IProgressMonitor)} 
	 * to request that an auto commit actually be performed.
	 * 
	 * @param autoCommitController
	 */
	void install(IAutoCommitController autoCommitController);
	
	/**
	 * Uninstall the participant.
	 */
	void uninstall();

	/**
	 * Called to indicate that the user has performed a commit
	 */
	void userCommitted();

}
