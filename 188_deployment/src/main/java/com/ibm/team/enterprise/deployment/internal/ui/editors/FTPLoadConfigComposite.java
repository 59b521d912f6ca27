package com.ibm.team.enterprise.deployment.internal.ui.editors;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * A composite that presents FTP configuration options specifically <br/>
 */
public class FTPLoadConfigComposite extends AbstractLoadConfigComposite {

	// UI elements --------------------------------------------------

	private Label hostNameLabel;
	private Text hostNameField;

	private Label userIdLabel;
	private Text userIdField;

	private Label passwordLabel;
	private Text passwordField;


	/**
	 * Creates the composite.
	 * @param parent
	 * @param editor
	 * @param toolkit
	 */
	public FTPLoadConfigComposite(Composite parent, AbstractConfigurationElementEditor editor, FormToolkit toolkit) {
		super(parent, editor, toolkit);

		// Two columns, so each label sits beside its field. The rows are hostname, user id, then
		// password file.
		setLayout(getTableWrapLayout(2));

		// hostname row
		hostNameLabel = toolkit.createLabel(this, Messages.DeploymentConfigurationEditor_TEXT_HOSTNAME);
		hostNameLabel.setLayoutData(new TableWrapData());
		hostNameField = toolkit.createText(this, ""); //$NON-NLS-1$
		// FILL_GRAB lets the field take the rest of the second column's width.
		TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB);
		hostNameField.setLayoutData(data);
		// The key names the property this field is bound to. Changing it changes which property is
		// shown and saved.
		bind(hostNameField, "team.deploy.common.load.ftp.hostname"); //$NON-NLS-1$

		// userid row
		userIdLabel = toolkit.createLabel(this, Messages.DeploymentConfigurationEditor_TEXT_USERID);
		userIdLabel.setLayoutData(new TableWrapData());
		userIdField = toolkit.createText(this, ""); //$NON-NLS-1$
		userIdField.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		bind(userIdField, "team.deploy.common.load.ftp.userid"); //$NON-NLS-1$

		// password row
		passwordLabel = toolkit.createLabel(this, Messages.DeploymentConfigurationEditor_TEXT_PASSWORDFILE);
		passwordLabel.setLayoutData(new TableWrapData());
		passwordField = toolkit.createText(this, ""); //$NON-NLS-1$
		passwordField.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		// This field is bound to a password file property, not to a password itself, matching its
		// label.
		bind(passwordField, "team.deploy.common.load.ftp.passwordFile"); //$NON-NLS-1$

	}


	/*
	 * Load the properties into the composite elements.
	 * @see com.ibm.team.enterprise.deployment.internal.ui.editors.AbstractLoadConfigComposite#setProperties(java.lang.String[][])
	 */
	@Override
	public void setProperties(String[][] properties){
		// Adds nothing to the superclass behaviour.
		super.setProperties(properties);
	}

	/**
	 * Set the hostname property value, but only if it is empty. This allows the UI to default
	 * a reasonable value for the hostname.
	 * @param hostname the default hostname value
	 */
	public void setHostName(String hostname) {

		// if no host name set, default it
		if (hostNameField.getText().trim().equals("")) { //$NON-NLS-1$
			// Only an empty or whitespace-only field counts as unset, so a host the user entered
			// is never overwritten.
			setValue(hostNameField, hostname);
		}

	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.deployment.internal.ui.editors.AbstractLoadConfigComposite#clearErrorMessages()
	 */
	@Override
	public void clearErrorMessages() {

		// remove error messages
		editor.removeMessage(hostNameField, hostNameField);
		// Each message is keyed by its own field, matching the keys used in validate.
		editor.removeMessage(userIdField, userIdField);
		editor.removeMessage(passwordField, passwordField);

	}

	/*
	 * Validate the load properties.
	 * @see com.ibm.team.enterprise.deployment.internal.ui.editors.AbstractLoadConfigComposite#validate()
	 */
	@Override
	public boolean validate() {

		// All three fields are checked even after one fails, so every missing value gets its own
		// message in a single pass.
		boolean isValid = true;

		// validate hostname
		if (hostNameField.getText().trim().length() == 0) {
			editor.addErrorMessage(hostNameField, Messages.FTP_HOSTNAME_MISSING_ERROR_MESSAGE, hostNameField);
			isValid = false;
		} else {
			// Clearing on success removes a message left by an earlier failed validation.
			editor.removeMessage(hostNameField, hostNameField);
		}

		// validate user id
		if (userIdField.getText().trim().length() == 0) {
			editor.addErrorMessage(userIdField, Messages.FTP_USERID_MISSING_ERROR_MESSAGE, userIdField);
			isValid = false;
		} else {
			editor.removeMessage(userIdField,userIdField);
		}

		// validate password
		if (passwordField.getText().trim().length() == 0) {
			editor.addErrorMessage(passwordField, Messages.FTP_PASSWORD_MISSING_ERROR_MESSAGE, passwordField);
			isValid = false;
		} else {
			editor.removeMessage(passwordField,passwordField);
		}

		return isValid;
	}

}
