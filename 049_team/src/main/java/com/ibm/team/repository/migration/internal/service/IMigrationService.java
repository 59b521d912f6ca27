/*
 * Declares operations that export a repository to a directory, either whole or limited to
 * namespace URIs, and import it back with optional verification; each returns a boolean or throws
 * TeamRepositoryException.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IMigrationService {

	/**
	 * Implicitly public, static and final, and its value is null.
	 */
	String[] EXPORT_ALL_ITEMS = null;

	boolean exportRepository(String absoluteExportDirectory, boolean progressIndicator, boolean exportAttachments) throws TeamRepositoryException;
	boolean exportRepositoryPartial(String absoluteExportDirectory, String[] namespaceURIsToExport, boolean progressIndicator, boolean exportAttachments) throws TeamRepositoryException;

	boolean importRepositoryOptionalVerify(String absoluteImportDirectory, boolean verify) throws TeamRepositoryException;
	boolean importRepository(String absoluteImportDirectory) throws TeamRepositoryException;

}
