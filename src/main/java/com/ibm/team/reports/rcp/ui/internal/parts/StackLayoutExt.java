package com.ibm.team.reports.rcp.ui.internal.parts;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A Layout that shows only the currently selected Control.
 *
 */
public class StackLayoutExt extends Layout {
    /**
     * Margins are subtracted from the client area in layout, but only their width and height are
     * added in computeSize. The default all-zero rectangle changes neither.
     */
    private Rectangle margins = new Rectangle(0,0,0,0);
    private Control current;
    
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        Point result = new Point(0, 0);
        if(flushCache)
            flushCache(composite);
        // With no current control, or a disposed one, the preferred size is just the margin width
        // and height.
        if(current != null && ! current.isDisposed())
            result = current.computeSize(wHint, hHint, false);
        return Geometry.add(result, new Point(margins.width, margins.height));
    }

    protected void layout(Composite composite, boolean flushCache) {
        if(flushCache)
            flushCache(composite);
        Control[] children = composite.getChildren();
        Rectangle clientArea = composite.getClientArea();
        clientArea = Geometry.subtract(clientArea, margins);
        // Every child other than current is hidden, so a child added later stays hidden until it
        // is made current.
        for (int i = 0; i < children.length; i++) {
            Control next = children[i];
            if(next == current) {
                if(! next.getVisible())
                    next.setVisible(true);
                next.setBounds(clientArea);
            } else {
                if(next.getVisible())
                    next.setVisible(false);
            }
        }
    }
    /**
     * @param control the control to show 
     */
    public void setCurrent(Control control) {
        // This only toggles visibility. The new control gets its bounds at the next layout. A
        // disposed previous control is skipped because calling setVisible on it would throw.
        if(current != control) {
            if(current != null && ! current.isDisposed())
                current.setVisible(false);
            current = control;
            if(current != null)
                current.setVisible(true);            
        }
    }
    /**
     * Flush the size caches of all children of this composite
     * @param composite the composite
     */
    private void flushCache(Composite composite) {
        Control[] children = composite.getChildren();
        for (int i = 0; i < children.length; i++) {
            Control control = children[i];
            // -1 is SWT.DEFAULT. Passing true forces each child to recompute its cached size, and
            // the returned size is discarded.
            control.computeSize(-1,-1, true);
        }
    }
    /**
     * Set the margins for this layout. They are subtracted from the client area
     * when laying out, and their width and height are added to the computed size.
     * @param newMargins the margins
     */
    public void setMargins(Rectangle newMargins) {
        // The rectangle is stored by reference, so later changes to it affect subsequent layouts.
        margins = newMargins;
    }
}
