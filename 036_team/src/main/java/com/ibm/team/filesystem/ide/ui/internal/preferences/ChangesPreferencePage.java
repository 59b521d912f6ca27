/*
 * Preference page for change-related settings, built mostly from PrefInfo descriptors that the
 * PrefInfoPreferencePage base turns into field editors inside titled groups. createFieldEditors
 * lays out four groups in order: activation checkboxes, the pending changes view options,
 * component hierarchy display, and label decorations. One setting, the maximum number of changes
 * per change set, is an IntegerFieldEditor held in efd and never passed to addField. For that
 * reason this class loads it, restores its default, stores it and ties its validity to the page by
 * hand. performOk then saves the preferences of both plugins.
 */
package com.ibm.team.filesystem.ide.ui.internal.preferences;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.ArrayList;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.FieldEditor;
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

public class ChangesPreferencePage extends PrefInfoPreferencePage implements IWorkbenchPreferencePage {

    public final static String ID = "com.ibm.team.filesystem.ui.preferences.ChangesPreferencePage"; //$NON-NLS-1$
    
    /**
     * Checkboxes shown in the first group, each pairing a label with its preference key.
     */
    final static PrefInfo[] activationInfos = {
        new CheckPrefInfo(Messages.ChangesPreferencePage_1, "com.ibm.team.filesystem.ide.ui.prefs_show_pending_view_on_changes", true), //$NON-NLS-1$
        new CheckPrefInfo(Messages.ChangesPreferencePage_2, "com.ibm.team.filesystem.ide.ui.prefs_show_conflict_prompt_dialog_on_conflict", true), //$NON-NLS-1$
        new CheckPrefInfo(Messages.ChangesPreferencePage_25,"com.ibm.team.filesystem.ide.ui.prefs_attempt_to_auto_resolve_conflicts_on_accept", true) //$NON-NLS-1$
    };
    
    /**
     * Not registered through addField, so neither the base class nor FieldEditorPreferencePage
     * loads, defaults or stores it. performDefaults and performOk do this explicitly.
     */
    private IntegerFieldEditor efd;
    
