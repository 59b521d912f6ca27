/*
 * Deploys predefined process definitions to a team repository from a view action. The repository
 * comes from the view's single selected repository. Otherwise the user picks one, through a
 * creation wizard when none exist or a list dialog when there are several. After the user
 * confirms, a user-visible background Job logs in if needed and calls the process item service.
 * fRunningJob is shared between the UI thread and that job: it blocks a second deploy until the
 * job's finally block clears it. init must run before run, because getShell and getTeamRepository
 * dereference fViewPart.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.process.internal.rcp.ui.RepositoryLabelProvider;
import com.ibm.team.process.rcp.ui.RepositoryCreationWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.ListDialog;

public class DeployProcessDefinitionsAction implements IViewActionDelegate {

    private IViewPart fViewPart;
    /**
     * Non-null from creation until the job finishes; set on the UI thread and cleared on the job's
     * worker thread.
     */
    private Job fRunningJob;

    public void init(IViewPart view) {
        this.fViewPart = view;
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void run(IAction action) {
        final ITeamRepository repository = getTeamRepository();
        if (repository == null)
            return;
        // Allows one deploy per action instance at a time; a click while the job is pending or
        // running only shows an information dialog.
        if (fRunningJob != null) {
            MessageDialog.openInformation(getShell(), Messages.DeployProcessDefinitionsAction_9, Messages.DeployProcessDefinitionsAction_10);
            return;
        }

        if (!confirmDeploy(getShell()))
            return;

        // The null test is repeated under the lock so that only one Job object is assigned even if
        // two calls pass the earlier check; scheduling happens outside the lock.
        synchronized (this) {
            if (fRunningJob == null) {
                fRunningJob = new Job(NLS.bind(Messages.DeployProcessDefinitionsAction_0,
                        RepositoryLabelProvider.getRepositoryText(repository))) {
                    protected IStatus run(IProgressMonitor monitor) {
                        try {
                            monitor.beginTask(Messages.DeployProcessDefinitionsAction_1,
                                    IProgressMonitor.UNKNOWN);
                            // The monitor was started with UNKNOWN work, so progress shows as
                            // indeterminate; login is charged one unit of it.
                            if (!repository.loggedIn())
                                repository.login(new SubProgressMonitor(monitor, 1));
                            final IProcessItemService clientService = (IProcessItemService)repository.getClientLibrary(IProcessItemService.class);
                            clientService.deployPredefinedProcessDefinitions(null, new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
                        } catch (TeamRepositoryException x) {
                            // Errors go to a dialog rather than the returned status, so the job
                            // returns OK_STATUS in every case where it returns normally.
                            reportError(x);
                        } finally {
                            // Clearing in finally re-enables deploying even when login or deploy
                            // throws, including unchecked exceptions.
                            fRunningJob = null;
                            monitor.done();
                        }
                        return Status.OK_STATUS;
                    }
                };
            }
        }
        fRunningJob.setUser(true);
        fRunningJob.schedule();
    }

    /**
     * Needs only a shell; returns true only when the user accepts the confirmation dialog.
     */
    static public boolean confirmDeploy(Shell shell) {
        return MessageDialog.openConfirm(shell, Messages.DeployProcessDefinitionsAction_11, Messages.DeployProcessDefinitionsAction_12);
    }
    
    /**
     * Runs on the job's worker thread. Permission and license failures get specific messages
     * without logging; any other TeamRepositoryException is logged to the plugin log first. The
     * dialog is posted with asyncExec because SWT widgets may only be touched on the UI thread.
     */
    protected void reportError(final TeamRepositoryException exception) {
        String message;
        if (exception instanceof PermissionDeniedException) {
            message = Messages.DeployProcessDefinitionsAction_5;
        } else if (exception instanceof LicenseNotGrantedException) {
            message = Messages.DeployProcessDefinitionsAction_6;
        } else {
            ProcessIdeUIPlugin.getDefault().log(exception);
            message = Messages.DeployProcessDefinitionsAction_7;
        }
        final Shell shell = getShell();
        final IStatus status = new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", message, exception); //$NON-NLS-1$
        DisplayHelper.asyncExec(shell, new Runnable() {
            public void run() {
                ErrorDialog.openError(shell, Messages.DeployProcessDefinitionsAction_8, null, status);
            }
        });
    }

    /**
     * The selection is used only when exactly one element is selected and it is an
     * ITeamRepository; two selected repositories or a non-repository node fall through to the
     * chooser.
     */
    private ITeamRepository getTeamRepository() {
        ISelectionProvider selectionProvider = this.fViewPart.getSite().getSelectionProvider();
        if (selectionProvider != null) {
            ISelection selection = selectionProvider.getSelection();
            if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) selection;
                if (ss.size() == 1) {
                    Object element = ss.getFirstElement();
                    if (element instanceof ITeamRepository)
                        return (ITeamRepository) element;
                }
            }
        }

        return selectTeamRepository();
    }

    /**
     * Returns null when no repository exists after the wizard or the user cancels the list, which
     * makes run return without deploying.
     */
    private ITeamRepository selectTeamRepository() {
        ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        if (repositories == null || repositories.length == 0) {
            // The wizard's result is ignored; the repository list is read again afterwards so any
            // repository it created is picked up.
            WizardDialog wd = new WizardDialog(getShell(), new RepositoryCreationWizard());
            wd.open();
            repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
            if (repositories == null || repositories.length == 0) {
                MessageDialog.openInformation(getShell(), Messages.DeployProcessDefinitionsAction_2,
                        Messages.DeployProcessDefinitionsAction_3);
                return null;
            }
        }

        ITeamRepository repo = null;
        // With exactly one repository it is used directly and no dialog appears.
        if (repositories.length == 1) {
            repo = repositories[0];
        } else {
            AccessibleListDialog dialog = new AccessibleListDialog(getShell(),
                    Messages.DeployProcessDefinitionsAction_13);
            dialog.setTitle(Messages.DeployProcessDefinitionsAction_4);
            dialog.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
            // Returns whatever array setInput supplied, cast in inputChanged, so the input must be
            // an Object[].
            dialog.setContentProvider(new IStructuredContentProvider() {
                private Object[] fInput;
                public Object[] getElements(Object inputElement) {
                    return fInput;
                }
                public void dispose() {
                }
                public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                    fInput = (Object[])newInput;
                }
            });
            dialog.setInput(repositories);
            // The first repository starts selected, so pressing OK immediately picks it.
            dialog.setInitialSelections(new ITeamRepository[] { repositories[0] });
            // A result is taken only on OK with exactly one element; cancel leaves repo null.
            if (dialog.open() == Window.OK && dialog.getResult().length == 1) {
                Object[] result = dialog.getResult();
                repo = (ITeamRepository) result[0];
            }
        }

        return repo;
    }

    private Shell getShell() {
        return this.fViewPart.getSite().getShell();
    }

    /**
     * List dialog whose table reports a fixed accessible name to assistive technologies.
     */
    private class AccessibleListDialog extends ListDialog {
        
        private String fAccessibleName;
        
        public AccessibleListDialog(Shell parent, String accessibleName) {
            super(parent);
            this.fAccessibleName = accessibleName;
        }

        protected Control createDialogArea(Composite container) {
            Control parent = super.createDialogArea(container);
            // The listener is added after super has built the table viewer; getName replaces the
            // reported name with the one given at construction.
            getTableViewer().getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
                public void getName(AccessibleEvent e) {
                    e.result = fAccessibleName;
                }
            });
            return parent;
        }
    }
}
