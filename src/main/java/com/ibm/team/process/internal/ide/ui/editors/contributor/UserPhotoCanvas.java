/*
 * Canvas that paints one image and, when it has focus, a focus rectangle inset 2 pixels from the
 * client area. The image is centered vertically. Horizontally it is placed left, centered
 * (SWT.CENTER) or right-aligned (SWT.RIGHT), depending on the style bits. Focus changes trigger a
 * repaint, and traversal events are allowed to proceed.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import com.ibm.team.process.internal.ide.ui.editors.util.AccessibilityHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A canvas that displays an image
 */
public class UserPhotoCanvas extends Canvas {
	
	private Image image = null;
	
	public UserPhotoCanvas(Composite parent, int aStyle) {
		super(parent, aStyle);
		
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent aEvent) {
				if (image != null)
				{
					Rectangle imageBounds = image.getBounds();
					Rectangle clientRect = getClientArea();
					int xPos = 0;
					if ((getStyle() & SWT.CENTER) != 0) {
						// With a client width of 100 and an image width of 60, xPos is 20; an
						// image wider than the client area gives a negative value, clamped to 0.
						xPos = Math.max(0, (clientRect.width - imageBounds.width) / 2);
					} else if ((getStyle() & SWT.RIGHT) != 0) {
						xPos = Math.max(0, clientRect.width - imageBounds.width);
					}
					aEvent.gc.drawImage(image, xPos, Math.max(0, (clientRect.height - imageBounds.height) / 2));
					if (isFocusControl()) {
						aEvent.gc.drawFocus(2,2,clientRect.width-4, clientRect.height-4);
					}
				}
			}
		});
		Listener listener = new Listener() {
			public void handleEvent(Event aEvent) {
				switch (aEvent.type) {
					case SWT.FocusIn :
					case SWT.FocusOut :
						// A repaint on focus changes shows or removes the focus rectangle.
						redraw();
						break;
				}
			}
		};
		addListener(SWT.FocusIn, listener);
		addListener(SWT.FocusOut, listener);
		addListener(SWT.KeyDown, new Listener() { public void handleEvent(Event e) { } } );
		addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event aEvent) {
				// Setting doit lets traversal keys such as Tab move focus on from this canvas.
				aEvent.doit = true;
			}
		});
		getAccessible().addAccessibleListener(new AccessibilityHelper(Messages.PhotoPart_4));
	}
	
	/**
	 * Only stores the image; there is no redraw here, and the canvas never disposes the image.
	 */
	public void setImage(Image aImage)
	{
		image = aImage;
	}
}
