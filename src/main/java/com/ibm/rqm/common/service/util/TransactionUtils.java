package com.ibm.rqm.common.service.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * Helpers for the work the services do in transactions.
 */
public final class TransactionUtils {

	private TransactionUtils() {
	}

	/**
	 * Saves a working copy of a managed item through the item service.
	 *
	 * @return the saved item
	 */
	public static IItem saveItem(IRepositoryItemService itemService, IItem workingCopy) throws TeamRepositoryException {
		return itemService.saveItem((IManagedItem) workingCopy);
	}
}
