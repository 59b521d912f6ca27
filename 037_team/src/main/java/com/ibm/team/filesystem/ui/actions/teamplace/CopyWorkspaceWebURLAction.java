/*
 * Copies web URLs of the selected streams or workspaces to the clipboard: the selection is adapted
 * to AbstractPlaceWrapper items through AdapterUtil and the resulting list, with the action's
 * context, goes to the inherited copyToClipboard.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Copy a stream or a workspace URL to the clipboard
 * 
 */
public class CopyWorkspaceWebURLAction extends AbstractCopyItemWebURLAction {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		List<AbstractWrapper> wrapper = AdapterUtil.adaptList(selection.toList(), AbstractPlaceWrapper.class);
        copyToClipboard(getContext(), wrapper);
	}

}
