package com.ibm.team.internal.filesystem.ui.widgets;

import com.ibm.team.internal.filesystem.ui.ImagePool;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.IMessageProvider;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.FormColors;

/**
 * A custom information bar with a toolbar, an image and a link text which
 * allows to show a special message above a composite. A different image can be
 * shown for error, warning or info messages. A closed event is fired to the
 * listeners when the close button is clicked.
 */
public class InformationBar extends Composite {

    private Label fLabelImage;
    private Link fLabelMessage;
    private Composite fLabelComposite;
    private LocalResourceManager fResourceManager;
    private Image fImgError, fImgWarning, fImgInfo;
    /**
     * Identity mode compares listeners by reference, so adding the same instance twice registers
     * it only once.
     */
    private ListenerList fLinkListeners = new ListenerList(ListenerList.IDENTITY);

    /**
     * Style bits; SWT.BORDER indicates that the information bar should be
     * displayed with a decoration line at the bottom.
     */
    private final int fStyle;

    private static boolean hasBit(int mask, int bit) {
        if ((mask & bit) != 0) {
            return true;
        }
        return false;
    }
    
    /** The toolbar item for closing the information bar */
    private ToolItem fCloseButton;

    /**
     * The listener interface for receiving information bar events.
     */
    public interface IInformationBarListener {

        /** Called when a link in the information bar is clicked */
        void clicked(String href);

        /** Called when the information bar is closed */
        void closed();
    }

    /**
     * Constructs information bar as a child of the parent.
     * 
     * @param parent
     *            this must not be null
     * @param style
     *            used to specify behavior flags.
     */
    public InformationBar(Composite parent, int style) {
        super(parent, SWT.NONE);
        fStyle = style;
        // The extra 3-pixel bottom margin with SWT.BORDER keeps children off the three rows that
        // the paint listener draws the decoration line into.
        GridLayoutFactory.swtDefaults().margins(2, 0).extendedMargins(0, 0, 0, hasBit(fStyle, SWT.BORDER) ? 3 : 0).applyTo(this);
        createControl();
        // By default it is not visible
        setVisible(false);
        setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
    }

    /**
     * Adds link listener
     * 
     * @param linkListener
     *            link listener not <code>null</code>.
     */
    public void addLinkListener(IInformationBarListener linkListener) {
        fLinkListeners.add(linkListener);
    }

    /**
     * Removes link listener
     * 
     * @param linkListener
     *            link listener not <code>null</code>.
     */
    public void removeLinkListener(IInformationBarListener linkListener) {
        fLinkListeners.remove(linkListener);
    }

