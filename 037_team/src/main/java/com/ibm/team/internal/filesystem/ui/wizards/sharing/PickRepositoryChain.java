/*
 * Page chain that offers a repository selection page and a repository creation page, and also acts
 * as the factory that hands back the repository the user ended up with. init registers both pages
 * and records whether any repository connections exist. getPageOrder uses that flag and the
 * current selection to show only creation, selection followed by creation, or selection alone.
 * createRepository returns the selected repository, otherwise runs the creation page when it is
 * complete, and otherwise returns null.
 */
package com.ibm.team.internal.filesystem.ui.wizards.sharing;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.process.rcp.ui.RepositorySelectionPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.wizards.PageChain;
import com.ibm.team.repository.rcp.ui.wizards.PageChainSite;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;

public class PickRepositoryChain extends PageChain implements ITeamRepositoryFactory {
	private RepositoryCreationPage repositoryCreationPage;
	private RepositorySelectionPage repositorySelectionPage;
	/**
	 * Set once in init from the connections present then, and not recomputed later.
	 */
	private boolean createOnly = false;
	
	@Override
	public void init(PageChainSite site) {
		super.init(site);

		ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();

		repositoryCreationPage = new RepositoryCreationPage("Jazz Repository", //$NON-NLS-1$
				Messages.PickRepositoryChain_createRepositoryPageDescription);
		repositorySelectionPage = new RepositorySelectionPage("Jazz Repository",
				Messages.PickRepositoryChain_selectJazzRepositoryConnection);

		site.addPage(repositoryCreationPage);
		site.addPage(repositorySelectionPage);

		// With zero known connections there is nothing to select, so the chain shows only the
		// creation page.
		createOnly = (repos.length == 0);

	}

	@Override
	public List<IWizardPage> getPageOrder() {
		if (createOnly) {
			return Collections.singletonList(repositoryCreationPage);
		}

		ITeamRepository repo = null;
		// A page's control is null until it is created, so the selection is queried only after
		// that; before then the order falls to selection followed by creation.
		if (repositorySelectionPage.getControl() != null) {
			repo = repositorySelectionPage.getTeamRepository();
		}

		if (null == repo)  {
			List<IWizardPage> result = NewCollection.arrayList();
			result.add(repositorySelectionPage);
			result.add(repositoryCreationPage);
			return result;
		}

		return Collections.singletonList((IWizardPage) repositorySelectionPage);
	}

	@Override
	public ITeamRepository createRepository(IProgressMonitor monitor) {
		// wizard has not been opened yet
		if (repositorySelectionPage.getControl() == null) {
			return null;
		}

		ITeamRepository result = repositorySelectionPage.getTeamRepository();
		if (result != null) {
			return result;
		}

		// check if the repository creation page has been filled in
		if (repositoryCreationPage.isPageComplete() && repositoryCreationPage.canFlipToNextPage()) {
			// create the repository
			try {
				// Creation runs only when the page reports itself complete and able to advance;
				// the repository is read back from the page afterwards.
				repositoryCreationPage.create();
				ITeamRepository repo = repositoryCreationPage.getTeamRepository();
				return repo;
			}
			catch (Throwable t) {
				if (t instanceof RuntimeException) {
					throw (RuntimeException)t;
				}
				if (t instanceof Error) {
					throw (Error)t;
				}
				StatusUtil.log(this, t);
				return null;
			}
		}
		else {
			return null;
		}
	}

}
