/*
 * Keeps a transactional cache, shared across a cluster when there is one, that maps a string key
 * to a collection of context id strings and loads missing entries from the item context mediator.
 * Most keys are contributor UUID strings whose value lists the contexts that contributor belongs
 * to. Two reserved keys in the same map hold the set of valid contexts and the set of public
 * contexts. Reads go through getComplete, which asks the Policy to load an absent entry. Writers
 * fetch the current entry for the caller's transaction, derive a new collection with add or
 * remove, and store it with replaceInTxn.
 */
package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.jfs.app.distributed.StringKeySerializer;
import com.ibm.team.jfs.app.distributed.StringValueSerializer;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.IFutureValue;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediator;
import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;
import com.ibm.team.repository.service.internal.rdb.RemoteInvalidator;
import com.ibm.team.repository.service.internal.rdb.TransactionalCache;
import com.ibm.team.repository.service.internal.rdb.TransactionalCollection;
import com.ibm.team.repository.service.internal.rdb.TransactionalCollectionCache;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContextMembersCache {
    /**
     * Reserved key whose entry lists every context returned by fetchAllContexts. It lives in the
     * same map as contributor keys, and internalComputeValue checks it before treating a key as a
     * contributor UUID.
     */
    private static final String VALID_CONTEXT_ID = "_uWfHUAG4Ed62rKcEt-iJOA";
    /**
     * Reserved key for the public-context list, which setPublic edits through the same helpers
     * used for a contributor's memberships.
     */
    private static final String PUBLIC_FLAG_ID = "_TpcgMB9PEeGXLJnbHpqYNg";

    private ContextManagerService contextService;

    /**
     * Keyed by contributor UUID string or by one of the two reserved keys. Each value is a
     * collection whose add and remove return the collection that callers then store back with
     * replaceInTxn.
     */
    private ITransactionalCache<String, TransactionalCollection<String>, ContextManagerService> userContextsMap;


    /**
     * Carries changed keys to other cluster nodes as UTF-8 bytes and decodes them on arrival. Java
     * requires UTF-8 support, so the catch branches that return an empty array or null are not
     * expected to run.
     */
    static class ContextMembersCacheRemoteInvalidator extends RemoteInvalidator<String> {

        public ContextMembersCacheRemoteInvalidator(IMqttService mqttService) {
            super(mqttService, "ContextMembersCacheRemoteInvalidator");
        }
        
        
        @Override
        protected byte[] toMessage(String key) {
            try {
                return key.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ueex) {
                return new byte[0];
            }
        }

        @Override
        protected String toKey(byte[] message) {
            try {
                return new String(message, "UTF-8");
            } catch (UnsupportedEncodingException ueex) {
                return null;
            }
        }
        
    }

    /**
     * Loading policy for the map. Every notification callback is empty and no extra info is kept,
     * so the only real work is computing values from the database.
     */
    class Policy implements TransactionalCache.Policy<String, String, TransactionalCollection<String>, ContextManagerService, Object> {

        public void cacheAdded(String key) {
        }

        public void cacheAutoUpdated(String key) {
        }

        public void cacheHit(String key) {
        }

        public void cacheInvalidated(String key) {
        }

        public void cacheMiss(String key) {
        }

        public Object computeExtraInfo(String key, TransactionalCollection<String> value) {
            return null;
        }

        /**
         * Chooses the loader by key. The valid-context key loads all contexts, the public key
         * loads public contexts, and any other key is parsed as a contributor UUID whose
         * memberships are fetched.
         */
        private TransactionalCollection<String> internalComputeValue(String key) throws TeamRepositoryException {
            if (key.equals(VALID_CONTEXT_ID)) {
                return TransactionalCollection.newCollection(retrieveAllContexts());
            }
            if (key.equals(PUBLIC_FLAG_ID)) {
                return TransactionalCollection.newCollection(retrievePublicContexts());
            }
            return TransactionalCollection.newCollection(retrieveContexts(UUID.valueOf(key)));
        }
        
        public TransactionalCollection<String> computeValue(String key, ContextManagerService context) throws TeamRepositoryException {
            return internalComputeValue(key);
        }
        
        /**
         * Bulk loading computes the keys one at a time, running a separate fetch for each key and
         * handing each result to the callback.
         */
        public void computeValues(Collection<String> keys, ContextManagerService context, TransactionalCache.ComputeCallback<String, TransactionalCollection<String>> callback)
                throws TeamRepositoryException {
            for (String key : keys) {
                callback.put(key, internalComputeValue(key));
            }
        }

        public void extraInfoChanged(String key, Object oldExtraInfo, Object newExtraInfo) {
        }

        public String toInternalKey(String key) {
            return key;
        }

    };
    

    /**
     * Package-private constructor. A remote invalidator is created only when the distributed
     * operation service reports a cluster; otherwise null is passed to the cache.
     */
    ContextMembersCache(ContextManagerService service, IDistributedOperationService distributedOperationService, IMqttService mqttService, String cacheName) throws TeamRepositoryException {
        contextService = service;
        Policy policy = new Policy();
        
        // Serializes a whole collection by applying the string serializer to each element.
        IDistributedMap.Serializer<TransactionalCollection<String>, byte[]> valueSeralizer = new TransactionalCollection.TransactionalCollectionSerializer<String>(new StringValueSerializer());
        
        
        RemoteInvalidator<String> remoteInvalidator = null;
        if (distributedOperationService.isInCluster()) {
            remoteInvalidator = new ContextMembersCacheRemoteInvalidator(mqttService);
        }
        
        userContextsMap = new TransactionalCollectionCache<String, String, ContextManagerService>(policy, distributedOperationService, cacheName, new StringKeySerializer(), valueSeralizer, remoteInvalidator);
    }

    /**
     * Adds each member, then marks the context valid. With an empty array nothing is added, but
     * the context is still marked valid.
     */
    public void addContextMembers(UUID contextId, UUID[] memberIds) throws TeamRepositoryException {
        for (UUID memberId : memberIds) {
            addContextMember(contextId, memberId);
        }
        setValidContext(contextId, true);
    }

    public void addContextMembers(UUID contextId, IContributorHandle[] contributors) throws TeamRepositoryException {
        for (IContributorHandle contributor : contributors) {
            addContextMember(contextId, contributor.getItemId());
        }
        setValidContext(contextId, true);
    }

    /**
     * Argument order flips here: this public method takes the context first, while the private
     * overload takes the contributor first.
     */
    public void addContextMember(UUID contextId, UUID contributorId) throws TeamRepositoryException {
        String contributorIdValue = contributorId.getUuidValue();
        String contextValue = contextId.getUuidValue();
        addContextMember(contributorIdValue, contextValue);
        setValidContext(contextId, true);
    }

    /**
     * Changes only an entry that is already present for this transaction. If the contributor's
     * list is absent, nothing is written, and a later getComplete loads it fresh. If waiting on
     * the value is interrupted, the entry is invalidated in the transaction instead of being left
     * unchanged.
     */
    private void addContextMember(String contributorId, String contextId) throws TeamRepositoryException {
        ITransactionStatus status = getTransactionStatus();

        IFutureValue<TransactionalCollection<String>> listFuture = userContextsMap.getIfPresent(contributorId, status);
        if (listFuture != null) {
            try {
                TransactionalCollection<String> list = listFuture.get();
                if (list != null) {
                    TransactionalCollection<String> newList = list.add(contextId);
                    userContextsMap.replaceInTxn(contributorId, newList, status);
                }
            } catch (InterruptedException e) {
                userContextsMap.invalidateInTxn(contributorId, status);
            }
        }
    }

    /**
     * An empty array does nothing. Unlike the add path, the context's valid flag is not touched.
     */
    public void removeContextMembers(UUID contextId, IContributorHandle[] contributors) throws TeamRepositoryException {
        for (IContributorHandle contributor : contributors) {
            removeContextMember(contextId, contributor.getItemId());
        }
    }

    public void removeContextMember(UUID contextId, UUID contributorId) throws TeamRepositoryException {
        String contributorIdValue = contributorId.getUuidValue();
        String contextValue = contextId.getUuidValue();
        removeContext(contributorIdValue, contextValue);
    }

    /**
     * Works like addContextMember(String, String), but removes the context id. It edits only a
     * cached entry and invalidates the entry on interruption.
     */
    private void removeContext(String contributorId, String contextId) throws TeamRepositoryException {
        ITransactionStatus status = getTransactionStatus();
        IFutureValue<TransactionalCollection<String>> listFuture = userContextsMap.getIfPresent(contributorId, status);
        if (listFuture != null) {
            try {
                TransactionalCollection<String> list = listFuture.get();
                if (list != null) {
                    TransactionalCollection<String> newList = list.remove(contextId);
                    userContextsMap.replaceInTxn(contributorId, newList, status);
                }
            } catch (InterruptedException e) {
                userContextsMap.invalidateInTxn(contributorId, status);
            }
        }
    }

    /**
     * Every cache call passes this status, which ties each read and write to the caller's current
     * transaction.
     */
    ITransactionStatus getTransactionStatus() {
        return contextService.getInternalPrimitiveTransactionService().getCurrentTransactionStatus();
    }

    /**
     * Loads the contributor's entry on a miss and returns its elements as plain context id
     * strings.
     */
    public Collection<String> getUserContexts(UUID contributorId) throws TeamRepositoryException {
        String contributorIdValue = contributorId.getUuidValue();
        Collection<String> contexts = getContexts(contributorIdValue);
        return contexts;
    }

    /**
     * A null set gives null and an empty set gives an empty map. Otherwise the contributor's list
     * is loaded once and each id is tested against it. The capacity 4n/3 holds n entries under
     * HashMap's default 0.75 load factor: 3 ids give capacity 4, and 4 × 0.75 = 3.
     */
    public Map<UUID, Boolean> isUserInContexts(UUID contributorId, Set<UUID> contextIds) throws TeamRepositoryException {
        if (contextIds == null)
            return null;
        if (contextIds.size() == 0)
            return Collections.emptyMap();
        String contributorIdValue = contributorId.getUuidValue();
        ITransactionStatus status = getTransactionStatus();
        TransactionalCollection<String> contexts = userContextsMap.getComplete(contributorIdValue, contextService, status);
        Map<UUID, Boolean> results = new HashMap<UUID, Boolean>(4 * contextIds.size() / 3);
        for (UUID contextId : contextIds) {
            String contextIdValue = contextId.getUuidValue();
            results.put(contextId, contexts.contains(contextIdValue));
        }
        return results;
    }

    /**
     * One lookup of the contributor's entry, loaded if absent, followed by a membership test on
     * the context id string.
     */
    public boolean isUserInContext(UUID contributorId, UUID contextId) throws TeamRepositoryException {
        String contributorIdValue = contributorId.getUuidValue();
        String contextIdValue = contextId.getUuidValue();
        ITransactionStatus status = getTransactionStatus();
        TransactionalCollection<String> contexts = userContextsMap.getComplete(contributorIdValue, contextService, status);
        return contexts.contains(contextIdValue);
    }

    /**
     * Reads the reserved public-context entry. By contrast, isPubliclyVisible asks whether
     * IContext.PUBLIC is a member of the context.
     */
    public boolean isPublic(UUID contextId) throws TeamRepositoryException {
        ITransactionStatus status = getTransactionStatus();
        TransactionalCollection<String> contexts = userContextsMap.getComplete(PUBLIC_FLAG_ID, contextService, status);
        return contexts.contains(contextId.getUuidValue());
    }

    /**
     * Treats IContext.PUBLIC as a contributor id, so the answer comes from that id's membership
     * list loaded through fetchMemberContexts.
     */
    public boolean isPubliclyVisible(UUID contextId) throws TeamRepositoryException {
        return isUserInContext(IContext.PUBLIC, contextId);
    }

    public Map<UUID, Boolean> isPubliclyVisible(Set<UUID> contextId) throws TeamRepositoryException {
        return isUserInContexts(IContext.PUBLIC, contextId);
    }

    public Collection<String> getPublicContexts() throws TeamRepositoryException {
        Collection<String> contexts = getContexts(PUBLIC_FLAG_ID);
        return contexts;
    }

    /**
     * Shared by getUserContexts and getPublicContexts. The argument is any cache key, reserved
     * keys included.
     */
    private Collection<String> getContexts(String contributorId) throws TeamRepositoryException {
        ITransactionStatus status = getTransactionStatus();
        TransactionalCollection<String> contexts = userContextsMap.getComplete(contributorId, contextService, status);
        return contexts.elements();
    }

    /**
     * Loader for contributor keys. It casts the transaction's mediator to IItemContextMediator and
     * fetches the contexts where this id is a CONTRIBUTOR-type member.
     */
    private List<String> retrieveContexts(final UUID contributorId) throws TeamRepositoryException {
        IInternalPrimitiveTransactionService transactionService = contextService.getInternalPrimitiveTransactionService();
        List<String> finalResult = transactionService.runInTransaction(true, new IRepositoryRunnable<List<String>>() {
            public List<String> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
                return itemContextMediator
                        .fetchMemberContexts(new ContextMember(contributorId, ContextMember.CONTEXT_MEMBER_TYPE.CONTRIBUTOR));
            }
        });
        return finalResult;
    }

    /**
     * Passes the reserved public key in the contributor position, so, as with members, nothing
     * changes when that entry is not cached. The context is marked valid in both branches, even
     * when it is made non-public.
     */
    public void setPublic(UUID contextId, boolean isPublic) throws TeamRepositoryException {
        String contextString = contextId.getUuidValue();
        if (isPublic) {
            addContextMember(PUBLIC_FLAG_ID, contextString);
        } else {
            removeContext(PUBLIC_FLAG_ID, contextString);
        }
        setValidContext(contextId, true);
    }

    public boolean isValidContext(UUID contextId) throws TeamRepositoryException {
        ITransactionStatus status = getTransactionStatus();
        TransactionalCollection<String> contexts = userContextsMap.getComplete(VALID_CONTEXT_ID, contextService, status);
        return contexts.contains(contextId.getUuidValue());
    }

    /**
     * Unlike the member helpers, this uses getComplete, so an absent valid-context entry is first
     * loaded from all contexts and then replaced with the id added or removed.
     */
    public void setValidContext(UUID contextId, boolean isValid) throws TeamRepositoryException {
        ITransactionStatus status = getTransactionStatus();
        TransactionalCollection<String> validContexts = userContextsMap.getComplete(VALID_CONTEXT_ID, contextService, status);
        TransactionalCollection<String> newList;
        if (isValid)
            newList = validContexts.add(contextId.getUuidValue());
        else
            newList = validContexts.remove(contextId.getUuidValue());
        userContextsMap.replaceInTxn(VALID_CONTEXT_ID, newList, status);
    }

    /**
     * Loader for the valid-context key. It returns every context id the mediator knows.
     */
    private List<String> retrieveAllContexts() throws TeamRepositoryException {
        IInternalPrimitiveTransactionService transactionService = contextService.getInternalPrimitiveTransactionService();
        List<String> finalResult = transactionService.runInTransaction(true, new IRepositoryRunnable<List<String>>() {
            public List<String> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
                return itemContextMediator.fetchAllContexts();
            }
        });
        return finalResult;
    }

    /**
     * Loader for the public key. It returns the mediator's public context ids.
     */
    private List<String> retrievePublicContexts() throws TeamRepositoryException {
        IInternalPrimitiveTransactionService transactionService = contextService.getInternalPrimitiveTransactionService();
        List<String> finalResult = transactionService.runInTransaction(true, new IRepositoryRunnable<List<String>>() {
            public List<String> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IItemContextMediator itemContextMediator = (IItemContextMediator) txMediator;
                return itemContextMediator.fetchPublicContexts();
            }
        });
        return finalResult;
    }

    /**
     * Loops over the members in turn; an empty array makes no change.
     */
    public void removeContextMembers(UUID contextId, UUID[] memberIds) throws TeamRepositoryException {
        for (UUID memberId : memberIds) {
            removeContextMember(contextId, memberId);
        }
    }

    /**
     * Drops one contributor's entry within the transaction so the next read reloads it. The two
     * reserved keys are not affected.
     */
    public void invalidateCache(UUID memberId) throws TeamRepositoryException {
        ITransactionStatus status = getTransactionStatus();
        userContextsMap.invalidateInTxn(memberId.getUuidValue(), status);
    }

    /**
     * Package-private teardown that disconnects the underlying map.
     */
    void deactivate() { 
        userContextsMap.disconnect();
        }

}
