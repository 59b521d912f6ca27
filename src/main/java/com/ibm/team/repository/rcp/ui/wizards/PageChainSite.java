/*
 * Callbacks letting page chains add pages to a wizard and report page-order changes.
 */
package com.ibm.team.repository.rcp.ui.wizards;

import org.eclipse.jface.wizard.IWizardPage;

public abstract class PageChainSite {
	public abstract void addPage(IWizardPage page);
	public abstract void removePage(IWizardPage page);
	public abstract void pageOrderChanged();
}
