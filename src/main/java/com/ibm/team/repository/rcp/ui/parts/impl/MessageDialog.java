/*
 * Lays out a two-column message dialog: an optional icon, a wrapping message label, an optional
 * help link, a spacer row, and a button bar. The chosen value goes to the caller's result, and
 * then the site closes. The message and link are width-hinted to 300 horizontal dialog units of
 * the dialog font. That width is computed once and cached in a static field shared by all
 * instances. The shorter constructor passes a null help id, so no link is created.
 */
package com.ibm.team.repository.rcp.ui.parts.impl;

import com.ibm.team.repository.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.repository.rcp.ui.internal.viewers.ChoiceEnumeration;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

class MessageDialog extends AbstractPart {

	/**
	 * Filled lazily by getCachedMinimumSize; only its x value is read.
	 */
	static Point cachedMinimumSize = null;

	public MessageDialog(IControlSite site, final IPartResult result, ImageDescriptor imageDescriptor, String message, ChoiceEnumeration choices, String title,
			final String helpId, String helpText) {
		// No result goes to the superclass; the button bar callback below delivers it instead.
		super(site, null);
		site.getNameable().setName(title);
		
		ResourceManager manager = site.getResources();
		Composite parent = site.getParent();
		
		int messageDialogBugCorrection = LayoutConstants.getMargins().y / 2;
		Point defaultSpacing = LayoutConstants.getSpacing();
		
		// Horizontal spacing is doubled to separate the icon from the message. Two columns hold
		// icon and message side by side.
		GridLayoutFactory.fillDefaults().spacing(defaultSpacing.x * 2, defaultSpacing.y).margins(0, messageDialogBugCorrection).numColumns(2).applyTo(parent);
		Dialog.applyDialogFont(parent);
		
		Image image = manager.createImageWithDefault(imageDescriptor);
		// With no image, the message label moves into the first column instead.
		if (image != null) {
			Label imageLabel = new Label(parent, SWT.NONE);
			// Matching the label background makes the icon's transparent areas blend with it.
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
		}
		
		if (message != null) {
			Label messageLabel = new Label(parent, SWT.WRAP);
			messageLabel.setText(message);
			Point size = getCachedMinimumSize();
			// A wrapping label needs a width hint; otherwise its preferred width is the whole
			// message on one line.
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, true).hint(size.x, -1).applyTo(messageLabel);
		}
		
		if (helpId != null) {
			Link link = new Link(parent, SWT.NONE);
			// Clicking the anchor fires Selection and opens help for helpId, whatever the href
			// says.
			link.setText("<a href=\"help\">" + helpText + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
			link.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpId);
				}
			});
			Point size = getCachedMinimumSize();
			GridDataFactory.fillDefaults().align(SWT.END, SWT.END).grab(false, true).hint(size.x, -1).span(2, 1).applyTo(link);
		}
		
		// Spans both columns so the button bar starts on its own row below the content.
		Label spacer = new Label(parent, SWT.NONE);
		GridDataFactory.generate(spacer, 2, 1);

		ButtonBar buttons = new ButtonBar(parent, choices, new IPartResult() {

			public void setResult(Object value) {
				// Forwards the chosen value before closing, so the caller sees it even if closing
				// disposes the widgets.
				result.setResult(value);
				getControlSite().close();
			}
			
		}, false);
		GridDataFactory.fillDefaults().span(2, 1).align(SWT.END, SWT.BEGINNING).applyTo(buttons.getControl());
	}

	public MessageDialog(IControlSite site, IPartResult result, ImageDescriptor imageDescriptor, String message, ChoiceEnumeration choices, String title) {
		this(site, result, imageDescriptor, message, choices, title, null, ""); //$NON-NLS-1$
	}

	/**
	 * Must run on the UI thread, because Display.getCurrent() returns null elsewhere. Dialog units
	 * become pixels as (averageCharWidth * 300 + 2) / 4. Example: an average width of 7 gives 2102
	 * / 4 = 525 pixels. The GC is disposed right after measuring.
	 */
	private static Point getCachedMinimumSize() {
		if (cachedMinimumSize == null) {
			GC gc = new GC(Display.getCurrent());
			gc.setFont(JFaceResources.getDialogFont());
			FontMetrics fontMetrics = gc.getFontMetrics();
			cachedMinimumSize = new Point(Dialog.convertHorizontalDLUsToPixels(fontMetrics, 300), 0);
			gc.dispose();
		}
		return cachedMinimumSize;
	}
}
