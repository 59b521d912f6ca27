package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Creates <code>Hyperlink</code>s that display {@link ErrorDialog}s
 * when they are clicked by the user.
 */
public class ErrorHyperlinkHelper extends HyperlinkAdapter {

    private final Composite fParent;
    private final FormToolkit fToolkit;
    
    /**
     * Constructs an <code>ErrorHyperlinkHelper</code>.
     * 
     * @param parent The parent <code>Composite</code>. Cannot be <code>null</code>.
     * @param toolkit The <code>FormToolkit</code> used to create the hyperlinks.
     * Cannot be <code>null</code>.
     */
    public ErrorHyperlinkHelper(Composite parent, FormToolkit toolkit) {
        // Fails fast at construction so that a later click never hits a null parent or toolkit.
        ValidationHelper.validateNotNull("parent", parent); //$NON-NLS-1$
        ValidationHelper.validateNotNull("toolkit", toolkit); //$NON-NLS-1$
        fParent = parent;
        fToolkit = toolkit;
    }

    /**
     * Creates an error hyperlink with the default label. When clicked, displays
     * an {@link ErrorDialog} with the specified message.
     * 
     * @param errorMessage The message to display in the {@link ErrorDialog}.
     * Cannot be <code>null</code>.
     * @param style The style of the hyperlink. Must be a valid SWT style for a 
     * hyperlink.
     * 
     * @return The newly created hyperlink.
     */
    public Hyperlink createErrorHyperlink(String errorMessage, int style) {
        return createErrorHyperlink(BuildUIHelperMessages.ErrorHyperlinkHelper_DEFAULT_LABEL, errorMessage, null, style);
    }
    
    /**
     * Creates a custom error hyperlink. When clicked, displays
     * an {@link ErrorDialog} with the specified message.
     * 
     * @param label The label of the hyperlink. Cannot be <code>null</code>
     * @param errorMessage The message to display in the {@link ErrorDialog}.
     * Cannot be <code>null</code>.
     * @param style The style of the hyperlink. Must be a valid SWT style for a 
     * hyperlink.
     * 
     * @return The newly created hyperlink.
     */
    public Hyperlink createErrorHyperlink(String label, String errorMessage, int style) {
        return createErrorHyperlink(label, errorMessage, null, style);
    }
    
    /**
     * Creates an error hyperlink with the default label. When clicked, displays
     * an {@link ErrorDialog} with the specified message or exception.
     * 
     * @param errorMessage The message to display in the {@link ErrorDialog}.
     * Cannot be <code>null</code> unless <code>exception</code> is not
     * <code>null</code>.
     * @param exception The exception to display in the dialog. If not
     * <code>null</code>, <code>errorMessage</code> is used as the message for
     * the dialog (if not <code>null</code> either).
     * @param style The style of the hyperlink. Must be a valid SWT style for a 
     * hyperlink.
     * 
     * @return The newly created hyperlink.
     */
    public Hyperlink createErrorHyperlink(String errorMessage, Exception exception, int style) {
        return createErrorHyperlink(BuildUIHelperMessages.ErrorHyperlinkHelper_DEFAULT_LABEL, errorMessage, exception, style);
    }
    
    /**
     * Creates a custom error hyperlink. When clicked, displays
     * an {@link ErrorDialog} with the specified message or exception.
     * 
     * @param label The label of the hyperlink. Cannot be <code>null</code>
     * @param errorMessage The message to display in the {@link ErrorDialog}.
     * Cannot be <code>null</code> unless <code>exception</code> is not
     * <code>null</code>.
     * @param exception The exception to display in the dialog. If not
     * <code>null</code>, <code>errorMessage</code> is used as the message for
     * the dialog (if not <code>null</code> either).
     * @param style The style of the hyperlink. Must be a valid SWT style for a 
     * hyperlink.
     * 
     * @return The newly created hyperlink.
     */
    public Hyperlink createErrorHyperlink(String label, String errorMessage, final Exception exception, int style) {
        // The toolkit creates the link as a child of the parent given at construction; only the
        // label and style vary per call.
        final Hyperlink hyperlink = fToolkit.createHyperlink(fParent, label, style);
        hyperlink.addHyperlinkListener(getHyperlinkListener(errorMessage, exception));
        
        // One listener serves both enter and exit: the link is underlined only while the pointer
        // is over it.
        Listener mouseListener = new Listener() {
            public void handleEvent(Event event) {
                hyperlink.setUnderlined(event.type == SWT.MouseEnter);
                // The error colour is reapplied on every enter and exit, so it holds in both hover
                // states.
                hyperlink.setForeground(JFaceColors.getErrorText(Display.getDefault()));
            }
        };
        
        hyperlink.addListener(SWT.MouseEnter, mouseListener);
        hyperlink.addListener(SWT.MouseExit, mouseListener);
        // Sets the error colour before any mouse event arrives, so the link shows it from the
        // moment it is created.
        hyperlink.setForeground(JFaceColors.getErrorText(Display.getDefault()));
        return hyperlink;
    }
    
    /**
     * Obtains the <code>HyperlinkListener</code> that displays the {@link ErrorDialog}
     * for the hyperlink when it is clicked.
     * 
     * @param errorMessage The message to display in the {@link ErrorDialog}.
     * Cannot be <code>null</code> unless <code>exception</code> is not
     * <code>null</code>.
     * @param exception The exception to display in the dialog. If not
     * <code>null</code>, <code>errorMessage</code> is used as the message for
     * the dialog (if not <code>null</code> either).
     * 
     * @return A <code>HyperlinkListener</code>.
     */
    protected IHyperlinkListener getHyperlinkListener(final String errorMessage, final Exception exception) {
        // The shell, title and status are built when the link is clicked, not when the listener is
        // created.
        IHyperlinkListener listener = new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                // The message is routed by whether there is an exception. Without one,
                // errorMessage is the dialog's own message and the status message is null. With
                // one, the dialog message is null and errorMessage travels in the status together
                // with the exception. The status severity is always INFO.
                handleLinkActivated(
                        fParent.getShell(),
                        BuildUIHelperMessages.ErrorHyperlinkHelper_DEFAULT_DIALOG_TITLE,
                        (exception == null) ? errorMessage : null,
                        new Status(IStatus.INFO, BuildUIPlugin.getUniqueIdentifier(), (exception == null) ? null : errorMessage,
                                exception));
            }
        };
        return listener;
    }
    
    /**
     * Handles a hyperlink click.
     * 
     * @param shell The shell to use for displaying the message.
     * @param title The title to be displayed on the dialog.
     * @param errorMessage The overriding message to be displayed in the dialog.
     * See {@link ErrorDialog#open}.
     * @param status The status object describing the error. Should not be 
     * <code>null</code>. See {@link ErrorDialog#open}.
     */
    protected void handleLinkActivated(Shell shell, String title, String errorMessage, Status status) {
        // This is a protected hook, so a subclass can replace how the click is handled without
        // rebuilding the listener.
        ErrorDialog.openError(shell, title, errorMessage, status);
    }
}
