/*
 * Shows one message as an icon beside a wrapping text label on a wizard page, with the page title
 * and description set by callers. createControl builds the two-column container and both labels,
 * and setMessage and setException then fill them in. Both setters need createControl to have run,
 * since the label and container fields are null before it. They also call Display.getCurrent(), so
 * they must be called on the UI thread. Page completion follows visibility rather than content.
 */
package com.ibm.team.apt.setup.ui.internal.wizard;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * A wizard page that displays a message.
 */
public class MessageWizardPage extends WizardPage {
    
    /** message styles, represent standard things to display */
    public enum Style {
        
        /**
         * Each constant carries the SWT system icon id that the setters pass to
         * Display.getSystemImage.
         */
        ERROR(SWT.ICON_ERROR),
        WARNING(SWT.ICON_WARNING); 
        
        private final int fImageId;
        
        private Style(int imageId) {
            fImageId= imageId;
        }
    }

    private Label fIconLabel;
    private Label fMessageLabel;
    private Composite fContainer;
    
    /**
     * Create a new page.
     */
    protected MessageWizardPage() {
        // The page name is a fixed id, and the title stays null until setMessage or setException
        // sets one.
        super("com.ibm.team.apt.setup.ui.internal.wizard.messagePage",null, SetupUIPlugin.WIZARD_BANNER); //$NON-NLS-1$
    }
    
    /**
     * Set the current message.
     * 
     * @param style
     * @param title
     * @param description
     * @param message
     */
    public void setMessage(Style style, String title, String description, String message) {
        setTitle(title);
        setDescription(description);
        fMessageLabel.setText(message);
        // System images belong to the display, so this page does not dispose them when it replaces
        // or drops one.
        fIconLabel.setImage(Display.getCurrent().getSystemImage(style.fImageId));
        // Both flags force a full relayout so that the wrapping label recomputes its height for
        // the new text.
        fContainer.layout(true, true);
    }
    
    /**
     * Set the messages indicating the given exception.
     * @param exception 
     */
    public void setException(Throwable exception) {
        setTitle(Messages.MessageWizardPage_TITLE_EXCEPTION); 
        setDescription(Messages.MessageWizardPage_TITLE_DESCRIPTION); 
        
        String messageText = exception.getLocalizedMessage();
        // getLocalizedMessage returns null for an exception created without a message; toString
        // still yields at least the class name.
        if (messageText == null) {
            messageText = exception.toString();
        }

        fMessageLabel.setText(messageText);
        fIconLabel.setImage(Display.getCurrent().getSystemImage(Style.ERROR.fImageId));
        fContainer.layout(true, true);        
    }

    /*
     * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        
        fContainer = new Composite(parent, SWT.NONE);
        // The icon goes in the first column and the message in the second, with a horizontal gap
        // of three average character widths.
        GridLayoutFactory.fillDefaults()
            .margins(5,5)
            .numColumns(2)
            .spacing(convertWidthInCharsToPixels(3), LayoutConstants.getSpacing().y)
            .applyTo(fContainer);
        
        fIconLabel = new Label(fContainer, SWT.NONE);
        GridDataFactory.fillDefaults()
            .grab(false, false)
            .align(SWT.BEGINNING, SWT.CENTER)
            .applyTo(fIconLabel);

        fMessageLabel = new Label(fContainer, SWT.WRAP);
        // The 80-character width hint gives SWT.WRAP a width to break lines at instead of asking
        // for the text's full single-line width.
        GridDataFactory.fillDefaults()
            .grab(true, false)
            .hint(convertWidthInCharsToPixels(80), SWT.DEFAULT)
            .align(SWT.FILL, SWT.CENTER)
            .applyTo(fMessageLabel);
        
        // The page counts as complete before it is first shown; setVisible then turns this off
        // while the page is visible.
        setPageComplete(true);
        setControl(fContainer);
        Dialog.applyDialogFont(fContainer);
    }
    
    /*
     * @see org.eclipse.jface.wizard.IWizardPage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        /*
         * While the message page is shown it is incomplete; once it is hidden
         * again it is marked complete.
         */
        setPageComplete(!visible);
        super.setVisible(visible);
    }
    
}
