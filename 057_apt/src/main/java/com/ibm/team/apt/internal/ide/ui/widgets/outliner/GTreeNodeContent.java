/*
 * An abstract base for the content gadget inside a GTreeNode. It supplies default insets from the
 * outline resources, treats every property as a label property, draws a debug outline of its
 * bounds when layout debugging is on, and finds another item's tree-node content.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public abstract class GTreeNodeContent extends CompositeGadget {
	
	protected GTreeNodeContent(CompositeGadget parent) {
		super(parent);
	}
	
	public Insets getInsets() {
		return getOutlineResources().getTreeNodeInsets();
	}
	
	protected GTreeNodeContent getTreeNodeContent(OutlineItem item) {
		// Returns null for items that are not content items or whose shell is not a GTreeNode.
		if (! (item instanceof ContentOutlineItem))
			return null;
		GShell shell= ((ContentOutlineItem)item).getContent();
		if (! (shell instanceof GTreeNode))
			return null;
		return ((GTreeNode<?>) shell).getContent();
	}
	
	public boolean isLabelProperty(String property) {
		// Any property change counts as affecting the label, so GTreeNode reports true for all of
		// them once content is set.
		return true;
	}
	
	@Override
	public void paint(GC gc, OutlineResources resources) {
		super.paint(gc, resources);
		if (resources.debugLayout) {
			Rectangle bounds= getTransformation().toViewPort(getBounds());
			Rectangles.resize(bounds, -1, -1);
			gc.drawRectangle(bounds);
		}
	}
	
}
