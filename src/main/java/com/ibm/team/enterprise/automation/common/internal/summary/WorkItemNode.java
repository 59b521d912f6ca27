/*
 * Work item node in the summary tree; its id is the work item's item id, or null when it is
 * rebuilt from XML, because only the label is written.
 */
package com.ibm.team.enterprise.automation.common.internal.summary;

import com.ibm.team.enterprise.automation.common.summary.INode;
import com.ibm.team.enterprise.automation.common.summary.IWorkItemNode;
import com.ibm.team.repository.common.UUID;

public class WorkItemNode extends AbstractNode implements IWorkItemNode {

	public WorkItemNode(INode parent, UUID nodeId, String label) {
		super(parent, nodeId, label);
	}

	@Override
	public final Type getType() {
		return Type.WORKITEM;
	}
}
