/*
 * Wizard that creates a project area, saves it to a repository, and opens it in an editor. Its
 * pages fill a shared WizardContext with the repository, name, summary, locale and process
 * definition. The repository pages are added only when init could not work out a repository from
 * the selection. performFinish schedules the create-and-save work as a background job and returns
 * at once, then switches perspective and persists page settings. Job failures are reported
 * asynchronously on the UI thread.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDescription;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.ide.ui.WizardContext;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

public class ProjectAreaCreationWizard extends Wizard implements INewWizard, IExecutableExtension {

	/**
	 * Key of this wizard's section in the plugin's dialog settings.
	 */
	private static final String SETTINGS_PROJECT_AREA_CREATION_WIZARD= "projectAreaCreationWizard"; //$NON-NLS-1$

	private WizardContext fWizardContext;

	/**
	 * Stays null until the background job has saved the project area.
	 */
	private IProjectArea fProjectArea;

	private ProjectAreaOverviewWizardPage fProjectAreaOverviewWizardPage;

	private ProcessSelectorWizardPage fProcessSelectorWizardPage;

	// Creation wizard pages
	private RepositorySelectionPage fRepositorySelectionPage;

	private RepositoryCreationPage fRepositoryCreationPage;

	/**
	 * Extension configuration, used later to switch to the perspective set for this wizard.
	 */
	private IConfigurationElement fConfigElement;

	public ProjectAreaCreationWizard() {
		fWizardContext = new WizardContext();
		fProjectArea = null;
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.ProjectAreaCreationWizard_0);
		setDefaultPageImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/wizban/new_pa_wizban.gif")); //$NON-NLS-1$
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		fConfigElement = config;
	}

	public void createPageControls(Composite pageContainer) {
		HelpContextIds.hookHelpListener(pageContainer, "com.ibm.team.process.ide.ui.csh_new_project_area"); //$NON-NLS-1$
		super.createPageControls(pageContainer);
	}

	public void addPages() {
		// Depends on init having already set the repository. When it is known, both repository
		// page fields stay null.
		if (fWizardContext.fTeamRepository == null) {
			fRepositorySelectionPage = new RepositorySelectionPage(Messages.ProjectAreaCreationWizard_2);
			addPage(fRepositorySelectionPage);
			fRepositoryCreationPage = new RepositoryCreationPage(Messages.ProjectAreaCreationWizard_3);
			addPage(fRepositoryCreationPage);
		}
		fProjectAreaOverviewWizardPage = new ProjectAreaOverviewWizardPage(fWizardContext);
		addPage(fProjectAreaOverviewWizardPage);
		fProcessSelectorWizardPage = new ProcessSelectorWizardPage(fWizardContext);
		addPage(fProcessSelectorWizardPage);
	}

	public IWizardPage getNextPage(IWizardPage page) {
		// The overview page always leads to process selection. Other pages are routed by the
		// overview page, which may receive null repository pages here.
		if (page == fProjectAreaOverviewWizardPage) {
			return fProcessSelectorWizardPage;
		}
		IWizardPage nextPage = fProjectAreaOverviewWizardPage.getNextPage(page, fRepositorySelectionPage, fRepositoryCreationPage, fWizardContext);
		if (nextPage != null) {
			return nextPage;
		} else {
			return super.getNextPage(page);
		}
	}

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		fWizardContext.fPage = workbench.getActiveWorkbenchWindow().getActivePage();
		fWizardContext.fSelection = currentSelection != null ? currentSelection.getFirstElement() : null;
		if (fWizardContext.fSelection instanceof ITeamRepository) {
			fWizardContext.fTeamRepository = (ITeamRepository) fWizardContext.fSelection;
		} else if (fWizardContext.fSelection instanceof IProcessDefinition) {
			// A selected process definition supplies its origin repository as the target.
			fWizardContext.fTeamRepository = (ITeamRepository) ((IProcessDefinition) fWizardContext.fSelection).getOrigin();
		}

		// Get or create dlg settings for the wizard
		IDialogSettings wizardDlgSettings= ProcessIdeUIPlugin.getDefault().getDialogSettings().getSection(SETTINGS_PROJECT_AREA_CREATION_WIZARD);
		// The section is created on first use, so later runs reuse the stored page settings.
		if (wizardDlgSettings == null) {
			wizardDlgSettings= ProcessIdeUIPlugin.getDefault().getDialogSettings().addNewSection(SETTINGS_PROJECT_AREA_CREATION_WIZARD);
		}
		setDialogSettings(wizardDlgSettings);
	}

	public boolean performFinish() {
		// Set up job(s) to perform long running operations in the background.

		Job job = new Job(Messages.ProjectAreaCreationWizard_4) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// A cancellation exception is swallowed silently and other repository failures
					// are reported. The job always returns OK, so failures never surface through
					// the job status.
					doFinish(monitor);
				} catch (TeamOperationCanceledException ex) {
				} catch (TeamRepositoryException x) {
					reportException(x);
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		// Marks the job as user-initiated so its progress is shown. Scheduling does not wait, and
		// the perspective switch below runs before the project area exists.
		job.setUser(true);
		job.schedule();

		// Use the fact that we're done to do some other updates to the workbench:
		try {
			// Switch to the perspective configured for the wizard
			BasicNewProjectResourceWizard.updatePerspective(fConfigElement);
			// Make the project area explorer view visible
			fWizardContext.fPage.showView("com.ibm.team.process.projectAreaExplorer", null, IWorkbenchPage.VIEW_VISIBLE); //$NON-NLS-1$
		} catch (PartInitException x) {
			// ignore
		}

		// Persist settings
		IWizardPage[] pages = getPages();
		// Saves settings for every page that implements the persistence interface, whether or not
		// it was shown.
		for (int i = 0; i < pages.length; i++) {
			IWizardPage page = pages[i];
			if (page instanceof IPersistanceWizardPage) {
				((IPersistanceWizardPage) page).persistSettings();
			}
		}

		// Returning true closes the wizard immediately, before the job finishes.
		return true;
	}

	private void reportException(final TeamRepositoryException exception) {
		// Called from the job thread, so the dialog is posted to the UI thread. Permission and
		// license failures get their own messages and everything else gets the generic one.
		// Logging happens on the calling thread regardless.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				Shell shell = fWizardContext.fPage == null ? null : fWizardContext.fPage.getWorkbenchWindow().getShell();
				if (shell != null && !shell.isDisposed()) {
					String message = Messages.ProjectAreaCreationWizard_5;
					if (exception instanceof PermissionDeniedException) {
						message = Messages.ProjectAreaCreationWizard_6;
					} else if (exception instanceof LicenseNotGrantedException) {
						message = Messages.ProjectAreaCreationWizard_9;
					} 
					ErrorDialog.openError(shell, Messages.ProjectAreaCreationWizard_7, null, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", message, exception)); //$NON-NLS-1$
				}
			}
		});
		ProcessIdeUIPlugin.getDefault().log(exception);
	}

    /**
     * Doubles every ampersand, so "R&D" becomes "R&&D". Null or blank names are returned
     * unchanged.
     */
    private String escapeName(String projectAreaName) {
		if (projectAreaName != null && projectAreaName.trim().length() > 0) {
            if (projectAreaName.indexOf("&") >= 0) //$NON-NLS-1$
                projectAreaName = projectAreaName.replace("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
            return projectAreaName;
        } else {
			return projectAreaName;
        }
    }

	/**
	 * Creates and saves the project area, optionally initializes it, and opens it in an editor.
	 * 
	 * @param monitor the progress monitor.
	 * @throws TeamRepositoryException 
	 */
	private void doFinish(IProgressMonitor monitor) throws TeamRepositoryException {
		// The total of 1000 work units is split into 500 for saving and 500 for initializing. When
		// initialization is off, those 500 are marked worked directly.
		monitor.beginTask(NLS.bind(Messages.ProjectAreaCreationWizard_8,escapeName(fWizardContext.fName)), 1000);
		try {
			IProcessItemService service = (IProcessItemService) fWizardContext.fTeamRepository.getClientLibrary(IProcessItemService.class);
			fProjectArea = service.createProjectArea();
			fProjectArea.setName(fWizardContext.fName);
			fProjectArea.setProcessDefinition(fWizardContext.fProcessDefinition);
			// The locale is set through the internal implementation class, as its string form.
			if (fWizardContext.fLocale != null) {
				((ProjectArea) fProjectArea).setLocale(fWizardContext.fLocale.toString());
			}
			// An empty or null summary leaves the description untouched.
			if (fWizardContext.fSummary != null && fWizardContext.fSummary.length() > 0) {
				IDescription description= fProjectArea.getDescription();
				description.setSummary(fWizardContext.fSummary);
			}
			// save returns the stored item. It replaces the working copy so the registry,
			// initialization and editor all use the saved version.
			fProjectArea = (IProjectArea) service.save(fProjectArea, new SubProgressMonitor(monitor, 500));
			ConnectedProjectAreaRegistry.getDefault().addConnectedProjectArea(fProjectArea);
			if (fWizardContext.fInitializeProjectArea) {
				service.initialize(fProjectArea, new SubProgressMonitor(monitor, 500));
			} else {
				monitor.worked(500);
			}
			EditorUtilities.openProcessContainerEditor(fWizardContext.fPage, fProjectArea);
		} finally {
			monitor.done();
		}
	}

	public boolean canFinish() {
		// Needs a logged-in repository, a name and a process definition. An empty name still
		// passes, because only null is rejected.
		if (fWizardContext.fTeamRepository != null && fWizardContext.fTeamRepository.loggedIn() && fWizardContext.fName != null && fWizardContext.fProcessDefinition != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null until the background job's save has completed, even after performFinish has
	 * returned.
	 */
	public IProjectArea getProjectArea() {
		return fProjectArea;
	}
}
