/*
 * Builds the join-stream wizard flow from four pages: workspace name, repository, visibility and
 * components to add. init must run first to create the pages and register them with the site;
 * setInputs then supplies the seed data and the collaborate flag. getPageOrder pushes the seed
 * data into the pages and decides which pages appear each time it is called. The remaining getters
 * read the user's choices back from the pages, and getJoinOperation bundles them into one
 * JoinOperation.
 */
package com.ibm.team.internal.filesystem.ui.wizards.join;

import com.ibm.team.filesystem.ui.operations.JoinOperation;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.wizards.newworkspace.NewWorkspaceVisibilityPage;
import com.ibm.team.internal.filesystem.ui.wizards.newworkspace.SelectRepositoryPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.wizards.PageChain;
import com.ibm.team.repository.rcp.ui.wizards.PageChainSite;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Page chain for joining a stream to a new workspace
 */
public class JoinStreamChain extends PageChain {

	// Current wizard info
	private JoinWorkspaceNamePage workspaceNamePage;
	private JoinComponentsToAddPage componentsToAddPage;
	private SelectRepositoryPage selectRepositoryPage;
	private NewWorkspaceSeedData seedData;
	private ITeamRepository initialRepo;
	private boolean loadWorkspace = true;
	private NewWorkspaceVisibilityPage visibilityPage;
	/**
	 * When true the repository page is never placed in the flow, and getRepository falls back to
	 * the seed data's repository.
	 */
	private boolean forceRepo;
	private IReadScope defaultScope;

	/**
	 * Set through setInputs; together with forceRepo it decides whether the repository page is
	 * shown.
	 */
	private boolean collaborate;

	public JoinStreamChain(ITeamRepository initialRepo, boolean loadWorkspace, boolean forceRepo, IReadScope defaultScope) {
		this.initialRepo = initialRepo;
		this.loadWorkspace = loadWorkspace;
		this.forceRepo = forceRepo;
		this.defaultScope = defaultScope;
	}

	@Override
	public void init(PageChainSite site) {
		workspaceNamePage = new JoinWorkspaceNamePage();
		site.addPage(workspaceNamePage);

		selectRepositoryPage = new SelectRepositoryPage(initialRepo);
		site.addPage(selectRepositoryPage);

		visibilityPage = new NewWorkspaceVisibilityPage(initialRepo, defaultScope);
		site.addPage(visibilityPage);

		componentsToAddPage = new JoinComponentsToAddPage();
		// Set before the page has controls; the page keeps the flag and applies it to its checkbox
		// once that is created.
		componentsToAddPage.setLoadWorkspace(loadWorkspace);
		site.addPage(componentsToAddPage);

		super.init(site);
	}

	public List<IWizardPage> getPageOrder() {
		// Rebuilt on every call. For example, with forceRepo false, collaborate true and a
		// non-null component list the order is name, repository, visibility, components; with
		// forceRepo true it drops to three pages.
		List<IWizardPage> result = NewCollection.arrayList();

		workspaceNamePage.setInputs(seedData);
		result.add(workspaceNamePage);

		if (!forceRepo && collaborate) {
			selectRepositoryPage.setInputs(seedData);
			result.add(selectRepositoryPage);
		}

		// A repository picked on the repository page takes precedence; the visibility page gets
		// input only when some repository is known.
		ITeamRepository selectRepository = getRepository();
		if (selectRepository != null) {
			visibilityPage.setInput(selectRepository, seedData.getReadScope());
		}
		result.add(visibilityPage);

		// The components page is added only when the seed data supplies a list; a null list leaves
		// it out of the flow.
		List<WorkspaceComponentWrapper> wcw = workspaceNamePage.getAvailableComponents();
		if (wcw != null) {
			componentsToAddPage.setAvailableComponents(wcw);
			result.add(componentsToAddPage);
		}
		return result;
	}

	public void setInputs(NewWorkspaceSeedData seedData, boolean collaborate) {
		this.seedData = seedData;
		this.collaborate = collaborate;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// Get info from pages
	// /////////////////////////////////////////////////////////////////////////////

	public JoinOperation getJoinOperation(UIContext context) {
		// Without a stream there is nothing to join, so the method throws IllegalStateException.
		// It passes both the selected repository and the seed data's repository, plus the checked
		// component items and the all-chosen flag.
		if (workspaceNamePage.getStream() != null) {
			return new JoinOperation(context.getShell(), selectRepositoryPage.getRepository(), seedData.getTeamRepository(), ItemId.forItem(workspaceNamePage.getStream()),
					workspaceNamePage.getWorkspaceName(), workspaceNamePage.getWorkspaceDescription(), visibilityPage.getReadScope(), WorkspaceUtil.getItems(componentsToAddPage.getComponentsToAdd()), componentsToAddPage.isAllComponentsChosen(),componentsToAddPage.getLoadWorkspace());
			
		}
		throw new IllegalStateException();
	}

	public String getWorkspaceName() {
		return workspaceNamePage.getWorkspaceName();
	}

	public String getWorkspaceDescription() {
		return workspaceNamePage.getWorkspaceDescription();
	}
	
	public String getDefaultComponentName() {
		return workspaceNamePage.getDefaultComponentName();
	}

	public boolean shouldCreateDefaultComponent() {
		return workspaceNamePage.shouldCreateDefaultComponent();
	}

	public ITeamRepository getRepository() {
		// The repository page may have no selection, for instance when it was left out of the
		// flow; the seed data's repository is then used.
		ITeamRepository repository = selectRepositoryPage.getRepository();
		if (repository != null) {
			return repository;
		}
		return seedData.getTeamRepository();
	}
	
	public IReadScope getReadScope() {
		return visibilityPage.getReadScope();
	}
}
