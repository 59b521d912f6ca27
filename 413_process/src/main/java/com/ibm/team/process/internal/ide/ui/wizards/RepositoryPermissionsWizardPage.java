/*
 * Hosts RepositoryPermissionsPart as a wizard page and acts as its status handler. createControl
 * builds the container the part draws into. Each time the page becomes visible, it puts the user's
 * name in the description, logs in the context repository and reloads the part. setStatus turns
 * the part's status into the page's error message and its completion flag.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.rcp.ui.IStatusHandler;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for setting external system permissions.
 */
public class RepositoryPermissionsWizardPage extends AbstractProcessWizardPage implements IStatusHandler {

	public static final String NAME= "SystemPermissionsPage"; //$NON-NLS-1$
	private final boolean fEdit;
	
	private RepositoryPermissionsPart fPart;
	
	public RepositoryPermissionsWizardPage(ContributorWizardContext context, boolean edit) {
		super(NAME);
		setTitle(Messages.RepositoryPermissionsWizardPage_1);
		setDescription(Messages.RepositoryPermissionsWizardPage_2);
		fWizardContext= context;
		fEdit= edit;
	}

	public void createControl(Composite parent) {
		final Composite container = new Composite(parent, SWT.NULL);
		// Must precede creating the part, because the part's constructor gets this control through
		// getComposite.
		setControl(container);
		initializeDialogUnits(parent);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		fPart = new RepositoryPermissionsPart(this, getWizardContext());
	}
	
	private void initialize() {
		loginRepository(fWizardContext.fTeamRepository);
		fPart.initialize();
	}
	
	public void setVisible(boolean visible) {
		if (visible) {
			// In edit mode the name comes from the existing contributor, otherwise from the name
			// entered in the wizard. With neither, a generic description is shown.
			String userName = fEdit ? getWizardContext().fContributor.getName() : fWizardContext.fName;
		if (userName == null)
			setDescription(Messages.RepositoryPermissionsWizardPage_3);
		else
			setDescription(NLS.bind(Messages.RepositoryPermissionsWizardPage_4, userName));
		
			initialize();
			// Refreshes the wizard buttons after initialize may have changed the page's
			// completion.
			getWizard().getContainer().updateButtons();
		}
		
		super.setVisible(visible);
	}
	
	protected ContributorWizardContext getWizardContext() {
		return (ContributorWizardContext)fWizardContext;
	}
	
	public Composite getComposite() {
		return (Composite)getControl();
	}

	/**
	 * Sets a status on the page
	 * 
	 * @param status status to be set
	 */
	public void setStatus(IStatus status) {
		// A status with an empty message clears the error line instead of showing a blank error.
		if (status == null || status.isOK() || status.getMessage().length() == 0)
			setErrorMessage(null);
		else
			setErrorMessage(status.getMessage());

		// The page is complete only when the status is OK and the part has published its change
		// map to the context.
		setPageComplete((status == null || status.isOK()) && getWizardContext().fModifiedSystemPermissions != null);
	}
	
	@Override
	public GridData setButtonLayoutData(Button button) {
		return super.setButtonLayoutData(button);
	}
	public RepositoryPermissionsPart getPart() {
		return fPart;
	}
}