    /**
     * Checkboxes for the label decoration group. Unlike the other keys, these keys carry no plugin
     * prefix.
     */
    final static PrefInfo[] labelDecorationInfos = {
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

    public ChangesPreferencePage() {
        super(Messages.ChangesPreferencePage_17, FLAT);
    }

    public void init(IWorkbench workbench) {
        // Editors created by setPrefInfo already carry their own store, so this page store only
        // serves as the fallback in initialize for editors that have none.
        setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
    }

    protected void createFieldEditors() {
        Composite parent = getFieldEditorParent();
        createPreferencesGroup(parent, Messages.ChangesPreferencePage_18, activationInfos);
        createPreferencesGroupPendingChangesView(parent);
        createPreferencesGroupComponentHierarchies(parent);
        createPreferencesGroup(parent, Messages.ChangesPreferencePage_20, labelDecorationInfos);   
        ((GridLayout)parent.getLayout()).verticalSpacing = LayoutConstants.getSpacing().y;
        applyDialogFont(parent);
    }

    private Group createPreferencesGroupPendingChangesView(Composite composite) {
        Group group = new Group(composite, SWT.NONE);
        group.setFont(JFaceResources.getDialogFont());
        group.setText(Messages.ChangesPreferencePage_19); 
        GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
        // These checkboxes go directly into the group, in the order they appear on screen.
        setPrefInfo(group, new CheckPrefInfo(Messages.ChangesPreferencePage_4, "com.ibm.team.filesystem.ide.ui.show_not_loaded_components", true)); //$NON-NLS-1$ 
        setPrefInfo(group, new CheckPrefInfo(Messages.ChangesPreferencePage_5, "com.ibm.team.filesystem.ide.ui.prefs_show_with_no_changes", true)); //$NON-NLS-1$ 
        setPrefInfo(group, new CheckPrefInfo(Messages.ChangesPreferencePage_ShowSuspendedChangeSetsPreference, "com.ibm.team.filesystem.ide.ui.prefs_show_suspended_change_sets", true)); //$NON-NLS-1$ 
        setPrefInfo(group, new CheckPrefInfo(Messages.ChangesPreferencePage_ShowUntrackedWorkspacesPreference, "com.ibm.team.filesystem.ide.ui.prefs_show_untracked_workspaces", true)); //$NON-NLS-1$ 
        setPrefInfo(group, new CheckPrefInfo(Messages.ChangesViewFilterActionGroup_ShowAddedOrRemovedComponentPreference, "com.ibm.team.filesystem.ide.ui.show_added_removed_components", true)); //$NON-NLS-1$ 
        setPrefInfo(group, new CheckPrefInfo(Messages.ChangesPreferencePage_21, "com.ibm.team.filesystem.ide.ui.prefs_use_currentproject_workitem_prompts", true)); //$NON-NLS-1$ 
        // This is the only checkbox in the group whose default is false.
        setPrefInfo(group, new CheckPrefInfo(Messages.ChangesPreferencePage_26, "report_delete_delete_conflicts", false)); //$NON-NLS-1$
        // A separate composite holds the integer editor. Because a field editor lays out its
        // parent's grid, its label and text columns stay inside this composite.
        Composite prefParent = new Composite(group, SWT.NONE);
        prefParent.setFont(JFaceResources.getDialogFont());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(prefParent);
        efd = new IntegerFieldEditor("max_changes_per_change_set", Messages.ChangesPreferencePage_0, prefParent); //$NON-NLS-1$
        // Any negative or non-numeric text makes the editor invalid. Checking on each keystroke
        // reports this while the user types.
        efd.setValidRange(0, Integer.MAX_VALUE);
        efd.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
        // Reads and writes the core store rather than the page's UI store set in init.
        efd.setPreferenceStore(UiPlugin.getDefault().getCorePreferenceStore());
        efd.setPage(this);
        // The page's valid flag follows efd alone, so OK is disabled while the number is invalid.
        // Because this listener replaces the page as efd's listener, the base page is not told of
        // efd's changes.
        efd.setPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals(FieldEditor.IS_VALID))
                    setValid(efd.isValid());
            }
        });
        // Loaded here because the base initialize only walks editors that were registered through
        // addField.
        efd.load();
        // Each option is a {label, value} pair. The chosen value is stored as the string "true" or
        // "false".
        ArrayList<String[]> baselinePref = new ArrayList<String[]>();
        baselinePref.add(new String [] {Messages.ChangesPreferencePage_BaselinesAll, "true"});  //$NON-NLS-1$
        baselinePref.add(new String [] {Messages.ChangesPreferencePage_BaselinesFiltered, "false"});  //$NON-NLS-1$
        setPrefInfo(group, new RadioPrefInfo(Messages.ChangesPreferencePage_BaselinesLabel, "show_all_baselines", baselinePref, false)); //$NON-NLS-1$
        ArrayList<String[]> flowTargetPref = new ArrayList<String[]>();
        flowTargetPref.add(new String [] {Messages.ChangesPreferencePage_23, "false"});  //$NON-NLS-1$
        flowTargetPref.add(new String [] {Messages.ChangesPreferencePage_24, "true"});  //$NON-NLS-1$
        setPrefInfo(group, new RadioPrefInfo(Messages.ChangesPreferencePage_8, "show_all_flow_targets", flowTargetPref, false)); //$NON-NLS-1$
        
        // Pending changes refresh options
        ArrayList<String[]> refreshOptions = new ArrayList<String[]>();
        // The refresh options store the strings REMOTE or SANDBOXES rather than booleans.
        refreshOptions.add(new String[] {
                Messages.ChangesPreferencePage_RefreshRemoteOption, "REMOTE" //$NON-NLS-1$
        }); 
        refreshOptions.add(new String[] {
                Messages.ChangesPreferencePage_RefreshSandboxesOption, "SANDBOXES" //$NON-NLS-1$
        }); 
        PrefInfo refreshPref = new RadioPrefInfo(Messages.ChangesPreferencePage_DefaultRefreshActionLabel,
                "prefs_pending_changes_refresh_action", refreshOptions, true); //$NON-NLS-1$
        setPrefInfo(group, refreshPref);
        
        // Applied after every editor has been created, so this layout replaces any layout the
        // field editors set on the group.
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(group);

        return group;
    }
    
    private Group createPreferencesGroupComponentHierarchies(Composite composite) {
        final String componentHierarchyPreferenceLabel = Messages.ChangesPreferencePage_HierarchyDisplayPreference;
        final String componentHierarchyPreferenceName = "show_components_in_hierarchy"; //$NON-NLS-1$
        ArrayList<String[]> componentHierarchyPref = new ArrayList<String[]>();
        componentHierarchyPref.add(new String [] {Messages.ChangesPreferencePage_ShowInTree, "true"});  //$NON-NLS-1$
        componentHierarchyPref.add(new String [] {Messages.ChangesPreferencePage_ShowFlat, "false"});  //$NON-NLS-1$
        // A single radio preference with two options, so setPrefInfo lays them out side by side in
        // two columns.
        final PrefInfo[] infos = { new RadioPrefInfo(componentHierarchyPreferenceLabel, componentHierarchyPreferenceName, componentHierarchyPref, false) };
        return createPreferencesGroup(composite, Messages.ChangesPreferencePage_ComponentHierarchiesGroupName, infos);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    protected void performDefaults() {
        // efd needs its default restored explicitly because super.performDefaults only resets the
        // editors it registered.
        efd.loadDefault();
        super.performDefaults();
    }
    
    /*
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    public boolean performOk() {
        // The registered editors are stored first, then efd. The result reflects only super's
        // outcome, because efd.store returns nothing.
        boolean result = super.performOk();  
        efd.store(); 
        // Saves both plugins' preferences after the editors have written their values.
        UiPlugin.getDefault().savePluginPreferences(); 
        FileSystemResourcesPlugin.getDefault().savePluginPreferences();
        return result;
    }
    
    public void createControl(Composite parent) {
        super.createControl(parent);
        // The help context can only be attached after super.createControl, since getControl
        // returns null before the control exists.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
                "com.ibm.team.filesystem.ide.ui.preference_page_changes"); //$NON-NLS-1$
    }
}
