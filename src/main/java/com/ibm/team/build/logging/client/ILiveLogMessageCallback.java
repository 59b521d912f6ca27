package com.ibm.team.build.logging.client;

import com.ibm.team.build.common.logging.ILiveLogMessage;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This callback interface should be implemented by callers of the listener
 * interface. The implementation should protect against any native errors or
 * exceptions being thrown by it's implementation.
 * <p>
 * It is used for receiving messages for the client.
 * </p>
 * 
 * @see ILiveLogClientEventsListener
 * 
 */
public interface ILiveLogMessageCallback {

	/**
	 * Invoked when a new message is received by the client.
	 * 
	 * @param progressMesage
	 *            The new progress message.
	 */
	public void receiveMessage(ILiveLogMessage progressMesage);

	/**
	 * This interface should be implemented by users requiring updates on the
	 * status of the live log connection.
	 * 
	 */
	public interface ILiveLogClientEventsListener {

		/**
		 * Notifies the listener that the connection has been lost.
		 * 
		 * @param ex
		 *            The exception detailing information regarding the broken
		 *            connection's cause
		 */
		public void connectionLost(TeamRepositoryException ex);
	}
}
