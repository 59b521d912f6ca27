/*
 * Shows two check boxes that edit the STARTUP_MODE_PROMPT and WARNING_MODE_PROMPT booleans in the
 * plug-in's preference store. createContents loads the current stored values into the boxes,
 * performDefaults only resets the boxes to the store defaults, and performOk writes the box states
 * back. As a result the store changes only when the user confirms with OK.
 */
package com.ibm.team.enterprise.metadata.ui.query.pref;

import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for metadata query.
 * 
 */
public class MetadataQueryPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage, IPreferenceConstants{
	private Button startupModeButton;
	private Button warningModeButton;

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		GridDataFactory.fillDefaults().applyTo(composite);
		
		startupModeButton = new Button(composite, SWT.CHECK);
		startupModeButton.setText(Messages.MetadataQueryPreferencePage_STARTUP_MODE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(startupModeButton);
		// The box starts from the stored value, not the default.
		startupModeButton.setSelection(MetadataUIPlugin.getDefault().getPreferenceStore().getBoolean(STARTUP_MODE_PROMPT));		
		
		
		warningModeButton = new Button(composite, SWT.CHECK);
		warningModeButton.setText(Messages.MetadataQueryPreferencePage_WARNING_MODE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(warningModeButton);
		warningModeButton.setSelection(MetadataUIPlugin.getDefault().getPreferenceStore().getBoolean(WARNING_MODE_PROMPT));	
		return composite;
	}
	
	protected void performDefaults() {
		// The null and disposed checks cover calls made when the controls were never created or
		// are already gone.
		if (startupModeButton != null && !startupModeButton.isDisposed()){
			startupModeButton.setSelection(MetadataUIPlugin.getDefault().getPreferenceStore().getDefaultBoolean(STARTUP_MODE_PROMPT));
		}
	
		if (warningModeButton != null && !warningModeButton.isDisposed()){
			warningModeButton.setSelection(MetadataUIPlugin.getDefault().getPreferenceStore().getDefaultBoolean(WARNING_MODE_PROMPT));	
		}
		
		super.performDefaults();
	}
	
	public boolean performOk() {
		if (startupModeButton != null &&  !startupModeButton.isDisposed()) {
			MetadataUIPlugin.getDefault().getPreferenceStore().setValue(STARTUP_MODE_PROMPT, startupModeButton.getSelection());
		}
		if (warningModeButton != null &&  !warningModeButton.isDisposed()) {
			MetadataUIPlugin.getDefault().getPreferenceStore().setValue(WARNING_MODE_PROMPT, warningModeButton.getSelection());
		}
		// Always accepts; no validation is done.
		return true;
	}
	
	/**
	 * Nothing is needed here because the page reads the store through MetadataUIPlugin directly.
	 */
	public void init(IWorkbench workbench) {
		
	}

}
