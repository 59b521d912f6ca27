/*
 * Declares a minimal item persistence contract: save takes a full item and returns a handle, while
 * delete needs only a handle.
 */
package com.ibm.team.enterprise.metadata.scanner.common.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IExtendedItemService {

	public IItemHandle save(IItem item) throws TeamRepositoryException;

	public void delete(IItemHandle itemHandle) throws TeamRepositoryException;

}
