/*
 * Builds a two-column form with a user ID combo and a masked password field, and turns their
 * contents into a UsernameAndPasswordLoginInfo. The combo keeps a history under an instance-scope
 * preference path: plugin node, then this class's name, then "dialog", then "userId". Modify
 * listeners copy widget text into userValue and passwordValue and then call the validation
 * callback. getLoginInfo reads those cached values, not the widgets. populate and clear write to
 * the widgets through setters that skip null values and disposed or missing widgets.
 * createContents must run before the widget-based checks can report anything.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.ILoginInfoUIProvider;
import com.ibm.team.process.rcp.ui.IUIValidationCallback;
import com.ibm.team.process.rcp.ui.Messages;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.Preferences;

public class UserAndPassLoginInfoUIPart implements ILoginInfoUIProvider {
	
	private Preferences dialogPrefs;
	
	private HistoryCombo userIdText;
	private Text passwordText;
	/**
	 * Cached copies of the field text, null until an edit or populate sets them; getLoginInfo
	 * passes them on unchanged.
	 */
	private String userValue = null;
	private String passwordValue = null;
	
	public UserAndPassLoginInfoUIPart() {
		super();
		// The preference node is resolved here, so createContents can hand the combo its "userId"
		// child at once.
		dialogPrefs = getConfigPrefs().node("dialog"); //$NON-NLS-1$
	}

	public Control createContents(Composite parent, IUIValidationCallback validationCallback) {
		Composite userAndPassComposite = new Composite(parent, SWT.NONE);
				
		Label userID = new Label(userAndPassComposite, SWT.NONE);		
		userID.setText(Messages.RepositoryCreationPart_11); 
		
		userIdText= new HistoryCombo(userAndPassComposite, dialogPrefs.node("userId"), false);	 //$NON-NLS-1$
		userIdText.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                // The screen-reader name comes from the label's text at the moment it is asked
                // for, so it tracks any later change to the label.
                e.result = NLS.bind(Messages.UserAndPassLoginInfoUIPart_0, userID.getText()); 
            } 
        });
		
		Label password = new Label(userAndPassComposite, SWT.NONE);
		password.setText(Messages.RepositoryCreationPart_13); 
		passwordText= new Text(userAndPassComposite, SWT.PASSWORD | SWT.SINGLE | SWT.BORDER);
		
		// With two columns the four controls created in order form two rows: label then combo,
		// label then password field.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(userAndPassComposite);
		
		// The required-field marker is shown at all times; it is not tied to the validation
		// result.
		ControlDecoration fUserIdDecoration= new ControlDecoration(userIdText.getControl(), SWT.LEFT | SWT.TOP);
		fUserIdDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
		fUserIdDecoration.show();
		
		userIdText.getCombo().addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				Combo combo= userIdText.getCombo();
				userValue = combo.getText();
				userIdText.addToHistory();
				if (validationCallback != null) {
					validationCallback.validate();
				}
			}}
		);
		passwordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				passwordValue = passwordText.getText();
				if (validationCallback != null) {
					validationCallback.validate();
				}
			}
		});
		
		return userAndPassComposite;
	}

	/**
	 * Since this reads the cached fields, it yields null username or password if neither an edit
	 * nor populate has happened yet.
	 */
	public ILoginInfo2 getLoginInfo() {
		UsernameAndPasswordLoginInfo userAndPass = new UsernameAndPasswordLoginInfo(userValue, passwordValue);
		return userAndPass;
	}
	
	private Preferences getConfigPrefs(){
        IEclipsePreferences prefs = new InstanceScope().getNode("com.ibm.team.process.rcp.ui"); //$NON-NLS-1$
        Preferences edilogPrefs = prefs.node(this.getClass().getName());
    	return edilogPrefs;
    }
	
	/**
	 * Empty text is not null, so a blank user ID still passes here; getValidationStatus is what
	 * rejects it.
	 */
	public boolean isValid() {
		if(userIdText==null || userIdText.getCombo().isDisposed() || userIdText.getCombo().getText()==null)
			return false;
		if(passwordText==null || passwordText.isDisposed() || passwordText.getText()==null)
			return false;
		return true;
	}
	
	public void dispose() {
	}

	/**
	 * A null result means no problem, and a disposed combo also returns null. This expects
	 * createContents to have run, since userIdText is used without a null check. The password is
	 * never checked here.
	 */
	public IStatus getValidationStatus() {
		if (userIdText.getCombo().isDisposed()) {
			return null;
		}
		if (!isUserIdValid()) {
			return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", Messages.RepositoryCreationPart_19); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Whitespace counts as empty: "  " trims to "" of length 0, so the result is false.
	 */
	private boolean isUserIdValid() {
		String userId = userIdText.getCombo().getText();
		
		if( userId.trim().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void populate(ILoginInfo2 loginInfo) {
		populate(loginInfo, true);
	}
	
	/**
	 * loginInfo must be a UsernameAndPasswordLoginInfo, or the cast throws ClassCastException.
	 * With rememberPassword false, a stored "secret" is replaced by "", so the password field is
	 * emptied while the user ID is still filled. A null loginInfo clears both fields.
	 */
	public void populate(ILoginInfo2 loginInfo, boolean rememberPassword) {
		if(loginInfo != null)
		{
			UsernameAndPasswordLoginInfo usernameAndPass = (UsernameAndPasswordLoginInfo)loginInfo;
			userValue = usernameAndPass.getUsername();
			String storedPassword = usernameAndPass.getPassword();
			passwordValue = rememberPassword ? storedPassword : ""; //$NON-NLS-1$

			setUserIdTextValue(userValue);
			setPasswordTextValue(passwordValue);

		}
		else {
			clear();
		}
			
	}
	
	public void clear() {		
		setUserIdTextValue("");             //$NON-NLS-1$
		setPasswordTextValue(""); //$NON-NLS-1$
		
	}

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	 /**
     * set the value of the userIdText field, but don't do it if widget's disposed (and userIdText is not null), or if the
     * value is null
     * 
     * @param String value the value to set
     */
    private void setUserIdTextValue(String value) {
        boolean comboIsValid = ((userIdText != null) && (!userIdText.getCombo().isDisposed()));
        if ((value != null) && comboIsValid) {
            userIdText.getCombo().setText(value);
        }
    }

    /**
     * set the value of the passwordText field, but don't do it if widget's disposed (and passwordText is not null), or if
     * the value is null
     * 
     * @param String value the value to set
     */
    private void setPasswordTextValue(String value) {
        boolean passwordTextIsValid = ((passwordText != null) && (!passwordText.isDisposed()));
        if ((value != null) && passwordTextIsValid) {
            passwordText.setText(value);
        }
    }

}
