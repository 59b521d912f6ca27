/*
 * Provides an SWT preference control for a Jabber account, adding a server text field with a
 * required-field decoration to the user id, password and resource fields that the base class
 * creates. Edits to the server field set fServerSet and call handleSettingsChanged. validateInput
 * then turns the trimmed field values into an IStatus and switches each field decoration between
 * the required and error images. getAccountInfo reads the fields into a new JabberAccountInfo, and
 * setAccountInfo writes one back, filling the server only when it passes isValidServer.
 */
package com.ibm.team.collaboration.internal.jabber.ui.preference;

import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.internal.jabber.core.provider.JabberAccountInfo;
import com.ibm.team.collaboration.internal.jabber.ui.JabberMessages;
import com.ibm.team.collaboration.ui.preference.CollaborationAccountControlConfiguration;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class JabberAccountControl extends AbstractJabberAccountControl {

	Text fServerField;
	ControlDecoration fServerDecoration;

	/**
	 * Accepts the localized JabberAccountControl_12 text as is, and otherwise only dot-separated
	 * labels of lowercase letters, digits and hyphens. For example, "a-b.c1" passes, while "A.b",
	 * "a..b" and ".a" fail.
	 */
	static final boolean isValidServer(String server) {
		Assert.isNotNull(server);
		// Trimming here means surrounding spaces never cause a rejection.
		server = server.trim();

		if (JabberMessages.JabberAccountControl_12.equals(server)){
			return true;
		}

		Pattern pattern = Pattern.compile("[a-z0-9-]+(\\.[a-z0-9-]+)*"); //$NON-NLS-1$
		return pattern.matcher(server).matches();
	}

	/**
	 * Stays false until the user edits the server field, so validateInput reports a missing server
	 * only after the field has been touched.
	 */
	boolean fServerSet = false;

	JabberAccountControl(Composite parent, ICollaborationAccountListener listener,
			CollaborationAccountControlConfiguration configuration) {
		super(parent, listener, configuration);
	}

	protected void createAccountControls() {
		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				// Only edits to the server field set the flag, but every edit triggers
				// revalidation through handleSettingsChanged.
				if (event.widget == fServerField) {
					fServerSet = true;
				}
				handleSettingsChanged();
			}
		};

		// Server.
		Group accountGroup = new Group(fComposite, SWT.NONE);
		accountGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		accountGroup.setText(JabberMessages.JabberAccountControl_2);
		accountGroup.setLayout(new GridLayout(2, false));

		Label serverLabel = new Label(accountGroup, SWT.NONE);
		serverLabel.setText(JabberMessages.JabberAccountControl_3);

		fServerField = new Text(accountGroup, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalIndent = 4;
		fServerField.setLayoutData(gridData);
		fServerField.addModifyListener(listener);

		FieldDecorationRegistry registry = FieldDecorationRegistry.getDefault();
		fServerDecoration = new ControlDecoration(fServerField, SWT.TOP | SWT.LEFT);
		fServerDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		// The required image is the initial state. validateInput later swaps it for the error
		// image and back.
		fServerDecoration.show();

		this.configureTraversal(null, fServerField);
	}

	protected void createAuthenticationControls() {
		super.createAuthenticationControls();
		// The base creation runs first so that fUserIdField exists before it is passed to
		// configureTraversal together with the server field.
		this.configureTraversal(fServerField, fUserIdField);
	}

	public CollaborationAccountInfo getAccountInfo() {
		// Gather current info from fields
		String server = this.fServerField.getText().trim();
		String user = this.fUserIdField.getText().trim();
		String password = this.fPasswordField.getText().trim();
		String resource = this.fResourceField.getText().trim();

		JabberAccountInfo accountInfo = new JabberAccountInfo(getCurrentIdentity(), server, user, password, resource, false,
				true);

		return accountInfo;
	}

	/**
	 * Returns without effect once the composite is missing or disposed. Info of any other type is
	 * ignored.
	 */
	public void setAccountInfo(CollaborationAccountInfo accountInfo) {
		if (fComposite == null || fComposite.isDisposed()) {
			return;
		}
		if (accountInfo instanceof JabberAccountInfo) {
			final String server = accountInfo.getServer().toString();
			// An invalid server leaves the field's current text in place, while the remaining
			// fields are still filled by the base class.
			if (JabberAccountControl.isValidServer(server)) {
				this.fServerField.setText(server);
			}
			super.setAccountInfo(accountInfo);
		}
	}

	protected IStatus validateInput() {
		IStatus status = null;
		boolean complete = true;

		// Compute current settings.
		String serverName = fServerField.getText().trim();
		String user = fUserIdField.getText().trim();
		String password = fPasswordField.getText().trim();
		String resource = fResourceField.getText().trim();

		boolean server = false;
		boolean username = false;
		boolean passwordError = false;

		// Validate server name
		if (serverName.length() == 0) {
			// An untouched empty server marks the input incomplete without an error. After an edit
			// it becomes an error.
			if (fServerSet) {
				status = new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.ui", JabberMessages.JabberAccountControl_8); //$NON-NLS-1$
				server = true;
			}
			complete = false;
		} else if (!isValidServer(serverName)) {
			status = new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.ui", JabberMessages.JabberAccountControl_9); //$NON-NLS-1$
			server = true;
			complete = false;
		}

		// Validate username.
		if (user.length() == 0) {			
			if (fUserIdSet){
				status = new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.ui", JabberMessages.JabberAccountControl_11); //$NON-NLS-1$
				username = true;
				complete = false;
			}
		}

		if (password.length() == 0) {
			if (fPasswordSet) {
				// A password error never replaces an earlier server or user error message, though
				// its decoration still turns to the error image.
				if (status==null){
					status = new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.ui", JabberMessages.JabberAccountControl_0); //$NON-NLS-1$
				}
				passwordError = true;
			}
			complete = false;
		}

		// Validate resource.
		if (resource.length() != 0) {
			try {
				// The resource is checked by building a URI from a fixed user and server prefix. A
				// resource containing a space, for example, throws and overrides any earlier
				// message.
				new URI("user@server/" + resource); //$NON-NLS-1$
			} catch (URISyntaxException e) {
				status = new Status(IStatus.ERROR, "com.ibm.team.collaboration.jabber.rcp.ui", JabberMessages.JabberAccountControl_15); //$NON-NLS-1$
			}
		}

		FieldDecorationRegistry registry = FieldDecorationRegistry.getDefault();
		if (server) {
			fServerDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		} else {
			fServerDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		}
		
		if (username) {
			fUserIdDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		} else {
			fUserIdDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		}

		if (passwordError) {
			fPasswordDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		} else {
			fPasswordDecoration.setImage(registry.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		}

		if (status == null) {
			if (complete) {
				status = Status.OK_STATUS;
			} else {
				// Incomplete but error-free input still has OK severity. The code 1 and the empty
				// message distinguish it from OK_STATUS.
				status = new Status(IStatus.OK, "com.ibm.team.collaboration.jabber.rcp.ui", 1, "", null); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return status;
	}
}
