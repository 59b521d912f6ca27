package com.ibm.team.apt.internal.client.util;

import com.ibm.team.workitem.common.model.ICategory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Categories {
    
    /**
     * The default comparator is ordering categories by category id, the unassigned category will always be first
     */
    public static Comparator<ICategory> DEFAULT_COMPARATOR = new Comparator<ICategory>() {
        @Override
        public int compare(ICategory product1, ICategory product2) {
            // The unassigned category goes first. All other categories are ordered by the natural
            // order of their ids.
            if (product1.isUnassigned()) {
                return -1;
            } else if (product2.isUnassigned()) {
                return 1;
            }
            return product1.getCategoryId().compareTo(product2.getCategoryId());
        }
    };
    
    /**
     * Sorts the provided categories. The unassigned category will always be first
     * 
     * @param categories the categories to be sorted
     */
    public static void sort(List<? extends ICategory> categories) {
        // Sorts in place, so the list passed in must be modifiable.
        Collections.sort(categories, DEFAULT_COMPARATOR);
    }
    
    
}
