/*
 * Tags a change set node as suspended through the ISuspendedRemoteActivity type. All state and
 * behavior come from ChangeSetNode through the constructor arguments.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteActivity;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IChangeSetHandle;

/**
 * Represents a suspended change set
 */
public class SuspendedChangeSetNode extends ChangeSetNode implements ISuspendedRemoteActivity {
	public SuspendedChangeSetNode(IConnection teamPlace, IChangeSetHandle handle, ISuspendedActivitySource activitySource) {
		super(teamPlace, handle, activitySource);
	}
    
}
