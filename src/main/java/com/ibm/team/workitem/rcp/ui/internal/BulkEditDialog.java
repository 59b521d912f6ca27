/*
 * Base class for status dialogs that gather a bulk edit of one attribute across the selected work
 * items. The constructor copies the selection into an array when its first element is a work item,
 * and otherwise keeps an empty array. The title is built from getDialogTitleDisplayName, and
 * subclasses return the edit from getResult and toggle OK through updateButtons.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract base class for Dialogs used for bulk editing
 */
public abstract class BulkEditDialog extends StatusDialog {

	protected final IAttribute fAttribute;
	protected final IWorkItem[] fWorkItems;

	public BulkEditDialog(IAttribute attribute, IStructuredSelection selection, Shell shell) {
		super(shell);
		fAttribute = attribute;
		// Only the first element is tested, so every element must be an IWorkItem for the copy
		// into the IWorkItem array to succeed.
		if (selection != null && selection.getFirstElement() instanceof IWorkItem)
			fWorkItems = (IWorkItem[]) selection.toList().toArray(new IWorkItem[selection.size()]);
		else
			fWorkItems = new IWorkItem[0];
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS.bind(Messages.BulkEditDialog_DIALOG_TITLE, getDialogTitleDisplayName()));
	}

	/**
	 * @return the label to be used in the dialog title, the default implementation returns the display name of
	 *         the underlying attribute
	 */
	protected String getDialogTitleDisplayName() {
		return fAttribute.getDisplayName();
	}

	public IWorkItemHandle[] getWorkItems() {
		// Returns a copy, so callers cannot change the dialog's own array.
		return (IWorkItemHandle[]) fWorkItems.clone();
	}

	public abstract IBulkEditOperation getResult();

	protected void updateButtons(boolean canFinish) {
		Button okButton = getButton(IDialogConstants.OK_ID);
		// The OK button is null until the button bar exists, and calls made before then are
		// ignored.
		if (okButton != null) {
			okButton.setEnabled(canFinish);
		}
	}
}
