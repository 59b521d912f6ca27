/*
 * Output file leaf in the summary tree that carries a deletion flag, deploy type and exact-match
 * flag. The factory writes these as attributes of an output element and reads them back with
 * Boolean.parseBoolean, so a missing flag attribute parses as false. Such nodes have no id, and
 * any node passed to addChild is dropped.
 */
package com.ibm.team.enterprise.automation.common.internal.summary;

import com.ibm.team.enterprise.automation.common.summary.INode;
import com.ibm.team.enterprise.automation.common.summary.IOutputNode;
import com.ibm.team.repository.common.UUID;

/**
 * Represents the output node in the summary.
 *
 */
public class OutputNode extends AbstractNode implements IOutputNode {
	
    private final boolean isDeletion;
    
    private String deployType;
    
    private final boolean isExactMatch;

    public OutputNode(INode parent, String label, boolean isDeletion, String deployType, boolean isExactMatch) {
		// The id is always null, and the output element in the XML has no uuid attribute either.
		super(parent, null, label);
		this.isDeletion = isDeletion;
		this.deployType = deployType;
		this.isExactMatch = isExactMatch;
    }

    @Override
    public boolean isDeletion() {
		return this.isDeletion;
    }

	@Override
	public final Type getType() {
		return Type.OUTPUT;
	}
	
	// output nodes never hold children
	@Override
	public final void addChild(INode node) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.automation.common.internal.summary.AbstractNode#hasChildren()
	 */
	@Override
	public final boolean hasChildren() {
		// Returns false without looking at the inherited child list.
		return false;
	}
	
	/**
	 * Returns null for any uuid, since children are never kept.
	 */
	public final INode getChildren(UUID uuid) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.automation.common.summary.IOutputNode#deployType()
	 */
	@Override
	public final String deployType() {
		return this.deployType;
	}

	/**
	 * @return the isExactMatch
	 */
	@Override
	public final boolean isExactMatch() {
		return this.isExactMatch;
	}
}
