package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Exports what changed in the repository since an earlier export.
 */
public interface IIncrementalMigrationService extends IMigrationService {

	/**
	 * Exports the items modified, and those deleted, since the export in the previous archive.
	 * 
	 * @param exportRepositoryPath
	 *            the archive to write
	 * @param previousTarFilePath
	 *            the archive of the previous export
	 * @param isOnline
	 *            whether the repository stays online during the export
	 * @param forceOverwrite
	 *            whether an existing archive may be overwritten
	 * @return <code>true</code> if the export succeeded
	 */
	boolean exportModifiedItems(String exportRepositoryPath, String previousTarFilePath, boolean isOnline, boolean forceOverwrite) throws TeamRepositoryException;
}
