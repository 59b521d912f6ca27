/*
 * Runs repository work inside database transactions that can nest, so that one connection,
 * mediator and completion status are shared by a thread's nested blocks. A thread-local holds the
 * current Transaction, and runTransaction takes one of two paths. For an outermost transaction it
 * takes the shared or exclusive side of a read-write lock, gets a connection from the pool, and
 * calls startTransaction, run and finishTransaction in that order. For a nested transaction it
 * runs the block directly on the outer transaction's mediator. Each outermost transaction owns a
 * Status future that records success or failure; on completion it drives registered runnables,
 * sync executors and scheduler tasks. Write transactions are tracked by start time so that callers
 * can read the earliest uncommitted write.
 */
package com.ibm.team.repository.service.internal.rdb;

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
import com.ibm.team.repository.service.internal.IRepositoryDatabase;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.UncheckedRepositoryException;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.mapping.internal.JPISDKMappingService;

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
 * The implementation of {@link IRepositoryDatabase} using an RDB back-end. Most of the complexity in this class is
 * involved with nesting transactions inside other transactions.
 * 
 */
public class RepositoryDatabase implements IRepositoryDatabase {
    /**
     * Completion state of one outermost transaction, shared by every transaction nested inside it.
     * Its Boolean value becomes TRUE through txnSucceeded or FALSE through txnComplete. The
     * overridden done() hook then drains the queued runnables, executors and tasks.
     */
    static private class Status extends FutureValue<Boolean> implements ITransactionStatus {

        private static Log status_logger = LogFactory.getLog(Status.class);
        private static final AtomicLong ID_COUNTER = new AtomicLong(0);
        private static final String ID_SUFFIX = UUID.generate().getUuidValue();
        /**
         * Work queued while the transaction runs. done() drains these collections and then sets
         * them to null, so they exist only until completion.
         */
        private Collection<Task> pendingPostOutermostTasks = new LinkedList<Task>();
        private Collection<Runnable> onCompleteRunnables = new LinkedList<Runnable>();
        private Collection<IPostOutermostTransactionSyncExecutor> pendingPostExecutors =
            new LinkedList<IPostOutermostTransactionSyncExecutor>();
        /**
         * Set by txnEnding just before the final commit or rollback. isDone(true) waits for a
         * result only once this flag is set.
         */
        private volatile boolean atEndOfTxn = false;
        private final byte txnType;
        private IInternalAsynchronousTaskSchedulerService schedulerService;
        /**
         * Strong object that memory anchors point at. done() clears it, after which
         * createMemoryAnchor returns null.
         */
        private volatile Object memoryAnchor = new Object();
        private final String id;

        public Status(IInternalAsynchronousTaskSchedulerService scheduler, Transaction outermostTransaction) {
            // The id is the counter value followed by a UUID generated once when the class loads,
            // e.g. "0"+suffix, then "1"+suffix. Ids therefore never repeat within one class load
            // and differ from those of another load.
            id = Long.toString(ID_COUNTER.getAndIncrement()) + ID_SUFFIX;
            this.schedulerService = scheduler;
            // The type is fixed from the outermost transaction. Nested transactions share this
            // status and never change it.
            this.txnType = outermostTransaction.getType();
        }

        public String getId() {
            return id;
        }

        public boolean isRemote() {
            return false;
        }

        public byte transactionType() {
            return txnType;
        }

        /**
         * Cancelling an in-process transaction is not supported; this always returns <code>false</code>.
         */
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        /**
         * Marks the start of the final commit or rollback. It may be called only once per status
         * and only on the creating thread, as isCreatorThread decides, so a second call means a
         * completion path ran twice.
         */
        public void txnEnding() {
            if (!isCreatorThread())
                throw new IllegalStateException(CALL_FROM_TX_THREAD_MSG);
            if (atEndOfTxn)
                throw new IllegalStateException(CALL_TX_END_ONCE_MSG);
            if (status_logger.isDebugEnabled())
                status_logger.debug(NLS.bind("Transaction {0} is ending", id));
            atEndOfTxn = true;
        }

        public void txnSucceeded() {
            if (!isCreatorThread())
                throw new IllegalStateException(CALL_FROM_TX_THREAD_MSG);
            if (status_logger.isDebugEnabled())
                status_logger.debug(NLS.bind("Transaction {0} succeeded", id));
            // Setting TRUE gives the future its result. Later txnComplete calls then return early
            // because isDone() is true, so success is never overwritten with failure.
            super.set(Boolean.TRUE);
        }

        /**
         * Marks failure unless a result is already set, so it may be called on every exit path:
         * runTransaction, failed and both completeTransaction versions all call it. The isDone
         * check comes before the thread check, so once completed it returns quietly on any thread.
         */
        public void txnComplete() {
            if (isDone())
                return;
            if (!isCreatorThread())
                throw new IllegalStateException("Must only call from txn thread!");
            if (status_logger.isDebugEnabled())
                status_logger.debug(NLS.bind("Transaction {0} failed", id));
            super.set(Boolean.FALSE);
        }

        public void queuePostOutermostTransactionSyncExecutor(IPostOutermostTransactionSyncExecutor executor) {
            pendingPostExecutors.add(executor);
        }

