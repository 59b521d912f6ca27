/*
 * Adds a first page for configuring the import input ahead of the shared import pages, and adjusts
 * finishing and navigation around it. The wizard runs with a progress monitor, which the base
 * class's forked runnables at finish report to.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import org.eclipse.jface.wizard.IWizardPage;

public abstract class AbstractImportFromOtherWizard extends AbstractImportWizard {

    private ConfigureImportInputPage configureImportInputPage;

    public AbstractImportFromOtherWizard() {
        super();
        setNeedsProgressMonitor(true);
        setWindowTitle(SCMImportMessages.AbstractImportFromOtherWizard_2);
    }

    @Override
    protected void addPagesAtBeginning() {
        configureImportInputPage = createConfigureImportInputPage();
        addPage(configureImportInputPage);
    }

    protected ConfigureImportInputPage createConfigureImportInputPage() {
        ConfigureImportInputPage page = new ConfigureImportInputPage("CustomizeImportInputPage", //$NON-NLS-1$
                SCMImportMessages.AbstractImportFromOtherWizard_0, getBanner(), getConfiguration());
        page.setDescription(SCMImportMessages.AbstractImportFromOtherWizard_1);
        return page;
    }

    @Override
    public boolean canFinish() {
        // The input page must always be complete. When the configuration does not import into a
        // workspace, the target and processing pages are not required; otherwise the base checks
        // apply.
        if (!configureImportInputPage.isPageComplete()) {
            return false;
        }
        if (!getConfiguration().isImportIntoWorkspace()) {
            return true;
        }
        return super.canFinish();
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page, boolean aboutToShow) {
        // Probing with false keeps the base from copying the repository into the configuration.
        // The call with the caller's flag is made only once the page to return is known.
        IWizardPage nextPage = super.getNextPage(page, false);
        // skip the import input page when importing into a workspace
        if (nextPage == configureImportInputPage && isImportIntoWorkspace()) {
            return getNextPage(configureImportInputPage, aboutToShow);
        }
        if (aboutToShow)
            return super.getNextPage(page,true);
        return nextPage;
    }

    protected boolean isImportIntoWorkspace() {
        return false;
    }
}
