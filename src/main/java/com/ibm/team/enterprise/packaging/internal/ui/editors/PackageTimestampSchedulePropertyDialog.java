/*
 * Prompts for a timestamp as free text in a schedule property dialog. The constructor stores the
 * initial value, defaulting to an empty string. createScheduleDialogArea builds a message label, a
 * field label and a bordered text field preloaded with that value, and a modify listener copies
 * every edit into selectionValue, which getSchedulePropertyValue returns. The text is not checked
 * against any format.
 */
package com.ibm.team.enterprise.packaging.internal.ui.editors;

import com.ibm.team.build.ui.properties.AbstractSchedulePropertyDialog;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PackageTimestampSchedulePropertyDialog extends AbstractSchedulePropertyDialog {
    private String selectionValue;
    private Text timestampText;
        
    public PackageTimestampSchedulePropertyDialog(Shell parentShell, String initialSelectionValue) {
        super(parentShell);
        selectionValue = ""; //$NON-NLS-1$
        // Either branch leaves the same value, since an empty initial value equals the default; a
        // null initial value throws here.
        if (!initialSelectionValue.equalsIgnoreCase("")) { //$NON-NLS-1$
            selectionValue = initialSelectionValue;
        }
    }
    
    @Override
    protected void createScheduleDialogArea(Composite parent) {
        // create the UI widgets for prompting the timestamp
        Label actionLabel = new Label(parent, SWT.NULL);
        // The message spans three columns; below it the field label takes one column and the text
        // field two, forming one row of three.
        GridDataFactory.fillDefaults().span(3, 1).applyTo(actionLabel);
        actionLabel.setText(Messages.PackageTimestampSchedulePropertyDialog_MESSAGE);
           
        Label textLabel = new Label(parent, SWT.NULL);
        GridDataFactory.fillDefaults().indent(0, 15).applyTo(textLabel);
        textLabel.setText(Messages.PackageTimestampSchedulePropertyDialog_LABEL_TIMESTAMP);
        
        timestampText = new Text(parent, SWT.BORDER);
        GridDataFactory.fillDefaults().span(2, 1).indent(0, 15).applyTo(timestampText);
        // The text is filled before the listener is attached, so this initial fill does not go
        // through the listener.
        timestampText.setText(selectionValue);
        timestampText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Runs on every edit, so the value matches the field content when OK closes the
                // dialog, including an empty string if the field was cleared.
                selectionValue = timestampText.getText();
            } 
        });
    }

    @Override
    protected String getScheduleDialogHelpId() {return null;}

    @Override
    protected String getSchedulePropertyEditorTitle() {
        return Messages.PackageTimestampSchedulePropertyDialog_TITLE;
    }

    @Override
    public String getSchedulePropertyValue() {
        return selectionValue;
    }
}
