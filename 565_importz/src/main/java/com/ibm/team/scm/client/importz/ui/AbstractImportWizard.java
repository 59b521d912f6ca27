/*
 * Base import wizard that owns one ImportConfiguration shared by its pages and builds the page
 * order: subclass pages first, then target team place selection, then author-to-contributor
 * mapping, then optional subclass pages. Moving forward copies the chosen repository into the
 * configuration. On finish, aboutToFinish moves the user's target and mapping choices into the
 * configuration, resolving an existing component in a cancelable background run. performFinish
 * then queues the subclass's import operation on the UI context's runner, which needs init or
 * setContext to have been called first.
 */
package com.ibm.team.scm.client.importz.ui;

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
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Base wizard for importing from an existing SCM system.
 * 
 */
public abstract class AbstractImportWizard extends Wizard implements IImportWizard {

    private static final String TEAM_PLACE_SELECTION_PAGE_TITLE = SCMImportMessages.AbstractImportWizard_0;
    private static final String TEAM_PLACE_SELECTION_PAGE_DESCRIPTION = SCMImportMessages.AbstractImportWizard_1;

    /**
     * The default archive path is archive.tar in the user's home directory, made absolute;
     * initializeConfiguration stores it unless getDefaultFilename is overridden.
     */
    static final String DEFAULT_FILENAME = new File(System.getProperty("user.home"), "archive.tar").getAbsolutePath(); //$NON-NLS-1$//$NON-NLS-2$

    private TeamPlaceSelectionPage teamPlaceSelectionPage;
    private Author2ContributorMappingPage contributorMappingPage;

    private ImportConfiguration configuration;
    private UIContext context;

    public AbstractImportWizard() {
        super();
    }

    public void addPages() {
        // The configuration is created and initialized before any page, because page factories
        // such as the contributor mapping page and subclass pages receive it when they are built.
        configuration = createConfiguration();
        initializeConfiguration();
        addPagesAtBeginning();
        teamPlaceSelectionPage = createTargetComponentSelectionPage();
        addPage(teamPlaceSelectionPage);
        contributorMappingPage = createContributorMappingPage();
        addPage(contributorMappingPage);
        addPagesAtEnd();
    }

    private Author2ContributorMappingPage createContributorMappingPage() {
        Author2ContributorMappingPage page = new Author2ContributorMappingPage("ContributorMappingPage", getBanner(), configuration, false, false); //$NON-NLS-1$
        return page;
    }

    private TeamPlaceSelectionPage createTargetComponentSelectionPage() {
        TeamPlaceSelectionPage page = new TeamPlaceSelectionPage("TeamPlaceSelectionPage", //$NON-NLS-1$
                TEAM_PLACE_SELECTION_PAGE_TITLE, getBanner(), false, "com.ibm.team.scm.client.importz.teamPlaceSelectionPage"); //$NON-NLS-1$
        page.setDescription(TEAM_PLACE_SELECTION_PAGE_DESCRIPTION);
        return page;
    }

    /**
     * A sub-class can use this method to add pages that should be added to the beginning
     * of the wizard.  An example of this is adding a configuration page whose options can
     * influence later page visibility in the wizard.
     */
    protected abstract void addPagesAtBeginning();

    /**
     * A sub-class can use this method to add pages.
     * By default, no pages are added here.
     */
    protected void addPagesAtEnd() {
        // the default is no additional pages
    }

    /**
     * Create the configuration for this archive import
     */
    protected ImportConfiguration createConfiguration() {
        return new ImportConfiguration(getSourceRepositoryKind(), false);
    }
    
    protected abstract String getSourceRepositoryKind();

    protected void initializeConfiguration() {
        configuration.setArchiveFilename(getDefaultFilename());
    }

    /**
     * A sub-class can override this method to return a custom default file name.
     * If no custom file name is desired, this method can be called.
     * @return String
     */
    protected String getDefaultFilename() {
        return DEFAULT_FILENAME;
    }

