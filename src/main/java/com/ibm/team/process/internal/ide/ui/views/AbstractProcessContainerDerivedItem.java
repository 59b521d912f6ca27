package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.common.IProcessContainer;

/**
 * A tree node that stands for a part of a process container (its specification, customization or
 * state). The explorers ask it for its container as the node's parent; two nodes are equal when
 * they are of one kind and stand for the same container item, so that a node made anew on each
 * refresh keeps its place in the tree.
 */
public abstract class AbstractProcessContainerDerivedItem {

	private final IProcessContainer fProcessContainer;

	protected AbstractProcessContainerDerivedItem(IProcessContainer processContainer) {
		fProcessContainer = processContainer;
	}

	public IProcessContainer getProcessContainer() {
		return fProcessContainer;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return fProcessContainer.sameItemId(((AbstractProcessContainerDerivedItem) o).fProcessContainer);
	}

	public int hashCode() {
		return getClass().hashCode() * 31 + fProcessContainer.getItemId().hashCode();
	}
}
