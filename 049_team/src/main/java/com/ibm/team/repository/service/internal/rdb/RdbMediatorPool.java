package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.util.PerformanceDataCollector;

import java.sql.Connection;

/**
 * Creates and services requests for mediators and associated connections.
 */
public class RdbMediatorPool extends AbstractPool {
    
    /**
     * Names this pool when passed to AbstractPool.
     */
    private static final String RDB_MEDIATOR_POOL_NAME = "RDB mediator pool"; //$NON-NLS-1$

    static final String TIME_OUT_MSG = Messages.getServerString("RdbMediatorPool.timeOutOccurred"); //$NON-NLS-1$
    static final String NOT_ACTIVE_MSG = Messages.getServerString("RdbMediatorPool.notActive"); //$NON-NLS-1$

    private IConnectionPool connectionPool;
    private TransactionalCurrentStateCache currentCache;
    private TransactionalStateCache stateCache;

    private PerformanceDataCollector pdc;

    private IComponentMetadataProviderManagerService cmpms;

    /**
     * Volatile because releaseMediator and createEntry read it without holding the pool lock, and
     * they must see a deactivate made on another thread.
     */
    private volatile boolean active = true;

    /**
     * Create a new instance
     * 
     * @param cmpms the metadata provider manager
     * @param maxEntires max number of entries to create
     * @param maxWaitMs the max amount to wait when a timeout is requested
     * @param counterService used for tracking performance
     * @param connectionService service which manages database accesses
     */
    public RdbMediatorPool(IComponentMetadataProviderManagerService cmpms, int maxEntires, int maxWaitMs, ICounterService counterService, IConnectionPoolService connectionService) {
        super(maxEntires, maxWaitMs, RDB_MEDIATOR_POOL_NAME);
        
        this.cmpms = cmpms;
        connectionPool = connectionService.getConnectionPool();
        currentCache = new TransactionalCurrentStateCache(cmpms, counterService);
        stateCache = new TransactionalStateCache(cmpms, counterService);
    }
    
    /**
     * Prevents any new requests from creating new entries and flushes the pool.
     * A subsequent call to {@link #deactivate()} will have no effect.
     */
    void deactivate() {
        // The check and the flush happen under the pool lock, so two calls running at the same
        // time flush only once.
        synchronized (this) {
            if (!active) return;
            active = false;

            super.flushAll();
        }
    }
    
    /**
     * Overridden to create a new RdbRepositoryDataMediator
     */
    @Override
    protected Object createEntry() throws TeamRepositoryException {
        
        // Once the pool is deactivated it never creates a mediator again. Callers get an exception
        // instead of a new connection.
        if (!active) {
            String name = RdbMediatorPool.class.getCanonicalName();
            String msg = NLS.bind(NOT_ACTIVE_MSG, name);
            throw new TeamRepositoryException(msg);
        }

        // Each new mediator takes its own connection from the connection pool. discardMediator
        // gives that connection up again.
        Connection conn = connectionPool.getConnection();
       IRdbRepositoryDataMediator m = new RdbRepositoryDataMediator(this.cmpms, conn, currentCache, stateCache);
        if (pdc != null) {
            // if enabled then apply performance data collector to newly created mediator.
            m = (IRdbRepositoryDataMediator) pdc.wrapObject(m);
        }
        return m;
    }
    
    /** 
     * Obtain a mediator from the pool.
     * 
     * @throws TeamRepositoryException thrown if time out occurs waiting for pool entry or pool is inactive
     */
	public IRdbRepositoryDataMediator getMediator()
			throws TeamRepositoryException {
		// A null entry means the wait for a free entry ran out after maxWaitMs.
		IRdbRepositoryDataMediator m = (IRdbRepositoryDataMediator) super.getEntry();
        if (m == null) {
            throw new TeamRepositoryException(TIME_OUT_MSG); // time out occurred
        } else {
            return m;
        }
	}

	public void releaseMediator(IRdbRepositoryDataMediator mediator)
			throws InternalRepositoryException {
	    // After deactivation a released mediator is not pooled again, so it and its connection are
	    // discarded.
	    if (active) {
	        super.releaseEntry(mediator);
	    } else {
	        discardMediator(mediator);
	    }
	}

	
    /** Discard the mediator and its transaction connection. */
    public void discardMediator(IRdbRepositoryDataMediator mediator)
			throws InternalRepositoryException {
    	// The connection is detached before the entry is discarded and is then discarded through
    	// the connection pool. A mediator without a transaction connection is discarded on its
    	// own.
    	Connection conn = mediator.getTxConnection();
    	mediator.setTxConnection(null);
    	super.discardEntry(mediator);
    	if (conn != null)
    	    connectionPool.discardConnection(conn);
	}

    /**
     * Obtain the metadata provider service component
     * 
     * @return metadata provider,
     */
    public IComponentMetadataProviderManagerService getMetadataProviderManagerService() {
        return cmpms;
    }
}
