/*
 * A wizard page that hosts a ContributorPart for editing contributor details. The page serves as
 * the part's status handler and supplies its composite. The part is built in createControl from
 * the shared context, so the photo methods, which forward to it, need the page to be created
 * first. setStatus turns a status into the page's error message and completeness.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.rcp.ui.IStatusHandler;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ContributorWizardPage extends AbstractProcessWizardPage implements IStatusHandler {
	
	public static final String NAME = "ContributorPage";
	
	private Composite fContainer;
	
	private ContributorPart  fContributorPart;
	
	public ContributorWizardPage(ContributorWizardContext context) {
		super(NAME);
		
		setTitle(Messages.ContributorWizardPage_1); 
		setDescription(Messages.ContributorWizardPage_2); 
		fWizardContext = context;
	}
	
	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
	
		fContainer = new Composite(parent, 0);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		fContainer.setLayout(layout);
		
		setControl(fContainer);

		// fContainer is assigned above, so getComposite already returns it while the part is being
		// built.
		fContributorPart = new ContributorPart(this, (ContributorWizardContext)fWizardContext);
		
		Dialog.applyDialogFont(fContainer);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Logs in to the context's repository each time the page is shown.
			loginRepository(fWizardContext.fTeamRepository);
		}
	}

	public ContributorPart getContributorPart() {
		return fContributorPart;
	};
	
	public void setPhotoFileFromFilePath(String photoFilePath) {
		fContributorPart.setPhotoFileFromFilePath(photoFilePath);
	}
	
	public void removePhoto() {
		fContributorPart.removePhoto();
	}
	
	protected ContributorWizardContext getWizardContext() {
		return (ContributorWizardContext)fWizardContext;
	}
	
	@Override
	public Composite getComposite() {
		return fContainer;
	}

	@Override
	public void setStatus(IStatus status) {
		// Unlike the selection page, a null status is not accepted here because it is
		// dereferenced. A non-OK status with an empty message clears the error text but still
		// marks the page incomplete.
		if (!status.isOK() && status.getMessage().length() != 0) {
			setErrorMessage(status.getMessage());
		} else {
			setErrorMessage(null);
		}
		setPageComplete(status.isOK());
	}
	
	@Override
	public GridData setButtonLayoutData(Button button) {
		return super.setButtonLayoutData(button);
	}
}
