/*
 * Menu or toolbar action that expands every node of the tree viewer given to its constructor,
 * taking its label and icon from the shared message and image constants.
 */
package com.ibm.team.process.internal.ide.ui.settings.actions;

import com.ibm.team.process.internal.ide.ui.ImagePool;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Control;

public class ExpandAllAction extends Action {

	private TreeViewer fViewer;

	public ExpandAllAction(TreeViewer viewer) {
		super(ProcessEditorActionMessages.ExpandAllAction_0, ImagePool.EXPAND_ALL);
		fViewer = viewer;
	}

	/*
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// A missing viewer, or a widget that is absent or disposed, makes the run a no-op.
		if (fViewer != null) {
			Control control = fViewer.getControl();
			if (control != null) {
				if (!control.isDisposed()) {
					fViewer.expandAll();
				}
			}
		}
	}

}
