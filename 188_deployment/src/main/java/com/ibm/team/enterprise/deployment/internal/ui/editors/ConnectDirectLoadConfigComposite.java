/*
 * Form for load settings on two sides: a description label spans a two-column layout above a
 * packaging group and a deployment group. Each group starts with a check box that, when checked,
 * disables that group's credential fields. Every check box and text field is bound to a property
 * id, so the base class loads values into it and reports its edits. setProperties runs the base
 * load first and then derives the enabled state of both groups from the loaded check box values.
 */
package com.ibm.team.enterprise.deployment.internal.ui.editors;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * ConnectDirectLoadConfigComposite
 */
public class ConnectDirectLoadConfigComposite extends AbstractLoadConfigComposite {

	/**
	 * The p-prefixed fields sit in the deployment group and the s-prefixed ones in the packaging
	 * group.
	 */
	private Text pHostNameField;
	private Text pApiPortField;
	private Text pUserIdField;
	private Text pPasswordField;

	private Text sNodeNameField;
	private Text sUserIdField;
	private Text sPasswordField;

	private Button useBuildAgentAuthCheckPackaging;
	private Button useBuildAgentAuthCheckDeployment;
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the parent of this composite
	 */
	public ConnectDirectLoadConfigComposite(Composite parent, AbstractConfigurationElementEditor editor, FormToolkit toolkit) {
		super(parent, editor, toolkit);
		
		// Two columns let the packaging and deployment groups sit side by side under the
		// description.
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 15;
		setLayout(layout);
	

		Label descLabel = 
			toolkit.createLabel(this, Messages.ConnectDirectLoadConfigComposite_CONNECTDIRECT_LOAD_METHOD_DESCRIPTION);
		TableWrapData layoutData = new TableWrapData();
		// A colspan of 2 stretches the description across both columns, so the two groups start on
		// the next row.
		layoutData.colspan = 2;
		descLabel.setLayoutData(layoutData);


		// --------------------------------------------------------------------------------------------------------------------
		// Packaging system
		
		final Group packagingGroup = new Group(this, SWT.NONE);
		packagingGroup.setText(Messages.ConnectDirectLoadConfigComposite_PACKAGING_SYSTEM_LABEL);
		// FILL_GRAB in both directions lets the group fill its cell and take up extra space.
		packagingGroup.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout packagingGroupLayout = new TableWrapLayout();
		packagingGroupLayout.numColumns = 2;
		packagingGroup.setLayout(packagingGroupLayout);
		
		
		// "use build agent auth info"-checkbox
		useBuildAgentAuthCheckPackaging = 
			toolkit.createButton(packagingGroup, Messages.ConnectDirectLoadConfigComposite_USE_PACKAGE_BUILD_AGENT_AUTH_CHECKBOX_TEXT, SWT.CHECK);
		TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB);
		data.colspan = 2;
		useBuildAgentAuthCheckPackaging.setLayoutData(data);

