/*
 * Queues the task whose id, "GetTableSizeStatisticsTask", is the same string
 * GetTableSizeStatisticsTask reports, to run after the current outermost transaction. The
 * surrounding runInTransaction call supplies that transaction, and the method returns once the
 * task is queued.
 */
package com.ibm.team.repository.service.tests.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

public class FetchTableSizesStatisticsService extends AbstractService implements IFetchTableSizesStatisticsService {

	public void fetchTableSizesStatistics()
			throws TeamRepositoryException {
		getTransactionService().runInTransaction(true, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				getTransactionService().executeTaskAfterCurrentOutermostTransaction("com.ibm.team.repository", "GetTableSizeStatisticsTask", null);
				return null;
			}
		});
	}
	
	/**
	 * Looked up from the service registry on every call rather than kept in a field.
	 */
	private ITransactionService getTransactionService() {
		return (ITransactionService) getService(ITransactionService.class);
	}

}
