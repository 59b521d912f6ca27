package com.ibm.team.interop.ide.ui.internal;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.rcp.ui.internal.ExternalRepositoryConnectionWorkingCopy;
import com.ibm.team.process.common.IProjectArea;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Defines the properties of a external repository connection that are exposed in the GUI
 */
public class ExternalRepositoryConnectionProperties {	
	/**
	 * The user interface control for the connection's name
	 */
	private Text fNameText;
	/**
	 * A decoration applied to <code>fNameText</code> used to show the permissible (non-empty)
	 * connection name value 
	 */
	private ControlDecoration fNameDecoration;
	/**
	 * The user interface control for the connection's connection information string
	 */
	private Text fConnectionInfoText;
	/**
	 * The user interface control for the user ID
	 */
	private Text fUserIdText;
	/**
	 * The user interface control for the user's password
	 */
	private Text fPasswordText;
	/**
	 * The user interface control for the connection's associated project area
	 */
	private Combo fProjectAreaCombo;
	
	/**
	 * Constructs the object that will define the user interface elements required to edit the defined
	 * properties
	 * 
	 * @param parent  The <code>org.eclipse.swt.widgets.Composite</code> in which the new user 
	 *                interface elements are to be added
	 */
	public ExternalRepositoryConnectionProperties(Composite parent) {
		// Basic container for editable properties
		Composite composite = new Composite(parent,SWT.NONE);
		// Each row is a label in the first column and its control in the second.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		// Connection name property
		Label label = new Label(composite,SWT.NONE);
		label.setText(Messages.ExternalRepositoryConnectionDialog_NAME_LABEL);
		fNameText = new Text(composite,SWT.SINGLE | SWT.BORDER);		
		GridDataFactory.fillDefaults().grab(true,false).applyTo(fNameText);
		fNameDecoration = new ControlDecoration(fNameText,SWT.LEFT | SWT.TOP);
		fNameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		// The required marker stays visible whatever the name holds; this class never hides it.
		fNameDecoration.show();
		// Connection information property
		label = new org.eclipse.swt.widgets.Label(composite,SWT.NONE);
		label.setText(Messages.ExternalRepositoryConnectionDialog_CONNECTION_INFO_LABEL);
		fConnectionInfoText = new Text(composite,SWT.SINGLE | SWT.BORDER);		
		GridDataFactory.fillDefaults().grab(true,false).applyTo(fConnectionInfoText);		
		// User ID property
		label = new org.eclipse.swt.widgets.Label(composite,SWT.NONE);
		label.setText(Messages.ExternalRepositoryConnectionDialog_USER_ID_LABEL);
		fUserIdText = new Text(composite,SWT.SINGLE | SWT.BORDER);		
		GridDataFactory.fillDefaults().grab(true,false).applyTo(fUserIdText);		
		// Password property
		label = new org.eclipse.swt.widgets.Label(composite,SWT.NONE);
		label.setText(Messages.ExternalRepositoryConnectionDialog_PASSWORD_LABEL);
		fPasswordText = new Text(composite,SWT.PASSWORD | SWT.SINGLE | SWT.BORDER);		
		GridDataFactory.fillDefaults().grab(true,false).applyTo(fPasswordText);		
		// Associated project area property
		label = new org.eclipse.swt.widgets.Label(composite,SWT.NONE);
		label.setText(Messages.ExternalRepositoryConnectionProperties_PROJECT_AREA_LABEL);
		label.setToolTipText(Messages.ExternalRepositoryConnectionProperties_PROJECT_AREA_TOOLTIP);
		// READ_ONLY limits the combo to the listed choices, so free text can't name a project
		// area.
		fProjectAreaCombo = new Combo(composite,SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(fProjectAreaCombo);
		//  Outgoing change synchronization check-box
		fOutgoingSyncDisabled = new Button(composite,SWT.CHECK);
		fOutgoingSyncDisabled.setText(Messages.ExternalRepositoryConnectionDialog_DISABLE_OUTGOING_BUTTON_LABEL);
		// Spanning both columns gives the check box its own row instead of taking a single cell.
		GridDataFactory.fillDefaults().grab(true,false).span(2,1).applyTo(fOutgoingSyncDisabled);
	}
	
	/** 
	 * Add the specified modify listener to those user interface controls that correspond
	 * to properties that are required in order to consider the connection fully defined.
	 * 
	 * @param modifyListener  The <code>org.eclipse.swt.events.ModifyListener</code> to add
	 */
	public void addRequiredPropertiesModifyListener(ModifyListener modifyListener) {
		if (modifyListener != null) {
			// Only the name field gets the listener, matching what requiredPropertiesSet checks. A
			// null listener is ignored.
			fNameText.addModifyListener(modifyListener);
		}
	}
	
	/**
	 * Indicates whether all properties that we consider required in order to consider
	 * the connection being defined have been set
	 * 
	 * @return true if all required properties have been set, otherwise false
	 */
	public boolean requiredPropertiesSet() {
		// The name is the only required property. A name made only of spaces still counts as set.
		if ((fNameText.getText() == null) || (fNameText.getText().length() == 0)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Sets all of the values in <code>workingCopy</code> corresponding to the current state of
	 * all of the controls in the associated user interface (the properties)
	 *  
	 * @param workingCopy  The <code>com.ibm.team.interop.rcp.ui.internal.ExternalRepositoryConnectionWorkingCopy</code>
	 *                     to commit
	 */
	public void commit(ExternalRepositoryConnectionWorkingCopy workingCopy) {
		IExternalRepositoryConnection externalConnection = workingCopy.getExternalRepositoryConnection();
		// Empty fields are stored as empty strings, never as null.
		externalConnection.setName(fNameText.getText());
		externalConnection.setConnectionInfo(fConnectionInfoText.getText());
		externalConnection.setUsername(fUserIdText.getText());
		externalConnection.setPassword(fPasswordText.getText());
		externalConnection.setOutgoingSyncDisabled(fOutgoingSyncDisabled.getSelection());
		// The choices are filled only by refresh, so commit relies on refresh having run first.
		IProjectArea selectedProjectArea = WidgetUtil.getComboSelection(fProjectAreaCombo,fProjectAreaChoices);
		externalConnection.setProjectArea(selectedProjectArea);
		// The working copy is updated as well as the connection because refresh reads the
		// selection from workingCopy.getProjectArea(), not from the connection.
		workingCopy.updateProjectArea(selectedProjectArea);
	}
	
	/**
	 * Update all of the controls in the associated user interface to reflect the current state
	 * of the associated external repository connection
	 * 
	 * @param workingCopy The <code>com.ibm.team.interop.rcp.ui.internal.ExternalRepositoryConnectionWorkingCopy</code>
	 *                    to refresh
	 */
	public void refresh(ExternalRepositoryConnectionWorkingCopy workingCopy) {
		IExternalRepositoryConnection externalConnection = workingCopy.getExternalRepositoryConnection();
		// SWT's setText fires modify events, so refreshing also notifies any listener added
		// through addRequiredPropertiesModifyListener.
		fNameText.setText(safeGetText(externalConnection.getName()));
		fConnectionInfoText.setText(safeGetText(externalConnection.getConnectionInfo()));
		fUserIdText.setText(safeGetText(externalConnection.getUsername()));
		fPasswordText.setText(safeGetText(externalConnection.getPassword()));
		fOutgoingSyncDisabled.setSelection(externalConnection.isOutgoingSyncDisabled());
		IProjectArea associatedProjectArea = workingCopy.getProjectArea();
		// The combo is matched by name, so this string must equal one of the labels added below.
		String projectAreaComboSelection = (associatedProjectArea == null ? Messages.ExternalRepositoryConnectionProperties_CHOICE_NONE : associatedProjectArea.getName());
		// The list of choices for the combo is composed of a "none" choice followed by the
		// connected project areas of the working copy
		fProjectAreaChoices.clear();
		// The "none" entry comes first and carries a null object, so it stands for no associated
		// project area.
		fProjectAreaChoices.add(Messages.ExternalRepositoryConnectionProperties_CHOICE_NONE,null,null);
		for (IProjectArea projectArea : workingCopy.getConnectedProjectAreas()) {
			fProjectAreaChoices.add(projectArea.getName(),null,projectArea);
		}
		WidgetUtil.setComboChoices(fProjectAreaCombo,fProjectAreaChoices,false);
		// The selection is matched by display text, so it must be set after the choices are
		// loaded. A null project area maps to the "none" label.
		WidgetUtil.setComboSelection(fProjectAreaCombo,projectAreaComboSelection,fProjectAreaChoices);
		// Only an existing connection that already has a project area is locked; a new connection,
		// or one with no project area, keeps the combo editable. Nothing in this class enables it
		// again.
		if ((associatedProjectArea != null) && !externalConnection.isNewItem()) {
			// If a project area has already been set for an existing external repository connection don't allow the selection to be changed
			fProjectAreaCombo.setEnabled(false);
		}
	}
	
	/*
	 * Return text that is guaranteed to be a non-null string
	 */
	private String safeGetText(String text) {
		// SWT Text.setText rejects null, so a null connection value becomes an empty field.
		return (text == null ? new String() : text);
	}
	
	/**
	 * A choice list for the selection of the project area, where the objects are of type
	 * <code>com.ibm.team.process.common.IProjectArea</code>
	 */
	private WidgetUtil.ComboChoices<IProjectArea> fProjectAreaChoices = new WidgetUtil.ComboChoices<IProjectArea>();
	/**
	 * The user interface control that disables outgoing synchronization for the external
	 * repository connection
	 */
	private Button fOutgoingSyncDisabled;
}
