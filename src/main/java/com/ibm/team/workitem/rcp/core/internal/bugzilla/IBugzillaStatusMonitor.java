package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import org.eclipse.core.runtime.IStatus;

/**
 * A mechanism to report status from the Bugzilla to RTC importer while importing.
 * The super class of all exceptions is the BugzillaException
 * 
 */
public interface IBugzillaStatusMonitor {
	/**
	 * The log implementation may throw OperationCanceledException here to stop an import.
	 */
	void reportStatus(IStatus status);
	int getNumberOfErrors();
}
