package com.ibm.team.scm.client.importz.ui;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Implemented by wizards that pick the following page themselves, given the current page and a
 * caller flag.
 */
public interface IAdvanceableWizard {
	
    /**
     * Returns the wizard page that should follow the given page in this wizard,
     * or <code>null</code> if there is none.
     * 
	 * @param page
	 *            the current page
	 * @param mayRemovePage
	 *            flag passed on by the caller
	 * @return the next page, or <code>null</code>
	 */
	IWizardPage getNextPage(IWizardPage page, boolean mayRemovePage);

}
