/*
 * Builds a dismissible strip holding an info icon, a message that can contain links, and a close
 * button. The strip stays hidden until setMessage is given non-blank text. Showing and hiding both
 * go through setVisible, which also toggles the GridData exclude flag so the parent's GridLayout
 * reserves no space while the bar is hidden; the parent is then laid out again. Clicks on message
 * links and on the close button are forwarded to the registered IInformationBarListener instances.
 * When SWT.BORDER is in the style, a three-pixel bottom margin is reserved and painted as a
 * separator.
 */
package com.ibm.team.build.internal.ui;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.FormColors;

public class InformationBar extends Composite {

	private Label fLabelImage;

	private Link fLabelMessage;

	private Composite fLabelComposite;

	private LocalResourceManager fResourceManager;

	/**
	 * Listeners are compared by identity, so adding the same listener twice keeps one entry. They
	 * are notified on link clicks and on closes that ask for notification.
	 */
	private ListenerList fLinkListeners = new ListenerList(ListenerList.IDENTITY);

	/**
	 * This is the caller's style. Only its SWT.BORDER bit is read, while the composite itself is
	 * created with SWT.NONE.
	 */
	private final int fStyle;

	private ToolItem fCloseButton;

	public static interface IInformationBarListener {

		public void clicked(String link);

		public void closed();
	}

	/**
	 * The margins are set before createControl so the border's three painted rows land in the
	 * reserved bottom margin. The bar starts hidden, and because setLayoutData derives exclude
	 * from visibility, layout data the caller attaches later starts out excluded.
	 */
	public InformationBar(Composite parent, int style) {
		super(parent, SWT.NONE);
		fStyle = style;

		GridLayoutFactory.swtDefaults().margins(2, 0)
				.extendedMargins(0, 0, 0, hasBit(fStyle, SWT.BORDER) ? 3 : 0).applyTo(this);

		createControl();
		setVisible(false);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	}

	private static boolean hasBit(int mask, int bit) {
		return (mask & bit) != 0;
	}

	public void addLinkListener(IInformationBarListener linkListener) {
		fLinkListeners.add(linkListener);
	}

	public void removeLinkListener(IInformationBarListener linkListener) {
		fLinkListeners.remove(linkListener);
	}

