/*
 * Routes a canvas's paint events to the subclass's doPaint, adding an off-screen buffer only when
 * the canvas has NO_BACKGROUND set and lacks SWT's own DOUBLE_BUFFERED style. The constructor
 * registers the listeners. When buffering is used, each paint draws into a cached image the size
 * of the canvas and then copies it onto the real GC. A dispose listener frees that image along
 * with the canvas.
 */
package com.ibm.team.jface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

/**
 * Base class for painters that may implement double-buffered painting. The
 * client implements doPaint(PaintEvent)
 * 
 */
public abstract class DoubleBufferPainter {
	
	/**
	 * Off-screen image reused across paints. It is replaced when the canvas size changes and is
	 * null until the first buffered paint.
	 */
	private Image fBuffer;
	
	public DoubleBufferPainter(final Canvas canvas) {
		int style = canvas.getStyle();
		// The style is read once, so a later style change does not switch painting modes.
		final boolean useDoubleBuffer = (style & SWT.NO_BACKGROUND) != 0 && (style & SWT.DOUBLE_BUFFERED) == 0;

		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				if (useDoubleBuffer) {
					doubleBufferPaint(canvas, event);
				} else {
					doPaint(event);
				}
			}
		});
		if (useDoubleBuffer) {
			canvas.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if (fBuffer != null) {
						fBuffer.dispose();
						fBuffer = null;
					}
				}
			});
		}
	}
	
	/**
	 * Implement this as normal.
	 */
	public abstract void doPaint(PaintEvent event);
	
	private void doubleBufferPaint(Canvas canvas, PaintEvent event) {
		GC eventGC = event.gc;
		Point size = canvas.getSize();
		// A canvas 1 pixel or smaller in either dimension is not painted.
		if (size.x <= 1 || size.y <= 1) {
			return;
		}
		if (fBuffer != null) {
			// check to see if size was changed
			Rectangle r = fBuffer.getBounds();
			if (r.width != size.x || r.height != size.y) {
				fBuffer.dispose();
				fBuffer = null;
			}
		}
		if (fBuffer == null) {
			fBuffer = new Image(canvas.getDisplay(), size.x, size.y);
		}
		GC gc = new GC(fBuffer);
		try {
			// The buffer keeps the previous frame's pixels, so the background is redrawn first
			// before doPaint draws over it.
			canvas.drawBackground(gc, 0, 0, size.x, size.y);		
			gc.setForeground(event.gc.getForeground());
			gc.setFont(event.gc.getFont());
			// doPaint now draws into the buffer, with the foreground and font copied from the
			// original GC.
			event.gc = gc;
			doPaint(event);
		} finally {
			gc.dispose();
		}
		// The saved original GC copies the finished buffer to the canvas origin.
		eventGC.drawImage(fBuffer, 0, 0);
	}
	
}
