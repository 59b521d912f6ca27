/*
 * Dialog that asks for a project's bug tracking options. A BugtraqOptionsArea supplies the fields
 * and a validation status, and each change to that status reruns updateEnablements, which sets the
 * OK button and the title-area message. On OK, the chosen repository and the create-connection
 * flag are copied into fields and the options are written. Callers then read the results through
 * getTeamRepository and isCreateConnection.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PromptForBugtraqPropertiesDialog extends TitleAreaDialog {

	private final IProject project;
	
	private SVNWorkItemAdapter workItemAdapter;
	private BugtraqOptionsArea bugtraqArea;
	private String message;
	/**
	 * Stays true until createContents has built the dialog, which hides validation messages for
	 * the initial, unedited state.
	 */
	private boolean firstTime;
	private ITeamRepository teamRepository;
	private boolean createConnection;

	public PromptForBugtraqPropertiesDialog(Shell parentShell, IProject project, SVNWorkItemAdapter workItemAdapter) {
		super(parentShell);
		this.firstTime = true;
		this.project = project;
		this.workItemAdapter = workItemAdapter;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(SVNRCPMessages.PromptForBugtraqPropertiesDialog_0);
	}

	/**
	 * Create the dialog area with the bug tracking options of the project.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		setTitle(SVNRCPMessages.PromptForBugtraqPropertiesDialog_1);
		// Kept in a field so updateEnablements can restore this default text once validation
		// passes.
		message = SVNRCPMessages.PromptForBugtraqPropertiesDialog_2; 
		setMessage(message);

		Composite composite = new Composite(dialogArea, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label label = new Label(composite, SWT.WRAP);
		label.setText(NLS.bind(SVNRCPMessages.PromptForBugtraqPropertiesDialog_3, project.getName()));
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.widthHint = 400;
		label.setLayoutData(gridData);
				
		bugtraqArea = new BugtraqOptionsArea(composite, project, workItemAdapter, true);
		bugtraqArea.getValidationStatus().addChangeListener(new IChangeListener() {
			public void handleChange(ChangeEvent event) {
				updateEnablements();
			}});
		
		// generate the layout information for the container
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(LayoutConstants2.getGroupMargins())
				.generateLayout(composite);
		// The buttons do not exist yet at this point, so only the message logic takes effect.
		// setOkButtonEnablement ignores the missing button, and createButtonsForButtonBar repeats
		// the call.
		updateEnablements();
		applyDialogFont(dialogArea);
		bugtraqArea.initControls();
		// The area is always enabled here, unlike on the property page, where a check box controls
		// it.
		bugtraqArea.setEnabled(true);
		return dialogArea;		
	}

	private Group createGroup(Composite composite, String name) {
		Group group = new Group(composite, SWT.NONE);
		group.setText(name);
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		group.setLayoutData(gridData);
		return group;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateEnablements();
	}
	

	/**
	 * Update the enablements and the message based on the validation status.
	 */
	protected void updateEnablements() {
		// An error disables OK. Warnings and other non-OK statuses keep OK enabled but show their
		// message and return. An OK status still disables OK while no repository is chosen. A
		// value that is not an IStatus enables OK.
		Object value = bugtraqArea.getValidationStatus().getValue();
		if (value instanceof IStatus) {
			IStatus status = (IStatus) value;
			setOkButtonEnablement(status.getSeverity() != IStatus.ERROR);
			if (!status.isOK()) {
				if (!firstTime)
					setMessage(status.getMessage(), getErrorType(status));
				return;
			} else if (bugtraqArea.getRepository() == null) {
				setOkButtonEnablement(false);
				setMessage(message, IMessageProvider.NONE);
				return;
			} else {
				setMessage(message, IMessageProvider.NONE);
			}
		} else {
			setOkButtonEnablement(true);
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		Control createContents = super.createContents(parent);
		// Once the contents are created, validation messages can be shown
		firstTime = false;
		return createContents;
	}

	private void setOkButtonEnablement(boolean b) {
		// Returns without change when the OK button has not been created yet.
		Button button = getButton(IDialogConstants.OK_ID);
		if (button != null) {
			button.setEnabled(b);
		}
	}

	/**
	 * ERROR and WARNING map directly, and any other severity passed in shows as information.
	 */
	private int getErrorType(IStatus status) {
		if (status.getSeverity() == IStatus.ERROR)
			return IMessageProvider.ERROR;
		if (status.getSeverity() == IStatus.WARNING)
			return IMessageProvider.WARNING;
		return IMessageProvider.INFORMATION;
	}

	protected void okPressed() {
		// The repository and the flag are read before super.okPressed closes the dialog and
		// disposes the area's controls.
		teamRepository = bugtraqArea.getRepository();
		bugtraqArea.updateProperties();
		createConnection = bugtraqArea.isCreateConnection();
		super.okPressed();
	}

	public ITeamRepository getTeamRepository() {
		return teamRepository;
	}
	
	public boolean isCreateConnection() {
		return createConnection;
	}

}
