/*
 * Builds a wizard page chain for picking a baseline of a component, with a component-selection
 * page in front when no component was supplied. `init` must run before `getPageOrder` or
 * `getBaseline`, because it creates the pages these methods read. `getPageOrder` recomputes which
 * pages appear from the current component choice and hands the chosen repository, component and
 * both workspaces to the baseline page. `getBaseline` turns the baseline page's pick into a
 * namespace and returns it only when it is a baseline namespace.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.wizards.PageChain;
import com.ibm.team.repository.rcp.ui.wizards.PageChainSite;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

public class PickBaselineChain extends PageChain {

	private IWorkspaceHandle workspace1;
	private IWorkspaceHandle workspace2;
	private IComponentHandle component;
	private ComponentSelectionPage selectComponentPage;
	private AddComponentFromBaselinePage2 baselinePage;
	private ITeamRepository repo;
	private String baselinePageDescription = Messages.PickBaselineChain_pickBaselinePageDescription;
	
	public PickBaselineChain(ITeamRepository repo, IWorkspaceHandle workspace1, IWorkspaceHandle workspace2, IComponentHandle component) {
		this.repo = repo;
		this.workspace1 = workspace1;
		this.workspace2 = workspace2;
		this.component = component;
	}
	
	/**
	 * The stored text is copied onto the baseline page at the moment `init` creates that page.
	 */
	public void setBaselinePageDescription(String newDescription) {
		baselinePageDescription = newDescription;
	}
	
	@Override
	public void init(PageChainSite site) {
		super.init(site);
		// A null component means the user must choose one first, so the selection page goes ahead
		// of the baseline page.
		if (component == null) {
			selectComponentPage = new ComponentSelectionPage(repo);
			selectComponentPage.setDescription(Messages.PickBaselineChain_selectComponentPageDescription);
			site.addPage(selectComponentPage);
		}
		baselinePage = new AddComponentFromBaselinePage2();
		baselinePage.setDescription(baselinePageDescription);
		site.addPage(baselinePage);
	}

	public List<IWizardPage> getPageOrder() {
		ArrayList<IWizardPage> result = new ArrayList<IWizardPage>();
		IComponentHandle selectedComponent = component;
		ITeamRepository contextRepo = repo;
		// When the selection page exists, its current selection replaces the constructor's
		// component, and a different repository chosen there also replaces the `repo` field, so
		// later calls compare against the latest choice.
		if (selectComponentPage != null) {
			result.add(selectComponentPage);
			selectedComponent = selectComponentPage.getSelection();
			if (!repo.equals(selectComponentPage.getRepository())) {
				repo = contextRepo = selectComponentPage.getRepository();
			}
		}
		// The baseline page is left out until a component is known; for example, before anything
		// is selected the order holds only the selection page.
		if (selectedComponent != null) {
			baselinePage.setContext(contextRepo, selectedComponent, workspace1, workspace2);
			result.add(baselinePage);
		}
		return result;
	}
	
	public BaselineNamespace getBaseline() {
		// Any namespace that is not a `BaselineNamespace`, including none, yields null.
		ItemNamespace namespace = WrapperUtil.getNamespaceFor(baselinePage.getBaseline());
		if (namespace instanceof BaselineNamespace)
			return (BaselineNamespace) namespace;
		return null;
	}
}