	protected void createControl() {
		// The manager is tied to this widget, so the stroke color it creates is disposed together
		// with the bar.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), this);

		if (hasBit(fStyle, SWT.BORDER)) {
			// Draws a three-line border along the bottom edge
			addPaintListener(new PaintListener() {

				// The stroke is a blend of the widget background and normal shadow colors, created
				// once when the listener is built rather than on every paint.
				final Color fStrokeColor = fResourceManager.createColor(
						FormColors.blend(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB(),
								getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW).getRGB(), 20));

				public void paintControl(PaintEvent e) {
					Rectangle bounds = getClientArea();
					// The three rows run from height-3 to height-1. For example, a client area
					// with y 0 and height 20 gets lines at 17, 18 and 19, which fall inside the
					// 3-pixel margin.
					int yOffset = bounds.y + bounds.height - 3;
					e.gc.setForeground(e.gc.getDevice().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
					e.gc.drawLine(bounds.x, yOffset, bounds.x + bounds.width, yOffset);
					yOffset++;
					e.gc.setForeground(e.gc.getDevice().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					e.gc.drawLine(bounds.x, yOffset, bounds.x + bounds.width, yOffset);
					yOffset++;
					e.gc.setForeground(fStrokeColor);
					e.gc.drawLine(bounds.x, yOffset, bounds.x + bounds.width, yOffset);
				}
			});
		}

		Composite container = new Composite(this, SWT.NONE);
		container.setBackground(container.getShell().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		// The container has two columns: the icon-and-message composite grabs the spare width, and
		// the close toolbar keeps its natural size on the right.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(container);

		fLabelComposite = new Composite(container, SWT.NONE);
		fLabelComposite.setBackground(container.getBackground());
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(fLabelComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fLabelComposite);

		fLabelImage = new Label(fLabelComposite, SWT.LEFT);
		fLabelImage.setBackground(fLabelComposite.getBackground());
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).grab(false, true).applyTo(fLabelImage);

		fLabelMessage = new Link(fLabelComposite, SWT.LEFT);
		fLabelMessage.setBackground(fLabelComposite.getBackground());
		fLabelMessage.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// e.text is the clicked anchor's href, or its text when the anchor has no href,
				// and it is passed unchanged to each listener.
				for (Object listener : fLinkListeners.getListeners()) {
					((IInformationBarListener) listener).clicked(e.text);
				}
			}
		});
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(fLabelMessage);

		ToolBar toolBar = new ToolBar(container, SWT.RIGHT | SWT.FLAT);
		toolBar.setBackground(container.getBackground());
		GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.TOP).grab(false, true).applyTo(toolBar);

		fCloseButton = new ToolItem(toolBar, SWT.PUSH);
		fCloseButton.setImage(BuildUIPlugin.getImage("icons/elcl16/close.gif")); //$NON-NLS-1$
		fCloseButton.setHotImage(BuildUIPlugin.getImage("icons/elcl16/close_hov.gif")); //$NON-NLS-1$

		// A user close hides the bar and notifies listeners, and default selection is routed to
		// the same path.
		fCloseButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				hide(true);
			}

		});
	}

	public void setMessage(String message, int type) {
		// Null, empty and whitespace-only messages all count as no message.
		boolean hasMessage = message != null && message.trim().length() > 0;
		// There are four outcomes. Blank text while hidden does nothing. Blank text while shown
		// hides the bar without notifying listeners. New text, or any text while hidden, updates
		// the bar and shows it. The same text while shown is left alone.
		if (!hasMessage && !isVisible()) {
			return;
		} else if (!hasMessage && isVisible()) {
			hide(false);
		} else if (hasMessage && (!isVisible() || !message.equals(fLabelMessage.getText()))) {
			fLabelMessage.setText(message);

			final boolean showImage;
			showImage = true;
			fLabelImage.setImage(BuildUIPlugin.getImage("icons/obj16/info.gif")); //$NON-NLS-1$

			GridData imageGridData = (GridData) fLabelImage.getLayoutData();
			if (showImage) {
				int closeButtonHeight = fCloseButton.getBounds().height;
				int imageHeight = fLabelImage.getImage().getImageData().height;
				// The indent centres the icon against the close button. For example, a 22-pixel
				// button and a 16-pixel image give (22-16)/2 = 3, and an image taller than the
				// button clamps the indent to 0.
				int indent = Math.max(0, (closeButtonHeight - imageHeight) / 2);

				imageGridData.verticalIndent = indent;
				imageGridData.horizontalIndent = indent;
			}
			fLabelImage.setVisible(showImage);
			imageGridData.exclude = !showImage;

			// The inner composite is laid out first so the new text and indent are measured before
			// show lays out the parent.
			fLabelComposite.layout(true, true);
			show();
		}
	}

	public void hide(boolean notifyListeners) {
		setVisible(false);
		// Laying out the parent again lets the space freed by the now-excluded bar be reclaimed.
		getParent().layout(true, true);

		if (notifyListeners) {
			for (Object listener : fLinkListeners.getListeners()) {
				((IInformationBarListener) listener).closed();
			}
		}
	}

	public void show() {
		setVisible(true);
		getParent().layout(true, true);
	}

	@Override
	public void setLayoutData(Object data) {
		// exclude follows the current visibility, so layout data attached while the bar is hidden
		// keeps it out of the layout.
		if (data != null && data instanceof GridData) {
			((GridData) data).exclude = !isVisible();
		}
		super.setLayoutData(data);
	}

	@Override
	public void setVisible(boolean visible) {
		Object data = getLayoutData();
		if (data != null && data instanceof GridData) {
			((GridData) data).exclude = !visible;
			// This calls super to skip the override above. That override would read isVisible
			// before super.setVisible runs and would put the old exclude value back.
			super.setLayoutData(data);
		}

		super.setVisible(visible);
	}

}
