/*
 * Shows an OK/Cancel message dialog where the user picks one of three flow directions with radio
 * buttons. The constructor stores the starting direction, and `createCustomArea` pre-checks the
 * matching button. A shared listener rewrites `flowDirection` whenever the selection changes, and
 * the caller reads the result with `getFlowDirection` after the dialog closes.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SetFlowTargetDirectionDialog extends MessageDialog {

	private Button incomingButton;
	private Button outgoingButton;
	private Button bothButton;
	private int flowDirection;

	public SetFlowTargetDirectionDialog(Shell shell, String title, String message, int flowDirection) {
		// No image, the NONE kind, and button index 0 (OK) is the default.
		super(shell, title, null, message,
				MessageDialog.NONE, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
		// Adds resizing to the inherited shell style without dropping its other bits.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.flowDirection = flowDirection;
	}

	protected Control createCustomArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		Composite buttonGroup= new Composite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(buttonGroup);
		// direction values: 1 = incoming, 2 = outgoing, 3 = both
		SelectionListener updateSelection = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Radio changes fire for both the deselected and the selected button, so the
				// listener reads the current state instead of trusting the event source.
				if (incomingButton.getSelection())
					flowDirection = 1;
				else if (outgoingButton.getSelection())
					flowDirection = 2;
				else if (bothButton.getSelection())
					flowDirection = 3;
			}
		};
		// the direction is held in the low four bits
		incomingButton = new Button(buttonGroup, SWT.RADIO);
		incomingButton.setText(Messages.SetFlowTargetDirectionDialog_incoming); 
		// For example, 0x12 masks to 2, so outgoing is checked; a low nibble outside 1..3 leaves
		// every button unchecked.
		incomingButton.setSelection((flowDirection & 0xf) == 1);
		incomingButton.addSelectionListener(updateSelection);
		outgoingButton = new Button(buttonGroup, SWT.RADIO);
		outgoingButton.setText(Messages.SetFlowTargetDirectionDialog_outgoing); 
		outgoingButton.setSelection((flowDirection & 0xf) == 2);
		outgoingButton.addSelectionListener(updateSelection);
		bothButton = new Button(buttonGroup, SWT.RADIO);
		bothButton.setText(Messages.SetFlowTargetDirectionDialog_both); 
		bothButton.setSelection((flowDirection & 0xf) == 3);
		bothButton.addSelectionListener(updateSelection);
		// Stacks the three buttons in a single column.
		GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(buttonGroup);
		return composite;
	}
	
	/**
	 * If no button was clicked, this returns the constructor value with its upper bits intact; a
	 * click replaces it with 1, 2 or 3. Clicks count even when the dialog is cancelled.
	 */
	public int getFlowDirection() {
		return flowDirection;
	}
}
