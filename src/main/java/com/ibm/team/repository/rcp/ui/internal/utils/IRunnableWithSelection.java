package com.ibm.team.repository.rcp.ui.internal.utils;

import org.eclipse.swt.widgets.Shell;

/**
 * A runnable that runs with a selected object and a shell. Allows the action
 * to externalize the process of computing the selected objects.
 * 
 *
 */
public interface IRunnableWithSelection {
	/**
	 * object is the selected object; shell can parent any dialogs the action opens.
	 */
	void run(Object object, Shell shell);
}
