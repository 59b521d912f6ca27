/*
 * Caches, for each contributor, the set of context UUID strings that contributor belongs to, in a
 * transactional cache keyed by the contributor's UUID string. Two reserved keys in the same map
 * hold the list of all valid contexts and the list of public contexts. On a miss, the inner Policy
 * loads the entry from the database through the transaction service and an IItemContextMediator.
 * Membership changes edit only entries already present and record them in the current transaction
 * with replaceInTxn, while reads use getComplete, which loads missing entries.
 */
package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.jfs.app.distributed.IDistributedMap;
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
import com.ibm.team.repository.service.internal.rdb.TransactionalCache;
import com.ibm.team.repository.service.internal.rdb.TransactionalCollection;
import com.ibm.team.repository.service.internal.rdb.TransactionalCollectionCache;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContextMembersCache {

    /**
     * Reserved key whose cached value is the list of every valid context; it is looked up and
     * replaced the same way as a contributor entry.
     */
    private static final String VALID_CONTEXT_ID = "_uWfHUAG4Ed62rKcEt-iJOA"; //$NON-NLS-1$
    /**
     * Reserved key whose value is the list of contexts flagged public; isPublic and
     * getPublicContexts read it and setPublic edits it.
     */
    private static final String PUBLIC_FLAG_ID = "_TpcgMB9PEeGXLJnbHpqYNg";    //$NON-NLS-1$
    private ContextManagerService contextService;
    /**
     * Maps a contributor UUID string, or one of the two reserved keys, to the context UUID strings
     * held for that key.
     */
    private ITransactionalCache<String, TransactionalCollection<String>, ContextManagerService> userContextsMap;
    
    /**
     * Tells the cache how to fill missing entries. The event callbacks do nothing, no extra info
     * is kept, and keys are used unchanged as internal keys.
     */
    class Policy implements TransactionalCache.Policy<String, String, TransactionalCollection<String>, ContextManagerService, Object>
    {

        public void cacheAdded(String key)
        {
        }

        public void cacheAutoUpdated(String key)
        {
        }

        public void cacheHit(String key)
        {
        }

        public void cacheInvalidated(String key)
        {
        }

        public void cacheMiss(String key)
        {
        }

        public Object computeExtraInfo(String key,
                TransactionalCollection<String> value)
        {
            return null;
        }

        /**
         * Picks the loader by key: the two reserved keys load all contexts or public contexts, and
         * any other key is parsed with UUID.valueOf and loads that contributor's contexts.
         */
        private TransactionalCollection<String> internalComputeValue(String key) throws TeamRepositoryException
        {
            if (key.equals(VALID_CONTEXT_ID)) {
                return TransactionalCollection.newCollection(retrieveAllContexts());
            } else if (key.equals(PUBLIC_FLAG_ID)){
                return TransactionalCollection.newCollection(retrievePublicContexts());
            } else {
                return TransactionalCollection.newCollection(retrieveContexts(UUID.valueOf(key)));
            }
        }

        public TransactionalCollection<String> computeValue(String key,
                ContextManagerService context) throws TeamRepositoryException
        {
            return internalComputeValue(key);
        }

        /**
         * A bulk fill computes each key one at a time, so n keys cost n separate loads.
         */
        public void computeValues(Collection<String> keys,
                ContextManagerService context,
                TransactionalCache.ComputeCallback<String, TransactionalCollection<String>> callback)
                throws TeamRepositoryException
        {
            for (String key : keys) {
                callback.put(key, internalComputeValue(key));
            }
        }

        public void extraInfoChanged(String key, Object oldExtraInfo,
                Object newExtraInfo)
        {
        }

        public String toInternalKey(String key)
        {
            return key;
        }

    }
    /**
     * The map's keys and values are strings. Raw Serializer casts adapt the string serializers to
     * the generic types, and the value serializer wraps the string serializer so it handles whole
     * collections.
     */
    ContextMembersCache(ContextManagerService service, IDistributedOperationService distributedOperationService, String name) throws TeamRepositoryException {
        contextService = service;
        Policy policy = new Policy();
        IDistributedMap.Serializer<TransactionalCollection<String>, byte[]> valueSeralizer = 
            new TransactionalCollection.TransactionalCollectionSerializer<>((IDistributedMap.Serializer) new StringValueSerializer());
        userContextsMap = new TransactionalCollectionCache<>(
                policy, distributedOperationService, name, (IDistributedMap.Serializer) new StringKeySerializer(), valueSeralizer);

    }

    /**
     * The context is marked valid after the loop, so it is recorded as valid even when memberIds
     * is empty and no single-member call runs.
     */
    public void addContextMembers(UUID contextId, UUID[] memberIds) throws TeamRepositoryException{
        for(UUID memberId: memberIds){
            addContextMember(contextId, memberId);
        }
        setValidContext(contextId,true);
    }
    
    /**
     * Works like the UUID form, using each contributor's item id.
     */
    public void addContextMembers(UUID contextId, IContributorHandle[] contributors) throws TeamRepositoryException{
        for(IContributorHandle contributor: contributors){
            addContextMember(contextId, contributor.getItemId());
        }
        setValidContext(contextId,true);
    }
    
    /**
     * Converts both ids to their UUID strings, updates the contributor's entry and then records
     * the context as valid.
     */
    public void addContextMember(UUID contextId, UUID contributorId) throws TeamRepositoryException{
        String contributorIdValue = contributorId.getUuidValue();
        String contextValue = contextId.getUuidValue();
        addContextMember(contributorIdValue, contextValue);
        setValidContext(contextId, true);
    }
    
    /**
     * Updates only an entry that is already cached. If getIfPresent returns null, nothing changes,
     * and the next read loads the membership from the database.
     */
    private void addContextMember(String contributorId, String contextId) throws TeamRepositoryException{
        ITransactionStatus status = getTransactionStatus();
        IFutureValue<TransactionalCollection<String>> listFuture = userContextsMap.getIfPresent(contributorId, status);
        if(listFuture != null){
        try {
            TransactionalCollection<String> list = listFuture.get();
            if(list != null){
                // add returns the collection to store, which is written back under the current
                // transaction status.
                TransactionalCollection<String> newList = list.add(contextId);        
                userContextsMap.replaceInTxn(contributorId, newList, status);
            }
        } catch (InterruptedException e) {
            userContextsMap.invalidateInTxn(contributorId, status);
            }
        }

    }
    
    public void removeContextMembers(UUID contextId, IContributorHandle[] contributors) throws TeamRepositoryException{
        for(IContributorHandle contributor: contributors){
            removeContextMember(contextId, contributor.getItemId());
        }
    }
    
    public void removeContextMember(UUID contextId, UUID contributorId) throws TeamRepositoryException{
        String contributorIdValue = contributorId.getUuidValue();
        String contextValue = contextId.getUuidValue();
        removeContext(contributorIdValue, contextValue);
    }

    /**
     * Mirrors addContextMember: an absent entry is left alone, a present one has the context
     * removed, and an interrupted wait invalidates the entry. It never changes the valid-context
     * list.
     */
    private void removeContext(String contributorId, String contextId) throws TeamRepositoryException{
        ITransactionStatus status = getTransactionStatus();
        IFutureValue<TransactionalCollection<String>> listFuture = userContextsMap.getIfPresent(contributorId, status);
        if(listFuture != null){
            try {
                TransactionalCollection<String> list = listFuture.get();
                if(list != null){ 
                    TransactionalCollection<String> newList = list.remove(contextId);
        
                    userContextsMap.replaceInTxn(contributorId, newList, status);
                }
            } catch (InterruptedException e) {
                userContextsMap.invalidateInTxn(contributorId, status);
            }
        }
    }
    
    /**
     * Every cache call in this class passes this status, which ties replacements and invalidations
     * to the caller's current transaction.
     */
    ITransactionStatus getTransactionStatus(){
        return contextService.getInternalPrimitiveTransactionService().getCurrentTransactionStatus();       
    }
    public Collection<String> getUserContexts(UUID contributorId) throws TeamRepositoryException{
        String contributorIdValue = contributorId.getUuidValue();
        Collection<String> contexts = getContexts(contributorIdValue);
        return contexts;
    }
    
    /**
     * Returns null for a null set and an empty map for an empty set without touching the cache.
     * Otherwise one getComplete call loads the contributor's list, and each requested context maps
     * to whether that list contains it.
     */
    public Map<UUID,Boolean> isUserInContexts(UUID contributorId, Set<UUID> contextIds) throws TeamRepositoryException{
        if(contextIds==null)
            return null;
        if(contextIds.size()==0)
            return Collections.emptyMap();
        String contributorIdValue = contributorId.getUuidValue();
        
        ITransactionStatus status = getTransactionStatus();
        TransactionalCollection<String> contexts = userContextsMap.getComplete(contributorIdValue, contextService, status);

        // The capacity is size*4/3 so the entries fit under the default 0.75 load factor. For 3
        // ids the capacity is 4, and 4*0.75 = 3, so all three fit without resizing.
        Map<UUID,Boolean> results = new HashMap<UUID,Boolean>(contextIds.size()*4/3);
        for(UUID contextId: contextIds){
            String contextIdValue = contextId.getUuidValue();
            results.put(contextId, contexts.contains(contextIdValue));
        }
        return results;
    }
    
    public boolean isUserInContext(UUID contributorId, UUID contextId) throws TeamRepositoryException{
        String contributorIdValue = contributorId.getUuidValue();
        String contextIdValue = contextId.getUuidValue();
       
        ITransactionStatus status = getTransactionStatus();
        TransactionalCollection<String> contexts = userContextsMap.getComplete(contributorIdValue, contextService, status);
        return contexts.contains(contextIdValue);
    }

    /**
     * Checks the reserved public-flag list, not the PUBLIC contributor that isPubliclyVisible
     * uses; the two are separate cache entries.
     */
    public boolean isPublic(UUID contextId) throws TeamRepositoryException{
        ITransactionStatus status = getTransactionStatus();
        TransactionalCollection<String> contexts = userContextsMap.getComplete(PUBLIC_FLAG_ID, contextService, status);
        return contexts.contains(contextId.getUuidValue());
    }

    /**
     * Treats IContext.PUBLIC as a contributor and asks whether it is a member of the given
     * context.
     */
    public boolean isPubliclyVisible(UUID contextId) throws TeamRepositoryException {

        return isUserInContext(IContext.PUBLIC,contextId);
    }
    public Map<UUID,Boolean> isPubliclyVisible(Set<UUID> contextIds) throws TeamRepositoryException{
        return isUserInContexts(IContext.PUBLIC,contextIds);
    }
    public Collection<String> getPublicContexts() throws TeamRepositoryException{
        Collection<String> contexts = getContexts(PUBLIC_FLAG_ID);
        return contexts;
    }

    /**
     * Shared by getUserContexts and getPublicContexts. getComplete loads the entry if it is
     * missing, and the collection's elements are returned.
     */
    private Collection<String> getContexts(String contributorId)
            throws TeamRepositoryException
    {
        ITransactionStatus status = getTransactionStatus();
        TransactionalCollection<String> contexts = userContextsMap.getComplete(contributorId, contextService, status);
        return contexts.elements();
    }
    /**
     * Runs the membership query through runInTransaction with true as its first argument. The cast
     * requires that the mediator supplied by the transaction service implements
     * IItemContextMediator.
     */
    private List<String> retrieveContexts(final UUID contributorId) throws TeamRepositoryException
    {
        IInternalPrimitiveTransactionService transactionService =  contextService.getInternalPrimitiveTransactionService();
        List<String> finalResult = transactionService.runInTransaction(true, new IRepositoryRunnable<List<String>>(){
            public List<String> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
            {
                IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
                return itemContextMediator.fetchMemberContexts(new ContextMember(contributorId, ContextMember.CONTEXT_MEMBER_TYPE.CONTRIBUTOR));
            }
        });
        return finalResult;
    }
    
    /**
     * True adds the context to the public list and false removes it; either way the context is
     * then marked valid. As with members, the public list changes only if it is already cached.
     */
    public void setPublic(UUID contextId, boolean isPublic) throws TeamRepositoryException {
        String contextString = contextId.getUuidValue();
        if(isPublic){
            addContextMember(PUBLIC_FLAG_ID,contextString);
        }else{
            removeContext(PUBLIC_FLAG_ID,contextString);
        }
        setValidContext(contextId, true);
    }
    
    public boolean isValidContext(UUID contextId) throws TeamRepositoryException{
        ITransactionStatus status = getTransactionStatus();
        TransactionalCollection<String> contexts = userContextsMap.getComplete(VALID_CONTEXT_ID, contextService, status);
        return contexts.contains(contextId.getUuidValue());
    }
    
    /**
     * Unlike member updates, this uses getComplete, so the valid-context list is loaded from the
     * database first if absent, and the change is always written back. Marking a context invalid
     * removes it from that list.
     */
    public void setValidContext(UUID contextId, boolean isValid) throws TeamRepositoryException{
        ITransactionStatus status = getTransactionStatus();
        TransactionalCollection<String> validContexts = userContextsMap.getComplete(VALID_CONTEXT_ID, contextService, status);
        TransactionalCollection<String> newList;
        if(isValid){
            newList = validContexts.add(contextId.getUuidValue());
        }else{
            newList = validContexts.remove(contextId.getUuidValue());
        }
        userContextsMap.replaceInTxn(VALID_CONTEXT_ID, newList, status);
    }
    
    /**
     * Loader for VALID_CONTEXT_ID, reached only from internalComputeValue.
     */
    private List<String> retrieveAllContexts() throws TeamRepositoryException
    {
        IInternalPrimitiveTransactionService transactionService =  contextService.getInternalPrimitiveTransactionService();
        List<String> finalResult = transactionService.runInTransaction(true, new IRepositoryRunnable<List<String>>(){
            public List<String> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
            {
                IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
                return itemContextMediator.fetchAllContexts();
            }
            });
        return finalResult;
    }
    /**
     * Loader for PUBLIC_FLAG_ID, reached only from internalComputeValue.
     */
    private List<String> retrievePublicContexts() throws TeamRepositoryException
    {
        IInternalPrimitiveTransactionService transactionService =  contextService.getInternalPrimitiveTransactionService();
        List<String> finalResult = transactionService.runInTransaction(true, new IRepositoryRunnable<List<String>>(){
            public List<String> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
            {
                IItemContextMediator itemContextMediator = (IItemContextMediator)txMediator;
                return itemContextMediator.fetchPublicContexts();
            }
            });
        return finalResult;
    }
    
    /**
     * Removes each member in turn; unlike the add forms, it leaves the valid-context list
     * unchanged.
     */
    public void removeContextMembers(UUID contextId, UUID[] memberIds) throws TeamRepositoryException {
        for(UUID memberId: memberIds){
            removeContextMember(contextId, memberId);
        }
    }

    /**
     * Drops the member's entry in the current transaction, so the next read reloads it from the
     * database.
     */
    public void invalidateCache(UUID memberId) throws TeamRepositoryException {
        ITransactionStatus status = getTransactionStatus();
        userContextsMap.invalidateInTxn(memberId.getUuidValue(),status);
    }
}
