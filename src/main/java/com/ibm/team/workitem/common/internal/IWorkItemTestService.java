package com.ibm.team.workitem.common.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The remote service that the work item tools and tests reach the server through: an echo to time
 * the round trip of a request, and control of the server's work item index jobs.
 */
public interface IWorkItemTestService {

	/**
	 * Sends the payload to the server and back.
	 * 
	 * @param payload the objects to send
	 * @return the objects as the server received them
	 */
	Object[] echo(Object[] payload) throws TeamRepositoryException;

	/**
	 * Waits until the server's pending work item jobs are done.
	 */
	void joinServerJob() throws TeamRepositoryException;

	/**
	 * Stops the indexing of work items.
	 */
	void stopIndex() throws TeamRepositoryException;

	/**
	 * Starts the indexing of work items again.
	 */
	void startIndex() throws TeamRepositoryException;
}
