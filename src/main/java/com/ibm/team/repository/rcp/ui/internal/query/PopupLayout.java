/*
 * Lays out a composite as a vertical stack around one main control. Children created before it are
 * stacked from the top, children created after it are stacked from the bottom, and the main
 * control fills the height left between the two stacks. Hidden children take no space, and every
 * child gets the full client width.
 */
package com.ibm.team.repository.rcp.ui.internal.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class PopupLayout extends Layout {

    /**
     * This size is reported whatever the hints or children are, unless setPreferredSize replaces
     * it.
     */
    private Point preferredSize = new Point(150, 150);
    private Control mainControl = null;

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        return preferredSize;
    }

    public void setMainControl(Control mainControl) {
        this.mainControl = mainControl;
    }

    public void setPreferredSize(Point preferredSize) {
        this.preferredSize = preferredSize;
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        Rectangle clientArea = composite.getClientArea();
        int currenty = clientArea.y;
        Control[] children = composite.getChildren();
        boolean foundMain = false;
        for (int i = 0; i < children.length; i++) {
            Control next = children[i];
            if (next == mainControl) {
                foundMain = true;
                break;
            }
            if (next.getVisible()) {
                int height = getHeight(next, clientArea.width);
                next.setBounds(clientArea.x, currenty, clientArea.width, height);
                currenty += height;
            }
        }
        // If the main control is not among the children, only the top pass runs. Example: with a
        // client height of 200 and one visible child 30 high after the main control, that child
        // goes at y 170 and the main control spans y 0 to 170.
        if (foundMain) {
            int remainy = clientArea.y + clientArea.height;
            for (int i = children.length - 1; i >= 0; i--) {
                Control next = children[i];
                if (next == mainControl) break;
                if (next.getVisible()) {
                    int height = getHeight(next, clientArea.width);
                    next.setBounds(clientArea.x, remainy - height, clientArea.width, height);
                    remainy -= height;
                }
            }
            // The height is clamped at zero so the main control never gets a negative height when
            // the two stacks overflow.
            mainControl.setBounds(clientArea.x, currenty, clientArea.width, Math.max(remainy - currenty, 0));
        }
    }

    private int getHeight(Control next, int width) {
        // Measures the height at the given width, so controls that wrap can grow taller.
        Point sz = next.computeSize(width, SWT.DEFAULT);
        return sz.y;
    }

}
