/*
 * Wizard base for imports from another SCM system that puts an import-options page before the
 * inherited team place and contributor mapping pages. The inherited addPages calls
 * addPagesAtBeginning only after the configuration exists, so the options page can be bound to it.
 * Finishing first stores the page's values and validates the configuration. Navigation can skip
 * the options page when isImportIntoWorkspace reports true.
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;

/**
 * Base wizard for importing from an existing SCM system.
 * 
 */
public abstract class AbstractImportFromOtherWizard extends AbstractImportWizard {

    private static final String CUSTOMIZE_IMPORT_PAGE_TITLE = SCMImportMessages.AbstractImportFromOtherWizard_0;
    private static final String CUSTOMIZE_IMPORT_PAGE_DESCRIPTION = SCMImportMessages.AbstractImportFromOtherWizard_1;

    private ConfigureImportPage configureImportPage;

    public AbstractImportFromOtherWizard() {
        super();
        setNeedsProgressMonitor(true);
        setWindowTitle(SCMImportMessages.AbstractImportFromOtherWizard_2);
    }

    protected void addPagesAtBeginning() {
        configureImportPage = createConfigureImportPage();
        addPage(configureImportPage);
    }

    /**
     * Create the page for configuring the import options.
     * @return ConfigureImportPage
     */
    protected ConfigureImportPage createConfigureImportPage() {
        ConfigureImportPage page = new ConfigureImportPage("CustomizeImportPage", //$NON-NLS-1$
                CUSTOMIZE_IMPORT_PAGE_TITLE, getBanner(), getConfiguration());
        page.setDescription(CUSTOMIZE_IMPORT_PAGE_DESCRIPTION);
        return page;
    }

    public boolean canFinish() {
        // The options page must be complete in every case; when the configuration does not import
        // into the workspace, no target is needed, so the inherited team place page check is
        // skipped.
        if (!configureImportPage.isPageComplete()) {
            return false;
        }
        if (!getConfiguration().isImportIntoWorkspace()) {
            return true;
        }
        return super.canFinish();
    }

    protected boolean aboutToFinish() {
        // Values are stored before validation so validateState sees what the user last entered; an
        // ERROR blocks finishing, while a WARNING asks the user and blocks only if they decline.
        configureImportPage.storeValues();
        ImportConfiguration configuration = getConfiguration();
        IStatus status = configuration.validateState();
        if (status.getSeverity() == IStatus.ERROR) {
            ImportLoggingHelper.displayError(SCMImportMessages.AbstractImportFromOtherWizard_4, status.getMessage());
            return false;
        } else if (status.getSeverity() == IStatus.WARNING) {
            if (!MessageDialog.openQuestion(getShell(), SCMImportMessages.AbstractImportFromOtherWizard_5,
                    NLS.bind(SCMImportMessages.AbstractImportFromOtherWizard_6, status.getMessage()))) {
                return false;
            }
        }
        return super.aboutToFinish();
    }

    public IWizardPage getNextPage(IWizardPage page, boolean aboutToShow) {
        // This probes with aboutToShow false so the inherited method does not yet copy the
        // repository into the configuration; only a real navigation repeats the call with true.
        IWizardPage nextPage = super.getNextPage(page, false);
        //  skip the configure page when importing into the workspace
        if (nextPage == configureImportPage && isImportIntoWorkspace()) {
            return getNextPage(configureImportPage, aboutToShow);
        } else if (aboutToShow) {
            return super.getNextPage(page, true);
        } else {
            return nextPage;
        }
    }

    /**
     * This hook is false here, so the options page is never skipped unless a subclass overrides
     * it.
     */
    protected boolean isImportIntoWorkspace() {
        return false;
    }
}
