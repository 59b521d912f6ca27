/*
 * Draws an outline item's expand/collapse arrow in a square cell whose side is the larger twistie
 * dimension plus 2 pixels. The arrow points down when the item is expanded and right when it is
 * collapsed. A cell whose item has no children stays blank and is the only case that requests
 * selection. The GC is saved before painting in the twistie color and restored afterwards.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.util.GCState;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class GExpandButton extends SimpleGadget {

	public GExpandButton(CompositeGadget item) {
		super(item);
	}
	
	@Override
	protected Point arrangeContent(int subtreeOriginX, int subtreeOriginY, int widthHint, int heightHint) {
		// A 9x7 twistie size, for example, gives an 11x11 cell: max(9, 7) + 2.
		int dim = Math.max(getOutlineResources().getTwistieSize().x, getOutlineResources().getTwistieSize().y);
		return new Point(dim + 2, dim + 2);
	}

	@Override
	public int computeMinimalWidth() {
		return Math.max(getOutlineResources().getTwistieSize().x, getOutlineResources().getTwistieSize().y) + 2;
	}

	@Override
	public void paint(GC gc, OutlineResources outlineResources) {
		OutlineItem outlineItem = getOutlineItem();

		Rectangle viewPort = getTransformation().toViewPort(getBounds());

		// Saving the GC keeps the twistie color from leaking into gadgets painted after this one.
		GCState gcState = GCState.save(gc, 256);
		gc.setForeground(outlineResources.getTwistieColor());

		if (outlineItem.getItemCount() > 0) {
			// Each arrow shape has its own offsets. From its offset, the down arrow covers x 0..6
			// and y 5..9, while the right arrow covers x 0..4 and y 0..6.
			int offsetX = outlineItem.getExpanded() ? viewPort.x : viewPort.x + 1;
			int offsetY = outlineItem.getExpanded() ? viewPort.y - 1 : viewPort.y + 2;
			
			if (outlineItem.getExpanded()) {
				//Draw a down arrow
				gc.drawLine(0 + offsetX, 5 + offsetY, 6 + offsetX, 5 + offsetY);
				gc.drawPoint(0 + offsetX, 6 + offsetY);
				gc.drawPoint(6 + offsetX, 6 + offsetY);
				gc.drawPoint(1 + offsetX, 7 + offsetY);
				gc.drawPoint(5 + offsetX, 7 + offsetY);
				gc.drawPoint(2 + offsetX, 8 + offsetY);
				gc.drawPoint(4 + offsetX, 8 + offsetY);
				gc.drawPoint(3 + offsetX, 9 + offsetY);
				
				//Fill the middle
				gc.drawLine(1 + offsetX, 6 + offsetY, 5 + offsetX, 6 + offsetY);
				gc.drawLine(2 + offsetX, 7 + offsetY, 4 + offsetX, 7 + offsetY);
				gc.drawPoint(3 + offsetX, 8 + offsetY);
			}
			else
			{
				//Draw a right arrow
				gc.drawLine(0 + offsetX, 0 + offsetY, 0 + offsetX, 6 + offsetY);
				gc.drawPoint(1 + offsetX, 0 + offsetY);
				gc.drawPoint(1 + offsetX, 6 + offsetY);
				gc.drawPoint(1 + offsetX, 1 + offsetY);
				gc.drawPoint(1 + offsetX, 5 + offsetY);
				gc.drawPoint(1 + offsetX, 2 + offsetY);
				gc.drawPoint(1 + offsetX, 3 + offsetY);
				gc.drawPoint(1 + offsetX, 4 + offsetY);
				gc.drawPoint(2 + offsetX, 1 + offsetY);
				gc.drawPoint(2 + offsetX, 5 + offsetY);
				gc.drawPoint(2 + offsetX, 2 + offsetY);
				gc.drawPoint(2 + offsetX, 4 + offsetY);
				gc.drawPoint(2 + offsetX, 3 + offsetY);
				gc.drawPoint(3 + offsetX, 2 + offsetY);
				gc.drawPoint(3 + offsetX, 4 + offsetY);
				gc.drawPoint(3 + offsetX, 3 + offsetY);
				gc.drawPoint(4 + offsetX, 3 + offsetY);
			}
		}
		// The GC is restored before the debug rectangle, so that rectangle is drawn in the
		// caller's foreground rather than the twistie color.
		gcState.restore();

		if (getOutlineResources().debugLayout)
			gc.drawRectangle(viewPort.x, viewPort.y, viewPort.width - 1, viewPort.height - 1);
	}

	@Override
	public boolean requestsSelection() {
		// True exactly when no arrow is drawn, that is, when the item has no children.
		if(getOutlineItem().getItemCount() == 0)
			return true;
		return false;
	}
}
