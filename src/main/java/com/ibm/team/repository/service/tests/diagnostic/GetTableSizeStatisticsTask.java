/*
 * Prints table size statistics in tab-delimited form to standard output once the outermost
 * transaction ends, whatever its outcome. Both completion callbacks call runTask, which looks up
 * the metadata, component and connection pool services and hands them to the collector inside a
 * transaction.
 */
package com.ibm.team.repository.service.tests.diagnostic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.diagnostics.TableSizeStatisticsCollector;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;

import org.eclipse.emf.ecore.EObject;

/**
 * Gather table sizes and report them out in tab delimited format
 */
public class GetTableSizeStatisticsTask extends AbstractPostOutermostTransactionTask {

	public GetTableSizeStatisticsTask() {	}
	
	public String getTaskId() {
		return "GetTableSizeStatisticsTask";
	}

	/**
	 * Statistics are gathered even when the transaction failed, so the report does not depend on
	 * the outcome.
	 */
	public void transactionFailed(EObject[] newAndDirtyObjects) {
		runTask();
	}

	public void transactionSucceeded(EObject[] changedObjects,
			boolean isOldObjectsTransient) {
		runTask();
	}

	public void runTask() {
		final IComponentMetadataProviderManagerService cmpms = (IComponentMetadataProviderManagerService) 
			getService(IComponentMetadataProviderManagerService.class);
		final IComponentService componentService = (IComponentService) getService(IComponentService.class);		
		final IConnectionPoolService poolService = (IConnectionPoolService) getService(IConnectionPoolService.class);
			
		try {
			getTransactionService().runInTransaction(true, new ITransactionRunnable() {
	
				public Object run() throws TeamRepositoryException	{				
					TableSizeStatisticsCollector tc = new TableSizeStatisticsCollector(cmpms, componentService, poolService);
					tc.printTabDelimitedTableSizes(System.out);
								
					// The runnable has no result to return; its only output is what the collector
					// writes to the stream.
					return null;
				}			
			});
		} catch (TeamRepositoryException e) {
			// A TeamRepositoryException is logged and not rethrown, so the caller sees no failure
			// from this report.
			getLog().warn("Failed to get table statistics", e);			
		}
	}

	/**
	 * The service is looked up again on each call rather than cached in a field.
	 */
	private ITransactionService getTransactionService() {
		return (ITransactionService) getService(ITransactionService.class);
	}	
}
