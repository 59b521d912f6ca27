/*
 * Dialog with three radio buttons for choosing load, deploy, or load and deploy. selectionValue
 * starts from the value passed in and is matched case-insensitively against the three constants to
 * pre-select a button. It is then replaced by whichever button's listener fires last and is handed
 * back through getSchedulePropertyValue.
 */
package com.ibm.team.enterprise.deployment.internal.ui.editors;

import com.ibm.team.build.ui.properties.AbstractSchedulePropertyDialog;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Schedule property dialog for choosing between load, deploy, or load and deploy.
 * 
 */
public class DeployTypeSchedulePropertyDialog extends AbstractSchedulePropertyDialog {
	
	/**
	 * The constructor overwrites this initial value with the caller's value.
	 */
	private String selectionValue = LOAD_VALUE;
	public static String LOAD_VALUE = "loadMain"; //$NON-NLS-1$
	public static String DEPLOY_VALUE = "deployMain"; //$NON-NLS-1$
	public static String LOADDEPLOY_VALUE = ""; //$NON-NLS-1$
	
	private Button loadButton;
	private Button deployButton;
	private Button loadAndDeployButton;
	
	protected DeployTypeSchedulePropertyDialog(Shell parentShell, String initialSelectionValue) {
		super(parentShell);
		
		// If the value matches none of the three constants, no radio button starts checked, and
		// this value is returned unless the user picks one.
		selectionValue = initialSelectionValue;
	}

	@Override
	protected void createScheduleDialogArea(Composite parent) {
		Label actionLabel = new Label(parent, SWT.NONE);
		// Spanning three columns of the parent's grid puts each control on a row of its own.
		GridDataFactory.fillDefaults().span(3, 1).applyTo(actionLabel);
		actionLabel.setText(Messages.DeployTypeSchedulePropertyDialog_DIALOGMESSAGE_LABEL);
		
		loadButton = new Button(parent, SWT.RADIO);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(loadButton);
		loadButton.setText(Messages.DeployTypeSchedulePropertyDialog_LOADBUTTON_LABEL);
		loadButton.setSelection(selectionValue.equalsIgnoreCase(LOAD_VALUE));
		loadButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectionValue = LOAD_VALUE;
			}
		});
		
		deployButton = new Button(parent, SWT.RADIO);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(deployButton);
		deployButton.setText(Messages.DeployTypeSchedulePropertyDialog_DEPLOYBUTTON_LABEL);
		deployButton.setSelection(selectionValue.equalsIgnoreCase(DEPLOY_VALUE));
		deployButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectionValue= DEPLOY_VALUE;
			}
		});
		
		loadAndDeployButton = new Button(parent, SWT.RADIO);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(loadAndDeployButton);
		loadAndDeployButton.setText(Messages.DeployTypeSchedulePropertyDialog_LOADDEPLOYBUTTON_LABEL);
		loadAndDeployButton.setSelection(selectionValue.equalsIgnoreCase(LOADDEPLOY_VALUE));
		loadAndDeployButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectionValue = LOADDEPLOY_VALUE;
			}
		});
		
	}

	@Override
	protected String getScheduleDialogHelpId() {
		return ""; //$NON-NLS-1$
	}

	@Override
	protected String getSchedulePropertyEditorTitle() {
		return Messages.DeployTypeSchedulePropertyDialog_DIALOG_TITLE;
	}


    @Override
    protected void okPressed() {
        // Only records OK and closes the dialog. selectionValue is already current, so
        // getSchedulePropertyValue can still be read after the dialog closes.
        setReturnCode(OK);
        close();
    }

	/**
	 * Returns one of the three constants, or the initial value if the user made no choice.
	 */
	@Override
	public String getSchedulePropertyValue() {
		return selectionValue;
	}

}
