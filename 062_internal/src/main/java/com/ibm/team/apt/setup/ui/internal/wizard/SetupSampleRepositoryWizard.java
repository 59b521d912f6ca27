/*
 * Drives a wizard that connects to or creates a team repository, checks that the logged-in user
 * may set up a sample project, and then runs the chosen setup. All pages share one
 * SampleRepositorySetupContext: navigation stores the chosen repository in it, the summary page
 * writes its checkbox options into it, and performFinish reads everything back. Leaving either
 * repository page calls checkPreconditions, which logs in and checks the license, admin group
 * membership and user registry writeability inside the wizard container, and sends the user to the
 * message page on any failure. performFinish runs the setup in the container, then asynchronously
 * switches the intro and may open getting-started help, and registers a resulting project area.
 */
package com.ibm.team.apt.setup.ui.internal.wizard;

import com.ibm.team.foundation.setup.client.ProjectSetupException;
import com.ibm.team.foundation.setup.client.internal.ProjectSetupExecutor;
import com.ibm.team.foundation.setup.client.internal.registry.ProjectSetupDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.config.IIntroURL;
import org.eclipse.ui.intro.config.IntroURLFactory;

public class SetupSampleRepositoryWizard extends Wizard implements INewWizard {

	private WelcomeWizardPage fWelcomePage;
	private RepositorySelectionPage fRepositorySelectionPage;
	private RepositoryCreationPage fRepositoryCreationPage;
	private MessageWizardPage fMessagePage;
	private SampleSetupSelectionWizardPage fSetupTypePage;
	/**
	 * Shared with the setup-type and summary pages; holds the repository, setup definition and
	 * option flags that performFinish reads.
	 */
	private SampleRepositorySetupContext fContext;
	private SummaryWizardPage fSummaryWizardPage;

	public SetupSampleRepositoryWizard() {
		fContext = new SampleRepositorySetupContext();
		setWindowTitle(Messages.SetupSampleRepositoryWizard_TITLE);
		setNeedsProgressMonitor(true);
	}

	/**
	 * The order of addPage calls fixes what super.getNextPage returns for transitions not
	 * overridden below, e.g. the message page leads on to the setup-type page.
	 */
	public void addPages() {
		fWelcomePage = new WelcomeWizardPage();
		addPage(fWelcomePage);
		fRepositoryCreationPage = new RepositoryCreationPage(Messages.SetupSampleRepositoryWizard_CREATE_CONNECTION_TITLE);
		fRepositoryCreationPage.setImageDescriptor(SetupUIPlugin.WIZARD_BANNER);
		addPage(fRepositoryCreationPage);
		fRepositorySelectionPage = new RepositorySelectionPage(Messages.SetupSampleRepositoryWizard_SELECT_CREATE_CONNECTION_TITLE);
		fRepositorySelectionPage.setImageDescriptor(SetupUIPlugin.WIZARD_BANNER);
		addPage(fRepositorySelectionPage);
		fMessagePage = new MessageWizardPage();
		addPage(fMessagePage);
		fSetupTypePage = new SampleSetupSelectionWizardPage(fContext);
		addPage(fSetupTypePage);
		fSummaryWizardPage = new SummaryWizardPage(fContext);
		addPage(fSummaryWizardPage);
	}

