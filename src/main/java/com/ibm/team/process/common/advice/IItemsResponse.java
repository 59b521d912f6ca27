package com.ibm.team.process.common.advice;

import com.ibm.team.repository.common.IItem;

/**
 * What an advisable operation that saves items answers: the items for the client and the report
 * of the operation.
 */
public interface IItemsResponse {

	IItem[] getClientItems();

	void setClientItems(IItem[] items);

	/**
	 * @return the first of the client items, or null where there is none
	 */
	IItem getFirstClientItem();

	IOperationReport getOperationReport();

	void setOperationReport(IOperationReport report);
}
