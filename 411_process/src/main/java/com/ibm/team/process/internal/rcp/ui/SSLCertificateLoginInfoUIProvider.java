/*
 * Builds and validates the login fields for certificate authentication: a certificate-file combo
 * with remembered history, a browse button and a password field. Modify listeners copy the widget
 * text into two string fields and trigger the optional validation callback; getLoginInfo and the
 * validity checks read only those fields. populate and clear push values back into the widgets,
 * and those modify listeners then refresh the fields.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.ILoginInfoUIProvider;
import com.ibm.team.process.rcp.ui.IUIValidationCallback;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;
import com.ibm.team.repository.client.login.SSLCertificateLoginInfo;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.Preferences;

/**
 * SSLCertificateLoginInfoUIProvider generates and validates the ui
 * that's shown for Certificate based authentication.
 * </p>
 * 
 */
public class SSLCertificateLoginInfoUIProvider implements
		ILoginInfoUIProvider {

	/**
	 * Evaluated at construction; history is stored under the plugin's instance node, then the
	 * class name, then "dialog", then "certificateLocation".
	 */
	private Preferences dialogPrefs = getConfigPrefs().node("dialog"); //$NON-NLS-1$
	
	private HistoryCombo certificateLocation;
	
	/**
	 * Null until the user edits the combo or populate runs; the validity checks guard against
	 * that.
	 */
	private String certificateLocationValue;

	private String passwordValue;

	private Text password;

	private Preferences getConfigPrefs() {
		final IEclipsePreferences prefs = new InstanceScope().getNode( "com.ibm.team.process.rcp.ui" ); //$NON-NLS-1$
		Preferences edilogPrefs = prefs.node(this.getClass().getName());
		return edilogPrefs;
	}
	
	@Override
	public Control createContents(Composite parent, final IUIValidationCallback validationCallback) {

		Composite main = new Composite(parent, SWT.NONE);

		Label lblCertificateLocation = new Label(main, SWT.NONE);
		lblCertificateLocation
				.setText(Messages.SSLCertificateLoginInfoUIProvider_0);
		certificateLocation = new HistoryCombo(main,dialogPrefs.node("certificateLocation"), false); //$NON-NLS-1$
		certificateLocation.getCombo().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				certificateLocationValue = certificateLocation.getCombo().getText();
				// Runs on every text change, including those caused by browse and populate.
				certificateLocation.addToHistory();
				if (validationCallback != null) {
					validationCallback.validate();
				}
			}
		});
		
		Button browse = new Button(main,SWT.PUSH);
		browse.setText(Messages.SSLCertificateLoginInfoUIProvider_1);
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog (Display.getCurrent().getActiveShell());
				dialog.setFilterExtensions(new String[]{"*.p12"}); //$NON-NLS-1$
				dialog.setText(Messages.SSLCertificateLoginInfoUIProvider_2);
				String location = dialog.open();
				if (location != null) {
					// Setting the combo text fires the modify listener, which updates the value
					// and revalidates.
					certificateLocation.getCombo().setText(location);	
				}
							
			}
		});
		
		Label lblPassword = new Label(main, SWT.NONE);
		lblPassword.setText(Messages.SSLCertificateLoginInfoUIProvider_3);
		password = new Text(main, SWT.BORDER | SWT.PASSWORD);
		// Spans two columns so the password lines up under the combo and browse button in the
		// three-column grid.
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false)
				.applyTo(password);
		
		// Called after every child exists; generateLayout adds layout data only to children that
		// have none, so the password's span is kept.
		GridLayoutFactory.fillDefaults().numColumns(3).generateLayout(main);
		
		password.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (password == null || password.isDisposed()) {
					return;
				}
				passwordValue = password.getText();
				if (validationCallback != null) {
					validationCallback.validate();
				}
			}
		});

		return main;
	}

	public void dispose() {
	}

	/**
	 * Built anew on each call from the mirrored strings, either of which may be null.
	 */
	public ILoginInfo2 getLoginInfo() {
		SSLCertificateLoginInfo loginInfo = new SSLCertificateLoginInfo(
				certificateLocationValue, passwordValue);
		return loginInfo;
	}

	/**
	 * Returns null, not an OK status, when valid; the empty check comes first because
	 * isCertificateExist would fail on a null value. Example: "" gives the first error, and a path
	 * to a missing file gives the second.
	 */
	public IStatus getValidationStatus() {

		if (!isValidCertificateLocation()) {
			return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", //$NON-NLS-1$
					Messages.SSLCertificateLoginInfoUIProvider_4);
		}else if (!isCertificateExist()) {
			return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", //$NON-NLS-1$
					Messages.SSLCertificateLoginInfoUIProvider_5);
		} 
		return null;
	}

	public boolean isValid() {

		// The null check must precede isCertificateExist, which calls trim on the value.
		if(certificateLocationValue!= null && isCertificateExist() && isValidCertificateLocation())
			return true;

		return false;
	}
	
	private boolean isCertificateExist() {
		
		// The file check uses the trimmed path, so a whitespace-only value becomes "" and is not a
		// file.
		String filename = certificateLocationValue.trim();
		File file = new File(filename);
		return(file.isFile());
	}
	
	private boolean isValidCertificateLocation() {
		if ((certificateLocationValue != null) && (certificateLocationValue
				.length() > 0)) {
			return true;
		}
		return false;
		
	}

	public void populate(ILoginInfo2 loginInfo) {
		// Defaults to showing the saved password.
		populate(loginInfo, true);
	}

	public void populate(ILoginInfo2 loginInfo, boolean rememberPassword) {
		if (loginInfo != null) {
			// Any other login info type makes this cast throw ClassCastException.
			SSLCertificateLoginInfo info = (SSLCertificateLoginInfo) loginInfo;
			certificateLocationValue = info.getCertificateLocation();
			try {
				// With rememberPassword false the field is blanked; if the saved password cannot
				// be obtained, the value is null and the field keeps its current text.
				passwordValue = rememberPassword ? info.getPassword() : ""; //$NON-NLS-1$
			} catch (SavedPasswordNotObtainedException e) {
				passwordValue = null;
			}
			setPasswordTextValue(passwordValue);
			setCertificateLocationTextValue(certificateLocationValue);
		} else {
			clear();
		}
	}

	public void clear() {
		// Only the widgets are reset; the fields follow through the modify listeners, so without
		// created widgets they keep their old values.
		String empty = ""; //$NON-NLS-1$
		setPasswordTextValue(empty);
		setCertificateLocationTextValue(empty);
	}

	private void setPasswordTextValue(String passwordValue) {
		// Skips a null value, widgets not yet created, and widgets already disposed.
		if (passwordValue == null)
			return;
		if (password == null)
			return;
		if (password.isDisposed())
			return;
		password.setText(passwordValue);
	}

	
	private void setCertificateLocationTextValue(String value) {
		if (value == null)
			return;
		if (certificateLocation == null)
			return;
		Combo combo = certificateLocation.getCombo();
		if (combo.isDisposed())
			return;
		combo.setText(value);
	}

}
