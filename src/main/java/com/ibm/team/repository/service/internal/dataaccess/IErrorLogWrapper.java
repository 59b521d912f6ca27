package com.ibm.team.repository.service.internal.dataaccess;

/**
 * A JDBC object wrapped so that the errors of its statements are logged. A caller that expects a
 * statement to fail (a duplicate key on an insert, for example) turns the logging off while it
 * runs and restores the previous mode afterwards.
 */
public interface IErrorLogWrapper {

	/**
	 * @return whether errors are logged
	 */
	boolean getErrorLogMode();

	/**
	 * @param logErrors whether errors are logged from now on
	 */
	void setErrorLogMode(boolean logErrors);
}
