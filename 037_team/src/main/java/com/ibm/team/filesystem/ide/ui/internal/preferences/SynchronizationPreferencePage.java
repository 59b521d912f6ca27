/*
 * A preference page for automatic check-in and non-atomic commit settings. It keeps values in two
 * stores: the non-atomic commit flag and its file-update limit go to the core store, and
 * everything else goes to the UI plugin store. createCheck builds each check box or radio button
 * and records keyed buttons in preferenceMap. performOk and performDefaults then walk that map,
 * choosing the store by key. Selection listeners call the two update methods to enable or disable
 * dependent controls, and those methods also run after the widgets are built and again after
 * defaults are restored.
 */
package com.ibm.team.filesystem.ide.ui.internal.preferences;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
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

public class SynchronizationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	public static final String ID = "com.ibm.team.filesystem.ui.preferences.SynchronizationPreferencePage"; //$NON-NLS-1$
	
	/**
	 * Maps preference keys to their buttons. Buttons created with a null key, such as checkInOn,
	 * are left out. It is non-null only once createContents has run.
	 */
	Map<String, Button> preferenceMap = null;
	
	private Button autoCommit = null;
	private IntegerFieldEditor commitAfterIdle = null;
	private Button checkInOn = null;
	private Button commitOnSave = null;
	private Button commitOnBlur = null;
	private Button commitOnInterval = null;
	private IntegerFieldEditor commitEvery = null;
	private Button nonAtomicCommit = null;
	private IntegerFieldEditor uploadLimit = null;
	
	private Composite nacGroup;
	
	public SynchronizationPreferencePage() {
	}

	@Override
	public void init(IWorkbench workbench) {
		IPreferenceStore preferenceStore = UiPlugin.getDefault().getPreferenceStore();
		setPreferenceStore(preferenceStore);		  
	}
	
	@Override
	public boolean performOk() {
		if (preferenceMap != null) {
	        IPreferenceStore preferenceStore = UiPlugin.getDefault().getPreferenceStore();
	        // The core store is kept separately because the non-atomic settings live there rather
	        // than in the UI store.
	        IPreferenceStore fileSystemStore = UiPlugin.getDefault().getCorePreferenceStore();
	        
	        for (Map.Entry<String, Button> entry : preferenceMap.entrySet()) {
				// non_atomic_commit is the only key that belongs to the core store; all other keys
				// go to the UI store.
				if (entry.getKey().equals("non_atomic_commit")) { //$NON-NLS-1$
					fileSystemStore.setValue(entry.getKey(), entry.getValue().getSelection());
				} else {
					preferenceStore.setValue(entry.getKey(), entry.getValue().getSelection());
				}
			}
	        commitAfterIdle.store();
	        commitEvery.store();
	        // uploadLimit was given the core store, so its value also lands there.
	        uploadLimit.store();
	        
	        // The core store is saved explicitly, and only when it is persistent and has unsaved
	        // changes; a failed save is logged and OK still goes ahead.
	        if (fileSystemStore != null && fileSystemStore.needsSaving() && fileSystemStore instanceof IPersistentPreferenceStore) {
				try {
					((IPersistentPreferenceStore)fileSystemStore).save();
				} catch (IOException e) {
					FileSystemResourcesPlugin.log(e);
				}
			}
		}
		return super.performOk();
	}
	
	@Override
	protected void performDefaults() {
		IPreferenceStore preferenceStore = UiPlugin.getDefault().getPreferenceStore();
		IPreferenceStore fileSystemStore = UiPlugin.getDefault().getCorePreferenceStore();
		
		for (Map.Entry<String, Button> entry : preferenceMap.entrySet()) {
			if (entry.getKey().equals("non_atomic_commit")) { //$NON-NLS-1$
				entry.getValue().setSelection(fileSystemStore.getDefaultBoolean(entry.getKey()));
			} else {
				entry.getValue().setSelection(preferenceStore.getDefaultBoolean(entry.getKey()));
			}
		}
		
		// checkInOn has no preference key, so it is not restored from the map and is set as the
		// opposite radio of commitOnSave.
		checkInOn.setSelection(!commitOnSave.getSelection());
		commitAfterIdle.loadDefault();
		commitEvery.loadDefault();
		// Enablement is recomputed because the restored selections can change which controls are
		// active.
		updateAutoCommitEnablement();
		
		uploadLimit.loadDefault();
		updateNonAtomicCommitEnablement();
		
		super.performDefaults();
	}
	
	/* Creates a button with specified style and associates it with a preference keyword (if given) */
	private Button createCheck(Composite parent, IPreferenceStore prefStore, String key, String message, int style) {
		Button button = new Button(parent, style); 
	    button.setText(message);
	    // A null key yields an untracked button, whose state is neither loaded nor stored through
	    // preferenceMap.
	    if (key != null) {
	        button.setSelection(prefStore.getBoolean(key));
	        preferenceMap.put(key, button);
	    }
	    return button;
	}

	/* Creates a check box and associates it with a preference keyword */
	private Button createCheck(Composite parent, IPreferenceStore prefStore, String key, String message) {
		return createCheck(parent, prefStore, key, message, SWT.CHECK);
	}

	@Override
	protected Control createContents(Composite parent) {
		preferenceMap = new HashMap<String, Button>();
		IPreferenceStore prefStore = UiPlugin.getDefault().getPreferenceStore();
		IPreferenceStore fileSystemStore = UiPlugin.getDefault().getCorePreferenceStore();

		Composite composite = new Composite(parent, SWT.NONE);
		
		// Automatic check-in option
		autoCommit = createCheck(composite, prefStore, "auto commit", Messages.SourceControlPreferencePage_6); //$NON-NLS-1$
		
		// create Commit ON / OFF elements
		Composite commitGroup = new Composite(composite, SWT.NONE);
		// autoCommit must already exist, because createCommitGroup adds a listener to it and reads
		// its selection.
		createCommitGroup(commitGroup, prefStore);

		// Apply a larger indent to the commit options
		Point originalMargins = LayoutConstants.getMargins();
		// Widens only the left margin to twice the standard horizontal margin, e.g. a margin x of
		// 5 gives a left indent of 10 pixels and no change on the other sides.
		Rectangle margins = Geometry.createDiffRectangle(originalMargins.x * 2, 0, 0, 0);
		GridLayoutFactory.fillDefaults().extendedMargins(margins).generateLayout(commitGroup);
		
		applyDialogFont(composite);
		GridLayoutFactory.fillDefaults().generateLayout(composite);
		
		 // Non-Atomic group
		nonAtomicCommit = createCheck(composite, fileSystemStore, "non_atomic_commit", Messages.SynchronizationPreferencePage_0); //$NON-NLS-1$
		
		Composite nonAtomicGroup = new Composite(composite, SWT.NONE);
        createNonAtomicGroup(nonAtomicGroup, fileSystemStore);
        
        // Apply a larger indent to the non-atomic commit options
        margins = Geometry.createDiffRectangle(originalMargins.x * 2, 0, 0, 0);
        GridLayoutFactory.fillDefaults().extendedMargins(margins).generateLayout(nonAtomicGroup);
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.preference_page_checkin"); //$NON-NLS-1$

		return composite;
	}

	private void createCommitGroup(Composite commitGroup, IPreferenceStore prefStore) {

		commitOnSave = createCheck(commitGroup, prefStore, "commit_on_save", Messages.SourceControlPreferencePage_19, SWT.RADIO); //$NON-NLS-1$
		checkInOn = createCheck(commitGroup, prefStore, null, Messages.SourceControlPreferencePage_20, SWT.RADIO);	
		// establish state of the radio buttons
		if (!commitOnSave.getSelection()) {
			checkInOn.setSelection(true);
		}
		
		SelectionListener listener = new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateAutoCommitEnablement();
			}
			
		};
		autoCommit.addSelectionListener(listener);
		// Selecting the on-save radio deselects this one, and SWT also sends a selection event to
		// the deselected radio, so this listener runs when either radio changes.
		checkInOn.addSelectionListener(listener);
		Composite acGroup = new Composite(commitGroup, SWT.NONE);
		commitOnBlur = createCheck(acGroup, prefStore, "commit_on_blur", Messages.SourceControlPreferencePage_21); //$NON-NLS-1$
		commitOnInterval = createCheck(acGroup, prefStore, "commit_interval_enabled", Messages.SourceControlPreferencePage_22); //$NON-NLS-1$
		commitOnInterval.addSelectionListener(listener);
		// The text limit of 3 matches the range 1..999, so no valid value is cut off.
		commitEvery = new IntegerFieldEditor("max_commit_interval", Messages.SourceControlPreferencePage_23, acGroup); //$NON-NLS-1$
		commitEvery.setTextLimit(3);
	    commitEvery.setValidRange(1, 999);
	    commitEvery.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
	    commitEvery.setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
	    commitEvery.setPage(this);
	    commitEvery.setPropertyChangeListener(new IPropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					if (event.getProperty().equals(FieldEditor.IS_VALID)) {
						// Updates the page's valid state from this editor's validity on each
						// keystroke.
						setValid(commitEvery.isValid());
					}
				}
	        });
	    commitEvery.load();
	    
		commitAfterIdle = new IntegerFieldEditor("keyboard_idle_commit", Messages.SourceControlPreferencePage_17, acGroup); //$NON-NLS-1$
		commitAfterIdle.setTextLimit(3);
		// Unlike commitEvery, this range starts at 0.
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
		
		// Apply a larger indent to the commit options
		Point originalMargins = LayoutConstants.getMargins();
		Rectangle margins = Geometry.createDiffRectangle(originalMargins.x * 2, 0, 0, 0);
		GridLayoutFactory.fillDefaults().extendedMargins(margins).generateLayout(acGroup);

		assert(autoCommit != null);
		// Sets the starting enablement from the values just loaded, before the user changes
		// anything.
		updateAutoCommitEnablement();
	}

	protected void updateAutoCommitEnablement() {
		boolean autoCommitSelected = autoCommit.getSelection();
		for (Button b : new Button[] { commitOnBlur, commitOnSave, checkInOn, commitOnInterval}) {
			b.setEnabled(autoCommitSelected);
		}
		// FieldEditor.setEnabled needs the parent composite; commitOnInterval's parent is acGroup,
		// which also holds both editors.
		commitAfterIdle.setEnabled(autoCommitSelected && commitOnInterval.getSelection(), commitOnInterval.getParent());
		commitEvery.setEnabled(autoCommitSelected && commitOnInterval.getSelection(), commitOnInterval.getParent());
		// With auto check-in off, everything above is already disabled, so the check-in mode does
		// not matter.
		if (!autoCommitSelected)
			return;
		// When check-in on save is chosen, the blur and interval options and both editors are
		// disabled. For example: auto check-in on and on-save selected leaves only the two radios
		// enabled.
		boolean onEvent = !commitOnSave.getSelection();
			for (Button b : new Button[] { commitOnBlur, commitOnInterval}) {
				b.setEnabled(onEvent);
			}
			commitEvery.setEnabled(onEvent && commitOnInterval.getSelection(), commitOnInterval.getParent());
			commitAfterIdle.setEnabled(onEvent && commitOnInterval.getSelection(), commitOnInterval.getParent());
	}
	
	private void createNonAtomicGroup(Composite nonAtomicGroup, IPreferenceStore fileSystemStore) {
		// Kept in a field because updateNonAtomicCommitEnablement passes it to
		// uploadLimit.setEnabled.
		nacGroup = new Composite(nonAtomicGroup, SWT.NONE);
        
        SelectionListener listener = new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateNonAtomicCommitEnablement();
			}
			
		};
		nonAtomicCommit.addSelectionListener(listener);
		
		uploadLimit = new IntegerFieldEditor("non_atomic_commit_file_update_limit", Messages.SynchronizationPreferencePage_1, nacGroup); //$NON-NLS-1$
		// The 6-character limit matches the upper bound of 999999.
		uploadLimit.setTextLimit(6);
		uploadLimit.setValidRange(1, 999999);
		uploadLimit.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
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
		
		// Apply a larger indent to the non-atomic commit options
        Point originalMargins = LayoutConstants.getMargins();
		Rectangle margins = Geometry.createDiffRectangle(originalMargins.x * 2, 0, 0, 0);
		GridLayoutFactory.fillDefaults().extendedMargins(margins).generateLayout(nacGroup);
		
		assert(nonAtomicCommit != null);
		updateNonAtomicCommitEnablement();
	}
	
	protected void updateNonAtomicCommitEnablement() {
		boolean nacEnabled = nonAtomicCommit.getSelection();
		// The upload limit can only be edited while non-atomic commit is checked.
		uploadLimit.setEnabled(nacEnabled, nacGroup);
	}
	
}
