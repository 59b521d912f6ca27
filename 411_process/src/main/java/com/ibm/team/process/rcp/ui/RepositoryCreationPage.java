package com.ibm.team.process.rcp.ui;

import com.ibm.team.foundation.rcp.core.PasswordUtil;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.process.internal.rcp.ui.ErrorUtil;
import com.ibm.team.process.internal.rcp.ui.RepositoryInfo;
import com.ibm.team.process.internal.rcp.ui.RepositoryLoginErrorDialog;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ServerStateCheckException;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page for creating instances of {@link ITeamRepository}. The page provides
 * a user interface to specify the repository URI and the login information to
 * authenticate at the resulting {@link ITeamRepository} object. Moreover it
 * provides an option to save the password and an option to auto-login.
 * <p>
 * The repository is created and set up from the user's input by
 * {@link #createRepository()}. The repository object can be accessed via
 * {@link #getTeamRepository()}.
 * <p>
 * The input of the page is held in a {@link RepositoryInfo}, which is
 * accessible through {@link #getRepositoryInformation()}.
 */
public class RepositoryCreationPage extends WizardPage implements IStatusHandler {
   
	private RepositoryCreationPart fPart;

	// data to create repository from user input
	private RepositoryInfo fRepositoryInformation;
	private boolean fIsNextPageAvailable;
	private boolean fReusedExistingRepository;

    /**
     * Constructs a repository creation page. 
     */
    public RepositoryCreationPage(String title, String description) {
        super(title);
        setTitle(title);
        setDescription(description);
        fRepositoryInformation = new RepositoryInfo(null);
        // Next is allowed by default. Wizards that have no next page turn it off.
        fIsNextPageAvailable = true;
    }

    /**
     * Creates a wizard using Messages.RepositoryCreationPage_0
     * as title.
     * @param description the description text of the page
     */
    public RepositoryCreationPage(String description) {
		this(Messages.RepositoryCreationPage_0, description);
	}
    
    public boolean canFlipToNextPage() 
    {
    	// With no next page, Next stays disabled no matter how valid the input is.
    	if(!isNextPageAvailable())
    		return false;
    	
        // validate user name and uri
    	return fRepositoryInformation.isValid();
	}
    
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setControl(composite);
        
        // The part is created after setControl, because getComposite casts getControl, which is
        // null until then.
        fPart = new RepositoryCreationPart(this, fRepositoryInformation);
    }

    /**
     * Creates and configures an instance of {@link ITeamRepository} with the
     * specified user name and password.
     * <p>
     * It is enough to invoke this method from the UI thread.
     * <p>
     * If login failed an error is reported the user. In this case the routine
     * returns <code>null</code> and the team repository is reset to
     * <code>null</code>.
     * 
     * @see #getTeamRepository()
     */
	public ITeamRepository createRepository() {
		return createRepository(true);
	}
    
	/**
	 * With login false, the repository is only created and configured, and success requires only
	 * that it exists.
	 */
	public ITeamRepository createRepository(final boolean login){
		boolean deleteOnLoginFailure = login;
		try
		{
		getContainer().run(true, true, 	new IRunnableWithProgress(){
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					if (monitor != null)
						monitor.beginTask(NLS.bind(Messages.RepositoryCreationPage_3,fRepositoryInformation.fName) ,IProgressMonitor.UNKNOWN);
					// first create the repository
					create();

					ITeamRepository repo = fRepositoryInformation.fTeamRepository;
					if(repo != null) {
						// Logging out first makes the login below run with the login info create()
						// just set.
						if(repo.loggedIn())
							repo.logout();

						if(login) // now do the login
						{
							repo.login(monitor);
						}
					}
				} catch (TeamRepositoryException e) {
					// Both exception types are wrapped so the catch below reports them through one
					// path.
					throw new InvocationTargetException(e);
				} catch	(IllegalArgumentException e){
					throw new InvocationTargetException(e);	
				}
			}});
		}
		catch(InvocationTargetException exception)
		{
			// When the server state check fails, the repository stays registered even though login
			// failed.
			if(exception.getCause() instanceof ServerStateCheckException){
				deleteOnLoginFailure = false;				
			}			
			// Cancellation takes the InterruptedException path and shows no dialog.
			reportCreationError(exception);			
		}
		catch(InterruptedException e)
		{
			// cancelled
		}
		
		// A repository that was registered before this page touched it is never removed on
		// failure.
		deleteOnLoginFailure = !fReusedExistingRepository && deleteOnLoginFailure;
		
		// determine whether the repository is considered successfully created.
		boolean success = fRepositoryInformation.fTeamRepository != null && (!login || fRepositoryInformation.fTeamRepository.loggedIn());
		
	    if(!success) {
	    	// if the login fails or on an exception, remove newly created repository that is saved
	    	// since we had already set the password and autologin
			if(fRepositoryInformation.fTeamRepository != null && deleteOnLoginFailure )
				TeamPlatform.getTeamRepositoryService().removeTeamRepository(fRepositoryInformation.fTeamRepository);
	
	        // erase the repository on failure.
			fRepositoryInformation.fTeamRepository = null;
	    }
	    
	    setPageComplete(fRepositoryInformation.fTeamRepository != null);
	    return fRepositoryInformation.fTeamRepository;
	}
	/**
	 * Report error during creation.
	 */
	private void reportCreationError(InvocationTargetException invocationException) {
        Throwable exception = invocationException.getTargetException();
        // When there is no target exception, the wrapper itself is reported, so the dialog always
        // has a cause.
        if (exception == null)
            exception = invocationException;
        // Repository exceptions get the login error dialog. Everything else gets a generic error
        // status.
        if (exception instanceof TeamRepositoryException) {
            TeamRepositoryException repoException = (TeamRepositoryException) exception;
            RepositoryLoginErrorDialog.openError(getShell(), repoException);
        } else {
            String message = exception.getMessage();
            ErrorDialog.openError(getShell(), Messages.RepositoryCreationPage_1,
                    null, new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", message, exception)); //$NON-NLS-1$
        }
	}
		
    /**
     * The created team repository when the wizard is completed successful.
     * <p>
     * {@link #createRepository()} has to be called before calling this method.
     * 
     * @return The created repository, or <code>null</code> if none was created.
     * 
     */
    public ITeamRepository getTeamRepository() {
        return fRepositoryInformation.fTeamRepository;
    }
    
    
    public void dispose()
    {
        fPart.dispose();
    }

    /**
     * Creates the repository with the provided information.
     * Sets the new repository into the repository information <code>fRepositoryInformation</code>
     * and adds it to the team repository service. 
     * 
     * @see RepositoryInfo
     * @see #getTeamRepository()
     */
    public void create() {
		// Resetting the flag first keeps it false when createNewRepository fails.
		fReusedExistingRepository = false;
		//before we create the repo, get the current list of repositories
		List<ITeamRepository> repositories = Arrays.asList(TeamPlatform.getTeamRepositoryService().getTeamRepositories());
		
		// create the repository
		try {
			fRepositoryInformation.fTeamRepository = createNewRepository(fRepositoryInformation.fURI);
		} catch (TeamRepositoryException e) {
			ErrorUtil.reportException(Messages.RepositoryCreationPage_2, e);
			return;
		}
		
		//determine whether the repo we just created already exists in our repo list
		fReusedExistingRepository = repositories.contains(fRepositoryInformation.fTeamRepository);
		
		// asyncExec posts the notice and returns, so the dialog does not hold up this method.
		if (fReusedExistingRepository){
			DisplayHelper.asyncExec(getShell(),
					new Runnable() { 
						public void run() {
							MessageDialog.openInformation(getShell(), Messages.RepositoryCreationPage_4, Messages.RepositoryCreationPage_5);
						}
					});
		}
		
		// the repo could be retrieved from a service registry, just update the credentials.
        
		ILoginInfo2 loginInfo = fRepositoryInformation.fProvider.getLoginInfo();
		
		// Credentials and settings are applied whether the repository is new or reused.
		fRepositoryInformation.fTeamRepository.setLoginInfo(loginInfo);
		
		fRepositoryInformation.fTeamRepository.setAutoLogin(fRepositoryInformation.fAutoLogin);
		fRepositoryInformation.fTeamRepository.setSavePassword(fRepositoryInformation.fSavePassword);
		fRepositoryInformation.fTeamRepository.setName(fRepositoryInformation.fName);
		fRepositoryInformation.fTeamRepository.setUserId(fRepositoryInformation.fUserID);
		// The repository's own flag decides. The saved password is either stored or cleared, so a
		// stale one never remains.
		if(fRepositoryInformation.fTeamRepository.getSavePassword() )
		{
			PasswordUtil.savePassword(fRepositoryInformation.fTeamRepository, loginInfo);
		}
		else {
			PasswordUtil.clearSavedPassword(fRepositoryInformation.fTeamRepository, loginInfo);
		}
		fRepositoryInformation.fTeamRepository.setConnectionTimeout(fRepositoryInformation.fTimeout);
    }
    
    /**
     * Gets an {@link ITeamRepository} for the specified <code>uri</code>
     * and adds it to the team repository service.
     */
    private ITeamRepository createNewRepository(String uri) throws TeamRepositoryException  {
		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepositoryWithOverride(uri, null);
		// create and add a new repository to the repository registry
		TeamPlatform.getTeamRepositoryService().addTeamRepository(repo);
		return repo;
	}

    public RepositoryInfo getRepositoryInformation() {
        return fRepositoryInformation;
    }

    public Composite getComposite() {
        return (Composite) getControl();
    }

	/**
	 * A null or OK status, or one with a null message, clears the message and completes the page.
	 * WARNING shows a warning but keeps the page complete. Any other non-OK severity, including
	 * INFO, shows as an error and marks the page incomplete.
	 */
	public void setStatus(IStatus status) {		
		String statusMessage = null;
		if(status != null && !status.isOK())
			statusMessage = status.getMessage();
						
		if(statusMessage == null)
		{
			setMessage(null);
		}
		else
		{
			if(status.getSeverity() == IStatus.WARNING)
			{
			   setMessage(statusMessage,IMessageProvider.WARNING);
			   statusMessage = null;
			}
			else
			{
			   setMessage(statusMessage,IMessageProvider.ERROR);
			    
			}
		}
		setPageComplete(statusMessage == null);
	}
    
    /**
     * Overrides {@link WizardPage#setButtonLayoutData(Button)} to make it
     * public.
     */
	public GridData setButtonLayoutData(Button button) {
		return super.setButtonLayoutData(button);
	}

	public boolean isNextPageAvailable() {
		return fIsNextPageAvailable;
	}

	public void setNextPageAvailable(boolean isNextPageAvailable) {
		fIsNextPageAvailable = isNextPageAvailable;
	}

	/**
	 * resets the default focus.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		fPart.setDefaultFocus();
	}
}
