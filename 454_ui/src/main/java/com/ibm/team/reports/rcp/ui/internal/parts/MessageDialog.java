/*
 * Builds a message dialog's content in a control site's parent using a two-column grid: an
 * optional image, an optional wrapping message, an optional help link, a spacer and a
 * right-aligned button bar. Picking a button passes the button bar's value to the caller's
 * IPartResult and then closes the site. The title becomes the site's name. The wrap width for the
 * message and the link is computed once from the dialog font and shared by all instances through a
 * static field.
 */
package com.ibm.team.reports.rcp.ui.internal.parts;

import com.ibm.team.reports.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.reports.rcp.ui.internal.viewers.ChoiceEnumeration;
import com.ibm.team.reports.rcp.ui.parts.AbstractPart;
import com.ibm.team.reports.rcp.ui.parts.IControlSite;
import com.ibm.team.reports.rcp.ui.parts.INameable;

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

/**
 * This class represents a primitive message dialog that is used to display
 * various messages in a standardized fashion.
 */
class MessageDialog extends AbstractPart {
	/**
	 * Set on first use by getCachedMinimumSize and not refreshed there afterwards.
	 */
	static Point cachedMinimumSize = null;

	public MessageDialog(IControlSite site, final IPartResult result, ImageDescriptor imageDescriptor, String message,
			ChoiceEnumeration choices, String title, final String helpId, String helpText) {
		super(site, null);
		INameable nameable = site.getNameable();
		nameable.setName(title);
		ResourceManager manager = site.getResources();
		Composite parent = site.getParent();
		// leading space of half the default vertical margin
		int messageDialogBugCorrection = LayoutConstants.getMargins().y / 2;
		Point defaultSpacing = LayoutConstants.getSpacing();

		// Doubles the default horizontal spacing between the image and text columns. The only
		// margin is top and bottom, e.g. a default vertical margin of 7 gives 3 through integer
		// division.
		GridLayoutFactory.fillDefaults().spacing(defaultSpacing.x * 2, defaultSpacing.y).margins(0,
				messageDialogBugCorrection).numColumns(2).applyTo(parent);
		Dialog.applyDialogFont(parent);

		// The image belongs to the site's resource manager and is freed when that manager is
		// disposed.
		Image image = manager.createImageWithDefault(imageDescriptor);
		if (image != null) {
			Label imageLabel = new Label(parent, SWT.NONE);
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
		}

		if (message != null) {
			Label messageLabel = new Label(parent, SWT.WRAP);
			messageLabel.setText(message);
			Point size = getCachedMinimumSize();
			// The width hint makes long messages wrap instead of widening the dialog; grab lets
			// the label take any spare space.
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, true).hint(size.x, -1)
					.applyTo(messageLabel);
		}

		// Append a link to the help topic, if one is given
		if (helpId != null) {
			Link helpLink = new Link(parent, 0);
			// Puts the whole help text inside one anchor, so any part of it opens the help topic
			// named by helpId.
			helpLink.setText("<a href=\"help\">" + helpText + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$

			helpLink.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpId);
				}
			});
			Point size = getCachedMinimumSize();
			// Spans both columns and sits at the bottom right, with the same wrap width as the
			// message.
			GridDataFactory.fillDefaults().align(SWT.END, SWT.END).grab(false, true).hint(size.x, -1).span(2, 1).applyTo(
					helpLink);
		}

		Label strut = new Label(parent, 0);
		// An empty label spanning both columns separates the content from the buttons.
		GridDataFactory.generate(strut, 2, 1);

		ButtonBar buttons = new ButtonBar(parent, choices, new IPartResult() {
			public void setResult(Object value) {
				// The caller receives the value before the site closes.
				result.setResult(value);
				getControlSite().close();
			}
		}, false);
		GridDataFactory.fillDefaults().span(2, 1).align(SWT.END, SWT.BEGINNING).applyTo(buttons.getControl());
	}

	public MessageDialog(IControlSite site, final IPartResult result, ImageDescriptor imageDescriptor, String message,
			ChoiceEnumeration choices, String title) {
		// With helpId null, no help link is created.
		this(site, result, imageDescriptor, message, choices, title, null, ""); //$NON-NLS-1$
	}

	private static Point getCachedMinimumSize() {
		if (cachedMinimumSize == null) {
			// Must run on the UI thread, where Display.getCurrent returns a display; the GC is
			// disposed once the metrics are read.
			GC gc = new GC(Display.getCurrent());
			gc.setFont(JFaceResources.getDialogFont());
			FontMetrics fontMetrics = gc.getFontMetrics();

			// minimum width for wrapping message labels
			cachedMinimumSize = new Point(Dialog.convertHorizontalDLUsToPixels(fontMetrics, 300), 0);
			gc.dispose();
		}
		return cachedMinimumSize;
	}

}
