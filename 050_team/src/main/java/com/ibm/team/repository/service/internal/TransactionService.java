/*
 * A service facade that forwards each transaction request to the primitive transaction services
 * and keeps no state of its own. Each call looks those services up again through getService.
 * Methods on ITransactionRunnable, plus the mask check and current type query, go to
 * IPrimitiveTransactionService. IRepositoryRunnable overloads, new, exclusive and read-uncommitted
 * runs, status queries and post-transaction queuing go to IInternalPrimitiveTransactionService.
 * The RepositoryDatabase is reached through the internal service, and activate hands it the
 * asynchronous task scheduler.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IPrimitiveTransactionService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import org.eclipse.emf.ecore.EObject;

@ServiceName("Transaction Service")
@ServiceDescription("Provides support for executing repository item updates within transactions. See the javadoc for ITransactionService and IInternalTransactionService. " +
					"Primarily delegates to IPrimitiveTransactionService and IInternalPrimitiveTransactionService as implemented by PrimitiveTransactionService.")
@ServiceMotivation("Needed to support atomic updates to multiple repository items")
@Comment("Transaction support for repository item updates")
@ArchitecturalComment("TBD")
public class TransactionService extends AbstractService implements ITransactionService, IInternalTransactionService {
	protected void activate() {
		// The scheduler is fetched once here and stored on the database, unlike the transaction
		// services, which are looked up again on every call.
		IInternalAsynchronousTaskSchedulerService taskScheduler = getService(IInternalAsynchronousTaskSchedulerService.class);
		getRepositoryDatabase().setScheduler(taskScheduler); 
	}
    public final void checkValidTransaction(int validTxnMask) {
    	// The mask is passed through unchanged; all checking against the running transaction
    	// happens in the primitive service.
    	getPrimitiveTransactionService().checkValidTransaction(validTxnMask);
    }
    public final <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> block)
    		throws TeamRepositoryException {
    	// This overload takes an ITransactionRunnable and uses the public primitive service; the
    	// IRepositoryRunnable overload below uses the internal one instead.
    	return getPrimitiveTransactionService().runInTransaction(readOnly,
    			block);
    }
    public final <T> T runInNewTransaction(boolean readOnly, ITransactionRunnable<T> block) 
    		throws TeamRepositoryException {
        // Although declared on the public interface, a forced new transaction is only available
        // from the internal primitive service.
        return getInternalPrimitiveTransactionService().runInNewTransaction(readOnly, block);
    }
	public <E> E runInTransaction(boolean readOnly, IRepositoryRunnable<E> block)
			throws TeamRepositoryException {
		return getInternalPrimitiveTransactionService().runInTransaction(readOnly, block);
	}
	public <E> E runReadUncommittedTransaction(IRepositoryRunnable<E> block)
			throws TeamRepositoryException {
		return getInternalPrimitiveTransactionService().runReadUncommittedTransaction(block);
	}
	public final <T> T runReadUncommittedTransaction(ITransactionRunnable<T> block)
			throws TeamRepositoryException {
		return getPrimitiveTransactionService().runReadUncommittedTransaction(block);
	}
	public <E> E runExclusive(IRepositoryRunnable<E> block) throws TeamRepositoryException {
		// The exclusive run is supplied by the internal service; this class adds no locking of its
		// own.
		return getInternalPrimitiveTransactionService().runExclusive(block);
	}	
	public long getEarliestWriteTransactionStartTime() {
		return getInternalPrimitiveTransactionService().getEarliestWriteTransactionStartTime();
	}
    public int currentTransactionType() {
    	// The innermost type comes from the public service, while outermostTransactionType below
    	// asks the internal one.
    	return getPrimitiveTransactionService().currentTransactionType();
    }
	public ITransactionStatus getCurrentTransactionStatus() { 
		return getInternalPrimitiveTransactionService().getCurrentTransactionStatus();
	}
	public boolean isDBRowVersioned() throws TeamRepositoryException {
		return getInternalPrimitiveTransactionService().isDBRowVersioned();
	}
	public int outermostTransactionType() {
		return getInternalPrimitiveTransactionService().outermostTransactionType();
	}
	// Same as queuePostOutermostTransactionTask
	public void executeTaskAfterCurrentOutermostTransaction(String componentId, String taskId, EObject[] parameters) {
		// Routing through queuePostOutermostTransactionTask keeps both entry points on the single
		// database queue.
		queuePostOutermostTransactionTask(componentId, taskId, parameters);
	}
	@SuppressWarnings("deprecation")
	public void queuePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters) { 
		getRepositoryDatabase().queuePostOutermostTransactionTask(componentId, taskId, parameters);
	}
	private IPrimitiveTransactionService getPrimitiveTransactionService() { 
		return getService(IPrimitiveTransactionService.class);
	}
	private IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService() { 
		return getService(IInternalPrimitiveTransactionService.class);
	}
	private RepositoryDatabase getRepositoryDatabase() {
		// The database is obtained again from the internal service on each call rather than cached
		// in a field.
		return getInternalPrimitiveTransactionService().getRepositoryDatabase();
	}
	public void queuePostOutermostTransactionSyncExecutor(IPostOutermostTransactionSyncExecutor executor) {
		// Sync executors are queued with the internal service, not on the database queue used for
		// tasks.
		getInternalPrimitiveTransactionService().queuePostOutermostTransactionSyncExecutor(executor);
	}
}
