/*
 * Runs repository work inside database transactions of four kinds (read, write, exclusive write
 * and read-uncommitted) and keeps the current transaction in a thread-local so that nested calls
 * join it instead of starting a new one. An outermost transaction waits for a read or write lock,
 * gets a pooled mediator and a connection, prepares the connection for its kind, runs the block,
 * then commits or rolls back and returns the mediator to the pool. Nested transactions share the
 * outer transaction's mediator and Status and take no lock. Status lets callers queue runnables,
 * sync executors and scheduler tasks that fire once the outermost transaction has a result. The
 * class also listens on an MQTT topic for cache flush requests, invalidates caches in an exclusive
 * transaction and sends an acknowledgement.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.jfs.app.distributed.IMqttCallback;
import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.jfs.app.util.jpimapping.JPIMappingException;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.FutureValue;
import com.ibm.team.repository.common.internal.util.JavaCoreUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IPostOutermostTransactionSyncExecutor;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDatabase;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.IURLMappingMediator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.UncheckedRepositoryException;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.mapping.internal.JPISDKMappingService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.ReferenceQueue;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NavigableSet;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;

/**
 * Database implementation for a particular repository.
 */
public class RepositoryDatabase implements IRepositoryDatabase {

    /**
     * Localized messages are looked up once, when the class loads, and then reused in every
     * exception and log line below.
     */
    private static final String NO_CURRENT_DB_MSG = Messages.getServerString("RepositoryDatabase.noCurrentDb"); //$NON-NLS-1$

	private static final String INNER_RUNNING_BEFORE_OUTER_STARTED_MSG = Messages.getServerString("RepositoryDatabase.innerTxRunningBeforeOuter"); //$NON-NLS-1$

	private static final String INNER_RUNNING_AFTER_OUTER_FINISHED_MSG = Messages.getServerString("RepositoryDatabase.innerTxRunnintAfterOuter"); //$NON-NLS-1$

	private static final String UNABLE_TO_GET_LOCK_MSG = Messages.getServerString("RepositoryDatabase.unableToGetLock"); //$NON-NLS-1$

	private static final String INTERRUPTED_WAITINGFOR_LOCK_MSG = Messages.getServerString("RepositoryDatabase.waitingForLock"); //$NON-NLS-1$

	private static final String INNER_TX_CANNOT_BE_NESTED_MSG = Messages.getServerString("RepositoryDatabase.cannotBeNested"); //$NON-NLS-1$

	private static final String TX_BEGINNING_MSG = Messages.getServerString("RepositoryDatabase.beginningOne"); //$NON-NLS-1$

	private static final String TX_FAILED_TO_COMPLETE_MSG = Messages.getServerString("RepositoryDatabase.failedToComplete"); //$NON-NLS-1$

	private static final String SQLWARNING_MSG = Messages.getServerString("RepositoryDatabase.sqlWarning"); //$NON-NLS-1$

	private static final String TX_COMPLETING_MSG = Messages.getServerString("RepositoryDatabase.completingOne"); //$NON-NLS-1$

	/**
	 * Debug log markers written just before a rollback or commit is issued, so these points stand
	 * out in a trace.
	 */
	private static final String ROLLBACK_MARKER = ">>>>>>>>>>>>>>>>>>REPO ROLLBACK<<<<<<<<<<<<<<<<<<<<<<"; //$NON-NLS-1$
	private static final String COMMIT_MARKER = ">>>>>>>>>>>>>>>>>>REPO COMMIT<<<<<<<<<<<<<<<<<<<<<<"; //$NON-NLS-1$

	private static final String CALL_FROM_TX_THREAD_MSG = Messages.getServerString("RepositoryDatabase.callFromTxThread"); //$NON-NLS-1$
    private static final String CALL_TX_END_ONCE_MSG = Messages.getServerString("RepositoryDatabase.callEndOnce"); //$NON-NLS-1$
    private static final String CALL_ONLY_DURING_TX_MSG = Messages.getServerString("RepositoryDatabase.callDuringTx"); //$NON-NLS-1$
    private static final String POST_TX_ERROR_MSG = Messages.getServerString("RepositoryDatabase.errorInPostTxTask"); //$NON-NLS-1$
    private static final String REF_QUEUE_MSG = Messages.getServerString("RepositoryDatabase.refQueue"); //$NON-NLS-1$
    /**
     * Charset name used to encode and decode MQTT payloads and node ids.
     */
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    /**
     * Result of one outermost transaction, shared by all transactions nested inside it. The value
     * is set to TRUE by txnSucceeded or to FALSE by txnComplete, and the done hook then runs the
     * queued callbacks. Apart from txnComplete on an already finished status and the two queueing
     * methods for executors and runnables, the mutating calls must come from the thread that
     * created the status.
     */
    private static class Status extends FutureValue<Boolean> implements ITransactionStatus {
        
        private static Log status_logger = LogFactory.getLog(Status.class);
        /**
         * Per-JVM counter that, joined with ID_SUFFIX, gives each status an id such as "0"
         * followed by the suffix, then "1" followed by the suffix.
         */
        private static final AtomicLong ID_COUNTER = new AtomicLong(0);
        /**
         * One random suffix per class load, so ids from different server processes do not collide
         * even when their counters match.
         */
        private static final String ID_SUFFIX = UUID.generate().getUuidValue();
        
        /**
         * These three lists are filled while the transaction runs and are drained and then set to
         * null by done(), so they are only usable before completion.
         */
        private Collection<Task> pendingPostOutermostTasks = new LinkedList<Task>();
        private Collection<Runnable> onCompleteRunnables = new LinkedList<Runnable>();
        private Collection<IPostOutermostTransactionSyncExecutor> pendingPostExecutors = new LinkedList<IPostOutermostTransactionSyncExecutor>();
        /**
         * Set by txnEnding just before commit or rollback, which lets isDone(true) know that a
         * wait for the result will be short.
         */
        private volatile boolean atEndOfTxn = false;
        /**
         * Copied from the outermost transaction when the status is created, so nested transactions
         * sharing this status report the outermost type.
         */
        private final byte txnType;
        private IInternalAsynchronousTaskSchedulerService schedulerService;
        /**
         * Non-null until done() clears it. createMemoryAnchor builds anchors on this object and
         * returns null once it is gone.
         */
        private volatile Object memoryAnchor = new Object();
        
        private final String id;
        
        public Status(
                IInternalAsynchronousTaskSchedulerService scheduler, 
                Transaction outermostTransaction) {
            schedulerService = scheduler;
            txnType = outermostTransaction.getType();
            // Counter value first, then the shared suffix, e.g. counter 42 gives "42" followed by
            // ID_SUFFIX.
            this.id = new StringBuilder(Long.toString(ID_COUNTER.getAndIncrement())).append(ID_SUFFIX).toString();
        }

        @Override
        public String getId() {
            return id;
        }
        
        @Override
        public boolean isRemote() {
            // Statuses built here always belong to transactions in this process.
            return false;
        }
        
        @Override
        public byte transactionType() {
            return txnType;
        }
        
