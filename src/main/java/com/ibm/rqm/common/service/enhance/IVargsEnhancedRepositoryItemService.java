package com.ibm.rqm.common.service.enhance;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * The repository item service, with fetch calls that take their field lists as variable arguments.
 */
public interface IVargsEnhancedRepositoryItemService extends IRepositoryItemService {

	/**
	 * Fetches the item behind the handle.
	 * 
	 * @param handle the item to fetch
	 * @param excludedFields the fields left out of the fetched item; none fetches the complete item
	 * @return the fetched item
	 */
	public IItem fetchItemVargs(IItemHandle handle, String... excludedFields) throws TeamRepositoryException;
}
