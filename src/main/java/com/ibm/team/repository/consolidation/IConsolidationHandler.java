package com.ibm.team.repository.consolidation;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Consolidates the items of a component when data is imported into a repository that already holds
 * items of the same ids: it resolves each conflicting pair of states, may name an existing item
 * to replace an imported duplicate, and may adjust each item before it is saved.
 * Implementations extend {@link AbstractConsolidationHandler}.
 */
public interface IConsolidationHandler {

	/**
	 * @return the item to save in place of the given one
	 */
	IItem preSave(IItem item, boolean isCurrentState) throws TeamRepositoryException;

	/**
	 * @return the existing item that replaces the imported duplicate, or <code>null</code>
	 */
	IItemHandle getReplacementForDuplicateItem(IItem itemInRepository) throws TeamRepositoryException;

	/**
	 * @return the resolved item state to save, or <code>null</code> to keep the state in the
	 *         repository and discard the incoming one
	 */
	IItem resolve(IItem itemToBeImported, IItem itemInRepository) throws TeamRepositoryException;

	/**
	 * Called once the consolidation of the import is done.
	 */
	void postConsolidation() throws TeamRepositoryException;

	void setComponent(String componentId);

	void setName(String name);

	String getComponent();

	String getName();
}