        /**
         * A running transaction cannot be cancelled through its status, so this always refuses.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }
        
        /**
         * Marks the point just before commit or rollback. Calling it twice for one status throws,
         * so each completeTransaction path calls it once.
         */
        public void txnEnding() {
            if (isCreatorThread() == false) {
                throw new IllegalStateException(CALL_FROM_TX_THREAD_MSG);
            }
            if (atEndOfTxn == true) {
                throw new IllegalStateException(CALL_TX_END_ONCE_MSG);
            }
            if (status_logger.isDebugEnabled()) {
                status_logger.debug(NLS.bind("Transaction {0} is ending", id)); //$NON-NLS-1$
            }
            atEndOfTxn = true;
        }
        
        /**
         * Records success. Any later txnComplete call then returns at once because the value is
         * already set.
         */
        public void txnSucceeded() {
            if (isCreatorThread() == false) {
                throw new IllegalStateException(CALL_FROM_TX_THREAD_MSG);
            }
            if (status_logger.isDebugEnabled()) {
                status_logger.debug(NLS.bind("Transaction {0} succeeded", id)); //$NON-NLS-1$
            }
            super.set(Boolean.TRUE);
        }
        
        /**
         * Called in finally blocks on every path: it returns early once a value is set and
         * otherwise records failure. After a successful commit it does nothing, and after an
         * exception it marks the transaction failed.
         */
        public void txnComplete() {
            if (isDone()) {
                return;
            }
            if (isCreatorThread() == false) {
                throw new IllegalStateException("Must only call from txn thread!"); //$NON-NLS-1$
            }
            if (status_logger.isDebugEnabled()) {
                status_logger.debug(NLS.bind("Transaction {0} failed", id)); //$NON-NLS-1$
            }
            super.set(Boolean.FALSE);
        }

        /**
         * Unlike the task queue, this neither checks the thread nor whether the status is done.
         * The public entry point checks isDone before calling it.
         */
        public void queuePostOutermostTransactionSyncExecutor(IPostOutermostTransactionSyncExecutor executor) {
            pendingPostExecutors.add(executor);
        }
        
        /**
         * Captures a task to run through the scheduler after the outermost transaction finishes.
         * It is rejected from another thread or once a result exists.
         */
        public void queuePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters, boolean exclusive) {
            if (isCreatorThread() == false) {
                throw new UnsupportedOperationException(CALL_FROM_TX_THREAD_MSG);
            }
            if (isDone()) {
                throw new UnsupportedOperationException(CALL_ONLY_DURING_TX_MSG);
            }
            // The contributor identity is read now, on the transaction thread, and stored in the
            // Task so done() can pass the identity of whoever queued it.
            TeamServiceContext tsc = TeamServiceContext.getCurrent();
            UUID contributorHandle = tsc.getContributorUUID();
            UUID contributorRecordHandle = tsc.getContributorRecordUUID();
            UUID[] contributorIdentities = tsc.getContributorIdentities();
            String contributorId = tsc.getUserid();
            Task task = new Task(componentId, taskId, parameters, contributorId, contributorHandle, contributorRecordHandle, contributorIdentities);
            // An exclusive request removes every pending task with the same taskId, whatever its
            // component, before appending. Queuing A, B and then A as exclusive leaves [B, A].
            if (exclusive) {
                Iterator<Task> it = pendingPostOutermostTasks.iterator();
                while (it.hasNext()) {
                    Task existingTask = it.next();
                    if (existingTask.taskId.equals(taskId)) {
                        it.remove();
                    }
                }
            }
            pendingPostOutermostTasks.add(task);
        }
        
        /**
         * Completion hook of FutureValue. Order: release the memory anchor, run the on-complete
         * runnables, then the sync executors, then each queued scheduler task, and finally drop
         * all lists.
         */
        @Override
		protected void done() {
            memoryAnchor = null;
            // TRUE only when txnSucceeded ran. A FALSE value from txnComplete counts as failure.
            boolean succeeded = getIfSet() == Boolean.TRUE;
            // anything other than a write transaction (type 4) counts as read-only
            boolean readOnly = transactionType() != 4;
            // Unlike the executors below, these runnables are not wrapped in a try block, so an
            // exception from one stops the rest of done().
            runOnCompleteRunnables();
            runPostExecutors(succeeded, readOnly);
            IInternalAsynchronousTaskSchedulerService scheduler = schedulerService;
            // Tasks run in queue order. A TeamRepositoryException from one task is logged and the
            // loop moves on to the next task.
            for (Task task : pendingPostOutermostTasks) {
                String componentId = task.getComponentId();
                String taskId = task.getTaskId();
                EObject[] parameters = task.getParameters();
                UUID contributorHandle = task.getContributorHandle();
                UUID contributorRecordHandle = task.getContributorRecordHandle();
                UUID[] contributorIdentities = task.getContributorIdentities();
                String contributorId = task.getContributorId();
                try {
                    scheduler.executeTaskNow(componentId, taskId, parameters, succeeded, readOnly, contributorId, contributorHandle, contributorRecordHandle, contributorIdentities);
                } catch (TeamRepositoryException e) {
                    String message = NLS.bind(POST_TX_ERROR_MSG, taskId, new Object[]{componentId});
                    status_logger.error(message, e);
                }
            }
            // Clearing the references after dispatch lets the lists, the scheduler and what they
            // hold be garbage collected even while the status object is still referenced.
            pendingPostOutermostTasks = null;
            schedulerService = null;
            onCompleteRunnables = null;
            pendingPostExecutors = null;
        }
        
        private void runOnCompleteRunnables() {
        	for (Runnable r : onCompleteRunnables) {
        		r.run();
        	}
        }
        
        /**
         * Each executor hears either success, with the read-only flag, or failure. Any Throwable
         * is logged and swallowed so one executor cannot stop the others.
         */
        private void runPostExecutors(boolean transactionSucceeded, boolean wasReadOnly) {
        	for (IPostOutermostTransactionSyncExecutor executor : pendingPostExecutors) {
        		try {
        			if (transactionSucceeded) {
        				executor.transactionSucceeded(wasReadOnly);
        			} else {
        				executor.transactionFailed();
        			}
        		} catch (Throwable t) {
        			// can't let a bad executor cause a legitimate Transaction to fail.
                    status_logger.error("Post Executor failed", t); //$NON-NLS-1$
        		}
        	}
        }

        /**
         * With waitIfEnding true, this blocks only when txnEnding has already run, that is, while
         * commit or rollback is in progress. Otherwise it reports the current state at once.
         */
        @Override
        public boolean isDone(boolean waitIfEnding) throws InterruptedException
        {
            boolean result = isDone();
            // if it's already done, then easy to return
            if (result == true) {
                return true;
            // if it's not yet done and we're not to wait, then it may have to wait
            } else if (waitIfEnding == false) {
                return false;
            // if we are to wait, and it's not yet at the end of the txn, then we return false immediately because it *isn't* done
            } else if (atEndOfTxn == false) {
                return false;
            }
            // if we are to wait and the txn is at end of txn, then waiting is probably a SHORT wait
            get(); // wait until it's truly done
            // check again
            return isDone();
        }
        
