/*
 * Runs caller-supplied blocks inside database transactions by delegating to a RepositoryDatabase
 * built in activate and torn down in deactivate, so the other methods rely on activate having run
 * first. Plain ITransactionRunnable blocks are wrapped as IRepositoryRunnable adapters that ignore
 * the mediator, then passed to the same RepositoryDatabase entry points used for mediator-aware
 * blocks. Transaction-type queries and checks read the current transaction state from that
 * database. Whether the database uses row versioning is asked once through a read-only transaction
 * and cached in a volatile field until deactivation.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IPrimitiveTransactionService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IStateCacheCounterService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IConnectionRunnable;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Service layer primitives for running various transactional blocks.
 */
public class PrimitiveTransactionService extends AbstractService implements IPrimitiveTransactionService, IInternalPrimitiveTransactionService {
    /**
     * Config property key read in activate as the maximum pool size handed to RepositoryDatabase.
     */
    private static final String POOL_SIZE = "rdb.mediator.pool.size";

    /**
     * Config property key read in activate as the maximum wait in milliseconds handed to
     * RepositoryDatabase.
     */
    private static final String WAIT_MS = "rdb.mediator.pool.wait";

    private RepositoryDatabase repositoryDatabase;

    /**
     * Cached row-versioning answer: 0 means not yet asked, 1 means no, 2 means yes; volatile so a
     * value written by one thread is seen by others without locking.
     */
    private volatile int hasRowVersioning;

