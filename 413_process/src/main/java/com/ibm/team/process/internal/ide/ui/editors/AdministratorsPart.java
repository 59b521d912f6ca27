/*
 * A contributor list part for administrators that adds its own buttons and wizards. Add opens a
 * wizard for choosing existing contributors, and Create opens a wizard for creating a new
 * contributor. Both wizards work on the cached team repository and the contributors working copy
 * inherited from ContributorListPart, and each opens as a dialog on the workbench window's shell.
 * Button labels and the accessible name come from localized messages.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.internal.ide.ui.wizards.ContributorCreationWizard;
import com.ibm.team.process.internal.ide.ui.wizards.ContributorEditWizard;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AdministratorsPart extends ContributorListPart {

	public AdministratorsPart(String partId, int visibleEntries) {
		super(partId, visibleEntries, "useAdminThumbnailViewer"); //$NON-NLS-1$
	}
	
	protected void handleAdd() {		
		// Perform an add
		IWorkbenchPage page = getSite().getWorkbenchPage();
		// The last argument is a help context id. The same working copy is passed in, so
		// contributors chosen in the wizard go into the list this part shows.
		ContributorEditWizard wizard = new ContributorEditWizard(fCachedTeamRepository, fContributorsWorkingCopy, false, "com.ibm.team.process.ide.ui.csh_add_member"); //$NON-NLS-1$
		wizard.setWindowTitle(Messages.AdministratorsPart_0); 
		wizard.setTitle(Messages.AdministratorsPart_1); 
		wizard.setDescription(Messages.AdministratorsPart_2); 
		wizard.init(page.getWorkbenchWindow().getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(page.getWorkbenchWindow().getShell(), wizard);				
		dialog.create();
		Shell shell = dialog.getShell();
		// The width is at least 500 pixels, and the height is recomputed for that width. For
		// example, a preferred width of 380 gives a width of 500 with a matching height.
		Point preferred = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.setSize(shell.computeSize(Math.max(500, preferred.x), SWT.DEFAULT));
		dialog.open();		
	}
	
	protected void handleCreate() {
		// Perform a create
		IWorkbenchPage page = getSite().getWorkbenchPage();
		ContributorCreationWizard wizard = new ContributorCreationWizard(fCachedTeamRepository, fContributorsWorkingCopy, false, "com.ibm.team.process.ide.ui.csh_create_member"); //$NON-NLS-1$
		wizard.init(page.getWorkbenchWindow().getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(page.getWorkbenchWindow().getShell(), wizard);
		dialog.create();
		// Unlike Add, this dialog is packed and then given a fixed height of 500 pixels, with a
		// width of at least 500.
		dialog.getShell().pack();
		dialog.getShell().setSize(Math.max(500, dialog.getShell().getSize().x), 500);
		dialog.open();					
	}

	protected String getAccessibleName() {
		return Messages.AdministratorsPart_1;
	}

	protected IButtonFactory createButtonFactory() {
		// Supplies the add, create and remove buttons, each a toolkit button with a localized
		// label.
		return new IButtonFactory() {

			public Button createAddButton(FormToolkit toolkit,
					Composite toolbar, int style) {
				return toolkit.createButton(toolbar, Messages.AdministratorsPart_3, style); 
			}

			public Button createCreateButton(FormToolkit toolkit,
					Composite toolbar, int style) {
				return toolkit.createButton(toolbar, Messages.AdministratorsPart_4, style); 
			}

			public Button createRemoveButton(FormToolkit toolkit,
					Composite toolbar, int style) {
				return toolkit.createButton(toolbar, Messages.AdministratorsPart_5, style); 
			}			
		};
	}
}
