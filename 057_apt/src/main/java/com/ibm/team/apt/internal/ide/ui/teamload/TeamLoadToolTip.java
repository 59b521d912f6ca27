/*
 * Tooltip support for the team load table that finds what the pointer is over using the rectangles
 * TeamLoadLabelProvider stores on each TableItem during paint. The contributor area yields the
 * contributor and the bar area yields the LoadItem. Any other point gives null or an empty
 * rectangle.
 */
package com.ibm.team.apt.internal.ide.ui.teamload;

import com.ibm.team.apt.internal.client.teamload.LoadItem;
import com.ibm.team.jface.tooltip.TooltipSupport;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TeamLoadToolTip extends TooltipSupport {

    /**
     * Keys for TableItem.setData that the label provider writes and this class reads; the string
     * values are only keys.
     */
    final static String CONTRIBUTOR_BOUNDS = "ITEM_BOUNDS"; //$NON-NLS-1$
    final static String BAR_BOUNDS = "BAR_BOUNDS"; //$NON-NLS-1$
    
    TeamLoadToolTip(Control control) {
        super(control, true, false);
    }
    
    /**
     * The contributor area is tested before the bar; both rectangles exist only after the row has
     * been painted.
     */
    public Object getElement(Control control, int x, int y) {
        TableItem hoveredItem = ((Table) control).getItem(new Point(x, y));
        if (hoveredItem == null) {
            return null;
        }
        LoadItem item = (LoadItem) hoveredItem.getData();
        if (item == null) {
            return null;
        }
        
        
        Rectangle bounds = (Rectangle) hoveredItem.getData(CONTRIBUTOR_BOUNDS);
        if (bounds.contains(x, y)) {
            return item.getContributor();
        }
        
        bounds = (Rectangle) hoveredItem.getData(BAR_BOUNDS);
        if (bounds.contains(x, y)) {
            return item;            
        }
              
        return null;
    }

    
    /**
     * Returns the same rectangle that getElement matched, so the tooltip is tied to that region;
     * points outside both areas get an empty rectangle.
     */
    public Rectangle getElementBounds(Control control, int x, int y) {
        TableItem hoveredItem = ((Table) control).getItem(new Point(x, y));
        if (hoveredItem == null) {          
            return new Rectangle(0,0,0,0);
        }
        
        Rectangle bounds = (Rectangle) hoveredItem.getData(CONTRIBUTOR_BOUNDS);
        if (bounds.contains(x, y)) {
            return bounds;
        }        
        
        bounds = (Rectangle) hoveredItem.getData(BAR_BOUNDS);
        if (bounds.contains(x, y)) {         
            return bounds;            
        }
        return new Rectangle(0,0,0,0);
    }
  

}
