/*
 * Queues a repository task with the id "GetQueryStatisticsAsyncTask" to run after a transaction
 * ends. fetchQueryStatistics opens a transaction so that there is an outermost transaction for the
 * task to follow, then returns without waiting for the task.
 */
package com.ibm.team.repository.service.tests.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

public class FetchQueryStatisticsService extends AbstractService implements IFetchQueryStatisticsService {

	public void fetchQueryStatistics()
			throws TeamRepositoryException {
		getTransactionService().runInTransaction(true, new ITransactionRunnable() {
			public Object run() throws TeamRepositoryException {
				getTransactionService().executeTaskAfterCurrentOutermostTransaction("com.ibm.team.repository", "GetQueryStatisticsAsyncTask", null);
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
