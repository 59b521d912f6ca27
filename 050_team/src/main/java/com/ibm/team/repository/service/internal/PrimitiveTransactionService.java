/*
 * Runs repository work inside database transactions by handing it to a RepositoryDatabase.
 * activate builds that instance from the connection pool, time, distributed operation, messaging
 * and counter services plus two pool settings. Nearly every public method forwards to that one
 * instance, so all of them need activate to have run and deactivate not yet to have cleared it.
 * Callers passing a plain ITransactionRunnable have it wrapped into an IRepositoryRunnable first.
 * A volatile cache remembers whether the database uses row versioning, so the schema probe
 * normally runs once per activation.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.jfs.app.distributed.IMqttService;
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

@ServiceName("Primitive Transaction Service")
@ServiceDescription("Provides support for executing repository updates within transactions. " +
		"See <link>repository:com.ibm.team.repository.service.IPrimitiveTransactionService</link> " +
		"and <link>repository:com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService</link>. " +
		"See also TransactionService.")
@ServiceMotivation("Needed to support atomic updates to multiple repository items")
@Comment("Transaction support for repository item updates")
@ArchitecturalComment("TBD")
@Visibility("internal")
public class PrimitiveTransactionService extends AbstractService implements IPrimitiveTransactionService, IInternalPrimitiveTransactionService {

	/**
	 * Config key for the maximum entry count handed to RepositoryDatabase as its pool size.
	 */
	private static final String POOL_SIZE = "rdb.mediator.pool.size";

	/**
	 * Config key for the number of milliseconds the pool may wait, also handed to
	 * RepositoryDatabase.
	 */
	private static final String WAIT_MS = "rdb.mediator.pool.wait";

	/**
	 * Null until activate succeeds and again after deactivate; methods that forward to it throw
	 * NullPointerException in between.
	 */
	private RepositoryDatabase repositoryDatabase;

	// cached row versioning state: 0 = not yet checked, 1 = not versioned, 2 = versioned
	private volatile int hasRowVersioning;

	@Override
	protected void activate() {
		ICounterService counterService = getService(IStateCacheCounterService.class);
		IComponentMetadataProviderManagerService cmpms = getService(IComponentMetadataProviderManagerService.class);
		IConnectionPoolService connectionService = getService(IConnectionPoolService.class);
		IDistributedOperationService distributedOperationService = getService(IDistributedOperationService.class);
		ITimeService timeService = getService(ITimeService.class);
		IMqttService mqttService = getService(IMqttService.class);
		int maxEntries = getIntegerConfigProperty(POOL_SIZE);
		int maxWaitMs = getIntegerConfigProperty(WAIT_MS);
		// Item type lookups get the same pool and metadata services before the database is built,
		// and deactivate clears them again with nulls.
		ItemTypesToDBIDs.INSTANCE.setState(connectionService, cmpms);
		try {
			// Passing this lets the database call back into the service; a construction failure is
			// rethrown unchecked, so it propagates out of activate instead of leaving the field
			// silently null.
			repositoryDatabase = new RepositoryDatabase(cmpms, maxEntries, maxWaitMs, counterService, connectionService, distributedOperationService, timeService, this, mqttService);
		} catch (TeamRepositoryException tre) {
			throw new RuntimeException(tre);
		}
	}
	
	@Override
	protected void deactivate() {
		// Teardown mirrors activate: shared lookup state is cleared first, then the database is
		// stopped and dropped, so a later activate starts from a fresh instance.
		ItemTypesToDBIDs.INSTANCE.setState(null, null);
		if (repositoryDatabase != null) {
			repositoryDatabase.stop();
			repositoryDatabase = null;
		}
		// Resetting to 0 forces the first isDBRowVersioned call after reactivation to query the
		// database again.
		hasRowVersioning = 0;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService#queuePostOutermostTransactionSyncExecutor(com.ibm.team.repository.service.internal.IPostOutermostTransactionSyncExecutor)
	 */
	@Override
	public void queuePostOutermostTransactionSyncExecutor(IPostOutermostTransactionSyncExecutor executor){
		getRepositoryDatabase().queuePostOutermostTransactionSyncExecutor(executor);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService#getCurrentTransactionStatus()
	 */
	@Override
	public ITransactionStatus getCurrentTransactionStatus(){
		return getRepositoryDatabase().getCurrentTransactionStatus();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService#currentTransactionType()
	 */
	@Override
	public int currentTransactionType() {
		return getRepositoryDatabase().currentTransactionType();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService#outermostTransactionType()
	 */
	@Override
	public int outermostTransactionType() {
		return getRepositoryDatabase().outermostTransactionType();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.IPrimitiveTransactionService#checkValidTransaction(int)
	 */
	@Override
	public final void checkValidTransaction(int validTxnMask) {
		// The current type and the mask are bit sets: with type 2, mask 3 passes because 2 & 3 =
		// 2, while mask 1 throws because 2 & 1 = 0. A type of 0 fails every mask.
		int txnType = getRepositoryDatabase().currentTransactionType();
		if ((txnType & validTxnMask) != 0)
			return;
		throw new IllegalStateException("Illegal transaction in progress for service method call.");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.IPrimitiveTransactionService#runInTransaction(boolean, com.ibm.team.repository.service.ITransactionRunnable)
	 */
	@Override
    public final <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> block) throws TeamRepositoryException {
		// The wrapper drops the mediator, so the block runs in whatever transaction the database
		// opens for it.
		IRepositoryRunnable<T> runnable = createRepositoryRunnable(block);
	    final T result = runInTransaction(readOnly, runnable);
	    return result;
    }

	@Override
    public <E> E runInTransaction(boolean readOnly, IRepositoryRunnable<E> block)
            throws TeamRepositoryException {
	    // Reads the field directly rather than through getRepositoryDatabase; it is the same
	    // instance either way.
	    final E result = repositoryDatabase.runInTransaction(readOnly, block);
	    return result;
    }

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService#runReadUncommittedTransaction(com.ibm.team.repository.service.ITransactionRunnable)
	 */
	@Override
	public final <T> T runReadUncommittedTransaction(ITransactionRunnable<T> block) throws TeamRepositoryException {
		IRepositoryRunnable<T> runnable = createRepositoryRunnable(block);
	    final T result = runReadUncommittedTransaction(runnable);
	    return result;
    }

	@Override
    public <E> E runReadUncommittedTransaction(IRepositoryRunnable<E> block)
            throws TeamRepositoryException {
		final E result = getRepositoryDatabase().runInReadUncommittedTransaction(block);
	    return result;
    }

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService#runInNewTransaction(boolean, com.ibm.team.repository.service.ITransactionRunnable)
	 */
	@Override
	public <T> T runInNewTransaction(final boolean readOnly, ITransactionRunnable<T> block) throws TeamRepositoryException {
		final IRepositoryRunnable<T> runnable = createRepositoryRunnable(block);
		// The work runs inside the pool service's withNewConnection callback, and whatever the
		// block returns comes back through withNewConnection as this method's result.
		return getConnectionPoolService().withNewConnection(new IConnectionRunnable<T>() {

			@Override
            public T run(Connection txConnection) throws TeamRepositoryException {
				//create a new transaction on a new connection
				final T result = repositoryDatabase.runInNewTransaction(readOnly, runnable);
			    return result;
            }
		});
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService#runExclusive(com.ibm.team.repository.service.internal.IRepositoryRunnable)
	 */
	@Override
	public <E> E runExclusive(IRepositoryRunnable<E> runnable) throws TeamRepositoryException {
		final E result = getRepositoryDatabase().runExclusive(runnable);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService#getEarliestWriteTransactionStartTime()
	 */
	@Override
	public long getEarliestWriteTransactionStartTime() {
		return repositoryDatabase.getEarliestWriteTransactionStartTime();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService#isDBRowVersioned()
	 */
	@Override
	public boolean isDBRowVersioned() throws TeamRepositoryException {
		// Reads the volatile field once so the switch works on a single value even if another
		// thread updates it meanwhile.
		int rv = hasRowVersioning;
		switch(rv) {
		case 0: {
			// First call: a read-only transaction asks the provider whether the transaction's
			// connection is row versioned, and an SQLException becomes a wrapped internal
			// TeamRepositoryException.
			boolean r = runInTransaction(true, new IRepositoryRunnable<Boolean>() {

				@Override
                public Boolean run(IRepositoryDataMediator txMediator)
                        throws TeamRepositoryException {
					// The cast requires the mediator handed in to be the relational one; any other
					// mediator throws ClassCastException.
					IRdbRepositoryDataMediator m = (IRdbRepositoryDataMediator) txMediator;
					try {
						return m.getProvider().isRowVersioned(m.getTxConnection());
					} catch (SQLException e) {
						throw TeamRepositoryExceptionHelper.wrapInternalException(e);
					}				
                }});
			// Caches 2 for versioned and 1 for not; two threads that both saw 0 each run the query
			// and each store their own answer.
			hasRowVersioning = r ? 2 : 1;
			return r;
		}
		case 1:
			return false;
		// Besides 0 and 1, only 2 is ever stored, so this branch means versioned.
		default:
			return true;
		}
    }
	
	/**
	 * Adapts a no-argument ITransactionRunnable to the mediator-taking form the database expects;
	 * the block's result and exceptions pass straight through.
	 */
	private <T> IRepositoryRunnable<T> createRepositoryRunnable(final ITransactionRunnable<T> block) {
	    IRepositoryRunnable<T> runnable = new IRepositoryRunnable<T>() {
			@Override
			public T run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return block.run();
			}
		};
	    return runnable;
    }
	
	/**
	 * @return the repositoryDatabase
	 */
	@Override
	public RepositoryDatabase getRepositoryDatabase() {
		return repositoryDatabase;
	}

	/**
	 * @return the connectionPoolService
	 */
	private IConnectionPoolService getConnectionPoolService() {
		// Looked up afresh on every call rather than kept from activate.
		return getService(IConnectionPoolService.class);
	}
}
