/*
 * Opens one selected conflict in a compare editor from a background Job. It can reuse a given
 * reusable editor and report the created input and editor to a listener. Before opening, run
 * checks openability, may show an informational message, and stops when the conflict lacks a
 * conflict report or any contributor state. Static helpers build a path from a logical change's
 * path hints and decide whether a conflict can be opened.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.ide.ui.internal.compare.DelegatingSaveableCompareEditorInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.List;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPage;

public class OpenConflictInCompareAction extends Action {

	private IStructuredSelection selection;
	/**
	 * Optional; when present, it is told about each created input and editor.
	 */
	private ICompareEditorListener listener;
	private final IWorkbenchPage page;
	/**
	 * The editor to reuse. After each open it is replaced by the editor showing the new input, so
	 * a later run reuses that one.
	 */
	private IReusableEditor editor;

	public OpenConflictInCompareAction(IWorkbenchPage page, IStructuredSelection selection, IReusableEditor editor, ICompareEditorListener listener) {
		this.page = page;
		this.selection = selection;
		this.editor = editor;
		this.listener = listener;
	}

	public OpenConflictInCompareAction(IWorkbenchPage page, IStructuredSelection selection) {
		this(page, selection, null, null);
	}

	public void run() {
		List list = selection.toList();
		// Only a single selected element is handled.
		if (list.size() != 1) {
			return;
		}
		Object o = list.get(0);
		if (o instanceof IAbstractConflictItem) {
			final IAbstractConflictItem conflict = (IAbstractConflictItem) o;

			if (!isOpenable(conflict)) {
				return;
			}
			// For change type 8 an informational message is shown, but opening continues because
			// there is no return.
			if (conflict.isChangeType(8)) {
				MessageBox messageBox = new MessageBox(page.getActivePart().getSite().getShell(), SWT.ICON_INFORMATION | SWT.OK);
				messageBox.setText(Messages.OpenConflictInCompareAction_0);
				messageBox.setMessage(NLS.bind(Messages.OpenConflictInCompareAction_1, conflict.getName(false)));
				messageBox.open();
			}

			// An IConflictItem without an item conflict report stops silently.
			if ((conflict instanceof IConflictItem) && (((IConflictItem) conflict).getItemConflictReport() == null)) {
				return;
			}

			// Both contributor states are missing, so the user is told and nothing opens.
			if (conflict.getProposedContributorState() == null && conflict.getSelectedContributorState() == null) {
				MessageBox messageBox = new MessageBox(page.getActivePart().getSite().getShell(), SWT.ICON_INFORMATION | SWT.OK);
				messageBox.setText(Messages.OpenConflictInCompareAction_4);
				messageBox.setMessage(Messages.OpenConflictInCompareAction_5);
				messageBox.open();
				return;
			}

			new Job(Messages.OpenConflictInCompareAction_6) {
				protected IStatus run(IProgressMonitor monitor) {
					CompareEditorInput input = DelegatingSaveableCompareEditorInput.createInput(page, conflict, false);
					OpenInCompareAction.openCompareEditor(input, page, editor);
					// Stores whichever editor the page shows for the input, so the listener and
					// later runs get that editor.
					editor = (IReusableEditor) page.findEditor(input);
					if (listener != null) {
						listener.created(input);
						listener.setEditor(editor);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	public static IPath getPath(ILogicalChange logicalChange, boolean beforeState) {
		return Path.fromOSString(getPathString(logicalChange, beforeState));
	}

	/**
	 * Joins the hint segments, each prefixed with '/'. The before state uses the path hint; the
	 * after state prefers the new path hint and falls back to the path hint when the new one is
	 * null. For example, ["a","b.txt"] gives "/a/b.txt", and an empty array gives "".
	 */
	public static String getPathString(ILogicalChange logicalChange, boolean beforeState) {
		String[] pathHint = null;
		if (beforeState) {
			pathHint = logicalChange.getPathHint();
		} else {
			pathHint = logicalChange.getNewPathHint();
			if (pathHint == null) {
				pathHint = logicalChange.getPathHint();
			}
		}
		StringBuffer path = new StringBuffer();
		for (int i = 0; i < pathHint.length; i++) {
			path.append('/').append(pathHint[i]);
		}
		return path.toString();
	}

	/**
	 * A conflict is openable when its item is a file or symbolic-link handle, or when any of the
	 * listed modification or change-type checks holds.
	 */
	public static boolean isOpenable(IAbstractConflictItem conflict) {
		if (conflict.getItem() instanceof IFileItemHandle || conflict.getItem() instanceof ISymbolicLinkHandle
				|| conflict.isModificationChange(16) || conflict.isChangeType(1)
				|| conflict.isChangeType(2)) {
			return true;
		} else {
			return false;
		}
	}
}
