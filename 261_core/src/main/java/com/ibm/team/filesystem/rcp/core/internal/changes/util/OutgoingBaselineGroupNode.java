/*
 * Adds no behaviour of its own: the constructor passes the baseline, ancestor and activity source
 * straight to BaselineGroupNode, and the class only carries the IOutgoingBaselineGroup type.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingBaselineGroup;
import com.ibm.team.scm.common.IBaseline;

/**
 * A baseline group node marked by type as outgoing.
 */
public class OutgoingBaselineGroupNode extends BaselineGroupNode implements IOutgoingBaselineGroup {
		
	public OutgoingBaselineGroupNode(IBaseline baseline, IBaseline ancestor, IActivitySource activitySource) {
		super(baseline, ancestor, activitySource);
	}
	
}
