/*
 * Wraps the author mapping page in a one-page wizard in import mode (duringImport true), with
 * admin rights supplied by the caller. On finish it records the page's mappings into the given
 * import data. That collection is empty unless the entered-mappings option was selected.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.spi.ImportData;

import org.eclipse.jface.wizard.Wizard;

public class AuthorMappingWizard extends Wizard {

    private final ImportConfiguration configuration;
    private final IImportData importData;
    private Author2ContributorMappingPage authorMappingPage;
    private final boolean isAdmin;

    public AuthorMappingWizard(ImportConfiguration configuration, IImportData importData, boolean isAdmin) {
        this.configuration = configuration;
        this.importData = importData;
        this.isAdmin= isAdmin;
        // The page's permission check runs through the container with progress, so the wizard
        // dialog needs a progress monitor.
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        authorMappingPage = createAuthorMappingPage();
        addPage(authorMappingPage);
    }

    private Author2ContributorMappingPage createAuthorMappingPage() {
        Author2ContributorMappingPage authorMappingPage = new Author2ContributorMappingPage(
                "Author2ContributorPage", null, configuration, true, isAdmin); //$NON-NLS-1$
        return authorMappingPage;

    }

    @Override
    public boolean performFinish() {
        // The cast requires importData to be an ImportData instance. The method always returns
        // true, so the wizard closes after the mappings are recorded.
        ImportOperation.recordAuthorMappings(authorMappingPage.getAuthorMappings(), (ImportData)importData);
        return true;
    }

}
