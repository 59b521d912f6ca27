package com.ibm.team.enterprise.common.ui.util;

import com.ibm.team.jface.tooltip.TooltipSupport;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Enterprise build subset specific implementation of a tool tip support for TreeItems in a TreeViewer.<br/>
 * Maps from widget location to TreeItem, which can be used for looking up the elements and their
 * tool tips.
 */
public class BuildSubsetTreeItemTooltipSupport extends TooltipSupport {

	private final TreeViewer treeViewer;

    /**
     * @param treeViewer the tree viewer on which the tool tips will be activated
     */
    public BuildSubsetTreeItemTooltipSupport(TreeViewer treeViewer) {
		// Tooltips attach to the viewer's underlying Tree widget. Item lookups later go through
		// the same tree.
		super(treeViewer.getTree(), true, true);
		this.treeViewer = treeViewer;
	}

	/**
     * Maps the coordinates of the mouse position to the hovered TreeItem.
     * {@inheritDoc}
     */
    protected Object mapElement(int x, int y) {
		// getItem returns null over empty space. Otherwise the viewer element stored as the item's
		// data is returned for tooltip lookup.
		Object item = treeViewer.getTree().getItem(new Point(x, y));
		if (item != null) {
			return ((TreeItem)item).getData();
		}
		return null;
	}
}
