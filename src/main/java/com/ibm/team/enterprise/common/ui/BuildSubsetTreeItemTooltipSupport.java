package com.ibm.team.enterprise.common.ui;

import com.ibm.team.jface.tooltip.TooltipSupport;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TreeItem;

public class BuildSubsetTreeItemTooltipSupport extends TooltipSupport {
    
    private TreeViewer treeViewer;

    public BuildSubsetTreeItemTooltipSupport(TreeViewer treeViewer) {
        super(treeViewer.getTree(), true, true); // we are showing both multiline and relative to mouse location
        
        this.treeViewer = treeViewer;
    }

    /**
     * Maps viewer coordinates to the element under them. Returns null where the point hits no tree
     * item.
     */
    @Override
	protected Object mapElement(int x, int y) {

        // Get the TreeItem
    	TreeItem selectedItem = (TreeItem) treeViewer.getTree().getItem(new Point(x, y));

        // return the data of the item under the location
        if (selectedItem != null)
        	return selectedItem.getData();
        
        return null;
    }
}
