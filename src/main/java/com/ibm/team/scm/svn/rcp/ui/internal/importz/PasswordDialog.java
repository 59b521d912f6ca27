/*
 * Shows a JFace title-area dialog that asks for a username and password for one repository URL.
 * The two text fields are pre-filled from a Credentials object, and each later edit is written
 * straight back into that same object by modify listeners. The caller therefore reads the entered
 * values from the Credentials it passed in, not from the dialog. An optional error message given
 * at construction is shown in the title area when the dialog area is built.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PasswordDialog extends TitleAreaDialog {

    private final String repositoryURL;
    /**
     * Shared with the caller and changed in place while the user types; the dialog keeps no copy
     * of its own.
     */
    private final Credentials credentials;
    private final String errorMessage;

    protected PasswordDialog(String repositoryURL, Credentials credentials, String errorMessage) {
        // No parent shell is given to the dialog.
        super(null);
        this.repositoryURL = repositoryURL;
        this.credentials = credentials;
        this.errorMessage = errorMessage;
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(SVNRCPMessages.SVNImporter_3);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        // Two columns: labels go in the first and text fields in the second, while the description
        // label spans both.
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).numColumns(2).equalWidth(false).applyTo(composite);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        Label desc = new Label(composite, SWT.WRAP);
        desc.setText(NLS.bind(SVNRCPMessages.SVNImporter_0, repositoryURL));
        GridDataFactory.defaultsFor(desc).grab(true, false).span(2, 1).applyTo(desc);
        
        Label usernameLabel = new Label(composite, SWT.NONE);
        usernameLabel.setText(SVNRCPMessages.SVNImporter_1);
        GridDataFactory.defaultsFor(usernameLabel).grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(usernameLabel);

        final Text usernameText = new Text(composite, SWT.BORDER);
        GridDataFactory.defaultsFor(usernameText).grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(usernameText);
        String username = credentials.getUsername();
        // A null username shows as an empty field; the listener is attached after this setText, so
        // pre-filling does not write back into credentials.
        usernameText.setText(username == null ? "" : username); //$NON-NLS-1$
        usernameText.addModifyListener(new ModifyListener() {public void modifyText(ModifyEvent e) {
            credentials.setUsername(usernameText.getText());
        }});
        
        Label passwordLabel = new Label(composite, SWT.NONE);
        passwordLabel.setText(SVNRCPMessages.SVNImporter_2);
        GridDataFactory.defaultsFor(passwordLabel).grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(passwordLabel);

        final Text passwordText = new Text(composite, SWT.PASSWORD | SWT.BORDER);
        GridDataFactory.defaultsFor(passwordText).grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(passwordText);
        String password = credentials.getPassword();
        // Same as the username field: null becomes empty, and only edits made after this point
        // reach credentials.
        passwordText.setText(password == null ? "" : password); //$NON-NLS-1$
        passwordText.addModifyListener(new ModifyListener() {public void modifyText(ModifyEvent e) {
            credentials.setPassword(passwordText.getText());
        }});

        setTitle(SVNRCPMessages.SVNImporter_3);
        setMessage(NLS.bind(SVNRCPMessages.SVNImporter_0, repositoryURL));
        // Left unset when null, so only the plain message from the line above shows.
        if (errorMessage != null)
            setErrorMessage(errorMessage);
        return composite;
    }


}
