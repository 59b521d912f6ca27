/*
 * Extends the standard input dialog with a variables button beside its text field. When vars are
 * given, the dialog area's grid gains one column, every child except the first Text has its span
 * widened by one, and the button is moved right after that Text so it fills the freed cell.
 * Without vars, all children are widened and no button is added.
 */
package com.ibm.team.enterprise.process.internal.definitions.ide.ui.deliver.editors;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputDialogWithVars extends InputDialog {
	
    private String fTooltip; 
    private String[][] fVars;

    public InputDialogWithVars(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, IInputValidator validator, String tooltip, String[][] vars) {
        super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
        fTooltip = tooltip;
        fVars = vars;
    }
    
    /*
     * @see Dialog#createDialogArea(Composite)
     */
    protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		// The column is added only when the area uses a GridLayout; spans change only for children
		// with GridData.
		if (composite.getLayout() instanceof GridLayout) {
			GridLayout layout = (GridLayout)composite.getLayout();
			layout.numColumns++;
		}
		Control[] children = composite.getChildren();
		Text firstText = null;
		for (int i = 0; i < children.length; i++) {
			Control child = children[i];
			if (firstText == null && child instanceof Text) {
				firstText = (Text)child;
				if (fVars != null)
					continue;
			}
			if (child.getLayoutData() instanceof GridData) {
				GridData gridData = (GridData)child.getLayoutData();
				gridData.horizontalSpan++;
			}
		}

		if (firstText != null && fVars != null) {
			VarsButton varsButton = new VarsButton(composite, fTooltip, fVars);
			varsButton.setText(firstText);
			// Moving the button directly after the text in child order makes the grid place it
			// beside the text instead of last.
			varsButton.getButton().moveBelow(firstText);
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(varsButton.getButton());
		}		

        return composite;
    }
}