    /** Creation of the information bar */
    protected void createControl() {
        // The manager is tied to this widget, so the images and color created through it are
        // released when the bar is disposed.
        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), this);

        if (hasBit(fStyle, SWT.BORDER)) {
            addPaintListener(new PaintListener() {
                // Created once per listener and freed by the resource manager, not on every paint.
                final Color fStrokeColor = fResourceManager.createColor(FormColors.blend(
                        getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB(),
                        getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW).getRGB(),
                        20));

                @Override
                public void paintControl(PaintEvent e) {
                    Rectangle bounds = getClientArea();
                    // These are the last three rows of the client area: with y=0 and height=30,
                    // lines go at rows 27, 28 and 29.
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
                // Iterates over a snapshot array, so a listener may add or remove listeners during
                // the callback.
                for (Object listener : fLinkListeners.getListeners())
                    ((IInformationBarListener) listener).clicked(e.text);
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

            public void widgetDefaultSelected(SelectionEvent e) {
                // Default selection is handled like a plain click, so both close the bar.
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {
                // Only closing through the button fires closed(); hiding because of an empty
                // message does not.
                hide(true);
            }

        });
    }

    /**
     * Sets the message to the given value and the corresponding image. Type can
     * be NONE, ERROR, WARNING or INFORMATION. Shows the information bar if it
     * was not visible yet.
     * 
     * @param message
     *            the given message to be shown
     * @param type
     *            can be NONE, ERROR, WARNING or INFORMATION
     */
    public void setMessage(String message, int type) {
        // Null, empty and whitespace-only messages all count as "no message".
        boolean hasMessage = message != null && message.trim().length() > 0;

        if (!hasMessage && !isVisible())
            return; // Do nothing
        else if (!hasMessage && isVisible())
            hide(false);
        /*
         * Add the information bar (if not visible yet) in case of a message, compare strings in case of same message and 
         * update the message and set the image in case of a different message.
         */
        else if (hasMessage && (!isVisible() || !message.equals(fLabelMessage.getText()))) {
            fLabelMessage.setText(message);

            // Define if an image for information, warning or error should be
            // used
            boolean showImage = true;
            // Any type other than the three IMessageProvider constants, including NONE, shows no
            // image.
            switch (type) {
            case IMessageProvider.INFORMATION:
                fLabelImage.setImage(fImgInfo);
                break;
            case IMessageProvider.WARNING:
                fLabelImage.setImage(fImgWarning);
                break;
            case IMessageProvider.ERROR:
                fLabelImage.setImage(fImgError);
                break;
            default:
                fLabelImage.setImage(null);
                showImage = false;
                break;
            }

            // The cast holds because GridDataFactory gave the image label GridData when it was
            // created.
            GridData imageGridData = (GridData) fLabelImage.getLayoutData();
            if (showImage) {
                // Centers the image against the close button's height. With a 22-pixel button and
                // a 16-pixel image, the indent is 3. An image taller than the button gets an
                // indent of 0.
                int closeButtonHeight = fCloseButton.getBounds().height;
                int imageHeight = fLabelImage.getImage().getImageData().height;
                int indent = Math.max(0, (closeButtonHeight - imageHeight) / 2);
                imageGridData.verticalIndent = indent;
                imageGridData.horizontalIndent = indent;
            }

            fLabelImage.setVisible(showImage);
            // Excluding the hidden image keeps it from reserving a grid column next to the
            // message.
            imageGridData.exclude = !showImage;
            fLabelComposite.layout(true, true);

            // We need also to refresh the information bar with a visual update
            show();
        }
    }

    /**
     * Hides the information bar and layout the parent.
     * 
     * @param broadcastEvent
     *            indicates if the close event should be fired to the listeners.
     */
    private void hide(boolean broadcastEvent) {
        setVisible(false);
        // The parent has to lay out again so its siblings take back the space the bar used.
        getParent().layout(true, true);
        if (broadcastEvent)
            for (Object listener : fLinkListeners.getListeners())
                ((IInformationBarListener) listener).closed();
    }

    /** Shows the information bar and layout the parent. */
    private void show() {
        setVisible(true);
        getParent().layout(true, true);
    }
    
    /**
     * Overridden to ensure the exclude flag matches the visibility flag.
     * This produces cleaner behavior with parents using Grid Layout 
     */
    @Override
    public void setLayoutData(Object data) {
    	// An invisible bar is excluded from the parent's GridLayout. Because the constructor hides
    	// the bar first, layout data set afterwards starts with exclude=true.
    	if ((data != null) && (data instanceof GridData)) {
    		((GridData)data).exclude= !isVisible();
    	}
		super.setLayoutData(data);
	}
    
    /**
     * Overridden to ensure the exclude flag matches the visibility flag.
     * This produces cleaner behavior with parents using Grid Layout 
     */
    @Override
    public void setVisible(boolean visible) {
    	Object data= getLayoutData();
    	if ((data != null) && (data instanceof GridData)) {
    		((GridData)data).exclude= !visible;
    		// super.setLayoutData is used because this class's override would compute exclude from
    		// isVisible(), which still reports the old visibility at this point.
    		super.setLayoutData(data);
    	}
		super.setVisible(visible);
	}
}
