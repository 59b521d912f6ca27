/*
 * Reports interop status as a message, OK and finished flags, a state string, and build status
 * updates.
 */
package com.ibm.team.connector.scm.cc.ide.ui;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IInteropStatus 
{
	public String getStatusMsg();
	
	public boolean isOK();
	
	public boolean isFinishedState();
	
	public String getCurrentStateString(IProgressMonitor monitor);
	
	public boolean hasSyncRun();
	
	public void updateBuildStatus(IProgressMonitor monitor);
}
