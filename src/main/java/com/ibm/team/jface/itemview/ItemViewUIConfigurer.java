/*
 * Collects the filters, sorters, default sorter and category images that an IItemViewUIAdvisor
 * supplies, and gives them back through getters.
 */
package com.ibm.team.jface.itemview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;

public class ItemViewUIConfigurer {
    
    /**
     * Raw lists kept in the order items were added. Duplicates are not removed.
     */
    private List fFilters = new ArrayList(),
                 fSorters = new ArrayList();
    
    /**
     * Stays null until setDefaultSorter is called.
     */
    private ItemViewerSorter fDefaultSorter;
    
    private Map fItemImages = new HashMap();
    
    public void addFilter(ItemViewerFilter filter) {
        fFilters.add(filter);
    }
    
    public void addSorter(ItemViewerSorter sorter) {
        fSorters.add(sorter);
    }
    
    /**
     * Does the same as addItemImage: both write into one map, so a second call for the same
     * category replaces the earlier descriptor.
     */
    public void registerItemImage(String category, ImageDescriptor descriptor) {
        fItemImages.put(category, descriptor);
    }
    
    public void addItemImage(String category, ImageDescriptor descriptor) {
        fItemImages.put(category, descriptor);
    }
    
    /**
     * Returns the internal list itself, so changes made by the caller also change this configurer.
     */
    public List getFilters() {
        return fFilters;
    }
    
    public List getSorters() {
        return fSorters;
    }
    
    public Map getItemImages() {
        return fItemImages;
    }

    public ItemViewerSorter getDefaultSorter() {
        return fDefaultSorter;
    }

    public void setDefaultSorter(ItemViewerSorter defaultSorter) {
        fDefaultSorter = defaultSorter;
    }
}
