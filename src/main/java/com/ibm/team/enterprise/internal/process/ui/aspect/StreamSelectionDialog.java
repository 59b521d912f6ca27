/*
 * Offers the workspaces given to the dialog for selection, labelled by StreamLabelProvider, and
 * returns the chosen ones as a typed list.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * This is a generic dialog that shows a list of workspaces to select from
 */
public class StreamSelectionDialog extends ElementListSelectionDialog {

	public StreamSelectionDialog(Shell shell) {
		super(shell, new StreamLabelProvider());
		setTitle("Select Stream"); //$NON-NLS-1$
		setMessage("Select one or more streams in the list"); //$NON-NLS-1$
	}
	
	public List<IWorkspace> getSelectedStreams() {
		List<IWorkspace> streams = null;
		// Each result element is cast to IWorkspace, so the dialog's elements must be workspaces;
		// an empty selection returns null, not an empty list.
		if (getResult().length > 0) {
			streams = new ArrayList<IWorkspace>(getResult().length);
			for (Object object : getResult()) {
				streams.add((IWorkspace) object);
			}
			return streams;
		}
		return streams;
	}
}
