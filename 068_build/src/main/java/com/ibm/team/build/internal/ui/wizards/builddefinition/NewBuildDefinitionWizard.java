/*
 * Drives a wizard that creates a new build definition. Each choice the user makes (repository,
 * process area, template, configuration elements) is stored in one shared WizardContext; on
 * finish, the wizard either fills in a fresh definition or copies an existing one, then opens the
 * result in an editor. The constructors seed the context, and init may later overwrite those
 * values from the workbench selection. Pages are built lazily by getters and cached, so the same
 * page object is returned every time. getNextPage steps in on the two repository pages to record
 * the chosen or newly created repository before moving on to process area selection.
 */
package com.ibm.team.build.internal.ui.wizards.builddefinition;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditorInput;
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

public class NewBuildDefinitionWizard extends Wizard implements INewWizard {

	/**
	 * The pages built here receive this same instance, so a selection made on one page is visible
	 * to later pages, to canFinish and to performFinish.
	 */
	protected WizardContext fWizardContext;
	/**
	 * Both repository page fields stay null until first requested; getNextPage compares the
	 * current page to them by identity, so a null field simply never matches.
	 */
	private RepositoryCreationPage fRepositoryCreationPage;
	private RepositorySelectionPage fRepositorySelectionPage;
	private ProcessAreaSelectionPage fProcessAreaSelectionPage;
	private BuildTemplateSelectionPage fBuildTemplateSelectionPage;
	private PreBuildPage fPreBuildPage;
	private PostBuildPage fPostBuildPage;
	private AdditionalConfigPage fAdditionalConfigPage;
	
	
	/**
	 * Constructor
	 */
	public NewBuildDefinitionWizard() {
		// With nothing known up front, the repository must come from init or from the repository
		// pages that addPages adds when the context has none.
		this(null, null, null);
	}

	/**
	 * When a project area is given, the repository is taken from its origin and the teamRepository
	 * argument is ignored. A new empty definition is always created here, even when finishing
	 * later replaces it with a copy.
	 */
	private NewBuildDefinitionWizard(IProjectAreaHandle projectArea, ITeamRepository teamRepository, IBuildFolderHandle parentFolder) {
		setWindowTitle(Messages.NewTeamBuildWizard_WIZARD_TITLE);
		// Overridable createWizardContext is called during construction, so an override runs
		// before any subclass field initializers have run.
		fWizardContext = createWizardContext();
		fWizardContext.setProjectAreaHandle(projectArea);
		fWizardContext.setParentBuildFolder(parentFolder);
		
		if(projectArea == null) {
			fWizardContext.setTeamRepository(teamRepository);
		} else {
			fWizardContext.setTeamRepository((ITeamRepository)projectArea.getOrigin());
		}
		
		IBuildDefinition buildDefinition = BuildItemFactory.createBuildDefinition();
		fWizardContext.setBuildDefinition(buildDefinition);
		
		setHelpAvailable(false);
	}
	
	/**
	 * Subclass hook for supplying a different context; since it runs inside the constructor, it
	 * must not rely on subclass instance state.
	 */
	protected WizardContext createWizardContext() {
		return new WizardContext(this);
	}
	
	/**
	 * Constructor
	 * @param processAreaHandle Project area to which the build definition belongs
	 * @param parentFolderHandle Build folder in which to place the build definition
	 */
	public NewBuildDefinitionWizard(IProjectAreaHandle processAreaHandle, IBuildFolderHandle parentFolderHandle) {
		this(processAreaHandle, null, parentFolderHandle);
	}

	public NewBuildDefinitionWizard(IProjectAreaHandle processAreaHandle) {
		this(processAreaHandle, null, null);
	}
	
	public NewBuildDefinitionWizard(ITeamRepository teamRepository) {
		this(null, teamRepository, null);
	}
	
