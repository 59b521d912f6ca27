/*
 * Collects handles of items from a transaction's pending changes that match the item types a query
 * asks about. QueryService supplies the type set once at construction, the visitor callbacks
 * append matches, and the getters return the gathered lists.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.QueryService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ItemsModifiedByTxnAndQueried implements IRepositoryDataMediator.PendingChangesVisitor {
	private final Set<IItemType> typeFilters;
	private final List<IItemHandle> itemsSaved;
	private final List<IItemHandle> itemsDeleted;

	/**
	 * A non-null list is used as given, so matches are appended to the caller's own list; null
	 * gets a fresh empty list instead.
	 */
	public ItemsModifiedByTxnAndQueried(IQuery query, List<IItemHandle> itemsSaved, List<IItemHandle> itemsDeleted) {
		this.typeFilters = QueryService.queriedItemTypes(query);
		if (itemsSaved != null)
			this.itemsSaved = itemsSaved;
		else
			this.itemsSaved = new ArrayList<IItemHandle>();
		if (itemsDeleted != null)
			this.itemsDeleted = itemsDeleted;
		else
			this.itemsDeleted = new ArrayList<IItemHandle>();
	}

	@Override
	public void acceptDelete(IItemHandle handle) {
		// Returns after the first matching type, so a handle is added once even when several
		// filters match; an empty filter set collects nothing.
		for (IItemType type : typeFilters) {
			if (ItemUtil.isInstanceOf(type, handle)) {
				IItemType deleteType = handle.getItemType();
				// The stored handle is rebuilt from the incoming handle's own item type and item
				// id, with null passed as the second argument.
				IItemHandle typedDeleteHandle = deleteType.createItemHandle(
						handle.getItemId(), null);
				itemsDeleted.add(typedDeleteHandle);
				return;
			}
		}
	}

	@Override
	public void acceptState(IItem state, boolean isLatest) {
		// Only the latest state of an item is matched; older states are ignored.
		if (!isLatest)
			return;
		for (IItemType type : typeFilters) {
			if (ItemUtil.isInstanceOf(type, state)) {
				IItemHandle handle = state.getItemHandle();
				itemsSaved.add(handle);
				return;
			}
		}
	}

	public Set<IItemType> getTypeFilters() {
		return typeFilters;
	}

	public List<IItemHandle> getItemsSaved() {
		return itemsSaved;
	}

	public List<IItemHandle> getItemsDeleted() {
		return itemsDeleted;
	}

}
