package com.ibm.team.filesystem.reviews.service.internal;

import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CodeReviewServiceUtil {

    /**
     * Fetch the full set of opened and closed workitem change sets.
     * 
     * @param itemService
     *            the item service
     * @param workItemChangeSetHandles
     *            the change set handles
     * @param closedChangeSets
     *            the list to be filled with the closed change sets
     * @param openChangeSets
     *            the list to be filled with the opened change sets
     * @throws TeamRepositoryException
     *            if the fetch fails
     */
    public static void fetchFullOpenClosedWorkItemChangeSets(IRepositoryItemService itemService,
            List<IChangeSetHandle> workItemChangeSetHandles, List<IChangeSet> closedChangeSets,
            List<IChangeSet> openChangeSets) throws TeamRepositoryException {

        // Only the items the permission-aware fetch retrieved are split. The two result lists are
        // appended to, never cleared.
        final IFetchResult result = itemService.fetchItemsPermissionAware(workItemChangeSetHandles
                .toArray(new IItemHandle[workItemChangeSetHandles.size()]), IRepositoryItemService.COMPLETE);
        List<IChangeSet> workItemChangeSets = new ArrayList<IChangeSet>();
        for (Object object : result.getRetrievedItems()) {
            IChangeSet changeSet = (IChangeSet) object;
            workItemChangeSets.add(changeSet);
        }

        divideChangeSets(workItemChangeSets, closedChangeSets, openChangeSets);
    }

    /**
     * Split full change set list into two lists, one for closed change sets and
     * one for opened ones.
     * 
     * @param changeSets
     *            the original change set list.
     * @param closed
     *            the result list contains closed change sets.
     * @param open
     *            the result list contains opened change sets.
     */
    public static void divideChangeSets(List<IChangeSet> changeSets, List<IChangeSet> closed, List<IChangeSet> open) {
        // An active change set counts as open and any other as closed. Each list keeps the input
        // order.
        for (IChangeSet cs : changeSets) {
            if (cs.isActive()) {
                open.add(cs);
            } else {
                closed.add(cs);
            }
        }

    }
    
    /**
     * Checks to see if 2 item handle arrays contain the same item handles.
     * Ignores item order
     * 
     * @param itemArray1 the first array, may be null
     * @param itemArray2 the second array, may be null
     * @return true if both are null or both hold the same item IDs
     */
    public static boolean containSameItems(IItemHandle[] itemArray1, IItemHandle[] itemArray2) {
        if (itemArray1 == null && itemArray2 == null) {
            return true;
        }
        // Because of short-circuiting, the length check is reached only when both arrays are
        // non-null.
        if ((itemArray1 != null && itemArray2 == null) || (itemArray1 == null && itemArray2 != null)
                || (itemArray1.length != itemArray2.length)) {
            return false;
        }

        // Comparison is on UUID strings, so duplicates count: [a, a, b] and [a, b, b] have equal
        // lengths but differ, while [b, a] matches [a, b].
        List<String> itemList1 = new ArrayList<String>();
        List<String> itemList2 = new ArrayList<String>();
        for (IItemHandle item1 : itemArray1) {
            itemList1.add(item1.getItemId().getUuidValue());
        }
        for (IItemHandle item2 : itemArray2) {
            itemList2.add(item2.getItemId().getUuidValue());
        }

        // Sorting the copies makes the result independent of order without reordering the input
        // arrays.
        Collections.sort(itemList1);
        Collections.sort(itemList2);

        return itemList1.equals(itemList2);
    }

}