        /**
         * Records a task for the scheduler to run after the outermost transaction ends. It
         * captures the caller's contributor ids from TeamServiceContext now, so the task later
         * runs with that identity. Only the transaction's own thread may queue, and only before
         * the status is done.
         */
        public void queuePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters,
            boolean exclusive) {
            // simplifying assumptions
            if (!isCreatorThread())
                throw new UnsupportedOperationException(CALL_FROM_TX_THREAD_MSG);
            if (isDone())
                throw new UnsupportedOperationException(CALL_ONLY_DURING_TX_MSG);

            TeamServiceContext tsc = TeamServiceContext.getCurrent();

            UUID contributorHandle = tsc.getContributorUUID();
            UUID contributorRecordHandle = tsc.getContributorRecordUUID();
            UUID[] contributorIdentities = tsc.getContributorIdentities();
            String contributorId = tsc.getUserid();

            Task task =
                new Task(componentId, taskId, parameters, contributorId, contributorHandle, contributorRecordHandle,
                    contributorIdentities);

            // Exclusive queuing keeps only the newest task with this taskId, whatever its
            // component. For example, queued [a, x, b, x] followed by an exclusive x leaves [a, b,
            // x(new)]. Non-exclusive queuing allows duplicates.
            if (exclusive) {
                Iterator<Task> it = pendingPostOutermostTasks.iterator();
                while (it.hasNext()) {
                    Task existingTask = it.next();
                    if (existingTask.taskId.equals(taskId))
                        it.remove();
                }
            }

            pendingPostOutermostTasks.add(task);
        }

