/*
 * Import wizard with three pages that share one ProjectsModel: a main page, a problems page and a
 * dependencies page. Navigation skips the problems page in both directions when it reports no
 * data. Finishing imports the model's result with the wizard container as runnable context and no
 * callback, so the operation may fork unless a hook requires a synchronous import.
 */
package com.ibm.team.projects.ui.importer.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ExternalProjectsImportWizard extends Wizard implements IImportWizard {
	
	private static final String WINDOW_TITLE = "Import External Projects";
	
	private ProjectsModel model;
	
	private ImportWizardMainPage mainPage;
	private ImportWizardProblemsPage conflictPage;
	private ImportWizardDependenciesPage depsPage;

	public ExternalProjectsImportWizard() {
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		model = new ProjectsModel();
		
		mainPage = new ImportWizardMainPage(model);
		addPage(mainPage);
		
		conflictPage = new ImportWizardProblemsPage(model);
		addPage(conflictPage);
		
		depsPage = new ImportWizardDependenciesPage(model);
		addPage(depsPage);
		
		setNeedsProgressMonitor(true);
		
		setWindowTitle(WINDOW_TITLE);
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == mainPage) {
			if (conflictPage.hasData()) {
				return conflictPage;
			}
			else {
				return depsPage;
			}
		}
		else {
			return super.getNextPage(page);
		}
	}
	
	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		if (page == depsPage) {
			return conflictPage.hasData() ? conflictPage : mainPage;
		}
		else {
			return super.getPreviousPage(page);
		}
	}
	
	@Override
	public boolean performFinish() {
		// Errors are shown in a dialog while a cancel stays silent; in either case finish returns
		// false and the wizard stays open.
		IStatus status = ExternalProjectsImportUtils.importProjects(model.getResult(), getContainer(), null, null);
		
		if (!status.isOK() && status.getSeverity() != IStatus.CANCEL) {
			ErrorDialog.openError(getShell(), status.getMessage(), null, status);
		}
		
		return status.isOK();
	}
}
