/*
 * Builds a bar that starts hidden, showing an optional icon, a message that may contain links, and
 * a close button. Calling setMessage with non-blank text sets the icon by type and shows the bar.
 * Blank text hides the bar without notifying anyone. Listeners hear about link clicks, and they
 * hear closed only when the user presses the close button. Visibility is mirrored into the
 * GridData exclude flag, so a hidden bar takes no room in a grid layout. With SWT.BORDER, a
 * three-pixel bottom margin is reserved and three lines are painted into it.
 */
package com.ibm.team.apt.internal.ide.ui.widgets;

import com.ibm.team.apt.internal.ide.ui.ImagePool;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.FormColors;

public class InformationBar extends Composite {

	/**
	 * clicked receives the selection text of the Link, and closed fires only from the close
	 * button, never from setMessage.
	 */
	public interface IInformationBarListener {

		void clicked(String href);
		
		void closed();
	}

	
	private Label fLabelImage;
	private Link fLabelMessage;
	private Composite fLabelComposite;

	private LocalResourceManager fResourceManager;

	private Image fImgError;
	private Image fImgWarning;
	private Image fImgInfo;

	/**
	 * The list compares by identity, so adding the same listener instance twice keeps a single
	 * entry.
	 */
	private ListenerList fLinkListeners = new ListenerList(ListenerList.IDENTITY);
	/**
	 * The caller's style is passed to the superclass as SWT.NONE. It is kept here only to test for
	 * SWT.BORDER.
	 */
	private final int fStyle;
	private ToolItem fCloseButton;

	public InformationBar(Composite parent, int style) {
		super(parent, SWT.NONE);
	    fStyle = style;

		// The bottom margin of 3 matches the three one-pixel rows the border paint listener draws.
		GridLayoutFactory.swtDefaults().margins(2, 0).extendedMargins(0, 0, 0, hasBit(fStyle, SWT.BORDER) ? 3 : 0).applyTo(this);
		createControl();
		// Starts hidden. If layout data is set later, setLayoutData copies this hidden state into
		// its exclude flag.
		setVisible(false);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	}
	
    /**
     * True when any bit of bit is also set in mask.
     */
    private static boolean hasBit(int mask, int bit) {
        if ((mask & bit) != 0) {
            return true;
        }
        return false;
    }	

	public void addLinkListener(IInformationBarListener linkListener) {
		fLinkListeners.add(linkListener);
	}

	public void removeLinkListener(IInformationBarListener linkListener) {
		fLinkListeners.remove(linkListener);
	}
	
	protected void createControl() {
		// The manager is owned by this bar, so the images and the color it creates are released
		// when the bar is disposed.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), this);

		if (hasBit(fStyle, SWT.BORDER)) {
			addPaintListener(new PaintListener() {

				final Color fStrokeColor;
	
				{
					// Blends the widget background with its normal shadow color at ratio 20, which
					// gives a faint stroke.
					fStrokeColor = fResourceManager.createColor(FormColors.blend(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB(), 
																				 getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW).getRGB(), 20));
				}
		
				@Override
				public void paintControl(PaintEvent e) {
					Rectangle bounds = getClientArea();
					// The three lines fill the last three rows of the client area. For example, y
					// 0 and height 30 give rows 27, 28 and 29.
					int yOffset = bounds.y + bounds.height - 3;
					e.gc.setForeground(e.gc.getDevice().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
					e.gc.drawLine(bounds.x, yOffset, bounds.x + bounds.width, yOffset);
					++yOffset;
					e.gc.setForeground(e.gc.getDevice().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					e.gc.drawLine(bounds.x, yOffset, bounds.x + bounds.width, yOffset);
					++yOffset;
					e.gc.setForeground(fStrokeColor);
					e.gc.drawLine(bounds.x, yOffset, bounds.x + bounds.width, yOffset);
				}
			});
		}
		
		fImgInfo = fResourceManager.createImage(ImagePool.INFO_OBJ);
		fImgWarning = fResourceManager.createImage(ImagePool.WARNING_OBJ);
		fImgError = fResourceManager.createImage(ImagePool.ERROR_OBJ);

		Composite container = new Composite(this, SWT.NONE);
		container.setBackground(container.getShell().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		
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
				// Each registered listener gets the text of the link that was selected.
				for (Object listener: fLinkListeners.getListeners()) {
					((IInformationBarListener)listener).clicked(e.text);
				}
			}
		});
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(fLabelMessage);
		
