/*
 * Drop-down of values whose list always ends with ADD_ENTRY, appended after the caller's values.
 * openAddDialog asks the user for a new value in an input dialog. The dialog rejects empty text
 * and text equal to an existing literal's identifier or name, and a confirmed value is returned as
 * an Identifier created for IWorkItem; cancelling returns null.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Composite;

public class EditableEnumerationCombo extends DecoratedCombo {

    public EditableEnumerationCombo(Composite parent, int style) {
        super(parent, style);
    }

    public EditableEnumerationCombo(Composite parent, int style, int options) {
        super(parent, style, options);
    }

    @Override
    public void setValueSet(Object[] valueSet) {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before
        // ADD_ENTRY is appended as the last entry.
        List<Object> values = new ArrayList<Object>(Arrays.asList(valueSet));
        values.add(ADD_ENTRY);
        super.setValueSet(values.toArray());
    }

    @Override
    protected Object openAddDialog() {
        IInputValidator validator = new IInputValidator() {

            // Returns an error message for invalid text and null for valid text. Only ILiteral
            // entries are checked, so ADD_ENTRY and other objects are ignored, and the comparison
            // is exact and case-sensitive.
            public String isValid(String newText) {
                Object[] valueSet = getValueSet();
                for (Object value : valueSet) {
                    if (value instanceof ILiteral) {
                        ILiteral literal = (ILiteral) value;
                        if (literal.getIdentifier2().getStringIdentifier().equals(newText) ||
                                (literal.getName() != null && literal.getName().equals(newText))) {
                            return Messages2.EditableEnumerationCombo_VALUE_ERROR_EXISTS;
                        }
                    }
                }
                // The duplicate check runs first, so empty text is reported as empty only if no
                // literal matches "".
                if (newText.isEmpty()) {
                    return Messages2.EditableEnumerationCombo_VALUE_CANNOT_BE_EMPTY_ERROR;
                }
                return null;
            }
        };
        InputDialog input = new InputDialog(getCombo().getShell(),
                Messages2.EditableEnumerationCombo_ADD_VALUE_TITLE,
                Messages2.EditableEnumerationCombo_ENTER_NEW_VALUE,
                "", validator); //$NON-NLS-1$
        if (input.open() == InputDialog.OK) {
            String newValue = input.getValue();
            // The typed text is wrapped as an Identifier created for IWorkItem.
            Identifier identifierValue = Identifier.create(IWorkItem.class, newValue);
            return identifierValue;
        }
        // Reached when the dialog is cancelled or closed without OK.
        return null;
    }
}
