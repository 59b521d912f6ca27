/*
 * Adapts the selected elements to component wrappers and hands them, with the action's context, to
 * the inherited clipboard copy of their web URLs.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Copies component(s) URLs of the selection to the clip board.
 */
public class CopyComponentWebURLAction extends AbstractCopyItemWebURLAction {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// The shell and page arguments go unused; the selection alone decides what is copied.
		List<AbstractWrapper> wrapper = AdapterUtil.adaptList(selection.toList(),
				ComponentWrapper.class);
		copyToClipboard(getContext(), wrapper);
	}
}
