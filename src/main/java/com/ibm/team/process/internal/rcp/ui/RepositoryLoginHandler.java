/*
 * Supplies login credentials for a team repository whenever the repository client asks for them,
 * using the Eclipse workbench for any prompting. challenge moves the work onto the UI thread.
 * getCredentials then either re-uses the repository's stored login info, asks whether to retry
 * after a failed login, or falls through to getCredentialsFromUser, which opens a
 * RepositoryLoginInfoDialog. After OK, the save-password and auto-login choices recorded in the
 * shared RepositoryInfo are copied onto the repository, and the password is stored or cleared
 * through PasswordUtil. A null result means no credentials are offered.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.rcp.core.PasswordUtil;
import com.ibm.team.repository.client.ILoginHandler2;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.login.SSLCertificateLoginInfo;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.KerberosInvalidTicketException;
import com.ibm.team.repository.transport.client.NoUserCredentialsAcceptedException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The login handler which comes up a login dialog from the workbench
 *
 */
public final class RepositoryLoginHandler implements ILoginHandler2 {
    /*
     * This needs to init the dialog and ask the provider for the UI component
     */
    public ILoginInfo2 challenge(final ITeamRepository repository) {
        // Without a running workbench there is no display or shell to prompt on, so no credentials
        // are offered.
        if (!PlatformUI.isWorkbenchRunning())
            return null;

        // ensure the code if run in the UI thread
        final ILoginInfo2[] result = new ILoginInfo2[1];
        if (Display.getCurrent() == null) {
            // syncExec blocks until the runnable has run on the UI thread, so result[0] is already
            // filled when it is returned below.
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    result[0]= getCredentials(repository);
                };
            });
            return result[0];
        }
        else {
            return getCredentials(repository);
        }
    }

    /**
     * Example: with save password on and error state 1, the user is asked whether to retry; Yes
     * re-uses the stored login info and No returns null. With save password off, error state 2, or
     * any state other than 0 and 1, the dialog is shown instead.
     */
    private ILoginInfo2 getCredentials(ITeamRepository server) {
        // a saved password that is still valid is re-used instead of asking for credentials
        // error states: 0 = ok, 1 = login failed, 2 = invalid saved password
       	boolean savedValidPasswordExists = server.getSavePassword() &&
       									   server.getErrorState() != 2;

       	if (savedValidPasswordExists) {
       		if ( server.getErrorState() == 0 ) {
       			return server.getLoginInfo();
       		}
       		else if ( server.getErrorState() == 1) {
       			if( userWantsToTryAgain( server )) {
       				return server.getLoginInfo();
       			} 
       			else { 
           			return null;
       			}
       		}
       	}
       	// in all other case throw up credential dialog
       	return getCredentialsFromUser( server );
	}
    
    private boolean userWantsToTryAgain(ITeamRepository server) {
        return MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                Messages.RepositoryLoginHandler_1, NLS.bind(Messages.RepositoryLoginHandler_2, getMessage(server)));
    }

    private String getMessage(ITeamRepository server) {
        String message = Messages.RepositoryLoginHandler_0;
        // Only a TeamRepositoryException gets a connection-specific description; any other or
        // missing error keeps the generic text.
        Throwable lastError = server.getLastError();
        if (lastError instanceof TeamRepositoryException)
            message = RepositoryLabelProvider.toConnectionErrorString((TeamRepositoryException) lastError, server);
        return message;
    }

    
    private ILoginInfo2 getCredentialsFromUser(ITeamRepository repository) {
        RepositoryInfo repositoryInfo = new RepositoryInfo(repository);

        if (repositoryInfo.fProvider != null) {
	        RepositoryLoginInfoDialog dialog = createLoginDialog(repositoryInfo);
	        if (dialog == null){
	        	return null; // dialog was not displayed
	        }
	        int ret = dialog.open();
	        if (ret == Window.OK) {
	            // The dialog's check boxes wrote their state into repositoryInfo. Copying it to
	            // the repository first means getSavePassword below already returns the user's new
	            // choice.
	            repository.setSavePassword(repositoryInfo.fSavePassword);
	            repository.setAutoLogin(repositoryInfo.fAutoLogin);
	            ILoginInfo2 uiLoginInfo = repositoryInfo.fProvider.getLoginInfo();
	            
	            if (repositoryInfo.hasPassword) {
	                savePassword(repository, uiLoginInfo, repository.getSavePassword());
	            }

				return uiLoginInfo;
	        }            
        }
    
        return null; // no provider or dialog was cancelled

    }

    private void savePassword(ITeamRepository repository, ILoginInfo2 loginInfo, boolean selection) {        
        if (selection) {
        	PasswordUtil.savePassword(repository, loginInfo);
        } else {
			PasswordUtil.clearSavedPassword(repository, loginInfo);
			// Clears the password held in the repository's current login info, not the one just
			// returned by the provider.
			clearPassword(repository.getLoginInfo());
        }
    }
    	
	/**
	 * Only username/password and SSL certificate login info are cleared; any other type is left as
	 * it is.
	 */
	private void clearPassword(final ILoginInfo2 loginInfo) {
		if (loginInfo instanceof UsernameAndPasswordLoginInfo) {
			((UsernameAndPasswordLoginInfo) loginInfo).clearPassword();
		} else if (loginInfo instanceof SSLCertificateLoginInfo) {
			((SSLCertificateLoginInfo) loginInfo).clearPassword();
		}
	}

	private RepositoryLoginInfoDialog createLoginDialog(RepositoryInfo info) {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        String message = null;
        // A non-zero error state means an earlier attempt failed, so its connection error is shown
        // in the dialog. With state 0, message stays null and no message label is drawn.
        if (info.fTeamRepository.getErrorState() != 0) {
        	// KERBEROS: Do not prompt for password if the login info was not accepted.
        	if (info.fTeamRepository.getLastError() instanceof KerberosInvalidTicketException 
        			|| info.fTeamRepository.getLastError() instanceof NoUserCredentialsAcceptedException) {
        		// Returning null makes getCredentialsFromUser return null without opening any
        		// dialog.
        		return null;
        	}
            message = RepositoryLabelProvider.toConnectionErrorString(info.fTeamRepository);
        }
        RepositoryLoginInfoDialog dialog = new RepositoryLoginInfoDialog(shell, info, message, null);
        return dialog;
    }
}
