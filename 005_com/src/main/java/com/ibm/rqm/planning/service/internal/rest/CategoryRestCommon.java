/*
 * Looks up categories and category value sets among the items modified in the current repository
 * transaction, and fetches a project area by id. Both transaction lookups follow one pattern. They
 * check the current transaction type, ask the repository item service for the handles of items of
 * one type that were saved or deleted in the transaction, fetch the saved ones, and filter them on
 * the caller's criteria. getItemsInCurrentTransactionByType does the bulk fetch that
 * findCategoryValueSetFromCurrentTransaction relies on, while the category lookup fetches one item
 * at a time.
 */
package com.ibm.rqm.planning.service.internal.rest;

import com.ibm.rqm.common.service.util.PagedQueryUtil;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryValueSet;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryRestCommon extends TestArtifactRestCommon {
    
    /**
     * Builds a handle from the id string and fetches it asking only for the "name" property.
     */
    protected IProjectArea getProjectArea(String itemId) throws TeamRepositoryException {
        IProjectAreaHandle pah = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null);
        IProjectArea pa = (IProjectArea) getItemService().fetchItem(pah, new String[]{"name"});
        return pa;
    }
    
    /**
     * Iterative search for categories saved in the current transaction and return the one that is not archived,
     * has name = categoryName (ignoring case), belongs to the given project area and has the given category type.
     * This utility helps cases where a category needs to be found from a current transaction.
     */
    public static ICategory findCategoryByNameInCurrentTransaction(IRepositoryItemService repositoryItemService, ITransactionService transactionService, IProjectAreaHandle projectArea, String itemType, UUID categoryType, String categoryName) throws TeamRepositoryException {
        List savedItemHandles = new ArrayList();
        List deletedItemHandles = new ArrayList();
        // Only transaction types 2 and 4 are searched; any other type returns null without
        // querying the service.
        int currentTransactionType = transactionService.currentTransactionType();
        if (currentTransactionType != 2 && 
                currentTransactionType != 4 ) {
            return null;
        }
        // Fills both lists, but only the saved handles are read below.
        repositoryItemService.itemsModifiedInTxn(ICategory.ITEM_TYPE, savedItemHandles, deletedItemHandles);
        
        for (Iterator iterator2 = savedItemHandles.iterator(); iterator2.hasNext();) {
            IItemHandle savedItemHandle = (IItemHandle) iterator2.next();
            // Each saved handle is fetched completely, one repository call per handle.
            ICategory newCategory = (ICategory) repositoryItemService.fetchItem(savedItemHandle, IRepositoryItemService.COMPLETE);
            // All four checks must pass, and the first match in the service's list order wins. For
            // example, a saved category named "SPRINT" matches categoryName "Sprint" if it is not
            // archived, is in the same project area and has the same category type.
            if (!newCategory.isArchived() && newCategory.getName().equalsIgnoreCase(categoryName)) {
                // sameItemId compares item ids only, so the full category's project-area handle
                // can match the caller's handle.
                if (newCategory.getProjectArea().sameItemId(projectArea)) {
                    if (newCategory.getCategoryType().getItemId().equals(categoryType)) {
                        return newCategory;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns the first value set saved in the current transaction whose category type id and key
     * id both equal the arguments. Returns null when none matches or when the transaction type is
     * not one that is searched.
     */
    public static ICategoryValueSet findCategoryValueSetFromCurrentTransaction(IRepositoryItemService repositoryItemService, ITransactionService transactionService, UUID categoryType, UUID key) throws TeamRepositoryException {
        
        // Find all saved/modified category value sets in the current transaction
        IItem[] savedItems = getItemsInCurrentTransactionByType(repositoryItemService, transactionService, ICategoryValueSet.ITEM_TYPE);
        
        for (IItem savedItem : savedItems) {
            ICategoryValueSet newCategoryValueSet = (ICategoryValueSet) savedItem;
            if (newCategoryValueSet.getCategoryType().getItemId().equals(categoryType)) {
                if (newCategoryValueSet.getKey().getItemId().equals(key)) {
                    return newCategoryValueSet;
                }
            }
        }
        
        return null;
    }
    
    public static IItem[] getItemsInCurrentTransactionByType(IRepositoryItemService repositoryItemService, ITransactionService transactionService, IItemType itemType) throws TeamRepositoryException {
        List savedItemHandles = new ArrayList();
        List deletedItemHandles = new ArrayList();
        int currentTransactionType = transactionService.currentTransactionType();
        if (currentTransactionType != 2 && 
                currentTransactionType != 4 ) {
            // Returns an empty array, not null, so callers can loop over the result without a null
            // check.
            return new IItem[0];
        }
        repositoryItemService.itemsModifiedInTxn(itemType, savedItemHandles, deletedItemHandles);
        // The saved handles are fetched in one bulk call; deleted handles are not included.
        IItem[] items = PagedQueryUtil.fetchItemsBulk((IItemHandle[]) savedItemHandles.toArray(new IItemHandle[savedItemHandles.size()]), repositoryItemService);
        return items;
    }
    
}
