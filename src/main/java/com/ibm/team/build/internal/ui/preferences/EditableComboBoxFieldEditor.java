package com.ibm.team.build.internal.ui.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A field editor for a preference whose value is picked from a list or typed in: a label and an
 * editable combo box. The entries are given as name and value pairs; the names are shown in the
 * list, and the value of a chosen name is stored. Text that matches no name is stored as typed.
 */
public class EditableComboBoxFieldEditor extends FieldEditor {

    private Combo fCombo;

    /**
     * The value the combo box shows now; <code>null</code> until it is loaded.
     */
    private String fValue;

    private final String[][] fEntryNamesAndValues;

    /**
     * @param name the name of the preference this field editor works on
     * @param labelText the label text of the field editor
     * @param entryNamesAndValues the entries: each a name (shown) and its value (stored)
     * @param parent the parent of the field editor's controls
     */
    public EditableComboBoxFieldEditor(String name, String labelText, String[][] entryNamesAndValues, Composite parent) {
        init(name, labelText);
        fEntryNamesAndValues = entryNamesAndValues;
        createControl(parent);
    }

    @Override
    protected void adjustForNumColumns(int numColumns) {
        if (numColumns > 1) {
            Control labelControl = getLabelControl();
            int left = numColumns;
            if (labelControl != null) {
                ((GridData) labelControl.getLayoutData()).horizontalSpan = 1;
                left--;
            }
            ((GridData) fCombo.getLayoutData()).horizontalSpan = left;
        } else {
            Control labelControl = getLabelControl();
            if (labelControl != null) {
                ((GridData) labelControl.getLayoutData()).horizontalSpan = 1;
            }
            ((GridData) fCombo.getLayoutData()).horizontalSpan = 1;
        }
    }

    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        int comboColumns = 1;
        if (numColumns > 1) {
            comboColumns = numColumns - 1;
        }
        Control labelControl = getLabelControl(parent);
        GridData labelData = new GridData();
        labelData.horizontalSpan = 1;
        labelControl.setLayoutData(labelData);

        Combo combo = getComboBoxControl(parent);
        GridData comboData = new GridData(GridData.FILL_HORIZONTAL);
        comboData.horizontalSpan = comboColumns;
        combo.setLayoutData(comboData);
        combo.setFont(parent.getFont());
    }

    @Override
    protected void doLoad() {
        updateComboForValue(getPreferenceStore().getString(getPreferenceName()));
    }

    @Override
    protected void doLoadDefault() {
        updateComboForValue(getPreferenceStore().getDefaultString(getPreferenceName()));
    }

    @Override
    protected void doStore() {
        if (fValue == null) {
            getPreferenceStore().setToDefault(getPreferenceName());
            return;
        }
        getPreferenceStore().setValue(getPreferenceName(), fValue);
    }

    @Override
    public int getNumberOfControls() {
        return 2;
    }

    /**
     * Says whether a value the user picked or typed may be stored. Every value may, unless a
     * subclass says otherwise.
     * 
     * @param newValue the new value (a String)
     * @return <code>true</code> if the value is valid
     */
    protected boolean isValidValue(Object newValue) {
        return true;
    }

    private Combo getComboBoxControl(Composite parent) {
        if (fCombo == null) {
            fCombo = new Combo(parent, SWT.DROP_DOWN);
            fCombo.setFont(parent.getFont());
            for (int i = 0; i < fEntryNamesAndValues.length; i++) {
                fCombo.add(fEntryNamesAndValues[i][0], i);
            }
            fCombo.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    String oldValue = fValue;
                    fValue = getValueForName(fCombo.getText());
                    setPresentsDefaultValue(false);
                    fireValueChanged(VALUE, oldValue, fValue);
                }
            });
        }
        return fCombo;
    }

    /**
     * @return the value of the entry with the given name, or the name itself when no entry has it
     */
    private String getValueForName(String name) {
        for (String[] entry : fEntryNamesAndValues) {
            if (name.equals(entry[0])) {
                return entry[1];
            }
        }
        return name;
    }

    /**
     * Shows the name of the entry with the given value, or the value itself when no entry has it.
     */
    private void updateComboForValue(String value) {
        fValue = value;
        for (String[] entry : fEntryNamesAndValues) {
            if (value.equals(entry[1])) {
                fCombo.setText(entry[0]);
                return;
            }
        }
        fCombo.setText(value);
    }
}