		Image closeImage = fResourceManager.createImage(ImagePool.CLOSE);
		Image closeHotImage = fResourceManager.createImage(ImagePool.CLOSE_HOVER);
		ToolBar toolBar = new ToolBar(container, SWT.FLAT | SWT.RIGHT);
		toolBar.setBackground(container.getBackground());
		GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.TOP).grab(false, true).applyTo(toolBar);
		fCloseButton = new ToolItem(toolBar, SWT.PUSH);
		fCloseButton.setImage(closeImage);
		fCloseButton.setHotImage(closeHotImage);
		
		fCloseButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The close button is the only path that hides the bar with notification.
				hide(true);
			}
		});
		
		toolBar.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			@Override
			public void getName(AccessibleEvent event) {
				// The accessible name is computed on request, so it includes the message currently
				// shown.
				event.result = NLS.bind(Messages.CloseButtonAccessibleMessage, new Object[] { fLabelMessage.getText() }); 
			}
		});
	}
	
	public void setMessage(String message, int type) {
		// Whitespace-only text counts as no message.
		boolean hasMessage = message != null && message.trim().length() > 0;
		// Hidden with nothing to show does nothing, and visible with nothing to show hides
		// silently. The last branch skips all work when the same text is already showing.
		if (!hasMessage && !isVisible()) {
			return;
			
		} else if (!hasMessage && isVisible()) {
			hide(false);
			
		} else if (hasMessage && (!isVisible() || !message.equals(fLabelMessage.getText()))) {
		
			fLabelMessage.setText(message);
			
			// 1 = info, 2 = warning, 3 = error, anything else shows no image
			boolean showImage = true;
			switch (type) {
			case 1: fLabelImage.setImage(fImgInfo); break;
			case 2: fLabelImage.setImage(fImgWarning); break;
			case 3: fLabelImage.setImage(fImgError); break;
			default:
				fLabelImage.setImage(null);
				showImage = false;
				break;
			}
			
			GridData imageGridData = (GridData)fLabelImage.getLayoutData(); 
			if (showImage) {
				int closeButtonHeight = fCloseButton.getBounds().height;
				int imageHeight = fLabelImage.getImage().getImageData().height;
				// Centers the icon against the close button. A button 22 high and an image 16 high
				// give an indent of 3, and a taller image clamps the indent to 0.
				int indent = Math.max(0, (closeButtonHeight - imageHeight) / 2);
				imageGridData.verticalIndent = indent;
				imageGridData.horizontalIndent = indent;
			}
			fLabelImage.setVisible(showImage);
			// Excluding the image cell lets the message take the full row when there is no icon.
			imageGridData.exclude = !showImage;
			fLabelComposite.layout(true, true);
			
			show();
		}
	}

	private void hide(boolean notifyListeners) {
		setVisible(false);
		// The parent is relaid out so the space the bar leaves is reclaimed, since it is now
		// excluded.
		getParent().layout(true, true);
		if (notifyListeners) {
			for (Object listener: fLinkListeners.getListeners()) {
				((IInformationBarListener)listener).closed();
			}
		}
	}

	private void show() {
		setVisible(true);
		getParent().layout(true, true);
	}
	
	@Override
	public void setLayoutData(Object data) {
		// Keeps exclude in step with visibility at the moment layout data is assigned.
		if (data != null && data instanceof GridData) {
			((GridData) data).exclude = !isVisible();
		}
		super.setLayoutData(data);
	}

	@Override
	public void setVisible(boolean visible) {
		Object data = getLayoutData();
		// Updates exclude before changing visibility and reassigns the data so the layout picks up
		// the new flag.
		if (data != null && data instanceof GridData) {
			((GridData) data).exclude = !visible;
			super.setLayoutData(data);
		}
		super.setVisible(visible);
	}
}
