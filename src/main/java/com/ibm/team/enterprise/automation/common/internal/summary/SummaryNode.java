/*
 * Root of the summary tree; the factory creates it with an empty label and writes it as a summary
 * element with no attributes.
 */
package com.ibm.team.enterprise.automation.common.internal.summary;

import com.ibm.team.enterprise.automation.common.summary.INode;
import com.ibm.team.enterprise.automation.common.summary.ISummaryNode;
import com.ibm.team.repository.common.UUID;

/**
 * Represents the root summary node.
 */
public class SummaryNode extends AbstractNode implements ISummaryNode {

	public SummaryNode(String label) {
		// Parent and id are passed as null here, and the getters below also return null, so the
		// root never reports either one.
		super(null, null, label);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.automation.common.internal.summary.AbstractNode#getParent()
	 */
	@Override
	public final INode getParent() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.automation.common.internal.summary.AbstractNode#getType()
	 */
	@Override
	public final Type getType() {
		return Type.SUMMARY;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.automation.common.internal.summary.AbstractNode#getNodeId()
	 */
	@Override
	public final UUID getNodeId() {
		return null;
	}
}
