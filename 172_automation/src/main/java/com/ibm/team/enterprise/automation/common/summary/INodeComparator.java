/*
 * Orders nodes: two change-set nodes compare by last change date, and every other pair compares by
 * label.
 */
package com.ibm.team.enterprise.automation.common.summary;

import com.ibm.team.enterprise.automation.common.internal.summary.ChangeSetNode;

import java.util.Comparator;

public final class INodeComparator implements Comparator<INode> {

	public int compare(INode oINode1, INode oINode2) {
		if (oINode1.getType() == INode.Type.CHANGESET && oINode2.getType() == INode.Type.CHANGESET) {
			// A change set paired with a different node type falls through to the label comparison
			// below.
			return ((ChangeSetNode) oINode1).getLastChangeDate().compareTo(((ChangeSetNode) oINode2).getLastChangeDate());
		}
		// in all other cases compare the node labels
		return oINode1.getLabel().compareTo(oINode2.getLabel());
	}

}
