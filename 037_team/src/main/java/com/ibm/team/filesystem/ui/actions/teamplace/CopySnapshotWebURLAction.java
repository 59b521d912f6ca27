/*
 * Copies web URLs of the selected snapshots to the clipboard: the selection is adapted to
 * RawSnapshotWrapper items through AdapterUtil and the resulting list, with the action's context,
 * goes to the inherited copyToClipboard.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Copy a snapshot URL to clipboard
 * 
 */
public class CopySnapshotWebURLAction extends AbstractCopyItemWebURLAction {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		List<AbstractWrapper> wrapper = AdapterUtil.adaptList(selection.toList(), RawSnapshotWrapper.class);
        copyToClipboard(getContext(), wrapper);
	}

}
