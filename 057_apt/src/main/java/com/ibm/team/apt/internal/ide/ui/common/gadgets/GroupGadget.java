/*
 * Paints a group row's header background as a vertical band of strokes and a gradient, then lets
 * the tree node paint its content over it. Both painting methods cast the resources to
 * PlanOutlineResources, so callers must pass that type.
 */
package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.util.GCState;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNodeContent;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public abstract class GroupGadget extends GTreeNode<GTreeNodeContent> {

	protected GroupGadget(ContentOutlineItem outlineItem) {
		super(outlineItem, 0);
	}

	protected GroupGadget(ContentOutlineItem outlineItem, Image open, Image close, int style) {
		super(outlineItem, style);
	} 
	
	@Override
	public void paint(GC gc, OutlineResources resources) {
		PlanOutlineResources or = (PlanOutlineResources) resources;
		// The background goes first so that the node content drawn by super.paint ends up on top
		// of it.
		paintBackground(gc, or);
		super.paint(gc, resources);
	}
	
	protected void paintBackground(GC gc, OutlineResources resources) {
		// The saved GC state is restored in the finally block, so the colours set below do not
		// carry over into super.paint, even if drawing throws.
		GCState state = GCState.save(gc, 264);
		try {
			PlanOutlineResources or = (PlanOutlineResources) resources;
			// Node bounds are converted into viewport coordinates before drawing.
			Rectangle bounds = getTransformation().toViewPort(getBounds());
			gc.setForeground(or.getGroupStroke1Color());
			gc.drawLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y);
			gc.setForeground(or.getGroupHighlightColor());
			gc.drawLine(bounds.x, bounds.y + 1, bounds.x + bounds.width, bounds.y + 1);
			gc.setForeground(or.getGroupGradientStartColor());
			gc.setBackground(or.getGroupGradientEndColor());
			// The gradient covers height minus 5 rows, which leaves two line rows above it and
			// three below. For y=100 and height=20, the lines fall at 100 and 101, the gradient
			// fills 102 to 116, and the bottom lines fall at 117, 118 and 119.
			gc.fillGradientRectangle(bounds.x, bounds.y + 2, bounds.width, bounds.height - 5, true);
			gc.setForeground(or.getGroupHighlightColor());
			gc.drawLine(bounds.x, bounds.y + bounds.height - 3, bounds.x + bounds.width, bounds.y + bounds.height - 3);
			gc.setForeground(or.getGroupStroke2Color());
			gc.drawLine(bounds.x, bounds.y + bounds.height - 2, bounds.x + bounds.width, bounds.y + bounds.height - 2);
			gc.setForeground(or.getGroupStroke3Color());
			gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width, bounds.y + bounds.height - 1);
		} finally {
			state.restore();
		}
	}
}
