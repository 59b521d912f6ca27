/*
 * Shows an error dialog with OK and Cancel buttons, telling the user that a project area could not
 * be fetched from a repository; the title is the repository URL bound into a localized text. The
 * constructor stores the repository URL, the project area URL and the exception message.
 * createMessageArea, which the JFace dialog framework calls while building the contents, lays them
 * out in a two-column grid: the standard error icon, a link containing the project area URL and
 * the error, and a wrapped label naming the repository. Clicking the link opens the project area
 * URL in a workbench browser and closes the dialog as cancelled.
 */
package com.ibm.team.process.internal.ide.ui.editors.dialogs;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Dialog to notify the user that a remote project area could not be fetched from a repository.
 */
public class FetchRemoteProjectAreaErrorDialog extends MessageDialog {

    private String fRepositoryUrl;
    private String fProjectAreaUrl;
    private String fExceptionMessage;

    /**
     * Create a new dialog
     * 
     * @param parentShell The parent of this dialog
     * @param repositoryUrl The repository for this dialog
     * @param projectAreaUrl The url to the project area that was searched for
     * @param exceptionMessage The message of the error that occurred
     */
    public FetchRemoteProjectAreaErrorDialog(Shell parentShell, String repositoryUrl, String projectAreaUrl,
            String exceptionMessage) {
        // The dialog message is null, so super.createMessageArea adds only the error image, and
        // all text comes from the link and label built below. Default index 0 makes OK the default
        // button.
        super(parentShell, NLS.bind(Messages.FetchRemoteProjectAreaErrorDialog_0, repositoryUrl), null, null, 
                MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
        fRepositoryUrl = repositoryUrl;
        fProjectAreaUrl = projectAreaUrl;
        fExceptionMessage = exceptionMessage;
    }

    protected Control createMessageArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Adding the icon to this composite first makes it the first grid cell, so in the
        // two-column layout row one holds the icon and the link.
        super.createMessageArea(composite);

        // The URL serves as both the href and the visible text; the listener ignores the event's
        // href and opens the stored field instead.
        String aref = "<a href=\"" + fProjectAreaUrl + "\">" + fProjectAreaUrl + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        Link messageBegin = new Link(composite, SWT.NONE);
        messageBegin.setText(NLS.bind(Messages.FetchRemoteProjectAreaErrorDialog_1,
                new String[] { aref, fExceptionMessage, fRepositoryUrl }));

        messageBegin.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {
                try {
                    IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
                    IWebBrowser browser = browserSupport.createBrowser("org.eclipse.ui.browser"); //$NON-NLS-1$
                    browser.openURL(new URL(fProjectAreaUrl));
                    // cancelPressed runs only after the browser opened, so on a malformed URL or a
                    // browser failure the dialog stays open and the exception is only logged.
                    cancelPressed();
                } catch (PartInitException e) {
                    ProcessIdeUIPlugin.getDefault().log(e);
                } catch (MalformedURLException e) {
                    ProcessIdeUIPlugin.getDefault().log(e);
                }
            }

        });
        
        // The empty label fills the icon column of row two, so the repository text lines up under
        // the link rather than under the icon.
        new Label(composite, SWT.NONE); // consume space
        Label messageEnd = new Label(composite, SWT.WRAP);
        messageEnd.setText(NLS.bind(Messages.FetchRemoteProjectAreaErrorDialog_2, fRepositoryUrl));
        
        // A width hint of 300 horizontal dialog units makes the texts wrap. generateLayout
        // supplies layout data only to controls that have none, so these hints must be set before
        // it runs.
        GridDataFactory.defaultsFor(messageBegin).hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(messageBegin);
        GridDataFactory.defaultsFor(messageEnd).hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(messageEnd);
        
        // The dialog font is applied before the layout is generated, so size computations use that
        // font.
        applyDialogFont(composite);

        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
        
        return composite;
    }

}
