/*
 * Resizable dialog asking whether advice may be overruled. The constructor takes the initial
 * answer; createDialogArea builds a wrapping explanation, a spacer and two radio buttons,
 * preselecting the first when the initial answer is true; okPressed stores the first button's
 * state so getOverrulable can return it after the dialog closes.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfigureAdviceEnforcementDialog extends Dialog {

    private boolean fInitialOverrulable;
    /**
     * Stays false unless OK is pressed with the first radio button selected; cancelling leaves the
     * false default.
     */
    private boolean fOverrulable;
    
    private Button fTrueButton;

	public ConfigureAdviceEnforcementDialog(Shell parentShell,
			boolean initialOverrulable) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fInitialOverrulable = initialOverrulable;
	}

	protected Control createDialogArea(Composite parent) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Integer arithmetic: a 7-pixel vertical margin becomes 7 * 3 / 2 = 10 pixels.
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN) * 3 / 2;
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        composite.setLayout(layout);
       
        GridData data = new GridData(GridData.FILL_BOTH);
        // The 400-pixel width hint gives the wrapping label a width to wrap at.
        data.widthHint = 400;
        composite.setLayoutData(data);
        Font font = parent.getFont();
        composite.setFont(font);
        
        Label label = new Label(composite, SWT.WRAP);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        label.setText(Messages.ConfigureAdviceEnforcementDialog_0);
        label.setFont(font);
        
        new Label(composite, SWT.NONE); // just something to break up the space a bit
        
        // Only the first button is kept in a field because its state alone decides the result.
        fTrueButton = new Button(composite, SWT.RADIO);
        fTrueButton.setFont(font);
        fTrueButton.setText(Messages.ConfigureAdviceEnforcementDialog_1);        
        
        Button falseButton = new Button(composite, SWT.RADIO);
        falseButton.setFont(font);
        falseButton.setText(Messages.ConfigureAdviceEnforcementDialog_2);        
        
        if (fInitialOverrulable) {
        	fTrueButton.setSelection(true);
        }
        
        return composite;
	}
	
	protected void okPressed() {
		// The button has to be read before super.okPressed closes the dialog and disposes its
		// widgets.
		fOverrulable = fTrueButton.getSelection();
		super.okPressed();
	}
	
	public boolean getOverrulable() {
		return fOverrulable;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
        newShell.setText(Messages.ConfigureAdviceEnforcementDialog_3);
	}

}
