package com.ibm.team.internal.filesystem.ui.patches.actions;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;

/*
 * Exactly as DiffNode except that it also makes the fireChange method accessible
 */
public class TypedElementDiffNode extends DiffNode {

	public TypedElementDiffNode(ITypedElement ancestor, ITypedElement left, ITypedElement right) {
		super(null, 3, ancestor, left, right);
	}
	/**
	 * Widens fireChange from protected to public so other code can notify this node's listeners.
	 */
	public void fireChange() {
		super.fireChange();
	}
	public String getName() {
		// The name comes from the left element, so a null left element fails here.
		return getLeft().getName();
	}
}
