/*
 * Answers the repository client's certificate questions by showing RepositoryCertificateDialog and
 * turning the user's pick into a trust decision. evaluate decides whether a prompt is possible at
 * all and makes sure ask runs on the UI thread. ask opens the dialog that createCertificateDialog
 * prepares and maps its selection to a Trust value.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.client.ICertificateHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.transport.client.CertificateHostnameMismatchException;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Default implementation to prompt for self-signed certificates
 * 
 */
public final class RepositoryCertificateHandler implements ICertificateHandler {

	private ICertificateHandler.Trust ask(final ITeamRepository server, final CertificateException problem)
	{
		RepositoryCertificateDialog dialog= createCertificateDialog(server, problem);
		int dialogResult = dialog.open();
		
		// Any close other than OK, such as Cancel or the window close box, falls through to
		// REJECT.
		if (dialogResult == IDialogConstants.OK_ID) {
			switch(dialog.getSelection()) {
			case RepositoryCertificateDialog.SEL_ACCEPTED_PERMANENT:
				return ICertificateHandler.Trust.ACCEPT_PERMANENT;
			case RepositoryCertificateDialog.SEL_ACCEPTED_SESSION:
				return ICertificateHandler.Trust.ACCEPT_SESSION;
			case RepositoryCertificateDialog.SEL_REJECTED:
				return ICertificateHandler.Trust.REJECT;
			}
		}
		
		return ICertificateHandler.Trust.REJECT;
	}
	
	private RepositoryCertificateDialog createCertificateDialog(final ITeamRepository repository,
			final CertificateException problem) {
		
		// All three choices are offered, with reject preselected.
		int buttonMask= RepositoryCertificateDialog.SEL_REJECTED | RepositoryCertificateDialog.SEL_ACCEPTED_SESSION | RepositoryCertificateDialog.SEL_ACCEPTED_PERMANENT;

		String detail;
		// Picks the detail text by the problem's type; any other CertificateException gets the
		// general text.
		if (problem instanceof CertificateExpiredException)
		detail = Messages.RepositoryCertificateHandler_1;
		else if (problem instanceof CertificateNotYetValidException)
			detail= Messages.RepositoryCertificateHandler_2;
		else if ((Object) problem instanceof CertificateHostnameMismatchException)
			detail= Messages.RepositoryCertificateHandler_4;
		else
			// fall-through
			detail= Messages.RepositoryCertificateHandler_3;

		String message = NLS.bind(Messages.RepositoryCertificateHandler_0,
				RepositoryLabelProvider.getRepositoryText(repository), detail); 
		
		String tooltip= problem.getLocalizedMessage();
		RepositoryCertificateDialog dialog= new RepositoryCertificateDialog(repository.getRepositoryURI(), message, tooltip, buttonMask, RepositoryCertificateDialog.SEL_REJECTED);
		return dialog;
	}

	public Trust evaluate(final ITeamRepository repository,
			final X509Certificate certificate, final CertificateException problem) {
		// In automated mode no dialog is shown and the connection is accepted; with no workbench
		// running there is nowhere to show a dialog, so the certificate is rejected.
		if (ErrorDialog.AUTOMATED_MODE)
			return ICertificateHandler.Trust.ACCEPT_CONNECTION;
		if (!PlatformUI.isWorkbenchRunning())
			return ICertificateHandler.Trust.REJECT;
		
		// A one-element array lets the runnable hand its answer back, since captured locals must
		// be final; REJECT stays if the runnable never sets it.
		final ICertificateHandler.Trust[] result= new ICertificateHandler.Trust[] {ICertificateHandler.Trust.REJECT};
		// No current display means this is not the UI thread, so ask runs through syncExec, which
		// blocks until the user answers.
		if (Display.getCurrent() == null) {
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					result[0]= ask(repository, problem);
				}
			});
			return result[0];
		} else {
			return ask(repository, problem);
		}
	}
}
