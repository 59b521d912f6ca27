/*
 * Shows a process-area selection dialog that also asks for a new stream's name. A text field for
 * the name is added just after the dialog's message label. Each edit copies the text into the name
 * field and re-runs the OK-status check. The validator passed to setValidator is wrapped so that
 * an empty name blocks a non-empty selection. getName returns the last typed value, or the initial
 * one if nothing was typed.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.dialogs;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class NewStreamDialog extends ProcessAreaSelectionDialog {
    /**
     * Keeps name in step with the text field and re-checks OK status on each edit.
     */
    private ModifyListener listener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            name = nameText.getText();
            onWorkspaceNameChanged();
        }
    };
    private Text nameText;
    private String name;
    
    public NewStreamDialog(Shell parent, String initialValue) {
    	super(parent, false);
        this.setTitle(Messages.NewStreamDialog_1);
        this.setMessage(Messages.NewStreamDialog_2);
        this.setHelpAvailable(false);
    	this.name = initialValue;
    }

    private void onWorkspaceNameChanged() {
        updateOKStatus();
    }

    /**
     * Adds the name field and owner label directly after the message label, in the same composite.
     */
    protected Label createMessageArea(Composite composite) {
        Label result = super.createMessageArea(composite);
        createNameArea(composite);
        return result;
    }
    
    protected void createNameArea(Composite composite) {
        nameText = new Text(composite, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);
        nameText.setFont(composite.getFont());
        nameText.addModifyListener(listener);
        // Setting the text fires the listener, so name and the OK status are refreshed once when
        // the field is created.
        nameText.setText(name);
        
        Label ownerLabel = new Label(composite, SWT.NONE);
        ownerLabel.setFont(composite.getFont());
        ownerLabel.setText(Messages.NewStreamDialog_3);
    }
    
    public String getName() {
        return name;
    }
    
    public void setValidator(final ISelectionStatusValidator validator) {
        super.setValidator(new ISelectionStatusValidator() {
            public IStatus validate(Object[] selection) {
                // With one or more items selected and an empty name, this returns an error.
                // Otherwise, including an empty selection, the caller's validator decides.
                if (selection.length > 0) {
                    if (name.length() == 0) {
                        return new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.NewStreamDialog_4); //$NON-NLS-1$
                    }
                }
                return validator.validate(selection);
            }
        });
    }
}
