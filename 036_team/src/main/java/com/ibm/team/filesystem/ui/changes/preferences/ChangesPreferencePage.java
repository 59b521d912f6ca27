/*
 * Builds a preferences page of three titled groups. Most checkbox and radio editors are described
 * by rows in the static PrefInfo tables, and each one is bound to the UI plugin store or to its
 * core store. The overridden addField copies every registered editor into fields, and initialize
 * walks that list to attach the page, the listener and the store, then loads values. One integer
 * editor, efd, is created outside addField, so it is loaded, reset and stored by hand, and its
 * validity drives the page's valid state.
 */
package com.ibm.team.filesystem.ui.changes.preferences;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ChangesPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public static final String ID = "com.ibm.team.filesystem.ui.preferences.ChangesPreferencePage"; //$NON-NLS-1$

    /**
     * Describes one preference row. uiPref true selects the UI plugin store and false selects the
     * core store. The style bit SWT.CHECK or SWT.RADIO chooses the editor type.
     */
    private static class PrefInfo {
        String label;
        String prefKey;

        boolean uiPref;

        int style;

        public PrefInfo(String label, String prefKey, boolean uiPref, int style) {
            this.label = label;
            this.prefKey = prefKey;
            this.uiPref = uiPref;
            this.style = style;
        }
    }

    static final PrefInfo[] activationInfos = { 
        new PrefInfo(Messages.ChangesPreferencePage_1, "com.ibm.team.filesystem.ide.ui.prefs_show_pending_view_on_changes", true, SWT.CHECK), //$NON-NLS-1$
        new PrefInfo(Messages.ChangesPreferencePage_2, "com.ibm.team.filesystem.ide.ui.prefs_show_conflict_prompt_dialog_on_conflict", true, SWT.CHECK)}; //$NON-NLS-1$

    /**
     * createPreferencesGroupFilterPendingChangesView reads these rows by index 0 to 3, so their
     * order matters. The RADIO row's label must contain two slashes.
     */
    static final PrefInfo[] filteringInfos = {
        new PrefInfo(Messages.ChangesPreferencePage_4, "com.ibm.team.filesystem.ide.ui.show_not_loaded_components", true, SWT.CHECK), //$NON-NLS-1$
        new PrefInfo(Messages.ChangesPreferencePage_5, "com.ibm.team.filesystem.ide.ui.prefs_show_with_no_changes", true, SWT.CHECK), //$NON-NLS-1$
        new PrefInfo(Messages.ChangesPreferencePage_7, "hide_empty_baselines", false, SWT.CHECK), //$NON-NLS-1$
        new PrefInfo(Messages.ChangesPreferencePage_8, "show_all_flow_targets", false, SWT.RADIO) }; //$NON-NLS-1$
    
    static final PrefInfo[] labelDecorationInfos = { 
        new PrefInfo(Messages.ChangesPreferencePage_9, "ACTIVITY_MODIFIED_DECORATION", true, SWT.CHECK), //$NON-NLS-1$
        new PrefInfo(Messages.ChangesPreferencePage_10, "ACTIVITY_LINK_DECORATION", true, SWT.CHECK), //$NON-NLS-1$
        new PrefInfo(Messages.ChangesPreferencePage_11, "ACTIVITY_MODIFIED_BY_DECORATION", true, SWT.CHECK), //$NON-NLS-1$
        new PrefInfo(Messages.ChangesPreferencePage_12, "CHANGE_SUMMARY_TYPE_DECORATION", true, SWT.CHECK), //$NON-NLS-1$
        new PrefInfo(Messages.ChangesPreferencePage_13, "CHANGE_SUMMARY_CONFLICT_TYPE_DECORATION", true, SWT.CHECK), //$NON-NLS-1$
        new PrefInfo(Messages.ChangesPreferencePage_14, "BASIS_COMPONENT_DECORATION", true, SWT.CHECK), //$NON-NLS-1$
        new PrefInfo(Messages.ChangesPreferencePage_15, "COMPONENT_TEAM_PLACES_DECORATION_PREFERENCE", true, SWT.CHECK), //$NON-NLS-1$
        new PrefInfo(Messages.ChangesPreferencePage_16, "SHOW_ALL_OCCURRENCES", true, SWT.CHECK) }; //$NON-NLS-1$
    
    /**
     * Holds every editor passed through addField, in creation order, for initialize to walk. efd
     * never enters this list.
     */
    private List<FieldEditor> fields = new ArrayList<FieldEditor>();

    /**
     * Stores its value in the core preference store. Because it bypasses addField, each lifecycle
     * step for it is done explicitly below.
     */
    private IntegerFieldEditor efd;


    public ChangesPreferencePage() {
        super(Messages.ChangesPreferencePage_17, GRID);
    }

    public void init(IWorkbench workbench) {
        setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
    }

    /**
     * The order of these three calls fixes the top-to-bottom order of the groups on the page.
     */
    protected void createFieldEditors() {
        Composite parent = getFieldEditorParent();

        createPreferencesGroup(parent, Messages.ChangesPreferencePage_18, activationInfos); 
        createPreferencesGroupFilterPendingChangesView(parent);
        createPreferencesGroup(parent, Messages.ChangesPreferencePage_20, labelDecorationInfos); 
        ((GridLayout) parent.getLayout()).verticalSpacing = LayoutConstants.getSpacing().y;
        applyDialogFont(parent);
    }

    /**
     * Walks this page's own fields list rather than calling the superclass version.
     */
    @Override
    protected void initialize() {
        for (Iterator<FieldEditor> iter = fields.iterator(); iter.hasNext();) {
            FieldEditor pe = iter.next();
            
            pe.setPage(this);
            pe.setPropertyChangeListener(this);
            // Editors from setPrefInfo already carry the UI or core store, so this fallback to the
            // page store applies only to an editor that has none.
            if (pe.getPreferenceStore() == null) {
                pe.setPreferenceStore(getPreferenceStore());
            }
            pe.load();
        }
    }

    private Group createPreferencesGroup(Composite composite, String groupName, PrefInfo[] infos) {
        Group group = new Group(composite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
        group.setText(groupName);

        for (PrefInfo prefInfo : infos) {
            setPrefInfo(group, prefInfo);
        }

        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(group);

        return group;
    }

    /**
     * Tests the style bits, with CHECK checked first. A style with neither bit yields null, and
     * nothing is registered for it.
     */
    private FieldEditor setPrefInfo(Composite parent, PrefInfo prefInfo) {
        FieldEditor o = null;
        
        if ((prefInfo.style & SWT.CHECK) != 0) {
            o = new BooleanFieldEditor(prefInfo.prefKey, prefInfo.label, parent);
        } else if ((prefInfo.style & SWT.RADIO) != 0) {
            // Label format: "title/falseLabel/trueLabel"
            int i = prefInfo.label.indexOf('/');
            int j = prefInfo.label.indexOf('/', i + 1);
            
            // For a label such as "Show/Some/All", i is 4 and j is 9, giving title "Show",
            // falseLabel "Some" and trueLabel "All". A label without a slash makes i -1, and
            // substring throws.
            String title = prefInfo.label.substring(0, i);
            String falseLabel = prefInfo.label.substring(i + 1, j);
            String trueLabel = prefInfo.label.substring(j + 1);
            
            // Two columns, one per choice. The stored values are the strings "false" and "true",
            // the same form a boolean preference is written in.
            o = new RadioGroupFieldEditor(prefInfo.prefKey, title, 2,
                new String[][] { { falseLabel, "false" }, { trueLabel, "true" } }, parent); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        if (o != null) {
            // Overrides any store the editor had, so initialize later keeps this choice.
            o.setPreferenceStore(prefInfo.uiPref ? UiPlugin.getDefault().getPreferenceStore() : UiPlugin.getDefault().getCorePreferenceStore());
            addField(o);
        }
        
        return o;
    }

    /**
     * Each row gets its own Composite inside the group, so each editor lays itself out in a
     * separate parent.
     */
    private Group createPreferencesGroupFilterPendingChangesView(Composite composite) {
        Group group = new Group(composite, SWT.NONE);
        group.setText(Messages.ChangesPreferencePage_19); 
        GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
        
        Composite prefParent = new Composite(group, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(prefParent);
        setPrefInfo(prefParent, filteringInfos[0]);
        setPrefInfo(prefParent, filteringInfos[1]);
        prefParent = new Composite(group, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(prefParent);
        setPrefInfo(prefParent, filteringInfos[2]);
        prefParent = new Composite(group, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(prefParent);
        // Because efd is created directly instead of through addField, the superclass's load,
        // default and store passes over registered fields never reach it.
        efd = new IntegerFieldEditor("max_changes_per_change_set", Messages.ChangesPreferencePage_0, prefParent); //$NON-NLS-1$
        // Accepts any non-negative int. Strategy 0 is StringFieldEditor's VALIDATE_ON_KEY_STROKE,
        // so the range is checked as the user types.
        efd.setValidRange(0, Integer.MAX_VALUE);
        efd.setValidateStrategy(0);
        efd.setPreferenceStore(UiPlugin.getDefault().getCorePreferenceStore());

        efd.setPage(this);
        // This listener takes the place of the page, so only IS_VALID changes reach it, and they
        // set the page's valid flag directly.
        efd.setPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals(FieldEditor.IS_VALID)) {
                    setValid(efd.isValid());
                }
            }
        });
        // Must be loaded here because initialize only walks fields.
        efd.load();
        
        prefParent = new Composite(group, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(prefParent);
        setPrefInfo(prefParent, filteringInfos[3]);
        
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(group);

        return group;
    }

    protected void addField(FieldEditor editor) {
        super.addField(editor);
        fields.add(editor);
    }

    protected void performDefaults() {
        // Resets efd by hand, then lets the superclass reset the registered editors.
        efd.loadDefault();
        super.performDefaults();
    }

    public boolean performOk() {
        // The superclass stores the registered editors. Both plugins' preferences are then saved,
        // and efd is written to the core store last.
        boolean result = super.performOk();
        UiPlugin.getDefault().savePluginPreferences();
        FileSystemResourcesPlugin.getDefault().savePluginPreferences();
        efd.store();
        return result;
    }

    public void createControl(Composite parent) {
        super.createControl(parent);
        // Attaches the page's help context ID to its top control once the superclass has created
        // that control.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.ibm.team.filesystem.ide.ui.preference_page_changes"); //$NON-NLS-1$
    }
}
