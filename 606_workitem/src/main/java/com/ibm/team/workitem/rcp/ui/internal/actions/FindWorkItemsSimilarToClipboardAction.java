/*
 * Window-level action that searches for work items similar to the text on the clipboard. init must
 * run before run or dispose, since it creates the clipboard on the window's display, and dispose
 * releases it. Run tells the user and stops when no text type is offered; otherwise it asks for a
 * project area and passes the clipboard text as search content, with an empty string for the other
 * text argument.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class FindWorkItemsSimilarToClipboardAction implements IWorkbenchWindowActionDelegate {
	
	private IWorkbenchWindow fWindow;
	private Clipboard fClipboard;

	public void dispose() {
		fClipboard.dispose();
	}

	public void init(IWorkbenchWindow window) {
		fWindow= window;
		fClipboard= new Clipboard(fWindow.getShell().getDisplay());
	}

	public void run(IAction action) {
		String clipboardContents= getTextFromClipboard();
		// null here means the clipboard offered no text type.
		if (clipboardContents == null) {
			MessageDialog.openInformation(fWindow.getShell(), 
					Messages.FindWorkItemsSimilarToClipboardAction_FIND_SIMILAR_TO_CLIPBOARD, 
					Messages.FindWorkItemsSimilarToClipboardAction_CLIPBOARD_DOES_NOT_CONTAIN_TEXT);
			return;
		}
		// A cancelled project area picker returns null and ends the action silently.
		IProjectAreaHandle projectArea= WorkItemUI.selectProjectArea(fWindow.getShell());
		if (projectArea != null) {
			QueriesUI.showRelatedWorkItems(fWindow, projectArea, 
					Messages.FindWorkItemsSimilarToClipboardAction_SIMILAR_TO_CLIPBOARD_CONTENTS, 
					"", //$NON-NLS-1$
					clipboardContents);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// ignored
	}

	private boolean clipboardContainsText() {
		// The offered types are checked first so that getContents is asked for text only when a
		// text type is present.
		TransferData data[]= fClipboard.getAvailableTypes();
		for (int i= 0; i < data.length; i++) {
			if (TextTransfer.getInstance().isSupportedType(data[i])) {
				return true;
			}
		}
		return false;
	}

	private String getTextFromClipboard() {
		if (!clipboardContainsText()) {
			return null;
		}
		return (String)fClipboard.getContents(TextTransfer.getInstance());
	}
	
}
