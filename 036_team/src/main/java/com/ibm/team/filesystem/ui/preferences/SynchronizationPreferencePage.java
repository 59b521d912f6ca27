/*
 * Builds the check-in preference page. It has an auto commit checkbox, a radio pair that chooses
 * between committing on save and committing on events, options for events on blur and on an
 * interval, an interval editor, a keyboard-idle editor, and an auto complete checkbox. createCheck
 * puts each keyed button into preferenceMap; performOk writes those selections and both editors to
 * the plugin store, and performDefaults restores them. updateAutoCommitEnablement works out which
 * controls are enabled from the current selections, both after loading or restoring defaults and
 * whenever autoCommit, checkInOn or commitOnInterval is clicked.
 */
package com.ibm.team.filesystem.ui.preferences;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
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
 * PreferencePage for Checkin preferences.
 */
public class SynchronizationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    public static final String ID = "com.ibm.team.filesystem.ui.preferences.SynchronizationPreferencePage"; //$NON-NLS-1$

    /**
     * Holds each keyed check or radio button created by createCheck. It is created in
     * createContents and null before that, which performOk tests.
     */
    Map<String, Button> preferenceMap = null;
    private Button autoCommit = null;
    private IntegerFieldEditor commitAfterIdle = null;
    /**
     * The second radio has no preference key. Its state is derived as the inverse of
     * commit_on_save, both when loading and when restoring defaults.
     */
    private Button checkInOn = null;
    private Button commitOnSave = null;
    private Button commitOnBlur = null;
    private Button commitOnInterval = null;
    private IntegerFieldEditor commitEvery = null;

    public SynchronizationPreferencePage() {
        super();
    }

    public void init(IWorkbench workbench) {
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        setPreferenceStore(store);
    }

    /**
     * Nothing is written unless createContents has built the buttons and editors.
     */
    public boolean performOk() {
        if (preferenceMap != null) {
            IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
            for (Map.Entry<String, Button> entry : preferenceMap.entrySet()) {
                store.setValue(entry.getKey(), entry.getValue().getSelection());
            }
            commitAfterIdle.store();
            commitEvery.store();
        }
        return super.performOk();
    }

    protected void performDefaults() {
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        for (Map.Entry<String, Button> entry : preferenceMap.entrySet()) {
            entry.getValue().setSelection(store.getDefaultBoolean(entry.getKey()));
        }
        // checkInOn is not in preferenceMap, so the restore loop does not reset it. It is set by
        // hand to the opposite of the restored commit_on_save, because a programmatic SWT radio
        // selection does not deselect its sibling.
        checkInOn.setSelection(!commitOnSave.getSelection());
        commitAfterIdle.loadDefault();
        commitEvery.loadDefault();

        // Recomputes enablement, because the restored selections can change which controls are
        // active.
        updateAutoCommitEnablement();
        super.performDefaults();
    }

    /**
     * With a null preference, the button is neither loaded nor registered. Otherwise its selection
     * comes from the store, and a repeated key would replace the earlier button in the map.
     */
    private Button createCheck(Composite parent, IPreferenceStore store, String preference, String text,
            int type) {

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

    protected Control createContents(Composite parent) {
        preferenceMap = new HashMap<String, Button>();
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        Composite composite = new Composite(parent, SWT.NONE);

        // autoCommit must exist before createCommitGroup, which attaches the shared listener to it
        // and reads its selection in updateAutoCommitEnablement.
        autoCommit = createCheck(composite, store, "auto commit", Messages.SourceControlPreferencePage_6); //$NON-NLS-1$

        Composite commitGroup = new Composite(composite, SWT.NONE);
        createCommitGroup(commitGroup, store);
        Point originalMargins = LayoutConstants.getMargins();
        // Indents the group by twice the default horizontal margin on the left only; a default
        // margin of 5 gives an indent of 10.
        Rectangle margins = Geometry.createDiffRectangle(originalMargins.x * 2, 0, 0, 0);
        GridLayoutFactory.fillDefaults().extendedMargins(margins).generateLayout(commitGroup);

        createCheck(composite, store, "auto complete", Messages.SourceControlPreferencePage_7); //$NON-NLS-1$

        applyDialogFont(composite);
        GridLayoutFactory.fillDefaults().generateLayout(composite);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
                "com.ibm.team.filesystem.ide.ui.preference_page_checkin"); //$NON-NLS-1$

        return composite;
    }

    private void createCommitGroup(Composite commitGroup, IPreferenceStore store) {

        commitOnSave = createCheck(commitGroup, store, "commit_on_save", //$NON-NLS-1$
                Messages.SourceControlPreferencePage_19, SWT.RADIO);
        checkInOn = createCheck(commitGroup, store, null, Messages.SourceControlPreferencePage_20, SWT.RADIO);
        // Loading the store selected only commitOnSave, so checkInOn is selected whenever
        // commit_on_save is false.
        if (!commitOnSave.getSelection()) {
            checkInOn.setSelection(true);
        }
        // A single listener re-evaluates enablement for clicks on autoCommit, checkInOn and
        // commitOnInterval.
        SelectionListener listener = new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                // nothing
            }

            public void widgetSelected(SelectionEvent e) {
                updateAutoCommitEnablement();
            }
        };
        autoCommit.addSelectionListener(listener);
        checkInOn.addSelectionListener(listener);

        Composite acGroup = new Composite(commitGroup, SWT.NONE);

        commitOnBlur = createCheck(acGroup, store, "commit_on_blur", //$NON-NLS-1$
                Messages.SourceControlPreferencePage_21);
        commitOnInterval = createCheck(acGroup, store, "commit_interval_enabled", //$NON-NLS-1$
                Messages.SourceControlPreferencePage_22);
        commitOnInterval.addSelectionListener(listener);

        // Accepts 1–999 in up to three characters and validates on each key stroke. The idle
        // editor below also accepts 0.
        commitEvery = new IntegerFieldEditor("max_commit_interval", Messages.SourceControlPreferencePage_23, acGroup); //$NON-NLS-1$
        commitEvery.setTextLimit(3);
        commitEvery.setValidRange(1, 999);
        commitEvery.setValidateStrategy(IntegerFieldEditor.VALIDATE_ON_KEY_STROKE);
        commitEvery.setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
        commitEvery.setPage(this);
        // Copies this editor's validity to the page, so an out-of-range interval makes the page
        // invalid.
        commitEvery.setPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals("field_editor_is_valid")) { //$NON-NLS-1$
                    setValid(commitEvery.isValid());
                }
            }
        });
        commitEvery.load();

        commitAfterIdle = new IntegerFieldEditor("keyboard_idle_commit", Messages.SourceControlPreferencePage_17, //$NON-NLS-1$
                acGroup);
        commitAfterIdle.setTextLimit(3);
        commitAfterIdle.setValidRange(0, 999);
        commitAfterIdle.setValidateStrategy(IntegerFieldEditor.VALIDATE_ON_KEY_STROKE);
        commitAfterIdle.setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
        commitAfterIdle.setPage(this);
        commitAfterIdle.setPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals("field_editor_is_valid")) { //$NON-NLS-1$
                    setValid(commitAfterIdle.isValid());
                }
            }
        });
        commitAfterIdle.load();
        Point originalMargins = LayoutConstants.getMargins();
        Rectangle margins = Geometry.createDiffRectangle(originalMargins.x * 2, 0, 0, 0);
        GridLayoutFactory.fillDefaults().extendedMargins(margins).generateLayout(acGroup);

        assert autoCommit != null;
        updateAutoCommitEnablement();
    }

    /**
     * When auto commit is off, every option is disabled and the method returns early. When it is
     * on, the radios are enabled, blur and interval depend on the event radio, and commitEvery
     * also requires the interval box. Example: with auto on, save selected and interval checked,
     * commitEvery is disabled but commitAfterIdle stays enabled.
     */
    protected void updateAutoCommitEnablement() {

        boolean autoCommitSelected = autoCommit.getSelection();

        for (Button b : new Button[] { commitOnBlur, commitOnSave, checkInOn, commitOnInterval }) {
            b.setEnabled(autoCommitSelected);
        }
        // Field editors take the composite holding their controls, which is acGroup, the parent of
        // commitOnInterval.
        commitAfterIdle.setEnabled(autoCommitSelected && commitOnInterval.getSelection(), commitOnInterval
                .getParent());
        commitEvery.setEnabled(autoCommitSelected && commitOnInterval.getSelection(), commitOnInterval.getParent());

        if (!autoCommitSelected) {
            return;
        }

        // Event-based options apply only when the save radio is not selected.
        boolean onEvent = !commitOnSave.getSelection();
        for (Button b : new Button[] { commitOnBlur, commitOnInterval }) {
            b.setEnabled(onEvent);
        }
        commitEvery.setEnabled(onEvent && commitOnInterval.getSelection(), commitOnInterval.getParent());
    }
}
