/*
 * Changeset node in the summary tree whose id is the change set's UUID; the factory writes that id
 * and the label into the uuid and label attributes of a changeset element.
 */
package com.ibm.team.enterprise.automation.common.internal.summary;

import com.ibm.team.enterprise.automation.common.summary.IChangeSetNode;
import com.ibm.team.enterprise.automation.common.summary.INode;
import com.ibm.team.repository.common.UUID;

/**
 * Represents the changeset node in the summary.
 *
 */
public class ChangeSetNode extends AbstractNode implements IChangeSetNode {

	public ChangeSetNode(INode parent, UUID nodeId, String label) {
		super(parent, nodeId, label);
	}

	@Override
	public final Type getType() {
		return Type.CHANGESET;
	}
}
