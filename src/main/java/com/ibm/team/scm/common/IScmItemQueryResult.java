package com.ibm.team.scm.common;

import java.util.List;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.dto.IQueryPageDescriptor;

/**
 * One page of items found by a query (IWorkspaceManager.findQueryItems, the code review
 * service's finds).
 */
public interface IScmItemQueryResult {

	/**
	 * @return the items of this page
	 */
	List<IItemHandle> getItemHandles();

	/**
	 * @return the descriptor that fetches the next page, or null after the last page
	 */
	IQueryPageDescriptor getNextPageDescriptor();
}
