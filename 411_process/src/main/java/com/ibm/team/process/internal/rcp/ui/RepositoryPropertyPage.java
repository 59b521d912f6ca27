/*
 * Provides the properties page for a team repository and applies the user's edits when the page is
 * confirmed. createContents adapts the page element to an ITeamRepository and wraps it in a
 * RepositoryInfo shared with a RepositoryCreationPart, which is given this page as its parent. On
 * OK, a user job runs save(monitor) in order: saveSettings (which may swap in a different
 * repository object for a new URI), then an optional logout and login, then savePassword.
 * setStatus turns the part's validation status into the page message and validity.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.rcp.core.PasswordUtil;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.rcp.ui.IStatusHandler;
import com.ibm.team.process.rcp.ui.RepositoryCreationPart;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.SSLCertificateLoginInfo;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Properties;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * This is the property page for repositories.  This allows it to be added to the open Resource Properties dialog box.
 * The properties page content is constructed by calling the constructor method on RepositoryCreationPart 
 * with itself as parent (in here used to pass button layout data).
 */
public class RepositoryPropertyPage extends PropertyPage implements IStatusHandler {

    /**
     * Built after fComposite exists, and disposed with the page; it shares fRepositoryInformation
     * with this page.
     */
    private RepositoryCreationPart fPart;
    
    /**
     * Edited values that save reads back; changeRepositoryURI may replace its fTeamRepository, and
     * all later save steps use the replacement.
     */
    private RepositoryInfo fRepositoryInformation;
    
    /**
     * Assigned before the part is constructed, so getComposite already returns it while the part
     * is being created.
     */
    private Composite fComposite;

    @Override
    protected Control createContents(Composite parent) {
        IAdaptable element= getElement();
        // The element is expected to adapt to ITeamRepository; that repository is the starting
        // point of RepositoryInfo.
        ITeamRepository repo = (ITeamRepository)element.getAdapter(ITeamRepository.class);
        
        fRepositoryInformation = new RepositoryInfo(repo);
        
        fComposite = new Composite(parent, SWT.NONE);
        fComposite.setLayout(new GridLayout(1, false));
        fComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        fPart = new RepositoryCreationPart(this, fRepositoryInformation);
        return fComposite ;
    }
    
    public void dispose() {
    	if( fPart != null ) fPart.dispose();
        
    }
    
    /**
     * Returns true at once because saving runs in a background job; the dialog closes before the
     * save finishes, and failures are reported by that job rather than through this result.
     */
    @Override
    public boolean performOk() {
        save();
        return true;
    }
    
    private void save() {
        
        Job saveJob = new Job(Messages.RepositoryPropertyPage_0) {

            protected IStatus run(IProgressMonitor monitor) {
                save( monitor );
                return Status.OK_STATUS;
            }
            
        };
        // Marks the job as user-initiated for the Eclipse progress UI; run always returns
        // OK_STATUS, even after an error has been reported.
        saveJob.setUser( true );
        saveJob.schedule();
        
        
    }
    
    private void save(IProgressMonitor monitor) {
        // Settings go first because savePassword reads the save-password flag that saveSettings
        // sets, and the repository object that changeRepositoryURI may have replaced.
        boolean needsReset = saveSettings( monitor );
        
        if( needsReset ) {
            resetConnection( monitor );
        }
        
        savePassword();
    }
    
    private boolean saveSettings( IProgressMonitor monitor ) {
        // Computed before the URI change: afterwards fTeamRepository's URI equals fURI, and
        // setLoginInfo would overwrite the login info being compared.
        boolean needsReset = needsReset();
        
        if( repositoryURIChanged() ) {
        	try {
				changeRepositoryURI( monitor );
			} 
        	catch (TeamRepositoryException e) {
				ErrorUtil.reportException(Messages.RepositoryPropertyPage_2, e);
				// On failure nothing is copied and no reconnect is requested, but save still goes
				// on to savePassword.
				return false ;
			}
        }
        
        // Copies every edited value onto whichever repository is now current, including the login
        // info produced by the provider.
        fRepositoryInformation.fTeamRepository.setAutoLogin( fRepositoryInformation.fAutoLogin );
        fRepositoryInformation.fTeamRepository.setName( fRepositoryInformation.fName );
        fRepositoryInformation.fTeamRepository.setUserId( fRepositoryInformation.fUserID );
        fRepositoryInformation.fTeamRepository.setConnectionTimeout( fRepositoryInformation.fTimeout );
        fRepositoryInformation.fTeamRepository.setSavePassword( fRepositoryInformation.fSavePassword );
        fRepositoryInformation.fTeamRepository.setLoginInfo( fRepositoryInformation.fProvider.getLoginInfo() );
        
        return needsReset;
    }
    
