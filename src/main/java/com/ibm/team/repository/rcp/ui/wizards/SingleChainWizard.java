/*
 * Chained wizard driven by one page chain: the chain's pages are registered when the wizard adds
 * its pages, the order comes from the chain, and finishing returns the supplied callback's result.
 */
package com.ibm.team.repository.rcp.ui.wizards;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

class SingleChainWizard extends ChainedWizard {

	private PageChain chain;
	private IRunnableWithResult<Boolean> finishRunnable;

	public SingleChainWizard(PageChain chain, IRunnableWithResult<Boolean> onFinish) {
		this.chain = chain;
		this.finishRunnable = onFinish;
	}
	
	@Override
	public void addPages() {
		super.addPages();
		chain.init(getPageChainSite());
	}

	@Override
    public List<IWizardPage> getPageOrder() {
		return chain.getPageOrder();
    }

	@Override
	public boolean performFinish() {		
		return finishRunnable.run();
	}

}
