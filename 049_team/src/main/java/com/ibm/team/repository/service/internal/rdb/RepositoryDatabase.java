/*
 * Runs repository work inside JDBC transactions on a thread, with each thread's current
 * transaction kept in a ThreadLocal. The run methods build a Transaction subclass and pass it to
 * runTransaction. For an outermost transaction, runTransaction takes the shared read-write lock,
 * borrows a mediator and connection from the pool, runs the block, then commits or rolls back. A
 * nested call reuses the outer transaction's mediator, status and connection and runs only the
 * block. Each outermost transaction owns a Status future that is completed once; it then runs
 * queued post-transaction tasks through the scheduler and stops handing out memory anchors.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.FutureValue;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.ContentService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDatabase;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.UncheckedRepositoryException;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;

import java.lang.ref.ReferenceQueue;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings({"deprecation", "unchecked", "rawtypes", "cast", "restriction"})
public class RepositoryDatabase implements IRepositoryDatabase {
    
    // Completion state of one outermost transaction, shared by all transactions nested in it. The
    // value is TRUE only after txnSucceeded and FALSE otherwise; the first value set wins, because
    // txnComplete returns early once the status is done.
    private static class Status extends FutureValue<Boolean> implements ITransactionStatus {

        /** local references set to null in done() */
        private Collection<Task> pendingPostOutermostTasks;
        /**
         * Kept only until done() hands the queued tasks to it; cleared afterwards so the finished
         * status holds no reference to the scheduler.
         */
        private IInternalAsynchronousTaskSchedulerService schedulerService;
        
        /**
         * Volatile because isDone(boolean) reads it from threads other than the transaction
         * thread.
         */
        private volatile boolean atEndOfTxn;
        /**
         * Taken from the outermost transaction at construction, so transactionType() stays the
         * same for every transaction nested under it.
         */
        private final byte txnType;
        
        // anchor object handed to memory anchors; cleared in done(), after which no new memory anchors are created
        private volatile Object memoryAnchor;
        
        /**
         * Calls getType() on a transaction whose subclass constructor has not run yet, so every
         * getType() override must return a constant that does not depend on subclass fields.
         */
        public Status(IInternalAsynchronousTaskSchedulerService scheduler, Transaction outermostTransaction) {
            this.pendingPostOutermostTasks = new LinkedList<Task>();
            this.atEndOfTxn = false;
            this.schedulerService = scheduler;
            this.txnType = outermostTransaction.getType();
            this.memoryAnchor = new Object();
        }
        
        public byte transactionType() {
            return txnType;
        }
        
        /**
         * Always refuses, so the outcome can only be set by the txn* methods on the transaction
         * thread.
         */
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        /**
         * This must be called, once and only once, by the transaction past the point where it is not running the RepositoryRunnable
         * or logic that is part of the transaction. This is called BEFORE commit is called.  
         */
        public void txnEnding() {
            // The creator check ties the call to the thread that built the status, which for an
            // outermost transaction is the thread that runs it.
            if (!isCreatorThread()) {
                throw new IllegalStateException(CALL_FROM_TX_THREAD_MSG);
            }
            
            // A second call would mean the ending phase was entered twice for one transaction, so
            // it is rejected instead of being ignored.
            if (this.atEndOfTxn) {
                throw new IllegalStateException(CALL_TX_END_ONCE_MSG);
            }
            
            this.atEndOfTxn = true;
        }
        
        /**
         * This must be called, once and only once, by the transaction when the commit or rollback has completed
         * without any problems. This must be called after {@link #txnEnding()}
         */
        public void txnSucceeded() {
            if (!isCreatorThread()) {
                throw new IllegalStateException(CALL_FROM_TX_THREAD_MSG);
            }
            
            // In the normal path completeTransaction calls txnComplete right after this; that call
            // finds the status done and returns, so TRUE stays the result.
            super.set(Boolean.TRUE);
        }
        
        /**
         * This method must be called to end the transaction. This can be called either before or after 
         * {@link #txnEnding()} and {@link #txnSucceeded()}.  This MUST be called within the finally clause of the
         * transaction.  
         */
        public void txnComplete() {
            // Checked before the thread check, so a repeated call after completion returns quietly
            // even from another thread; failed() and the finally blocks in runTransaction and
            // completeTransaction all rely on this.
            if (isDone()) {
                return;
            }
            if (!isCreatorThread()) {
                throw new IllegalStateException("Must only call from txn thread!");
            }
            super.set(Boolean.FALSE);
        }

        /**
         * If the transaction is still running, it queues a task to be executed once the transaction has completed,
         * whether it succeeded or not. This must be called on the thread of the transaction.
         * 
         * @param componentId the component id
         * @param taskId the task id
         * @param parameters the task parameters
         * 
         * @throws UnsupportedOperationException if not the transaction thread or the transaction has already completed.
         */
        public void queuePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters) {
            // Tasks can only be added before done() runs, because done() reads the list once and
            // then sets it to null.
            if (!isCreatorThread()) {
                throw new UnsupportedOperationException(CALL_FROM_TX_THREAD_MSG);
            }
            if (isDone()) {
                throw new UnsupportedOperationException(CALL_ONLY_DURING_TX_MSG);
            }
            
            // The contributor is read from the service context of the queuing thread now, so the
            // task later runs for that contributor even though done() may run with a different
            // context.
            UUID contributorHandle = TeamServiceContext.getCurrent().getContributorUUID();
            String contributorId = TeamServiceContext.getCurrent().getUserid();
            Task task = new Task(componentId, taskId, parameters, contributorId, contributorHandle);
            this.pendingPostOutermostTasks.add(task);
        }
        
        /**
         * Completion hook of FutureValue that runs once the outcome has been set. It drops the
         * anchor first and then runs the tasks with the outcome.
         */
        @Override
        protected void done() {
            // Drop the anchor; no new memory anchors can be created after this
            this.memoryAnchor = null;
            
            // run post-outermost tasks
            boolean succeeded = super.getIfSet() == Boolean.TRUE;
            // Only type 4, the value both write transaction classes return, counts as not
            // read-only. Read (2) and read-uncommitted (8) transactions pass true.
            boolean readOnly = transactionType() != 4; 
            
            IInternalAsynchronousTaskSchedulerService scheduler = schedulerService;
            
            // Tasks run in the order they were queued. A TeamRepositoryException from one task is
            // logged and the next task still runs.
            for (Task task : pendingPostOutermostTasks) {
                String componentId = task.getComponentId();
                String taskId = task.getTaskId();
                EObject[] parameters = task.getParameters();
                UUID contributorHandle = task.getContributorHandle();
                String contributorId = task.getContributorId();
                try {
                    scheduler.executeTaskNow(componentId, taskId, parameters, succeeded, readOnly, contributorId, contributorHandle);
                } catch (TeamRepositoryException e) {
                    String message = NLS.bind(POST_TX_ERROR_MSG, taskId, componentId);
                    logger.error(message, e); 
                }
            }
            // Release the tasks once they have run
            pendingPostOutermostTasks = null;
            
            // After this the status holds only its outcome, so a long-lived reference to it keeps
            // no tasks or scheduler alive.
            schedulerService = null;
        }
        
        /**
         * Checks whether the transaction is done. If it is not done yet, waitIfEnding is true and the transaction
         * has been marked as ending, blocks until the transaction is done.
         * 
         * @param waitIfEnding true if this method should wait for an ending transaction to finish
         * @return true if the transaction is done by the time this method returns, false otherwise
         */
        public boolean isDone(boolean waitIfEnding) throws InterruptedException {
            // Lets a caller on another thread wait without blocking on a transaction that may
            // still run the block for a long time. For example, a transaction still inside its
            // block returns false at once, while one that has called txnEnding makes the caller
            // wait in get() for commit or rollback to end.
            boolean result = isDone();
            if (result) {
                return true;
            }
            if (!waitIfEnding) {
                return false;
            }
            
            // only wait once the transaction has reached its end
            if (!this.atEndOfTxn) {
                return false;
            }
            
            get();
            return isDone();
        }

        
        /**
         * The anchor object given to every memory anchor is the same one for the whole
         * transaction; done() drops the status's reference to it.
         */
        public <T> ITransactionStatus.MemoryAnchor<T> createMemoryAnchor(T context, ReferenceQueue<Object> queue) {
            if (queue == null) {
                throw new IllegalArgumentException(REF_QUEUE_MSG);
            }
            
            // current anchor -- null means the status is done and no memory anchor is created
            Object anchor = this.memoryAnchor;
            // The volatile field is read once into a local, so a concurrent done() cannot turn it
            // null between the check and the constructor call.
            if (anchor == null) {
                return null;
            }
            
            ITransactionStatus.MemoryAnchor<T> result = new ITransactionStatus.MemoryAnchor<T>(context, anchor, queue);
            return result;
        }
    }
    
    // Localized message texts, loaded once when the class is initialized and used for exceptions
    // and log output throughout the transaction code.
    static final String NO_CURRENT_DB_MSG;
    static final String INNER_RUNNING_BEFORE_OUTER_STARTED_MSG;
    static final String INNER_RUNNING_AFTER_OUTER_FINISHED_MSG;
    static final String UNABLE_TO_GET_LOCK_MSG;
    static final String INTERRUBPTED_WAITINGFOR_LOCK_MSG;
    static final String INNER_TX_CANNOT_BE_NESTED_MSG;
    static final String TX_BEGINNING_MSG;
    static final String FAILED_TXN_MODE_MSG;
    static final String TX_FAILED_TO_COMPLETE_MSG;
    static final String SQLWARNING_MSG;
    static final String FAILED_TO_LOG_SQL_MSG;
    static final String TX_COMPLETING_MSG;
    static final String FAILED_TO_COMPLETE_TX_MSG;
    
    // Markers so the committing/rolling back of transactions is easy to find
    static final String ROLLBACK_MARKER = ">>>>>>>>>>>>>>>>>>REPO ROLLBACK<<<<<<<<<<<<<<<<<<<<<<";
    static final String COMMIT_MARKER = ">>>>>>>>>>>>>>>>>>REPO COMMIT<<<<<<<<<<<<<<<<<<<<<<";
    static final String CALL_FROM_TX_THREAD_MSG;
    static final String CALL_TX_END_ONCE_MSG;
    static final String CALL_ONLY_DURING_TX_MSG;
    static final String POST_TX_ERROR_MSG;
    static final String REF_QUEUE_MSG;
    static  {
        // The keys name entries in the server message bundle; renaming a key here without changing
        // the bundle changes the text that is loaded.
        NO_CURRENT_DB_MSG = Messages.getServerString("RepositoryDatabase.noCurrentDb");
        INNER_RUNNING_BEFORE_OUTER_STARTED_MSG = Messages.getServerString("RepositoryDatabase.innerTxRunningBeforeOuter"); //$NON-NLS-1$
        INNER_RUNNING_AFTER_OUTER_FINISHED_MSG = Messages.getServerString("RepositoryDatabase.innerTxRunnintAfterOuter"); //$NON-NLS-1$
        UNABLE_TO_GET_LOCK_MSG = Messages.getServerString("RepositoryDatabase.unableToGetLock"); //$NON-NLS-1$
        INTERRUBPTED_WAITINGFOR_LOCK_MSG = Messages.getServerString("RepositoryDatabase.waitingForLock"); //$NON-NLS-1$
        INNER_TX_CANNOT_BE_NESTED_MSG = Messages.getServerString("RepositoryDatabase.cannotBeNested"); //$NON-NLS-1$
        TX_BEGINNING_MSG = Messages.getServerString("RepositoryDatabase.beginningOne"); //$NON-NLS-1$
        FAILED_TXN_MODE_MSG = Messages.getServerString("RepositoryDatabase.failedToPrepare"); //$NON-NLS-1$
        TX_FAILED_TO_COMPLETE_MSG = Messages.getServerString("RepositoryDatabase.failedToComplete"); //$NON-NLS-1$
        SQLWARNING_MSG = Messages.getServerString("RepositoryDatabase.sqlWarning"); //$NON-NLS-1$
        FAILED_TO_LOG_SQL_MSG = Messages.getServerString("RepositoryDatabase.failedToLog"); //$NON-NLS-1$
        TX_COMPLETING_MSG = Messages.getServerString("RepositoryDatabase.completingOne"); //$NON-NLS-1$
        FAILED_TO_COMPLETE_TX_MSG = Messages.getServerString("RepositoryDatabase.failedToCompleteDbTx"); //$NON-NLS-1$
        CALL_FROM_TX_THREAD_MSG = Messages.getServerString("RepositoryDatabase.callFromTxThread"); //$NON-NLS-1$
        CALL_TX_END_ONCE_MSG = Messages.getServerString("RepositoryDatabase.callEndOnce"); //$NON-NLS-1$
        CALL_ONLY_DURING_TX_MSG = Messages.getServerString("RepositoryDatabase.callDuringTx"); //$NON-NLS-1$
        POST_TX_ERROR_MSG = Messages.getServerString("RepositoryDatabase.errorInPostTxTask"); //$NON-NLS-1$
        REF_QUEUE_MSG = Messages.getServerString("RepositoryDatabase.refQueue"); //$NON-NLS-1$
    }
    // Shared by the nested transaction classes, which log commit and rollback markers, SQL
    // warnings and failures through it.
    private static Log logger = LogFactory.getLog(RepositoryDatabase.class);
    // Process-wide instance guarded by the class lock; initBootstrappingDatabase sets it,
    // getBootstrappingDatabase reads it and uninitializeDatabase clears it.
    private static RepositoryDatabase BOOTSTRAPPING_DATABASE = null;
    
    // Builds the instance only on the first call; later calls ignore their arguments and return
    // the existing database. start() runs on every call, so the pool is registered with
    // ItemTypesToDBIDs again each time.
    public static synchronized RepositoryDatabase initBootstrappingDatabase(
            IComponentMetadataProviderManagerService cmpms,
            int maxEntries, int maxWaitMs, ICounterService counterService,
            IInternalAsynchronousTaskSchedulerService schedulerService,
            IConnectionPoolService connectionService) {
        if (BOOTSTRAPPING_DATABASE == null) {
            BOOTSTRAPPING_DATABASE = new RepositoryDatabase(cmpms, maxEntries, maxWaitMs, counterService, schedulerService, connectionService);
        }
        BOOTSTRAPPING_DATABASE.start();
        return BOOTSTRAPPING_DATABASE;
    }
    
    public static synchronized RepositoryDatabase getBootstrappingDatabase() {
        return BOOTSTRAPPING_DATABASE;
    }
    
    // Any RepositoryDatabase passed in is stopped, but the static reference is cleared only when
    // it is the bootstrapping instance; other implementations are ignored.
    public static synchronized void uninitializeDatabase(IRepositoryDatabase db) {
        if (!(db instanceof RepositoryDatabase)) {
            return;
        }
        ((RepositoryDatabase)db).stop();
        if (BOOTSTRAPPING_DATABASE != db) {
            return;
        }
        BOOTSTRAPPING_DATABASE = null;
    }
    
    // Static, so a thread has at most one current transaction across all database instances;
    // getCurrentDatabase finds the database through it.
    private final static ThreadLocal<Transaction> threadLocalTransaction = new ThreadLocal<Transaction>() ;
    
    // Supplies mediators only to outermost transactions; nested ones reuse the outer transaction's
    // mediator and keep no pool reference.
    private final RdbMediatorPool mediatorPool;  
    

    private static Transaction getCurrentTransaction() {
        return threadLocalTransaction.get();
    }
    
    private static void setCurrentTransaction(Transaction txn) {
        threadLocalTransaction.set(txn);
    }
    
    // Only works on a thread inside runTransaction. prepareConnection relies on this to read the
    // provider's isolation levels, which is why runTransaction sets the thread-local before
    // startTransaction.
    public static IRepositoryDatabase getCurrentDatabase() {
        Transaction t = getCurrentTransaction();
        if (t == null) {
            throw new IllegalStateException(NO_CURRENT_DB_MSG);
        }
        return t.database;
    }
        
    
    // Normal and read-uncommitted transactions take the read side and can run together;
    // runExclusive takes the write side and waits until none of them hold it.
    private final ReadWriteLock parallelOrExclusiveLock = new ReentrantReadWriteLock();
    // The same timeout the pool uses for mediators also limits how long an outermost transaction
    // waits for the lock.
    private final int maxWaitMilliseconds;
    
    private final IInternalAsynchronousTaskSchedulerService schedulerService;
    
    private final IDbProvider provider;
    
    public RepositoryDatabase(
            IComponentMetadataProviderManagerService cmpms,
            int maxEntries, int maxWaitMs, ICounterService counterService,
            IInternalAsynchronousTaskSchedulerService scheduler,
            IConnectionPoolService connectionService) {
        this.mediatorPool = new RdbMediatorPool(cmpms,
                maxEntries, maxWaitMs, counterService, connectionService);
        // Read from the pool after it is built, so the lock wait always matches the pool's own
        // wait setting.
        maxWaitMilliseconds = mediatorPool.getMaxWaitMilliseconds();
        schedulerService = scheduler;
        this.provider = cmpms.getDbProvider();
    }

    @Override
    public IInternalAsynchronousTaskSchedulerService getScheduler() {
        return schedulerService;
    }

    /**
     * Called from initBootstrappingDatabase
     */
    private void start() {
        // Lets ItemTypesToDBIDs borrow mediators from this database's pool; stop() sets it back to
        // null before deactivating the pool.
        ItemTypesToDBIDs.INSTANCE.setPool(mediatorPool);
    }
    
    /**
     * Called from uninitializeDatabase
     */
    private void stop() {
        ItemTypesToDBIDs.INSTANCE.setPool(null);
        mediatorPool.deactivate();
    }
    
    @Override
    public IDbProvider getDbProvider() {
        return provider;
    }
    
    @Override
    public byte currentTransactionType() {
        // Returns 1 outside any transaction, a value none of the transaction classes here return;
        // inside one it returns the current, possibly nested, transaction's type.
        Transaction txn = getCurrentTransaction();
        if (txn == null) {
            return 1;
        }
        return txn.getType();
    }
    
    @Override
    public ITransactionStatus getCurrentTransactionStatus() {
        Transaction txn = getCurrentTransaction();
        if (txn == null) {
            return null;
        }
        return txn.getStatus();
    }
    
    @Override
    public boolean queuePostOutermostTransactionTask(String componentId, String taskId, EObject[] parameters) {
        Transaction txn = getCurrentTransaction();
        if (txn == null) {
            return false;
        }
        // always queue task on outermost status
        Status status = txn.getStatus();
        // Nested transactions are built with the outer status, so this reaches the outermost
        // Status, which rejects the call once that status is done.
        status.queuePostOutermostTransactionTask(componentId, taskId, parameters);
        
        return true;
    }
    
    @Override
    public <E> E runInTransaction(boolean readOnly, IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
        // The lock object is obtained even for a nested call, but runTransaction locks it only for
        // an outermost transaction.
        Lock parallelLock = getParallelLock();
        Transaction outerTxn = getCurrentTransaction();
        // The choice of class fixes the nesting rule: a write transaction cannot be opened inside
        // a read one, and the constructor throws TransactionNestingException before anything runs.
        Transaction<E> txn;
        if (readOnly) {
            txn=  new ReadTransaction<E>(this, outerTxn, txBlock);
        } else {
            txn = new WriteTransaction<E>(this, outerTxn, txBlock);
        }
        E result = runTransaction(txn, parallelLock);
        return result;
    }

    @Override
    public <E> E runInReadUncommittedTransaction(IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
        Lock parallelLock = getParallelLock();
        Transaction outerTxn = getCurrentTransaction();
        Transaction<E> txn = new ReadUncommittedTransaction<E>(this, outerTxn, txBlock);
        E result = runTransaction(txn, parallelLock);
        return result;
    }

    @Override
    public <E> E runExclusive(IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
        // Uses the write side of the lock, so an outermost exclusive transaction waits until every
        // running read-lock transaction has released it.
        Lock exclusiveLock = getExclusiveLock();
        Transaction outerTxn = getCurrentTransaction();
        Transaction<E> txn = new WriteExclusiveTransaction<E>(this, outerTxn, txBlock);
        return  runTransaction(txn, exclusiveLock);
    }

    // Runs an outermost transaction in full or a nested one as a plain block call. The result is
    // the block's return value in both cases.
    private <E> E runTransaction(Transaction<E> txn, Lock txnLock) throws TeamRepositoryException {
        E result;
        
        if (txn.outerTxn == null) {
            // Set before the lock and the connection are taken, so prepareConnection can find the
            // database and the finally blocks below always have something to undo.
            setCurrentTransaction(txn);
            Status status = txn.getStatus();
            try {
                try{
                    // A timeout or interrupt here throws before startTransaction, so no mediator
                    // is borrowed; the outer finally blocks still clear the thread-local and
                    // complete the status with FALSE.
                    tryLock(txnLock, maxWaitMilliseconds);
                    try{
                        txn.startTransaction();
                        result = txn.run();
                        txn.finishTransaction();
                    } finally {
                        // The lock is released before postProcess and before the status completes,
                        // so temporary-storage cleanup and the post-outermost tasks run without
                        // holding it.
                        txnLock.unlock();
                    }
                    txn.postProcess();
                } finally {
                    // Cleared before the status completes, so tasks run from done() on this thread
                    // see no current transaction.
                    setCurrentTransaction(null);
                    ContentService.eraseContentToDeleteList();
                }
            } finally {
                // Outermost completion point. After a commit or rollback the status is already
                // done and this returns at once; on any earlier failure it sets FALSE, which
                // starts the queued tasks.
                status.txnComplete();
            }
        } else {
            // The outer flags show whether the outer block is running now. For example, an inner
            // call made from the outer block sees started true and finished false and goes on.
            if (!txn.outerTxn.startedTxBlock) {
                throw new InternalRepositoryException(INNER_RUNNING_BEFORE_OUTER_STARTED_MSG);
            }
            if (txn.outerTxn.finishedTxBlock) {
                throw new InternalRepositoryException(INNER_RUNNING_AFTER_OUTER_FINISHED_MSG);
            }
            // A nested block gets no lock, no new connection and no commit of its own; its work is
            // committed or rolled back with the outermost transaction.
            setCurrentTransaction(txn);
            try {
                // Set on the inner transaction so that a call nested one level deeper passes the
                // same started and finished checks against it.
                txn.startedTxBlock = true;
                result = txn.txBlock.run(txn.txMediator);
            } finally {
                txn.finishedTxBlock = true;
                // Restores the outer transaction as current even when the block throws, so later
                // nested calls in the outer block use the right transaction.
                setCurrentTransaction(txn.outerTxn);
            }
        }
        return result;
    }

    private Lock getExclusiveLock() {
        Lock lock= parallelOrExclusiveLock.writeLock();
        return lock;
    }

    private Lock getParallelLock() {
        Lock lock= parallelOrExclusiveLock.readLock();
        return lock;
    }
    
    private static void tryLock(Lock lock, int ms) throws InternalRepositoryException {
        try {
            // The timeout is wrapped in an InternalRepositoryException and the message carries the
            // wait in milliseconds.
            if (!lock.tryLock(ms, TimeUnit.MILLISECONDS)) {
                throw new InternalRepositoryException(new TimeoutException(NLS.bind(UNABLE_TO_GET_LOCK_MSG, ms)));
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again before throwing, so code higher up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new InternalRepositoryException(INTERRUBPTED_WAITINGFOR_LOCK_MSG);
        }
    }

    // Base of the transaction kinds. An outermost instance owns the pool, the mediator and a new
    // Status. A nested instance shares the outer mediator and status and leaves mediatorPool null,
    // so it must not call startTransaction, finishTransaction or failed.
    private static abstract class Transaction<E> {
        protected final RepositoryDatabase database;
        protected final RdbMediatorPool mediatorPool;
        protected final IRepositoryRunnable<E> txBlock;
        protected final Transaction outerTxn;
        protected final Status status;
        protected IRdbRepositoryDataMediator txMediator;
        protected Connection txConnection;
        /**
         * Set by run() or by the nested branch of runTransaction just before the block starts;
         * read only by inner transactions to check that the block is running.
         */
        private boolean startedTxBlock = false;
        /**
         * Set when the block ends, normally or not, so an inner transaction started later on the
         * thread is rejected.
         */
        private volatile boolean finishedTxBlock = false;
        
        /**
         * The database and block must be non-null. An outer transaction must belong to the same
         * database and must already hold a mediator, which means its startTransaction has run.
         */
        protected Transaction(RepositoryDatabase database, Transaction outerTxn, IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
            if (database == null) {
                throw new IllegalArgumentException();
            }
            if (txBlock == null) {
                throw new IllegalArgumentException();
            }
            this.txBlock = txBlock;
            this.database = database;
            if (outerTxn != null) {
                if (database != outerTxn.database) {
                    throw new IllegalArgumentException();
                }
                if (outerTxn.txMediator == null) {
                    throw new IllegalArgumentException();
                }
                Class innerTxnClass = getClass();
                Class outerTxnClass = outerTxn.getClass();
                // The inner class must be the outer class or a subclass of it. The chain is
                // WriteExclusive, then Write, then Read, then ReadUncommitted, so each kind may
                // hold itself and the kinds after it.
                if (!outerTxnClass.isAssignableFrom(innerTxnClass)) {
                    throw new TransactionNestingException(NLS.bind(INNER_TX_CANNOT_BE_NESTED_MSG, innerTxnClass.getName(), outerTxnClass.getName()));
                }
                this.outerTxn = outerTxn;
                mediatorPool = null;
                txMediator = outerTxn.txMediator;
                status = outerTxn.status;
            } else {
                mediatorPool = database.mediatorPool;
                this.outerTxn = null;
                // Passes this while it is still being built; Status reads only getType() from it.
                status = new Status(database.getScheduler(), this);
            }
        }
        
        public Status getStatus() {
            return status;
        }

        public abstract byte getType();
        
        public void startTransaction() throws TeamRepositoryException {
                boolean prepared = false;
                try {
                    // Borrows a mediator from the pool and uses its connection for the whole
                    // outermost transaction.
                    txMediator = mediatorPool.getMediator();
                    txConnection = txMediator.getTxConnection();
                    if (logger.isDebugEnabled()) {
                        String msg = NLS.bind(TX_BEGINNING_MSG, this.getClass().getName(), txConnection.hashCode());
                        logger.debug(msg);
                    }
                    // Warnings left from an earlier user of the connection are cleared, so
                    // logWarnings reports only this transaction's warnings.
                    txConnection.clearWarnings();
                    prepareConnection();
                    prepared = true;
                } catch (SQLException e) {
                    throw new TeamRepositoryException(FAILED_TXN_MODE_MSG, e);
                } finally {
                    // Any failure here, checked or not, discards the mediator without a rollback
                    // attempt, because the connection may not be in a usable state.
                    if (!prepared) {
                        failed(true);
                    }
                }
        }
        
        protected abstract void prepareConnection() throws SQLException, InternalRepositoryException;

        /**
         * Runs the outermost block and turns the exception types into the form callers expect. Any
         * failure, including unchecked exceptions that are not caught here, rolls back through
         * failed(false).
         */
        public E run() throws TeamRepositoryException {
            boolean completed = false;
            try {
                startedTxBlock = true;
                E result = txBlock.run(txMediator);
                completed = true;
                return result;
            } catch (UncheckedRepositoryException e) {
                TeamRepositoryException tre = e.getCause();
                throw tre;
            } catch (StaleDataException e) {
                throw e;
            } catch (TeamRepositoryException e) {
                logger.debug(NLS.bind(TX_FAILED_TO_COMPLETE_MSG, e));
                throw e;
            } finally {
                finishedTxBlock = true;
                if (!completed) {
                    failed(false);
                }
            }
        }

        /**
         * Commits or rolls back through completeTransaction and then gives the mediator back to
         * the pool. Only a fully successful path reaches the release at the end; on a failure the
         * finally block rolls back through failed(false).
         */
        public void finishTransaction() throws TeamRepositoryException {
            try {
                if (logger.isDebugEnabled()) {
                    String msg = NLS.bind(TX_COMPLETING_MSG, this.getClass().getName(), txConnection.hashCode());
                    logger.debug(msg);
                }
                // The hook runs before commit, while the status is not done, so it can still queue
                // post-outermost tasks or abort the commit by throwing.
                notifyOfPrepareToComplete();
                completeTransaction();
                notifyOfCompletedSuccessfully();
                try {
                    logWarnings();
                } catch (SQLException e) {
                    logger.error(FAILED_TO_LOG_SQL_MSG, e);
                }
                // Clearing the connection marks success for the finally block below; if anything
                // above throws, it stays set and triggers failed(false).
                txConnection = null;
            } catch (SQLException e) {
                try {
                    logWarnings();
                } catch (SQLException e1) {
                    logger.error(FAILED_TO_LOG_SQL_MSG, e1);
                }
                throw new TeamRepositoryException(FAILED_TO_COMPLETE_TX_MSG, e);
            } catch (UncheckedRepositoryException e) {
                try {
                    logWarnings();
                } catch (SQLException e1) {
                    logger.error(FAILED_TO_LOG_SQL_MSG, e1);
                }
                TeamRepositoryException tre = e.getCause();
                throw tre;
            } finally {
                if (txConnection != null) {
                    failed(false);
                }
            }
            mediatorPool.releaseMediator(txMediator);
            txMediator = null;
        }
        
        private void logWarnings() throws SQLException {
            // Warnings are read only when debug logging is on, and the whole chain is walked
            // through getNextWarning.
            if (logger.isDebugEnabled() && (txConnection != null)) {
                SQLWarning warning = txConnection.getWarnings();
                while (warning != null) {
                    logger.debug(NLS.bind(SQLWARNING_MSG, warning.getLocalizedMessage()));
                    warning = warning.getNextWarning();
                }
            }
        }
        
        protected abstract void completeTransaction() throws SQLException, TeamRepositoryException;
        
        /**
         * Runs after the lock is released and before the thread-local is cleared.
         */
        public void postProcess() throws TeamRepositoryException {
            ContentService.cleanupTempStorage();
        }
        
        /**
         * Cleans up after a failed outermost transaction. The status is set to FALSE first, which
         * runs the queued tasks, then the connection is rolled back and the mediator is returned.
         * With discard true, or when the rollback throws, the mediator is dropped from the pool
         * instead of released.
         */
        private void failed(boolean discard) {
            // call ending + successful marks as done cleanly, just call complete
            getStatus().txnComplete();
            notifyOfFailed();
            if (txConnection != null && !discard) {
                try {
                    if (RepositoryDatabase.logger.isDebugEnabled()) {
                        RepositoryDatabase.logger.debug(ROLLBACK_MARKER);
                    }
                    // Rollback is called only when auto-commit is off, which prepareConnection
                    // sets for every kind.
                    if (!txConnection.getAutoCommit()) {
                        txConnection.rollback();
                    }
                    else {
                        new Object();
                    }
                } catch (Exception e) {
                    // the connection could not be rolled back, so the mediator is discarded
                    discard = true;
                }
            }
            try {
                if (txMediator != null) {
                    // The mediator is told about the rollback before it leaves this transaction,
                    // whether it is released or discarded.
                    txMediator.rolledBack();
                    if (discard) {
                        mediatorPool.discardMediator(txMediator);
                    } else {
                        mediatorPool.releaseMediator(txMediator);
                    }
                    // Cleared so that a later failed() or release on this transaction does not
                    // reach the same mediator.
                    txMediator = null;
                }
            } catch (TeamRepositoryException e) {
                // ignored
            }
        }
        
        /**
         * Same rule as Status.done(): only type 4 is writable.
         */
        public boolean isReadOnly() {
            boolean readOnly = getType() != 4;
            return readOnly;
        }
        
        /**
         * Called after the RepositoryRunnable.run() has been run and before the commit transaction code is called, but while
         * tasks are still allowed to be queued. Any exceptions thrown is a failure to commit
         * @throws TeamRepositoryException if any error occurs preventing a commit
         */
        protected void notifyOfPrepareToComplete() throws TeamRepositoryException {
            // do nothing
        }
        
        /** Called after the transaction has completed without exceptions */
        protected void notifyOfCompletedSuccessfully() {
            // do nothing
        }
        
        /**
         * Called from failed() after the status is done and before the rollback; the default does
         * nothing.
         */
        protected void notifyOfFailed() {
            // do nothing
        }
    }
    
    // Writable transaction with read-committed isolation that commits at the end. runExclusive
    // runs it under the write side of the lock, and its class sits first in the nesting chain, so
    // every other kind may be nested inside it.
    private static class WriteExclusiveTransaction<E> extends Transaction<E> {
        protected WriteExclusiveTransaction(RepositoryDatabase database, Transaction outerTxn, IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
            super(database, outerTxn, txBlock);
        }

        @Override
        protected void prepareConnection() throws SQLException, InternalRepositoryException {
            txConnection.setAutoCommit(false);
            txConnection.setReadOnly(false);
            // The isolation value comes from the database provider reached through the current
            // thread's transaction, so this must run after runTransaction has set the
            // thread-local.
            txConnection.setTransactionIsolation(RepositoryDatabase.getCurrentDatabase().getDbProvider().readCommitted());
        }

        @Override
        protected void completeTransaction() throws SQLException, TeamRepositoryException {
            if (RepositoryDatabase.logger.isDebugEnabled()) {
                RepositoryDatabase.logger.debug(COMMIT_MARKER);
            }
            // preCommitNotify runs before the status is marked ending; postCommitNotify runs only
            // if the commit did not throw, because an exception skips it.
            txMediator.preCommitNotify();
            try {
                // mark the end of the transaction before committing
                getStatus().txnEnding();
                txConnection.commit();
                getStatus().txnSucceeded();
            } finally {
                // If commit throws, this sets the status to FALSE before the SQLException reaches
                // finishTransaction, which then rolls back through failed(false).
                getStatus().txnComplete();
            }
            txMediator.postCommitNotify();
        }

        @Override
        public byte getType() {
            return 4;
        }
    }
    // Same behaviour and type as the exclusive kind, but runInTransaction runs it under the read
    // side of the lock. Its class comes after the exclusive kind in the chain, so runExclusive
    // cannot be nested inside it.
    private static class WriteTransaction<E> extends WriteExclusiveTransaction<E> {
        protected WriteTransaction(RepositoryDatabase database, Transaction outerTxn, IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
            super(database, outerTxn, txBlock);
        }
        @Override
        public byte getType() {
            return 4;
        }
    }

    // Read-only transaction that always rolls back at the end, since nothing it does is meant to
    // persist. It extends the write classes only for the nesting chain, so a write block cannot be
    // nested inside it.
    private static class ReadTransaction<E> extends WriteTransaction<E> {
        protected ReadTransaction(RepositoryDatabase database, Transaction outerTxn, IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
            super(database, outerTxn, txBlock);
        }
        @Override
        protected void prepareConnection() throws SQLException, InternalRepositoryException {
            // Warnings are cleared here as well as in startTransaction, after read-only has been
            // set.
            txConnection.setReadOnly(true);
            txConnection.clearWarnings();
            txConnection.setAutoCommit(false);
            txConnection.setTransactionIsolation(RepositoryDatabase.getCurrentDatabase().getDbProvider().readCommitted());
        }
        @Override
        protected void completeTransaction() throws SQLException {
            if (RepositoryDatabase.logger.isDebugEnabled()) {
                RepositoryDatabase.logger.debug(ROLLBACK_MARKER);
            }
            try {
                // mark the end of the transaction before rolling back
                getStatus().txnEnding();
                // A successful read ends with a rollback, and the status is still set to TRUE. A
                // tasks' succeeded flag therefore means the transaction ended without error, not
                // that data was committed.
                if (!txConnection.getAutoCommit()) {
                    txConnection.rollback();
                }
                getStatus().txnSucceeded();
            } finally {
                getStatus().txnComplete();
            }
            // Reached only when the rollback did not throw; on a failure finishTransaction's
            // failed(false) notifies the mediator instead.
            txMediator.rolledBack();
        }
        @Override
        public byte getType() {
            return 2;
        }
    }
    
    // Read-only transaction at the provider's read-uncommitted isolation. It inherits the
    // rollback-on-complete behaviour and, as the last class in the nesting chain, can only contain
    // further read-uncommitted transactions.
    private static class ReadUncommittedTransaction<E> extends ReadTransaction<E> {
        protected ReadUncommittedTransaction(RepositoryDatabase database, Transaction outerTxn, IRepositoryRunnable<E> txBlock) throws TeamRepositoryException {
            super(database, outerTxn, txBlock);
        }
        @Override
        protected void prepareConnection() throws SQLException, InternalRepositoryException {
            txConnection.setAutoCommit(false);
            txConnection.setReadOnly(true);
            txConnection.setTransactionIsolation(RepositoryDatabase.getCurrentDatabase().getDbProvider().readUncommitted());
        }
        @Override
        public byte getType() {
            return 8;
        }
    }
 
    // Holds one queued post-outermost task and the contributor captured when it was queued; done()
    // reads these fields to call the scheduler.
    private static class Task {
        private final String componentId;
        private final String taskId;
        private final EObject[] parameters;
        private final String contributorId;
        private final UUID contributorHandle;
        
        public Task(String componentId, String taskId, EObject[] parameters, String contributorId, UUID contributorHandle) {
            this.componentId = componentId;
            this.taskId = taskId;
            this.parameters = parameters;
            this.contributorHandle = contributorHandle;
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
        
        
    } 
}
