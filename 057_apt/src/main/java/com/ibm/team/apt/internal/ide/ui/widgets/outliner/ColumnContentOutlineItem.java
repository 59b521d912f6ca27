/*
 * Outline item that, when given column-based content, widens the outline's columns so each fits
 * the content's width for that column, then relayouts the outline once. When resources.debugLayout
 * is on, it also draws a vertical line at each column's right edge.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.editor.outliner.IColumnBasedGadget;
import com.ibm.team.apt.internal.ide.ui.util.GCState;

import org.eclipse.swt.events.PaintEvent;

public abstract class ColumnContentOutlineItem extends ContentOutlineItem {

	public ColumnContentOutlineItem(final Outline outline, final int style) {
		super(outline, style);
	}

	public ColumnContentOutlineItem(final Outline outline, final int style, final int index) {
		super(outline, style, index);
	}

	public ColumnContentOutlineItem(final OutlineItem parent, final int style) {
		super(parent, style);
	}

	public ColumnContentOutlineItem(final OutlineItem parent, final int style, final int index) {
		super(parent, style, index);
	}

	@Override
	public void setContent(final GShell content) {
		boolean relayout= false;
		boolean columnGadget= content instanceof IColumnBasedGadget;
		// The superclass receives the content first, and the column widths are adjusted afterward.
		super.setContent(content);
		if (columnGadget) {
			for (int index= 0; index < ((IColumnBasedGadget)content).getColumnCount(); index++) {
				final OutlineColumn column= getOutline().getColumn(((IColumnBasedGadget)content).getColumnId(index));
				int columnWidth= column.getWidth();
				int width= ((IColumnBasedGadget) content).getColumnWidth(index);
				// Columns whose width is 4 are left alone; the others only grow to fit and never
				// shrink.
				if (columnWidth != 4) {
					if (columnWidth < width) {
						column.setWidth(width);
						// Records that some column changed, so the relayout runs once after the
						// loop rather than once per column.
						relayout|= true;
					}
				}
			}
		}
		if (relayout)
			getOutline().relayout();
	}

	@Override
	protected void paintContent(final PaintEvent event, final OutlineResources resources) {
		super.paintContent(event, resources);
		if (resources.debugLayout) {
			int xoffset= 0;
			if (getContent() instanceof IColumnBasedGadget) {
				final IColumnBasedGadget gadget= (IColumnBasedGadget) getContent();
				for (int index= 0; index < gadget.getColumnCount(); index++) {
					OutlineColumn column= getOutline().getColumn(gadget.getColumnId(index));
					// The offset adds up column widths, so widths 100 and 60 give lines at x=100
					// and x=160.
					xoffset+= column.getWidth();
					// The GC state is saved and restored around each line so the foreground change
					// does not affect later painting.
					GCState state= GCState.save(event.gc, 256);
					event.gc.setForeground(resources.getTwistieColor());
					event.gc.drawLine(xoffset, getBounds().y, xoffset, getBounds().y + getBounds().height-1);
					state.restore();
				}
			}
		}
	}
}
