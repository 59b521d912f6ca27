package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.migration.internal.impl.INewTypeHandler;
import com.ibm.team.repository.service.internal.rdb.UpdateResults;

import java.sql.Timestamp;

/**
 * Internal interface for new type migration service.
 */
public interface INewTypeMigrationService {

	/**
	 * Perform online migration.
	 */
	public void runOnlineProcessing(UpdateResults results, int phaseNumber, int phaseCount) throws TeamRepositoryException;

	/**
	 * Perform offline migration.
	 */
	public void runOfflineProcessing(UpdateResults results, boolean updatesOnly) throws TeamRepositoryException;

	/**
	 * Revert an already migrated state back to old type
	 * @throws TeamRepositoryException
	 */
	public void runRevert(UpdateResults results) throws TeamRepositoryException;

	/**
	 * Gets the INewTypeHandler instance for a specific item type
	 */
	public INewTypeHandler getNewTypeHandlerForItemType(Class<? extends IItem> itemType);

	/**
	 * Set the status for the given migration
	 *
	 * @param status
	 */
	public void setStatus(NewTypeMigrationStatus status) throws TeamRepositoryException;

	/**
	 * Get the status for a given migration
	 *
	 * @return the migration status
	 */
	public NewTypeMigrationStatus getStatus() throws TeamRepositoryException;

	/**
	 * Records a progress message for the migration. Per getStatesLog(), such messages go to the
	 * states log. The argument is an Object, so any value can be passed.
	 */
	public void logStateMsg(Object message);

	/**
	 * Get the log associated with the regular progress messages through the migration
	 *
	 * @return the states log
	 */
	public JazzLog getStatesLog();

	/**
	 * Perform estimate processing for the migration
	 *
	 * @throws TeamRepositoryException
	 */
	public void runEstimate(UpdateResults results) throws TeamRepositoryException;

	/**
	 * Log a change event for any in-flight and failed states.
	 *
	 * @param handle
	 * @param oldUUIDForType
	 * @param lastModified
	 */
	public void logChangeEventForStateFailure(IItemHandle handle, String oldUUIDForType, Timestamp lastModified) throws TeamRepositoryException;

	/**
	 * Get details of all change events for in-flight or failed state migrations.
	 *
	 * @param since
	 * @return the change events
	 * @throws TeamRepositoryException
	 */
	public ChangeEvent[] getChangeEventStateFailures(long since) throws TeamRepositoryException;

	/**
	 * Answers whether the named table holds at least one row. Failures while querying are reported
	 * as TeamRepositoryException rather than as an empty result.
	 */
	public boolean tableIsNotEmpty(String table) throws TeamRepositoryException;
}