    @Override
    protected void activate() {
        ICounterService counterService = getService(IStateCacheCounterService.class);
        IComponentMetadataProviderManagerService cmpms = getService(IComponentMetadataProviderManagerService.class);
        IConnectionPoolService connectionService = getService(IConnectionPoolService.class);
        final IDistributedOperationService distributedOperationService = getService(IDistributedOperationService.class);
        final ITimeService timeService = getService(ITimeService.class);
        int maxEntries = getIntegerConfigProperty(POOL_SIZE);
        int maxWaitMs = getIntegerConfigProperty(WAIT_MS);
        // ItemTypesToDBIDs is a shared singleton, so it is given the pool and metadata services
        // before the database is built and cleared again in deactivate.
        ItemTypesToDBIDs.INSTANCE.setState(connectionService, cmpms);
        try {
            this.repositoryDatabase = new RepositoryDatabase(cmpms, maxEntries, maxWaitMs, counterService, connectionService, distributedOperationService, timeService, this);
        } catch (TeamRepositoryException e) {
            // activate cannot declare TeamRepositoryException, so a failed construction is
            // rethrown unchecked and repositoryDatabase stays unset.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void deactivate() {
        // Undoes activate in reverse: the singleton state is cleared first, then the database is
        // stopped and dropped.
        ItemTypesToDBIDs.INSTANCE.setState(null, null);
        if (this.repositoryDatabase != null) {
            this.repositoryDatabase.stop();
            this.repositoryDatabase = null;
        }
        // Resetting to 0 makes isDBRowVersioned query again after a later reactivation instead of
        // reusing the old answer.
        hasRowVersioning = 0;
    }

    @Override
    public void queuePostOutermostTransactionSyncExecutor(IPostOutermostTransactionSyncExecutor executor) {
        getRepositoryDatabase().queuePostOutermostTransactionSyncExecutor(executor);
    }

    @Override
    public ITransactionStatus getCurrentTransactionStatus() {
        return getRepositoryDatabase().getCurrentTransactionStatus();
    }

    @Override
    public int currentTransactionType() {
        return getRepositoryDatabase().currentTransactionType();
    }

    @Override
    public int outermostTransactionType() {
        return getRepositoryDatabase().outermostTransactionType();
    }

    @Override
    public final void checkValidTransaction(int validTxnMask) {
        // The mask is a bitwise OR of allowed types; e.g. mask 0b0110 accepts current type 0b0100
        // since the AND is nonzero, but rejects 0b0001, whose AND is 0 and leads to the exception.
        int txnType = getRepositoryDatabase().currentTransactionType();
        if ((txnType & validTxnMask) != 0)
            return; // Valid transaction type.
        throw new IllegalStateException("Illegal transaction in progress for service method call.");
    }

    @Override
    public final <T> T runInTransaction(boolean readOnly, final ITransactionRunnable<T> block) throws TeamRepositoryException {
        // The plain block is adapted and sent through the mediator-aware overload so both variants
        // share one path.
        IRepositoryRunnable<T> runnable = createRepositoryRunnable(block);
        return runInTransaction(readOnly, runnable);
    }
    
    @Override
    public <E> E runInTransaction(boolean readOnly, IRepositoryRunnable<E> block) throws TeamRepositoryException {
        return repositoryDatabase.runInTransaction(readOnly, block);
    }

    @Override
    public final <T> T runReadUncommittedTransaction(final ITransactionRunnable<T> block) throws TeamRepositoryException {
        IRepositoryRunnable<T> runnable = createRepositoryRunnable(block);
        return runReadUncommittedTransaction(runnable);
    }

    @Override
    public <E> E runReadUncommittedTransaction(IRepositoryRunnable<E> block) throws TeamRepositoryException {
        return getRepositoryDatabase().runInReadUncommittedTransaction(block);
    }

    @Override
    public <T> T runInNewTransaction(final boolean readOnly, final ITransactionRunnable<T> block) throws TeamRepositoryException {
        final IRepositoryRunnable<T> runnable = createRepositoryRunnable(block);
        // withNewConnection brackets the call, and the inner runnable runs the adapted block
        // through runInNewTransaction and returns its result.
        return getConnectionPoolService().withNewConnection(new IConnectionRunnable<T>() {
            @Override
            public T run(Connection txConnection) throws TeamRepositoryException {
                return repositoryDatabase.runInNewTransaction(readOnly, runnable);
            }
        });
    }

    @Override
    public <E> E runExclusive(IRepositoryRunnable<E> block) throws TeamRepositoryException {
        return getRepositoryDatabase().runExclusive(block);
    }

    @Override
    public long getEarliestWriteTransactionStartTime() {
        return this.repositoryDatabase.getEarliestWriteTransactionStartTime();
    }

	@Override
	public boolean isDBRowVersioned() throws TeamRepositoryException {
		// Reading the volatile once into a local keeps the switch consistent even if another
		// thread writes the field meanwhile.
		int rv = hasRowVersioning;
		switch (rv) {
		case 0:
			// Only while the cache is 0 is the provider asked, inside a read-only transaction; two
			// threads arriving together may both query, which just repeats the same lookup.
			boolean r = (runInTransaction(true, new IRepositoryRunnable<Boolean>() {
				@Override
                public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					// The cast assumes the mediator is the RDB implementation, since both the
					// provider and the transaction connection come from it.
					IRdbRepositoryDataMediator m = (IRdbRepositoryDataMediator)txMediator;
					try {
						return m.getProvider().isRowVersioned(m.getTxConnection());
					} catch (SQLException e) {
						// SQLException does not fit run's signature, so it is wrapped as a
						// TeamRepositoryException.
						throw TeamRepositoryExceptionHelper.wrapInternalException(e);
					}
				}
			})).booleanValue();
			// Storing 2 for true and 1 for false keeps 0 meaning unknown; e.g. a versioned
			// database stores 2, and later calls return true through the default branch.
			hasRowVersioning = r ? 2 : 1;
			return r;
		case 1:
			return false;
		default:
			return true;
		}
	}

    private <T> IRepositoryRunnable<T> createRepositoryRunnable(final ITransactionRunnable<T> block) {
        // The adapter discards the mediator argument, so a plain block cannot reach the
        // transaction's connection through it.
        return new IRepositoryRunnable<T>() {
            @Override
            public T run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                return block.run();
            }
        };
    }
    
    @Override
    public RepositoryDatabase getRepositoryDatabase() {
        return this.repositoryDatabase;
    }

    private IConnectionPoolService getConnectionPoolService() {
        // Looked up on each call rather than kept from activate.
        return getService(IConnectionPoolService.class);
    }
}
