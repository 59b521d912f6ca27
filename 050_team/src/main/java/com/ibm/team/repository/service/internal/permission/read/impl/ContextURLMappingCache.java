/*
 * Caches the mapping from a context URL string to its context UUID, loading a missing mapping from
 * the item context mediator inside a transaction. Lookups go through getComplete, additions check
 * the transaction and then replace the entry within it, and removals invalidate it. In a cluster,
 * changed keys are sent to other nodes as UTF-8 bytes through an MQTT-backed invalidator.
 */
package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.jfs.app.distributed.IMqttService;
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
import com.ibm.team.repository.service.internal.rdb.RemoteInvalidator;
import com.ibm.team.repository.service.internal.rdb.TransactionalCache;
import com.ibm.team.repository.service.internal.util.UUIDValueSerializer;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

public class ContextURLMappingCache {

    private ContextManagerService contextService;

    /**
     * Keyed by the context URL exactly as given, with no normalization, because toInternalKey
     * returns it unchanged.
     */
    private ITransactionalCache<String, UUID, ContextManagerService> contextURLMap;

    /**
     * Supports only single-key loading. Bulk computeValues throws UnsupportedOperationException,
     * every notification callback is empty, and no extra info is kept.
     */
    private class ContextURLMappingCacheHelper implements TransactionalCache.Policy<String, String, UUID, ContextManagerService, Object> {

        public ContextURLMappingCacheHelper() {
            
        }

        /**
         * Each miss costs one transaction through retrieveContextId, and the cache stores whatever
         * UUID the mediator returns for the URL.
         */
        public UUID computeValue(String contextURL, ContextManagerService context) throws TeamRepositoryException {
            UUID contextId = retrieveContextId(contextURL);
                
            return contextId;
            
        }
        
        public void computeValues(Collection<String> contextURL, ContextManagerService context, TransactionalCache.ComputeCallback<String, UUID> callback)
                throws TeamRepositoryException {
            throw new UnsupportedOperationException();
        }

        public String toInternalKey(String contextURL) {
            return contextURL;
        }

        public void cacheAdded(String contextURL) {
        }

        public void cacheAutoUpdated(String contextURL) {
        }

        public void cacheHit(String contextURL) {
            // No-op - normal circumstances
        }

        public void cacheInvalidated(String contextURL) {
        }

        public void cacheMiss(String contextURL) {
        }

        public Object computeExtraInfo(String contextURL, UUID value) {
            return null;
        }

        public void extraInfoChanged(String contextURL, Object oldExtraInfo, Object newExtraInfo) {
        }

    }

    /**
     * Encodes keys the same way as the members cache: UTF-8 bytes out and a UTF-8 string back. The
     * fallbacks give an empty array or null.
     */
    static class ContextURLMappingCacheRemoteInvalidator extends RemoteInvalidator<String> {

        ContextURLMappingCacheRemoteInvalidator(IMqttService mqttService) {
            super(mqttService, "ContextURLMappingCacheRemoteInvalidator");
        }

        @Override
        protected byte[] toMessage(String key) {
            try {
                return key.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                return new byte[0];
            }
        }

        @Override
        protected String toKey(byte[] message) {
            try {
                return new String(message, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

    }

    /**
     * Public constructor. The invalidator exists only when the distributed operation service
     * reports a cluster.
     */
    public ContextURLMappingCache(ContextManagerService contextManagerService, IDistributedOperationService distributedOperationService, IMqttService mqttService, String cacheName)
            throws TeamRepositoryException {
        this.contextService = contextManagerService;
        ContextURLMappingCacheHelper helper = new ContextURLMappingCacheHelper();

        RemoteInvalidator<String> remoteInvalidator = null;
        if (distributedOperationService.isInCluster()) {
            remoteInvalidator = new ContextURLMappingCacheRemoteInvalidator(mqttService);
        }
        this.contextURLMap = new TransactionalCache<String, UUID, ContextManagerService>(helper, distributedOperationService, cacheName, 
                new StringKeySerializer(), new UUIDValueSerializer(), remoteInvalidator);

    }

    void deactivate() { 
        contextURLMap.disconnect();
    }

    /**
     * Returns the cached UUID, loading it through the helper on a miss within the current
     * transaction.
     */
    public UUID getContextId(String contextURL) throws TeamRepositoryException {
        ITransactionStatus txStatus = getTransactionStatus();
        return contextURLMap.getComplete(contextURL, contextService, txStatus);
    }

    /**
     * The transaction check runs before the status is read and the entry replaced, so a rejected
     * check leaves the cache unchanged. The method declares IllegalStateException for that path.
     */
    public void addContextURLMapping(final String contextURL, final UUID contextId) throws IllegalStateException, TeamRepositoryException {
        validateTransaction(4);
        ITransactionStatus currentStatus = getTransactionStatus();
        contextURLMap.replaceInTxn(contextURL, contextId, currentStatus);
    }

    /**
     * Invalidates instead of storing a value, so the next getContextId for this URL reloads from
     * the database. No transaction check is made here, unlike addContextURLMapping.
     */
    public void removeContextURLMapping(String contextURL) throws TeamRepositoryException {
        ITransactionStatus txStatus = getTransactionStatus();
        contextURLMap.invalidateInTxn(contextURL, txStatus);
    }

    private ITransactionStatus getTransactionStatus() {
        return contextService.getInternalPrimitiveTransactionService().getCurrentTransactionStatus();
    }

    /**
     * Delegates the check to the primitive transaction service, which decides what the given code
     * requires.
     */
    private void validateTransaction(int transactionCode) {
        IInternalPrimitiveTransactionService transactionService = contextService.getInternalPrimitiveTransactionService();
        transactionService.checkValidTransaction(transactionCode);
    }

    /**
     * Loader for a single URL. It casts the transaction's mediator to IItemContextMediator and
     * returns fetchContextId's result unchanged.
     */
    private UUID retrieveContextId(final String contextURL) throws TeamRepositoryException {
        IInternalPrimitiveTransactionService transactionService = contextService.getInternalPrimitiveTransactionService();
        UUID finalResult = transactionService.runInTransaction(true, new IRepositoryRunnable<UUID>() {
            public UUID run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
                return itemContextMediator.fetchContextId(contextURL);
            }
        });
        return finalResult;
    }

}
