/*
 * Change summary node tagged as suspended; its parent must be a suspended activity, and all
 * behavior is inherited from ChangeSummaryNode.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteChangeSummary;

public class SuspendedChangeSummaryNode extends ChangeSummaryNode implements ISuspendedRemoteChangeSummary {
    public SuspendedChangeSummaryNode(IChangeSummary changeSummary, ISuspendedRemoteActivity remoteActivity) {
        super(changeSummary, remoteActivity);
    }
}
