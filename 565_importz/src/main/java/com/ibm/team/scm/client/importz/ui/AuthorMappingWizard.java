/*
 * Single-page wizard that shows the author mapping page in during-import mode and, on finish,
 * records that page's mappings into the import data. It requests a progress monitor because the
 * page runs its admin check through the container.
 */
package com.ibm.team.scm.client.importz.ui;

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
		this.isAdmin = isAdmin;
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		authorMappingPage = createAuthorMappingPage();
		addPage(authorMappingPage);
	}

	private Author2ContributorMappingPage createAuthorMappingPage() {
		Author2ContributorMappingPage page = new Author2ContributorMappingPage("Author2ContributorPage", null, configuration, true, isAdmin); //$NON-NLS-1$
		
		return page;
	}

	@Override
	public boolean performFinish() {
		((ImportData)importData).recordMappingsFrom(authorMappingPage.getAuthorMappings());
		return true;
	}
}
