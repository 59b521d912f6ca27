package com.ibm.team.repository.service.jts.migration;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Handler which can be called while splitting a repository into a JTS repository containing JTS related artifacts and an application repository containing application specific artifacts
 *
 */
public interface IHybridApplicationRepoMigrationHandler {

	/**
	 * Returns false for an item which will be skipped during export and true otherwise. 
	 * Items which will be skipped are private to an application and do not need to be exported
	 * 
	 * @param itemState item that will be tested
	 * @param isCurrent indicates whether the item representation corresponds to an older state of the item (which will be archived in the repository) or to the current state of the item
	 * @return <code>true</code> if the item needs to be exported, otherwise <code>false</code>
	 */
	public boolean shouldExportItem(IItem itemState, boolean isCurrent) throws TeamRepositoryException;

	/**
	 * Called before each item is saved to the JTS repository.
	 * Provides a chance to peek and poke at the item before it's saved
	 * @param itemState The item to be saved
	 * @param isCurrent Is the item state the current state
	 * @param unknownProperties
	 * @param parameters Migration parameters provided to the migration utility
	 * @return The item to be saved
	 * @throws TeamRepositoryException
	 */
	public IItem preSave(IItem itemState, boolean isCurrent, IUnknownProperties unknownProperties, Map<String, String> parameters) throws TeamRepositoryException;

	/**
	 *  This method allows you to perform actions after all items have been saved.
	 * @param parameters
	 * @return status object to report to the user
	 * @throws TeamRepositoryException
	 */
	public IStatus postImport(Map<String, String> parameters) throws TeamRepositoryException;
}
