package com.ibm.team.enterprise.metadata.scanner;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Interface for classes which manage the extended item lifecycle when
 * saving scanner metadata.  
 */
public interface IExtendedItemLifecycleManager {
	
	/**
	 * Saves the given item.
	 * 
	 * @param item
	 * @return the handle of the new item
	 * @throws TeamRepositoryException
	 */
	IItemHandle save(IItem item) throws TeamRepositoryException;
	
	/**
	 * Deletes the given item
	 * 
	 * @param itemHandle
	 * @throws TeamRepositoryException
	 */
	void delete(IItemHandle itemHandle) throws TeamRepositoryException;

}
