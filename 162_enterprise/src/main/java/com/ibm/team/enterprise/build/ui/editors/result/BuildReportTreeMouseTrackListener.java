/*
 * Changes the tree's cursor as the pointer enters or hovers over cells. It shows a hand over leaf
 * cells that doEvent in BuildReportTreeEventListener can act on, and an arrow over other leaf
 * columns. The clickable columns are 0, 2 and column 4 with text when the build did not fail. The
 * listener looks up the cell under the event's coordinates through the tree viewer.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportTreeLeafNode;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Mouse track listner for the build report tree page, which handles
 * dynamic changes on the mouse pointer, i.e., change hand shape.
 *
 */
public class BuildReportTreeMouseTrackListener implements MouseTrackListener {

    protected TreeViewer fTreeManager = null;
    /**
     * When true, column 4 never gets the hand cursor, matching the event listener, which ignores
     * column 4 for failed builds.
     */
    protected boolean fIsFailed = false;

    /**
     * Constructor.
     *
     * @param treeView
     */
    public BuildReportTreeMouseTrackListener(TreeViewer treeView, boolean isFailed) {
        fTreeManager = treeView;
        fIsFailed = isFailed;
    }

    /**
     * Only leaf rows change the cursor. Over a branch row, or outside any cell, the cursor stays
     * as it was.
     */
    protected void doEvent(MouseEvent e) {
        if (fTreeManager != null) {
            // The cell is found from the pointer position, unlike the event listener, which uses
            // the focus cell.
            ViewerCell viewerCell = fTreeManager.getCell(new Point(e.x, e.y));
            if (viewerCell != null) {
                Object element = viewerCell.getElement();
                if (element instanceof BuildReportTreeLeafNode) {
                    int columnIndex = viewerCell.getColumnIndex();
                    if (2 == columnIndex) {
                        viewerCell.getControl().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
                    } else if (columnIndex == 0) {
                        viewerCell.getControl().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
                    } else if (4 == columnIndex && !fIsFailed) {
                        String text = viewerCell.getText();
                        // With an empty column 4 cell the cursor is left unchanged, because this
                        // branch has no else.
                        if (text != null && text.length() > 0) {
                            viewerCell.getControl().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
                        }
                    } else {
                        // Columns 1 and 3, and column 4 when the build failed, get the arrow.
                        viewerCell.getControl().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.MouseTrackListener#mouseEnter(org.eclipse.swt.events.MouseEvent)
     */
    public void mouseEnter(MouseEvent e) {
        doEvent(e);
    }

    /**
     * Leaving the tree does nothing, so the last cursor set stays on the control.
     */
    public void mouseExit(MouseEvent e) {
    }

    public void mouseHover(MouseEvent e) {
        doEvent(e);
    }

}
