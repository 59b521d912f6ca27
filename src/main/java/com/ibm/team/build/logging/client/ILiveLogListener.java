package com.ibm.team.build.logging.client;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Defines interface for a subscriber to a live log topic. Callers should
 * implement this interface to operate in a mode of listening to build live log
 * messages for a build result.
 * 
 * @noimplement This interface is not intended to be implemented by clients.
 * @noextend This interface is not intended to be extended by clients.
 * 
 */
public interface ILiveLogListener extends ILiveLogClient {

	/**
	 * Subscribe for build progress messages for the build result identified by
	 * the handle.
	 * 
	 * @param buildResultHandle
	 *            The ref of the build result for which this callback should
	 *            receive build progress messages.
	 * @param callback
	 *            The message callback to receive the build progress messages.
	 * 
	 * @see #unsubscribeToBuild(IBuildResultHandle)
	 * 
	 * @throws TeamRepositoryException
	 */
	public void subscribeToBuild(IBuildResultHandle buildResultHandle, ILiveLogMessageCallback callback)
			throws TeamRepositoryException;

	/**
	 * Unsubscribes to build progress messages for the build result identified
	 * by the handle.
	 * 
	 * @param buildResultHandle
	 *            The ref of the build result to unsubscribe.
	 * 
	 * @throws TeamRepositoryException
	 * 
	 * @see #subscribeToBuild(IBuildResultHandle, ILiveLogMessageCallback)
	 */
	public void unsubscribeToBuild(IBuildResultHandle buildResultHandle) throws TeamRepositoryException;

	/**
	 * Determines if the listener is currently connected to its relay or not.
	 * 
	 * @return true if the listener is currently connected, false otherwise.
	 */
	public boolean isConnected();
}