    /**
     * Answers true when the URI changed, the repository is logged out, no login info is set, or
     * the plain login properties differ; secured properties are compared only when the password is
     * being saved.
     */
    private boolean needsReset() {
        // We've changed URI like this
        if( repositoryURIChanged() ) return true;
        
        // We were disconnected already
        if( !fRepositoryInformation.fTeamRepository.loggedIn() ) return true;
        
        ILoginInfo2 currentLogin = fRepositoryInformation.fTeamRepository.getLoginInfo();
        if( currentLogin == null ) return true;
        ILoginInfo2 newLoginInfo = fRepositoryInformation.fProvider.getLoginInfo();
        Properties currentLoginProperties = currentLogin.getLoginProperties();
        Properties newLoginProperties = fRepositoryInformation.fProvider.getLoginInfo().getLoginProperties();
        boolean loginPropertiesChanged = !currentLoginProperties.equals( newLoginProperties );
        
        // If any login properties changed we definately need to reconnect
        if( loginPropertiesChanged ) return true;
        
        // If we are saving the password now
        if( fRepositoryInformation.fSavePassword ) {
           
            // Get secured properties from existing login info
            try {
            Properties currentSecuredLoginProperties = currentLogin.getSecuredLoginProperties();
            Properties newSecuredLoginProperties = newLoginInfo.getSecuredLoginProperties();
            boolean securedPropertiesChanged = !currentSecuredLoginProperties.equals( newSecuredLoginProperties );
         
            if( securedPropertiesChanged ) {
                return true;
            }
            return false;
            }
            catch(SavedPasswordNotObtainedException e )
            {
                // A saved password that cannot be obtained counts as unchanged, so no reconnect is
                // forced.
                return false;
            }
        }
        return false;
    }
    
    private boolean repositoryURIChanged() {
    	boolean repositoryURIChanged = !fRepositoryInformation.fTeamRepository.getRepositoryURI()
        .equalsIgnoreCase( fRepositoryInformation.fURI );
    	return repositoryURIChanged ;
    }
    
    private void changeRepositoryURI( IProgressMonitor monitor) throws TeamRepositoryException {
        
        monitor.beginTask(NLS.bind(Messages.RepositoryPropertyPage_3, fRepositoryInformation.fName), IProgressMonitor.UNKNOWN);
        String newURI = fRepositoryInformation.fURI;
        ITeamRepository teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepositoryWithOverride(newURI, monitor);
        
        // Remove saved password and unregister existing repository
        if( !teamRepository.getId().equals( fRepositoryInformation.fTeamRepository.getId() ))
        {
        	clearPassword(fRepositoryInformation.fTeamRepository.getLoginInfo());
        	TeamPlatform.getTeamRepositoryService().removeTeamRepository(fRepositoryInformation.fTeamRepository);
        	TeamPlatform.getTeamRepositoryService().addTeamRepository(teamRepository);
        }
        fRepositoryInformation.fTeamRepository = teamRepository;
    }
    
    private void resetConnection( IProgressMonitor monitor) {
        // Logout if we need to reset the connection
        if( fRepositoryInformation.fTeamRepository.loggedIn() )
        {
        	fRepositoryInformation.fTeamRepository.logout();
        }
        
        monitor.beginTask(NLS.bind(Messages.RepositoryPropertyPage_1, fRepositoryInformation.fName), IProgressMonitor.UNKNOWN);
        try {
            fRepositoryInformation.fTeamRepository.login(monitor);
        } catch (TeamRepositoryException e) {
            // Without a shell the failure can only be logged; otherwise it is shown through
            // LoginAction.
            Shell shell = ErrorUtil.getNewShell();
            if (shell == null) {
                ProcessRCPUIPlugin.getDefault().log(e);
            } else {
                LoginAction.reportLoginException(shell, e);
            }
        }
    }

    /**
     * When saving is off, both the stored password and the password held in the current login info
     * are cleared.
     */
    private void savePassword() {
        if( fRepositoryInformation.fTeamRepository.getSavePassword() ) {
            PasswordUtil.savePassword(fRepositoryInformation.fTeamRepository, fRepositoryInformation.fProvider.getLoginInfo());
        } else {
            PasswordUtil.clearSavedPassword(fRepositoryInformation.fTeamRepository);
    		clearPassword(fRepositoryInformation.fTeamRepository.getLoginInfo());
        }
    }    
    
	/**
	 * Only these two login info types are cleared; any other type is left as it is.
	 */
	private void clearPassword(ILoginInfo2 loginInfo2) {
		
		if (loginInfo2 instanceof UsernameAndPasswordLoginInfo) {
			UsernameAndPasswordLoginInfo logininfo = (UsernameAndPasswordLoginInfo) loginInfo2;
			logininfo.clearPassword();
		} else if (loginInfo2 instanceof SSLCertificateLoginInfo) {
			SSLCertificateLoginInfo logininfo = (SSLCertificateLoginInfo) loginInfo2;
			logininfo.clearPassword();
		}
	}

    public void setStatus(IStatus status) {
        String statusMessage = null;
        // A null or OK status clears the message and makes the page valid.
        if (status != null && !status.isOK()) {
        	statusMessage = status.getMessage();
        }
      	if (statusMessage == null) {
      		setMessage(null);
      	} else if (status.getSeverity() == IStatus.WARNING) {
      		setMessage(statusMessage, IMessageProvider.WARNING);
      		// Example: a WARNING status with text "x" shows "x" as a warning and setValid(true);
      		// an ERROR status shows it as an error and setValid(false).
      		statusMessage = null; // a warning leaves the page valid
      	} else {
      		setMessage(statusMessage, IMessageProvider.ERROR);
      	}
      	setValid(statusMessage == null);
    }
    
    public Composite getComposite() {
        return fComposite;
    }
    
    //override the setButtonLayoutData method so that external access is possible. 
    public GridData setButtonLayoutData(Button button) {
        return super.setButtonLayoutData(button);
    }
}
