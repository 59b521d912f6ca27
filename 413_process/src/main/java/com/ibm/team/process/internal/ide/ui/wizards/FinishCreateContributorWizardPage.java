/*
 * Shows the last page of the new-user wizard, a single wrapping message label with a title and
 * description, and turns off Next.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Finish page for New User wizard.
 */
public class FinishCreateContributorWizardPage extends AbstractProcessWizardPage {

	/**
	 * Constructs the finish page.
	 */
	public FinishCreateContributorWizardPage() {
		// "finishUser" is the page name that identifies this page inside its wizard.
		super("finishUser"); //$NON-NLS-1$
		setTitle(Messages.FinishCreateContributorWizardPage_1);
		setDescription(Messages.FinishCreateContributorWizardPage_2);
	}

	/**
	 * This is the last page. No next page.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Dialog units must be set up before convertWidthInCharsToPixels is called below.
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NULL);

		// Create layout
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);
		
		setControl(composite);
		
		Label label = new Label(composite, SWT.WRAP);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// A width hint of 60 average characters makes the label wrap at that width instead of
		// stretching to fit its whole text on one line.
		gridData.widthHint = convertWidthInCharsToPixels(60);
		label.setLayoutData(gridData);
		label.setText(Messages.FinishCreateContributorWizardPage_3);
		
		Dialog.applyDialogFont(composite);
	}	
}
