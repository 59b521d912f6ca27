package com.ibm.team.jface.itemview;

/**
 * Copies the display content of one item into the given label.
 */
public interface IItemViewerLabelProvider {

    /**
     * Provide content for an item label.
     * @param label
     * @param item
     */
    public void updateLabel(ItemViewerLabel label, Object item);
    
}
