/*
 * Prints a summary of the collected query statistics to standard output after the transaction it
 * was queued behind has ended, from either completion callback. Inside its own transaction,
 * runTask turns collection on, prints and resets the statistics, then puts the collecting flag
 * back as it was.
 */
package com.ibm.team.repository.service.tests.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;
import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;

import org.eclipse.emf.ecore.EObject;

/**
 * Gather query statistics and print them to standard output
 */
public class GetQueryStatisticsTask extends AbstractPostOutermostTransactionTask {

	public GetQueryStatisticsTask() {	}
	
	public String getTaskId() {
		return "GetQueryStatisticsTask";
	}

	public void transactionFailed(EObject[] newAndDirtyObjects) {
		runTask();
	}

	public void transactionSucceeded(EObject[] changedObjects,
			boolean isOldObjectsTransient) {
		runTask();
	}

	private void runTask() {			
		try {
			getTransactionService().runInTransaction(true, new ITransactionRunnable() {
	
				public Object run() throws TeamRepositoryException {
						// The earlier flag is saved so that collection returns to its prior state
						// after a normal print; print-at-shutdown, by contrast, is left on.
						boolean save = QueryStatisticsCollector.isCollecting();							
						QueryStatisticsCollector.setCollecting(true);
						QueryStatisticsCollector.setPrintAtShutdown(true);			

						QueryStatisticsCollector.printSummaryAndReset(System.out);

						QueryStatisticsCollector.setCollecting(save);
						return null;
				}			
			});
		} catch (TeamRepositoryException e) {
			// Failures are logged as warnings and not passed on to the transaction callbacks.
			getLog().warn("Failed to execute query statistics", e);
		}
		
	}
		
	private ITransactionService getTransactionService() {
		return (ITransactionService) getService(ITransactionService.class);
	}	
}
