/*
 * Fetches items of mixed types by routing them all into one multi-key fetch, and accepts only item
 * types that have a registered DocumentMediatorService. addDMS registers mediators in a concurrent
 * map keyed by item type, and supportedItemTypes copies out the keys. fetchItems turns handles
 * into raw key ids: a simple item uses its item id, and other items are first resolved to their
 * current state ids. fetchStates uses the state id for non-simple handles and the item id for
 * simple ones. Both methods pass the ids and the query rewriter to
 * DocumentMediatorService.fetchMultipleByKeyId, with a flag that is true only when no simple items
 * were requested.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Allows us to fetch mixed types of DocumentMediatorService's.
 */
public class GenericDocumentMediatorService implements IGenericMediatorService {
    /**
     * Only the keys are used here; they decide which handle types are supported.
     */
    private Map<ItemType,DocumentMediatorService> docMediators;

    public GenericDocumentMediatorService(RepositoryQueryRewriter rewriter) {
        docMediators = new ConcurrentHashMap<ItemType,DocumentMediatorService>();
        this.rewriter = rewriter;
    }

    /**
     * Writes are synchronized while reads use the concurrent map directly; a second mediator for
     * the same type replaces the first.
     */
    public synchronized void addDMS(DocumentMediatorService dms) {
        docMediators.put(dms.itemType, dms);
    }
    
    public List<ItemType> supportedItemTypes() {
        // A copy, so callers cannot change the registry and the list does not grow with later
        // addDMS calls.
        ArrayList<ItemType> results = new ArrayList<ItemType>();
        results.addAll(docMediators.keySet());
        return results;
    }

    private RepositoryQueryRewriter rewriter;

    private boolean isSupported(IItemHandle handle) {
        // The cast requires the handle's item type to be an ItemType, and support is decided by
        // that key's equals.
        ItemType type = (ItemType) handle.getItemType();
        if (docMediators.containsKey(type)) {
            return true;
        } else {
            return false;
        }
    }

    public List<Item> fetchItems(Connection conn, List<? extends IItemHandle> handles) throws InternalRepositoryException{
        // Sets drop duplicates, so two handles to the same auditable produce one id and one fetch.
        Set<UUID> auditableItemIds = new HashSet<UUID>(handles.size());
        Set<String> rawKeyIdSet = new HashSet<String>(handles.size());
        for (IItemHandle itemHandle : handles) {
            // Checks run in this order (unmanaged, unsupported type, missing item id), and the
            // first failing handle aborts the whole fetch.
            if (itemHandle.isUnmanaged()) {
                throw new InternalRepositoryException(NLS.bind("Only Auditables and SimpleItems are supported; handle={0}", new Object[]{itemHandle}));
            }
            if (!isSupported(itemHandle)) {
                throw new InternalRepositoryException(NLS.bind("Not a supported type; handle={0}", new Object[]{itemHandle}));
            }
            UUID itemId = itemHandle.getItemId();
            if (itemId == null) {
                throw new InternalRepositoryException(NLS.bind("itemId must be set; handle={0}", new Object[]{itemHandle}));
            }
            if (itemHandle.isSimple()) {
                rawKeyIdSet.add(itemId.getUuidValue());
            } else {
                auditableItemIds.add(itemId);
            }
        }
        
        handles = null;
        
        // Taken before the current state ids are added, since those ids go into the same set and
        // would otherwise make it non-empty.
        boolean fetchingSimpleItems = rawKeyIdSet.size() > 0;
        if (!auditableItemIds.isEmpty()) {
            UUID[] itemIds = new UUID[auditableItemIds.size()];
            itemIds = auditableItemIds.toArray(itemIds);
            auditableItemIds = null;
            
            // One lookup resolves the current state ids of all the auditables; they then share one
            // key set with the simple item ids.
            List<String> currentStateIds = DocumentMediatorService.fetchMultipleCurrentStateIds(conn, rewriter, itemIds);
            for (String string : currentStateIds) {
                rawKeyIdSet.add(string);
            }
        }
        String[] rawKeyIds = new String[rawKeyIdSet.size()];
        rawKeyIds = rawKeyIdSet.toArray(rawKeyIds );
        rawKeyIdSet = null;
        
        // An empty handle list reaches this point with an empty key array; the last argument is
        // true only if no simple handle was seen.
        List<Item> states = DocumentMediatorService.fetchMultipleByKeyId(conn, rewriter, rawKeyIds, IMediatorService.COMPLETE, !fetchingSimpleItems);
        
        return states;
    }

    public List<Item> fetchStates(Connection conn, List<? extends IItemHandle> stateHandles) throws InternalRepositoryException {
        boolean fetchingSimpleItems = false;
        Set<String> rawKeyIdSet = new HashSet<String>(stateHandles.size());

        for (IItemHandle itemHandle : stateHandles) {
            // A null handle, item id or state id is an error, but, unlike in fetchItems,
            // unsupported types are skipped silently, so the result can hold fewer items than
            // there were handles.
            if (itemHandle == null) {
                throw new InternalRepositoryException("handle must not be null");
            }
            UUID itemId = itemHandle.getItemId();
            if (itemId == null) {
                throw new InternalRepositoryException(NLS.bind("itemId must be set; handle={0}", new Object[]{itemHandle}));
            }
            UUID stateId = itemHandle.getStateId();
            if (stateId == null) {
                throw new InternalRepositoryException(NLS.bind("stateId must be set; handle={0}", new Object[]{itemHandle}));
            }
            if (!isSupported(itemHandle)) {
                continue;
            }
            // A simple item is keyed by its item id, so two states of one simple item collapse to
            // a single key and a single result.
            if (itemHandle.isSimple()) {
                fetchingSimpleItems = true;
                rawKeyIdSet.add(itemId.getUuidValue());
            } else {
                rawKeyIdSet.add(stateId.getUuidValue());
            }
        }

        String[] rawKeyIds = new String[rawKeyIdSet.size()];
        rawKeyIds = rawKeyIdSet.toArray(rawKeyIds);
        rawKeyIdSet = null;

        // As in fetchItems, the flag is true only when every supported handle was non-simple.
        List<Item> states = DocumentMediatorService.fetchMultipleByKeyId(conn, rewriter, rawKeyIds, IMediatorService.COMPLETE, !fetchingSimpleItems);
        return states;
    }
 
}
