package com.ibm.team.repository.rcp.ui.wizards;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Class representing a sequence of wizard pages
 * that have been added to a wizard.
 */
public abstract class PageChain {
	
	private PageChainSite site;

	/**
	 * Subclasses that override init must call super.init; isInitialized and getSite depend on the
	 * stored site.
	 */
	public void init(PageChainSite site) {
		this.site = site;
	}
	
	protected final boolean isInitialized() {
		if (site != null) return true;
		return false;
	}
	
	protected final PageChainSite getSite() {
		return site;
	}

	public abstract List<IWizardPage> getPageOrder();
}
