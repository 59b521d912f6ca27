package com.ibm.team.repository.service.internal.rdb;

/**
 * Interface for connection wrappers that can report statements and result sets
 * that were not closed by the caller.
 */
public interface IConnectionLeakWrapper extends IJazzConnection {

	/**
	 * Reports all prepared statements and result sets that were opened prior to
	 * closing this connection. This method will not close or release these
	 * resources.
	 * 
	 * @param message
	 *            the diagnostic message to include with the report
	 */
	public void reportOpenStatements(String message);

}
