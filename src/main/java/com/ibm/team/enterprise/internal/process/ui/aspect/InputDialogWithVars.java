/*
 * Adds an optional variables button beside the text field of the standard input dialog. After the
 * inherited dialog area is built, the grid gains one column. Every child except the first text
 * field is widened to span that column. When variables are given, a button is created, handed the
 * text field and placed just after it, so the button fills the new column on the text row.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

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

	public InputDialogWithVars(Shell parentShell, String dialogTitle,
			String dialogMessage, String initialValue,
			IInputValidator validator, String tooltip, String[][] vars) {
		super(parentShell, dialogTitle, dialogMessage, initialValue,
				validator);
		fTooltip = tooltip;
		fVars = vars;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		if (composite.getLayout() instanceof GridLayout) {
			GridLayout layout = (GridLayout)composite.getLayout();
			// Only a GridLayout gets the extra column; other layouts are left as they are.
			layout.numColumns++;
		}
		
		Control[] children = composite.getChildren();
		Text firstText = null;
		for (int i=0;i<children.length;i++) {
			Control child = children[i];
			if (firstText == null && child instanceof Text) {
				firstText = (Text)child;
				// Without variables the text field is not skipped, so it also spans the extra
				// column and no empty cell is left.
				if (fVars != null) {
					// the text field will be given a vars button
					continue;
				}
			}
			// everything except the text field will span over the var control column
			if (child.getLayoutData() instanceof GridData) {
				GridData gridData = (GridData)child.getLayoutData();
				gridData.horizontalSpan++;
			}
		}
		
		if (firstText != null && fVars != null) {
			VarsButton varsButton = new VarsButton(composite, fTooltip, fVars);
			varsButton.setText(firstText);
			// GridLayout places children in z-order, so moving the button just below the text puts
			// it in the cell to the right of the field.
			varsButton.getButton().moveBelow(firstText);
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(varsButton.getButton());
		}
		
		return composite;
	}
}
