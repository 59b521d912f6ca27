/*
 * Opens an Eclipse compare editor for two file states. run requires exactly two selected elements,
 * casts both to FileItemWrapper and passes them in reverse selection order, so the second selected
 * item becomes the first entry. Other actions share the static overloads. The label-less form
 * passes null labels to PartUtil, which builds the compare input that OpenInCompareAction opens.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.ui.changes.actions.OpenInCompareAction;
import com.ibm.team.filesystem.ui.editor.PartUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CompareFilesAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {

		// Any count other than two, including an empty selection, shows an informational message
		// and stops.
		if(ss.size() != 2) {
			MessageDialogFactory.showMessage(shell, StatusUtil.newStatus(CompareFilesAction.class, IStatus.INFO, Messages.CompareFilesAction_selectStates));
			return;
		}
		Object[] sel = ss.toArray();
		// An element that is not a FileItemWrapper makes this cast throw ClassCastException.
		FileItemWrapper entry1 = (FileItemWrapper) sel[0];
		FileItemWrapper entry2 = (FileItemWrapper) sel[1];

		// The order is swapped here, so the later-selected state is passed as entry1.
		openCompareEditor(page, entry2, entry1);
	}

	/**
	 * Open a compare editor with default labels
	 */
	public static void openCompareEditor(IWorkbenchPage page, FileItemWrapper entry1, FileItemWrapper entry2){
		openCompareEditor(page,
				entry1, entry2,
				null, null);

	}

	/**
	 * Open a compare editor with custom labels
	 */
	public static void openCompareEditor(IWorkbenchPage page,
			AbstractFileSystemItemWrapper entry1,
			AbstractFileSystemItemWrapper entry2,
			String leftLabel, String rightLabel) {

		// When both sides are in the deleted state, an informational message is shown. Execution
		// then continues and the compare input is still built and opened.
		if (entry1.getFileItem().getStateUUID().equals(StateId.STATE_DELETED)
				&& entry2.getFileItem().getStateUUID().equals(StateId.STATE_DELETED)) {
			MessageDialogFactory.showMessage(page.getWorkbenchWindow().getShell(),
					StatusUtil.newStatus(CompareFilesAction.class, IStatus.INFO, Messages.CompareFilesAction_fileEmptyMessage));
		}

		CompareEditorInput input = PartUtil.createCompareEditorInput(entry1, entry2,
				leftLabel, rightLabel);

		OpenInCompareAction.openCompareEditor(input, page);
	}

}
