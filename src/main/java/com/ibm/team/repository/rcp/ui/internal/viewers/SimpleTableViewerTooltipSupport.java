/*
 * Finds the element a tooltip should show for a point in a SimpleTableViewer's table. The point is
 * mapped to display coordinates to find the column, then the row under it is found, and that
 * column's element for the row is returned only when the point lies on the cell's image. Points
 * off any column, row or image give null.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

class SimpleTableViewerTooltipSupport<R> extends TooltipSupport {
    
    private final SimpleTableViewer<R> simpleTableViewer;

    public SimpleTableViewerTooltipSupport(SimpleTableViewer<R> simpleTableViewer) {
        super(simpleTableViewer.tableViewer.getTable(), true, false);
        this.simpleTableViewer = simpleTableViewer;
    }
    
    @Override
    public Object getElement(Control control, int x, int y) {
        Point localCoordinates = new Point(x, y);
        Table t = simpleTableViewer.tableViewer.getTable();
        // mapColumn works in display coordinates, while getItem and getImageBounds below use the
        // original table-local point, so both points are kept.
        Point displayCoordinates = Display.getCurrent().map(t, null, localCoordinates);
        SWTUtil.ColumnPosition position = SWTUtil.mapColumn(t, displayCoordinates);
        if (position != null) {
            TableColumn tc = t.getColumn(position.creationIndex);
            // Reads the ColumnData attached to the column under its class name as the key.
            ColumnData data = (ColumnData) tc.getData(ColumnData.class.getName());
            TableItem item = simpleTableViewer.tableViewer.getTable().getItem(localCoordinates);
            if (item == null)
                return null;
            // Text areas of the cell fall outside the image bounds and get no element.
            boolean isImageTooltip = item.getImageBounds(position.creationIndex).contains(x, y);
            if (isImageTooltip) {
                setPreferredFocusSize(PREFERRED_SIZE);
                return data.getColumn().getElement(item.getData());
            }
        }
        return null;
    }
    
    
}
