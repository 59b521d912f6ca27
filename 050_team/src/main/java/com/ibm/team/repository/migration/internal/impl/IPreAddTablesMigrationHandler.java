package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Pre add tables handler for performing checks
 * that are part of pre add tables validation.
 */
public interface IPreAddTablesMigrationHandler {
	
	public boolean performPreAddTablesValidation() throws TeamRepositoryException;
	
	/**
	 * Versions are plain strings, and this interface imposes no format on them.
	 */
	public void setOldVersion(String oldVersion);
	
	public void setNewVersion(String newVersion);
	
	public String getAddTablesConfirmationMessage() throws TeamRepositoryException;

}
