/*
 * Extends the JFace input dialog with a vars button beside its text field, built from the tooltip
 * and token pairs given to the constructor.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver.editors;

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
    
    /**
     * Adds one column to the dialog area's grid and widens every child by one column, except the
     * first Text when vars are given, so that text and the new button share a row. With a
     * one-column layout, for example, the message label spans 2, while the text keeps span 1 and
     * the button takes the second cell. With fVars null, no button is added and every child, the
     * text included, is widened.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        if (composite.getLayout() instanceof GridLayout) {
            GridLayout layout = (GridLayout) composite.getLayout();
            layout.numColumns++;
        }
        Control[] children = composite.getChildren();
        Text firstText = null;
        // Widen every child by one column, except the text that gets the vars button next to it
        for(int i=0;i<children.length;i++) {
            Control child = children[i];
            if (firstText == null && child instanceof Text) {
                firstText = (Text) child;
                if (fVars != null) {
                    continue;
                }
            }
            if (child.getLayoutData() instanceof GridData) {
                GridData gridData = (GridData) child.getLayoutData();
                gridData.horizontalSpan++;
            }
        }
        if (firstText != null && fVars != null) {
            VarsButton varsButton = new VarsButton(composite, fTooltip, fVars);
            varsButton.setText(firstText);
            // Moving the button right after the text in child order makes the grid place it in the
            // text's row.
            varsButton.getButton().moveBelow(firstText);
            GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(varsButton.getButton());
        }
        return composite;
    }
}
