package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.util.PerformanceDataCollector;

/**
 * Pool of repository data mediators. Every mediator it creates shares the same current-state cache
 * and state cache.
 */
public class RdbMediatorPool extends AbstractPool<IRdbRepositoryDataMediator> {
    private static final String RDB_MEDIATOR_POOL_NAME = "RDB mediator pool";
    private static final String ENABLE_COUNTERS_PROPERTY = "com.ibm.team.repository.cluster.enableMapCounters";
    static final String TIME_OUT_MSG = Messages.getServerString("RdbMediatorPool.timeOutOccurred");
    static final String NOT_ACTIVE_MSG =  Messages.getServerString("RdbMediatorPool.notActive"); //$NON-NLS-1$
    private AbstractTransactionalCurrentStateCache currentCache;
    private TransactionalStateCache stateCache;
    private PerformanceDataCollector pdc;
    private IComponentMetadataProviderManagerService cmpms;
    /**
     * Volatile so createEntry and releaseMediator see deactivation without holding the pool lock.
     */
    private volatile boolean active = true;

    public RdbMediatorPool(IComponentMetadataProviderManagerService cmpms, int maxEntires, int maxWaitMs, ICounterService counterService, IDistributedOperationService distributedOperationService) throws TeamRepositoryException {
        super(maxEntires, maxWaitMs, RDB_MEDIATOR_POOL_NAME);

        this.cmpms = cmpms;

        // Counters reach the caches only when this system property is set to true. Otherwise the
        // caches get null.
        counterService = Boolean.getBoolean(ENABLE_COUNTERS_PROPERTY) ? counterService : null;
        stateCache = new TransactionalStateCache(cmpms, counterService, false);
        // The current-state cache type is chosen once, at construction, from the server's
        // configuration awareness.
        if (SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            currentCache = new TransactionalConfigurationAwareCurrentStateCache(cmpms, counterService, distributedOperationService, stateCache);
        } else {
            currentCache = new TransactionalCurrentStateCache(cmpms, counterService, distributedOperationService, stateCache);
        }
    }

    /**
     * Deactivates this pool. Pooled mediators are flushed, mediators released afterwards are discarded
     * and no new mediators can be created. 
     */
    void deactivate() {
        // Synchronized so the check and the flush happen once even under concurrent calls. A later
        // call returns without flushing.
        synchronized(this) {
            if(!active) {
                /* already inactive */
                return;
            }
            active = false;
            super.flushAll();
        }
    }
    
    @Override
    protected IRdbRepositoryDataMediator createEntry() throws TeamRepositoryException {
        // After deactivation no new mediator is created, and callers get an exception instead.
        if(!active) {
            String name = RdbMediatorPool.class.getCanonicalName();
            String msg = NLS.bind(NOT_ACTIVE_MSG, name);
            throw new TeamRepositoryException(msg);
        }
        IRdbRepositoryDataMediator m = new RdbRepositoryDataMediator(cmpms, currentCache, stateCache);
        if (pdc != null) {
            m = (IRdbRepositoryDataMediator) pdc.wrapObject(m);
        }
        return m;
    }

    public IRdbRepositoryDataMediator getMediator() throws TeamRepositoryException {
        IRdbRepositoryDataMediator m = super.getEntry();
        if (m == null) {
            /* a mediator could not be acquired in time */
            throw new TeamRepositoryException(TIME_OUT_MSG);
        }
        return m;
    }

    public void releaseMediator(IRdbRepositoryDataMediator mediator) throws InternalRepositoryException {
        // A mediator released after deactivation is discarded rather than pooled, so the flushed
        // pool stays empty.
        if(active) {
            /* Clear the provider and connection to make sure they cannot be reused accidentally. If one tries to reuse this mediator,
             * a NPE is thrown immediately, so the misuse gets noticed.
             */
            mediator.setTxConnection(null);
            mediator.setConnectionProvider(null);
            super.releaseEntry(mediator);
        } else {
            discardMediator(mediator);
        }
        
    }

    public void discardMediator(IRdbRepositoryDataMediator mediator) throws InternalRepositoryException {
        /* Clear the provider and connection to make sure they cannot be reused accidentally. If one tries to reuse this mediator,
         * a NPE is thrown immediately, so the misuse gets noticed.
         */
        mediator.setTxConnection(null);
        mediator.setConnectionProvider(null);
        super.discardEntry(mediator);
    }

    /**
     * Get component metadata provider manager service
     * @return the component metadata provider manager service
     */
    public IComponentMetadataProviderManagerService getMetadataProviderManagerService() {
        return cmpms;
    }
}
