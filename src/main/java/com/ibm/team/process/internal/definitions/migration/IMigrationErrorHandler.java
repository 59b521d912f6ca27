package com.ibm.team.process.internal.definitions.migration;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Handles logging of errors and warnings that occur within the migration utilities
 */
public interface IMigrationErrorHandler {

	/**
	 * Error handler.  Reports an error that occurred during the migration.
	 * @param error Error text
	 * @throws TeamRepositoryException
	 */
	void throwException(String error) throws TeamRepositoryException;
	
	/** 
	 * Warning writer.  Performs actions (like logging) to note that something may not have been exported properly.
	 * @param warningMessage Warning text
	 */
	void writeWarning(String warningMessage);
}
