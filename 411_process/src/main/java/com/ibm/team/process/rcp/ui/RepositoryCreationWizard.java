package com.ibm.team.process.rcp.ui;

import com.ibm.team.process.internal.rcp.ui.HelpContextIds;
import com.ibm.team.process.internal.rcp.ui.RepositoryInfo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A wizard for creating instances of {@link ITeamRepository}. The wizard creates a page
 * instance of {@link RepositoryCreationPage}. It provides a user interface to specify the
 * repository URI, a user name and password to authenticate at the resulting
 * {@link ITeamRepository} object.
 * 
 * When the wizard completes successfully, a new {@link ITeamRepository} is
 * created and set up from the user's input. The returned repository can be accessed via
 * {@link #getTeamRepository()}. Note that the
 * {@link #performFinish()} method can take a substantial amount of time;
 * therefore, it uses a progress monitor.
 */
public class RepositoryCreationWizard
                extends Wizard  implements INewWizard {

    private RepositoryCreationPage creationPage;

    // data to create repository from user input
	private RepositoryInfo fRepositoryInformation;
	
    /**
     * Constructs a repository creation wizard. 
     */
    public RepositoryCreationWizard() {
        setWindowTitle(Messages.RepositoryCreationWizard_0);
        setNeedsProgressMonitor(true);
        
        setDefaultPageImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.ibm.team.process.rcp.ui", "icons/wizban/con_server_wizban.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        
    }
        
	public void createPageControls(Composite pageContainer) {
        HelpContextIds.hookHelpListener(pageContainer,"com.ibm.team.process.rcp.ui.csh_create_repository"); //$NON-NLS-1$
        super.createPageControls(pageContainer);
    }

	public void addPages() {		
		creationPage = new RepositoryCreationPage(Messages.RepositoryCreationWizard_1);
		// This is a single-page wizard, so Next stays disabled.
		creationPage.setNextPageAvailable(false);
	    // The same RepositoryInfo object is shared, so canFinish sees the edits the page makes.
	    fRepositoryInformation =  creationPage.getRepositoryInformation();

		addPage(creationPage);
	}

	public boolean performFinish() {
		// createRepository logs in and reports its own errors. A null result keeps the wizard
		// open.
		ITeamRepository repo = creationPage.createRepository();
		if(repo != null)
		{
			return true;
		}
		return false;
	}
    
	/**
	 * Validity comes from the shared info, and completeness comes from the page's status and
	 * repository creation.
	 */
	public boolean canFinish() {
		// finish is only allowed if the repository information is valid
		// and the page is complete.
    	if(fRepositoryInformation.isValid() && creationPage.isPageComplete())
    		return true;

    	return false;
    }

	public boolean performCancel() {
		// Cancel removes whatever repository the page currently holds, if any.
		ITeamRepository repo = creationPage.getTeamRepository();
		if(repo != null)
			TeamPlatform.getTeamRepositoryService().removeTeamRepository(repo);
        return super.performCancel();
    }

    public ITeamRepository getTeamRepository() {
        return creationPage.getTeamRepository();
    }

	/**
	 * Neither the workbench nor the selection is used.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}   
}
