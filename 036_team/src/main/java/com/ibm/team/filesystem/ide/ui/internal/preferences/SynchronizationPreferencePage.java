/*
 * A workbench preference page that edits automatic check-in and upload settings, split across two
 * preference stores: the UI plugin store and the file-system core store. createContents builds the
 * widgets. Through createCheck it registers each store-backed checkbox or radio button in
 * preferenceMap, and it adds integer field editors for the intervals and the upload limit.
 * Selection listeners call the two update…Enablement methods so that dependent controls are greyed
 * out. performOk writes the mapped buttons and the field editors back and saves the core store
 * itself, while performDefaults only reloads default values into the widgets.
 */
package com.ibm.team.filesystem.ide.ui.internal.preferences;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Each key that affects auto-commit or upload is edited either by a button held in preferenceMap
 * or by a field editor, and the two kinds are written back by separate code in performOk.
 */
public class SynchronizationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
                                                                            
    public static final String ID = "com.ibm.team.filesystem.ui.preferences.SynchronizationPreferencePage"; //$NON-NLS-1$

    /**
     * Maps a preference key to the button whose selection holds its value. Only createCheck fills
     * it, and only when a key is given, so the checkInOn radio button is never in it. It stays
     * null until createContents runs, and performOk then skips all of its own writes.
     */
    Map<String,Button> preferenceMap = null;
    private Button autoCommit = null;
    private IntegerFieldEditor commitAfterIdle = null;
    /**
     * Radio button paired with commitOnSave. Its state is never stored, because it always stands
     * for the opposite of commitOnSave.
     */
    private Button checkInOn = null;
    private Button commitOnSave = null;
    private Button commitOnBlur = null;
    private Button commitOnInterval = null;
    private IntegerFieldEditor commitEvery = null;
    
    private FieldEditor confirmDelivery;

    private Button nonAtomicCommit = null;
    private IntegerFieldEditor uploadLimit = null;
    /**
     * Container that holds uploadLimit's label and text. It is passed to setEnabled so both are
     * enabled or disabled together.
     */
    private Composite nacGroup;
    
    public SynchronizationPreferencePage() {
    }

    /**
     * Binds the page to the UI store. confirmDelivery later takes its store from
     * getPreferenceStore, so it depends on this call.
     */
    public void init(IWorkbench workbench) {
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        setPreferenceStore(store);
    }

    public boolean performOk() {
        if(preferenceMap != null){
            IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
            IPreferenceStore fileSystemStore = UiPlugin.getDefault().getCorePreferenceStore();
            //Set the prefs
            for(Map.Entry<String, Button> entry:preferenceMap.entrySet()){
                // This is the only key sent to the core store. It must match the key used for
                // nonAtomicCommit in createContents, or the value would be written to the UI store
                // instead.
                if(entry.getKey().equals("non_atomic_commit")){ //$NON-NLS-1$
                    //This one is in File System core preferences
                    fileSystemStore.setValue(entry.getKey(), entry.getValue().getSelection());
                } else {
                    store.setValue(entry.getKey(), entry.getValue().getSelection());
                }
            }
            // Field editors are not in preferenceMap, so each one is stored separately.
            // uploadLimit writes to the core store, so it is stored before that store is saved
            // below.
            commitAfterIdle.store();
            commitEvery.store();
            uploadLimit.store();
            // Only the core store is saved explicitly, and only when it reports unsaved changes. A
            // failed save is logged, and the method still goes on to store confirmDelivery and
            // call super.performOk.
            if (fileSystemStore != null && fileSystemStore.needsSaving() && fileSystemStore instanceof IPersistentPreferenceStore) {

                try {
                    ((IPersistentPreferenceStore) fileSystemStore).save();
                } catch (IOException e) {
                    FileSystemResourcesPlugin.log(e);
                }
            }
            confirmDelivery.store();
        }
        return super.performOk();
    }

    /**
     * Changes only the widgets, not the stores; nothing is persisted until performOk. Buttons get
     * their defaults first, then checkInOn is derived, then the editors load defaults. The
     * enablement updates run after the selections they read have been reset.
     */
    protected void performDefaults() {
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        IPreferenceStore fileSystemStore = UiPlugin.getDefault().getCorePreferenceStore();
        //Set the defaults
        for (Map.Entry<String, Button> entry : preferenceMap.entrySet()) {
            if (entry.getKey().equals("non_atomic_commit")) { //$NON-NLS-1$
                //This one is from File System core preferences
                entry.getValue().setSelection(fileSystemStore.getDefaultBoolean(entry.getKey()));
            } else {
                entry.getValue().setSelection(store.getDefaultBoolean(entry.getKey()));
            }
        }
        // checkInOn has no key of its own. For example, if commit_on_save defaults to true,
        // checkInOn becomes unselected.
        checkInOn.setSelection(!commitOnSave.getSelection());
        commitAfterIdle.loadDefault();
        commitEvery.loadDefault();
        updateAutoCommitEnablement();
        uploadLimit.loadDefault();
        updateNonAtomicCommitEnablement();
        confirmDelivery.loadDefault();
        super.performDefaults();
    }
    
    /**
     * Creates a button with the given SWT style. For a non-null key, it starts the button from the
     * store's current value and registers it so performOk and performDefaults handle it. A
     * repeated key replaces the earlier button in the map, and a null key gives an unbound button.
     */
    private Button createCheck(Composite parent, IPreferenceStore store, String preference, String text, int type) {
        Button button = new Button(parent, type);
        button.setText(text);
        if (preference != null) {
            button.setSelection(store.getBoolean(preference));
            preferenceMap.put(preference, button);
        }
        return button;
    }
    
    private Button createCheck(Composite parent, IPreferenceStore store, String preference, String text) {
        return createCheck(parent, store, preference, text, SWT.CHECK);
    }
    
    /**
     * Creates a fresh map on every call. autoCommit must exist before createCommitGroup, because
     * that method attaches a listener to it and reads it. Likewise nonAtomicCommit must exist
     * before createNonAtomicGroup.
     */
    protected Control createContents(Composite parent) {
        preferenceMap = new HashMap<String, Button>();
        
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        IPreferenceStore fileSystemStore = UiPlugin.getDefault().getCorePreferenceStore();

        //The composite
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(JFaceResources.getDialogFont());

        // ac group
        autoCommit = createCheck(composite, store, "auto commit", Messages.SourceControlPreferencePage_6); //$NON-NLS-1$

        Composite commitGroup = new Composite(composite, SWT.NONE);
        commitGroup.setFont(JFaceResources.getDialogFont());
        createCommitGroup(commitGroup, store);
        Point originalMargins = LayoutConstants.getMargins();
        // Indents the nested group by twice the standard horizontal margin, on the left only. For
        // example, a margin x of 5 gives an extra left margin of 10.
        Rectangle margins = Geometry.createDiffRectangle(originalMargins.x * 2, 0, 0, 0);
        GridLayoutFactory.fillDefaults().extendedMargins(margins).generateLayout(commitGroup);
        // generateLayout builds layout data only for the children that exist at this point. The
        // confirm-delivery group added below is given its own data explicitly.
        GridLayoutFactory.fillDefaults().generateLayout(composite);
        
        // upload group
        nonAtomicCommit = createCheck(composite, fileSystemStore, "non_atomic_commit", Messages.SynchronizationPreferencePage_0); //$NON-NLS-1$
        Composite nonAtomicGroup = new Composite(composite, SWT.NONE);
        createNonAtomicGroup(nonAtomicGroup, fileSystemStore);
        margins = Geometry.createDiffRectangle(originalMargins.x * 2, 0, 0, 0);
        GridLayoutFactory.fillDefaults().extendedMargins(margins).generateLayout(nonAtomicGroup);

        Composite group = new Composite(composite, SWT.NONE);
        group.setFont(JFaceResources.getDialogFont());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
        // Uses the page's store, which init set to the UI store.
        confirmDelivery=new BooleanFieldEditor("pref_confirm_deliver", Messages.SynchronizationPreferencePage_ConfirmDeliverPref, group); //$NON-NLS-1$
        if(confirmDelivery!=null){
        	confirmDelivery.setPreferenceStore(this.getPreferenceStore());
        	confirmDelivery.load();
        }
        
        // Attaches the help context to the parent passed in, not to the returned composite.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.preference_page_checkin"); //$NON-NLS-1$
        applyDialogFont(composite);
        return composite;
    }
       


    /**
     * Builds the save-or-event radio pair, the blur and interval options, and the two interval
     * editors, all in the UI store. Because checkInOn is unbound, it is selected whenever
     * commitOnSave is not, so exactly one of the pair starts selected.
     */
    private void createCommitGroup(Composite commitGroup, IPreferenceStore store) {
        commitOnSave = createCheck(commitGroup, store, "commit_on_save", Messages.SourceControlPreferencePage_19, SWT.RADIO); //$NON-NLS-1$
        checkInOn = createCheck(commitGroup, store, null, Messages.SourceControlPreferencePage_20, SWT.RADIO); 
        
        if (!commitOnSave.getSelection()) {
            checkInOn.setSelection(true);
        }
        SelectionListener listener = new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            public void widgetSelected(SelectionEvent e) {
                updateAutoCommitEnablement();
            }
        };
        
        // The same listener is shared by autoCommit, checkInOn and commitOnInterval, and it reruns
        // the full enablement update.
        autoCommit.addSelectionListener(listener);
        checkInOn.addSelectionListener(listener);
        
        Composite acGroup = new Composite(commitGroup, SWT.NONE);
        acGroup.setFont(JFaceResources.getDialogFont());
        commitOnBlur = createCheck(acGroup, store, "commit_on_blur", Messages.SourceControlPreferencePage_21); //$NON-NLS-1$

        commitOnInterval = createCheck(acGroup, store, "commit_interval_enabled", Messages.SourceControlPreferencePage_22); //$NON-NLS-1$
        commitOnInterval.addSelectionListener(listener);
        
        commitEvery = new IntegerFieldEditor("max_commit_interval", Messages.SourceControlPreferencePage_23, acGroup); //$NON-NLS-1$
        
        // A limit of three characters matches the upper bound of 999.
        commitEvery.setTextLimit(3);
        commitEvery.setValidRange(1, 999);
        commitEvery.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
        commitEvery.setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
        commitEvery.setPage(this);
        // Only IS_VALID events are handled. The page's validity is then set from this editor's
        // state alone.
        commitEvery.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(FieldEditor.IS_VALID)) {
					setValid(commitEvery.isValid());
				}
			}
        });
        commitEvery.load();
            
        commitAfterIdle = new IntegerFieldEditor("keyboard_idle_commit", Messages.SourceControlPreferencePage_17, acGroup); //$NON-NLS-1$
        commitAfterIdle.setTextLimit(3);
        // Unlike commitEvery, which starts at 1, this editor accepts 0.
        commitAfterIdle.setValidRange(0, 999);
        commitAfterIdle.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
        commitAfterIdle.setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
        commitAfterIdle.setPage(this);
        commitAfterIdle.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(FieldEditor.IS_VALID)) {
					setValid(commitAfterIdle.isValid());
				}
			}
        });
        commitAfterIdle.load();
        
        Point originalMargins = LayoutConstants.getMargins();
        Rectangle margins = Geometry.createDiffRectangle(originalMargins.x * 2, 0, 0, 0);
        GridLayoutFactory.fillDefaults().extendedMargins(margins).generateLayout(acGroup);
        
        assert(autoCommit != null);
        updateAutoCommitEnablement();
    }

    /**
     * Runs in two passes. The first pass enables every auto-commit control only when autoCommit is
     * checked. If it is checked, the second pass narrows this: choosing commit-on-save disables
     * the blur and interval options and both editors. For example, with autoCommit checked,
     * checkInOn selected and the interval checked, both editors end up enabled, while the radio
     * buttons stay enabled in every auto-commit case.
     */
    protected void updateAutoCommitEnablement() {
        boolean ac = autoCommit.getSelection();
        for (Button b: new Button[] {commitOnBlur, commitOnSave, checkInOn, commitOnInterval}) {
            b.setEnabled(ac);
        }
        // The field editor's setEnabled takes the composite that contains its label and text, here
        // acGroup.
        commitAfterIdle.setEnabled(ac && commitOnInterval.getSelection(), commitOnInterval.getParent());
        commitEvery.setEnabled(ac && commitOnInterval.getSelection(), commitOnInterval.getParent());
        if (!ac) return;
        boolean onEvent = !commitOnSave.getSelection();
        for (Button b: new Button[] {commitOnBlur, commitOnInterval}) {
            b.setEnabled(onEvent);
        }
        commitEvery.setEnabled(onEvent && commitOnInterval.getSelection(), commitOnInterval.getParent());
        commitAfterIdle.setEnabled(onEvent && commitOnInterval.getSelection(), commitOnInterval.getParent());
    }

	/**
	 * Builds the upload limit editor inside nacGroup and hooks nonAtomicCommit so that toggling it
	 * enables or disables the editor.
	 */
	private void createNonAtomicGroup(Composite nonAtomicGroup, IPreferenceStore fileSystemStore) {
        nacGroup = new Composite(nonAtomicGroup, SWT.NONE);
        nacGroup.setFont(JFaceResources.getDialogFont());
        SelectionListener listener = new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            public void widgetSelected(SelectionEvent e) {
                updateNonAtomicCommitEnablement();
            }
        };
        nonAtomicCommit.addSelectionListener(listener);
        uploadLimit = new IntegerFieldEditor("non_atomic_commit_file_update_limit", Messages.SynchronizationPreferencePage_1, nacGroup); //$NON-NLS-1$
        // Six characters match the upper bound of 999999.
        uploadLimit.setTextLimit(6);
        uploadLimit.setValidRange(1, 999999);
        uploadLimit.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
        // This editor uses the File System preference store
        uploadLimit.setPreferenceStore(fileSystemStore);
        uploadLimit.setPage(this);
        uploadLimit.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(FieldEditor.IS_VALID)) {
					setValid(uploadLimit.isValid());
				}
			}
        });
        uploadLimit.load();
        Point originalMargins = LayoutConstants.getMargins();
        Rectangle margins = Geometry.createDiffRectangle(originalMargins.x * 2, 0, 0, 0);
        GridLayoutFactory.fillDefaults().extendedMargins(margins).generateLayout(nacGroup);

        assert(nonAtomicCommit != null);
        // Brings the editor in line with the initial checkbox state before the page is shown.
        updateNonAtomicCommitEnablement();
    }

    /**
     * The upload limit can be edited only while non-atomic commit is checked.
     */
    protected void updateNonAtomicCommitEnablement() {
        boolean nacEnabled = nonAtomicCommit.getSelection();
        uploadLimit.setEnabled(nacEnabled, nacGroup);
    }
}
