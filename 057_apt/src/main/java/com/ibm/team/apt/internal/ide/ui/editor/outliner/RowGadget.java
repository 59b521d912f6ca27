/*
 * Draws one row of a plan outline as a table of equal-width columns and maps a horizontal position
 * inside the row to the child entry of that column, so a drop can target a single column. The
 * inner content decides the row's total width, and the outer gadget paints the bottom border and
 * the column separators across the whole outline item's bounds.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.structure.ColumnDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.ColumnElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.RowElement;
import com.ibm.team.apt.internal.ide.ui.util.GCState;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNodeContent;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * A functional line item in the tree outline.
 */
public class RowGadget extends GTreeNode<RowGadget.RowContent> implements IDropTargetOverride {

	public class RowContent extends GTreeNodeContent {

		private ColumnDescription[] fColumns;
		/**
		 * Total row width from the last arrangeContent call; getColumnDescription divides it by
		 * the column count, so layout must run before hit testing.
		 */
		private int fColumnWidth;

		public RowContent(RowGadget parent, IViewEntry<RowElement> entry, IWorkbenchPartSite site) {
			super(parent);

			this.fColumns = entry.getElement().getColumns();
		}

		public ColumnDescription getColumnDescription(int x) {
			// Each column gets an equal integer share: with a width of 600 and 3 columns each is
			// 200 wide, so x = 450 gives index 450 / 200 = 2.
			final int index = x / (fColumnWidth / fColumns.length);
			// Positions past the last full column, including pixels left over from rounding, fall
			// into the last column.
			if (index >= fColumns.length) {
				return fColumns[fColumns.length - 1];
			} else {
				return fColumns[index];
			}
		}

		@Override
		protected Point arrangeContent(int x, int y, int wHint, int hHint) {

			// Without a width hint the row takes its minimal width; the content claims no height
			// of its own.
			if (wHint == -1) {
				fColumnWidth = computeMinimalWidth();
			} else {
				fColumnWidth = wHint;
			}

			return new Point(fColumnWidth, 0);
		}

		@Override
		public int computeMinimalWidth() {
			// At the fixed 200 per column, three columns need 600.
			return computeMinimalWidthWithColumns() * this.fColumns.length;
		}

	}

	private ColumnDescription[] fColumns;
	private RowElement fElement;

	public RowGadget(ContentOutlineItem outlineItem, IViewEntry<RowElement> entry, IWorkbenchPartSite site) {
		super(outlineItem, 0);

		this.fElement = entry.getElement();
		this.fColumns = entry.getElement().getColumns();

		// create content gadget
		setContent(new RowContent(this, entry, site));
	}

	@Override
	public IViewEntry<?> computeOverride(int x, int y, List<IViewEntry<?>> childEntries) {

		// determine the column we are currently hovering
		final Rectangle outlineBounds = getTransformation().toViewPort(getOutlineItem().getBounds());
		// The incoming x is in viewport coordinates, so it is shifted to be relative to the row's
		// left edge before the column is picked.
		final ColumnDescription columnDescription = getContent().getColumnDescription(x - outlineBounds.x);
		if (columnDescription == null) {
			return null;
		}

		// determine associated outline
		for (IViewEntry<?> childEntry : childEntries) {
			ColumnElement columnElement = EntryUtils.element(childEntry, ColumnElement.class);
			if (columnElement != null && columnDescription.equals(columnElement.getDescription())) {
				return childEntry;
			}
		}

		return null;
	}

	@Override
	public void paint(GC gc, final OutlineResources resources) {

		super.paint(gc, resources);

		if (this.fElement.isHeader()) {
			// don't draw the bottom box
			return;
		}

		// The GC state is saved here and restored in finally so the colors set below do not leak
		// into later painting.
		GCState state = GCState.save(gc, 256);
		try {
			// draw the 3d bottom relative to the outline bounds
			gc.setForeground(resources.getSelectionBorderColor());
			final Rectangle outlineBounds = getTransformation().toViewPort(getOutlineItem().getBounds());
			final int y = outlineBounds.y + getContent().getInsets().bottom() - 1;
			gc.drawLine(outlineBounds.x, y, outlineBounds.x + outlineBounds.width, y);
			// draw the separator lines between the columns
			final PlanOutlineResources planResources = (PlanOutlineResources) resources;
			gc.setForeground(planResources.getTableGridColor());
			// Separators sit one pixel left of each column boundary, n - 1 of them: with width 600
			// at x 0 and 3 columns they fall at 199 and 399.
			int x = outlineBounds.width / fColumns.length - 1 + outlineBounds.x;
			for (int i = 0; i < this.fColumns.length - 1; i++) {
				gc.drawLine(x, y + 1, x, y + outlineBounds.height - 1);
				x += outlineBounds.width / fColumns.length;
			}
		} finally {
			state.restore();
		}
	}

	@Override
	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		super.arrangeContent(x, y, wHint, hHint);

		return new Point(1, 0);
	}

	@Override
	public Rectangle getBounds() {
		// The gadget and its selection span the whole outline item, while the content is laid out
		// in the node's own bounds from the superclass.
		return getOutlineItem().getBounds();
	}

	@Override
	protected Rectangle getContentBounds() {
		return super.getBounds();
	}

	@Override
	public Rectangle getSelectionBounds() {
		return getBounds();
	}

	private int computeMinimalWidthWithColumns() {
		// Fixed minimal width per column, independent of what the column shows.
		return 200;
	}

}
