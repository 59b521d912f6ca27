package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IPrimitiveTransactionService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import org.eclipse.emf.ecore.EObject;

/**
 * Every method forwards to the primitive transaction service or its internal counterpart, looked
 * up on each call. This class holds no transaction state of its own.
 */
public class TransactionService extends AbstractService implements
        ITransactionService, IInternalTransactionService {

    /*
     * (non-Javadoc)
     * @see
     * com.ibm.team.repository.service.AbstractService#activate()
     */
    @Override
    protected void activate() {
        // The scheduler is handed to the repository database that is reached through the internal
        // primitive transaction service, so that service must be available when this component
        // activates.
        IInternalAsynchronousTaskSchedulerService taskScheduler = getService(IInternalAsynchronousTaskSchedulerService.class);
        getRepositoryDatabase().setScheduler(taskScheduler);
    }

    @Override
    public final void checkValidTransaction(int validTxnMask) {
		getPrimitiveTransactionService().checkValidTransaction(validTxnMask);
	}

	/**
	 * The ITransactionRunnable overloads go to the public primitive service. The
	 * IRepositoryRunnable overloads go to the internal one.
	 */
	@Override
	public final <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> block)
			throws TeamRepositoryException
	{
		return getPrimitiveTransactionService().runInTransaction(readOnly, block);
	}
	
	/**
	 * Unlike the other ITransactionRunnable entry points, this one goes through the internal
	 * primitive service.
	 */
	@Override
	public final <T> T runInNewTransaction(boolean readOnly, ITransactionRunnable<T> block)
			throws TeamRepositoryException
	{
        return getInternalPrimitiveTransactionService().runInNewTransaction(readOnly, block);
	}

    @Override
    public <E> E runInTransaction(boolean readOnly, IRepositoryRunnable<E> block) throws TeamRepositoryException {
        return getInternalPrimitiveTransactionService().runInTransaction(readOnly, block);
    }
    
    @Override
    public <E> E runReadUncommittedTransaction(IRepositoryRunnable<E> block) throws TeamRepositoryException {
        return getInternalPrimitiveTransactionService().runReadUncommittedTransaction(block);
    }
	
    @Override
    public final <T> T runReadUncommittedTransaction(ITransactionRunnable<T> block)
            throws TeamRepositoryException
    {
        return getPrimitiveTransactionService().runReadUncommittedTransaction(block);
    }
    
    @Override
    public <E> E runExclusive(IRepositoryRunnable<E> block) throws TeamRepositoryException {
        return getInternalPrimitiveTransactionService().runExclusive(block);
    }
    
    @Override
    public long getEarliestWriteTransactionStartTime() {
        return getInternalPrimitiveTransactionService().getEarliestWriteTransactionStartTime();
    }


    /**
     * Gets the type of the current transaction
     * @return the type of the current transaction
     */
    @Override
    public int currentTransactionType() {
    	return getPrimitiveTransactionService().currentTransactionType();
    }


    @Override
    public ITransactionStatus getCurrentTransactionStatus() {
        return getInternalPrimitiveTransactionService().getCurrentTransactionStatus();
    }

    /**
     * Checks whether the storage data sources that the connection pool refers to
     * guarantee row integrity while writing data.
     * 
     * @return whether the storage data source guarantee row integrity while writing data
     * @throws TeamRepositoryException 
     */
    @Override
    public boolean isDBRowVersioned() throws TeamRepositoryException {
        return getInternalPrimitiveTransactionService().isDBRowVersioned();
    }


	/**
	 * Gets the type of the outermost transaction
	 * @return the type of the outermost transaction
	 */
	@Override
	public int outermostTransactionType() {
		return getInternalPrimitiveTransactionService().outermostTransactionType();
	}
	
	/**
	 * Executes the identified task using the supplied parameters (if any) after
	 * the <b>current outermost transaction</b> has finished.
	 * 
	 * @param taskExtensionPointId the component id of the task
	 * @param taskExtensionVersion the id of the task
	 * @param params an array of task parameters
	 */
	@Override
	public void executeTaskAfterCurrentOutermostTransaction(String taskExtensionPointId, String taskExtensionVersion, final EObject[] params) {
		// Same behaviour as queuePostOutermostTransactionTask. The task only runs once the
		// outermost transaction finishes, not the current nested one.
		queuePostOutermostTransactionTask(taskExtensionPointId, taskExtensionVersion, params);
	}
	
	@Override
	public void queuePostOutermostTransactionTask(String taskExtensionPointId, String taskExtensionVersion, final EObject[] params) {
		getRepositoryDatabase().queuePostOutermostTransactionTask(taskExtensionPointId, taskExtensionVersion, params);
	}

    /**
     * Looked up on every call rather than cached, so each call uses whichever service instance is
     * currently registered.
     */
    private IPrimitiveTransactionService getPrimitiveTransactionService() {
        return getService(IPrimitiveTransactionService.class);
    }
	
    private IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService() {
        return getService(IInternalPrimitiveTransactionService.class);
    }	

	/**
	 * The repository database always comes from the internal primitive transaction service; this
	 * class keeps no reference to it.
	 */
	private RepositoryDatabase getRepositoryDatabase() {
		IInternalPrimitiveTransactionService txnService = getInternalPrimitiveTransactionService();
		RepositoryDatabase repoDb = txnService.getRepositoryDatabase();
		return repoDb;
	}

    @Override
    public void queuePostOutermostTransactionSyncExecutor(IPostOutermostTransactionSyncExecutor executor) {
        getInternalPrimitiveTransactionService().queuePostOutermostTransactionSyncExecutor(executor);
    }

}