	@Override
	public boolean performFinish() {
		// Same guard as canFinish, repeated because finish can be invoked directly.
		if (!fContext.isComplete()) {
			return false;
		}
		try {

			// Values are copied into finals so the forked runnable works on a fixed snapshot of
			// the context.
			final ITeamRepository teamRepository = fContext.getTeamRepository();
			final ProjectSetupDefinition setupDefinition = fContext.getSetupDefinition();
			final boolean fCreateForTVT = fContext.isCreateForTVT();

			IRunnableWithProgress setup = new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// 100 units: 98 go to the setup executor, and the rest are closed by
					// monitor.done().
					SubMonitor progress = SubMonitor.convert(monitor, 100);

					try {
						Object projectSetupResult = ProjectSetupExecutor.executeSetup(teamRepository, fCreateForTVT, setupDefinition, progress.newChild(98));
						// UI work is posted to the display thread because this runnable runs on a
						// forked, non-UI thread.
						getShell().getDisplay().asyncExec(new Runnable() {
							public void run() {
								IIntroURL introUrl = IntroURLFactory.createIntroURL("http://org.eclipse.ui.intro/switchToLaunchBar"); //$NON-NLS-1$
								if (introUrl != null) {
									introUrl.execute();
								}
								if (fContext.isShowGettingStarted() && setupDefinition.getGettingStartedHelpHref() != null) {
									PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(setupDefinition.getGettingStartedHelpHref());
								}
							}
						});
						// Only a project area result makes the repository known to the repository
						// service and registers the area as connected.
						if (projectSetupResult instanceof IProjectArea) {
							TeamPlatform.getTeamRepositoryService().addTeamRepository(teamRepository);
							ConnectedProjectAreaRegistry.getDefault().addConnectedProjectArea((IProjectArea) projectSetupResult);
						}
					} catch (Exception e) {
						// Any failure is wrapped so it surfaces in the InvocationTargetException
						// handler of performFinish.
						throw new InvocationTargetException(e);
					} finally {
						monitor.done();
					}
				}
			};
			// Forked, not cancelable; run returns only after the setup finishes or throws.
			getContainer().run(true, false, setup);
			return true;
		} catch (InvocationTargetException e) {
			Throwable exception = e.getTargetException();
			// A ProjectSetupException is shown as a plain information message and is not logged;
			// every other failure is logged and shown in an error dialog.
			if (exception instanceof ProjectSetupException) {
				MessageDialog.openInformation(getShell(), Messages.SetupSampleRepositoryWizard_PROJECT_SETUP_FAILED_TITLE, exception.getLocalizedMessage());
			} else {
				// getTargetException can be null, in which case the wrapper itself is logged and
				// shown.
				Throwable exceptionToShow = exception != null ? exception : e;
				SetupUIPlugin.log(exceptionToShow);
				ErrorDialog
						.openError(
								getShell(),
								Messages.SetupSampleRepositoryWizard_ERROR_DIALOG_TITLE,
								null,
								new Status(IStatus.ERROR, SetupUIPlugin.getPluginId(), Messages.SetupSampleRepositoryWizard_ERROR_DIALOG_MESSAGE, exceptionToShow));
			}
		} catch (InterruptedException e) {
		}
		// Returning false keeps the wizard open after a failure.
		return false;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// With at least one known repository the user picks one; with none, the user goes straight
		// to creating a connection.
		if (page == fWelcomePage) {
			ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			boolean hasTeamRepository = repositories.length > 0;
			return hasTeamRepository ? fRepositorySelectionPage : fRepositoryCreationPage;
		}
		if (page == fRepositoryCreationPage) {
			// A null repository yields no next page, so the user stays on the creation page.
			ITeamRepository repo = fRepositoryCreationPage.createRepository(true);
			if (repo != null) {
				fContext.setTeamRepository(repo);
				return checkPreconditions(repo, fSetupTypePage);
			} else {
				return null;
			}
		}
		if (page == fRepositorySelectionPage) {
			ITeamRepository repo = fRepositorySelectionPage.getTeamRepository();
			if (repo == null) {
				// No selection sends the user to the creation page instead.
				return fRepositoryCreationPage;
			} else {
				fContext.setTeamRepository(repo);
				return checkPreconditions(repo, fSetupTypePage);
			}
		}
		if (page == fSetupTypePage) {
			if (!fContext.isBuildPresent()) {
				return fSummaryWizardPage;
			}
		}
		return super.getNextPage(page);
	}

	@Override
	public boolean canFinish() {
		if (!fContext.isComplete()) {
			return false;
		}
		// All three pages must report complete, so an incomplete message page also blocks
		// finishing.
		for (IWizardPage page : new IWizardPage[] { fMessagePage, fSetupTypePage, fSummaryWizardPage }) {
			if (!page.isPageComplete()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Nothing from the workbench or selection is used.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@SuppressWarnings("restriction")
	private IWizardPage checkPreconditions(final ITeamRepository repo, IWizardPage successPage) {
		// One-element arrays let the anonymous runnable hand results back to this method after run
		// returns; unset entries stay false.
		final boolean[] hasDeveloperCAL = new boolean[1];
		final boolean[] isJazzAdmin = new boolean[1];
		final boolean[] canCreateUsers = new boolean[1];
		try {
			IRunnableWithProgress setup = new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// 1000 units: 500 for login (or marked worked if already logged in), 200 for
					// the license check, 200 for group membership, 100 for registry writeability.
					monitor.beginTask("", 1000); //$NON-NLS-1$
					try {
						if (!repo.loggedIn()) {
							repo.login(new SubProgressMonitor(monitor, 500));
						} else {
							monitor.worked(500);
						}
						ILicenseClient licenseClient = (ILicenseClient) repo.getClientLibrary(ILicenseClient.class);
						// The cache is flushed so the license assertion is answered afresh rather
						// than from an earlier result.
						licenseClient.flushCache();
						try {
							licenseClient.assertLicense("com.ibm.team.process.server.saveProjectArea", new SubProgressMonitor(monitor, 200)); //$NON-NLS-1$
							hasDeveloperCAL[0] = true;
						} catch (LicenseNotGrantedException e) {
							hasDeveloperCAL[0] = false;
						}
						IExternalUserRegistryManager userRegistryManager = repo.externalUserRegistryManager();
						isJazzAdmin[0] = userRegistryManager.isMember(repo.loggedInContributor().getUserId(), "JazzAdmins", new SubProgressMonitor(monitor, 200)); //$NON-NLS-1$
						canCreateUsers[0] = userRegistryManager.isExternalRegistryWriteable(new SubProgressMonitor(monitor, 100));
					} catch (PermissionDeniedException e) {
						isJazzAdmin[0] = false;
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					} finally {
						monitor.done();
					}
				}
			};
			getContainer().run(true, false, setup);
		} catch (InvocationTargetException e) {
			// Other repository errors are logged and handed to the message page to display.
			SetupUIPlugin.log(e.getTargetException());
			fMessagePage.setException(e.getTargetException());
			return fMessagePage;
		} catch (InterruptedException e) {
			// If login never completed, the user gets an error; otherwise the interruption is
			// reported as a cancelled operation warning.
			if (!repo.loggedIn()) {
				fMessagePage.setMessage(
						MessageWizardPage.Style.ERROR,
						Messages.SetupSampleRepositoryWizard_TITLE_NOTLOGGEDIN,
						Messages.SetupSampleRepositoryWizard_DESCRIPTION_NOTLOGGEDIN,
						NLS.bind(Messages.SetupSampleRepositoryWizard_MESSAGE_NOTLOGGEDIN, repo.getName()));
				return fMessagePage;
			} else {
				fMessagePage.setMessage(
						MessageWizardPage.Style.WARNING,
						Messages.SetupSampleRepositoryWizard_TITLE_OPCANCELLED,
						Messages.SetupSampleRepositoryWizard_DESCRIPTION_OPCANCELLED,
						Messages.SetupSampleRepositoryWizard_MESSAGE_OPCANCELLED);
				return fMessagePage;
			}
		}
		// Checks run in a fixed priority order (admin group, then license, then user creation),
		// and the first one that fails decides the message shown.
		if (!isJazzAdmin[0]) {
			fMessagePage.setMessage(
					MessageWizardPage.Style.ERROR,
					Messages.SetupSampleRepositoryWizard_TITLE_NOPERMISSIONS,
					Messages.SetupSampleRepositoryWizard_DESCRIPTION_NOPERMISSIONS,
					NLS.bind(Messages.SetupSampleRepositoryWizard_MESSAGE_NOPERMISSIONS, repo.loggedInContributor().getName(), "JazzAdmins")); //$NON-NLS-1$
			return fMessagePage;
		}
		if (!hasDeveloperCAL[0]) {
			fMessagePage.setMessage(
					MessageWizardPage.Style.ERROR,
					Messages.SetupSampleRepositoryWizard_TITLE_NOLICENSE,
					Messages.SetupSampleRepositoryWizard_DESCRIPTION_NOLICENSE,
					NLS.bind(Messages.SetupSampleRepositoryWizard_MESSAGE_NOLICENSE, repo.loggedInContributor().getName()));
			return fMessagePage;
		}
		if (!canCreateUsers[0]) {
			fMessagePage.setMessage(
					MessageWizardPage.Style.ERROR,
					Messages.SetupSampleRepositoryWizard_TITLE_CANTCREATEUSERS,
					Messages.SetupSampleRepositoryWizard_DESCRIPTION_CANTCREATEUSERS,
					Messages.SetupSampleRepositoryWizard_MESSAGE_CANTCREATEUSERS);
			return fMessagePage;
		}
		return successPage;
	}

	/**
	 * True when the URI matches a known repository's URI or any of its aliases, ignoring case;
	 * with no repositories it returns false.
	 */
	private boolean repositoryExists(String uri) {
		for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
			Collection<String> aliases = repository.getAliasRepositoryURIs();
			String repoUri = repository.getRepositoryURI();

			if (repoUri.equalsIgnoreCase(uri))
				return true;
			for (String alias : aliases) {
				if (uri.equalsIgnoreCase(alias)) {
					return true;
				}
			}
		}
		return false;
	}

}
