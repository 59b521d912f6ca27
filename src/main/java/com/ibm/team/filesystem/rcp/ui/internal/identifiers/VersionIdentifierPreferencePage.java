/*
 * Builds an Eclipse preference page of five checkboxes that turn the display of version
 * identifiers on or off in several views, each bound to one boolean key in the plugin's preference
 * store. The workbench calls init first, which fetches the store that every other method reads or
 * writes. createContents then builds the checkboxes from the stored values, performDefaults resets
 * them to the store's defaults, and performOk writes their states back. The same key literals
 * appear in all three places, so renaming a key means changing every occurrence together.
 */
package com.ibm.team.filesystem.rcp.ui.internal.identifiers;

import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class VersionIdentifierPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Null until init runs; createContents would throw a NullPointerException on the first
	 * getBoolean if called before init.
	 */
	private IPreferenceStore store;
	/**
	 * Each button field is assigned in createContents and read by performDefaults and performOk,
	 * so those two depend on the page's contents having been created.
	 */
	private Button showVersionIdentifiersChangeExplorerBtn;
	private Button showVersionIdentifiersChangeSummaryBtn;
	private Button showVersionIdentifiersRepositoryFilesBtn;
	private Button showVersionIdentifiersCompareBtn;
	private Button showVersionIdentifiersRepositoryIdBtn;

	public void init(IWorkbench workbench) {
		store = RcpUiPlugin.getDefault().getPreferenceStore();
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(JFaceResources.getDialogFont());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Single column, so the group and the extra checkbox stack vertically and fill the page
		// width.
		composite.setLayout(new GridLayout(1, true));
		
		Group showVersionIdentifiersGroup = new Group(composite, SWT.LEFT);
		showVersionIdentifiersGroup.setFont(JFaceResources.getDialogFont());
		showVersionIdentifiersGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		showVersionIdentifiersGroup.setLayout(new GridLayout(1, true));
		showVersionIdentifiersGroup.setText(Messages.VersionIdentifierPreferencePage_ShowVersionIdentifiersLabel);
		// The checkbox starts from the current stored value, so reopening the page shows what was
		// last saved.
		showVersionIdentifiersChangeExplorerBtn = createButton(showVersionIdentifiersGroup, store.getBoolean("pref_show_version_identifiers_change_explorer"),  Messages.VersionIdentifierPreferencePage_ShowVersionIdentifiersChangeExplorerButton); //$NON-NLS-1$
		showVersionIdentifiersChangeSummaryBtn = createButton(showVersionIdentifiersGroup, store.getBoolean("pref_show_version_identifiers_change_summary"), Messages.VersionIdentifierPreferencePage_ShowVersionIdentifiersChangeSummaryButton); //$NON-NLS-1$
		showVersionIdentifiersRepositoryFilesBtn = createButton(showVersionIdentifiersGroup, store.getBoolean("pref_show_version_identifiers_repository_files"), Messages.VersionIdentifierPreferencePage_ShowVersionIdentifiersRepositoryFilesButton); //$NON-NLS-1$
		showVersionIdentifiersCompareBtn = createButton(showVersionIdentifiersGroup, store.getBoolean("pref_show_version_identifiers_compare"), Messages.VersionIdentifierPreferencePage_ShowVersionIdentifiersCompareButton); //$NON-NLS-1$
		
		// Parented to the outer composite rather than the group, so this option sits below the
		// framed group as a separate setting.
		showVersionIdentifiersRepositoryIdBtn = createButton(composite, store.getBoolean("pref_show_version_identifiers_repository_id"), Messages.VersionIdentifierPreferencePage_ShowVersionIdentifiersRepositoryIdButton); //$NON-NLS-1$
		
		return composite;
	}

	/**
	 * The defaultValue parameter only sets the initial check state; callers pass the stored
	 * current value, not the store default.
	 */
	private Button createButton(Composite parent, boolean defaultValue, String label) {
		Button button = new Button(parent, SWT.CHECK);
		button.setFont(JFaceResources.getDialogFont());
		button.setSelection(defaultValue);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.setText(label);
		
		return button;
	}

	@Override
	protected void performDefaults() {
		// Only the checkboxes change here; the store keeps its values until performOk writes them.
		super.performDefaults();
		
		showVersionIdentifiersChangeExplorerBtn.setSelection(store.getDefaultBoolean("pref_show_version_identifiers_change_explorer")); //$NON-NLS-1$
		showVersionIdentifiersChangeSummaryBtn.setSelection(store.getDefaultBoolean("pref_show_version_identifiers_change_summary")); //$NON-NLS-1$
		showVersionIdentifiersRepositoryFilesBtn.setSelection(store.getDefaultBoolean("pref_show_version_identifiers_repository_files")); //$NON-NLS-1$
		showVersionIdentifiersRepositoryIdBtn.setSelection(store.getDefaultBoolean("pref_show_version_identifiers_repository_id")); //$NON-NLS-1$
		showVersionIdentifiersCompareBtn.setSelection(store.getDefaultBoolean("pref_show_version_identifiers_compare")); //$NON-NLS-1$
	}
	
	@Override
	public boolean performOk() {
		// If the superclass refuses the OK request, nothing is written and false is returned.
		if (super.performOk()) {
			store.setValue("pref_show_version_identifiers_change_explorer", showVersionIdentifiersChangeExplorerBtn.getSelection()); //$NON-NLS-1$
			store.setValue("pref_show_version_identifiers_change_summary", showVersionIdentifiersChangeSummaryBtn.getSelection()); //$NON-NLS-1$
			store.setValue("pref_show_version_identifiers_repository_files", showVersionIdentifiersRepositoryFilesBtn.getSelection()); //$NON-NLS-1$
			store.setValue("pref_show_version_identifiers_repository_id", showVersionIdentifiersRepositoryIdBtn.getSelection()); //$NON-NLS-1$
			store.setValue("pref_show_version_identifiers_compare", showVersionIdentifiersCompareBtn.getSelection()); //$NON-NLS-1$
			// setValue on each key records the checkbox state whether or not it matches the
			// default.
			return true;
		}
		return false;
	}
}
