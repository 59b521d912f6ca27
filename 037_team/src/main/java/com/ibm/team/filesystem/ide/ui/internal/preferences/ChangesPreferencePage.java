/*
 * Builds a preference page for pending-changes behavior from check box and radio preference
 * entries, laid out as four titled groups in this order: activation, filtering, refreshing and
 * label decorations. Most entries are handed to inherited helpers (createPreferencesGroup,
 * setPrefInfo). The one exception is the integer editor for the per-change-set limit, which this
 * class creates, loads, resets, stores and validates itself against the core preference store.
 * Because of that, performDefaults and performOk each handle that editor alongside the inherited
 * entries.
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
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ChangesPreferencePage
    extends PrefInfoPreferencePage implements IWorkbenchPreferencePage {

    public static final String ID = "com.ibm.team.filesystem.ui.preferences.ChangesPreferencePage"; //$NON-NLS-1$
    
	/**
	 * Check boxes for the first group; each entry pairs a label with a dotted preference key and
	 * passes true as its uiPref flag.
	 */
	static final PrefInfo[] activationInfos = {
		new CheckPrefInfo(Messages.ChangesPreferencePage_1, "com.ibm.team.filesystem.ide.ui.prefs_show_pending_view_on_changes", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_2, "com.ibm.team.filesystem.ide.ui.prefs_show_conflict_prompt_dialog_on_conflict", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_25, "com.ibm.team.filesystem.ide.ui.prefs_attempt_to_auto_resolve_conflicts_on_accept", true), //$NON-NLS-1$
	};
	/**
	 * Check boxes for the label decoration group, all passing true as uiPref; unlike
	 * activationInfos, their keys are bare upper-case names.
	 */
	static final PrefInfo[] labelDecorationInfos = {
		new CheckPrefInfo(Messages.ChangesPreferencePage_9, "ACTIVITY_MODIFIED_DECORATION", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_10, "ACTIVITY_LINK_DECORATION", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_11, "ACTIVITY_MODIFIED_BY_DECORATION", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_12, "CHANGE_SUMMARY_TYPE_DECORATION", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_13, "CHANGE_SUMMARY_CONFLICT_TYPE_DECORATION", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_14, "BASIS_COMPONENT_DECORATION", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_15, "COMPONENT_TEAM_PLACES_DECORATION_PREFERENCE", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_16, "SHOW_ALL_OCCURRENCES", true), //$NON-NLS-1$
		new CheckPrefInfo(Messages.ChangesPreferencePage_22, "SOURCE_CONNECTION_STATUS_DECORATION_PREFERENCE", true), //$NON-NLS-1$
	};

    /**
     * Created only inside createPreferencesGroupFilterPendingChangesView; performDefaults and
     * performOk dereference it, so they depend on createFieldEditors having already run.
     */
    private IntegerFieldEditor efd;

	public ChangesPreferencePage() {
		super(Messages.ChangesPreferencePage_17, 1);
	}

	/**
	 * Gives the page the UI plugin's store; the integer editor below sets the core store for
	 * itself instead.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
	}

	@Override
    protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();
        // Groups appear top to bottom in call order, so reordering these four calls reorders the
        // page.
        createPreferencesGroup(parent, Messages.ChangesPreferencePage_18, activationInfos);
        createPreferencesGroupFilterPendingChangesView(parent);
        createPreferencesGroupRefreshingPendingChangesView(parent);
        createPreferencesGroup(parent, Messages.ChangesPreferencePage_20, labelDecorationInfos);
        
		// The cast assumes the field editor parent uses a GridLayout; any other layout throws
		// ClassCastException here.
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.verticalSpacing = LayoutConstants.getSpacing().y;
		
		// Runs after every group is built, so all controls created above, including the integer
		// editor, receive the dialog font.
		applyDialogFont(parent);
	}

    private Group createPreferencesGroupFilterPendingChangesView(Composite composite) {
        Group group = new Group(composite, SWT.NONE);
        group.setText(Messages.ChangesPreferencePage_19);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
        { // add pending changes view filter pref info items
            // Each filter preference gets its own wrapper composite; show_all_baselines and
            // report_delete_delete_conflicts pass false as uiPref, while the first three pass
            // true.
            setPrefInfoWrapped(group, new CheckPrefInfo(Messages.ChangesPreferencePage_4, "com.ibm.team.filesystem.ide.ui.show_not_loaded_components", true)); //$NON-NLS-1$
            setPrefInfoWrapped(group, new CheckPrefInfo(Messages.ChangesPreferencePage_5, "com.ibm.team.filesystem.ide.ui.prefs_show_with_no_changes", true)); //$NON-NLS-1$
            setPrefInfoWrapped(group, new CheckPrefInfo(Messages.ChangesPreferencePage_21, "com.ibm.team.filesystem.ide.ui.prefs_use_currentproject_workitem_prompts", true)); //$NON-NLS-1$
            setPrefInfoWrapped(group, new CheckPrefInfo(Messages.ChangesPreferencePage_7, "show_all_baselines", false)); //$NON-NLS-1$
            setPrefInfoWrapped(group, new CheckPrefInfo(Messages.ChangesPreferencePage_26, "report_delete_delete_conflicts", false)); //$NON-NLS-1$
            {
                // The integer editor gets a composite of its own, so its label and text field are
                // created inside it rather than directly in the group.
                Composite prefParent = new Composite(group, SWT.NONE);
                GridDataFactory.fillDefaults().grab(true, false).applyTo(prefParent);
                efd = new IntegerFieldEditor("max_changes_per_change_set", Messages.ChangesPreferencePage_0, prefParent); //$NON-NLS-1$
                // Accepts any non-negative int: 0 is valid, while -1 or non-numeric text makes the
                // editor invalid.
                efd.setValidRange(0, Integer.MAX_VALUE);
                // Validating on every keystroke makes IS_VALID events fire while the user types,
                // and the listener below turns those events into page validity.
                efd.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
                // Kept in the core preference store, not in the page store set in init, so this
                // value is loaded and saved apart from the PrefInfo entries.
                efd.setPreferenceStore(UiPlugin.getDefault().getCorePreferenceStore());
                // Links the editor to this page so that its messages can appear on the page.
                efd.setPage(this);
                efd.setPropertyChangeListener(new IPropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent event) {
                        // Only validity changes matter here; copying efd.isValid() into setValid
                        // keeps the whole page invalid while the typed value is out of range.
                        if (event.getProperty().equals(FieldEditor.IS_VALID)) {
                            setValid(efd.isValid());
                        }
                    }
                });
                // Reads the current stored value into the text field once the editor is fully
                // configured.
                efd.load();
            }
            { // add radio buttons for the show all flow targets preference
                // Each option is a {label, stored value} pair; the first label stores "false" and
                // the second stores "true", so the boolean setting is kept as text.
                ArrayList<String[]> flowTargetPref = new ArrayList<String[]>();
                flowTargetPref.add(new String[]{Messages.ChangesPreferencePage_23, "false"}); //$NON-NLS-1$
                flowTargetPref.add(new String[]{Messages.ChangesPreferencePage_24, "true"}); //$NON-NLS-1$
                setPrefInfoWrapped(group, new RadioPrefInfo(Messages.ChangesPreferencePage_8, "show_all_flow_targets", flowTargetPref, false)); //$NON-NLS-1$
            }
			{ // add radio buttons for the show components in hierarchy preference
			    ArrayList<String[]> componentHierarchyPref = new ArrayList<String[]>();
			    // The order is the reverse of the flow-target list: the tree option, storing
			    // "true", comes first.
			    componentHierarchyPref.add(new String[] { Messages.ChangesPreferencePage_ShowInTree, "true" }); //$NON-NLS-1$
			    componentHierarchyPref.add(new String[] { Messages.ChangesPreferencePage_ShowFlat, "false" }); //$NON-NLS-1$
				setPrefInfoWrapped(group, new RadioPrefInfo(Messages.ChangesPreferencePage_HierarchyDisplayPreference, "show_components_in_hierarchy", componentHierarchyPref, false)); //$NON-NLS-1$
			}
        }
        // Gives the group standard margins; GridLayoutFactory.fillDefaults uses one column, so
        // each wrapper takes a full row.
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(group);
        return group;
    }

    /**
     * Puts one preference in its own composite that grabs horizontal space, so whatever
     * setPrefInfo builds stays together and stretches to the group's width.
     */
    private void setPrefInfoWrapped(Composite parent, PrefInfo prefInfo) {
        Composite prefParent = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(prefParent);
        setPrefInfo(prefParent, prefInfo);
    }
    
    private Group createPreferencesGroupRefreshingPendingChangesView(Composite composite) {
        Group group = new Group(composite, SWT.NONE);
        group.setText(Messages.ChangesPreferencePage_RefreshPCViewGroupName);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
        { // add Refresh options
            ArrayList<String[]> refreshOptions = new ArrayList<String[]>();
            // The stored values are the words "REMOTE" and "SANDBOXES" rather than booleans.
            refreshOptions.add(new String[]{Messages.ChangesPreferencePage_RefreshRemoteOption, "REMOTE"}); //$NON-NLS-1$
            refreshOptions.add(new String[]{Messages.ChangesPreferencePage_RefreshSandboxesOption, "SANDBOXES"}); //$NON-NLS-1$
            // Passes true as uiPref, unlike the two radio entries in the filter group.
            PrefInfo refreshPref = new RadioPrefInfo(Messages.ChangesPreferencePage_DefaultRefreshActionLabel, "prefs_pending_changes_refresh_action", refreshOptions, true); //$NON-NLS-1$
            // Unlike the filter group, this entry goes straight into the group without a wrapper
            // composite.
            setPrefInfo(group, refreshPref);
        }
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(group);
        return group;
    }
    @Override
    protected void performDefaults() {
		// Resets the integer editor to its core-store default before the inherited entries are
		// reset; the value reaches the store only when performOk calls efd.store().
		efd.loadDefault();
		super.performDefaults();
	}
    
    @Override
    public boolean performOk() {
    	// The inherited entries are stored first, and their result is returned unchanged whatever
    	// the integer editor does.
    	boolean result = super.performOk();
    	efd.store();
		// Runs after both the inherited entries and the integer editor have stored their values,
		// then saves the UI plugin's preferences followed by FileSystemResourcesPlugin's.
		UiPlugin.getDefault().savePluginPreferences();
		FileSystemResourcesPlugin.getDefault().savePluginPreferences();
		return result;
	}
    
    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        // getControl returns the page control only after super.createControl has built it, so the
        // help context must be attached afterwards.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.ibm.team.filesystem.ide.ui.preference_page_changes"); //$NON-NLS-1$
    }
}
