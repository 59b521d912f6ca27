/*
 * Page chain over a fixed list of pages copied at construction; init adds each page to the wizard
 * through the site before recording the site.
 */
package com.ibm.team.repository.rcp.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

class SimplePageChain extends PageChain {

	private ArrayList<IWizardPage> pages = new ArrayList<IWizardPage>();

	public SimplePageChain(List<IWizardPage> pages) {
		this.pages.addAll(pages);
	}

	@Override
	public void init(PageChainSite site) {
		for (IWizardPage next : pages) {
			site.addPage(next);
		}
		super.init(site);
	}

	@Override
    public List<IWizardPage> getPageOrder() {
	    return pages;
    }
	
	

}
