package com.ibm.team.build.internal.ui.wizards.buildengine;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.buildengine.BuildEngineConfigurationRegistry;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.impl.BuildEngineImpl;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.buildengine.BuildEngineEditorInput;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * The new build engine wizard can be used in several scenarios: 1) In the build
 * view, where a project area selection or team repository selection is
 * available 2) In build explorer, where the selection can be used to select the
 * correct project area 3) In the build administrative UI, where the parent
 * project area is already selected.
 * 
 */
public class NewBuildEngineWizard extends Wizard implements
        INewWizard {

    /**
     * Context passed between wizard pages
     */
    protected WizardContext fWizardContext;

    private RepositoryCreationPage fRepositoryCreationPage;

    private RepositorySelectionPage fRepositorySelectionPage;

    private ProcessAreaSelectionPage fProcessAreaSelectionPage;

    private BuildEngineTemplateSelectionPage fEngineTemplateSelectionPage;

    public NewBuildEngineWizard() {
        // The casts pick the private two-argument constructor; a bare this(null, null) would be
        // ambiguous with the public (IProcessArea, IBuildEngine[]) overload.
        this((IProjectAreaHandle) null, (ITeamRepository) null);
    }

    private NewBuildEngineWizard(IProjectAreaHandle projectAreaHandle,
            ITeamRepository repository) {
        setWindowTitle(Messages.NewBuildEngineWizard_WIZARD_TITLE);
        fWizardContext = new WizardContext(this);
        fWizardContext.setProjectAreaHandle(projectAreaHandle);
        // When a project area is given, its origin becomes the repository and the repository
        // argument is ignored.
        if (projectAreaHandle == null) {
            fWizardContext.setTeamRepository(repository);
        } else {
            fWizardContext
                    .setTeamRepository((ITeamRepository) projectAreaHandle.getOrigin());
        }
        // An empty engine is created up front so the pages can fill it in. The copy path in
        // initializeBuildEngine replaces it in the context at finish.
        IBuildEngine buildEngine = BuildItemFactory.createBuildEngine();
        fWizardContext.setBuildEngine(buildEngine);
        setHelpAvailable(false);
    }

    /**
     * Create a new wizard for creating build engines for the given project
     * area.
     * 
     * @param projectArea
     *            the project area for the build engine
     */
    public NewBuildEngineWizard(IProjectAreaHandle projectArea) {
        this(projectArea, null);
    }

    /**
     * Create a new wizard for creating build engines for the repository
     * 
     * @param repository
     */
    public NewBuildEngineWizard(ITeamRepository repository) {
        this((IProjectAreaHandle) null, repository);
    }

    /**
     * Create a new wizard
     * 
     * @param processArea
     *            the process area for the wizard
     * @param existingEngines
     *            the existing engines
     */
    public NewBuildEngineWizard(IProcessArea processArea, IBuildEngine[] existingEngines) {
        // The project area comes from the process area, so the repository is that area's origin.
        this(processArea.getProjectArea(), null);
        // existingEngines must not be null, so the context always holds an array on this path.
        ValidationHelper.validateNotNull("existingEngines", existingEngines); //$NON-NLS-1$
        // A preset process area makes addPages skip the process area selection page.
        fWizardContext.setProcessArea(processArea);
        fWizardContext.setExistingBuildEngines(existingEngines);
    }

    @Override
    public boolean performFinish() {
        // A team area is registered before the editor opens, so it already shows in the team
        // navigator while the engine is edited.
        if (fWizardContext.getProcessArea() instanceof ITeamArea) {
            // Make sure the selected team area is registered with the connected
            // project area registry so that it appears in the team navigator
            ConnectedProjectAreaRegistry.getDefault().addSelectedTeamArea(
                    fWizardContext.getProjectAreaHandle(),
                    (ITeamArea) fWizardContext.getProcessArea());
        }
        // This must run before the editor opens. On the copy path it swaps the engine in the
        // context, and the editor and getBuildEngine then use the copy.
        initializeBuildEngine();
        if (openEditorOnFinish()) {
            openBuildEngineEditor(fWizardContext.getBuildEngine());
        }
        return true;
    }

    /**
     * Set whether the build engine editor should open.
     * 
     * @return <code>true</code> if the editor should be opened
     */
    protected boolean openEditorOnFinish() {
        // Subclasses return false to finish without opening an editor.
        return true;
    }

    /**
     * Return the build engine that was created by the NewBuildEngineWizard.
     * This method should generally only be called if {@link #performFinish()}
     * and only if it returned <code>true</code>.
     * 
     * @return the build engine that was created by the the NewBuildEngineWizard
     */
    public IBuildEngine getBuildEngine() {
        return fWizardContext.getBuildEngine();
    }

    /**
     * Display an error dialog with the given title and messages. The goal of
     * this method is to allow sub-classes to override this method to avoid the
     * use of MessageDialog.
     * 
     * @param title
     *            the title of the error dialog
     * @param message
     *            the error message
     */
    protected void displayErrorDialog(String title, String message) {
        MessageDialog.openError(getShell(), title, message);
    }

    /**
     * Log the given exception using an appropriate logging utility.
     * 
     * @param exception
     */
    protected void logException(Exception exception) {
        BuildUIPlugin.log(exception);
    }

    private void openBuildEngineEditor(IBuildEngine buildEngine) {
        IWorkbenchWindow window = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();
        if (window != null) {
            IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                try {
                    openBuildEngine(buildEngine, page);
                } catch (PartInitException exception) {
                    logException(exception);
                }
            }
        }
    }

    /**
     * Open the editor for the given build engine and workbench page. Sub-classes may override.
     * 
     * @param buildEngine the build engine that should appear in the editor.
     * @param page the target workbench page.
     * @throws PartInitException
     */
    protected void openBuildEngine(IBuildEngine buildEngine, IWorkbenchPage page)
            throws PartInitException {
        BuildEngineEditorInput input = new BuildEngineEditorInput(
                buildEngine, fWizardContext.getProcessArea(),
                fWizardContext.getTeamRepository());
        // The copied engine's supported definitions are passed to the editor as defaults. They go
        // into a new list, so changes the editor makes to that list do not touch the source
        // engine's list.
        if (fWizardContext.isExistingBuildEngine()) {
            List<IBuildDefinitionHandle> supportedDefinitions = new ArrayList<IBuildDefinitionHandle>();
            supportedDefinitions.addAll(fWizardContext
                    .getExistingBuildEngine()
                    .getSupportedBuildDefinitions());
            input
                    .setDefaultSupportedBuildDefinitions(supportedDefinitions);
        }
        page.openEditor(input, "com.ibm.team.build.ui.editors.buildEngineEditor"); //$NON-NLS-1$
    }

    private void initializeBuildEngine() throws IllegalArgumentException {
        IBuildEngine buildEngine = null;
        // New-engine path. This path needs a selected template, because its id is read at the end.
        if (!fWizardContext.isExistingBuildEngine()) {
            buildEngine = fWizardContext.getBuildEngine();
            buildEngine.setProcessArea(fWizardContext.getProcessArea());
            buildEngine.setActive(true);
            // Engines created here always start active with a monitoring threshold of 3.
            buildEngine
                    .setMonitoringThreshold(3);
            List<IBuildProperty> genericProperties = fWizardContext
                    .getGenericProperties();
            for (IBuildProperty property : genericProperties) {
                buildEngine.getProperties().add(property);
            }
            for (String elementId : fWizardContext
                    .getSelectedBuildEngineElementIds()) {
                IBuildConfigurationElement element = BuildEngineConfigurationRegistry
                        .getInstance().getBuildEngineConfigurationElement(
                                elementId);
                // Ids with no registered configuration element are skipped without error.
                if (null != element) {
                    buildEngine.initializeConfiguration(element);
                }
            }
            ((BuildEngineImpl)buildEngine).setTemplateId(fWizardContext.getBuildEngineTemplate().getId());
        } else {
            // Copy path. The source engine is copied, given the suggested name as its id, and
            // moved to the chosen process area.
            buildEngine = fWizardContext.getExistingBuildEngine()
                    .copyEngine();
            buildEngine
                    .setId(fWizardContext.getSuggestedBuildName());
            buildEngine.setProcessArea(fWizardContext.getProcessArea());
            // After this, getBuildEngine returns the copy, not the engine made in the constructor.
            fWizardContext.setBuildEngine(buildEngine);
        }
    }

    /**
     * Resolves the bundle root to a file-system path and drops any trailing separator. Throws
     * IOException when the entry URL cannot be resolved.
     */
    protected String getBundleLocation(final String pluginId)
            throws IOException {
        final Bundle bundle = Platform.getBundle(pluginId);
        final URL startURL = bundle.getEntry("/"); //$NON-NLS-1$
        final URL url;
        url = FileLocator.resolve(startURL);
        IPath path = new Path(url.getPath());
        path = path.removeTrailingSeparator();
        return path.toOSString();
    }

    /**
     * An empty selection yields a null first element, no branch matches, and the constructor's
     * values stay as they were.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        Object element = selection.getFirstElement();
        if (element instanceof DomainSubtreeRoot) {
            DomainSubtreeRoot domainElement = (DomainSubtreeRoot) element;
            Object categoryElement = domainElement.getCategoryElement();
            if (categoryElement instanceof IProjectAreaHandle
                    || categoryElement instanceof ITeamArea) {
                // A team area found under a DomainSubtreeRoot only gives its project area. Unlike
                // a directly selected team area, it is not set as the process area, so the process
                // area page still appears.
                if (categoryElement instanceof ITeamArea) {
                    ITeamArea teamArea = (ITeamArea) categoryElement;
                    categoryElement = teamArea.getProjectArea();
                }
                IProjectAreaHandle handle = (IProjectAreaHandle) categoryElement;
                fWizardContext.setProjectAreaHandle(handle);
                fWizardContext.setTeamRepository((ITeamRepository) handle
                        .getOrigin());
            }
        } else if (element instanceof IProjectAreaHandle) {
            IProjectAreaHandle handle = (IProjectAreaHandle) element;
            fWizardContext.setProjectAreaHandle(handle);
            fWizardContext.setTeamRepository((ITeamRepository) handle
                    .getOrigin());
        } else if (element instanceof ITeamArea) {
            ITeamArea teamArea = (ITeamArea) element;
            fWizardContext.setProjectAreaHandle(teamArea.getProjectArea());
            // A directly selected team area is preset as the process area, so addPages skips the
            // process area selection page.
            fWizardContext.setProcessArea(teamArea);
            fWizardContext.setTeamRepository((ITeamRepository) teamArea
                    .getOrigin());
        } else if (element instanceof ITeamRepository) {
            fWizardContext.setTeamRepository((ITeamRepository) element);
        } else if (element instanceof IItemHandle) {
            IItemHandle handle = (IItemHandle) element;
            fWizardContext.setTeamRepository((ITeamRepository) handle
                    .getOrigin());
        }
    }

    @Override
    public void addPages() {
        // Repository pages are added only when no repository is known yet. The selection page is
        // added only if some repository exists; the creation page is always added after it.
        if (fWizardContext.getTeamRepository() == null) {
            ITeamRepository repositories[] = getTeamRepositories();
            if (repositories.length > 0) {
                addPage(getRepositorySelectionPage());
            }
            addPage(getRepositoryCreationPage());
        }
        // The process area page is added only when no process area was preset.
        if (fWizardContext.getProcessArea() == null) {
            addPage(getProcessAreaSelectionPage());
        }
        // The template page is always present.
        addPage(getBuildEngineTemplateSelectionPage());
    }

    protected ITeamRepository[] getTeamRepositories() {
        return TeamPlatform.getTeamRepositoryService().getTeamRepositories();
    }

    /**
     * Returns the repository selection page. Sub-classes can provide their own
     * repository selection page.
     * 
     * @return the repository selection page
     */
    protected IWizardPage getRepositorySelectionPage() {
        if (fRepositorySelectionPage == null) {
            fRepositorySelectionPage = new RepositorySelectionPage(
                    Messages.NewBuildEngineWizard_REPOSITORY_SELECTION_PAGE_TITLE,
                    Messages.NewBuildEngineWizard_REPOSITORY_SELECTION_PAGE_DESCRIPTION);
        }
        return fRepositorySelectionPage;
    }

    /**
     * Returns the repository creation page. Sub-classes can provide their own
     * repository creation page.
     * 
     * @return the repository creation page
     */
    protected IWizardPage getRepositoryCreationPage() {
        if (fRepositoryCreationPage == null) {
            fRepositoryCreationPage = new RepositoryCreationPage(
                    Messages.NewBuildEngineWizard_REPOSITORY_SELECTION_PAGE_TITLE,
                    Messages.NewBuildEngineWizard_REPOSITORY_CREATION_PAGE_DESCRIPTION);
        }
        return fRepositoryCreationPage;
    }

    /**
     * Return the process area selection page.
     * 
     * @return the process area selection page
     */
    protected ProcessAreaSelectionPage getProcessAreaSelectionPage() {
        if (fProcessAreaSelectionPage == null) {
            fProcessAreaSelectionPage = new ProcessAreaSelectionPage(
                    fWizardContext);
        }
        return fProcessAreaSelectionPage;
    }

    /**
     * Return the build engine template selection page.
     * 
     * @return the build engine template selection page
     */
    protected BuildEngineTemplateSelectionPage getBuildEngineTemplateSelectionPage() {
        if (fEngineTemplateSelectionPage == null) {
            fEngineTemplateSelectionPage = new BuildEngineTemplateSelectionPage(
                    fWizardContext);
        }
        return fEngineTemplateSelectionPage;
    }

    @Override
    public boolean canFinish() {
        // Finishing always needs a repository that is logged in.
        if (fWizardContext.getTeamRepository() != null
                && fWizardContext.getTeamRepository().loggedIn()) {
            // A copy of an existing engine with a known process area can finish at once. Any other
            // case needs at least one configuration element selected and every page complete.
            if (fWizardContext.getExistingBuildEngine() == null || fWizardContext.getProcessArea() == null) {
                int selectedConfigElementCount = fWizardContext
                        .getSelectedBuildEngineElementIds().size();
                if (selectedConfigElementCount == 0) return false;
            } else {
                return true;
            }
            return super.canFinish();
        }
        return false;
    }

    /**
     * Returns the team repository selected by <code>repositorySelectionPage
     * </code>
     * 
     * @param repositorySelectionPage
     *            the repository selection page
     * 
     * @return the team repository selected by <code>repositorySelectionPage
     * </code>
     */
    protected ITeamRepository getSelectedRepository(
            RepositorySelectionPage repositorySelectionPage) {
        return repositorySelectionPage.getTeamRepository();
    }

    /**
     * Create a team repository using information from the
     * <code>repositoryCreationPage</code>
     * 
     * @param repositoryCreationPage
     *            the repository creation page
     * @return the created team repository
     */
    protected ITeamRepository createRepository(
            RepositoryCreationPage repositoryCreationPage) {
        return repositoryCreationPage.createRepository();
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        // Next from the selection page falls through to the creation page when nothing is
        // selected.
        if (page == fRepositorySelectionPage) {
            ITeamRepository repository = getSelectedRepository(fRepositorySelectionPage);
            if (repository == null) {
                return getRepositoryCreationPage();
            }
            fWizardContext.setTeamRepository(repository);
            if (fRepositoryCreationPage != null) {
                // The creation page's status is reset to OK, so an earlier error on it does not
                // keep the wizard from finishing once an existing repository is chosen.
                fRepositoryCreationPage.setStatus(Status.OK_STATUS);
            }
            return getProcessAreaSelectionPage();
        } else if (page == fRepositoryCreationPage) {
            // The repository is created when Next is pressed on this page, not at finish.
            ITeamRepository repository = createRepository(fRepositoryCreationPage);
            if (repository != null) {
                fWizardContext.setTeamRepository(repository);
                return getProcessAreaSelectionPage();
            }
            // When creation fails, the wizard stays on the creation page.
            return page;
        }
        return super.getNextPage(page);
    }
}
