package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemList;

import java.util.List;

public class NewIterationPlanQueryResult {
    private ItemList fProducts;
    private ItemList fIntervals;

    /**
     * The raw lists are wrapped as ItemArrayList; getters return these wrappers.
     */
    public NewIterationPlanQueryResult(List product, List intervals) {
        fProducts = new ItemArrayList(product);
        fIntervals = new ItemArrayList(intervals);
    }
    
    /**
     * Returns the list of product lines.
     */
    public ItemList getProducts() {
        return fProducts;
    }
    
    /**
     * Returns the list of time intervals.
     */
    public ItemList getIntervals() {
        return fIntervals;
    }
    
    /**
     * @return true if the query did not return any products
     */
    public boolean isEmpty() {
    	// Only products are checked; intervals may still have entries.
    	return fProducts.isEmpty();
    }
}
