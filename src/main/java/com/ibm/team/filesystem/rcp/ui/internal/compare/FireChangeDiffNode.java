package com.ibm.team.filesystem.rcp.ui.internal.compare;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;

/**
 * A diff node that its compare input can tell to fire a change, so that the viewers showing it
 * refresh after the compared contents changed.
 */
public class FireChangeDiffNode extends DiffNode {

	public FireChangeDiffNode(IDiffContainer parent, int kind, ITypedElement ancestor, ITypedElement left,
			ITypedElement right) {
		super(parent, kind, ancestor, left, right);
	}

	/**
	 * Tells the node's listeners that it changed.
	 */
	@Override
	public void fireChange() {
		super.fireChange();
	}
}
