package com.ibm.team.jface.itemview;

/**
 * Receives item view events: quick search, expanding or collapsing all items, sidebar toggling,
 * sorting and filtering.
 */
public interface IItemViewListener {

    public void quickSearched(String searchTerm);
    
    public void quickSearchCanceld();
    
    /**
     * called when ItemViewControl is notified that the all items were
     * expanded
     */
    public void expandedAll();
    
    /**
     * called when ItemViewControl is notified that the all items were
     * collapsed, i.e., displayed in excerpt view
     */
    public void collapsedAll();
    
    public void sideBarToggled(boolean visible);
    
    public void sorted(String sorterId);
    
    public void filtered(String filterId, boolean selected);
    
}
