/*
 * Work item node typed as suspended; its parent must be a suspended remote activity, and all
 * behavior is inherited from WorkItemNode.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedWorkItem;
import com.ibm.team.links.common.ILink;

public class SuspendedWorkItemNode extends WorkItemNode implements ISuspendedWorkItem {
	public SuspendedWorkItemNode(ILink link, ISuspendedRemoteActivity activity) {
		super(link, activity);
	}
    
}
