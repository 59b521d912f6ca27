/*
 * Shows login failures to the user, picking one of three dialogs from the exception's type. A
 * server version check failure that reports a server version or has an authentication cause gets
 * this custom information dialog. Its message area adds client/server version text and a clickable
 * repository address that opens in the workbench browser. A server state check failure gets a
 * restart prompt that can close the workbench, and anything else becomes a standard error dialog
 * built from a status. Message text for the last two comes from RepositoryLabelProvider when the
 * exception's origin is a repository.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ServerStateCheckException;
import com.ibm.team.repository.common.ServerVersionCheckException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.AuthenticationException;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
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
 * Error dialog that displays a login error to the user.  If the
 * error corresponds to a client/server mismatch or an authentication failure,
 * this dialog will show a link that opens the server's web address
 * in a browser.
 * 
 */
public class RepositoryLoginErrorDialog extends MessageDialog {

	/**
	 * Open an error for the given exception.
	 * 
	 * @param shell parent shell.
	 * @param exception exception to display.
	 */
	public static void openError(Shell shell, TeamRepositoryException exception) {
		if (exception instanceof ServerVersionCheckException) {
			ServerVersionCheckException svce = (ServerVersionCheckException) exception;
			// Example: a version check failure with an empty server version and no authentication
			// cause skips the custom dialog and falls through to the generic path below.
			if (svce.getServerVersion().length() > 0 || (svce.getCause() instanceof AuthenticationException)) {
				RepositoryLoginErrorDialog dialog = new RepositoryLoginErrorDialog(shell, svce);
				dialog.open();
				return;
			}
		}
		Object origin = exception.getOrigin();
		ITeamRepository repo = null;
		String message = exception.getMessage();
		// Without a repository origin, the exception's own message is used unchanged.
		if (origin instanceof ITeamRepository) {
			repo = (ITeamRepository) origin;
    		message = RepositoryLabelProvider.toConnectionErrorString(exception, repo);
		}
		if (exception instanceof ServerStateCheckException) {
			message = NLS.bind(Messages.RepositoryLoginErrorDialog_3, message);
			RestartRequiredDialog rrd = new RestartRequiredDialog(shell, message);
			rrd.open();
		} else {
			IStatus status = ErrorUtil.createStatus(message, exception);
			ErrorDialog.openError(shell, Messages.LoginAction_3, null, status);
			
		}
	}
	
	/**
	 * Replaces the usual OK button with Yes and No, so the user can choose to exit the workbench
	 * right away.
	 */
	private static class RestartRequiredDialog extends ErrorDialog {
		private static String fgDialogTitle = Messages.RepositoryLoginErrorDialog_1;
		/**
		 * The mask includes ERROR, so the ERROR status built in the constructor is displayed.
		 */
		private static int fgDisplayMask= IStatus.ERROR | IStatus.INFO | IStatus.WARNING;
		
		private RestartRequiredDialog(Shell parentShell, String message) {
			super(parentShell, fgDialogTitle, null, new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", message), fgDisplayMask);  //$NON-NLS-1$
		}

		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.YES_ID,
					IDialogConstants.YES_LABEL, true);
			createButton(parent, IDialogConstants.NO_ID,
					IDialogConstants.NO_LABEL, false);
		}
		
		/**
		 * Yes closes the whole workbench. No behaves like cancel and only closes the dialog. Any
		 * other id keeps the default handling.
		 */
		protected void buttonPressed(int id) {
			if(id == IDialogConstants.YES_ID) {
				PlatformUI.getWorkbench().close();
			} else if (id == IDialogConstants.NO_ID) {
				super.cancelPressed();
			} else {
				super.buttonPressed(id);
			}
		}

	}
	
	/**
	 * Source of the version strings and the server URI shown in the message area and opened by the
	 * link.
	 */
	private ServerVersionCheckException svce;
	
	private RepositoryLoginErrorDialog(Shell parentShell, ServerVersionCheckException svce) {
		// A single OK button at index 0 is the default; the INFORMATION kind supplies the icon.
		super(parentShell, Messages.RepositoryLoginErrorDialog_0, null, svce.getMessage(), MessageDialog.INFORMATION, new String[] {IDialogConstants.OK_LABEL}, 0);
		this.svce = svce;
	}
	
	/*
	 * Overridden to provide customize UI for this dialog; in particular the web address will be clickable.
	 */
	protected Control createMessageArea(Composite parent) {

		// A nested composite holds the inherited icon and message plus the extra rows. The
		// two-column layout applied at the end makes each blank label fill the first column, so
		// the text that follows lines up in the second.
		Composite composite = new Composite(parent, SWT.NONE);
		super.createMessageArea(composite);
		Label label = new Label(composite, SWT.NONE);
		label = new Label(composite, SWT.NONE);
		// An empty server version means only the client version is known, so the one-version
		// message is used.
		if (svce.getServerVersion().length() == 0) {
			label.setText(NLS.bind(Messages.RepositoryLoginErrorDialog_CLIENT_VERSION, svce.getClientVersion()));
		} else {
			label.setText(NLS.bind(Messages.RepositoryLoginErrorDialog_CLIENT_VERSION_SERVER_VERSION, svce.getClientVersion(), svce.getServerVersion()));
		}
		label = new Label(composite, SWT.NONE);
		
		String repositoryText;
    	Object origin = svce.getOrigin();
		ITeamRepository repo = null;
		if (origin instanceof ITeamRepository) {
			repo = (ITeamRepository) origin;
    	}
		// The URI is converted to XML text before it is embedded in the anchor markup, because the
		// Link widget parses its text as markup.
		String svceUri = XMLString.createFromPlainText(svce.getUri()).getXMLText();
		String uri = "<a href=\""+svceUri+"\">"+svceUri+"</a>"; //$NON-NLS-1$ //$NON-NLS-2$
		Link link = new Link(composite,SWT.NONE);
		repositoryText = NLS.bind(Messages.RepositoryLoginErrorDialog_2, RepositoryLabelProvider.getRepositoryText(repo), uri);
		link.setText(repositoryText);		
		// The browser is opened on the raw URI, not the escaped text. The dialog closes only after
		// the page opens; on failure the error is logged and the dialog stays open.
		link.addListener(SWT.Selection, new Listener (){
			public void handleEvent(Event event) {
				try {
					int style = IWorkbenchBrowserSupport.AS_VIEW |
										  IWorkbenchBrowserSupport.LOCATION_BAR |
										  IWorkbenchBrowserSupport.STATUS;
					IWorkbenchBrowserSupport browserSupport = 
						PlatformUI.getWorkbench().getBrowserSupport();
					IWebBrowser browser = browserSupport.createBrowser(style,
							svce.getUri(), null, null);
					browser.openURL(new URL(svce.getUri()));
					close();
				} catch (PartInitException e) {
					ProcessRCPUIPlugin.getDefault().log(e);
				} catch (MalformedURLException e) {
					ProcessRCPUIPlugin.getDefault().log(e);
				}
			}
		});
		// Sets the link's preferred width to 300 horizontal dialog units converted to pixels for
		// the dialog font; -1 leaves the height at its default.
		GridDataFactory.defaultsFor(link).hint(convertHorizontalDLUsToPixels(300), -1).applyTo(link);
		applyDialogFont(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
		return composite;
	}
	
}