    public IWizardPage getNextPage(IWizardPage page) {
        return getNextPage(page, true);
    }

    /**
     * Only a real navigation (aboutToShow true) writes the repository into the configuration, so
     * probing calls with false leave it untouched; a null repository, before the user picks one,
     * is never written.
     */
    public IWizardPage getNextPage(IWizardPage page, boolean aboutToShow) {
        ITeamRepository repo = teamPlaceSelectionPage.getRepository();
        if (repo != null && aboutToShow) {
            configuration.setRepository(repo);
        }
        return super.getNextPage(page);
    }

    public boolean canFinish() {
        // Finishing here depends only on the team place selection page being complete;
        // AbstractImportFromOtherWizard adds its own checks around this.
        return teamPlaceSelectionPage.isPageComplete();
    }

    protected boolean aboutToFinish() {
        // All target work runs only when importing into the workspace; otherwise the method
        // returns true without changing the configuration.
        if (configuration.isImportIntoWorkspace()) {
            // check suspect author mappings first
            if (!Author2ContributorMappingArea.promptForSuspectMappings(getShell(), teamPlaceSelectionPage.getRepository().loggedInContributor(), contributorMappingPage.getAuthorMappings(), configuration.getSourceRepositoryKind())) {
                return false;
            }
            // This is set before the background run below, which reads the repository back from
            // the configuration to resolve the component.
            configuration.setRepository(teamPlaceSelectionPage.getRepository()); // first, setup the repository

            if (teamPlaceSelectionPage.creatingNewWorkspace()) {
                // A new workspace only records its name; no component lookup is run.
                configuration.setWorkspaceName(teamPlaceSelectionPage.getWorkspaceName());
            } else {
                final TeamAreaSelection teamSelection = teamPlaceSelectionPage.getTeamSelection();
                try {
                    // The lookup runs forked and cancelable so it shows progress; if it returns
                    // null, no target component is set and finishing still goes on.
                    getContainer().run(true, true, new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException,
                                InterruptedException {
                            try {
                                WorkspaceComponentWrapper wrapper = teamSelection.getComponent(configuration.getRepository(), monitor);
                                if (wrapper != null) {
                                    configuration.setTargetComponent(wrapper.getWorkspaceConnection(),
                                            wrapper.getComponent());
                                }
                            } catch (TeamRepositoryException e) {
                                // The checked repository exception cannot leave run directly, so
                                // it is wrapped here and unwrapped below for the error dialog.
                                throw new InvocationTargetException(e);
                            }
                        }
                    });
                } catch (InvocationTargetException e) {
                    ImportLoggingHelper.displayError(SCMImportMessages.AbstractImportWizard_2, e.getTargetException());
                    return false;
                } catch (InterruptedException e) {
                    // Cancellation keeps the wizard open without an error message.
                    return false;
                }
            }
            
            // Author mappings are copied last, after the prompt above has accepted them.
            configuration.setAuthorMappings(contributorMappingPage.getAuthorMappings());
        }
        return true;
    }

    protected abstract ImageDescriptor getBanner();

    public ImportConfiguration getConfiguration() {
        return configuration;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // This uses the active window's shell; if the wizard is opened without init, setContext
        // must supply a context before finishing.
        context = UIContext.createShellContext(workbench.getActiveWorkbenchWindow().getShell());
    }

    public UIContext getContext() {
        return context;
    }

    public void setContext(UIContext context) {
        this.context = context;
    }

    public boolean performFinish() {
        // A false result keeps the wizard open; on true the operation is queued rather than run
        // here, and returning true closes the wizard.
        if (!aboutToFinish()) {
            return false;
        }
        ImportOperation op = createImportOperation();
        getContext().getUserOperationRunner().enqueue(op.getName(), op);
        return true;
    }
    
    protected abstract ImportOperation createImportOperation();
}
