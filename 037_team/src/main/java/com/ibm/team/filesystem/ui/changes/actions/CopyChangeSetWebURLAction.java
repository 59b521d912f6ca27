/*
 * Copies web URLs for selected change sets to the clipboard, one URL per line. The action is
 * enabled only when every selected item is a change set in the context of a workspace namespace.
 * copyToClipboard applies the same test to each item and skips any item that fails it. Each URL is
 * built from the change set's repository, the change set and the workspace handle.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Copy the web URL for selected change sets to the clipboard.
 */
public class CopyChangeSetWebURLAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Adapts the selected elements to change set wrappers and copies their URLs.
		copyToClipboard(getContext(), AdapterUtil.adaptList(selection.toList(), ChangeSetWrapper.class));
	}

	@Override
    public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Enablement is recomputed on each selection change; the cast assumes a structured
		// selection.
		action.setEnabled(shouldEnable(AdapterUtil.adaptList(((IStructuredSelection) selection).toList(), ChangeSetWrapper.class)));
	}

	/**
	 * An empty list disables the action, and so does any single item that does not match. For
	 * example, two change sets where one sits in a non-workspace namespace give false.
	 */
	public static boolean shouldEnable(List<ChangeSetWrapper> changeSets) {
		if (changeSets.isEmpty()) return false;
		
		for (ChangeSetWrapper changeSet : changeSets) {
			if (!(changeSet instanceof ChangeSetInContextWrapper)) return false;
			ChangeSetInContextWrapper inContext = (ChangeSetInContextWrapper) changeSet;
			if (!(inContext.getNamespace() instanceof WorkspaceNamespace)) return false;
		}
		return true;
	}

	public static void copyToClipboard(UIContext context, List<ChangeSetWrapper> changeSets) {
		if (changeSets.isEmpty()) return;

		String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
		StringBuffer sb = new StringBuffer();
		
		for (ChangeSetWrapper changeSet : changeSets) {
			// Unlike shouldEnable, this skips items that do not match, so a caller that bypasses
			// enablement still copies the URLs of the matching ones.
			if (!(changeSet instanceof ChangeSetInContextWrapper)) continue;
			ChangeSetInContextWrapper inContext = (ChangeSetInContextWrapper) changeSet;
			if (!(inContext.getNamespace() instanceof WorkspaceNamespace)) continue;
			WorkspaceNamespace namespace = (WorkspaceNamespace) inContext.getNamespace();
			
			// The separator goes before every URL except the first, so the text has no trailing
			// line end.
			if (sb.length() > 0) sb.append(lineSeparator);
			String webURL = getWebURL(changeSet, namespace);
			sb.append(webURL);
		}
		
		// When no item matched, the clipboard is left untouched.
		if (sb.length() > 0) {
			Clipboard cb = new Clipboard(context.getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			cb.setContents(new Object[] { sb.toString() }, new Transfer[] { textTransfer });
			cb.dispose();
		}
	}

	private static String getWebURL(ChangeSetWrapper changeSet, WorkspaceNamespace namespace) {
		// Converts the namespace's workspace id into a handle for building the link.
		return OslcLinkUtil.getWebURL(changeSet.getRepository(), changeSet.getChangeSet(), (IWorkspaceHandle) namespace.getWorkspaceId().toHandle()).toString();
	}
}
