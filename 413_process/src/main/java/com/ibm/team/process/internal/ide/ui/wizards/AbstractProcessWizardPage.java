/*
 * Base wizard page that logs a repository in on demand and shares the navigation used after
 * choosing or creating a repository. loginRepository runs the login in the container with progress
 * and then calls the updatePage hook so a subclass can refresh its content. On failure it sets the
 * page error and calls updatePage(null). getNextPage records the chosen repository in the shared
 * context. setPath and getPath convert combo text between its display form and the raw path.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.internal.rcp.ui.RepositoryLabelProvider;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;

public abstract class AbstractProcessWizardPage extends WizardPage
{

    /**
     * Context shared with the other pages of the wizard; this class only declares it and never
     * assigns it.
     */
    protected AbstractWizardContext fWizardContext;
    
	protected AbstractProcessWizardPage(String pageName)
	{
		super(pageName);
	}

    protected void loginRepository(final ITeamRepository teamRepository)
    {
    	// Nothing happens for a null or already logged-in repository, and in that case updatePage
    	// is not called from here.
    	if (teamRepository != null && !teamRepository.loggedIn())
    	{
    		try 
    		{
    			getContainer().run(true, true, new IRunnableWithProgress()
    			{
    				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    				{
    					try
    					{
	    					// The 1000 units are split 800 for the login and 200 for the page
	    					// refresh.
	    					monitor.beginTask("", 1000); //$NON-NLS-1$
	    					teamRepository.login(new SubProgressMonitor(monitor, 800));
	    					updatePage(new SubProgressMonitor(monitor, 200));
    					}
    					catch (TeamRepositoryException e)
    					{
    						throw new InvocationTargetException(e);
    					}
    					finally
    					{
    						monitor.done();
    					}
    				}
    			});
    		} 
    		catch (InvocationTargetException e)
    		{
    			// Repository errors get a connection-specific message; any other cause uses its
    			// own message when it has one and a generic text when it does not.
    			if (e.getCause() instanceof TeamRepositoryException)
    				setErrorMessage(RepositoryLabelProvider.toConnectionErrorString((TeamRepositoryException)e.getCause(), teamRepository));
    			else
    			{
                    Throwable cause = e.getCause();
                    if (cause.getMessage() != null)
                        setErrorMessage(NLS.bind(Messages.AbstractProcessWizardPage_0, cause.getMessage()));
                    else
                        setErrorMessage(Messages.AbstractProcessWizardPage_1);
    			}
				// The page is refreshed after a failed login as well, but with a null monitor, so
				// overrides of updatePage must accept null.
				updatePage(null);
    		} 
    		catch (InterruptedException e)
    		{
    			setErrorMessage(Messages.AbstractProcessWizardPage_2); 
				updatePage(null);
    		}
    	}
    }

	/**
	 * Hook for subclasses; this default does nothing. The monitor is null when it is called after
	 * a failed or cancelled login.
	 */
	protected void updatePage(IProgressMonitor monitor)
	{
	}

	/**
	 * Example: on the selection page with no repository chosen, the result is the creation page.
	 * With a repository chosen, it is stored in the context and this page comes next. On the
	 * creation page, a null result from createRepository keeps the user there. Any other current
	 * page gives null.
	 */
	public IWizardPage getNextPage(IWizardPage currentPage,
			RepositorySelectionPage repositorySelectionPage,
			RepositoryCreationPage repositoryCreationPage,
			AbstractWizardContext wizardContext) 
	{
		if (currentPage == repositorySelectionPage)
		{
			ITeamRepository repo = repositorySelectionPage.getTeamRepository();
			if (repo == null)
				return repositoryCreationPage;
			else
			{
				wizardContext.fTeamRepository = repo;
				return this;
			}
		} else if (currentPage == repositoryCreationPage) {
			ITeamRepository repo = repositoryCreationPage.createRepository(false);
			wizardContext.fTeamRepository = repo;
			return repo == null ? currentPage : this;
		} 
		return null;
	}

    protected void setPath(HistoryCombo combo, String result)
    {
        // TextProcessor adds directional markers so paths display correctly in bidirectional
        // locales; getPath strips them again so callers get the plain path.
        combo.setText(TextProcessor.process(result));
    }

    protected String getPath(HistoryCombo combo)
    {
        return TextProcessor.deprocess(combo.getText());
    }

}
