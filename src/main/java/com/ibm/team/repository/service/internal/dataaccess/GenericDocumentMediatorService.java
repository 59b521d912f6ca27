/*
 * Serves fetches of items and item states for the item types that have a registered
 * DocumentMediatorService, kept in a map keyed by item type and filled through addDMS. fetchItems
 * validates each handle, gathers simple items by item id and resolves auditables to their current
 * state ids, then loads everything with one keyed fetch. fetchStates does the same from explicit
 * state ids but skips unsupported types instead of failing. Both pass every loaded item through
 * the JPI mapping service before returning it.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.MediatorDependencies;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GenericDocumentMediatorService implements IGenericMediatorService {
	
	/**
	 * The concurrent map lets isSupported and supportedItemTypes read without locking while addDMS
	 * writes; registering a second mediator for the same item type replaces the first.
	 */
	private Map<ItemType, DocumentMediatorService> docMediators = new ConcurrentHashMap<ItemType, DocumentMediatorService>();
	
	private final MediatorDependencies dependencies;
	
	public GenericDocumentMediatorService(MediatorDependencies dependencies) {
		this.dependencies = dependencies;
	}
	
	private final RepositoryQueryRewriter getQueryRewriter() {
		return dependencies.getQueryRewriter();
	}
	
	public synchronized void addDMS(DocumentMediatorService dms) {
		docMediators.put(dms.itemType, dms);
	}
	
	@Override
	public List<ItemType> supportedItemTypes() {
		// Returns a copy of the registered types, so callers can change the list without touching
		// the registry.
		ArrayList<ItemType> results = new ArrayList<ItemType>(docMediators.keySet());
		return results;
	}
	
	private boolean isSupported(final IItemHandle handle) {
		// The cast requires the handle's item type to be an ItemType; any other implementation
		// fails with ClassCastException here.
		ItemType type = (ItemType) handle.getItemType();
		if (docMediators.containsKey(type)) {
			return true;
		}
		return false;
	}

	@Override
	public List<Item> fetchItems(Connection conn, List<? extends IItemHandle> handles)
			throws InternalRepositoryException {
		// Sets remove duplicate handles, so the same item requested twice is fetched and returned
		// once.
		Set<UUID> auditableItemIds = new HashSet<UUID>(handles.size());
		Set<String> rawKeyIdSet = new HashSet<String>(handles.size());
		for (IItemHandle itemHandle : handles) {
			// Unmanaged handles are rejected before the type check, so they fail with this message
			// even when their type is registered.
			if (itemHandle.isUnmanaged()) {
				throw new InternalRepositoryException(NLS.bind("Only Auditables and SimpleItems are supported; handle={0}", itemHandle));
			}

			if (!isSupported(itemHandle)) {
				throw new InternalRepositoryException(NLS.bind("Not a supported type; handle={0}", itemHandle));
			}

			UUID itemId = itemHandle.getItemId();
			if (itemId == null) {
				throw new InternalRepositoryException(NLS.bind("itemId must be set; handle={0}", itemHandle));
			}
			
			// Simple items are fetched directly by their item id string; only auditables need the
			// current-state lookup below.
			if (itemHandle.isSimple()) {
				rawKeyIdSet.add(itemId.getUuidValue());
				continue;
			}

			auditableItemIds.add(itemId);
		}
		handles = null;
		// Computed before auditable state ids are merged into rawKeyIdSet, so it reflects simple
		// handles only. Two auditable handles and no simple ones give false, and the last fetch
		// argument becomes true; one simple plus one auditable gives true and the argument false.
		boolean fetchingSimpleItems = rawKeyIdSet.size() > 0;
		if (!auditableItemIds.isEmpty()) {
			// We have some auditables, so we need to lookup the correct state for
			// the auditable item.
			UUID[] itemIds = auditableItemIds.toArray(new UUID[auditableItemIds.size()]);
			auditableItemIds = null;
			// Returns the current state ids as raw strings, which join the simple item ids in one
			// set so a single keyed fetch loads both kinds.
			List<String> currentStateIds = DocumentMediatorService.fetchMultipleCurrentStateIds(conn, getQueryRewriter(), itemIds);
			for (String rawKeyId : currentStateIds) {
				rawKeyIdSet.add(rawKeyId);
			}
		}

		String[] rawKeyIds = rawKeyIdSet.toArray(new String[rawKeyIdSet.size()]);
		rawKeyIdSet = null;
		List<Item> states = DocumentMediatorService.fetchMultipleByKeyId(dependencies, conn, rawKeyIds, IMediatorService.COMPLETE, !fetchingSimpleItems);
		
		for (Item item : states) {
			// Each loaded item is rewritten in place before the list is returned.
			DocumentMediatorService.rewriteItem(item, dependencies.getJPIMappingService());
		}
		
		return states;
	}
	
	@Override
	public List<Item> fetchStates(Connection conn, List<? extends IItemHandle> stateHandles)
			throws InternalRepositoryException {
		// State handles are deduplicated by raw key, so repeated handles for the same state yield
		// one item.
		Set<String> rawKeyIdSet = new HashSet<String>(stateHandles.size());
		for (IItemHandle itemHandle : stateHandles) {
			if (itemHandle == null) {
				throw new InternalRepositoryException("handle must not be null");
			}
			
			UUID itemId = itemHandle.getItemId();
			if (itemId == null) {
				throw new InternalRepositoryException(NLS.bind("itemId must be set; handle={0}", itemHandle));
			}
			
			UUID stateId = itemHandle.getStateId();
			if (stateId == null) {
				throw new InternalRepositoryException(NLS.bind("stateId must be set; handle={0}", itemHandle));
			}

			// Null and id checks run before this skip, so an unsupported handle still throws if
			// either id is missing; supported-or-not is checked only after that, and unsupported
			// ones are silently left out of the result.
			if (!isSupported(itemHandle)) {
				continue;
			}

			// Simple items are still keyed by item id even though a state id was required above.
			if (itemHandle.isSimple()) {
				rawKeyIdSet.add(itemId.getUuidValue());
				continue;
			}

			rawKeyIdSet.add(stateId.getUuidValue());
		}
		String[] rawKeyIds = rawKeyIdSet.toArray(new String[rawKeyIdSet.size()]);
		rawKeyIdSet = null;
		// Unlike fetchItems, the last argument is always false here, whatever mix of simple and
		// auditable handles was given.
		List<Item> states = DocumentMediatorService.fetchMultipleByKeyId(dependencies, conn, rawKeyIds, IMediatorService.COMPLETE, false);
		
		for (Item item : states) {
			DocumentMediatorService.rewriteItem(item, dependencies.getJPIMappingService());
		}
		
		return states;
	}
}
