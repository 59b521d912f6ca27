/*
 * Page chain that joins its sub-chains' page orders in the order the sub-chains were added.
 */
package com.ibm.team.repository.rcp.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

public class UnionChain extends PageChain {

	private List<PageChain> subChains = new ArrayList<PageChain>();
	
	/**
	 * A chain added after init gets the same site at once, and then the wizard is told that the
	 * order changed.
	 */
	public void addSubChain(PageChain chain) {
		subChains.add(chain);
		if (isInitialized()) {
			chain.init(getSite());
			getSite().pageOrderChanged();
		}
	}

	public void removeSubChain(PageChain chain) {
		subChains.remove(chain);
		if (isInitialized())
			getSite().pageOrderChanged();
	}
	
	public void init(PageChainSite site) {
		super.init(site);
		for (PageChain next : subChains) {
			next.init(site);
		}
	}

	/**
	 * Rebuilt on each call: sub-chains [A, B] and [C] give [A, B, C].
	 */
	public List<IWizardPage> getPageOrder() {
		ArrayList<IWizardPage> result = new ArrayList<IWizardPage>();
		for (PageChain next : subChains) {
			result.addAll(next.getPageOrder());
		}
		return result;
	}

}
