/*
 * Base import wizard that lays out a fixed page sequence around one shared ImportConfiguration:
 * subclass pages first, then target team place selection, import processing and
 * author-to-contributor mapping, then optional subclass pages at the end. Navigation copies the
 * repository chosen on the selection page into the configuration. Finishing validates the
 * configuration, asks the user to confirm warnings and permissions, resolves the target, and
 * queues the operation built by the subclass. addPages must run before navigation or finish
 * checks, which read the pages it creates, and init or setContext must supply a context before
 * performFinish.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.wizards.TeamPlaceSelectionPage;
import com.ibm.team.internal.filesystem.ui.wizards.sharing.TeamAreaSelection;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public abstract class AbstractImportWizard extends Wizard implements IImportWizard {

    private static final String TEAM_PLACE_SELECTION_PAGE_TITLE = SCMImportMessages.AbstractImportWizard_0;
    private static final String TEAM_PLACE_SELECTION_PAGE_DESCRIPTION = SCMImportMessages.AbstractImportWizard_1;
    
    /**
     * Default archive path, resolved once when the class loads: archive.tar in the user's home
     * directory.
     */
    static final String DEFAULT_FILENAME = new File(System.getProperty("user.home"), "archive.tar").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$

    private TeamPlaceSelectionPage teamPlaceSelectionPage;
    private ConfigureImportProcessingPage configureImportProcessingPage;
    private Author2ContributorMappingPage contributorMappingPage;
    private ImportConfiguration configuration;
    private UIContext context;

    public AbstractImportWizard() {
        super();
    }

    @Override
    public void addPages() {
        // The configuration is created and initialized before any page because each page factory
        // reads getConfiguration(). Pages are added in the order navigation will visit them.
        configuration = createConfiguration();
        initializeConfiguration();
        addPagesAtBeginning();
        teamPlaceSelectionPage = createTargetComponentSelectionPage();
        addPage(teamPlaceSelectionPage);
        configureImportProcessingPage = createConfigureImportProcessingPage();
        addPage(configureImportProcessingPage);
        contributorMappingPage = createContributorMappingPage();
        addPage(contributorMappingPage);
        addPagesAtEnd();
    }

    protected ConfigureImportProcessingPage createConfigureImportProcessingPage() {
        ConfigureImportProcessingPage page = new ConfigureImportProcessingPage("CustomizeImportProcessingPage", //$NON-NLS-1$
                SCMImportMessages.AbstractImportFromOtherWizard_3, getBanner(), getConfiguration());
        page.setDescription(SCMImportMessages.AbstractImportFromOtherWizard_7);
        return page;
    }

    private Author2ContributorMappingPage createContributorMappingPage() {
        Author2ContributorMappingPage page = new Author2ContributorMappingPage(
                "ContributorMappingPage", getBanner(), configuration, false, false); //$NON-NLS-1$
        return page;
    }

    private TeamPlaceSelectionPage createTargetComponentSelectionPage() {
        TeamPlaceSelectionPage page = new TeamPlaceSelectionPage(
                "TeamPlaceSelectionPage", //$NON-NLS-1$
                TEAM_PLACE_SELECTION_PAGE_TITLE,
                getBanner(),
                false,
                "com.ibm.team.scm.client.importz.teamPlaceSelectionPage"); //$NON-NLS-1$
        page.setDescription(TEAM_PLACE_SELECTION_PAGE_DESCRIPTION);
        return page;
    }

    protected abstract void addPagesAtBeginning();

    protected void addPagesAtEnd() {
        // do nothing by default
    }

    protected ImportConfiguration createConfiguration() {
        // The subclass supplies the source repository kind, and the reconcileWithExisting property
        // starts as TRUE for every configuration built here.
        ImportConfiguration importConfiguration = new ImportConfiguration(getSourceRepositoryKind(), false);
        importConfiguration.setProperty("com.ibm.team.scm.client.importz.internal.ui.reconcileWithExisting", Boolean.TRUE); //$NON-NLS-1$
        return importConfiguration;
    }

    protected abstract String getSourceRepositoryKind();

    protected void initializeConfiguration() {
        // This runs right after createConfiguration, so the archive filename starts at
        // getDefaultFilename() unless a subclass overrides either method.
        configuration.setArchiveFilename(getDefaultFilename());
    }

    protected String getDefaultFilename() {
        return DEFAULT_FILENAME;
    }

    /**
     * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        // JFace calls this for real navigation, so it maps to aboutToShow true and lets the
        // repository be copied into the configuration.
        return getNextPage(page, true);
    }

    public IWizardPage getNextPage(IWizardPage page, boolean aboutToShow) {
        // The repository is copied only on a real page change. With aboutToShow false, or with no
        // repository chosen yet, the configuration keeps its value. The result is the page after
        // page in add order, or null after the last.
        ITeamRepository repo = teamPlaceSelectionPage.getRepository();
        if (repo != null && aboutToShow) {
            configuration.setRepository(repo);
        }
        return super.getNextPage(page);
    }

    @Override
    public boolean canFinish() {
        // Only the target selection and processing pages gate finishing; the mapping page and
        // subclass pages are not consulted here.
        if (!teamPlaceSelectionPage.isPageComplete()) {
            return false;
        }
        if (!configureImportProcessingPage.isPageComplete()) {
            return false;
        }
        return true;
    }

    protected boolean aboutToFinish() {
        // Page values are stored first so that validateState judges what the user entered. An
        // ERROR stops finishing with a message; a WARNING stops it only if the user declines the
        // question.
        configureImportProcessingPage.storeValues();
        IStatus status = configuration.validateState();
        if (status.getSeverity() == IStatus.ERROR) {
            ImportLoggingHelper.displayError(
                    SCMImportMessages.AbstractImportFromOtherWizard_4,
                    status.getMessage());
            return false;
        }
        if (status.getSeverity() == IStatus.WARNING && !MessageDialog.openQuestion(getShell(),
                SCMImportMessages.AbstractImportFromOtherWizard_5,
                NLS.bind(SCMImportMessages.AbstractImportFromOtherWizard_6,
                        status.getMessage()))) {
            return false;
        }

        // The remaining steps apply only when importing into a workspace; otherwise validation
        // alone decides.
        if (configuration.isImportIntoWorkspace()) {
            ITeamRepository repository = teamPlaceSelectionPage.getRepository();

            // check for admin permissions
            if (!confirmImportForNonAdminUser(getShell(), repository)) {
                return false;
            }
            
            // If the admin confirmation or the suspect-mapping prompt returns false, finishing is
            // cancelled before the configuration is changed further.
            if (!Author2ContributorMappingArea.promptForSuspectMappings(getShell(),
                    repository.loggedInContributor(), contributorMappingPage
                    .getAuthorMappings(), configuration
                    .getSourceRepositoryKind())) {
                return false;
            }

            configuration.setRepository(repository);
            // A new workspace is recorded by name only. An existing selection must be resolved on
            // the server to a workspace connection and component, which is done in a forked,
            // cancellable runnable.
            if (teamPlaceSelectionPage.creatingNewWorkspace()) {
                configuration.setWorkspaceName(teamPlaceSelectionPage.getWorkspaceName());
            } else {
                final TeamAreaSelection teamSelection = teamPlaceSelectionPage.getTeamSelection();
                try {
                    getContainer().run(true, true, new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            try {
                                WorkspaceComponentWrapper wrapper = teamSelection.getComponent(configuration.getRepository(), monitor);
                                // If no component is found, the target component is left unset and
                                // finishing continues.
                                if (wrapper != null) {
                                    configuration.setTargetComponent(wrapper.getWorkspaceConnection(),
                                            wrapper.getComponent());
                                }
                            } catch (TeamRepositoryException e) {
                                // The exception is wrapped because run may throw only
                                // InvocationTargetException or InterruptedException; the cause is
                                // shown to the user below.
                                throw new InvocationTargetException(e);
                            }
                        }
                    });
                } catch (InvocationTargetException e) {
                    ImportLoggingHelper.displayError(
                            SCMImportMessages.AbstractImportWizard_2,
                            e.getTargetException());
                    return false;
                } catch (InterruptedException e) {
                    // Cancellation ends finishing quietly, with no message.
                    return false;
                }
            }
            // Author mappings are copied last, after the target is known.
            configuration.setAuthorMappings(contributorMappingPage.getAuthorMappings());
        }
        return true;
    }

    private boolean confirmImportForNonAdminUser(Shell shell, ITeamRepository repository) {
        // The admin check runs only when the PromptForAuthrMappings property is absent or equals
        // none; any other value skips it and returns true.
        Object property = getConfiguration().getProperty("PromptForAuthrMappings"); //$NON-NLS-1$
        if (property == null || "none".equals(property)) { //$NON-NLS-1$
            boolean isAdmin = hasAdminPrivileges(repository);
            if (!isAdmin) {
                // A non-admin user may still continue by confirming a dialog that names their user
                // id; the dialog result is returned.
                return MessageDialog.openConfirm(shell, SCMImportMessages.AbstractImportWizard_3,
                NLS.bind(SCMImportMessages.AbstractImportWizard_4, repository.loggedInContributor().getUserId())); 
            }
        }
        return true;
    }

    private boolean hasAdminPrivileges(final ITeamRepository repository) {
        try {
            // A one-element array lets the anonymous runnable hand its result back, since it can
            // capture only final locals.
            final boolean[] isAdmin = new boolean[1];
            getContainer().run(true, true, new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException {
                    isAdmin[0] = Author2ContributorMappingArea.hasJazzAdminPermissions(
                            repository, monitor);
                }});
                return isAdmin[0];
         } catch (InvocationTargetException e) {
             // A failed check is reported and, like cancellation, counts as no admin rights, so
             // the caller still offers the confirmation dialog.
             ImportLoggingHelper.displayError(
                     SCMImportMessages.AbstractImportWizard_2,
                     e.getTargetException());
            } catch (InterruptedException e) {
            }
            return false;
    }

    

    protected abstract ImageDescriptor getBanner();

    public ImportConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // The context wraps the active workbench window's shell; setContext can replace it.
        context = UIContext.createShellContext(workbench.getActiveWorkbenchWindow().getShell());
    }

    public UIContext getContext() {
        return context;
    }

    public void setContext(UIContext context) {
        this.context = context;
    }

    @Override
    public final boolean performFinish() {
        // Returning false keeps the wizard open. On success, the subclass operation is passed
        // under its own name to the context's user operation runner.
        if (!aboutToFinish()) {
            return false;
        }
        ImportOperation op = createImportOperation();
        getContext().getUserOperationRunner().enqueue(op.getName(), op);
        return true;
    }

    protected abstract ImportOperation createImportOperation();

}
