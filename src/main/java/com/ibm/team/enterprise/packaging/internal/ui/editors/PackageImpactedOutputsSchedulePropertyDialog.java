/*
 * Shows one checkbox in a schedule property dialog and keeps its state as the string "true" or
 * "false". The constructor seeds the value from the initial property text,
 * createScheduleDialogArea builds the checkbox from that value and updates it on each toggle, and
 * getSchedulePropertyValue returns the current string to the editor.
 */
package com.ibm.team.enterprise.packaging.internal.ui.editors;

import com.ibm.team.build.ui.properties.AbstractSchedulePropertyDialog;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class PackageImpactedOutputsSchedulePropertyDialog extends AbstractSchedulePropertyDialog {
    /**
     * Value returned to the editor; the checkbox listener rewrites it.
     */
    private String selectionValue;
    private Button impactedObjectsButton;
    
    protected PackageImpactedOutputsSchedulePropertyDialog(Shell parentShell, String initialSelectionValue) {
        super(parentShell);
        selectionValue = "false";  // use false as the default selection value
        // An empty initial value keeps the "false" default; any other text is kept verbatim, so
        // "maybe" shows an unchecked box and is returned as "maybe" unless the box is toggled.
        if (!initialSelectionValue.equalsIgnoreCase("")) {//$NON-NLS-1$
            selectionValue = initialSelectionValue;        }
    }

    @Override
    protected void createScheduleDialogArea(Composite parent) {
        impactedObjectsButton = new Button(parent, SWT.CHECK);
        // The checkbox spans three grid columns and is indented 5 pixels on both axes.
        GridDataFactory.fillDefaults().span(3, 1).indent(5,5).applyTo(impactedObjectsButton);
        impactedObjectsButton.setText(Messages.PackageImpactedObjectSchedulePropertyDialog_BUTTON_IMPACTEDOBJECTS);
        impactedObjectsButton.setSelection((Boolean.parseBoolean(selectionValue)));
        impactedObjectsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each toggle overwrites the value with "true" or "false", normalising any earlier
                // text.
                selectionValue = Boolean.toString(impactedObjectsButton.getSelection());
            }
        });
    }

    @Override
    protected String getScheduleDialogHelpId() {
        // No help id is supplied for this dialog.
        return null;
    }

    @Override
    protected String getSchedulePropertyEditorTitle() {
        return Messages.PackageImpactedObjectSchedulePropertyDialog_TITLE;
    }

    @Override
    public String getSchedulePropertyValue() {
        return selectionValue;
    }
}
