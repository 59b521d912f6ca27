package com.ibm.team.reports.rcp.ui.internal.utils;

import org.eclipse.swt.widgets.Shell;

/**
 * Interface for tree-item actions that are appropriate for Tables
 *
 *
 */
public interface IRunnableWithSelection {

	/**
	 * Run the action of this item given a selection
	 * @param selection
	 * @param parent the parent shell
	 */
	public void run(Object selection, Shell parent);

}
