/*
 * Deploys the predefined process definitions to a team repository from a view action. The action
 * takes the repository from the view's selection or, failing that, asks the user to pick one,
 * creating a connection through a wizard if none exists. It then schedules a background job that
 * logs in if needed and asks the process item service to deploy the definitions. The job field is
 * shared between the action and the job: it is set when a job is created and cleared when that job
 * ends, so a run while a job is pending does nothing.
 */
package com.ibm.team.process.internal.definitions.ide.ui;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.rcp.ui.RepositoryCreationWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.ListDialog;

public class DeployProcessDefinitions implements IViewActionDelegate {
        
    /**
     * Non-null from job creation until that job finishes, and used as the guard that allows one
     * deployment at a time.
     */
    private Job fRunningJob;
    /**
     * Set in init and needed before run, since both the selection lookup and the dialog shell come
     * from this view's site.
     */
    private IViewPart fViewPart;

	public void init(IViewPart view) {
        fViewPart = view;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
	}

	public void run(IAction action) {
        
        final ITeamRepository repository = getTeamRepository();
        // A null repository means the user cancelled or no connection exists, so nothing is
        // scheduled.
        if (repository == null) {
            return;
        }

        // Synchronize
        if (fRunningJob == null) {
            synchronized(this) {
                // Checked again inside the lock so that two callers passing the outer check cannot
                // both create a job.
                if (fRunningJob == null) {
                    fRunningJob = new Job(Messages.DeployProcessDefinitions_0) {
                        protected IStatus run(IProgressMonitor monitor) {
                            try {
                                // The total work is unknown, so the sub-monitors below only report
                                // progress and do not split a fixed amount.
                                monitor.beginTask(Messages.DeployProcessDefinitions_1, IProgressMonitor.UNKNOWN);
                                
                                if (!repository.loggedIn()) {
                                    // Logs in only when needed, so an already connected repository
                                    // goes straight to deployment.
                                    repository.login(new SubProgressMonitor(monitor, 1));
                                }
                                
                                IProcessItemService clientService = (IProcessItemService)repository.getClientLibrary(IProcessItemService.class);
                                clientService.deployPredefinedProcessDefinitions(null, new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
                                				
                            } catch (TeamRepositoryException x) {
                                // The failure comes back as an error status carrying the exception
                                // and its message, so the job framework can report it to the user.
                                return new Status(
                                        IStatus.ERROR,
                                        "com.ibm.team.process.definitions.ide.ui", //$NON-NLS-1$
                                        0,
                                        x.getMessage(),
                                        x
                                        );
                            } finally {
                            	// Cleared in finally, on success or failure alike, so the next run
                            	// creates and schedules a fresh job.
                            	fRunningJob = null;
                                monitor.done();
                            }
                            
                            return Status.OK_STATUS;
                        }

                    };
                }
            }
                        
            // Marks the job as user-initiated so progress is shown to the user.
            fRunningJob.setUser(true);
            fRunningJob.schedule();
        }
        
    }

    private ITeamRepository getTeamRepository() {
        ISelectionProvider selectionProvider = fViewPart.getSite().getSelectionProvider();
        if (selectionProvider != null) {
            ISelection selection = selectionProvider.getSelection();
            // The selection is used only if it holds exactly one element and that element is a
            // repository; a multi-selection, an empty one or any other element falls through to
            // the prompt.
            if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection)selection;
                
                if (ss.size() == 1) {
                    Object e = ss.getFirstElement();
                    if (e instanceof ITeamRepository) {
                        return (ITeamRepository)e;
                    }
                }
            }
        }
        
        return selectTeamRepository();
    }
    
    private ITeamRepository selectTeamRepository() {
        ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        // With no connections, the creation wizard opens and the list is fetched again, because
        // the wizard may have added one.
        if (repositories == null || repositories.length == 0) {
            // Open assistent to create repository connection
            WizardDialog wd = new WizardDialog(getShell(), new RepositoryCreationWizard());
            wd.open();
            // Check repositories
            repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
            if (repositories == null || repositories.length == 0) {              
                MessageDialog.openInformation(getShell(), Messages.DeployProcessDefinitions_0, Messages.DeployProcessDefinitions_3);
                // Still no connection after the wizard, so the user is told and null stops the
                // action.
                return null;
            }
        }
        
        ITeamRepository repo = null;
        // A single connection is used directly without showing a choice.
        if (repositories.length == 1) {
            repo = repositories[0];
        } else {
            ListDialog dialog = new ListDialog(getShell());
            dialog.setTitle(Messages.DeployProcessDefinitions_4);
            dialog.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
            dialog.setContentProvider(new IStructuredContentProvider() {
                private Object[] fInput;
                
                public Object[] getElements(Object inputElement) {
                    return fInput;
                }
    
                public void dispose() {
                }
    
                public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                    // The cast holds because the input set below is always the repository array.
                    fInput = (Object[])newInput;   
                }
                
            });
            dialog.setInput(repositories);
            // The first repository starts selected, so pressing OK at once picks it.
            dialog.setInitialSelections(new ITeamRepository[] { repositories[0] });
            if (dialog.open() == Window.OK) {
                // If the dialog is cancelled or does not return exactly one element, repo stays
                // null and the action stops.
                if (dialog.getResult().length == 1) {
                    Object r[] = dialog.getResult();
                    repo = (ITeamRepository)r[0];
                }
            }
        }
        return repo;
    }

    private Shell getShell() {
        return fViewPart.getSite().getShell();
    }

}
