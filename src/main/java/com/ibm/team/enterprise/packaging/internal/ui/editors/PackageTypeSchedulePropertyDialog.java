/*
 * Chooses the package type with two radio buttons, encoded as "true" for a work item and "false"
 * for a ship list. The constructor defaults the value to "true" unless the initial value is
 * non-empty. createScheduleDialogArea builds a message label and the two radios, selects the one
 * matching the value, and gives each a listener that writes its constant. getSchedulePropertyValue
 * returns the current string.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PackageTypeSchedulePropertyDialog extends AbstractSchedulePropertyDialog {
    private String selectionValue;
    private Button workItemButton;
    /**
     * Radio labelled with the ship list text; it stands for the "false" value.
     */
    private Button timestampButon;

    public PackageTypeSchedulePropertyDialog(Shell parentShell, String initialSelectionValue) {
        super(parentShell);
        // The default "true" preselects the work item radio.
        selectionValue = Boolean.TRUE.toString();
        // Non-empty text is kept verbatim; "FALSE" selects the second radio because both
        // comparisons ignore case, while text other than true or false leaves neither radio
        // selected.
        if (!initialSelectionValue.equalsIgnoreCase("")) { //$NON-NLS-1$
            selectionValue = initialSelectionValue;
        }
    }

    @Override
    protected void createScheduleDialogArea(Composite parent) {
        // create the UI widgets for choosing the package type
        Label actionLabel = new Label(parent, SWT.NULL);
        GridDataFactory.fillDefaults().span(3, 1).applyTo(actionLabel);
        actionLabel.setText(Messages.PackageTypeSchedulePropertyDialog_MESSAGE);

        workItemButton = new Button(parent, SWT.RADIO);
        GridDataFactory.fillDefaults().span(3, 1).indent(5, 0).applyTo(workItemButton);
        workItemButton.setText(Messages.PackageTypeSchedulePropertyDialog_BUTTON_WORKITEM);
        // Case-insensitive match, so "True" or "TRUE" also selects this radio.
        workItemButton.setSelection((selectionValue.equalsIgnoreCase(Boolean.TRUE.toString())));
        workItemButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clicking this radio writes "true" without reading the button state.
                selectionValue = Boolean.TRUE.toString();
            }
        });

        timestampButon = new Button(parent, SWT.RADIO);
        GridDataFactory.fillDefaults().span(3, 1).indent(5, 0).applyTo(timestampButon);
        timestampButon.setText(Messages.PackageTypeSchedulePropertyDialog_BUTTON_SHIPLIST);
        timestampButon.setSelection((selectionValue.equalsIgnoreCase(Boolean.FALSE.toString())));
        timestampButon.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clicking this radio writes "false", the ship list encoding.
                selectionValue =  Boolean.FALSE.toString();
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
        return Messages.PackageTypeSchedulePropertyDialog_TITLE;
    }

    @Override
    public String getSchedulePropertyValue() {
        return selectionValue;
    }
}
