/*
 * Drives a wizard that picks a project area and a work item type, then creates the work item on
 * finish. The constructors preselect an area, either the one given or the only connected one. init
 * adds repository-creation, repository-selection and project-area-connection pages only when no
 * repository exists or no area is connected, and addPages appends the area and type pages after
 * them. getNextPage routes through those extra pages. performFinish connects any areas chosen on
 * the connection page and passes the area, the type and the optional post-creation operation to
 * NewWorkItemAction.createWorkItem.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.ide.ui.ProjectAreaConnectionPage;
import com.ibm.team.process.ide.ui.WizardContext;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.rcp.ui.internal.ConnectedProjectAreas;
import com.ibm.team.workitem.rcp.ui.internal.actions.NewWorkItemAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewWorkItemWizard extends Wizard implements INewWizard, INewWorkItemWizardContext {

	/**
	 * When non-null, only areas of this repository are listed or kept after selection; null allows
	 * every repository.
	 */
	private final ITeamRepository fRestrictToRepository;
	private IProjectAreaHandle fProjectArea;
	private IWorkItemType fType;
	private String fTypeId;
	/**
	 * Captured once at construction: if no default area existed then, performFinish makes the
	 * chosen area the default.
	 */
	private boolean noDefaultArea = false;
	private SelectWorkItemTypeWizardPage fTypePage;
	private WizardContext fProjectAreaSelectionPageContext = new WizardContext();
	protected RepositorySelectionPage fRepositorySelectionPage;
	protected RepositoryCreationPage fRepositoryCreationPage;
	protected ProjectAreaConnectionPage fProjectAreaSelectionPage;
	/**
	 * Areas chosen on the connection page, set in getNextPage; stays null until that page is left
	 * forward, and performFinish only connects areas when it is non-null.
	 */
	private List<? extends IProjectAreaHandle> fConnectedAreas = null;
	private WorkItemOperation fPostCreationOperation;

	/**
	 * Create a new New Work Item wizard.
	 */
	public NewWorkItemWizard() {
		this(null);
	}
	/**
	 * Create a new New Work Item wizard for the given projectArea. Only
	 * project areas of the repository of the given projectArea will be
	 * offered.
	 * 
	 * @param projectArea
	 *            the initially selected project area, or <code>null</code>
	 */
	public NewWorkItemWizard(IProjectAreaHandle projectArea) {
		// Deriving the repository from the area's origin guarantees the assertion in the
		// two-argument constructor holds.
		this(projectArea != null ? (ITeamRepository)projectArea.getOrigin() : null, projectArea);
	}
	
	public NewWorkItemWizard(ITeamRepository restrictToRepository, IProjectAreaHandle projectArea) {
		fRestrictToRepository = restrictToRepository;
		// When both are given, the area must belong to the repository.
		Assert.isTrue(fRestrictToRepository == null || projectArea == null || fRestrictToRepository == projectArea.getOrigin());
		noDefaultArea = ConnectedProjectAreas.getInstance().getDefaultProjectArea(true) == null;
		fProjectArea = projectArea;
		// Preselects only when exactly one area is connected; with two connected areas
		// fProjectArea stays null and the user must choose.
		if(fProjectArea == null) {
			List<IProjectAreaHandle> projectAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(this.fRestrictToRepository);
			if(projectAreas.size() == 1) {
				fProjectArea = (IProjectAreaHandle)projectAreas.get(0);
			}
		}
		setWindowTitle(Messages.NewWorkItemWizard_CREATE_NEW_WORK_ITEM_WINDOW); 
		setNeedsProgressMonitor(true);
	}

	public IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}
	
	/**
	 * Null-aware comparison by item id, so two distinct handles to the same area count as equal.
	 */
	private boolean equals(IItemHandle h1, IItemHandle h2) {
		if (h1 == null) {
			return h2 == null;
		}
		return h1.sameItemId(h2);
	}
	
	public void setProjectArea(IProjectAreaHandle projectArea) {
		// Switching to a different area drops the chosen type; reselecting the same area keeps it.
		if (!equals(fProjectArea, projectArea)) {
			setType(null);
		}
		fProjectArea = projectArea;
	}
	
	public List<IProjectAreaHandle> getAvailableProjectAreas() {
		List<IProjectAreaHandle> areas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(this.fRestrictToRepository);
		// Before anything is connected, the areas picked on the connection page are offered
		// instead.
		if (areas.isEmpty() && getToBeConnectedAreas() != null) {
			areas.addAll(getToBeConnectedAreas());
		}
		return areas;
	}

	public IWorkItemType getType() {
		return fType;
	}
	
	public String getTypeId() {
		return fTypeId;
	}

	public void setType(IWorkItemType type) {
		fType = type;
		// A null type clears fType but leaves fTypeId at the last non-null identifier.
		if (type != null) {
			fTypeId = type.getIdentifier();
		}
	}
	
	public IWizardPage getStartingPage() {
		// Jumps straight to the type page when the area is known and its repository is logged in;
		// otherwise the first added page is used.
		if (fProjectArea != null && ((ITeamRepository)fProjectArea.getOrigin()).loggedIn()) {
			return fTypePage;
		}
		return super.getStartingPage();
	}

	public void addPages() {
		addPage(new SelectProjectAreaWizardPage(this));
		fTypePage = new SelectWorkItemTypeWizardPage(this);
		addPage(fTypePage);
	}

	public boolean performFinish() {
		if(noDefaultArea) ConnectedProjectAreas.getInstance().setDefaultProjectArea(fProjectArea);
		if (fConnectedAreas != null && fProjectAreaSelectionPage != null) {
			fProjectAreaSelectionPage.connectSelectedProjectAreas();
		}
		return NewWorkItemAction.createWorkItem(fProjectArea, fType, fPostCreationOperation);
	}
	
	private List<? extends IProjectAreaHandle> getToBeConnectedAreas() {
		return fConnectedAreas;
	}
	
	public IWizardPage getPreviousPage(IWizardPage page) {
		// Going back from the type page while nothing is connected returns to the connection page
		// instead of the default previous page.
		if (page == fTypePage && ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(this.fRestrictToRepository).isEmpty() && fProjectAreaSelectionPage != null) {
			return fProjectAreaSelectionPage;
		}
		return super.getPreviousPage(page);
	}


	public IWizardPage getNextPage(IWizardPage page) {
		if (page == fRepositorySelectionPage) {
			ITeamRepository repos = fRepositorySelectionPage.getTeamRepository();
			// No repository chosen on the selection page leads to the creation page; a chosen one
			// is handed to the connection page through the shared context.
			if (repos == null) {
				return fRepositoryCreationPage;
			}else{
				fProjectAreaSelectionPageContext.setTeamRepository(repos);
				return fProjectAreaSelectionPage;
			}
		}
		if (page == fRepositoryCreationPage) {
			// The repository is created while moving forward; if creation yields null, there is no
			// next page.
			ITeamRepository repo =fRepositoryCreationPage.createRepository(true);
			if (repo != null) {
				fProjectAreaSelectionPageContext.setTeamRepository(repo);
				return fProjectAreaSelectionPage;
			}else{
				return null;
			}
		}
		if (page == fProjectAreaSelectionPage) {
			fConnectedAreas = fProjectAreaSelectionPage.getSelectedProjectAreas();
			// An empty or null selection ends forward navigation here.
			if (fConnectedAreas == null || fConnectedAreas.isEmpty())
				return null;
			
			if (fRestrictToRepository != null) {
				// Filters a copy, so removing other repositories' areas does not alter the list
				// obtained from the page.
				fConnectedAreas = new ArrayList<IProjectAreaHandle>(fConnectedAreas);
				for (Iterator<? extends IProjectAreaHandle> iter = fConnectedAreas.iterator(); iter.hasNext();) {
					if (iter.next().getOrigin() != fRestrictToRepository) {
						iter.remove();
					}
				}
			}
			
			// With exactly one area left, it becomes the selection and the page after the default
			// next page is returned, skipping one page; zero or several areas fall through to the
			// default.
			if(fConnectedAreas.size() == 1){
				fProjectArea = fConnectedAreas.get(0);
				return super.getNextPage(page).getNextPage();
			}
		}
		
		return super.getNextPage(page);
	}

	public boolean canFinish() {
		// Finishing needs both an area and a type, in addition to the base wizard's own check.
		if (fProjectArea != null && fType != null && super.canFinish()) {
			return true;
		}
		return false;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		boolean hasTeamRepository = repositories.length > 0;
		// With no restriction and no repository at all, the user must first create a connection,
		// then select it, then connect areas.
		if(fRestrictToRepository == null && !hasTeamRepository){
			fRepositoryCreationPage = new RepositoryCreationPage(Messages.NewWorkItemWizard_CREATE_REPOSITORY_CONNECTION);
			addPage(fRepositoryCreationPage);
			fRepositorySelectionPage = new RepositorySelectionPage(Messages.NewWorkItemWizard_SELECT_REPOSITORY_CONNECTION);
			addPage(fRepositorySelectionPage);
			fProjectAreaSelectionPage = new ProjectAreaConnectionPage(fProjectAreaSelectionPageContext);
			addPage(fProjectAreaSelectionPage);
		}else if (ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(this.fRestrictToRepository).isEmpty()) {

			// The selection and creation pages are only needed when there is no restriction and
			// more than one repository to choose from.
			if (fRestrictToRepository == null && repositories.length > 1) {
				fRepositorySelectionPage = new RepositorySelectionPage(Messages.NewWorkItemWizard_SELECT_REPOSITORY_CONNECTION);
				addPage(fRepositorySelectionPage);
				fRepositoryCreationPage = new RepositoryCreationPage(Messages.NewWorkItemWizard_CREATE_REPOSITORY_CONNECTION);
				addPage(fRepositoryCreationPage);
			}
			// Seeds the connection page with the restricted repository, or otherwise the first
			// known one; the array is non-empty here because the first branch handles the empty
			// case.
			fProjectAreaSelectionPageContext.setTeamRepository(fRestrictToRepository != null ? fRestrictToRepository : repositories[0]);
			fProjectAreaSelectionPage = new ProjectAreaConnectionPage(fProjectAreaSelectionPageContext);
			addPage(fProjectAreaSelectionPage);
		}
	}
	
	public void setPostCreationOperation(WorkItemOperation postCreationOperation){
		fPostCreationOperation = postCreationOperation;
	}
}
