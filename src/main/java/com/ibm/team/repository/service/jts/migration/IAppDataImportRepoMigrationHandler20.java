package com.ibm.team.repository.service.jts.migration;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Hooks for importing application data into the Jazz Team Server. The importer calls preImport
 * once before it starts and preSave once per exported item state. It calls preDeferredSave for
 * items that were put aside during import, and postImport once after all items. Returning null
 * from preSave or preDeferredSave skips that item.
 */
public interface IAppDataImportRepoMigrationHandler20 {
	
	/**
	 * This method is called once before the startup of the repository importer.
	 * 
	 * @return a status object describing the result
	 */
	public IStatus preImport();
	
	/**
	 * This method is called once for every item in the export before the item is 
	 * saved into the repository.
	 * 
	 * @param itemState the state of the item being saved in the source repository
	 * @param isCurrent indicates whether this item state is the current (true) or predecessor (false)
	 * @param unknownProperties a map of property names to values for any properties that are not known in the case
	 *    of a repository mismatch between the source repository and the target.
	 * @param parameters migration parameters
	 * @return the migrated item state that replaces the original item state, or null to skip the item
	 * @throws TeamRepositoryException 
	 */
	public IItem preSave(IItem itemState, boolean isCurrent, IUnknownProperties unknownProperties, Map<String, String> parameters) throws TeamRepositoryException;
	
	/**
	 * This method allows you to perform one-time actions after all items have been imported.
	 *     
	 * @param params migration parameters
	 * @return the status of the call
	 * @throws TeamRepositoryException
	 */
	public IStatus postImport(Map<String, String> params) throws TeamRepositoryException;
	
	/** 
	 * Handles deferred item save.
	 * @param item			    the item being saved.
	 * @param isCurrent         indicates whether this item state is the current (true) or predecessor (false)
	 * @param unknownProperties a map of property names to values for any properties that are not known in the case where the repository 
	 *    version of one of the repositories does not support saving a certain property.
	 * @param preserveRootId    indicates whether the root id of the item should be preserved.
	 * @return the item to save, or null to skip the item
	 * @exception TeamRepositoryException
	 */
	public IItem preDeferredSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties,
			boolean preserveRootId) throws TeamRepositoryException;

}
