/*
 * Decides which code reviews the caller may see by loading each review's work item. A review is
 * kept only if its work item fetch returns a non-null item.
 */
package com.ibm.team.filesystem.reviews.service.internal;

import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.List;

public class CodeReviewPermissionValidator {

    /**
     * Fetches all WIs associated with the given code reviews and returns which
     * code reviews are valid based on whether or not the user can load the WI.
     * 
     */
    public static boolean[] isAuthorizedItems(AbstractService absSvc, IManagedItem[] items) throws TeamRepositoryException {

        // A null array is rejected outright, while an empty array gives an empty result.
        if (items == null) {
            throw new IllegalArgumentException();
        }

        IItemHandle[] wiHandles = new IItemHandle[items.length];
        for (int i = 0; i < items.length; i++) {
            ICodeReview rev = (ICodeReview) items[i];
            // The cast means every entry must be an ICodeReview. Slot i of wiHandles lines up with
            // review i, and results are mapped back by that index.
            wiHandles[i] = rev.getWorkItem();
        }

        IRepositoryItemService iris = (IRepositoryItemService) absSvc.getService(IRepositoryItemService.class);
        // Slots left null are the ones the loop below marks false.
        IItem[] wis = iris.fetchItems(wiHandles, IRepositoryItemService.COMPLETE);
        boolean[] result = new boolean[items.length];
        // For example, if reviews A, B and C return items {wiA, null, wiC}, the result is {true,
        // false, true}.
        for (int i = 0; i < wis.length; i++) {
            result[i] = wis[i] != null;
        }

        return result;
    }
    
    public static List<ICodeReview> filter(AbstractService absSvc, List<ICodeReview> reviews) throws TeamRepositoryException {
        
        // The list is copied in order, so index i in the returned flags matches reviews.get(i).
        IManagedItem[] array = reviews.toArray(new IManagedItem[reviews.size()]);
        
        boolean[] allowed = isAuthorizedItems(absSvc, array);
        
        ArrayList<ICodeReview> toReturn = new ArrayList<ICodeReview>(array.length);
        // Only the allowed reviews are kept, in their original order. The array capacity is an
        // upper bound on how many that can be.
        for (int i = 0; i < allowed.length; i++) {
            if (allowed[i]) {
                toReturn.add(reviews.get(i));
            }
        }
        
        return toReturn;
    }

}