        /**
         * A null queue is rejected. The anchor is built on the current memoryAnchor object read
         * once into a local, so a concurrent done() cannot null it between the check and the use.
         */
        @Override
        public <T> MemoryAnchor<T> createMemoryAnchor(T context, ReferenceQueue<Object> q) 
        {
            if (q == null) {
                throw new IllegalArgumentException(REF_QUEUE_MSG);
            }
            Object ma = memoryAnchor;
            if (ma == null) {
                return null; // already done - won't add an anchor
            } else {
                MemoryAnchor<T> result = new MemoryAnchor<T>(context, ma, q);
                return result;
            }
        }
        
        /**
         * The runnable is appended to the list that done() runs first. It must be registered
         * before completion, because the list is null afterwards.
         */
        @Override
        public void registerOnCompleteRunnable(Runnable r) {
        	this.onCompleteRunnables.add(r);
        }

        /**
         * Shows the id, whether the status is done and the value it holds (null while still
         * running).
         */
        @Override
        public String toString() {
        	return NLS.bind("{0}[id={1}, isDone={2}, status={3}]", getClass().getName(), new Object[] { id, Boolean.valueOf(isDone()), getIfSet() }); //$NON-NLS-1$
        }
        
    }
    
	/**
	 * Shared by the outer class and the nested transaction classes for debug tracing and error
	 * logs.
	 */
	private static Log logger = LogFactory.getLog(RepositoryDatabase.class);

	// this is a set of all the write transactions currently in flight.. those which have been Started but not yet Completed.
	// Each element within it is a Long that represents the time (in millis, as reported by
	// System.currentTimeMillis) at which the corresponding transaction started.
	private final NavigableSet<Long> inFlightWriteTransactions = new ConcurrentSkipListSet<Long>();
	
    /**
     * Holds the innermost running transaction for this thread. The static field is shared by all
     * RepositoryDatabase instances, and getCurrentDatabase uses it to find the owning database.
     */
    private static final ThreadLocal<Transaction> threadLocalTransaction = new ThreadLocal<Transaction>();

	private static Transaction getCurrentTransaction()
	{
		return (Transaction) threadLocalTransaction.get();
	}

    private static void setCurrentTransaction(Transaction txn)
	{
		threadLocalTransaction.set(txn);
	}

	/**
	 * Returns the database of the current transaction. The
	 * database is associated with the current transaction
	 * and <b>NOT</b> with the mediator that is currently
	 * processing.
	 * 
	 * @return the current database for this thread
	 */
	public static IRepositoryDatabase getCurrentDatabase()
	{
        // Only valid on a thread that is inside a transaction. Elsewhere it throws instead of
        // returning null.
        Transaction t = getCurrentTransaction();
        if (t == null) {
        	throw new IllegalStateException(NO_CURRENT_DB_MSG);
        }
		return t.database;
	}

	/**
	 * The read lock is held by ordinary read and write transactions,
	 * which may run in parallel. The write lock is held by exclusive
	 * transactions, which block all other transactions.
	 */
	private final ReadWriteLock parallelOrExclusiveLock = new ReentrantReadWriteLock();

    /**
     * Lock wait limit, taken from the mediator pool so that lock waits and mediator waits share
     * one bound.
     */
    private final int maxWaitMilliseconds;

    private final IDbProvider provider;
	private final IConnectionPoolService connectionPoolService;

	/**
	 * Created once in the constructor and only handed out through getStatusSource.
	 */
	private final ITransactionStatusSource statusSource;
	
	/**
	 * Used both for the JPI mapping lookup and to run the exclusive cache invalidation
	 * transaction.
	 */
	private final IInternalPrimitiveTransactionService internalPrimitiveTransactionService;
	
	private final RdbMediatorPool mediatorPool;
	
    /**
     * May be null. Every MQTT use below checks for that, and subscription also needs the broker to
     * be available.
     */
    private final IMqttService mqttService;
    
    /**
     * Topic on which flush requests arrive. The payload is "*" or a list of the node ids that
     * should flush.
     */
    private static final String TOPIC_FLUSH = "invalidateTransactionalCaches/flush"; //$NON-NLS-1$
	
	/**
	 * Builds the mediator pool first, because maxWaitMilliseconds is read back from it, and
	 * subscribes to flush messages last, once every field is set.
	 */
	public RepositoryDatabase(IComponentMetadataProviderManagerService cmpms,
			                  int maxEntries,
			                  int maxWaitMs,
			                  ICounterService counterService,
							  IConnectionPoolService connectionService,
							  IDistributedOperationService distributedOperationService,
							  ITimeService timeService,
							  IInternalPrimitiveTransactionService internalPrimitiveTransactionService,
                              IMqttService mqttService)
							  throws TeamRepositoryException {
		this.mediatorPool = new RdbMediatorPool(cmpms, 
				                                maxEntries, 
				                                maxWaitMs, 
				                                counterService, 
				                                distributedOperationService,
				                                mqttService);
		this.maxWaitMilliseconds = mediatorPool.getMaxWaitMilliseconds();
		this.provider = cmpms.getMediatorDependencies().getDbProvider();
		this.connectionPoolService = connectionService;
		this.statusSource = new DistributedTransactionStatusSource(distributedOperationService, false);
		this.internalPrimitiveTransactionService = internalPrimitiveTransactionService;
		this.mqttService = mqttService;
        // A flush message can therefore arrive as soon as the constructor returns, possibly before
        // setScheduler has been called.
        startListeningForCacheInvalidationMessages();
	}

	/**
	 * Outermost transactions read this value when their Status is built, so a change affects only
	 * transactions created afterwards.
	 */
	public void setScheduler(IInternalAsynchronousTaskSchedulerService scheduler)
    {
        this.schedulerService = scheduler;
    }

	public ITransactionStatusSource getStatusSource() {
		return statusSource;
	}
	
	public IInternalAsynchronousTaskSchedulerService getScheduler()
	{
		return schedulerService;
	}

    private IInternalAsynchronousTaskSchedulerService schedulerService;

	/**
	 * Unsubscribing first stops new flush requests from starting exclusive transactions while the
	 * mediator pool is being deactivated.
	 */
	public void stop()
	{
        stopListeningForCacheInvalidationMessages();
		mediatorPool.deactivate();
	}

	/**
	 * Returns the database provider for this repository.
	 * 
	 * @return database provider
	 */
	public IDbProvider getDbProvider()
	{
		return provider;
	}

    /**
     * A JPIMappingException from the mapping service is wrapped so callers only handle
     * TeamRepositoryException.
     */
    @Override
    public boolean hasJPIMappings() throws TeamRepositoryException {
        try {
            return getJPISDKMappingService().hasMappings();
        } catch (JPIMappingException e) {
            throw new TeamRepositoryException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private JPISDKMappingService getJPISDKMappingService() throws TeamRepositoryException {
        return JPISDKMappingService.getInstance(internalPrimitiveTransactionService);
    }

    /**
     * With no transaction on this thread the type is reported as 1. Otherwise it is the innermost
     * transaction's own type: 2 for read, 4 for write and exclusive, 8 for read-uncommitted.
     */
    @Override
	public byte currentTransactionType() {
		Transaction txn = getCurrentTransaction();
		if (txn == null) {
			return 1;
		} else {
			return txn.getType();
		}
	}

	/**
	 * Looks one level up through outerTxn. For a read transaction nested in a write transaction
	 * this returns 4, while currentTransactionType returns 2.
	 */
	@Override
	public byte outermostTransactionType() {
		Transaction txn = getCurrentTransaction();
		if (txn == null) {
			return 1;
        }
		Transaction outerTxn = txn.outerTxn;
        if (outerTxn == null) {
        	return txn.getType();
        }
        return outerTxn.getType();
	}
	
    /**
     * Records the start time in milliseconds so getEarliestWriteTransactionStartTime can report
     * the oldest write still running. The value returned must be passed back to
     * unregisterWriteTransaction.
     */
    private long registerWriteTransaction() {
        long current = System.currentTimeMillis();
        inFlightWriteTransactions.add(Long.valueOf(current));
        return current;
	}

    private void unregisterWriteTransaction(long timestamp) {
        inFlightWriteTransactions.remove(Long.valueOf(timestamp));
	}

    /**
     * Returns null outside a transaction. Inside a nested transaction it returns the outermost
     * transaction's shared status.
     */
    public ITransactionStatus getCurrentTransactionStatus() {
        Transaction txn = getCurrentTransaction();
        if (txn == null) {
            return null;
        }
        return txn.getStatus();
    }
    
    /**
     * Returns false and queues nothing when no transaction is running on this thread.
     */
    public boolean queuePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters) {
        return doQueuePostOutermostTransactionTask(componentId, taskId, parameters, false);
    }

    public boolean queueExclusivePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters) {
        return doQueuePostOutermostTransactionTask(componentId, taskId, parameters, true);
    }
    
    /**
     * The task goes to the shared Status, so it runs after the outermost transaction completes,
     * even when queued from a nested one.
     */
    private boolean doQueuePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters, boolean exclusive) {
        Transaction txn = getCurrentTransaction();
        if (txn == null) {
            return false;
        }
        Status status = txn.getStatus();
        status.queuePostOutermostTransactionTask(componentId, taskId, parameters, exclusive);
        return true;
    }
	
	/**
	 * Hides the current transaction from runTransaction so the block runs as a new outermost
	 * transaction with its own lock, mediator and status. The finally block restores the outer
	 * transaction even if the block throws.
	 */
	public <E> E runInNewTransaction(boolean readOnly, IRepositoryRunnable<E> txBlock) throws TeamRepositoryException
	{
		Transaction oldTransaction = getCurrentTransaction();
		try {
			setCurrentTransaction(null);
			return runInTransaction(readOnly, txBlock);
		}
		finally
		{
			setCurrentTransaction(oldTransaction);
		}
	}

	/**
	 * Process the block of code in a transaction.  The transaction will
	 * either successfully complete or be rolled back and the connection
	 * discarded before this method returns.
	 * 
	 * @param readOnly if true then the block of code does not modify the
	 *        repository state.
	 * @param txBlock the block of code
	 * @return the object returned by the block of code.
	 * 
	 * <i>For internal use only.</i>
	 */
	public <E> E runInTransaction(
		boolean readOnly,
		IRepositoryRunnable<E> txBlock)
		throws TeamRepositoryException
	{
		// Read and write transactions both take the shared read lock, so they run in parallel with
		// each other but wait while an exclusive transaction holds the write lock.
		Lock parallelLock = getParallelLock();
		Transaction outerTxn = getCurrentTransaction();
		Transaction<E> txn;
		// The readOnly flag also selects the connection style below: read transactions get a
		// deferred connection and write transactions get an immediate one.
		if (readOnly) {
			txn = new ReadTransaction<E>(this, outerTxn, txBlock);			
		} else {
			txn = new WriteTransaction<E>(this, outerTxn, txBlock);			
		}
		E result = runTransaction(txn, parallelLock, readOnly);
		return result;		
	}
	
    /**
     * Process the block of code in a ReadUncommitted transaction.
     * Management of locks is identical to the {@link #runInTransaction(boolean, IRepositoryRunnable) runInTransaction}(<code>true</code>, txBlock) case,
     * but the isolation level (READ_UNCOMMITTED) and auto-commit mode (false) are set differently (to allow for writeable updates that won't be seen by non-uncommitted read-only txns).
     * After the txBlock has executed, the transaction will be rolled back, since the transaction really is read-only.
     * 
     * @param txBlock the block of code
     * @return the object returned by the block of code.
     * 
     * <i>For internal use only.</i>
     */
    public <E> E runInReadUncommittedTransaction(IRepositoryRunnable<E> txBlock) throws TeamRepositoryException
    {
        // Takes the same shared lock and deferred connection as an ordinary read transaction. Only
        // the kind of transaction object differs.
        Lock parallelLock = getParallelLock();
        Transaction outerTxn = getCurrentTransaction();
        Transaction<E> txn = new ReadUncommittedTransaction<E>(this, outerTxn, txBlock);
        E result = runTransaction(txn, parallelLock, true);
        return result;      
    }
    
    /**
     * Process the block of code in an exclusive transaction.  This will obtain
     * an exclusive lock on the repository, block all other current transactions,
     * then do all the work in the txBlock in a single transaction.
     * 
     * @param txBlock the block of code
     * @return the object returned by the block of code.
     * 
     * <i>For internal use only.</i>
     */
    public <E> E runExclusive(IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
    	// The write lock waits for every running outermost transaction to release its read lock,
    	// bounded by maxWaitMilliseconds.
    	Lock exclusiveLock = getExclusiveLock();
        Transaction outerTxn = getCurrentTransaction();
        Transaction<E> txn = new WriteExclusiveTransaction<E>(this, outerTxn, txBlock);
        return runTransaction(txn, exclusiveLock, false);
    }
	
    /**
     * Outermost path: register a write timestamp, set the thread-local, lock, run start, run and
     * finish on a connection, unlock, postProcess, then restore the thread-local, mark the status
     * complete and unregister. Nested path: check the outer block is running, then call the block
     * directly on the shared mediator. The deferred flag picks the connection style.
     */
    private <E> E runTransaction(final Transaction<E> txn, final Lock txnLock, boolean deferred) throws TeamRepositoryException {
        E result;
        // If there is already a current transaction then this must be
        // a nested transaction - just run it with the current transaction
        // and let the SQL system determine that there is already a transaction
		if (txn.outerTxn == null) {
            // Stays 0 for read-only transactions. It is only used in the matching isReadOnly check
            // in the outer finally.
            long timestamp = 0L;
            if (txn.isReadOnly() == false) {
            	// only "pure" write txns need register; other types can be safely ignored for purposes of determining earliest in-flight write txn time
            	timestamp = registerWriteTransaction();
            }
            try {
                // Read before anything can fail so the finally block below can always complete it,
                // even if the lock times out.
                Status status = txn.getStatus();
                try {
                    // Usually null on this path. runInNewTransaction clears the slot before
                    // calling, so this restores whatever value was there before.
                    Transaction oldTransaction = getCurrentTransaction();
                    setCurrentTransaction(txn);
                    try {
                        // Waits at most maxWaitMilliseconds for the lock and throws on timeout.
                        tryLock(txnLock, maxWaitMilliseconds);
                        // Inside the lock: start, run and finish run in order on one connection,
                        // and any exception skips the rest and is passed on after the unlock.
                        try {
                            if (deferred) {
                                // The deferred provider lets read transactions start without a
                                // connection. One is only prepared if the block actually needs it.
                                result = connectionPoolService.withCurrentDeferredConnection(new IDeferredConnectionRunnable<E>() {
                                    @Override
                                    public E run(IDeferredConnectionProvider connProvider) throws TeamRepositoryException {
                                        txn.startTransaction(connProvider);
                                        E rslt = txn.run();
                                        txn.finishTransaction();
                                        return rslt;
                                    }
                                });
                            } else {
                                result = connectionPoolService.withCurrentConnection(new IConnectionRunnable<E>() {
                                    @Override
                                    public E run(Connection txConnection) throws TeamRepositoryException {
                                        txn.startTransaction(txConnection);
                                        E rslt = txn.run();
                                        txn.finishTransaction();
                                        return rslt;
                                    }
                                });
                            }
                        } finally {
                            // MUST unlock before calling postProcess!
                            txnLock.unlock();
                        }
                        // postProcess runs only when finishTransaction returned normally, because
                        // any earlier exception leaves this block.
                        txn.postProcess();
                    } finally {
                        // Restored before the status completes, so callbacks fired from the status
                        // do not see this transaction as current.
                        setCurrentTransaction(oldTransaction);
                    }
                } finally {
                    // Outcome: a status left unset by a lock timeout, an exception or a read-only
                    // path is marked failed here, while a status already set to success is left
                    // alone.
                    status.txnComplete();
                }
            } finally {
                // Mirrors the registration check so only timestamps that were added are removed.
                if (txn.isReadOnly() == false) {
                    // only "pure" write txns need unregister; other types should not have been registered in the first place
                    unregisterWriteTransaction(timestamp);
                }
            }
		} else {
			// A nested block may only run while the outer block is between startedTxBlock and
			// finishedTxBlock. A call made after the outer run() has returned, e.g. from a
			// deferred callback, throws here.
			if (txn.outerTxn.startedTxBlock == false) {
			    throw new InternalRepositoryException(INNER_RUNNING_BEFORE_OUTER_STARTED_MSG);
            }
			if (txn.outerTxn.finishedTxBlock == true) {
                throw new InternalRepositoryException(INNER_RUNNING_AFTER_OUTER_FINISHED_MSG);
			}
			// Makes the nested transaction current so that transactions started inside it see it
			// as their outer transaction.
			setCurrentTransaction(txn);
			try {
			    txn.startedTxBlock = true;
				// No lock, connection setup or commit here. Exceptions go straight up to the outer
				// block, which decides whether the whole transaction fails.
				result = txn.txBlock.run(txn.txMediator);
			} finally {
			    // The finally restores the outer transaction as current even when the block
			    // throws.
			    txn.finishedTxBlock = true;
				setCurrentTransaction(txn.outerTxn);
			}
		}
		return result;
    }
	
	private Lock getExclusiveLock() {
		Lock l = parallelOrExclusiveLock.writeLock();
		return l;
	}
	
	private Lock getParallelLock() {
		Lock l = parallelOrExclusiveLock.readLock();
		return l;
	}

    /**
     * Waits up to ms milliseconds and throws InternalRepositoryException wrapping a
     * TimeoutException if the lock is still not free.
     */
    private static void tryLock(Lock lock, int ms) throws InternalRepositoryException {
        try {
            // On timeout, JavaCoreUtil is first called with a count read from a system property,
            // defaulting to 1, before the timeout error is thrown.
            if (lock.tryLock(ms, TimeUnit.MILLISECONDS) == false) {
                // The number of java cores generated on timeout is read from a system property
                int maxNumberOfCores = Integer.getInteger("com.ibm.team.repository.service.internal.rdb.RepositoryDatabase.maxTryLockJavaCores", 1);//$NON-NLS-1$
                JavaCoreUtil.generateJavaCore("RepositoryDatabase.tryLock", maxNumberOfCores, 0);//$NON-NLS-1$
                // had a timeout
                throw new InternalRepositoryException(new TimeoutException(
                        NLS.bind(UNABLE_TO_GET_LOCK_MSG, Integer.valueOf(ms))));
            }
        } catch (InterruptedException ex) {
            // Restores the interrupt flag that tryLock cleared, so code further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw new InternalRepositoryException(INTERRUPTED_WAITINGFOR_LOCK_MSG);
        }
    }

	/**
	 * This is the base class for the various types of read/write transactions
	 * which are supported.
	 * 
	 */
    static abstract class Transaction<E> {

        /**
         * The owning database. A nested transaction must have the same database as its outer one.
         */
        protected final RepositoryDatabase database;
        /**
         * Null for nested transactions, which never get or release mediators themselves.
         */
        protected final RdbMediatorPool mediatorPool;

        protected final IRepositoryRunnable<E> txBlock;

		/**
		 * Null for an outermost transaction. Otherwise the immediately enclosing transaction.
		 */
		protected final Transaction outerTxn;

		/**
		 * Created for an outermost transaction and shared unchanged by all nested ones.
		 */
		protected final Status status;
        
		/**
		 * Set by startTransaction for outermost transactions and copied from the outer one for
		 * nested ones. It is nulled when the mediator goes back to the pool.
		 */
		protected IRdbRepositoryDataMediator txMediator;

		/**
		 * Null until a connection is obtained, which may be never on the deferred path. Set back
		 * to null after a successful finish.
		 */
		Connection txConnection;

	    /**
		 * Constructs a new instance of the transaction. Without an
		 * outer transaction the new transaction takes its mediator
		 * from the mediator pool. With an outer transaction the new
		 * transaction is nested and shares the mediator and status
		 * of the outer transaction.
		 * 
		 * @param database the database
		 * @param outerTxn the enclosing transaction, or <code>null</code>
		 * @param txBlock the block to run
		 */
		protected Transaction(
			RepositoryDatabase database,
			Transaction outerTxn,
			IRepositoryRunnable<E> txBlock) throws TeamRepositoryException
		{
			// The block and database are required. A nested transaction also needs an outer
			// transaction that already holds a mediator, so the outer one must have started.
			if (database == null)
				throw new IllegalArgumentException();
			if (txBlock == null)
				throw new IllegalArgumentException();
			this.txBlock = txBlock;
			this.database = database;
			if (outerTxn != null) {
				if (database != outerTxn.database)
					throw new IllegalArgumentException();
				if (outerTxn.txMediator == null)
					throw new IllegalArgumentException();
				// An inner transaction must be the outer class or a subclass of it.
				// ReadTransaction extends WriteTransaction, so a read may nest inside a write, but
				// a write inside a read throws TransactionNestingException.
				Class innerTxnClass = getClass();
				Class outerTxnClass = outerTxn.getClass();
				if (!outerTxnClass.isAssignableFrom(innerTxnClass)) {
					throw new TransactionNestingException(NLS.bind(INNER_TX_CANNOT_BE_NESTED_MSG, 
							innerTxnClass.getName(), new Object[] {outerTxnClass.getName()}));
				}
				this.outerTxn = outerTxn;
				this.mediatorPool = null;
				this.txMediator = outerTxn.txMediator;
				this.status = outerTxn.status;
			} else {			
				// Outermost transactions get a new Status bound to the scheduler the database
				// holds right now.
				this.mediatorPool = database.mediatorPool;
				this.outerTxn = null;
				this.status = new Status(database.getScheduler(), this);
			}	
		}

		/**
		 * Decides whether runTransaction records a write start time. The read classes return true
		 * and the write classes false.
		 */
		public abstract boolean isReadOnly();

		public Status getStatus() {
		    return status;
		}
		
		/**
		 * The byte reported through currentTransactionType and stored in Status. Each subclass
		 * returns a fixed value.
		 */
		public abstract byte getType();

	    /**
		 * Starts the transaction. Sets the transaction isolation
		 * level and prepares the mediator to run within the
		 * transaction.
		 * 
		 * @param connection the connection to be used
		 * @see #finishTransaction()
		 * @see Transaction#prepareConnection(Connection)
		 */
		public void startTransaction(Connection connection) throws TeamRepositoryException {
			// Tracks whether setup got through prepareConnection. If not, the finally block calls
			// failed(true) so the mediator is discarded instead of reused.
			boolean prepared = false;
            try {
				txMediator = mediatorPool.getMediator();
				txMediator.setTxConnection(connection);
				// Only one of the two connection sources is set on the mediator. This path clears
				// the deferred provider.
				txMediator.setConnectionProvider(null);
				txConnection = connection;
				if (logger.isDebugEnabled()) {
					String msg = NLS.bind(TX_BEGINNING_MSG, 
							getClass().getName(), Integer.valueOf(txConnection.hashCode()));
					logger.debug(msg);
				}
				// Clears warnings left on a pooled connection so logWarnings later reports only
				// this transaction's warnings.
				txConnection.clearWarnings();
				prepareConnection(txConnection);
				prepared = true;
			} catch (SQLException e) {
				throw TeamRepositoryExceptionHelper.wrapException(e.getMessage(), e);
			} finally {
				if (!prepared) {
					failed(true);
				}
			}
		}

		/**
		 * Deferred variant: the mediator gets the provider instead of a connection, and
		 * txConnection stays null until the initializer runs.
		 */
		public void startTransaction(final IDeferredConnectionProvider dcp) throws TeamRepositoryException {
			txMediator = mediatorPool.getMediator();
			txMediator.setTxConnection(null);
			txMediator.setConnectionProvider(dcp);
			txConnection = null;
			if (RepositoryDatabase.logger.isDebugEnabled()) {
				String msg = NLS.bind(RepositoryDatabase.TX_BEGINNING_MSG,
					getClass().getName(), "deferred"); //$NON-NLS-1$
				RepositoryDatabase.logger.debug(msg);
			}
			// The initializer records the connection in txConnection, clears warnings and prepares
			// it for this kind of transaction, so later commit or rollback works on the same
			// connection.
			dcp.addInitializer(new IDeferredConnectionInitializer(){
                public void initialize(IDeferredConnectionProvider.Context ctx) 
                	throws SQLException, TeamRepositoryException
                {
    			    txConnection = ctx.getConnection();
    			    txConnection.clearWarnings();
    				prepareConnection(txConnection);
                }});
		}

		/**
		 * This method must be implemented by the subclasses in order
		 * to setup the connection for the type of transaction implemented
         * by the subclass.
		 * 
		 * @param conn the connection being prepared
		 */
		protected abstract void prepareConnection(Connection conn) throws SQLException, InternalRepositoryException;

	    /**
		 * Runs the transaction. Does not complete the transaction.
		 * 
		 * @return the result of the transaction
		 * @throws TeamRepositoryException
		 * @see #finishTransaction()
		 */
		public E run() throws TeamRepositoryException {
			boolean completed = false;
			try {
				// Flagging the block as started here allows nested transactions from inside it to
				// pass the check in runTransaction.
				startedTxBlock = true;
				E result = txBlock.run(txMediator);
				completed = true;
				return result;
			} catch (UncheckedRepositoryException e) {
				// Unwraps a checked failure that was tunneled through unchecked code and rethrows
				// the original TeamRepositoryException.
				TeamRepositoryException tre = e.getCause();
				throw tre;
			} catch (StaleDataException e) {
				// StaleDataException is rethrown without being logged
                throw e;
			} catch (TeamRepositoryException e) {
				// log the error condition here
                logger.debug(NLS.bind(TX_FAILED_TO_COMPLETE_MSG, 
						e));
				throw e;
			} finally {
			    // Set even on failure, so nested calls made later are rejected. On failure the
			    // transaction is rolled back and its mediator released before the exception
			    // leaves.
			    finishedTxBlock = true;
				if (!completed) {
					failed(false);
				}
			}
		}

        /**
         * Both flags are read by nested transactions through outerTxn in runTransaction.
         */
        private boolean startedTxBlock = false;
        private volatile boolean finishedTxBlock = false;

	    /**
		 * Finishes the transaction by either commiting the changes or
		 * rolling them back.
		 * 
		 * @throws TeamRepositoryException
		 * @see #startTransaction(Connection)
		 * @see #run()
		 */
		public void finishTransaction() throws TeamRepositoryException
		{
			// Success path: notify, complete (commit or rollback by subclass), notify again, log
			// warnings, then clear txConnection to mark a clean finish.
			try {
				if (logger.isDebugEnabled()) {
					String msg = NLS.bind(TX_COMPLETING_MSG, 
							getClass().getName(), (txConnection != null ? (Object)Integer.valueOf(txConnection.hashCode()) : "null")); //$NON-NLS-1$
					logger.debug(msg);
				}
			    // notifyOfPrepareToComplete runs before completion and
			    // notifyOfCompletedSuccessfully only after completeTransaction returned without
			    // throwing.
			    notifyOfPrepareToComplete();
				completeTransaction(txConnection);
			    notifyOfCompletedSuccessfully();
				try {
					logWarnings();
				} catch (SQLException e) {
				    logger.error(e.getMessage(), e);
				}
				// Clearing this is what stops the finally block from treating the transaction as
				// failed.
				txConnection = null;
			} catch (SQLException e) {
				try {
					logWarnings();
				} catch (SQLException e2) {
				    logger.error(e.getMessage(), e2);
				}
				// The SQL failure is wrapped into a TeamRepositoryException after any pending
				// warnings are logged.
				throw TeamRepositoryExceptionHelper.wrapException(e.getMessage(), e);
			} catch (UncheckedRepositoryException e) {
				try {
					logWarnings();
				} catch (SQLException e2) {
				    logger.error(e.getMessage(), e2);
				}
				TeamRepositoryException tre = e.getCause();
				throw tre;
			} finally {
				// Non-null here means an exception escaped after a connection was in use, so the
				// connection is rolled back and the mediator released through failed.
				if (txConnection != null) {
					failed(false);
				}
			}
			// Only reached on success. Failure paths have already released or discarded the
			// mediator in failed.
			mediatorPool.releaseMediator(txMediator);
			txMediator = null;
		}

		/**
		 * Does nothing unless debug is on and a connection exists. Otherwise walks the whole
		 * SQLWarning chain.
		 */
		private void logWarnings() throws SQLException {
			if (logger.isDebugEnabled() && txConnection != null) {
				SQLWarning warning = txConnection.getWarnings();
				while (warning != null) {
					logger.debug(NLS.bind(SQLWARNING_MSG, warning.getLocalizedMessage()));
					warning = warning.getNextWarning();
				}
			}
		}

        /**
         * Subclasses commit or roll back here. conn may be null on the deferred path when no
         * connection was used.
         */
        protected abstract void completeTransaction(Connection conn) throws SQLException, TeamRepositoryException;
        
        /**
         * Hook run by runTransaction after the lock is released. It does nothing by default.
         */
        public void postProcess() throws TeamRepositoryException {
        }
		
		/**
		 * Marks the status failed, notifies subclasses, and rolls back unless discard is already
		 * requested. A rollback that throws switches to discard, so the connection's mediator is
		 * dropped instead of pooled.
		 */
		private void failed(boolean discard) {
            getStatus().txnComplete();

            notifyOfFailed();
			
			if ((txConnection != null) && (!discard))
			{
			    // Exceptions from the JDBC driver during rollback are
			    // not propagated; the connection is discarded instead
			    // so the original failure is not masked.
				try {
					if (logger.isDebugEnabled()) {
						logger.debug(ROLLBACK_MARKER);
					}
					// With auto-commit on there is nothing to roll back, so the call is skipped.
					if (txConnection.getAutoCommit() == false)
						txConnection.rollback();
				} catch (Exception e) {
				    // cannot trust the connection if it fails our rollback
				    discard = true;		
				}
			}
			try {
				// The mediator is told about the rollback first and is then discarded or released
				// depending on discard, and nulled so a second failure does nothing.
				if (txMediator != null) {
					txMediator.rolledBack();
					if (discard) {
						mediatorPool.discardMediator(txMediator);						
					} else {
						mediatorPool.releaseMediator(txMediator);						
					}
					txMediator = null;
				}
			} catch (TeamRepositoryException e) {
				// ignore
			}
		}
		
		/*
		 * Called right before the transaction is completed.
		 */
		protected void notifyOfPrepareToComplete() throws TeamRepositoryException {
		}

	    /*
		 * Called after the transaction completed successfully.
		 */
		protected void notifyOfCompletedSuccessfully() {
		}

	    /*
		 * Called when the transaction fails and is rolled back.
		 */
		protected void notifyOfFailed() {
		}

        protected IDbProvider getDbProvider() {
			return database.getDbProvider();
		}
	}
	
	/**
	 * Writable transaction at read-committed isolation. runExclusive pairs it with the write lock,
	 * and WriteTransaction reuses the same behaviour under the shared lock.
	 */
	private static class WriteExclusiveTransaction<E> extends Transaction<E>
	{

		protected WriteExclusiveTransaction(
			RepositoryDatabase database,
			Transaction outerTxn,
			IRepositoryRunnable<E> txBlock) throws TeamRepositoryException
		{
			super(database, outerTxn, txBlock);
		}

		public boolean isReadOnly()
		{
			return false;
		}

		/**
		 * Turns auto-commit off so all the block's writes commit together in completeTransaction.
		 */
		protected void prepareConnection(Connection conn)
			throws SQLException, InternalRepositoryException
		{
			conn.setAutoCommit(false);
			conn.setReadOnly(false);
			conn.setTransactionIsolation(getDbProvider().readCommitted());
		}

        /**
         * Only the immediate-connection path signals RemoteInvalidator here. The deferred start is
         * not overridden.
         */
        public void startTransaction(Connection connection) throws TeamRepositoryException
        {
            super.startTransaction(connection);
            RemoteInvalidator.invalidateStart();
        }

        /**
         * Order: mediator pre-commit, txnEnding, commit, txnSucceeded, end invalidation, mediator
         * post-commit. If commit throws, the finally records failure and postCommitNotify is
         * skipped.
         */
        protected void completeTransaction(Connection conn)
			throws SQLException, TeamRepositoryException
		{
			if (logger.isDebugEnabled()) {
				logger.debug(COMMIT_MARKER);
			}
			txMediator.preCommitNotify();
            try {
                getStatus().txnEnding();
                // A null connection (never obtained) or auto-commit mode means there is nothing to
                // commit.
                if ((conn != null) && (conn.getAutoCommit() == false)) {
                    conn.commit();
                }
                getStatus().txnSucceeded();
                // Runs only after a successful commit. A commit exception jumps straight to the
                // finally block.
                RemoteInvalidator.invalidateEnd();
            } finally {
                // A no-op after txnSucceeded. Otherwise it marks the status failed before the
                // exception leaves.
                getStatus().txnComplete();
            }
			txMediator.postCommitNotify();
		}

		public byte getType()
		{
			return 4;
		}
	}
	
	/**
	 * Same behaviour as the exclusive transaction. runInTransaction pairs it with the shared read
	 * lock instead of the write lock.
	 */
	private static class WriteTransaction<E> extends WriteExclusiveTransaction<E>
	{

		protected WriteTransaction(
			RepositoryDatabase database,
			Transaction outerTxn,
			IRepositoryRunnable<E> txBlock) throws TeamRepositoryException
		{
			super(database, outerTxn, txBlock);
		}

		public byte getType()
		{
			return 4;
		}
	}
		
	/**
	 * Extends the write classes but reports read-only and overrides connection setup and
	 * completion, so it never commits.
	 */
	private static class ReadTransaction<E> extends WriteTransaction<E>
	{
		protected ReadTransaction(
			RepositoryDatabase database,
			Transaction outerTxn,
		    IRepositoryRunnable<E> txBlock) throws TeamRepositoryException
		{
			super(database, outerTxn, txBlock);
		}

		public boolean isReadOnly()
		{
			return true;
		}

		/**
		 * Auto-commit is left to the database provider for read transactions, with read-committed
		 * isolation.
		 */
		protected void prepareConnection(Connection conn)
			throws SQLException, InternalRepositoryException
		{
			conn.setReadOnly(true);
			conn.clearWarnings();
			getDbProvider().setAutoCommitForReadTransactions(conn);		
			conn.setTransactionIsolation(getDbProvider().readCommitted());		
		}

		/**
		 * Completion rolls back instead of committing, and only when auto-commit is off. The
		 * status is still marked successful, since the block ran without error.
		 */
		protected void completeTransaction(Connection conn) throws SQLException
		{
			if (logger.isDebugEnabled()) {
				logger.debug(ROLLBACK_MARKER);
			}
            try {
                getStatus().txnEnding();
                if ((conn != null) && (conn.getAutoCommit() == false)) {
                    conn.rollback();
                }
                getStatus().txnSucceeded();
            } finally {
                getStatus().txnComplete();
            }
			// Tells the mediator its transaction ended without a commit.
			txMediator.rolledBack();
		}

		public byte getType()
		{
			return 2;
		}
	}
	
    /**
     * Read-uncommitted variant. Because it extends ReadTransaction, it may nest inside a read or
     * write transaction, but neither may nest inside it.
     */
    private static class ReadUncommittedTransaction<E> extends ReadTransaction<E>
    {
        protected ReadUncommittedTransaction(
            RepositoryDatabase database,
            Transaction outerTxn,
            IRepositoryRunnable<E> txBlock) throws TeamRepositoryException
        {
            super(database, outerTxn, txBlock);
        }

        protected void prepareConnection(Connection conn)
            throws SQLException, InternalRepositoryException
        {
            // Auto-commit is forced off so any changes the block makes stay uncommitted and are
            // rolled back by the inherited completeTransaction.
            conn.setAutoCommit(false);
            conn.setReadOnly(true);
            conn.setTransactionIsolation(getDbProvider().readUncommitted());     
        }
 
        public byte getType()
        {
            return 8;
        }
    }
    
    /**
     * Immutable record of one queued post-transaction task, holding the contributor identity
     * captured when it was queued.
     */
    private static class Task {
        
        private final String componentId, taskId;
        private final EObject[] parameters;
        private final String contributorId;
        private final UUID contributorHandle, contributorRecordHandle;
        private final UUID[] contributorIdentities;
        
        public Task(String componentId, String taskId, EObject[] parameters, String contributorId, 
                UUID contributorHandle, UUID contributorRecordHandle, UUID[] contributorIdentities) {
            this.componentId = componentId;
            this.taskId = taskId;
            this.parameters = parameters;
            this.contributorHandle = contributorHandle;
            this.contributorRecordHandle = contributorRecordHandle;
            this.contributorIdentities = contributorIdentities;
            this.contributorId = contributorId;
        }

        public String getComponentId() {
            return componentId;
        }

        public String getTaskId() {
            return taskId;
        }

        public EObject[] getParameters() {
            return parameters;
        }

        public String getContributorId() {
            return contributorId;
        }
        
        public UUID getContributorHandle() {
            return contributorHandle;
        }

        public UUID getContributorRecordHandle() {
            return contributorRecordHandle;
        }

        public UUID[] getContributorIdentities() {
            return contributorIdentities;
        }
        
    }
    
    /**
     * The skip-list keeps times in ascending order, so first() is the oldest write still running.
     * With none running it returns the current time.
     */
    public long getEarliestWriteTransactionStartTime() {
        if (inFlightWriteTransactions.isEmpty()) {
            return System.currentTimeMillis();
        } else {
            try {
                // Another thread may remove the last element between isEmpty and first, which is
                // why NoSuchElementException is caught below.
                return inFlightWriteTransactions.first().longValue();
            } catch (NoSuchElementException e) {
                // can possibly happen due to concurrent removal from other thread
                return System.currentTimeMillis();
            }
        }
    }
    
    /**
     * Returns true whenever a transaction is current, even if its status is already done and the
     * executor was therefore not queued.
     */
    public boolean queuePostOutermostTransactionSyncExecutor(IPostOutermostTransactionSyncExecutor executor) {
        Transaction txn = getCurrentTransaction();
        if (txn == null) {
            return false;
        } else {
            Status status = txn.getStatus();
            if (status.isDone() == false) {
            	status.queuePostOutermostTransactionSyncExecutor(executor);
            }
            return true;
        }
    }
	
    /**
     * Does nothing without an MQTT service or with an unavailable broker. A subscribe IOException
     * is logged and construction continues.
     */
    private void startListeningForCacheInvalidationMessages() {
    	if (this.mqttService == null || !this.mqttService.isBrokerAvailable())
    		return;
        try {
            // Subscribes at QoS 2. Own messages are delivered too, so the node that sends a flush
            // also flushes itself.
            this.mqttService.subscribeTopicWithQoS(TOPIC_FLUSH, new IMqttCallback() {

				@Override
				public boolean shouldGetOwnMessages() {
					return true;
				}
				
				@Override
				public void receiveMessage(String forTopic, byte[] message) {
		            try {
			            // Errors from the invalidation transaction are swallowed so the MQTT
			            // callback never throws.
			            if(isThisMessageForMe(message)) {
			                doReceiveInvalidateMessage();
			            }
	                } catch (TeamRepositoryException e) {
	                    // ignore
		            }
		        }

				@Override
				public void receiveResetMessage(String forTopic) {
		            try {
			            // A reset message is handled like a "*" flush aimed at every node.
			            if(isThisMessageForMe("*".getBytes(UTF_8))) { //$NON-NLS-1$
			                doReceiveInvalidateMessage();
			            }
	                } catch (UnsupportedEncodingException e1) {
	                    // ignore
                    } catch (TeamRepositoryException e) {
	                    // ignore
		            }
		        }

				// "*" addresses all nodes; otherwise the message lists the node ids it is meant for
				private boolean isThisMessageForMe(byte[] message) {
					// Matches "*" exactly or any payload that contains this node's readable id.
					// For example, with node id "nodeA", the payload "nodeA,nodeB" is accepted.
					boolean my = false;
	                try {
	                	String nodeIDs = new String(message, UTF_8);
	                	if (nodeIDs.equals("*") //$NON-NLS-1$
	                	    || nodeIDs.indexOf(mqttService.humanReadableNodeId()) != -1)
	                		my = true;
	        			return my;
	                } catch (UnsupportedEncodingException e) {
	                	// treat like not my message
	                	return false;
	                }
				}
            }, 2);
        } catch (IOException e) {
            logger.error("Failed to subscribe to " + TOPIC_FLUSH, e); //$NON-NLS-1$
        }
    }
    
    /**
     * Clears the URL mapping cache inside an exclusive transaction, so it waits for every running
     * transaction to finish first, then acknowledges.
     */
    private void doReceiveInvalidateMessage() throws TeamRepositoryException {
        internalPrimitiveTransactionService.runExclusive(new IRepositoryRunnable() {
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
	        	// The mediator is cast to IURLMappingMediator. A TeamRepositoryException from
	        	// invalidateCache is logged here, and the transaction still ends normally.
	        	try {
	        		((IURLMappingMediator)txMediator).invalidateCache();
				} catch (TeamRepositoryException e) {
					logger.error("Error during invalidate", e); //$NON-NLS-1$
				}
                return null;
            }
        });
        if (mqttService != null) {
	        // The acknowledgement carries this node's id at QoS 1. Publish failures are not
	        // logged.
	        Runnable r = new Runnable() {
				@Override
				public void run() {
					if (mqttService != null) {
						try {
							mqttService.publishMessageWithQoS("invalidateTransactionalCaches/ack", mqttService.humanReadableNodeId().getBytes(UTF_8), null, 1); //$NON-NLS-1$
						} catch (IOException e) {
							// not logged
						}
					}
				}
	        };
	        // Publishing happens on a separate daemon thread, so the MQTT callback thread does not
	        // wait on it.
	        Thread t = new Thread(r, "Invalidate Transactional Caches Notifier"); //$NON-NLS-1$
	        t.setDaemon(true);
	        t.start();
        }
    }
    
    /**
     * Only unsubscribes when a service exists and the broker is reachable. IOExceptions are
     * logged, and stop() then goes on to deactivate the mediator pool.
     */
    private void stopListeningForCacheInvalidationMessages() {
        try {
        	if (mqttService != null && mqttService.isBrokerAvailable()) {
        		mqttService.unsubscribeTopic(TOPIC_FLUSH);
        	}
        } catch (IOException e) {
            logger.error("Failed to unsubscribe from " + TOPIC_FLUSH, e); //$NON-NLS-1$
        }
    }

}
