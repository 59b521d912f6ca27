/*
 * Image button gadget that shows a rounded highlight on hover and runs its JFace action on a left
 * click. For a drop-down style action it opens the action's menu below the button instead and
 * blocks in a nested event loop until that menu closes. The enabled flag controls hover, clicks
 * and the drop-down triangle. Without an image it reserves a small placeholder size and paints
 * nothing.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.util.GCState;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * A gadget that shows a button with an image or icon.
 */
public class GButton extends SimpleGadget {
	
	private Image fImage;
	private boolean fDrawRollover;
	private IAction fAction;
	private boolean fEnabled;
	private int fStyle;
	
	public GButton(CompositeGadget parent, Image image, int style) {
		super(parent);
		fImage= image;
		fStyle= style;
		fEnabled= true;
	}
	
	public void dispose() {
		// The action's menu creator is disposed together with the button.
		if (fAction != null && fAction.getMenuCreator() != null) {
			fAction.getMenuCreator().dispose();
		}
		super.dispose();
	}
	
	public Image getImage() {
		return fImage;
	}
	
	public void setImage(Image image) {
		fImage= image;
	}
	
	public void setAction(IAction action) {
		fAction= action;
	}
	
	public boolean isEnabled() {
		return fEnabled;
	}
	
	public void setEnabled(boolean enabled) {
		fEnabled= enabled;
	}
	
	public int computeMinimalWidth() {
		if (fImage == null) {
			return 0;
		}
		return fImage.getBounds().width;
	}

	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		if (fImage == null) {
			// Placeholder sizes when no image is set: 5 by 3 with a drop-down, otherwise 2 by 3.
			return hasDropdown() ? new Point(5, 3) : new Point(2, 3);
		}
		Rectangle bounds= fImage.getBounds();
		// A fixed height hint makes the button square, e.g. hHint 16 gives 16 by 16 whatever the
		// image size.
		if (hHint != -1) {
			bounds.height= hHint;
			bounds.width= hHint;		
		}
		// Height is never below 3.
		return new Point(bounds.width, max(bounds.height, 3));
	}

	public void paint(GC gc, OutlineResources resources) {
		if (fImage == null) {
			return;
		}
		Rectangle view= getTransformation().toViewPort(fBounds);
	    if (fEnabled && fDrawRollover) {
		    Color color= gc.getBackground();
			int antialias= gc.getAntialias();
			gc.setAntialias(SWT.ON);
			gc.setBackground(getOutlineResources().getHoverHightlightColor());
			gc.fillRoundRectangle(view.x, view.y, view.width, view.height, 5, 5);
			gc.setBackground(color);	
			gc.setAntialias(antialias);
		}
		Rectangle imageBounds= fImage.getBounds();
		// The whole image is scaled into a square whose side is the view height, at the left edge.
		gc.drawImage(getImage(), 0, 0, imageBounds.width, imageBounds.height, view.x, view.y, view.height, view.height);
		// The triangle shows while hovered, or when fStyle lacks bit 1024, or when the shell's
		// selection mode has bit 1.
		if (hasDropdown() && isEnabled() && (fDrawRollover || 
			(!hasStyle(fStyle, 1024) || 
				hasStyle(getShell().getSelectionMode(), 1))))
		{
			// The GC state is saved and restored in finally so the triangle's colours do not leak
			// into later painting.
			GCState state= GCState.save(gc, 8);
			try {
				int startX= view.x + view.width - 7;
				int startY= view.y + 6;
				int width= 7;
				int height= 5;
				int centerX= 4;
				gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
				// A white 7 by 5 shape is drawn first, then a triangle one pixel inside it in the
				// drop-down colour, leaving a light border.
				gc.fillPolygon(new int[] { startX, startY, startX + width, startY, startX + width, startY + 1, startX+centerX, startY + height, startX, startY + 1 }); 
				gc.setBackground(resources.getDropDownTriangleColor());
				gc.fillPolygon(new int[] { startX+1, startY + 1, startX + width - 1, startY + 1, startX+centerX, startY + height - 1 }); 
			} finally {
				state.restore();
			}
			if (resources.debugLayout) {
				gc.drawRectangle(view.x, view.y, view.width - 1, view.height - 1);
			}
			
		}
	}
	
	public void handleMouseEnter(MouseEvent e) {
		if (!fEnabled) {
			return;
		}
		fDrawRollover= true;
		redraw(false);
	}
	
	public void handleMouseExit(MouseEvent e) {
		if (!fEnabled) {
			return;
		}
		fDrawRollover= false;
		redraw(false);
	}
	
	public IGadgetEditor handleMouseDown(MouseEvent e) {
		if (!fEnabled || fAction == null || e.button != 1) {
			return null;
		}
		Outline outline= getOutline();
		// A click first selects the item that owns this button.
		outline.setSelection(getOutlineItem());
		if (hasDropdown()) {
			Menu menu= fAction.getMenuCreator().getMenu(outline);
			Rectangle viewBounds= getTransformation().toViewPort(getBounds());
		    // The menu's top-left corner is the button's bottom-left corner, converted to display
		    // coordinates.
		    Point p= outline.toDisplay(new Point(viewBounds.x, viewBounds.y + viewBounds.height));
		    menu.setLocation(p.x, p.y);
	        menu.setVisible(true);
	        Display display= outline.getDisplay();
			// The nested loop keeps dispatching events, so this call returns only after the menu
			// is hidden or disposed.
			while (!menu.isDisposed() && menu.isVisible()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}				
			}
			if (!menu.isDisposed()) {
				menu.dispose();
			}
		} else {
			fAction.run();
		}
		// No inline editor is ever opened by this gadget.
		return null;
	}
	
	public void stop() {
		super.stop();
	    // A hover highlight left from before stopping is cleared and repainted.
	    if (fDrawRollover) {
	        fDrawRollover= false;
	        redraw(false);
	    }
	}

	private boolean hasDropdown() {
		if (fAction == null || fAction.getStyle() != IAction.AS_DROP_DOWN_MENU) {
			return false;
		}
		return true;
	}
}
