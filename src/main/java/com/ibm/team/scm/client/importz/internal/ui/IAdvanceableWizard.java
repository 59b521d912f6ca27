package com.ibm.team.scm.client.importz.internal.ui;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Lets a wizard page ask its wizard which page comes next.
 */
public interface IAdvanceableWizard {

    /**
     * Returns the wizard page that follows the given page.
     * 
     * @param page
     *            the wizard page
     * @param next
     *            a flag passed on by the caller
     * 
     * @return the following page
     */
    public IWizardPage getNextPage(IWizardPage page, boolean next);
}
