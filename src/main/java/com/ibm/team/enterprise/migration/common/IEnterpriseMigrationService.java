/*
 * Declares the service operations for migration status: reading it as a content string or as an
 * IMigrationStatusInfo, saving it in either form, and running a migration task chosen by name,
 * which returns a boolean. Every operation can fail with TeamRepositoryException.
 */
package com.ibm.team.enterprise.migration.common;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IEnterpriseMigrationService {
	/**
	 * Gets the content of the migration status info
	 */
	public String getMigrationStatusInfoContent() throws TeamRepositoryException;
	
	/**
	 * Gets the migration status info
	 */
	public IMigrationStatusInfo getMigrationStatusInfo() throws TeamRepositoryException;
	
	public void saveMigrationStatusInfoContent(String migrationStatusInfoContent) throws TeamRepositoryException;
	
	public void saveMigrationStatusInfo(IMigrationStatusInfo migrationStatusInfo) throws TeamRepositoryException;
	
	public boolean executeMigrationTask(String taskName) throws TeamRepositoryException;
	 
}
