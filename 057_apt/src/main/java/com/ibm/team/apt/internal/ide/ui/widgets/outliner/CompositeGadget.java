/*
 * Holds an ordered array of child gadgets and forwards disposal, movement, painting, hit testing
 * and bound clearing to them. Excluded children are skipped when moving, painting and hit testing.
 * When a child changes size, resized asks the subclass to relayout and passes any resulting size
 * change up to the parent, so a resize climbs toward the root until some level's size stays the
 * same. Insertion order is also paint order and hit-test priority.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A gadget that contains child gadgets.
 */
public abstract class CompositeGadget extends Gadget {
	
    /**
     * Shared empty array for gadgets with no children; addGadget replaces the reference instead of
     * writing into it.
     */
    protected static final Gadget[] NO_GADGETS = new Gadget[0];
    
    protected Gadget[] fChildren= NO_GADGETS;
    
    /* package */ CompositeGadget(OutlineItem item) {
    	super(item);
    }
    
    protected CompositeGadget(CompositeGadget parent) {
    	super(parent);
    }
    
	public void dispose() {
		// Children are disposed before this gadget's own disposal runs.
		for (int i= 0; i < fChildren.length; i++) {
			fChildren[i].dispose();
		}
		super.dispose();
	}
    
    public int getGadgetCount() {
    	return fChildren.length;
    }
    
    public void move(int deltaX, int deltaY) {
    	super.move(deltaX, deltaY);
    	// Excluded children keep their old position; only included ones move with the parent.
    	for (int i = 0; i < fChildren.length; i++) {
			if (!fChildren[i].isExcluded()) {
				fChildren[i].move(deltaX, deltaY);
			}
		}
    }

    public void addGadget(Gadget item) {
    	// Grows by exactly one slot per call, so adding n children copies on the order of n²
    	// elements; the same gadget can be added twice.
    	Gadget[] newGadgets= new Gadget[fChildren.length+1];
    	System.arraycopy(fChildren, 0, newGadgets, 0, fChildren.length);
    	newGadgets[fChildren.length]= item;
    	fChildren= newGadgets;
    }
    
    protected void resized(Gadget resizedChild, int deltaWidth, int deltaHeight, Gadget origin) {
    	checkBounds();
    	
    	// relayout gets the current origin and the child's deltas and returns this gadget's new
    	// total size; the deltas are then recomputed against the old bounds, e.g. old width 100
    	// and new width 120 give deltaWidth 20.
    	Point newSize= relayout(fBounds.x, fBounds.y, deltaWidth, deltaHeight, resizedChild);
    	
    	deltaWidth= newSize.x - fBounds.width;
    	deltaHeight= newSize.y - fBounds.height;
        
        if (deltaWidth == 0 && deltaHeight == 0) {
        	// no geometry change, just redraw.
			redraw(true);
        } else {
        	// Bounds are resized before notifying the parent so the parent's relayout sees this
        	// gadget's new size.
        	Rectangles.resize(getBounds(), deltaWidth, deltaHeight);
        	// Propagation ends at a gadget without a parent.
        	if (fParent != null) {
        		fParent.resized(this, deltaWidth, deltaHeight, origin);
        	}
        }
    }

    public void paint(GC gc, OutlineResources resources) {
    	// The caller's clipping is saved because each child replaces it; it is restored after the
    	// loop.
    	Rectangle clipping= gc.getClipping();
    	for (int i = 0; i < fChildren.length; i++) {
    		Gadget child= fChildren[i];
    		if (!child.isExcluded()) {
	    		Rectangle bounds= child.getBounds();
	    		resources.getPaintPaneBounds().intersects(bounds);
	    		// pane bound in document space
	    		gc.setClipping(getTransformation().toViewPort(bounds));
	    		child.paint(gc, resources);
    		}
		}
    	gc.setClipping(clipping);
    	// The debug outline is drawn one pixel smaller so it stays inside the bounds.
    	if (getOutlineResources().debugLayout) {
    		Rectangle bounds= getTransformation().toViewPort(fBounds);
    		gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    	}
    }
    

    public IEventHandler findEventHandlerUnder(Point panePoint, int mode) {
        // A point outside this gadget is rejected before any child is asked.
        if (! getBounds().contains(panePoint)) {
            return null;
        }
        IEventHandler result= null;
        // The first included child in array order that returns a handler wins.
        for (int i = 0; i < fChildren.length; i++) {
        	if (!fChildren[i].isExcluded()) {
	            if ((result= fChildren[i].findEventHandlerUnder(panePoint, mode)) != null) {
	                return result;
	            }        		
        	}
        }
        // In mode 1 this gadget claims any point inside its bounds; in other modes the point must
        // also lie in its content bounds.
        if (mode == 1 || getContentBounds().contains(panePoint)) {
            // no child claimed to be above point, and this does
            return this;
        } else {
        	return null;
        }
    }
    
    public IGObject findGObjectUnder(Point panePoint) {
       if (! getBounds().contains(panePoint)) {
            return null;
        }
        IGObject result= null;
        // Unlike findEventHandlerUnder, this always claims a point inside its bounds when no child
        // does.
        for (int i = 0; i < fChildren.length; i++) {
        	if (!fChildren[i].isExcluded()) {
	            if ((result= fChildren[i].findGObjectUnder(panePoint)) != null) {
	                return result;
	            }
        	}
        }
        // no child claimed to be above point, and this does!
        return this;
    }
    
	/* package */ void clearBounds() {
		super.clearBounds();
		// Clearing recurses through every child, excluded ones included.
		for (int i = 0; i < fChildren.length; i++) {
			fChildren[i].clearBounds();
		}
	}
}
