/*
 * Draws and handles one group row in the My Work outline. The public constructors attach a
 * MyWorkGroupNodeContent built from the group entry. The protected ones leave the content unset.
 * paint fills the row with the timespan group colours and draws border lines, then lets the
 * superclass paint on top. paintBackground draws a sub-heading band instead. Layout nudges the
 * content up one pixel, and a double-click flips the outline item's expanded state.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.gadgets.GroupGadget;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.util.GCState;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.IEventHandler;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class MyWorkGroupGadget extends GroupGadget {
    
	/**
	 * Unlike the public overload, no content is set here, so the gadget has no node content until
	 * setContent is called.
	 */
	protected MyWorkGroupGadget(ContentOutlineItem outlineItem) {
        super(outlineItem);
	}

	/**
	 * Builds the group content from the entry right after the superclass is set up, so the content
	 * sees a fully constructed parent.
	 */
	public MyWorkGroupGadget(ContentOutlineItem outlineItem, final IViewEntry<GroupElement> groupEntry) {
        super(outlineItem);
        setContent(new MyWorkGroupNodeContent(this, groupEntry));
    }

	protected MyWorkGroupGadget(ContentOutlineItem outlineItem, Image collapsed, Image expanded) {
        super(outlineItem, collapsed, expanded, 16777216);
	}

	public MyWorkGroupGadget(ContentOutlineItem outlineItem, final IViewEntry<GroupElement> groupEntry, Image collapsed, Image expanded) {
        super(outlineItem, collapsed, expanded, 16777216);
        setContent(new MyWorkGroupNodeContent(this, groupEntry));
    }

    /**
     * Same layout as the superclass except the content starts one pixel higher; width and height
     * hints pass through unchanged.
     */
    protected Point arrangeContent(int location_x, int location_y, int whint, int hhint) {
        return super.arrangeContent(location_x, location_y-1, whint, hhint);
    }

    /**
     * The outline resources must be a MyWorkResources, or the cast throws ClassCastException. The
     * foreground and background colours are restored in finally, even if drawing fails, so
     * super.paint starts from the caller's colours.
     */
    public void paint(GC gc, OutlineResources resources) {
        Rectangle rect = getTransformation().toViewPort(fBounds);
        Color oldFgColor = gc.getForeground();
        Color oldBgColor = gc.getBackground();
        try {
            MyWorkResources timelineResources = (MyWorkResources) getOutlineResources();
            gc.setBackground(timelineResources.getTimespanGroupBackgroundColor());
            // Fills one pixel short of the width and height.
            gc.fillRectangle(rect.x, rect.y, rect.width-1, rect.height-1);
            
            gc.setForeground(timelineResources.getTimespanGroupLineColor());
            // Top border line, then a second line along the last row of the rectangle, both in the
            // group line colour.
            gc.drawLine(rect.x, rect.y, rect.width-1, rect.y);
            gc.drawLine(rect.x, rect.y+rect.height-1, rect.width-1, rect.y+rect.height-1);
        }
        finally {
            gc.setForeground(oldFgColor);
            gc.setBackground(oldBgColor);
        }
        super.paint(gc, resources);
    }

    /**
     * GCState saves the GC before any colour changes and restores it in finally. The band is
     * filled with the main sub-heading colour. The top row and the second-to-last row get the
     * start colour, and the last row gets the end colour.
     */
    protected void paintBackground(GC gc, OutlineResources resources) {
        GCState gcstate= GCState.save(gc, 264);
        try {
            Rectangle rect = getTransformation().toViewPort(getBounds());
            gc.setBackground(resources.getSubHeadingMain());
            gc.fillRectangle(rect);
            gc.setForeground(resources.getSubHeadingStart());
            gc.drawLine(rect.x, rect.y, rect.x+rect.width, rect.y);
            gc.drawLine(rect.x, rect.y+rect.height-2, rect.x+rect.width, rect.y+rect.height-2);
            gc.setForeground(resources.getSubHeadingEnd());
            gc.drawLine(rect.x, rect.y+rect.height-1, rect.x+rect.width, rect.y+rect.height-1);
        } finally {
            gcstate.restore();
        }
    }

    /**
     * The outline item must be a MyWorkOutlineItem or the cast throws. The new state is always the
     * opposite of the current one, so repeated double-clicks alternate between expanded and
     * collapsed.
     */
    protected void handleMouseDoubleClick(IEventHandler receiver, MouseEvent e) {
    	MyWorkOutlineItem outlineItem = (MyWorkOutlineItem)getOutlineItem();
    	outlineItem.setExpanded(!outlineItem.getExpanded(), true);
    }
    
}
