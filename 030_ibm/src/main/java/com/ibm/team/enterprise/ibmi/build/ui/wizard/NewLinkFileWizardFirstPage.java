/*
 * Builds the first wizard page, which collects an IBM i connection (host, user ID, password) and
 * the program or service program to link. Every text field and radio button calls validate, which
 * checks the fields locally and sets the page's error message and completion state. testSettings
 * runs validate first and only then opens an AS400 connection. It validates the sign-on and uses
 * IFSFile to check that the temporary library, the object library and the object exist under
 * /QSYS.LIB. The getters trim the input and upper-case the names, and the protected setters let a
 * subclass fill the page, but only after createControl has built the widgets.
 */
package com.ibm.team.enterprise.ibmi.build.ui.wizard;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ExtendedIOException;
import com.ibm.as400.access.IFSFile;
import com.ibm.team.internal.enterprise.ibmi.build.ui.nls.Messages;
import com.ibm.teami.filesystem.common.validators.IBMiLibraryValidator;

import java.io.IOException;
import java.net.UnknownHostException;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NewLinkFileWizardFirstPage extends WizardPage {

	public NewLinkFileWizardFirstPage(String pageName) {
		super(pageName);
		// The page starts incomplete; validate is what marks it complete once the required fields
		// pass.
		setPageComplete(false);
	}

	protected Text hostName;
	protected Text userId;
	protected Text password;
	protected Text libraryName;
	protected Text objectName;
	protected Text tempLibrary;
	
	protected Button pgmButton;
	protected Button srvpgmButton;
	
	/**
	 * Set by the radio buttons or setType; it stays null until one of them runs, and getType
	 * returns it unchanged.
	 */
	protected TYPE type;
	
	/**
	 * Stacks the connection group above the object group in one column, clears any earlier
	 * message, and registers context help on the parent using getContextHelpId, so a subclass can
	 * supply its own topic.
	 */
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite subGroup = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		subGroup.setLayout(layout);
		subGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL));

		createSystemInfoGroup(subGroup);
		createObjectInfoGroup(subGroup);

		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());
	}
	
	/**
	 * Runs the local checks and, only if they pass, contacts the system in this order: sign-on,
	 * temporary library, object library, object. It stops at the first failure with a specific
	 * error message and returns true only when every step passes. For example, library MYLIB,
	 * object MYPGM and type PGM look up MYPGM.PGM in /QSYS.LIB/MYLIB.LIB.
	 */
	public boolean testSettings(){
		if(validate(false)){
			try{
				AS400 connection = new AS400(getHostName(), getUserId(), getPassword());
				
				try{
					// Sign-on is checked before any file lookup so that bad credentials or an
					// unknown host get their own message instead of a generic I/O error.
					connection.validateSignon();
				} catch (AS400SecurityException exc){
					setErrorMessage(Messages.NewLinkFileWizardFirstPage_ErrorInvalidCredentials);
					return false;
				} catch (UnknownHostException exc){
					setErrorMessage(NLS.bind(Messages.NewLinkFileWizardFirstPage_ErrorUnknownHost, getHostName()));
					return false;
				}

				// Any type other than PGM, including null, maps to the service program suffix.
				String suffix = (getType() == TYPE.PGM ? ".PGM" : ".SRVPGM"); //$NON-NLS-1$ //$NON-NLS-2$

				// A library is looked up as an object named NAME.LIB inside the QSYS.LIB directory
				// of the integrated file system.
				IFSFile ifsFile = new IFSFile(connection, "/QSYS.LIB", getTemporaryLibraryName() + ".LIB"); //$NON-NLS-1$ //$NON-NLS-2$
				if(!ifsFile.exists()){
					setErrorMessage(NLS.bind(Messages.NewLinkFileWizardFirstPage_ErrorTempLibraryNotFound, getTemporaryLibraryName()));
					return false;
				}
				
				ifsFile = new IFSFile(connection, "/QSYS.LIB", getLibraryName() + ".LIB"); //$NON-NLS-1$ //$NON-NLS-2$
				if(!ifsFile.exists()){
					setErrorMessage(NLS.bind(Messages.NewLinkFileWizardFirstPage_ErrorLibraryNotFound, getLibraryName()));
					return false;
				}
				
				ifsFile = new IFSFile(connection, "/QSYS.LIB/"+ getLibraryName()+ ".LIB", getObjectName() + suffix); //$NON-NLS-1$ //$NON-NLS-2$
				if(!ifsFile.exists()){
					if(getType() == TYPE.PGM){
						setErrorMessage(NLS.bind(Messages.NewLinkFileWizardFirstPage_ErrorPGMNotFound, getObjectName()));
						return false;
					} else {
						setErrorMessage(NLS.bind(Messages.NewLinkFileWizardFirstPage_ErrorSRVPGMNotFound, getObjectName()));
						return false;
					}
				}
				
				setMessage(null);
				return true;
			} catch (IOException e) {
				// An ExtendedIOException whose message contains the temporary library name,
				// compared without regard to case, is reported as that library being unwritable.
				// Any other I/O failure shows the generic message with the exception text
				// appended.
				if(e instanceof ExtendedIOException && e.getMessage().toUpperCase().contains(getTemporaryLibraryName().toUpperCase())){
					setErrorMessage(NLS.bind(Messages.NewLinkFileWizardFirstPage_ErrorTempLibUnwritable, getTemporaryLibraryName()));
				} else {
					e.printStackTrace();
					setErrorMessage(Messages.NewLinkFileWizardFirstPage_ErrorUnknown + e.getMessage());
				}
				return false;
			}
		}
		return false;
	}
	

	/**
	 * Builds a two-column group of label and text pairs for host, user ID and password, with the
	 * password input masked. Each field revalidates the page on every change.
	 */
	private final void createSystemInfoGroup(Composite subGroup) {
		Label label;

		Group typeGroup = new Group(subGroup, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		typeGroup.setLayout(layout);
		typeGroup.setText(Messages.NewLinkFileWizardFirstPage_ConnectionGroupTitle);
		typeGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL));
		label = new Label(typeGroup, SWT.NONE);
		label.setText(Messages.NewLinkFileWizardFirstPage_HostName);
		hostName = new Text(typeGroup, SWT.SINGLE | SWT.BORDER);
		hostName.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL));
		hostName.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				validate(false);
			}

		});

		label = new Label(typeGroup, SWT.NONE);
		label.setText(Messages.NewLinkFileWizardFirstPage_UserID);
		userId = new Text(typeGroup, SWT.SINGLE | SWT.BORDER);
		userId.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL));
		userId.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				validate(false);
			}

		});

		label = new Label(typeGroup, SWT.NONE);
		label.setText(Messages.NewLinkFileWizardFirstPage_Password);
		password = new Text(typeGroup, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		password.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL));
		password.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				validate(false);
			}

		});
	}

	/**
	 * Builds a three-column group for the temporary library, the object library, the object name
	 * and the two object type radio buttons.
	 */
	private final void createObjectInfoGroup(Composite subGroup) {
		Label label;

		Group typeGroup = new Group(subGroup, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		typeGroup.setLayout(layout);
		typeGroup.setText(Messages.NewLinkFileWizardFirstPage_ObjectGroupTitle);
		typeGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL));

		GridData gridData = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL);

		label = new Label(typeGroup, SWT.NONE);
		label.setText(Messages.NewLinkFileWizardFirstPage_TemporaryLibraryName);
		tempLibrary = new Text(typeGroup, SWT.SINGLE | SWT.BORDER);
		tempLibrary.setLayoutData(gridData);
		tempLibrary.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				validate(false);
			}

		});

		label = new Label(typeGroup, SWT.NONE);
		label.setText(Messages.NewLinkFileWizardFirstPage_LibraryName);
		libraryName = new Text(typeGroup, SWT.SINGLE | SWT.BORDER);
		gridData.horizontalSpan = 2;
		libraryName.setLayoutData(gridData);
		libraryName.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				validate(false);
			}

		});

		label = new Label(typeGroup, SWT.NONE);
		label.setText(Messages.NewLinkFileWizardFirstPage_ObjectName);
		objectName = new Text(typeGroup, SWT.SINGLE | SWT.BORDER);
		objectName.setLayoutData(gridData);
		objectName.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				validate(false);
			}

		});
		
		label = new Label(typeGroup, SWT.NONE);
		label.setText(Messages.NewLinkFileWizardFirstPage_ObjectType);
		pgmButton = new Button(typeGroup, SWT.RADIO);
		pgmButton.setText("*PGM"); //$NON-NLS-1$
		// Each radio button revalidates and records its own type. Both buttons share a parent, so
		// SWT keeps only one of them selected.
		pgmButton.addSelectionListener(new SelectionListener() {
		
			public void widgetSelected(SelectionEvent e) {
				validate(false);
				type = TYPE.PGM;
			}
		
			public void widgetDefaultSelected(SelectionEvent e) {
		
			}
	
		});
		srvpgmButton = new Button(typeGroup, SWT.RADIO);
		srvpgmButton.setText("*SRVPGM"); //$NON-NLS-1$
		srvpgmButton.addSelectionListener(new SelectionListener() {
	
			public void widgetSelected(SelectionEvent e) {
				validate(false);
				type = TYPE.SRVPGM;
			}
	
			public void widgetDefaultSelected(SelectionEvent e) {
	
			}
	
		});
		
	}

	/**
	 * Checks the fields without contacting the system, in a fixed order so that only the first
	 * problem is reported: object library name format, temporary library name format, required
	 * fields, then object type. The temporary library is not among the required fields. The page
	 * is complete exactly when no problem is found, and the return value matches.
	 */
	private boolean validate(boolean suppressErrorMessage) {
		String errorMessage = null;

		// An empty name skips the format check; an empty object library is then caught by the
		// required-field check below.
		if(!(libraryName.getText().equals("")) &&  //$NON-NLS-1$
				!IBMiLibraryValidator.isValidLibraryName(libraryName.getText().trim())){
			errorMessage = NLS.bind(Messages.NewLinkFileWizardFirstPage_ERROR_LIB_NAME_CONFORMANCE, libraryName.getText().trim());
		} else if(!(tempLibrary.getText().equals("")) &&  //$NON-NLS-1$
				!IBMiLibraryValidator.isValidLibraryName(tempLibrary.getText().trim())){
			errorMessage = NLS.bind(Messages.NewLinkFileWizardFirstPage_ERROR_LIB_NAME_CONFORMANCE, tempLibrary.getText().trim());
		} else if(hostName.getText().equals("") //$NON-NLS-1$
				|| userId.getText().equals("") || password.getText().equals("") //$NON-NLS-1$ //$NON-NLS-2$
				|| libraryName.getText().equals("") || objectName.getText().equals("")){//$NON-NLS-1$ //$NON-NLS-2$
			errorMessage = Messages.NewLinkFileWizardFirstPage_ErrorAllFieldsRequired;
		} else if(!pgmButton.getSelection() && !srvpgmButton.getSelection()){
			errorMessage = Messages.NewLinkFileWizardFirstPage_ErrorObjectTypeRequired;
		}

		// In both branches the page's error message ends up equal to errorMessage, which is null
		// when nothing was found.
		if(errorMessage == null && !suppressErrorMessage){
			this.setErrorMessage(null);
		} else {
			this.setErrorMessage(errorMessage);
		}
		
		setPageComplete(errorMessage == null);
		if(errorMessage == null){
			return true;
		}
		return false;
	}
	
	/**
	 * Subclasses override this to point the page at a different help topic.
	 */
	protected String getContextHelpId(){
		return "com.ibm.team.build.ui.wizard_newLinkFile"; //$NON-NLS-1$
	}

	/**
	 * The host is only trimmed, while the user ID and the names below are also upper-cased. The
	 * password is returned exactly as typed.
	 */
	public String getHostName() {
		return hostName.getText().trim();
	}

	public String getUserId() {
		return userId.getText().toUpperCase().trim();
	}

	public String getPassword() {
		return password.getText();
	}

	public String getLibraryName() {
		return libraryName.getText().toUpperCase().trim();
	}
	
	public String getTemporaryLibraryName(){
		return tempLibrary.getText().toUpperCase().trim();
	}

	public String getObjectName() {
		return objectName.getText().toUpperCase().trim();
	}
	
	public TYPE getType(){
		return type;
	}
	
	/**
	 * The setters apply the same trimming and upper-casing as the getters. Each one sets its text
	 * field, which fires that field's modify listener and so revalidates the page. A null argument
	 * throws NullPointerException.
	 */
	protected void setHostName(String name){
		hostName.setText(name.trim());
	}
	
	protected void setUserId(String id){
		userId.setText(id.toUpperCase().trim());
	}
	
	protected void setLibraryName(String name){
		libraryName.setText(name.toUpperCase().trim());
	}
	
	protected void setTemporaryLibraryName(String name){
		tempLibrary.setText(name.toUpperCase().trim());
	}

	protected void setObjectName(String name){
		objectName.setText(name.toUpperCase().trim());
	}
	
	/**
	 * A programmatic setSelection does not fire the selection listener, so the type is stored
	 * directly here. A null type selects neither button.
	 */
	protected void setType(TYPE type){
		this.type = type;
		if(type == TYPE.PGM){
			pgmButton.setSelection(true);
		} else if (type == TYPE.SRVPGM){
			srvpgmButton.setSelection(true);
		}
	}
	
	/**
	 * The two object kinds the page can link: a program and a service program.
	 */
	protected enum TYPE {PGM, SRVPGM};
}
