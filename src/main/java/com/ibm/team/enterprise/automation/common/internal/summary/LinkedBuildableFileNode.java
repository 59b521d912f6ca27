/*
 * Summary-tree node for a linked artifact, built under a parent with a label, whose type is always
 * LINKED_ARTIFACT.
 */
package com.ibm.team.enterprise.automation.common.internal.summary;

import com.ibm.team.enterprise.automation.common.summary.ILinkedBuildableFileNode;
import com.ibm.team.enterprise.automation.common.summary.INode;

public class LinkedBuildableFileNode extends AbstractNode implements ILinkedBuildableFileNode {

	public LinkedBuildableFileNode(INode parent, String label) {
		// The middle AbstractNode constructor argument is passed as null.
		super(parent, null, label);
	}

	/**
	 * Declared final, so subclasses cannot change the reported type.
	 */
	public final Type getType() {
		return Type.LINKED_ARTIFACT;
	}

}
