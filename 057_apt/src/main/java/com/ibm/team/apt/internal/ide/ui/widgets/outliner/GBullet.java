/*
 * Draws a filled circular bullet sized from the outline font: the diameter is three fifths of the
 * ascent, and it is centred vertically within the ascent below the leading. arrangeContent
 * computes and stores the size and offset that paint uses, so paint depends on a layout having run
 * first.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A gadget that renders a bullet.
 */
public class GBullet extends SimpleGadget {
	
	private int fOffset;
	private int fSize;
	
	public GBullet(CompositeGadget parent) {
		super(parent);
	}
	
	public int computeMinimalWidth() {
		FontMetrics fontMetrics= getOutlineResources().getFontMetrics();
		int ascent= fontMetrics.getAscent();
		// Must match arrangeContent: ascent 10 gives size 6, and with leading 2 the width is 8.
		int size= ascent * 3 / 5;
		return size + fontMetrics.getLeading();
	}

	protected Point arrangeContent(int x, int y, int with, int height) {
		FontMetrics fontMetrics= getOutlineResources().getFontMetrics();
		int ascent= fontMetrics.getAscent();
		fSize= ascent * 3 / 5;
		// With leading 2, ascent 10 and size 6, the offset is 2 + (10 - 6) / 2 = 4.
		fOffset= fontMetrics.getLeading() + (fontMetrics.getAscent() - fSize) / 2;
		return new Point(fSize + fontMetrics.getLeading(), fontMetrics.getHeight());
	}

	public void paint(GC gc, OutlineResources resources) {
	    Color color= gc.getBackground();
	    int antialias= gc.getAntialias();
	    Rectangle viewBounds= getTransformation().toViewPort(fBounds);
	    // The finally block restores the GC background and antialias setting even if filling
	    // fails.
	    try {
	        gc.setBackground(resources.getBulletColor());
	        gc.setAntialias(SWT.ON);
	        gc.fillArc(viewBounds.x, viewBounds.y + fOffset, fSize, fSize, 0, 360);
	    } finally {
	        gc.setBackground(color);
	        gc.setAntialias(antialias);
	    }
		if (getOutlineResources().debugLayout) {
			gc.drawRectangle(viewBounds.x, viewBounds.y, viewBounds.width - 1, viewBounds.height - 1);
		}
	}
	
    public IGadgetEditor handleMouseDown(MouseEvent e) {
        return super.handleMouseDown(e);
    }
}
