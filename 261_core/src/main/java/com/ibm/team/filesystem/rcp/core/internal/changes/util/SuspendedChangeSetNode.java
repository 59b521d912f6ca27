/*
 * Change set node for a suspended change set; its date is the fetched change set's last change
 * date.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteActivity;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.Date;

public class SuspendedChangeSetNode extends ChangeSetNode implements ISuspendedRemoteActivity {

	public SuspendedChangeSetNode(IWorkspaceConnection teamPlace, IChangeSetHandle handle, ISuspendedActivitySource activitySource) {
		super(teamPlace, handle, activitySource);
	}

	public Date getDate() {
	    IChangeSet changeSet = this.changeSet;
	    Date date = null;
	    if (changeSet != null) {
	    	date = changeSet.getLastChangeDate();
	    }
	    // Falls back to ModelUtil.DATE_NOT_AVAILABLE when the change set has not been fetched or
	    // carries no date, so callers never get null.
	    return date != null ? date : ModelUtil.DATE_NOT_AVAILABLE;
	}

	public int getId() {
		return 0;
	}

}
