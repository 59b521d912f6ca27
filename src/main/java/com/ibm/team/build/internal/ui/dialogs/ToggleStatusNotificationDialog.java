package com.ibm.team.build.internal.ui.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * ToggleStatusNotificationDialog - notification dialog that presents an MultiStatus
 *  with a used definable toggle button.
 */
public class ToggleStatusNotificationDialog extends ErrorDialog {

    /**
     * Toggle state of the dialog
     */
    protected boolean fToggleState;

    /**
     * Text message for the toggle. 
     */
    protected String fToggleMessage;

    /**
     * The toggle button widget
     */
    protected Button fToggleButton;
    
    /**
     * Construct an instance of ToggleStatusNorificationDialog.
     * 
     * @param parentShell
     * @param displayMask constants in <code>ErrorDialog</code>
     * @param dialogTitle
     * @param message of the dialog or <code>null</code> for a default message
     * @param status - a multi-status object
     * @param toggleMessage
     * @param toggleState
     */
    public  ToggleStatusNotificationDialog(Shell parentShell,  int displayMask, String dialogTitle,  String message, IStatus status, String toggleMessage, boolean toggleState)
    {
        // ErrorDialog takes the display mask as its last argument, unlike this constructor.
        super (parentShell,dialogTitle,message,status,displayMask);
        fToggleMessage = toggleMessage;
        fToggleState = toggleState;
        // Blocking makes open() return only after the dialog closes, so openDialog reads the final
        // toggle state.
        super.setBlockOnOpen(true);
    }
    
    /**
     * Open an error dialog to display the given details along with  a toggle button.
     * @param parentShell
     * @param displayMask
     * @param dialogTitle
     * @param message to be delivered to the dialog
     * @param details to be delivered to the dialog
     * @param toggleMessage the text to associate with the toggle
     * @param toggleState 
     * @return the state of the toggle
     */
    public static boolean openDialog (Shell parentShell, int displayMask, String dialogTitle, String message,String[] details,  String toggleMessage, boolean toggleState){

        // The parent status is INFO. Each child uses displayMask as its severity, so the same
        // value serves as severity and as the dialog's display filter.
        MultiStatus info= new MultiStatus("com.ibm.team.build.ui", IStatus.INFO, message , null); //$NON-NLS-1$
        // details must not be null. An empty array gives a status with no children.
        for (String detail : details) {
            info.add(new Status(displayMask,  "com.ibm.team.build.ui", detail)); //$NON-NLS-1$
        }
        // Passing a null message makes ErrorDialog show the status message, which is the message
        // argument given above.
        ToggleStatusNotificationDialog dialog =  new ToggleStatusNotificationDialog(parentShell,  displayMask, dialogTitle, null, info, toggleMessage,toggleState);
        dialog.open();
        // Holds the last checkbox selection, or the initial toggleState if the user never clicked
        // it.
        return  dialog.getToggleState();
    }

    /**
     * The <code>TooggleDialog</code> implementation of this 
     * this adds  a toggle button.
     * 
     * @see Dialog#createDialogArea(Composite)
     */
    protected Control createDialogArea(Composite parent) {
        Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);
        createToggleButton(dialogAreaComposite);
        // Re-packs the area so it accounts for the checkbox added after the superclass built it.
        dialogAreaComposite.pack();
        return dialogAreaComposite;
    }
    
    /**
     * 	Creates the toggle button 
     * @param parent parent composite
     */
    protected Button createToggleButton(Composite parent) {
        
        // create toggle button
        final Button  button = new Button(parent, SWT.CHECK | SWT.LEFT);
        fToggleButton = button;
        button.setText(fToggleMessage);
        GridData data = new GridData (SWT.NONE); 
        data.verticalIndent = 10;
        // The checkbox spans two columns of the parent's grid.
        data.horizontalSpan=2;
        button.setLayoutData(data);
        button.setFont(parent.getFont());
        
        //pick up initial state from the given toggle state
        button.setSelection(fToggleState);
        button.addSelectionListener (new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The state is copied into the field because the widget is disposed once the
                // dialog closes. getToggleState reads the field, not the button.
                fToggleState = button.getSelection();
            }
        });       

        return button;
    }
    
    /**
     * The state of the dialog's toggle.
     * @return  
     */
    public boolean getToggleState() {
        return fToggleState;
    }
    
 
 
    
}