	/**
	 * initializeBuildDefinition must run before the editor opens: on the copy path it replaces the
	 * context's definition, and the editor is handed whatever getBuildDefinition returns
	 * afterwards. Returning true always closes the wizard, even if opening the editor fails,
	 * because that failure is only logged.
	 */
	@Override
	public boolean performFinish() {
		
		// Register the selected team area with the connected project area registry
		if(fWizardContext.getProcessArea() instanceof ITeamArea) {
			ConnectedProjectAreaRegistry.getDefault().addSelectedTeamArea(fWizardContext.getProjectAreaHandle(), (ITeamArea)fWizardContext.getProcessArea());
		}
		
		initializeBuildDefinition();
		openBuildDefinitionEditor(fWizardContext.getBuildDefinition());
		
		return true;
	}
	
	/**
	 * Display an error dialog
	 * @param title Dialog title
	 * @param errorMsg Dialog error message
	 */
	protected void displayErrorDialog(String title, String errorMsg) {
		MessageDialog.openError(getShell(), title, errorMsg);
	}
	
	/**
	 * Log an exception
	 * @param ex Exception to be logged
	 */
	protected void logException(Exception ex) {
		BuildUIPlugin.log(ex);
	}

	
	/**
	 * If there is no active window or page, nothing opens and no message appears; a
	 * PartInitException is logged rather than shown to the user.
	 */
	private void openBuildDefinitionEditor(final IBuildDefinition buildDefinition) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow(); 
        if (window != null) {
        	IWorkbenchPage page = window.getActivePage();
        	if (page != null) {
        		try {
            		openBuildDefinition(buildDefinition, page);
				} catch (PartInitException ex) {
					logException(ex);
				}
        	}        	
        }
	}
	
	/**
	 * Open the build definition in the appropriate editor
	 * @param buildDefinition Build definition
	 * @param page Workbench page
	 * @throws PartInitException Thrown if there are problems with the editor
	 */
	protected void openBuildDefinition(IBuildDefinition buildDefinition, IWorkbenchPage page) throws PartInitException {
		BuildDefinitionEditorInput input = new BuildDefinitionEditorInput(buildDefinition, fWizardContext.getProcessArea(), fWizardContext.getTeamRepository(),fWizardContext.getParentBuildFolder(), true);
		// When copying, the source definition is also passed to the editor input as its template.
		if(fWizardContext.getExistingBuildDefinition() != null) {
			input.setBuildDefinitionTemplate(fWizardContext.getExistingBuildDefinition());
		}
		page.openEditor(input, "com.ibm.team.build.ui.editors.buildDefinitionEditor"); //$NON-NLS-1$
	}
	
	/**
	 * Initialize the build definition
	 * @throws IllegalArgumentException
	 */
	protected void initializeBuildDefinition() throws IllegalArgumentException {
		// Two paths. A new definition gets its process area, the generic properties and one
		// initializeConfiguration call per selected element id, in the order unspecified,
		// pre-build, build, post-build; then it records the template id. A copied definition takes
		// the suggested name as its id and is stored back into the context.
		IBuildDefinition definition = null;
		
		if(!fWizardContext.isExistingBuildDefinition()) {
			definition = fWizardContext.getBuildDefinition();
			definition.setIgnoreWarnings(true);
			definition.setProcessArea(fWizardContext.getProcessArea());
	
			List<IBuildProperty> genericProps = fWizardContext.getGenericProperties();
			for(IBuildProperty property : genericProps) {
				definition.getProperties().add(property);
			}
	
			// Each id is resolved through the configuration registry before the definition
			// initializes its configuration for that element.
			for(String id : fWizardContext.getSelectedUnspecifiedElementIds()) {
				IBuildConfigurationElement element = BuildConfigurationRegistry.getInstance().getBuildConfigurationElement(id);
				definition.initializeConfiguration(element);
			}
			for(String id : fWizardContext.getSelectedPreBuildElementIds()) {
				IBuildConfigurationElement element = BuildConfigurationRegistry.getInstance().getBuildConfigurationElement(id);
				definition.initializeConfiguration(element);
			}
			for(String id : fWizardContext.getSelectedBuildElementIds()) {
				IBuildConfigurationElement element = BuildConfigurationRegistry.getInstance().getBuildConfigurationElement(id);
				definition.initializeConfiguration(element);
			}
			for(String id : fWizardContext.getSelectedPostBuildElementIds()) {
				IBuildConfigurationElement element = BuildConfigurationRegistry.getInstance().getBuildConfigurationElement(id);
				definition.initializeConfiguration(element);
			}
	
			// The template id property is reused if the earlier steps already added one; otherwise
			// it is created with generic editing disabled. Either way its value becomes the
			// selected template's id.
			IBuildProperty templateIdProp = definition.getProperty("com.ibm.team.build.internal.template.id"); //$NON-NLS-1$
			if(templateIdProp == null) {
				templateIdProp = BuildItemFactory.createBuildProperty();
				templateIdProp.setGenericEditAllowed(false);
				templateIdProp.setName("com.ibm.team.build.internal.template.id"); //$NON-NLS-1$
				definition.getProperties().add(templateIdProp);
			}
			templateIdProp.setValue(fWizardContext.getBuildTemplate().getId());
		}
		else {
			// The copy replaces the empty definition made in the constructor, so later
			// getBuildDefinition calls return the copy.
			definition = fWizardContext.getExistingBuildDefinition().copyDefinition();
			definition.setId(fWizardContext.getSuggestedBuildName());
			definition.setProcessArea(fWizardContext.getProcessArea());
			fWizardContext.setBuildDefinition(definition);
		}
	}
	
	
	/**
	 * Get the location of a bundle
	 * @param bundleId Bundle id
	 * @return Bundle location
	 * @throws IOException
	 */
	protected String getBundleLocation(String bundleId) throws IOException { 
		// Resolves the root entry of the named bundle to a file system URL and returns its path in
		// OS form without a trailing separator, e.g. a resolved path "/a/b/" becomes "/a/b".
		// IOException comes from FileLocator.resolve.
		Bundle bundle = Platform.getBundle(bundleId);
		URL url = bundle.getEntry("/"); //$NON-NLS-1$
		URL resolvedUrl = FileLocator.resolve(url);
		IPath path = new Path(resolvedUrl.getPath());
		path = path.removeTrailingSeparator();
		return path.toOSString();
	}

	/**
	 * Only the first selected element is examined. A team area found under a domain subtree root
	 * is reduced to its project area without setting the process area, whereas a team area
	 * selected directly also becomes the process area. IItemHandle is tested last, so a selection
	 * matching an earlier branch takes that branch; any other selection leaves the context as the
	 * constructor set it.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
		Object selectedObject = selection.getFirstElement();
		if(selectedObject instanceof DomainSubtreeRoot) {
			DomainSubtreeRoot root = (DomainSubtreeRoot) selectedObject;
			Object category = root.getCategoryElement();
			
			if(category instanceof IProjectAreaHandle || category instanceof ITeamArea) {
				if(category instanceof ITeamArea) {
					category = ((ITeamArea)category).getProjectArea();
				}
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)category;
				fWizardContext.setProjectAreaHandle(projectAreaHandle);
				fWizardContext.setTeamRepository((ITeamRepository) projectAreaHandle.getOrigin());
			}
		} else if(selectedObject instanceof IProjectAreaHandle){
			IProjectAreaHandle handle = (IProjectAreaHandle)selectedObject;
			fWizardContext.setProjectAreaHandle(handle);
			fWizardContext.setTeamRepository((ITeamRepository)handle.getOrigin());
		} else if(selectedObject instanceof ITeamArea) {
			ITeamArea area = (ITeamArea)selectedObject;
			fWizardContext.setProjectAreaHandle(area.getProjectArea());
			fWizardContext.setProcessArea(area);
			fWizardContext.setTeamRepository((ITeamRepository)area.getOrigin());
		} else if(selectedObject instanceof ITeamRepository) {
			fWizardContext.setTeamRepository((ITeamRepository)selectedObject);
		} else if(selectedObject instanceof IItemHandle) {
			IItemHandle handle = (IItemHandle)selectedObject;
			fWizardContext.setTeamRepository((ITeamRepository)handle.getOrigin());
		}
	}

	@Override
	public void addPages() {
		// Repository pages are added only when no repository is known yet: selection then creation
		// if repositories are configured, otherwise creation alone. The remaining five pages are
		// always added, in this order.
		if(fWizardContext.getTeamRepository() == null) {
			ITeamRepository[] repositories = getTeamRepositories();
			
			if(repositories.length > 0) {
				addPage(getRepositorySelectionPage());
				addPage(getRepositoryCreationPage());
			} else {
				// Only show the repository creation page
				addPage(getRepositoryCreationPage());
			}
		}
		
		addPage(getProcessAreaSelectionPage());
		addPage(getBuildTemplateSelectionPage());
		addPage(getPreBuildConfigPage());
		addPage(getPostBuildConfigPage());
		addPage(getAdditionalConfigPage());
		
	}
	
	/**
	 * Get the configured team repositories
	 * @return Team repositories
	 */
	protected ITeamRepository[] getTeamRepositories() {
		return TeamPlatform.getTeamRepositoryService().getTeamRepositories();
	}

	/**
	 * Get repository selection page
	 * @return Repository selection page
	 */
	protected IWizardPage getRepositorySelectionPage() {
		// Created once and cached, so addPages and getNextPage refer to the same object that
		// getNextPage checks by identity.
		if(fRepositorySelectionPage == null) {
			fRepositorySelectionPage = new RepositorySelectionPage(
					Messages.NewTeamBuildWizard_REPOSITORY_SELECTION_PAGE_TITLE, 
					Messages.NewTeamBuildWizard_REPOSITORY_SELECTION_PAGE_DESCRIPTION);
		}
		return fRepositorySelectionPage;
	}

	/**
	 * Get repository creation page
	 * @return Repository creation page
	 */
	protected IWizardPage getRepositoryCreationPage() {
		if(fRepositoryCreationPage == null) {
			fRepositoryCreationPage = new RepositoryCreationPage(
					Messages.NewTeamBuildWizard_REPOSITORY_SELECTION_PAGE_TITLE, 
					Messages.NewTeamBuildWizard_REPOSITORY_CREATION_PAGE_DESCRIPTION);
		}
		return fRepositoryCreationPage;
	}

	/**
	 * Get process area selection page
	 * @return Process area selection page
	 */
	protected ProcessAreaSelectionPage getProcessAreaSelectionPage() {
		if(fProcessAreaSelectionPage == null) {
			fProcessAreaSelectionPage = createProcessAreaSelectionPage();
		}
		return fProcessAreaSelectionPage;
	}
	
	/**
	 * Create process area selection page
	 * @return Process area selection page
	 */
	protected ProcessAreaSelectionPage createProcessAreaSelectionPage() {
		return new ProcessAreaSelectionPage(getWizardContext());
	}
	
	/**
	 * Get build template selection page
	 * @return Build template selection page
	 */
	protected BuildTemplateSelectionPage getBuildTemplateSelectionPage() {
		if(fBuildTemplateSelectionPage == null) {
			fBuildTemplateSelectionPage = createBuildTemplateSelectionPage();
		}
		return fBuildTemplateSelectionPage;
	}
	
	/**
	 * Get pre-build configuration page
	 * @return Pre-build configuration page
	 */
	protected PreBuildPage getPreBuildConfigPage() {
		if(fPreBuildPage == null) {
			fPreBuildPage = new PreBuildPage(Messages.NewBuildDefinitionWizard_PRE_BUILD_TITLE, fWizardContext);
		}
		return fPreBuildPage;
	}
	
	/**
	 * Get the post build configuration page
	 * @return Post-build configuration page
	 */
	protected PostBuildPage getPostBuildConfigPage() {
		if(fPostBuildPage == null) {
			fPostBuildPage = new PostBuildPage(Messages.NewBuildDefinitionWizard_POST_BUILD_TITLE, fWizardContext);
		}
		return fPostBuildPage;
	}
	
	/**
	 * Get additional configuration page
	 * @return Additional configuration page
	 */
	protected AdditionalConfigPage getAdditionalConfigPage() {
		if(fAdditionalConfigPage == null) {
			fAdditionalConfigPage = createAdditionalConfigPage();
		}
		return fAdditionalConfigPage;
	}
	
	@Override
	public boolean canFinish() {
		// Finishing needs a logged-in repository. Copying an existing definition with a process
		// area finishes at once, without checking page completeness. Otherwise at least one
		// element must be selected, e.g. 0 pre + 1 build + 0 post + 0 unspecified = 1 passes on to
		// the base check that every page is complete.
		if(fWizardContext.getTeamRepository() == null || !fWizardContext.getTeamRepository().loggedIn()) {
			return false;
		}
		
		if(fWizardContext.getExistingBuildDefinition() != null && fWizardContext.getProcessArea() != null) {
			return true;
		}
		
		int selectedConfigElements = fWizardContext.getSelectedPreBuildElementIds().size() + fWizardContext.getSelectedBuildElementIds().size() + fWizardContext.getSelectedPostBuildElementIds().size() + fWizardContext.getSelectedUnspecifiedElementIds().size();
		if(selectedConfigElements == 0) {
			return false;
		}
				
		return super.canFinish();
	}	
	
	/**
	 * Get the selected repository from the repository selection page
	 * @param page Repository selection page
	 * @return Repository
	 */
	protected ITeamRepository getSelectedRepository(RepositorySelectionPage page) {
		return page.getTeamRepository();
	}

	/**
	 * Create a new repository using the repository creation page
	 * @param page Repository creation page
	 * @return Repository
	 */
	protected ITeamRepository createRepository(RepositoryCreationPage page){
		return page.createRepository();
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// From the selection page, a null repository means the user chose to create one, so the
		// creation page follows. A chosen repository is stored, and the creation page status is
		// reset to OK so an earlier error there cannot block the wizard.
		if(page == fRepositorySelectionPage) {
			// User selected a repository
			ITeamRepository repository = getSelectedRepository(fRepositorySelectionPage);
			if(repository == null) {
				// Get the creation page
				return getRepositoryCreationPage();
			} else {
				fWizardContext.setTeamRepository(repository);				
				// Ensure the page status is reset
				if(fRepositoryCreationPage != null) {
					fRepositoryCreationPage.setStatus(Status.OK_STATUS);
				}
				
				return getProcessAreaSelectionPage();
			}
			
		} else if(page == fRepositoryCreationPage) {
			// User pressed Next on the creation page - create the
			// repository and set it as the currently selected one
			ITeamRepository repository = createRepository(fRepositoryCreationPage);
			// The repository is created when the next page is requested. If creation returns null,
			// the same page is returned and the user stays on the creation page.
			if(repository != null) {
				fWizardContext.setTeamRepository(repository);
				return getProcessAreaSelectionPage();
			}
			return page;
		}
		
		return super.getNextPage(page);
	}
	
	/**
	 * Create a new build template selection page
	 * @return Build template selection page
	 */
	protected BuildTemplateSelectionPage createBuildTemplateSelectionPage() {
		return new BuildTemplateSelectionPage(fWizardContext);
	}
	
	/**
	 * Create a new instance of the additional configuration page
	 * @return Additional configuration page
	 */
	protected AdditionalConfigPage createAdditionalConfigPage() {
		return new AdditionalConfigPage(Messages.NewBuildDefinitionWizard_ADDITIONAL_TITLE, fWizardContext);
	}
	
	/**
	 * Get the wizard context
	 * @return Wizard context
	 */
	protected WizardContext getWizardContext() {
		return fWizardContext;
	}
	
	/**
	 * Set the wizard context
	 * @param wizardContext Wizard context
	 */
	protected void setWizardContext(WizardContext wizardContext) {
		fWizardContext = wizardContext;
	}
}
