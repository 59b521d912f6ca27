/*
 * Shows an array of strings in a scrollable, resizable list with only an OK button. Callers must
 * call setLog before opening, because createContents fills the list from that array.
 * setfCurrentTarget must also come first, since configureShell reads it while the shell is built
 * to decide whether to set a title.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.enterprise.ref.integrity.internal.nls.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ReTargetLogDialog extends Dialog {

	public List fLogList;
	public String[] log;
	private ReferenceTreeNode fCurrentTarget;

	protected ReTargetLogDialog(Shell parentShell) {
		super(parentShell);
	}

	protected ReTargetLogDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	@Override
	protected void setShellStyle(int newShellStyle) {
		// Adds SWT.RESIZE to whatever style is requested, so the log window can be resized.
		super.setShellStyle(newShellStyle | SWT.RESIZE);

	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Without a current target, this class sets no title on the shell.
		if (fCurrentTarget != null)
			newShell.setText(Messages.ReferenceReTargetDialog_10);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		top.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		top.setLayoutData(layoutData);

		// The log composite is created before super.createContents adds Dialog's own area and
		// button bar, so the list sits above the OK button.
		createLogList(top);

		// Must follow createLogList, since initialize writes into fLogList.
		initialize();
		return super.createContents(parent);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
	}

	private void createLogList(Composite parent) {

		Composite top = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		top.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		top.setLayoutData(layoutData);

		fLogList = new List(top, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		layoutData = new GridData(GridData.FILL_BOTH);
		// The hints ask for about 800 by 200 pixels at first, and FILL_BOTH lets the list grow
		// with the shell.
		layoutData.heightHint = 200;
		layoutData.widthHint = 800;
		fLogList.setLayoutData(layoutData);

	}

	private void initialize() {
		// SWT rejects a null array here, so setLog must have been called with an array before the
		// dialog opens.
		fLogList.setItems(log);
	}

	public void setLog(String[] log) {
		this.log = log;
	}

	public void setfCurrentTarget(ReferenceTreeNode currentTarget) {
		fCurrentTarget = currentTarget;
	}

}