		// This listener is registered alongside the one that bind adds below. On a click, this one
		// toggles the packaging fields, while bind's listener reports the new value.
		useBuildAgentAuthCheckPackaging.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				enableFieldsPackaging(!useBuildAgentAuthCheckPackaging.getSelection());
			}
		});
		bind(useBuildAgentAuthCheckPackaging, "team.deploy.common.load.cd.packaging.useBuildAgentSettings"); //$NON-NLS-1$
		
		// node name
		toolkit.createLabel(packagingGroup, Messages.ConnectDirectLoadConfigComposite_NODE_NAME_LABEL);
		sNodeNameField = toolkit.createText(packagingGroup, ""); //$NON-NLS-1$
		sNodeNameField.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE));
		// Each text field follows the same pattern: a label, a text field filling the second
		// column, then bind with its property id.
		bind(sNodeNameField, "team.deploy.common.load.cd.nodeName"); //$NON-NLS-1$

		// user name
		toolkit.createLabel(packagingGroup, Messages.ConnectDirectLoadConfigComposite_USER_ID_LABEL);
		sUserIdField = toolkit.createText(packagingGroup, ""); //$NON-NLS-1$
		sUserIdField.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE));
		bind(sUserIdField, "team.deploy.common.load.cd.remoteUserId"); //$NON-NLS-1$

		// password
		toolkit.createLabel(packagingGroup, Messages.ConnectDirectLoadConfigComposite_PASSWORD_LABEL);
		// SWT.PASSWORD masks the typed characters, but the value still travels as plain text
		// through setValue and the change listeners.
		sPasswordField = toolkit.createText(packagingGroup, "", SWT.PASSWORD); //$NON-NLS-1$
		sPasswordField.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE));
		bind(sPasswordField, "team.deploy.common.load.cd.remotePassword"); //$NON-NLS-1$

		
		
		// --------------------------------------------------------------------------------------------------------------------
		// Deployment system
		final Group deploymentGroup = new Group(this, SWT.NONE);
		deploymentGroup.setText(Messages.ConnectDirectLoadConfigComposite_DEPLOYMENT_SYSTEM_LABEL);
		deploymentGroup.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout deploymentGroupLayout = new TableWrapLayout();
		deploymentGroupLayout.numColumns = 2;
		deploymentGroup.setLayout(deploymentGroupLayout);
		
		// "use build agent auth info"-checkbox
		useBuildAgentAuthCheckDeployment = 
			toolkit.createButton(deploymentGroup, Messages.ConnectDirectLoadConfigComposite_USE_DEPLOYMENT_BUILD_AGENT_AUTH_CHECKBOX_TEXT, SWT.CHECK);
		// A fresh TableWrapData is created here instead of reusing the packaging one, so each
		// check box has its own layout data.
		data = new TableWrapData(TableWrapData.FILL_GRAB);
		data.colspan = 2;
		useBuildAgentAuthCheckDeployment.setLayoutData(data);
		
		useBuildAgentAuthCheckDeployment.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				enableFieldsDeployment(!useBuildAgentAuthCheckDeployment.getSelection());
			}
		});
		bind(useBuildAgentAuthCheckDeployment, "team.deploy.common.load.cd.deployment.useBuildAgentSettings"); //$NON-NLS-1$
		
		// local IP
		toolkit.createLabel(deploymentGroup, Messages.ConnectDirectLoadConfigComposite_HOST_NAME_LABEL);
		// The field named for the host name is bound to the localIp property.
		pHostNameField = toolkit.createText(deploymentGroup, ""); //$NON-NLS-1$
		pHostNameField.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE));
		bind(pHostNameField, "team.deploy.common.load.cd.localIp"); //$NON-NLS-1$

		// local port
		toolkit.createLabel(deploymentGroup, Messages.ConnectDirectLoadConfigComposite_API_PORT_LABEL);
		// The port is a free text field, and its text is passed on as typed.
		pApiPortField = toolkit.createText(deploymentGroup, ""); //$NON-NLS-1$
		pApiPortField.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE));
		bind(pApiPortField, "team.deploy.common.load.cd.localPort"); //$NON-NLS-1$

		// user name
		toolkit.createLabel(deploymentGroup, Messages.ConnectDirectLoadConfigComposite_USER_ID_LABEL);
		pUserIdField = toolkit.createText(deploymentGroup, ""); //$NON-NLS-1$
		pUserIdField.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE));
		bind(pUserIdField, "team.deploy.common.load.cd.localUserId"); //$NON-NLS-1$

		// password
		toolkit.createLabel(deploymentGroup, Messages.ConnectDirectLoadConfigComposite_PASSWORD_LABEL);
		pPasswordField = toolkit.createText(deploymentGroup, "", SWT.PASSWORD); //$NON-NLS-1$
		pPasswordField.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE));
		bind(pPasswordField, "team.deploy.common.load.cd.localPassword"); //$NON-NLS-1$
	}


	/**
	 * Passing false greys out the node, user and password fields while the packaging check box is
	 * checked.
	 */
	private void enableFieldsPackaging(boolean value) {
		sNodeNameField.setEnabled(value);
		sUserIdField.setEnabled(value);
		sPasswordField.setEnabled(value);
	}

	/**
	 * Works the same way as the packaging case, for the four deployment fields.
	 */
	private void enableFieldsDeployment(boolean value) {
		pHostNameField.setEnabled(value);
		pApiPortField.setEnabled(value);
		pUserIdField.setEnabled(value);
		pPasswordField.setEnabled(value);
	} 
	
	public void setProperties(final String[][] properties) {
		// The base load must run first. Button.setSelection raises no selection event, so the
		// check box listeners never see loaded values and the enabled state has to be derived
		// here. Loading "true" into a check box therefore disables its group's fields.
		super.setProperties(properties);
		enableFieldsPackaging(!useBuildAgentAuthCheckPackaging.getSelection());
		enableFieldsDeployment(!useBuildAgentAuthCheckDeployment.getSelection());
	}


	/**
	 * The form shows no error messages, so there is nothing to clear.
	 */
	public void clearErrorMessages() {
		// NOP
		
	}

}
