package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implemented by elements that reload their data, reporting progress to the monitor.
 */
public interface IRefreshable {

	/**
	 * Refresh this element with the most current data.
	 * 
	 * @param monitor the progress monitor to report results to.
	 */
	public void refresh(IProgressMonitor monitor);
}
