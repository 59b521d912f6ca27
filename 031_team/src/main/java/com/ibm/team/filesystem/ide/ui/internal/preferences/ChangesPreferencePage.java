/*
 * Builds the Jazz "Changes" preference page out of four titled groups: activation checkboxes,
 * pending-changes view options, component hierarchy display and label decorations. Most settings
 * are described as PrefInfo entries and turned into registered field editors by
 * PrefInfoPreferencePage. The one integer setting (maximum changes per change set) is an editor
 * that the page never registers. The page therefore loads, resets and stores it itself, and its
 * validity decides whether the page is valid. On OK, both the UI and the core plugin preferences
 * are saved.
 */
package com.ibm.team.filesystem.ide.ui.internal.preferences;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.ArrayList;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for Jazz change settings
 */
@SuppressWarnings("restriction")
public class ChangesPreferencePage extends PrefInfoPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Identifier of this page; the same string has to be used wherever the page is contributed or
	 * opened.
	 */
	public static final String ID = "com.ibm.team.filesystem.ui.preferences.ChangesPreferencePage"; //$NON-NLS-1$
	
	/**
	 * Package-visible shared descriptors for the first group; each entry is a checkbox bound to
	 * the given preference key.
	 */
	static final PrefInfo[] activationInfos = new PrefInfo[] {
		new CheckPrefInfo(Messages.ChangesPreferencePage_1, "com.ibm.team.filesystem.ide.ui.prefs_show_pending_view_on_changes", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_2, "com.ibm.team.filesystem.ide.ui.prefs_show_conflict_prompt_dialog_on_conflict", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_25, "com.ibm.team.filesystem.ide.ui.prefs_attempt_to_auto_resolve_conflicts_on_accept", true), //$NON-NLS-1$
	};
		
	/**
	 * Checkbox descriptors for the label decoration group, built once and reused each time the
	 * page is created.
	 */
	static final PrefInfo[] labelDecorationInfos = new PrefInfo[] {
		new CheckPrefInfo(Messages.ChangesPreferencePage_9, "ACTIVITY_MODIFIED_DECORATION", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_10, "ACTIVITY_LINK_DECORATION", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_11, "ACTIVITY_MODIFIED_BY_DECORATION", true), //$NON-NLS-1$
			
		new CheckPrefInfo(Messages.ChangesPreferencePage_12, "CHANGE_SUMMARY_TYPE_DECORATION", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_13, "CHANGE_SUMMARY_CONFLICT_TYPE_DECORATION", true), //$NON-NLS-1$
			
		new CheckPrefInfo(Messages.ChangesPreferencePage_14, "BASIS_COMPONENT_DECORATION", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_15, "COMPONENT_TEAM_PLACES_DECORATION_PREFERENCE", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_16, "SHOW_ALL_OCCURRENCES", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_22, "SOURCE_CONNECTION_STATUS_DECORATION_PREFERENCE", true) //$NON-NLS-1$
	};
	/**
	 * Integer editor for "max_changes_per_change_set"; it is created outside addField, so every
	 * lifecycle step for it is done by hand in this class.
	 */
	private IntegerFieldEditor efd;
	
	public ChangesPreferencePage() {
		super(Messages.ChangesPreferencePage_17, FieldEditorPreferencePage.GRID);
	}

	public void init(IWorkbench workbench) {
		// Becomes the fallback store in initialize for any editor that has no store of its own.
		setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
	}
	
	/**
	 * Groups are created in this order, so that is the order they appear on the page from top to
	 * bottom.
	 */
	protected void createFieldEditors() {
	 	Composite parent = getFieldEditorParent();

	 	createPreferencesGroup(parent, Messages.ChangesPreferencePage_18, activationInfos);
	 	createPreferencesGroupPendingChangesView(parent);
	 	createPreferencesGroupComponentHierarchies(parent);
	 	createPreferencesGroup(parent, Messages.ChangesPreferencePage_20, labelDecorationInfos);

		((GridLayout)parent.getLayout()).verticalSpacing = LayoutConstants.getSpacing().y;
		// Runs after all groups exist, so the dialog font reaches every child control.
		applyDialogFont(parent);
	}
	
	private Group createPreferencesGroupPendingChangesView(Composite composite) {
		Group group = new Group(composite,SWT.NONE);
		group.setFont(JFaceResources.getDialogFont());
		group.setText(Messages.ChangesPreferencePage_19);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
	 	
	 	setPrefInfo(group, new CheckPrefInfo(Messages.ChangesPreferencePage_4, "com.ibm.team.filesystem.ide.ui.show_not_loaded_components", true)); //$NON-NLS-1$
	 	setPrefInfo(group, new CheckPrefInfo(Messages.ChangesPreferencePage_5, "com.ibm.team.filesystem.ide.ui.prefs_show_with_no_changes", true)); //$NON-NLS-1$
	 	setPrefInfo(group, new CheckPrefInfo(Messages.ChangesPreferencePage_ShowSuspendedChangeSetsPreference, "com.ibm.team.filesystem.ide.ui.prefs_show_suspended_change_sets", true)); //$NON-NLS-1$
		setPrefInfo(group, new CheckPrefInfo(Messages.ChangesPreferencePage_21, "com.ibm.team.filesystem.ide.ui.prefs_use_currentproject_workitem_prompts", true)); //$NON-NLS-1$
		setPrefInfo(group, new CheckPrefInfo(Messages.ChangesPreferencePage_26, "report_delete_delete_conflicts", false)); //$NON-NLS-1$

		// Gives the integer editor its own parent, because a field editor sets a grid layout on
		// the composite it is created in, and this keeps that layout from affecting the group.
		Composite prefParent = new Composite(group, SWT.NONE);
		prefParent.setFont(JFaceResources.getDialogFont());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(prefParent);

		efd= new IntegerFieldEditor("max_changes_per_change_set", Messages.ChangesPreferencePage_0, prefParent); //$NON-NLS-1$
		// Only non-negative values pass validation; for example "-1" or text that is not a number
		// marks the editor invalid.
		efd.setValidRange(0, Integer.MAX_VALUE);
		efd.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
		efd.setPreferenceStore(UiPlugin.getDefault().getCorePreferenceStore());
		efd.setPage(this);
		// The editor's own listener is replaced here because the page's field loop never reaches
		// it; the page's valid state then follows this editor's valid state.
		efd.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals("field_editor_is_valid")) { //$NON-NLS-1$
					// Update the valid state each time it changes
					setValid(efd.isValid());
				}
			}
		});
		// Needed because initialize only loads editors in the registered list, so without this
		// call the text field would start empty.
		efd.load();
		
		// Each option row is {label, value}; picking the first row stores "true" for
		// "show_all_baselines".
		ArrayList<String[]> baselinePref = new ArrayList<String[]>();
		baselinePref.add(new String[] { Messages.ChangesPreferencePage_BaselinesAll,"true"}); //$NON-NLS-1$
		baselinePref.add(new String[] { Messages.ChangesPreferencePage_BaselinesFiltered,"false"}); //$NON-NLS-1$
		setPrefInfo(group, new RadioPrefInfo(Messages.ChangesPreferencePage_BaselinesLabel, "show_all_baselines", baselinePref, false)); //$NON-NLS-1$
		ArrayList<String[]> flowTargetPref = new ArrayList<String[]>();
		flowTargetPref.add(new String[] { Messages.ChangesPreferencePage_23, "false"}); //$NON-NLS-1$
		flowTargetPref.add(new String[] { Messages.ChangesPreferencePage_24, "true"}); //$NON-NLS-1$
		// Here the order is reversed, so the first option stores "false" for
		// "show_all_flow_targets".
		setPrefInfo(group, new RadioPrefInfo(Messages.ChangesPreferencePage_8, "show_all_flow_targets", flowTargetPref, false)); //$NON-NLS-1$
		
		// add radio group for default refresh action
		ArrayList<String[]> refreshOptions = new ArrayList<String[]>();
		// The stored value is the literal "REMOTE" or "SANDBOXES", which is what code reading
		// "prefs_pending_changes_refresh_action" has to compare against.
		refreshOptions.add(new String[] { Messages.ChangesPreferencePage_RefreshRemoteOption, "REMOTE" }); //$NON-NLS-1$
		refreshOptions.add(new String[] { Messages.ChangesPreferencePage_RefreshSandboxesOption, "SANDBOXES" }); //$NON-NLS-1$
		PrefInfo refreshPref = new RadioPrefInfo(Messages.ChangesPreferencePage_DefaultRefreshActionLabel, 
				"prefs_pending_changes_refresh_action", refreshOptions, true); //$NON-NLS-1$
		setPrefInfo(group, refreshPref);
		
		// Applied after all editors are created, so this layout replaces the one those editors
		// placed on the group.
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(group);
		return group;
	}
	
	/**
	 * Builds a group holding a single two-option radio, tree or flat. With two options,
	 * setPrefInfo lays it out in two columns.
	 */
	private Group createPreferencesGroupComponentHierarchies(Composite composite) {
		ArrayList<String[]> componentHierarchyPref = new ArrayList<String[]>();
		componentHierarchyPref.add(new String[] { Messages.ChangesPreferencePage_ShowInTree,"true"}); //$NON-NLS-1$
		componentHierarchyPref.add(new String[] { Messages.ChangesPreferencePage_ShowFlat,"false"}); //$NON-NLS-1$

		final PrefInfo[] componentHierarchyPrefInfos = new PrefInfo[] {
				new RadioPrefInfo(Messages.ChangesPreferencePage_HierarchyDisplayPreference, "show_components_in_hierarchy", componentHierarchyPref, false), //$NON-NLS-1$
		};
		
		return createPreferencesGroup(composite, Messages.ChangesPreferencePage_ComponentHierarchiesGroupName, componentHierarchyPrefInfos);
	}

	protected void performDefaults() {
		// Must be reset separately, because super.performDefaults only resets registered editors.
		efd.loadDefault();
		super.performDefaults();
	}
	
	public boolean performOk() {
		// Store even if the field editor is invalid
		boolean result= super.performOk();
		// Saved after the registered editors, whether or not efd is valid, and then both plugins
		// persist their stores.
		efd.store();
		UiPlugin.getDefault().savePluginPreferences();
		FileSystemResourcesPlugin.getDefault().savePluginPreferences();
		return result;
	}
	
	/**
	 * Help can only be attached once super.createControl has built the control that getControl
	 * returns.
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);
		PlatformUI.getWorkbench().getHelpSystem().
			setHelp(getControl(), "com.ibm.team.filesystem.ide.ui.preference_page_changes"); //$NON-NLS-1$
	}
}
