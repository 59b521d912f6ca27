package com.ibm.team.reports.rcp.ui.internal.viewers;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Shell;

/**
 * An interface for performing operations that need both a TreePath and a Shell.
 * 
 */
public interface ITreePathRunnable {
	/**
	 * The operation of this runnable, where the associated path and shell are provided to the
	 * implementors to do whatever they wish. If the operation requires something like the opening
	 * of a progress shell, this operation should open the appropriate shell. It is not required to
	 * do so, however.
	 * 
	 * @param path
	 *            the tree path that is the target of the operation
	 * @param shell
	 *            the shell that can be used as a parent for open any other shells necessary for
	 *            this operation to complete
	 */
	public void run(TreePath path, Shell shell);
}
