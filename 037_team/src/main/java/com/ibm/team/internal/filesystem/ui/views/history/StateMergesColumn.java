/*
 * Draws a small graph of change nodes in a table column instead of text. The label provider blanks
 * text and image, and a paint listener draws into each row whose data is a ChangeNode. It draws a
 * main vertical lane, a second lane offset to the right for merges, a filled square for each
 * non-delete node and a short horizontal tick for deletes. Each row is painted independently: the
 * line from the middle up and the line from the middle down meet the neighbouring rows' lines to
 * form continuous edges. Two contrasting colours are derived from the table background on first
 * paint and cached in the listener for later rows.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeNode;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.scm.common.changenodes.IChangeNode;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

public class StateMergesColumn extends LabelColumn<ChangeNode> {
	/**
	 * Bound to the table's parent composite, so colours created through it are released when that
	 * composite is disposed.
	 */
	private LocalResourceManager resourceManager;

	public StateMergesColumn(SimpleTableViewer<ChangeNode> parent, String name, String toolTipText, int size) {
		super(parent, name, toolTipText, size);
		resourceManager = new LocalResourceManager(JFaceResources.getResources(), parent.getTable().getParent());
        setLabelProvider(new BaseLabelProvider() {
            public void updateLabel(ViewerLabel label, Object element) {
                label.setImage(null);
                label.setText(""); //$NON-NLS-1$
            }
        });
        setPaintListener(new StateMergesPaintListener());
	}

	private class StateMergesPaintListener implements Listener {
		/**
		 * NODE_SIZE is the side of a node square in pixels. DEFAULT_SEPARATION is both the main
		 * lane's offset from the cell's left edge and the gap from the main lane to the merge
		 * lane.
		 */
		private final static int NODE_SIZE = 7;
		private final static int DEFAULT_SEPARATION = 8;
		/**
		 * Filled on the first painted row and then reused; index 0 is the main lane colour and
		 * index 1 is the merge lane colour.
		 */
		private Color[] allocatedColors;
		/**
		 * Cleared once the platform reports no advanced graphics library, so later paints skip the
		 * attempt.
		 */
		private boolean antiAliasPermitted;

		StateMergesPaintListener() {
			allocatedColors = null;
			antiAliasPermitted = true;
		}

		public void handleEvent(Event event) {
			GC gc = event.gc;
			final Widget item = event.item;
			// Rows whose data is not a ChangeNode are left unpainted.
			if (item.getData() instanceof ChangeNode) {
				final TableItem ti = (TableItem)item;
				final IChangeNode node = (IChangeNode)item.getData();
				Table table = ti.getParent();
				TableColumn tc = table.getColumn(event.index);
				// The width comes from the column rather than from the event.
				Rectangle rect = new Rectangle(event.x, event.y, tc.getWidth(), event.height);
				// For example, a cell starting at x=40 puts the main lane at x=48 and the merge
				// lane at x=56.
				final int xStart = rect.x + DEFAULT_SEPARATION;
				Color oldBackground = gc.getBackground();
				if (allocatedColors == null) {
					RGB[] contrastingColors = SWTUtil.chooseContrastingColors(table.getBackground().getRGB(), 2);
					allocatedColors = new Color[2];
					for (int i = 0; i < contrastingColors.length; i++)
						allocatedColors[i] = resourceManager.createColor(contrastingColors[i]);
				}
				Color currentColor = allocatedColors[0];
				// A row scrolled partly above the view has a negative bounds y. For example, y=-5
				// moves the clip 5 pixels down from event.y.
				int tableItemTopHidden = 0;
				if (ti.getBounds().y < 0)
					tableItemTopHidden = ti.getBounds().y;
				gc.setClipping(rect.x, rect.y - tableItemTopHidden, rect.width, rect.height);
				// An SWTException with ERROR_NO_GRAPHICS_LIBRARY turns anti-aliasing off for the
				// rest of this listener's life; any other code is rethrown.
				if (antiAliasPermitted) {
					try {
						gc.setAntialias(1);
					} catch (SWTException e) {
						if (e.code == SWT.ERROR_NO_GRAPHICS_LIBRARY) {
							antiAliasPermitted = false;
						} else {
							throw e;
						}
					}
				}
				gc.setLineWidth(2);
				gc.setLineStyle(SWT.LINE_SOLID);
				gc.setForeground(currentColor);
				gc.setBackground(currentColor);
				// For example, rect.y=100 and height=19 give yMid=109 (integer division) and
				// yEnd=119.
				final int yMid = rect.y + rect.height/2;
				final int yEnd = rect.y + rect.height;
				// draw merge lines
				if (node.getType() == IChangeNode.NodeType.MERGE) {
					gc.setForeground(allocatedColors[1]);
					gc.drawLine(xStart + DEFAULT_SEPARATION, yMid, xStart + DEFAULT_SEPARATION, rect.y);
					gc.setForeground(currentColor);
					gc.drawLine(xStart, yEnd, xStart, rect.y);
				}

				// draw the line from predecessor
				if (node.getPredecessors().size() > 0) {
					for (IChangeNode pred : node.getPredecessors()) {
						if (pred.getType() == IChangeNode.NodeType.MERGE) {
							gc.setForeground(allocatedColors[1]);
							gc.drawLine(xStart, yMid, xStart + DEFAULT_SEPARATION, yEnd);
							gc.setForeground(currentColor);
						}
					}
					gc.drawLine(xStart, yMid, xStart, yEnd);
				}

				// draw the line to the successor
				if (!node.getSuccessors().isEmpty())
					gc.drawLine(xStart, yMid, xStart, rect.y);

				// draw the baseline
				if (node.getType() == IChangeNode.NodeType.DELETE)
					gc.drawLine(xStart - NODE_SIZE/2 - 1, yMid, xStart + NODE_SIZE/2 + 1, yMid);

				// draw a box for all versions but delete
				if (node.getType() != IChangeNode.NodeType.DELETE) {
					int separation = 0;
					if (node.getType() == IChangeNode.NodeType.MERGE) {
						separation = DEFAULT_SEPARATION;
						gc.setBackground(allocatedColors[1]);
					}
					gc.fillRectangle(xStart - NODE_SIZE/2 + separation, yMid - NODE_SIZE/2, NODE_SIZE, NODE_SIZE);
				}
				// Only the background captured at the start is put back.
				gc.setBackground(oldBackground);
			}
		}
	}
}
