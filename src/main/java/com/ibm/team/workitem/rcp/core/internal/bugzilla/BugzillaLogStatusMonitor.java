/*
 * Collects each non-null status, writes it to the plug-in log and counts those of ERROR severity.
 * getStatus then folds the collection into one status for the caller.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.rcp.core.internal.WorkItemRCPCorePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

public class BugzillaLogStatusMonitor implements IBugzillaStatusMonitor {

	private List<IStatus> fStatuses= new ArrayList<IStatus>();
	private int fErrors= 0;
	private final static int MAX_ERRORS= Integer.MAX_VALUE;

	public void reportStatus(IStatus status) {
		// A null status is logged with a NullPointerException for its stack trace, then dropped
		// without being counted.
		if (status == null) {
			WorkItemRCPCorePlugin.getDefault().log("Status is null", new NullPointerException());
			return;
		}
		fStatuses.add(status);
		WorkItemRCPCorePlugin.getDefault().log(status);
		
		if(status.matches(IStatus.ERROR)) {
			fErrors++;
			// With MAX_ERRORS at Integer.MAX_VALUE, the import is cancelled only once that many
			// errors are counted.
			if(fErrors>= MAX_ERRORS) {
				throw new OperationCanceledException(NLS.bind(Messages.BugzillaLogStatusMonitor_TERMINATING, fErrors));
			}
		}
	}

	public IStatus getStatus() {
		if(fStatuses.isEmpty()) {
			return Status.OK_STATUS;
		}
		if(fStatuses.size()==1){
			return fStatuses.get(0);
		}
		String msg = ""; //$NON-NLS-1$
		
		// The message counts errors only: two warnings give fErrors 0, so the plural message is
		// bound with 0.
		if(fErrors==1) {
			msg = Messages.BugzillaLogStatusMonitor_SINGLE_IMPORT_ERROR;
		} else {
			msg = NLS.bind(Messages.BugzillaLogStatusMonitor_MULTIPLE_IMPORT_ERRORS, fErrors);
		}
		return new MultiStatus("com.ibm.team.workitem.rcp.core", IStatus.OK, fStatuses.toArray(new IStatus[fStatuses.size()]), msg, null); //$NON-NLS-1$
	}

	public int getNumberOfErrors() {
		return fErrors;
	}

}
