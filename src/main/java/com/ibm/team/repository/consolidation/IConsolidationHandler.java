package com.ibm.team.repository.consolidation;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Consolidates the items of a component when data is imported into a repository that already holds
 * items of the same ids.
 * Implementations extend {@link AbstractConsolidationHandler}.
 */
public interface IConsolidationHandler {

	/**
	 * Resolves an imported item against the item of the same id in the repository.
	 * @return the item state to save, or <code>null</code> to discard the imported state
	 */
	IItem resolve(IItem itemToBeImported, IItem itemInRepository) throws TeamRepositoryException;

	/**
	 * Called before an imported item is saved; handles the content the item keeps outside the
	 * repository tables.
	 * @return the item to save
	 */
	IItem preSave(IItem item, boolean isCurrentState) throws TeamRepositoryException;

	/**
	 * @return the existing item that replaces the imported one, or <code>null</code> for none
	 */
	IItemHandle getReplacementForDuplicateItem(IItem itemInRepository) throws TeamRepositoryException;

	/**
	 * Called once the consolidation of the import is done.
	 */
	void postConsolidation() throws TeamRepositoryException;

	void setComponent(String componentId);

	void setName(String name);

	String getComponent();

	String getName();
}