        /**
         * Completion hook overridden from FutureValue. The anchor is dropped first so no new
         * anchors are handed out. Then on-complete runnables, sync executors and scheduler tasks
         * run in that order, each told whether the transaction succeeded.
         */
        @Override
        protected void done() {
            memoryAnchor = null;
            // Only an explicit TRUE counts as success; FALSE or an unset value is passed on as
            // failure.
            boolean succeeded = (getIfSet() == Boolean.TRUE);
            // Write and exclusive-write transactions report type 4, so readOnly is true for the
            // read (2) and read-uncommitted (8) types.
            boolean readOnly = (transactionType() != 4);

            runOnCompleteRunnables();
            runPostExecutors(succeeded, readOnly);

            IInternalAsynchronousTaskSchedulerService scheduler = schedulerService;
            for (Task task : pendingPostOutermostTasks) {
                String componentId = task.getComponentId();
                String taskId = task.getTaskId();
                EObject[] parameters = task.getParameters();
                UUID contributorHandle = task.getContributorHandle();
                UUID contributorRecordHandle = task.getContributorRecordHandle();
                UUID[] contributorIdentities = task.getContributorIdentities();
                String contributorId = task.getContributorId();
                // A task that throws TeamRepositoryException is logged with its task and component
                // ids and skipped, so later tasks still run.
                try {
                    scheduler.executeTaskNow(componentId, taskId, parameters, succeeded, readOnly, contributorId,
                        contributorHandle, contributorRecordHandle, contributorIdentities);
                } catch (TeamRepositoryException e) {
                    String message = NLS.bind(POST_TX_ERROR_MSG, taskId, componentId);
                    status_logger.error(message, e);
                }
            }

            // Releases references so a status held elsewhere, for example by an anchor, does not
            // keep tasks, callbacks or the scheduler reachable. The task and sync-executor queuing
            // paths check isDone first because these lists are gone afterwards.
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
         * An error of any Throwable type from one executor is logged and does not stop the
         * remaining executors.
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
                    status_logger.error("Post Executor failed", t);
                }
            }
        }

        /**
         * With waitIfEnding set, a status whose commit or rollback has begun (txnEnding called) is
         * waited on until its result is set, giving callers a definite answer. A transaction still
         * inside its block returns false without waiting.
         */
        public boolean isDone(boolean waitIfEnding) throws InterruptedException {
            boolean result = isDone();
            if (result)
                return true;

            if (!waitIfEnding)
                return false;

            // See if we have reached the end of the transaction. If not, we're not going to wait
            if (!atEndOfTxn)
                return false;

            // Looks like it, so wait for the status to get set.
            get();

            return isDone();
        }

        /**
         * Wraps context in an anchor tied to this status's anchor object and the given reference
         * queue. A null queue is rejected with IllegalArgumentException, and null is returned once
         * the transaction is done.
         */
        public <T> ITransactionStatus.MemoryAnchor<T> createMemoryAnchor(T context, ReferenceQueue<Object> q) {
            if (q == null)
                throw new IllegalArgumentException(REF_QUEUE_MSG);

            // Read once into a local because done() may clear the volatile field at any moment on
            // another thread.
            Object ma = memoryAnchor;

            if (ma == null)
                return null;

            MemoryAnchor<T> result = new ITransactionStatus.MemoryAnchor<T>(context, ma, q);
            return result;
        }

        public void registerOnCompleteRunnable(Runnable r) {
            onCompleteRunnables.add(r);
        }

        @Override
        public String toString() {
            return NLS.bind("{0}[id={1}, isDone={2}, status={3}]", this.getClass().getName(), id, isDone(),
                getIfSet());
        }
    }

    /**
     * Localized message texts, loaded once when the class initializes.
     */
    private static final String NO_CURRENT_DB_MSG = Messages.getServerString("RepositoryDatabase.noCurrentDb");
    private static final String INNER_RUNNING_BEFORE_OUTER_STARTED_MSG = Messages
        .getServerString("RepositoryDatabase.innerTxRunningBeforeOuter");
    private static final String INNER_RUNNING_AFTER_OUTER_FINISHED_MSG =
        Messages.getServerString("RepositoryDatabase.innerTxRunnintAfterOuter");
    private static final String UNABLE_TO_GET_LOCK_MSG = Messages.getServerString("RepositoryDatabase.unableToGetLock");
    private static final String INTERRUPTED_WAITINGFOR_LOCK_MSG = Messages
        .getServerString("RepositoryDatabase.waitingForLock");
    private static final String INNER_TX_CANNOT_BE_NESTED_MSG = Messages
        .getServerString("RepositoryDatabase.cannotBeNested");
    private static final String TX_BEGINNING_MSG = Messages.getServerString("RepositoryDatabase.beginningOne");
    private static final String TX_FAILED_TO_COMPLETE_MSG = Messages.getServerString("RepositoryDatabase.failedToComplete");
    private static final String SQLWARNING_MSG = Messages.getServerString("RepositoryDatabase.sqlWarning");
    private static final String TX_COMPLETING_MSG = Messages.getServerString("RepositoryDatabase.completingOne");

    /**
     * Debug log markers written when a transaction commits or rolls back.
     */
    private static final String ROLLBACK_MARKER = ">>>>>>>>>>>>>>>>>>REPO ROLLBACK<<<<<<<<<<<<<<<<<<<<<<";
    private static final String COMMIT_MARKER = ">>>>>>>>>>>>>>>>>>REPO COMMIT<<<<<<<<<<<<<<<<<<<<<<";
    private static final String CALL_FROM_TX_THREAD_MSG =
        Messages.getServerString("RepositoryDatabase.callFromTxThread");
    private static final String CALL_TX_END_ONCE_MSG = Messages.getServerString("RepositoryDatabase.callEndOnce");
    private static final String CALL_ONLY_DURING_TX_MSG = Messages.getServerString("RepositoryDatabase.callDuringTx");
    private static final String POST_TX_ERROR_MSG = Messages.getServerString("RepositoryDatabase.errorInPostTxTask");
    private static final String REF_QUEUE_MSG = Messages.getServerString("RepositoryDatabase.refQueue");
    
    private static Log logger = LogFactory.getLog(RepositoryDatabase.class);
    
    // A thread safe set of start times (using System.currentTimeMillis values) of write transactions that are still in flight,
    // and therefore are not yet committed in the repository. They are registered and unregistered during the process of
    // starting up a new transaction or completing a finished one.
    private final NavigableSet<Long> inFlightWriteTransactions = new ConcurrentSkipListSet<Long>();

    /**
     * Hide the details of storing transactions in and retrieving transactions from the current thread's storage.
     */
    private final static ThreadLocal<Transaction> threadLocalTransaction = new ThreadLocal<Transaction>();

    /**
     * Only outermost transactions take a mediator from this pool; nested ones reuse their outer
     * transaction's mediator.
     */
    private final RdbMediatorPool mediatorPool;

    /**
     * Return the current transaction, or <code>null</code> if there is none on this thread.
     */
    private static Transaction getCurrentTransaction() {
        return threadLocalTransaction.get();
    }

    /**
     * Set the current transaction for this thread.
     */
    private static void setCurrentTransaction(Transaction txn) {
        threadLocalTransaction.set(txn);
    }

    /**
     * Return the {@link IRepositoryDatabase} associated with the current transaction.
     */
    public static IRepositoryDatabase getCurrentDatabase() {
        // Outside a transaction this throws IllegalStateException rather than returning null.
        Transaction t = getCurrentTransaction();
        if (t == null)
            throw new IllegalStateException(NO_CURRENT_DB_MSG);
        return t.database;
    }

    /**
     * Ordinary and read-uncommitted transactions take the shared read side, so they run
     * concurrently. runExclusive takes the write side, which waits for all of them and holds off
     * new ones. Nested transactions take neither side.
     */
    private final ReadWriteLock parallelOrExclusiveLock = new ReentrantReadWriteLock();

    /**
     * Taken from the pool in the constructor, so lock waits use the same limit the pool reports.
     */
    private final int maxWaitMilliseconds;

    /**
     * Set after construction through setScheduler. Each new outermost Status captures the value
     * current when it is created.
     */
    private IInternalAsynchronousTaskSchedulerService schedulerService;

    private final IDbProvider provider;

    private final IConnectionPoolService connectionPoolService;

    private final ITransactionStatusSource statusSource;

    private final IInternalPrimitiveTransactionService internalPrimitiveTransactionService;

    /**
     * Creates a new RepositoryDatabase using the given parameters.
     * 
     * @param maxEntries
     *            The maximum number of entries for the mediator pool.
     * @param maxWaitMs
     *            The maximum amount of time to wait for a lock, in milliseconds.
     */
    public RepositoryDatabase(IComponentMetadataProviderManagerService cmpms, int maxEntries, int maxWaitMs,
        ICounterService counterService, IConnectionPoolService connectionService,
        IDistributedOperationService distributedOperationService, ITimeService timeService,
        IInternalPrimitiveTransactionService internalPrimitiveTransactionService) throws TeamRepositoryException {
        super();

        mediatorPool = new RdbMediatorPool(cmpms, maxEntries, maxWaitMs, counterService, distributedOperationService);
        // maxWaitMs goes into the pool, and the lock timeout is read back from it.
        maxWaitMilliseconds = mediatorPool.getMaxWaitMilliseconds();
        provider = cmpms.getMediatorDependencies().getDbProvider();
        connectionPoolService = connectionService;
        statusSource = new DistributedTransactionStatusSource(distributedOperationService);
        this.internalPrimitiveTransactionService = internalPrimitiveTransactionService;

    }

    public void setScheduler(IInternalAsynchronousTaskSchedulerService scheduler) {
        schedulerService = scheduler;
    }

    public ITransactionStatusSource getStatusSource() {
        return statusSource;
    }

    public IInternalAsynchronousTaskSchedulerService getScheduler() {
        return schedulerService;
    }

    public void stop() {
        mediatorPool.deactivate();
    }

    public IDbProvider getDbProvider() {
        return provider;
    }

    public boolean hasJPIMappings() throws TeamRepositoryException {
        try {
            // Mapping failures are rewrapped as TeamRepositoryException so callers handle one
            // exception type.
            return getJPISDKMappingService().hasMappings();
        } catch (JPIMappingException e) {
            throw new TeamRepositoryException(e);
        }
    }

    private JPISDKMappingService getJPISDKMappingService() throws TeamRepositoryException {
        return JPISDKMappingService.getInstance(internalPrimitiveTransactionService);
    }

    /**
     * Return the type of the current transaction, or 1 if this is called from outside of a transaction.
     */
    public byte currentTransactionType() {
        Transaction txn = getCurrentTransaction();
        if (txn == null)
            return 1;
        return txn.getType();
    }

    /**
     * Return the type of the outermost transaction, or 1 if this is called from outside of a transaction.
     */
    public byte outermostTransactionType() {
        Transaction txn = getCurrentTransaction();
        if (txn == null)
            return 1;
        // A null outerTxn means txn itself is the outermost transaction.
        Transaction outerTxn = txn.outerTxn;
        if (outerTxn == null)
            return txn.getType();
        else
            return outerTxn.getType();
    }
    
    /**
     * Register a write transaction as in-flight.
     * 
     * @return The start time that identifies the transaction in the in-flight set.
     */
    private long registerWriteTransaction() {
        // Wall-clock milliseconds serve as both the start time and the set key. The sorted set
        // then yields the earliest start directly through first().
        long current = System.currentTimeMillis();
        inFlightWriteTransactions.add(current);
        return current;
    }
    
    /**
     * Unregister a write transaction as in-flight.
     * 
     * @param inFlightId
     *            The value to remove from the set. Must have been received as return value from
     *            {@link #registerWriteTransaction()}.
     */
    private void unregisterWriteTransaction(long inFlightId) {
        inFlightWriteTransactions.remove(inFlightId);
    }

    /**
     * Nested transactions share their outer transaction's status, so this returns the outermost
     * status, or null outside a transaction.
     */
    public ITransactionStatus getCurrentTransactionStatus() {
        Transaction txn = getCurrentTransaction();
        if (txn == null)
            return null;
        return txn.getStatus();
    }

    public boolean queuePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters) {
        return doQueuePostOutermostTransactionTask(componentId, taskId, parameters, false);
    }

    public boolean queueExclusivePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters) {
        return doQueuePostOutermostTransactionTask(componentId, taskId, parameters, true);
    }

    /**
     * Returns false outside a transaction. Otherwise the task joins the shared status, so a task
     * queued in a nested block still runs only after the outermost transaction ends.
     */
    private boolean doQueuePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters,
        boolean exclusive) {
        Transaction txn = getCurrentTransaction();
        if (txn == null)
            return false;
        Status status = txn.getStatus();
        status.queuePostOutermostTransactionTask(componentId, taskId, parameters, exclusive);
        return true;
    }

    /**
     * Run the given transaction block in a new transaction. Any current transaction is hidden from the given block
     * while it runs.
     * 
     * @param <E>
     * @param readOnly
     *            <code>true</code> if there are no updates in this transaction, <code>false</code> otherwise.
     * @param txBlock
     *            the block that will be executed as a transaction.
     * @return the {@link IRepositoryRunnable#run(IRdbRepositoryDataMediator)} result of <code>txBlock</code>.
     * @throws TeamRepositoryException
     *             if anything goes wrong in running <code>txBlock</code> or completing the transaction.
     * @see IRepositoryDatabase#runInNewTransaction(boolean, IRepositoryRunnable)
     */
    public <E> E runInNewTransaction(boolean readOnly, IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
        Transaction oldTransaction = getCurrentTransaction();
        try {
            // With the thread-local cleared, runTransaction sees no outer transaction and runs the
            // block as an outermost transaction with its own connection, mediator and status. The
            // caller's transaction is restored in the finally block even if the block throws.
            setCurrentTransaction(null);
            return runInTransaction(readOnly, txBlock);
        } finally {
            setCurrentTransaction(oldTransaction);
        }
    }

    /**
     * Run the given transaction block in a transaction.
     * 
     * @param <E>
     * @param readOnly
     *            <code>true</code> if there are no updates in this transaction, <code>false</code> otherwise.
     * @param txBlock
     *            the block that will be executed as a transaction.
     * @return the {@link IRepositoryRunnable#run(IRdbRepositoryDataMediator)} result of <code>txBlock</code>.
     * @throws TeamRepositoryException
     *             if anything goes wrong in running <code>txBlock</code> or completing the transaction.
     * @see #runInNewTransaction(boolean, IRepositoryRunnable)
     */
    public <E> E runInTransaction(boolean readOnly, IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
        Lock parallelLock = getParallelLock();
        Transaction<E> txn;
        Transaction outerTxn = getCurrentTransaction();
        // Read-only blocks get a ReadTransaction and writes get a WriteTransaction. Construction
        // throws TransactionNestingException when the outer transaction's class does not allow
        // this kind inside it.
        if (readOnly)
            txn = new ReadTransaction<E>(this, outerTxn, txBlock);
        else
            txn = new WriteTransaction<E>(this, outerTxn, txBlock);
        // readOnly doubles as the deferred flag: read-only work gets a deferred connection
        // provider, while writes get a connection straight away.
        E result = runTransaction(txn, parallelLock, readOnly);
        return result;
    }

    /**
     * same as runInTransaction but uses a read uncommitted txn
     */
    public <E> E runInReadUncommittedTransaction(IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
        Lock parallelLock = getParallelLock();
        Transaction<E> txn;
        Transaction outerTxn = getCurrentTransaction();
        txn = new ReadUncommittedTransaction<E>(this, outerTxn, txBlock);
        // Always deferred and always under the shared lock, like other read-only work.
        E result = runTransaction(txn, parallelLock, true);
        return result;
    }

    /**
     * same as runInTransaction but obtains the exclusive lock that locks out all other transactions
     */
    public <E> E runExclusive(IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
        // Takes the write side of the lock. When called inside an existing transaction, no lock is
        // taken and the block joins that transaction; the nesting rule allows this only inside
        // another exclusive transaction.
        Lock exclusiveLock = getExclusiveLock();
        Transaction outerTxn = getCurrentTransaction();
        Transaction<E> txn = new WriteExclusiveTransaction<E>(this, outerTxn, txBlock);
        return runTransaction(txn, exclusiveLock, false);
    }

    /**
     * This is the common code that actually runs the transaction. See
     * {@link #runInTransaction(boolean,IRepositoryRunnable)} for a description of the parameters.
     */
    private <E> E runTransaction(final Transaction<E> txn, Lock txnLock, boolean deferred) throws TeamRepositoryException {
        E result;
        // Outermost transaction: owns the lock hold, connection, mediator and status.
        if (txn.outerTxn == null) {
            long timestamp = 0L;
            // Read-only transactions are not tracked. timestamp stays 0, and the matching
            // unregister is skipped for them.
            if (!txn.isReadOnly())
                timestamp = registerWriteTransaction();
            try {
                Status status = txn.getStatus();
                try {
                    Transaction oldTransaction = getCurrentTransaction();
                    setCurrentTransaction(txn);
                    try {
                        // The lock is taken after the thread-local is set, so on a timeout the
                        // finally blocks still restore the thread and mark the status failed.
                        tryLock(txnLock, maxWaitMilliseconds);
                        try {
                            if (deferred) {
                                // The transaction receives a provider instead of a connection; see
                                // startTransaction(IDeferredConnectionProvider).
                                result = connectionPoolService.withCurrentDeferredConnection(new IDeferredConnectionRunnable<E>() {
                                    public E run(IDeferredConnectionProvider connProvider) throws TeamRepositoryException {
                                        txn.startTransaction(connProvider);

                                        E rslt = txn.run();

                                        // Commits or rolls back and returns the mediator. If run
                                        // threw, run has already called failed, and this line is
                                        // not reached.
                                        txn.finishTransaction();

                                        return rslt;
                                    }
                                });
                            } else {
                                result = connectionPoolService.withCurrentConnection(new IConnectionRunnable<E>() {
                                    public E run(Connection txConnection) throws TeamRepositoryException {
                                        txn.startTransaction(txConnection);

                                        E rslt = txn.run();

                                        txn.finishTransaction();

                                        return rslt;
                                    }
                                });
                            }
                        } finally {
                            // Unlocked before postProcess, so post-processing runs without holding
                            // either side of the lock.
                            txnLock.unlock();
                        }
                        // invoke the post-process on the outermost transaction only
                        txn.postProcess();
                    } finally {
                        setCurrentTransaction(oldTransaction);
                    }
                } finally {
                    // Marks failure if no result was set by now, e.g. after a lock timeout or a
                    // connection error. After a success it returns early.
                    status.txnComplete();
                }
            } finally {
                if (!txn.isReadOnly())
                    unregisterWriteTransaction(timestamp);
            }
        } else {
            // Nested path: the block runs directly on the outer mediator with no lock, connection
            // or completion of its own. It is allowed only while the outer block has started and
            // not yet finished.
            if (!txn.outerTxn.startedTxBlock)
                throw new InternalRepositoryException(INNER_RUNNING_BEFORE_OUTER_STARTED_MSG);
            if (txn.outerTxn.finishedTxBlock)
                throw new InternalRepositoryException(INNER_RUNNING_AFTER_OUTER_FINISHED_MSG);
            setCurrentTransaction(txn);
            try {
                txn.startedTxBlock = true;
                // Exceptions pass unchanged to the enclosing block. Any rollback is left to the
                // outermost transaction's run.
                result = txn.txBlock.run(txn.txMediator);
            } finally {
                txn.finishedTxBlock = true;
                // Restores the immediate outer transaction, which is the value that was current
                // when this one was built.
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
     * Try to acquire the given lock using {@link Lock#tryLock(long, TimeUnit)}, throwing an exception if it is not
     * acquired.
     * 
     * @param lock
     *            the lock to acquire.
     * @param ms
     *            the amount of time to wait to acquire the lock.
     * @throws InternalRepositoryException
     *             if the lock could not be acquired within <code>ms</code> milliseconds.
     */
    private static void tryLock(Lock lock, int ms) throws InternalRepositoryException {
        try {
            // Waits up to ms. For example, with ms = 30000, a caller blocked for more than 30
            // seconds behind an exclusive transaction fails here.
            if (!lock.tryLock(ms, TimeUnit.MILLISECONDS)) {
               // Before failing, a Java core dump of the threads is requested. The system property
               // sets the maxNumberOfCores value passed along, default 1.
               int maxNumberOfCores = Integer.getInteger("com.ibm.team.repository.service.internal.rdb.RepositoryDatabase.maxTryLockJavaCores", 1);
               JavaCoreUtil.generateJavaCore("RepositoryDatabase.tryLock", maxNumberOfCores, 0);
               throw new InternalRepositoryException(new TimeoutException(NLS.bind(UNABLE_TO_GET_LOCK_MSG, ms)));
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before converting the interruption into a repository
            // exception.
            Thread.currentThread().interrupt();
            throw new InternalRepositoryException(INTERRUPTED_WAITINGFOR_LOCK_MSG);
        }
    }

    /**
     * Per-block transaction state. An outermost instance owns the pool reference, a new Status
     * and, once started, a mediator and connection. A nested instance copies its outer mediator
     * and status and never runs the start or finish methods. The subclass chain WriteExclusive,
     * Write, Read, ReadUncommitted decides which kinds may nest in which.
     */
    static abstract class Transaction<E> {

        protected final RepositoryDatabase database;
        protected final RdbMediatorPool mediatorPool;
        protected final IRepositoryRunnable<E> txBlock;
        protected final Transaction outerTxn;
        protected final Status status;
        protected IRdbRepositoryDataMediator txMediator;
        Connection txConnection;
        /**
         * Read by nested transactions to make sure they run only inside this block. Both flags are
         * set in run for outermost transactions and in runTransaction for nested ones.
         */
        private boolean startedTxBlock = false;
        private volatile boolean finishedTxBlock = false;

        protected Transaction(RepositoryDatabase database, Transaction outerTxn, IRepositoryRunnable<E> txBlock)
            throws TeamRepositoryException {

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
                Class innerTxnClass = this.getClass();
                Class outerTxnClass = outerTxn.getClass();
                // The inner class must equal or extend the outer class. Inside a WriteTransaction,
                // Write, Read and ReadUncommitted may nest, but a WriteExclusiveTransaction may
                // not. Inside a ReadTransaction, a WriteTransaction throws
                // TransactionNestingException.
                if (!outerTxnClass.isAssignableFrom(innerTxnClass))
                    throw new TransactionNestingException(NLS.bind(INNER_TX_CANNOT_BE_NESTED_MSG,
                        innerTxnClass.getName(), outerTxnClass.getName()));
                this.outerTxn = outerTxn;
                // No pool for nested transactions: only the outermost one takes and returns the
                // mediator.
                this.mediatorPool = null;
                this.txMediator = outerTxn.txMediator;
                this.status = outerTxn.status;
            } else {
                this.mediatorPool = database.mediatorPool;
                this.outerTxn = null;
                this.status = new Status(database.getScheduler(), this);
            }
        }

        public abstract boolean isReadOnly();

        public Status getStatus() {
            return status;
        }

        public abstract byte getType();

        /**
         * Takes a mediator, binds the connection and applies the subclass's connection settings.
         * If any step fails, including getMediator, failed(true) marks the status failed and
         * discards any mediator obtained, without attempting a rollback.
         */
        public void startTransaction(Connection connection) throws TeamRepositoryException {
            boolean prepared = false;
            try {
                txMediator = mediatorPool.getMediator();
                txMediator.setTxConnection(connection);
                txMediator.setConnectionProvider(null);
                this.txConnection = connection;
                if (logger.isDebugEnabled()) {
                    String msg = NLS.bind(TX_BEGINNING_MSG, getClass().getName(), txConnection.hashCode());
                    logger.debug(msg);
                }

                // make sure there are no warnings before we start this
                // transaction
                txConnection.clearWarnings();

                prepareConnection(txConnection);
                prepared = true;
            } catch (SQLException e) {
                throw TeamRepositoryExceptionHelper.wrapException(e.getMessage(), e);
            } finally {
                if (!prepared)
                    failed(true);
            }
        }

        /**
         * No connection is bound here, so txConnection stays null until the initializer supplies
         * one.
         */
        public void startTransaction(IDeferredConnectionProvider dcp) throws TeamRepositoryException {
            txMediator = mediatorPool.getMediator();
            txMediator.setTxConnection(null);
            txMediator.setConnectionProvider(dcp);
            this.txConnection = null;
            if (logger.isDebugEnabled()) {
                String msg = NLS.bind(TX_BEGINNING_MSG, getClass().getName(), "deferred");
                logger.debug(msg);
            }

            // On the deferred path the connection is configured only when the provider opens it:
            // the initializer then hands it to this transaction and prepares it.
            dcp.addInitializer(new TransactionConnectionRunnable(this));
        }

        protected abstract void prepareConnection(Connection connection) throws SQLException, InternalRepositoryException;

        /**
         * Runs the block on this transaction's mediator. Any exit other than a normal return,
         * including runtime exceptions, leaves completed false. The finally block then calls
         * failed(false), which marks the status failed, rolls back and returns the mediator.
         */
        public E run() throws TeamRepositoryException {
            boolean completed = false;
            try {
                startedTxBlock = true;
                E result = txBlock.run(txMediator);
                completed = true;
                return result;
            } catch (UncheckedRepositoryException e) {
                // The wrapped checked exception is thrown in place of its unchecked carrier, so
                // callers see the original TeamRepositoryException.
                TeamRepositoryException tre = e.getCause();
                throw tre;
            } catch (StaleDataException e) {
                // these are passed along without logging
                throw e;
            } catch (TeamRepositoryException e) {
                logger.debug(NLS.bind(TX_FAILED_TO_COMPLETE_MSG, e));
                throw e;
            } finally {
                // Set even on failure, so nested blocks attempted afterwards are refused.
                finishedTxBlock = true;
                if (!completed)
                    failed(false);
            }
        }

        /**
         * Order: prepare notification, subclass commit or rollback, success notification, warning
         * log, then txConnection is nulled. The finally block treats a still non-null txConnection
         * as failure and calls failed(false). The mediator is released below only on the success
         * path, because on failure failed has already returned it and the exception skips the
         * release.
         */
        public void finishTransaction() throws TeamRepositoryException {
            try {
                if (logger.isDebugEnabled()) {
                    String msg =
                        NLS.bind(TX_COMPLETING_MSG, this.getClass().getName(),
                            (txConnection != null ? Integer.valueOf(txConnection.hashCode()) : "null"));
                    logger.debug(msg);
                }

                notifyOfPrepareToComplete();

                completeTransaction(this.txConnection);

                notifyOfCompletedSuccessfully();

                // now log any warnings
                try {
                    logWarnings();
                } catch (SQLException e) {
                    logger.error(e.getMessage(), e);
                }

                // Nulling the connection is the success signal that the finally block checks.
                txConnection = null;
            } catch (SQLException e) {
                try {
                    logWarnings();
                } catch (SQLException e2) {
                    logger.error(e.getMessage(), e2);
                }
                throw TeamRepositoryExceptionHelper.wrapException(e.getMessage(), e);
            } catch (UncheckedRepositoryException e) {
                try {
                   logWarnings();
                } catch (SQLException e2) {
                    logger.error(e.getMessage(), e2);
                }
                // As in run, the checked cause is thrown in place of the unchecked wrapper.
                TeamRepositoryException tre = e.getCause();
                throw tre;
            } finally {
                if (txConnection != null)
                    failed(false);
            }
            mediatorPool.releaseMediator(txMediator);
            this.txMediator = null;
        }

        private void logWarnings() throws SQLException {
            // Warnings are read only when debug logging is on and a connection is bound.
            if (logger.isDebugEnabled() && txConnection != null)
                for (SQLWarning warning = txConnection.getWarnings(); warning != null; warning =
                    warning.getNextWarning()) {
                    logger.debug(NLS.bind(SQLWARNING_MSG, warning.getLocalizedMessage()));
                }
        }

        protected abstract void completeTransaction(Connection conn) throws SQLException, TeamRepositoryException;

        public void postProcess() throws TeamRepositoryException { 
        }

        /**
         * Common failure path. discard=true skips the rollback and drops the mediator from the
         * pool instead of returning it; a rollback that throws also switches to discard. Rollback
         * is attempted only when autocommit is off.
         */
        private void failed(boolean discard) {
            getStatus().txnComplete();
            notifyOfFailed();
            if (txConnection != null && !discard) {
                try {
                    if (logger.isDebugEnabled())
                        logger.debug(ROLLBACK_MARKER);
                    if (!txConnection.getAutoCommit())
                        txConnection.rollback();
                } catch (Exception e) {
                    discard = true;
                }
            }
            try {
                if (txMediator != null) {
                    txMediator.rolledBack();
                    if (discard)
                        mediatorPool.discardMediator(txMediator);
                    else
                        mediatorPool.releaseMediator(txMediator);
                    // Cleared after return, so a second call to failed does not return the same
                    // mediator again.
                    txMediator = null;
                }
            } catch (TeamRepositoryException e) {
                // ignore failure to return the mediator
            }
        }

        /**
         * Subclass hooks; the defaults do nothing. Only this one may throw, which aborts
         * completion before the commit or rollback.
         */
        protected void notifyOfPrepareToComplete() throws TeamRepositoryException {
        }

        protected void notifyOfCompletedSuccessfully() {
        }

        protected void notifyOfFailed() {
        }

        protected IDbProvider getDbProvider() {
            return database.getDbProvider();
        }
    }

    /**
     * Read-write transaction at read-committed isolation with autocommit off, committed on
     * completion. As the root of the nesting chain, every other kind may nest inside it.
     */
    private static class WriteExclusiveTransaction<E> extends Transaction<E> {

        protected WriteExclusiveTransaction(RepositoryDatabase database, Transaction outerTxn,
            IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
            super(database, outerTxn, txBlock);
        }

        public boolean isReadOnly() {
            return false;
        }

        protected void prepareConnection(Connection conn) throws SQLException, InternalRepositoryException {
            conn.setAutoCommit(false);
            conn.setReadOnly(false);
            conn.setTransactionIsolation(getDbProvider().readCommitted());
        }

        protected void completeTransaction(Connection conn) throws SQLException, TeamRepositoryException {
            if (logger.isDebugEnabled())
                logger.debug(COMMIT_MARKER);
            // preCommitNotify runs before the status enters its ending phase. postCommitNotify
            // runs only after a successful commit, since a commit failure propagates past it.
            txMediator.preCommitNotify();
            try {
                getStatus().txnEnding();
                if (conn != null && !conn.getAutoCommit())
                    conn.commit();
                getStatus().txnSucceeded();
            } finally {
                // Does nothing after txnSucceeded, and marks failure if the commit threw.
                getStatus().txnComplete();
            }
            txMediator.postCommitNotify();
        }

        public byte getType() {
            return 4;
        }
    }

    /**
     * Same settings, completion and type code as the exclusive form. As its subclass it may nest
     * inside an exclusive transaction, but not the reverse; runInTransaction pairs it with the
     * shared lock.
     */
    private static class WriteTransaction<E> extends WriteExclusiveTransaction<E> {

        protected WriteTransaction(RepositoryDatabase database, Transaction outerTxn, IRepositoryRunnable<E> txBlock)
            throws TeamRepositoryException {
            super(database, outerTxn, txBlock);
        }

        public byte getType() {
            return 4;
        }
    }

    /**
     * Read-only transaction that is ended by rollback yet reported as succeeded when that rollback
     * works. The database provider decides autocommit, so completion rolls back only when
     * autocommit is off.
     */
    private static class ReadTransaction<E> extends WriteTransaction<E> {

        protected ReadTransaction(RepositoryDatabase database, Transaction outerTxn, IRepositoryRunnable<E> txBlock)
            throws TeamRepositoryException {
            super(database, outerTxn, txBlock);
        }

        public boolean isReadOnly() {
            return true;
        }

        protected void prepareConnection(Connection conn) throws SQLException, InternalRepositoryException {
            conn.setReadOnly(true);
            conn.clearWarnings();
            getDbProvider().setAutoCommitForReadTransactions(conn);
            conn.setTransactionIsolation(getDbProvider().readCommitted());
        }

        protected void completeTransaction(Connection conn) throws SQLException {
            if (logger.isDebugEnabled())
                logger.debug(ROLLBACK_MARKER);
            try {
                getStatus().txnEnding();
                if (conn != null && !conn.getAutoCommit())
                    conn.rollback();
                // Nothing was written, so a clean rollback counts as success for the status and
                // its post-transaction tasks.
                getStatus().txnSucceeded();
            } finally {
                getStatus().txnComplete();
            }

            txMediator.rolledBack();
        }

        public byte getType() {
            return 2;
        }
    }

    /**
     * Read-only, autocommit off, read-uncommitted isolation, type 8. It inherits rollback
     * completion from ReadTransaction. It may nest inside any other kind, but only another
     * read-uncommitted transaction may nest inside it.
     */
    private static class ReadUncommittedTransaction<E> extends ReadTransaction<E> {

        protected ReadUncommittedTransaction(RepositoryDatabase database, Transaction outerTxn,
            IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
            super(database, outerTxn, txBlock);
        }

        protected void prepareConnection(Connection conn) throws SQLException, InternalRepositoryException {
            conn.setAutoCommit(false);
            conn.setReadOnly(true);
            conn.setTransactionIsolation(getDbProvider().readUncommitted());
        }

        public byte getType() {
            return 8;
        }
    }

    /**
     * Holds one queued post-transaction task together with the contributor identity captured when
     * it was queued. The arrays are stored as given.
     */
    private static class Task {

        private final String componentId;
        private final String taskId;
        private final EObject[] parameters;
        private final String contributorId;
        private final UUID contributorHandle;
        private final UUID contributorRecordHandle;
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
    
    /*
     * Returns the value of System.currentTimeMillis() for the earliest in flight write transaction, or most recent time
     * if there are no such transactions.
     */
    public long getEarliestWriteTransactionStartTime() {
        //NavigableSet allows us to get the values in order.  We take the first 
        //because we want the earliest
        if(inFlightWriteTransactions.isEmpty())
            return System.currentTimeMillis();
        // The isEmpty check and first() are separate steps, and another thread may remove the last
        // entry between them. NoSuchElementException therefore falls back to the current time, the
        // same as the empty case.
        try {
           return inFlightWriteTransactions.first();   
        } catch (NoSuchElementException e) {
           //must have become empty
           return System.currentTimeMillis();
        }
        
    }

    /**
     * Returns false outside a transaction. Inside one it returns true, whether or not the executor
     * was actually queued.
     */
    public boolean queuePostOutermostTransactionSyncExecutor(IPostOutermostTransactionSyncExecutor executor) {
        Transaction txn = getCurrentTransaction();

        if (txn == null)
            return false;

        Status status = txn.getStatus();

        // A done status has already drained and nulled its executor list, so a late executor is
        // not queued.
        if (!status.isDone()) {
            status.queuePostOutermostTransactionSyncExecutor(executor);
        }

        return true;
    }

}
