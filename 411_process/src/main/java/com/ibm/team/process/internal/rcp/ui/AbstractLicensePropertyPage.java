/*
 * Base for license property pages that show two links: one to a purchase URL and one to an info
 * URL. Subclasses supply the license through getLicense() and set fPurchaseURL and fInfoURL. The
 * click and tooltip handlers read those fields when the event fires, so changes made after the
 * links are built still take effect. Every link opens through openURL(), which uses the workbench
 * browser support. setStatus() shows a non-OK status message as an error.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseType;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class AbstractLicensePropertyPage extends PropertyPage
{
    protected String fPurchaseURL;
    private Job fJob;
    protected String fInfoURL;

    protected void openURL(String url)
    {
        try
        {
            IWorkbenchBrowserSupport wbBrowserSupport = PlatformUI.getWorkbench().getBrowserSupport();
            // location bar, navigation bar and status line
            int style = 14;
            // The license is needed only for the browser's name and tooltip; a null result would
            // fail on the getProductName() call.
            ILicenseType license = getLicense();
            String name;
            // since contributor licenses have no product name, work around
            if (license instanceof IContributorLicenseType)
            {
                name = ((IContributorLicenseType)license).getName();
            }
            else
            {
                name = license.getProductName();
            }
            // fPurchaseURL is passed as the browser id, and the license name is used as both the
            // browser name and its tooltip.
            IWebBrowser externalBrowser = wbBrowserSupport.createBrowser(style, fPurchaseURL, name, name);
            // An unparsable url string makes the URL constructor throw MalformedURLException,
            // which is logged below instead of being shown to the user.
            externalBrowser.openURL(new URL(url));
        }
        catch (PartInitException e)
        {
            ProcessRCPUIPlugin.getDefault().log(e);
        }
        catch (MalformedURLException e)
        {
            ProcessRCPUIPlugin.getDefault().log(e);
        }

    }

    /**
     * A null status and an OK status both clear the page message. Any other status shows its
     * message with ERROR severity.
     */
    protected void setStatus(IStatus status)
    {
        String statusMessage = null;
        // A non-OK status whose getMessage() is null also ends up clearing the message.
        if (status != null && !status.isOK())
            statusMessage = status.getMessage();

        if (statusMessage == null)
            setMessage(null);
        else 
            setMessage(statusMessage, IMessageProvider.ERROR);

    }
    
    public void dispose()
    {
        // Cancelling the job and clearing the field keeps a second dispose() call from cancelling
        // the job again.
        if (fJob != null)
        {
            fJob.cancel();
            fJob = null;
        }
    }
    
    protected abstract ILicenseType getLicense();

    protected Link createPurchaseURL(Composite container)
    {
        // The text starts empty, so the link shows nothing until a subclass sets its text.
        Link purchaseURLLink = new Link(container, SWT.WRAP);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Spanning two columns requires the container to use a GridLayout that has at least two
        // columns.
        gridData.horizontalSpan=2;
        purchaseURLLink.setLayoutData(gridData);
        purchaseURLLink.setText(""); //$NON-NLS-1$
        purchaseURLLink.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                openURL(fPurchaseURL);
            }
        });
        // The tooltip shows the current purchase URL as its markup, and an open request from the
        // tooltip opens the same URL as a click does.
        new TooltipSupport(purchaseURLLink, true, true) {

            public Object getElement(Control control, int x, int y) {
                return fPurchaseURL;
            }

            protected String getMarkup(Object o, boolean selected) {
                return fPurchaseURL;
            }

            protected void openRequested(Object element) {
                openURL(fPurchaseURL);
            }};
            
            return purchaseURLLink;
    }

    
    protected Link createInfoURL(Composite container)
    {
        Link infoURLLink = new Link(container, SWT.WRAP);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.horizontalSpan=2;
        infoURLLink.setLayoutData(gridData);
        infoURLLink.setText(""); //$NON-NLS-1$
        infoURLLink.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                openURL(fInfoURL);
            }
        });
        // This mirrors the purchase link, but every handler reads fInfoURL instead.
        new TooltipSupport(infoURLLink, true, true) {

            public Object getElement(Control control, int x, int y) {
                return fInfoURL;
            }

            protected String getMarkup(Object o, boolean selected) {
                return fInfoURL;
            }

            protected void openRequested(Object element) {
                openURL(fInfoURL);
            }};
            
            return infoURLLink;
    }
}
