package com.ibm.team.jface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The gradient is a one-pixel-wide image that SWT tiles across the control as its background
 * image.
 */
public class GradientUtilities {
	
	public static void setVerticalGradient(final Composite control, final Color start, final Color end) {
		doSetVerticalGradient(control, start, end, null);
	}
	
	public static void setVerticalGradientWithBottomLine(final Composite control, final Color start,
			final Color end, final Color bottomColor) {
		doSetVerticalGradient(control, start, end, bottomColor);
	}
		
	private static void doSetVerticalGradient(final Composite control, final Color start, final Color end, final Color bottomLineColor) {
		// Add a 1xHeight image as the background of the control
		control.setBackgroundMode(SWT.INHERIT_DEFAULT);
		control.setBackground(start); // in case resize fails to get called (e.g. client area is empty)
		setBackgroundImage(control, start, end, bottomLineColor);
		
		// Update the background image when we resize
		control.addListener(SWT.Resize, new Listener() {
	        public void handleEvent(Event e) {
	        	setBackgroundImage(control, start, end, bottomLineColor);
	        }
        });

		// dispose any background images
		control.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				Image backgroundImage = control.getBackgroundImage();
				if (backgroundImage != null && !backgroundImage.isDisposed()) {
					backgroundImage.dispose();
				}
			}
		});

	}
	
	private static void setBackgroundImage(Composite control, final Color start, final Color end, final Color bottomLineColor) {
        Rectangle rect = control.getClientArea();
		// With an empty client area no image is built, and the plain start colour set earlier
		// shows.
		if (rect.isEmpty())
			return;
		int height = Math.max(1, rect.height); // generate a 1xheight image
		Image newImage = new Image(control.getDisplay(), 1, height);
		GC gc = new GC(newImage);
		gc.setForeground(start);
		gc.setBackground(end);
		gc.fillGradientRectangle(rect.x, rect.y, 1, height, true);
		if (bottomLineColor != null) {
			gc.setForeground(bottomLineColor);
			// Draws across the last row of the image, at rect.height - 1.
			gc.drawLine(rect.x, rect.y + rect.height - 1, rect.x + rect.width, rect.y + rect.height - 1);
		}
		gc.dispose();

		// set the new image before disposing the old one, to avoid blinking
		Image oldImage = control.getBackgroundImage();
		control.setBackgroundImage(newImage);
		if (oldImage != null && !oldImage.isDisposed())
			oldImage.dispose();
    }
}
