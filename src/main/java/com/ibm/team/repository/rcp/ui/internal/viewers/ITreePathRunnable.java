package com.ibm.team.repository.rcp.ui.internal.viewers;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Shell;

/**
 * Work done on an element of a tree, given by its path, such as opening it.
 */
public interface ITreePathRunnable {
	public void run(TreePath selectedObject, Shell shell);
}
