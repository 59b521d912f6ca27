/*
 * Shows a status dialog where a work resource's assignment is set either to no assignment or to a
 * fixed percentage from 0 to 100. The constructor stores the starting value and createDialogArea
 * builds the radio buttons and spinner. Listeners copy every user change into one assignment
 * field, which callers read through getAssignment. The fixed-percentage button also saves the last
 * percentage when it is deselected, so that selecting it again can restore that value.
 */
package com.ibm.team.apt.internal.ide.ui.resource.widgets;

import com.ibm.team.apt.internal.ide.ui.util.PixelConverter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog that edits a work resource's details.
 */
public final class WorkResourceDetailsDialog extends StatusDialog {

	private static final boolean SHOW_DYNAMIC = false;
	private final boolean fAllowDynamic;
	/**
	 * Current assignment: 0 when the do-not-assign button is chosen, otherwise the spinner's
	 * percentage; the fixed button starts selected only when this is above 0.
	 */
	private int fAssignment;
	private int fPreviousDynamic;
	/**
	 * Percentage saved when the fixed button is deselected, or Integer.MIN_VALUE while nothing has
	 * been saved yet.
	 */
	private int fPreviousFixed;

	/**
	 * Create work resource details dialog.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param title
	 *            the title of the dialog
	 * @param assignment
	 *            the assignment value
	 * @param allowDynamic
	 *            if dynamic assignment is allowed
	 */
	public WorkResourceDetailsDialog(Shell parentShell, String title, int assignment, boolean allowDynamic) {

		super(parentShell);

		this.fPreviousDynamic = Integer.MIN_VALUE;
		this.fPreviousFixed = Integer.MIN_VALUE;

		setTitle(title);
		setShellStyle(getShellStyle() | SWT.RESIZE);

		this.fAssignment = assignment;
		this.fAllowDynamic = allowDynamic;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell,
				"com.ibm.team.apt.ide.ui.dialog_resource_details"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		initializeDialogUnits(composite); // required to get all properties to work properly

		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 7;
		layout.marginHeight = 7;
		composite.setLayout(layout);

		createPercentageControls(composite);

		Dialog.applyDialogFont(composite);

		return composite;
	}

	/**
	 * Create controls for configuring percentages.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private void createPercentageControls(Composite parent) {

		Assert.isNotNull(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Button noneButton = new Button(composite, SWT.RADIO);
		noneButton.setText(Messages.WorkResourceDetailsDialog_DO_NOT_ASSIGN);
		noneButton.setSelection(fAssignment == 0);
		
		noneButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Radio buttons send widgetSelected both to the button that lost the selection and
				// to the one that gained it, so only the newly selected button resets the
				// assignment.
				if (noneButton.getSelection()) {
					fAssignment = 0;
				}
			}
		});

		GridData data = new GridData();
		data.verticalIndent = 8;
		data.horizontalSpan = 2;
		noneButton.setLayoutData(data);

		final Button fixedButton = new Button(composite, SWT.RADIO);
		fixedButton.setText(Messages.WorkResourceDetailsDialog_FIXED_ASSIGNMENT);
		fixedButton.setSelection(fAssignment > 0);

		data = new GridData();
		data.horizontalSpan = 2;
		data.widthHint = new PixelConverter(parent).convertWidthInCharsToPixels(48);
		fixedButton.setLayoutData(data);

		final Spinner spinner = new Spinner(composite, SWT.BORDER | SWT.WRAP);
		// The selection starts at the current assignment, the range is 0 to 100 with no decimal
		// digits, the arrows step by 1 and the page keys by 10.
		spinner.setValues(fAssignment, 0, 100, 0, 1, 10);
		spinner.setEnabled(fAssignment > 0);
		// The modify and selection listeners both copy the spinner's value into fAssignment, so
		// typed text and arrow clicks both update the result.
		spinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fAssignment = spinner.getSelection();
			}
		});
		spinner.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				fAssignment = spinner.getSelection();
			}
		});
		data = new GridData();
		data.horizontalIndent = 8;
		data.verticalIndent = 8;
		spinner.setLayoutData(data);

		final Label percentLabel = new Label(composite, SWT.WRAP);
		
		percentLabel.setEnabled(fAssignment > 0);
		percentLabel.setText(Messages.WorkResourceDetailsDialog_PERCENT_LABEL);
		data = new GridData();
		data.verticalIndent = 8;
		percentLabel.setLayoutData(data);
		
		fixedButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enabled = fixedButton.getSelection();
				spinner.setEnabled(enabled);
				percentLabel.setEnabled(enabled);
				if (!enabled) {
					// The percentage is saved before the spinner is reset to 0 so that it can be
					// restored later; for example, 40 is saved here and the spinner then shows 0.
					fPreviousFixed = fAssignment;
					spinner.setSelection(0);
				} else {
					// A value below 1 cannot be a fixed percentage, so a saved value is restored,
					// or else 1 is used. For example, deselecting at 40 and reselecting gives 40
					// again, while a first selection from 0 gives 1.
					if (fAssignment < 1) {
						if (fPreviousFixed != Integer.MIN_VALUE) {
							fAssignment = fPreviousFixed;
						} else {
							fAssignment = 1;
						}
						spinner.setSelection(fAssignment);
					} else {
						// The value is already positive, so the spinner is only resynced to the
						// stored value.
						spinner.setSelection(fAssignment);
					}
				}
			}
		});
	}

	/**
	 * Get the assignment value.
	 * 
	 * @return the assignment value.
	 */
	public int getAssignment() {
		return fAssignment;
	}

}
