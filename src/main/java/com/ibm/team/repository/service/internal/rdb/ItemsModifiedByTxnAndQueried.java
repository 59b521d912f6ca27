package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A visitor that collects the pending saves and deletes of the item types
 * a query applies to.
 */
public class ItemsModifiedByTxnAndQueried implements IRepositoryDataMediator.PendingChangesVisitor {

    private final Set<IItemType> typeFilters;

    private final List<IItemHandle> itemsSaved;

    private final List<IItemHandle> itemsDeleted;

    /**
     * Create a visitor for the item types the query applies to.
     * 
     * @param query
     *            The query that result elements must satisfy.
     * @param itemsSaved
     *            the list of items to be added to if items are found, if null a
     *            new list is created.
     * @param itemsDeleted
     *            the list of items to be added to if
     *            items are found, if null a new list is created.
     */
    public ItemsModifiedByTxnAndQueried(IQuery query, List<IItemHandle> itemsSaved, List<IItemHandle> itemsDeleted) {
        // The query must be an AstQuery; any other IQuery implementation fails here with a
        // ClassCastException.
        typeFilters = ((AstQuery)query).getQueriedItemTypes();
        // Lists passed in are filled in place, so the caller sees the results without using the
        // getters.
        if(itemsSaved != null)
            this.itemsSaved = itemsSaved;
        else
            this.itemsSaved = new ArrayList<IItemHandle>();
        if(itemsDeleted != null)
            this.itemsDeleted = itemsDeleted;
        else
            this.itemsDeleted = new ArrayList<IItemHandle>();
    }

    @Override
    public void acceptDelete(IItemHandle handle) {
        // deletes are filtered by the queried item types
        for (IItemType itemType : typeFilters) {
            if (ItemUtil.isInstanceOf(itemType, handle)) {
                // a handle without a state id is recorded
                IItemType type = handle.getItemType();
                // The handle is rebuilt from the type and item id alone, with a null state id, so
                // it names the item rather than one of its states.
                handle = type.createItemHandle(handle.getItemId(), null);
                itemsDeleted.add(handle);
                // Stop at the first matching type so one call adds a handle at most once, even
                // when it matches several filters.
                return;
            }
        }
    }

    @Override
    public void acceptState(IItem state, boolean isLatest) {
        // only interested in current state items
        if (!isLatest)
            return;
        for (IItemType itemType : typeFilters) {
            if (ItemUtil.isInstanceOf(itemType, state)) {
                IItemHandle handle = state.getItemHandle();
                itemsSaved.add(handle);
                // Stop at the first matching type so a state is recorded at most once per call.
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
