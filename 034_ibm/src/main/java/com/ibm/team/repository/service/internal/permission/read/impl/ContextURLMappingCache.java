package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.jfs.app.distributed.StringKeySerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;
import com.ibm.team.repository.service.internal.rdb.TransactionalCache;
import com.ibm.team.repository.service.internal.util.UUIDValueSerializer;

import java.util.Collection;

/**
 * Cache for storing mapping between contextURL(a string) to a context id.
 */
public class ContextURLMappingCache {

    /**
     * A customised Cache Policy implementation for the transactional cache.
     * The policy helps the cache to compute, derive and interact with the 
     * repository DB to retrieve the context ID given context URL.
     *
     */
    private class ContextURLMappingCacheHelper implements TransactionalCache.Policy<String, String, UUID, ContextManagerService,Object> {
        public ContextURLMappingCacheHelper() {
        }

        /**
         * Called by the cache on a miss. The context argument is ignored and the lookup goes
         * through the outer contextService, so the value comes from the repository database, not
         * from the caller.
         */
        @Override
        public UUID computeValue(String key, ContextManagerService context) throws TeamRepositoryException {
            UUID contextId = retrieveContextId(key);
            return contextId;
        }

        /**
         * Batch loading is not supported. Any cache path that computes several keys at once fails
         * with UnsupportedOperationException, so lookups must go one URL at a time through
         * computeValue.
         */
        @Override
        public void computeValues(Collection<String> key, ContextManagerService context,
                TransactionalCache.ComputeCallback<String, UUID> callback) throws TeamRepositoryException {
            throw new UnsupportedOperationException();
        }

        /**
         * Keys are used exactly as given. URLs that differ only in case or a trailing slash are
         * separate cache entries and separate database lookups.
         */
        @Override
        public String toInternalKey(String externalKey) {
            return externalKey;
        }

        /************************************************************************/
        /* Cache Event Listeners */
        /************************************************************************/
        @Override
        public void cacheAdded(String key) {
        }

        @Override
        public void cacheAutoUpdated(String key) {
        }

        @Override
        public void cacheHit(String key) {
        }

        @Override
        public void cacheInvalidated(String key) {
        }

        @Override
        public void cacheMiss(String key) {
        }

        /**
         * No extra info is kept per entry: this always returns null, and extraInfoChanged does
         * nothing.
         */
        @Override
        public Object computeExtraInfo(String key, UUID value) {
            return null;
        }

        @Override
        public void extraInfoChanged(String key, Object oldExtraInfo, Object newExtraInfo) {
        }

    }


    private ContextManagerService contextService;

    private ITransactionalCache<String, UUID, ContextManagerService> contextURLMap;

    /**
     * Constructs the cache associating the cache with a distributed
     * operation service for invalidation across multiple contexts.
     *
     * @param contextManagerService the {@link ContextManagerService} instance.
     * @param distributedOperationService {@link IDistributedOperationService} instance for invalidating the cache in multiple jvms.
     * @param cacheName the name of the cache.
     * @throws TeamRepositoryException
     */
    public ContextURLMappingCache(ContextManagerService contextManagerService,
                                  IDistributedOperationService distributedOperationService, String cacheName) throws TeamRepositoryException {
        contextService = contextManagerService;
        ContextURLMappingCacheHelper helper = new ContextURLMappingCacheHelper();
        // The string key and UUID value serializers let entries and invalidations be sent through
        // the distributed operation service. That is what lets a change in one JVM invalidate the
        // same URL in the others.
        contextURLMap = new TransactionalCache<String, UUID, ContextManagerService>(helper, distributedOperationService,
                                                                                    cacheName,
                                                                                    new StringKeySerializer(),
                                                                                    new UUIDValueSerializer());
    }

    /**
     * Retrieve the context Id for the supplied context URL.
     * The call could result in a DB query if the cache is invalidated.
     * @param contextURL the URL to lookup
     * @return ContextID UUID
     */
    public UUID getContextId(String contextURL) throws TeamRepositoryException {
        // The current transaction status is passed so the cache can tie the lookup to the caller's
        // transaction. A miss falls through to computeValue and a database read.
        ITransactionStatus txStatus = getTransactionStatus();
        return contextURLMap.getComplete(contextURL, contextService, txStatus);
    }

    /**
     * Add the supplied ContextURL and ContextID to the map. 
     * @param contextURL the URL
     * @param contextId the contextID
     * @throws IllegalStateException If the transaction is not valid.
     * @throws TeamRepositoryException 
     */
    public void addContextURLMapping(String contextURL, UUID contextId)
        throws IllegalStateException, TeamRepositoryException {
        // The transaction is validated before the cache is touched. If it is not valid, this fails
        // and the mapping is left unchanged.
        validateTransaction(4);
        ITransactionStatus currentStatus = getTransactionStatus();
        // This replaces rather than adds, so an existing mapping for the same URL is overwritten
        // inside the current transaction.
        contextURLMap.replaceInTxn(contextURL, contextId, currentStatus);
    }

    /**
     * Remove the supplied ContextURL
     * @param contextURL the URL
     */
    public void removeContextURLMapping(String contextURL) throws TeamRepositoryException {
        // Unlike add, removal does not validate the transaction first. It only invalidates the
        // entry, so the next getContextId reloads the mapping from the database.
        ITransactionStatus txStatus = getTransactionStatus();
        contextURLMap.invalidateInTxn(contextURL, txStatus);
    }

    private ITransactionStatus getTransactionStatus() {
        return contextService.getInternalPrimitiveTransactionService().getCurrentTransactionStatus();
    }

    private void validateTransaction(int transactionCode) {
        IInternalPrimitiveTransactionService transactionService =
            contextService.getInternalPrimitiveTransactionService();
        transactionService.checkValidTransaction(transactionCode);
    }

    /**
     * Invokes the Actual repository database access to fetch ContextId Mapping

     * @param contextURL the URL to lookup
     * @return the context id
     * @throws TeamRepositoryException
     */
    private UUID retrieveContextId(final String contextURL) throws TeamRepositoryException {
        // The database fetch runs inside a transaction from the primitive transaction service. The
        // mediator is cast to IItemContextMediator, so a mediator of any other type fails with
        // ClassCastException.
        IInternalPrimitiveTransactionService transactionService =
            contextService.getInternalPrimitiveTransactionService();
        UUID finalResult =
            transactionService.runInTransaction(true, new IRepositoryRunnable<UUID>() {

                @Override
                public UUID run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                    IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
                    return itemContextMediator.fetchContextId(contextURL);
                }
            });
        return finalResult;
    }


}
