/*
 * Reports migration problems to standard output or as exceptions: throwException always throws a
 * TeamRepositoryException with a prefixed message, and writeWarning prints a prefixed line.
 */
package com.ibm.team.process.internal.definitions.migration;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.osgi.util.NLS;

/**
 * Implementation of IMigrationErrorHandler that simply writes a warning and throws an error.
 */
public class DefaultMigrationErrorHandler implements IMigrationErrorHandler {

	@Override
	public void throwException(String errorMessage) throws TeamRepositoryException {
		if (errorMessage != null && errorMessage.length() > 0) {
			errorMessage = NLS.bind("Error migrating template: {0}", errorMessage);
		} else {
			errorMessage = "An error occurred migrating template.";
		}
		throw new TeamRepositoryException(errorMessage);
	}
	
	@Override
	public void writeWarning(String warningMessage) {
		// A null or empty message is replaced by a generic text, so a line is always printed; for
		// example, "x" prints "Warning: x".
		if (warningMessage != null && warningMessage.length() > 0) {
			warningMessage = NLS.bind("Warning: {0}", warningMessage);
		} else {
			warningMessage = "Warning there may be errors in migration.";
		}
		
		System.out.println(warningMessage);
	}

}
